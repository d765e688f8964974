package logic.program;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import logic.core.FTerm;
import logic.core.MalformedTerm;
import logic.core.Rule;
import logic.core.SQLDealer;
import logic.core.Variable;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.HasIRI;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDisjointClassesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentClassesAxiom;
import org.semanticweb.owlapi.model.OWLEquivalentObjectPropertiesAxiom;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNaryClassAxiom;
import org.semanticweb.owlapi.model.OWLObject;
import org.semanticweb.owlapi.model.OWLObjectComplementOf;
import org.semanticweb.owlapi.model.OWLObjectIntersectionOf;
import org.semanticweb.owlapi.model.OWLObjectInverseOf;
import org.semanticweb.owlapi.model.OWLObjectPropertyDomainAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;
import org.semanticweb.owlapi.model.OWLObjectPropertyRangeAxiom;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.model.OWLSubObjectPropertyOfAxiom;
import org.semanticweb.owlapi.model.parameters.Imports;

/**
 * Reads an OWL ontology and turns its TBox into existential rules and negative constraints
 * (rules with an empty head); optionally exports its ABox to a SQL database.
 */
public class OntologyRulesReader {

	private static final String VAR_LETTERS = "XYZ";

	private List<Rule> rules = new ArrayList<Rule>();
	private boolean exportingAbox;
	private boolean generatingScript;
	/**
	 * Counts the variables of the axiom being translated, so each axiom starts again at ?X.
	 */
	private int varCount;

	public void setExportingAbox(boolean exportingAbox) {
		this.exportingAbox = exportingAbox;
	}

	public void setGeneratingScript(boolean generatingScript) {
		this.generatingScript = generatingScript;
	}

	/**
	 * The rules of the last loaded ontology, without the dropped (malformed) ones.
	 */
	public List<Rule> getRules() {
		return rules;
	}

	/**
	 * Loads the ontology, translates its axioms into rules and, when exporting, writes its
	 * assertions to the database aboxName.
	 */
	public void load(String ontologyPath, String aboxName) {
		OWLOntology ontology;
		try {
			ontology = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(new File(ontologyPath));
		} catch (OWLOntologyCreationException e) {
			throw new RuntimeException("Cannot load the ontology " + ontologyPath, e);
		}
		// a set, since e.g. DisjointClasses(A, B) gives the same constraint twice
		Set<Rule> read = new LinkedHashSet<Rule>();
		ontology.axioms(Imports.INCLUDED).forEach(a -> {
			for (Rule r : toRules(a)) {
				if (r.isValid()) {
					read.add(r);
				}
			}
		});
		rules = new ArrayList<Rule>(read);
		if (exportingAbox) {
			SQLDealer dealer = new SQLDealer(aboxName);
			dealer.setGeneratingScript(generatingScript);
			dealer.dropAndcreateDB(aboxName);
			ontology.axioms(Imports.INCLUDED).forEach(dealer::addAssertion);
			dealer.flush();
		}
	}

	/**
	 * The rules of one axiom; none for axioms outside the TBox kinds handled.
	 */
	private List<Rule> toRules(OWLAxiom axiom) {
		List<Rule> res = new ArrayList<Rule>();
		if (axiom instanceof OWLSubClassOfAxiom) {
			OWLSubClassOfAxiom a = (OWLSubClassOfAxiom) axiom;
			res.add(toRule(a.getSubClass(), a.getSuperClass()));
		} else if (axiom instanceof OWLEquivalentClassesAxiom || axiom instanceof OWLDisjointClassesAxiom) {
			for (OWLSubClassOfAxiom a : ((OWLNaryClassAxiom) axiom).asOWLSubClassOfAxioms()) {
				res.add(toRule(a.getSubClass(), a.getSuperClass()));
			}
		} else if (axiom instanceof OWLObjectPropertyDomainAxiom) {
			OWLObjectPropertyDomainAxiom a = (OWLObjectPropertyDomainAxiom) axiom;
			res.add(toPropertyRule(a.getProperty(), a.getDomain(), true));
		} else if (axiom instanceof OWLObjectPropertyRangeAxiom) {
			OWLObjectPropertyRangeAxiom a = (OWLObjectPropertyRangeAxiom) axiom;
			res.add(toPropertyRule(a.getProperty(), a.getRange(), false));
		} else if (axiom instanceof OWLSubObjectPropertyOfAxiom) {
			res.add(toRule((OWLSubObjectPropertyOfAxiom) axiom));
		} else if (axiom instanceof OWLEquivalentObjectPropertiesAxiom) {
			for (OWLSubObjectPropertyOfAxiom a : ((OWLEquivalentObjectPropertiesAxiom) axiom)
					.asSubObjectPropertyOfAxioms()) {
				res.add(toRule(a));
			}
		}
		return res;
	}

	/**
	 * SubClassOf(sub, sup); owl:Nothing or a complement as sup gives a constraint.
	 */
	private Rule toRule(OWLClassExpression sub, OWLClassExpression sup) {
		varCount = 0;
		Rule r = new Rule();
		Variable x = newVariable();
		addBody(r, sub, x);
		addTop(r, sup, x);
		return r;
	}

	/**
	 * R(?X,?Y) implies the domain for ?X, or the range for ?Y.
	 */
	private Rule toPropertyRule(OWLObjectPropertyExpression p, OWLClassExpression c, boolean domain) {
		varCount = 0;
		Rule r = new Rule();
		Variable x = newVariable();
		Variable y = newVariable();
		r.getBody().add(atom(p, x, y));
		addTop(r, c, domain ? x : y);
		return r;
	}

	private Rule toRule(OWLSubObjectPropertyOfAxiom a) {
		varCount = 0;
		Rule r = new Rule();
		Variable x = newVariable();
		Variable y = newVariable();
		r.getBody().add(atom(a.getSubProperty(), x, y));
		r.getHead().add(atom(a.getSuperProperty(), x, y));
		return r;
	}

	/**
	 * The right-hand side of an axiom: owl:Nothing and a complement go to the body, leaving the
	 * head empty; a right-hand side giving no atom (owl:Thing) makes the rule malformed.
	 */
	private void addTop(Rule r, OWLClassExpression c, Variable x) {
		if (c.isOWLNothing()) {
			return;
		}
		if (c instanceof OWLObjectComplementOf) {
			addBody(r, ((OWLObjectComplementOf) c).getOperand(), x);
			return;
		}
		addHead(r, c, x);
		if (r.getHead().isEmpty()) {
			r.getHead().add(MalformedTerm.getInstance());
		}
	}

	private void addHead(Rule r, OWLClassExpression c, Variable x) {
		if (c.isOWLThing()) {
			return;
		}
		if (c instanceof OWLClass && !c.isOWLNothing()) {
			r.getHead().add(new FTerm(getShortName(c), x));
		} else if (c instanceof OWLObjectIntersectionOf) {
			((OWLObjectIntersectionOf) c).operands().forEach(o -> addHead(r, o, x));
		} else if (c instanceof OWLObjectSomeValuesFrom) {
			OWLObjectSomeValuesFrom s = (OWLObjectSomeValuesFrom) c;
			Variable y = newVariable();
			r.getHead().add(atom(s.getProperty(), x, y));
			addHead(r, s.getFiller(), y);
		} else {
			r.getHead().add(MalformedTerm.getInstance());
		}
	}

	private void addBody(Rule r, OWLClassExpression c, Variable x) {
		if (c.isOWLThing()) {
			return;
		}
		if (c instanceof OWLClass && !c.isOWLNothing()) {
			r.getBody().add(new FTerm(getShortName(c), x));
		} else if (c instanceof OWLObjectIntersectionOf) {
			((OWLObjectIntersectionOf) c).operands().forEach(o -> addBody(r, o, x));
		} else if (c instanceof OWLObjectSomeValuesFrom) {
			OWLObjectSomeValuesFrom s = (OWLObjectSomeValuesFrom) c;
			Variable y = newVariable();
			r.getBody().add(atom(s.getProperty(), x, y));
			addBody(r, s.getFiller(), y);
		} else {
			r.getBody().add(MalformedTerm.getInstance());
		}
	}

	/**
	 * R(x,y) for a named property, R(y,x) for the inverse of R.
	 */
	private static FTerm atom(OWLObjectPropertyExpression p, Variable x, Variable y) {
		OWLObjectPropertyExpression s = p.getSimplified();
		if (s.isAnonymous()) {
			return new FTerm(getShortName(s), y, x);
		}
		return new FTerm(getShortName(s), x, y);
	}

	/**
	 * ?X, ?Y, ?Z, then ?X1, ?Y1, ?Z1, ...
	 */
	private Variable newVariable() {
		int n = varCount++;
		return new Variable("?" + VAR_LETTERS.charAt(n % 3) + (n < 3 ? "" : String.valueOf(n / 3)));
	}

	/**
	 * The short name (IRI remainder) of a class or property; an inverse property gives its named
	 * property's.
	 */
	public static String getShortName(OWLObject o) {
		if (o instanceof OWLObjectInverseOf) {
			o = ((OWLObjectInverseOf) o).getNamedProperty();
		}
		if (o instanceof HasIRI) {
			IRI iri = ((HasIRI) o).getIRI();
			return iri.getRemainder().orElse(iri.toString());
		}
		throw new IllegalArgumentException("No short name for " + o);
	}

	/**
	 * An individual's id or a literal's text.
	 */
	public static String getName(OWLObject o) {
		if (o instanceof OWLIndividual) {
			return ((OWLIndividual) o).toStringID();
		}
		if (o instanceof OWLLiteral) {
			return ((OWLLiteral) o).getLiteral();
		}
		return o.toString();
	}
}
