/*
 * Holds a logic rule as two sorted sets of FTerm atoms, a head and a body, and uses which of them
 * are empty to decide whether it is a fact, query, rule or reference. build registers the rule in
 * a Context, and execute solves and prints the answers of a query. mark tags each variable as
 * frontier or existential for a rule ID. With labeling on, it also computes the class flags that
 * the is… getters report, so those getters and getFrontier only show the result of the last mark
 * call. Further methods split multi-atom heads, turn queries with one negative atom into rules,
 * test dependency by unification and build an OWL subclass axiom.
 */
package logic.core;

import com.yucasolutions.utils.collections.ListUtils;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;
import logic.program.ExprAction;
import logic.utils.CollectionComparator;

import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;

import uk.ac.manchester.cs.owl.owlapi.OWLObjectUnionOfImpl;
import uk.ac.manchester.cs.owl.owlapi.OWLSubClassOfAxiomImpl;

public class Rule extends Term implements ExprAction, Comparable<Rule> {
	
	
	/**
	 * getType picks one of these from whether head and body are empty and how many head atoms
	 * there are.
	 */
	public enum RULE_TYPE {
		FACT,
		QUERY,
		RULE,
		REFERENCE;
	}
	
	private String name;
	/**
	 * TreeSet orders atoms by FTerm's compareTo and drops equal atoms, so insertion order is lost
	 * and getHeadAtom means the smallest atom.
	 */
	private TreeSet<FTerm> head = new TreeSet<FTerm>();
	private TreeSet<FTerm> body = new TreeSet<FTerm>();

	/**
	 * This field and the five below are set only by mark; before that they hold 0, false or null.
	 */
	private int existentialVarCount;
	private boolean frontierGuarded;
	private boolean domainRestricted;
	private boolean disc;
	private ArrayList<Variable> frontier;
	private boolean frontierOne;
	
	
	public Rule(String name) {
		this();
		this.name = name;
	}

	public Rule() {

	}

	public Rule(FTerm headAtom) {
		this();
		this.head.add(headAtom);
	}

	/**
	 * Each element is cast to FTerm, so any other kind of Term makes the cast throw
	 * ClassCastException.
	 */
	public Rule(List<Term> body) {
		this();
		for (Term term : body) {
			this.body.add((FTerm) term);
		}
	}

	public Rule(FTerm... body) {
		this();
		this.body.addAll(Arrays.asList(body));
	}

	public Rule(Collection<? extends Term> head, Collection<? extends Term> body) {
		this();
		for (Term term : body) {
			this.body.add((FTerm)term);
		}
		for (Term term : head) {
			this.head.add((FTerm)term);
		}
	}

	public void addToBody(Term... terms) {

		for (Term term : terms) {
			this.body.add((FTerm)term);
		}
	}

	public void addToBody(Iterable<Term> terms) {
		for (Term term : terms) {
			this.body.add((FTerm)term);
		}
	}

	public void addToHead(Term... terms) {
		for (Term term : terms) {
			this.head.add((FTerm)term);
		}
	}

	public void addToHead(Iterable<Term> terms) {
		for (Term term : terms) {
			this.head.add((FTerm)term);
		}
	}

	/**
	 * TreeSet.first throws NoSuchElementException when the head is empty.
	 */
	public FTerm getHeadAtom() {
		return head.first();
	}

	/**
	 * Returns the live set, so changes made by a caller change this rule.
	 */
	public TreeSet<FTerm> getHead() {
		return head;
	}

	public void setHead(TreeSet<FTerm> head) {
		this.head = head;
	}

	public TreeSet<FTerm> getBody() {
		return body;
	}

	public void setBody(TreeSet<FTerm> body) {
		this.body = body;
	}

	@Override
	public void build(Context c) {

		// A fact adds its one head atom to the facts. A rule is added and, if named, stored under
		// its name. A reference (both sets empty) copies the atoms of the rule stored under its
		// name, so the named rule must be built first. A query does nothing here.
		switch (this.getType()) {
		case FACT:
			c.getFacts().addFact(getHeadAtom());
			break;

		case RULE:
			c.addRule(this);
			if(name!=null){
				c.addReferenceValue(name, this);
			}
			break;
		case REFERENCE:
			Rule r = (Rule) c.getReferenceValue(name);
			copy(r);
		}

	}

	@Override
	public Object execute(Context c) {

		switch (this.getType()) {
		case QUERY:
			// Only a query does work here: its body is solved against the context's facts and each
			// substitution is printed; the result is always null.
			Iterable<Substitution> it = c.getFacts().findSolution(this.body);

			for (Iterator<Substitution> iterator = it.iterator(); iterator
					.hasNext();) {
				Substitution substitution = iterator.next();
				System.out.println(substitution);
			}
		}
		return null;
	}

	/**
	 * The fact test runs first, so an empty body with one head atom is FACT. An empty body with
	 * two head atoms, e.g. {p(X), q(X)}, falls through to RULE.
	 */
	public RULE_TYPE getType() {
		if (isFact()) {
			return RULE_TYPE.FACT;
		}
		if (isQuerry()) {
			return RULE_TYPE.QUERY;
		}
		if(head.isEmpty() && body.isEmpty()){
			return RULE_TYPE.REFERENCE;
		}
		return RULE_TYPE.RULE;
	}

	public boolean isFact() {
		if (this.body.isEmpty() && this.head.size() == 1) {
			return true;
		}
		return false;
	}

	public boolean isQuerry() {
		if (this.head.isEmpty() && !this.body.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		String headString = ListUtils.listToString(head, ", ");
		String bodyString = ListUtils.listToString(body, ", ");

		return (name!=null?name+":":"")+headString + " <- " + bodyString;
	}
	
	public String toStringClean(){
		String headString = ListUtils.listToString(head, ", ");
		String bodyString = ListUtils.listToString(body, ", ");

		return headString + " <- " + bodyString;
	}

	@Override
	public int getArity() {
		return 2;
	}

	@Override
	public Term apply(Substitution s) {

		// The substitution is applied to a clone, so this rule is unchanged; the clone copies only
		// atoms, not the name.
		return this.clone().applyInternal(s);
	}

	@Override
	protected Term applyInternal(Substitution s) {
		// The sets are rebuilt rather than edited in place, because atoms that change must be
		// re-sorted and atoms that become equal merge: p(X), p(Y) with X and Y both mapped to a
		// give one atom p(a).
		TreeSet<FTerm> aux = new TreeSet<FTerm>();
		for (FTerm element : head) {
			aux.add((FTerm) element.applyInternal(s));
		}
		this.head = aux;

		aux = new TreeSet<FTerm>();
		for (FTerm element : body) {
			aux.add((FTerm) element.applyInternal(s));
		}
		this.body = aux;


		return this;
	}

	@Override
	protected Term renameInternal(long index) {
		
		for (FTerm element : head) {
			element.renameInternal(index);
		}
		
		for (FTerm element : body) {
			element.renameInternal(index);
		}

		return this;
	}

	@Override
	public Rule clone() {
		Rule res = new Rule();
		for (FTerm element : head) {
			res.head.add(element.clone());
		}

		for (FTerm element : body) {
			res.body.add(element.clone());
		}
		return res;
	}

	/**
	 * Clears both sets, then fills them with clones of the other rule's atoms; the name is left as
	 * it is.
	 */
	public void copy(Rule other) {

		this.head.clear();
		this.body.clear();

		for (FTerm element : other.head) {
			this.head.add(element.clone());
		}

		for (FTerm element : other.body) {
			this.body.add(element.clone());
		}

	}

	@Override
	public boolean unify(Term other, Substitution unifier, UnificationMaker umaker) {
		throw new RuntimeException("implement unify for rules!!!");
	}
	
	@Override
	public boolean match(Term other, Substitution unifier) {
		throw new RuntimeException("implement unify for rules!!!");
	}

	@Override
	public boolean findSubterm(Term other) {

		// Head atoms are searched before body atoms; it returns true at the first atom that equals
		// other or contains it.
		for (FTerm element : head) {

			if (element.equals(other)) {
				return true;
			}
			if (element.findSubterm(other)) {
				return true;
			}

		}

		for (FTerm element : body) {

			if (element.equals(other)) {
				return true;
			}
			if (element.findSubterm(other)) {
				return true;
			}

		}

		return false;
	}

	@Override
	public Term freeze(boolean on) {
		for (FTerm element : head) {
			element.freeze(on);
		}

		for (FTerm element : body) {
			element.freeze(on);
		}

		return this;
	}

    public String getName() {
        return name;
    }
    

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * might return null if mark() was not called. 
     */
    public List<Variable> getFrontier(){
    	return frontier;
    }

	@Override
	public AbstractCollection<Variable> getVariables(
			AbstractCollection<Variable> list) {
		for (FTerm t : head) {
			t.getVariables(list);
		}
		for (FTerm t : body) {
			t.getVariables(list);
		}
		return list;
	}
	
	public void mark(long ruleID) {
		mark(ruleID, false);
	}
	
	public void mark(long ruleID, boolean labeling) {
		existentialVarCount = 0;
		ArrayList<Variable> headVariables = new ArrayList<Variable>();
		for (FTerm t : head) {
			t.getVariables(headVariables);
		}
		ArrayList<Variable> bodyVariables = new ArrayList<Variable>();
		for (FTerm t : body) {
			t.getVariables(bodyVariables); 
		}

		// get frontier & existential variables
		frontier = new ArrayList<Variable>();
		TreeSet<Variable> frontierSet = new TreeSet<Variable>();
		List<Variable> ex = new ArrayList<Variable>();
		// Each head variable also found in the body is tagged here, and each body occurrence below;
		// frontier holds each once: head p(X), body q(X,Y) gives frontier [X] and no existential
		// variables.
		for (Variable variable : headVariables) {
			if (bodyVariables.contains(variable)) {
				variable.setTag(VariableStatusTag.FrontierVar(ruleID));
				if (!frontier.contains(variable))
					frontier.add(variable);
			} else {
				existentialVarCount++;
				variable.setTag(VariableStatusTag.ExistentialVar(ruleID));
				ex.add(variable);
			}
		}
		
		for (Variable variable : bodyVariables) {
			if (headVariables.contains(variable)) {
				variable.setTag(VariableStatusTag.FrontierVar(ruleID));
				if (!frontier.contains(variable))
					frontier.add(variable);
			} 
		}
		
		// Without labeling, the five flags below keep whatever an earlier call left in them.
		if (labeling) {
			// check frontierGuarded
			frontierGuarded = false;

			// if there is an individual fg, then we do not need to check further
			for (FTerm atom : body) {
				// The rule is frontier-guarded when one body atom holds every frontier variable:
				// body {r(X,Y), s(Y)} with frontier [X, Y] is guarded by r. An empty frontier is
				// held by any atom.
				List<Variable> vars = atom.getVariables();
				if (vars.containsAll(frontier)) {
					frontierGuarded = true;
					break;
				}
			}
			
			// frontierOnePerRule
			frontierSet.addAll(frontier);
			// The frontier is counted through a TreeSet, so variables that compare equal count as
			// one.
			frontierOne = frontierSet.size() == 1;
			
			// check domain restricted
			domainRestricted = true;
			// Each head atom must hold either all body variables or none. Head p(X,Z) with body
			// q(X,Y) holds X but not Y, so the flag becomes false.
			for (FTerm atom : head) {
				List<Variable> vars = atom.getVariables();
				if (vars.containsAll(bodyVariables) || ListUtils.containsNone(vars, bodyVariables)) {
					continue;
				} else {
					domainRestricted = false;
					break;
				}
			}

			// check disconnected
			disc = ListUtils.containsNone(bodyVariables, headVariables) && ListUtils.containsNone(headVariables, bodyVariables);
		}
	}

	public boolean isDisc() {
		return disc;
	}

	public boolean isFrontierOne() {
		return frontierOne;
	}

	public boolean isDomainRestricted() {
		return domainRestricted;
	}

	public int getExistentialVarCount() {
		return existentialVarCount;
	}

	public boolean isFrontierGuarded() {
		return frontierGuarded;
	}


	/**
	 * Only head and body count here and in equals; two rules that differ only in name are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((body == null) ? 0 : body.hashCode());
		result = prime * result + ((head == null) ? 0 : head.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Rule other = (Rule) obj;
		if (body == null) {
			if (other.body != null)
				return false;
		} else if (!body.equals(other.body))
			return false;
		if (head == null) {
			if (other.head != null)
				return false;
		} else if (!head.equals(other.head))
			return false;
		return true;
	}

	@Override
	public int compareTo(Rule o) {	
		CollectionComparator<FTerm> cmp=new CollectionComparator<FTerm>(new Comparator<FTerm>() {
			@Override
			public int compare(FTerm o1, FTerm o2) {
				return o1.compareTo(o2);		
			}			
		});
		// Rules are ordered by head first; the bodies decide only when the heads compare equal.
		int res=cmp.compare(head, o.head);
		if(res!=0) return res;
		return cmp.compare(body, o.body);
	}

	/**
	 * r1 triggers r2 if r2 depends on r1.
	 */
	public boolean triggers(Rule rule2) {
		return rule2.dependsOn(this);
	}

	/**
	 * Each pair of this rule's body atom and rule2's head atom is tried with a fresh substitution.
	 * Body p(a) against head p(X) unifies, so this rule depends on rule2.
	 */
	public boolean dependsOn(Rule rule2) {
		for (FTerm bodyAtom : body) {
			for (FTerm headAtom : rule2.head) {
				if(bodyAtom.unify(headAtom, new Substitution(), new SimpleUnificationMaker())) {
					return true;
				}
			}			
		}
		return false;
	}

	public static String toShort(Rule r) {
		if (r.name != null) {
			return r.name;
		} else {
			return r.toString();
		}
		
	}
	
	/**
	 * Rules are joined by commas inside braces, e.g. "{r1,r2}", using the name where one is set;
	 * no rules give "{}".
	 */
	public static String toShort(Iterable<Rule> r) {
		Iterator<Rule> iterator = r.iterator();
		String result="{";
		if(iterator.hasNext()) {
			result+=Rule.toShort(iterator.next());
		}
		while(iterator.hasNext()) {
			result+=","+Rule.toShort(iterator.next());
		}		
		result+="}";
		return result;
	}

	/**
	 * getFrontier is null until mark has run, so calling this first throws NullPointerException.
	 */
	public boolean isDLLite() {
		if (this.body.size() == 1 && getFrontier().size() == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
	}

	public boolean isValid() {
		if (this.body.contains(MalformedTerm.getInstance()) || this.head.contains(MalformedTerm.getInstance())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Head {p(X), q(X,Y)} with body B gives the rule _Aux_n(X,Y) <- B, then p(X) <- _Aux_n(X,Y)
	 * and q(X,Y) <- _Aux_n(X,Y). The aux atom takes the head's distinct variables in TreeSet order
	 * and gets a fresh context index in its symbol.
	 */
	public List<Rule> toOneAtomHead(Context c) {
		List<Rule> res = new ArrayList<Rule>();
		if (this.getHead().size()<=1) {
			res.add(this);
		} else if(this.getHead().size()>1) {
			long index = c.getNewIndex();
			String name = "_Aux_"+index;
			TreeSet<Variable> v = new TreeSet<Variable>();
			for (Term t : this.getHead()) {
				v.addAll(t.getVariables());
			}
			FTerm auxAtom = new FTerm(name, ListUtils.transform(v, x -> x.clone())).setOriginal(false);
			res.add(new Rule(Arrays.asList(auxAtom), this.getBody()));
			res.addAll(ListUtils.transform(this.getHead(), a -> new Rule(Arrays.asList(a), Arrays.asList(auxAtom.clone()))));
		}
		return res;
	}

	/**
	 * Positive body atoms stay in the body, and the single negative atom becomes the positive
	 * head: body {p(X), not q(X)} gives q(X) <- p(X). With no negative atom the head stays empty,
	 * so the result is still a query.
	 */
	public Rule toQueryRule() {
		Rule res = new Rule();
		for (FTerm fTerm : body) {
			if (fTerm.isPositive()) {
				res.body.add(fTerm.clone());
			} else {
				if (res.head.isEmpty()) {
					res.head.add(fTerm.clone().setPositive(true));
				} else {
					// more then one negative atom
					throw new RuntimeException("query is not horn. Only Horn queries can be transformed to rules");
				}
			}
		}
		return res;
	}
	
	/**
	 * Flips every atom in place, so the rule stays complemented after the call.
	 */
	public Rule complementThis() {
		for (FTerm t : head) {
			t.complement();
		}
		for (FTerm t : body) {
			t.complement();
		}
		return this;
	}

	/**
	 * Only body atoms are checked; an empty body counts as positive.
	 */
	public boolean isPositive() {
		for (FTerm fTerm : body) {
			if (!fTerm.isPositive()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Horn here means at most one negative body atom, the form toQueryRule accepts.
	 */
	public boolean isHornQuery() {
		int count = 0;
		for (FTerm fTerm : body) {
			if (!fTerm.isPositive()) {
				count++;
				if (count > 1) {
					return false;
				}
			}
		}
		return true;
	}

	public OWLAxiom toOwl(String prefix) {
		// The atoms are complemented in place first, and the first frontier variable from the last
		// mark names the individual for every atom.
		Variable x = ListUtils.first(this.complementThis().getFrontier());
		OWLClassExpression superClass = getHead().first().toOwl(x, prefix);
		Stream<OWLClassExpression> atoms = getBody().stream().map(a -> a.toOwl(x, prefix));
		// the stream may be consumed only once, so the size is taken from the body
		OWLClassExpression subClass = getBody().size() > 1? new OWLObjectUnionOfImpl(atoms): atoms.findFirst().get();
		return new OWLSubClassOfAxiomImpl(subClass, superClass, Collections.emptySet());
	}

	public void clean(String symbol) {
		// Iterator.remove deletes atoms with a matching symbol while scanning; removing from the
		// set inside a for-each loop would throw ConcurrentModificationException.
		Iterator<FTerm> iterator = body.iterator();
		while (iterator.hasNext()) {
			FTerm fTerm = iterator.next();
			if (fTerm.getSymbol().equals(symbol)) {
				iterator.remove();
			}
		}
		Iterator<FTerm> headIterator = head.iterator();
		while (headIterator.hasNext()) {
			FTerm fTerm = headIterator.next();
			if (fTerm.getSymbol().equals(symbol)) {
				headIterator.remove();
			}
		}
	}
	
}
