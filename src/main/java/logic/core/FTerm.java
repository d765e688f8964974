/*
 * Represents an atom or functional term as a symbol, a mutable list of subterms, a polarity flag
 * and an "original" flag. Substitution and renaming rewrite the subterm list in place and return
 * this same object, so callers that must keep a term unchanged clone it first. Unification hands
 * any variable-versus-term case to a UnificationMaker, while match compares shape only at this
 * level. Equality, hashing and ordering all use symbol, polarity and subterms.
 */
package logic.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLObjectPropertyExpression;

/**
 * An atom or a functional term: a symbol and its subterms. A term without subterms also serves as
 * a constant.
 */
public class FTerm extends Term implements Comparable<FTerm> {
	private String symbol;
	private List<Term> subTerms;
	/**
	 * Not used by equals, hashCode or compareTo, so two terms that differ only in this flag are
	 * equal.
	 */
	private boolean original = true;
	/**
	 * False marks a negated atom: it prints with a leading "!" and is part of equality, ordering
	 * and the shape check in unify and match.
	 */
	private boolean positive = true;

	public FTerm(String symbol, Term... args) {
		this(symbol, Arrays.asList(args));
	}

	public FTerm(String symbol, List<? extends Term> args) {
		this.symbol = symbol;
		// Copied into a fresh ArrayList, so the caller's list stays separate and subclasses can
		// add subterms later.
		this.subTerms = new ArrayList<Term>(args);
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * The live list, so changes to it change this term.
	 */
	public List<Term> getSubTerms() {
		return subTerms;
	}

	public void setSubTerms(List<Term> subTerms) {
		// Stores the given list itself, not a copy.
		this.subTerms = subTerms;
	}

	@Override
	public int getArity() {
		return subTerms.size();
	}

	public boolean isOriginal() {
		return original;
	}

	public FTerm setOriginal(boolean original) {
		this.original = original;
		return this;
	}

	public boolean isPositive() {
		return positive;
	}

	public FTerm setPositive(boolean positive) {
		this.positive = positive;
		return this;
	}

	/**
	 * Flips polarity in place and returns this, rather than building a new term.
	 */
	public FTerm complement() {
		positive = !positive;
		return this;
	}

	/**
	 * Copies the subterm list deeply and keeps the runtime class.
	 */
	@Override
	public FTerm clone() {
		// The subterm list is replaced so the clone never shares it with this term.
		FTerm res = (FTerm) super.clone();
		res.subTerms = new ArrayList<Term>(subTerms.size());
		for (Term t : subTerms) {
			res.subTerms.add(t.clone());
		}
		return res;
	}

	@Override
	protected Term applyInternal(Substitution s) {
		// Each slot takes the returned term, because applying to a variable subterm may yield a
		// different term.
		for (int i = 0; i < subTerms.size(); i++) {
			subTerms.set(i, subTerms.get(i).applyInternal(s));
		}
		return this;
	}

	@Override
	protected Term renameInternal(long index) {
		for (int i = 0; i < subTerms.size(); i++) {
			subTerms.set(i, subTerms.get(i).renameInternal(index));
		}
		return this;
	}

	/**
	 * Same symbol, arity and polarity, and every pair of subterms unifies. A variable on the other
	 * side is handed to the unification maker.
	 */
	@Override
	public boolean unify(Term other, Substitution sigma, UnificationMaker umaker) {
		if (other instanceof Variable) {
			return umaker.makeUnification((Variable) other, this, sigma);
		}
		// Same arity is checked here, so others.get(i) below stays in range.
		if (!sameShape(other)) {
			return false;
		}
		List<Term> others = ((FTerm) other).subTerms;
		for (int i = 0; i < subTerms.size(); i++) {
			// Bindings from earlier subterms stay in sigma; a failure later on does not remove
			// them.
			if (!subTerms.get(i).unify(others.get(i), sigma, umaker)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean match(Term other, Substitution substitution) {
		// There is no variable case here, so a Variable on the other side fails the match at this
		// level.
		if (!sameShape(other)) {
			return false;
		}
		List<Term> others = ((FTerm) other).subTerms;
		for (int i = 0; i < subTerms.size(); i++) {
			if (!subTerms.get(i).match(others.get(i), substitution)) {
				return false;
			}
		}
		return true;
	}

	private boolean sameShape(Term other) {
		if (!(other instanceof FTerm)) {
			return false;
		}
		FTerm o = (FTerm) other;
		// Polarity counts, so A(a) and !A(a) never unify or match.
		return symbol.equals(o.symbol) && getArity() == o.getArity() && positive == o.positive;
	}

	@Override
	public boolean findSubterm(Term other) {
		for (Term t : subTerms) {
			// Only proper subterms are searched; the term itself is never compared with other.
			if (t.equals(other) || t.findSubterm(other)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Term freeze(boolean b) {
		for (Term t : subTerms) {
			t.freeze(b);
		}
		return this;
	}

	@Override
	public AbstractCollection<Variable> getVariables(AbstractCollection<Variable> list) {
		for (Term t : subTerms) {
			t.getVariables(list);
		}
		return list;
	}

	/**
	 * A unary atom on x is the class prefix+symbol, a binary atom some values from the property
	 * (its inverse when x is the second argument), and a negative atom the complement.
	 */
	public OWLClassExpression toOwl(Variable x, String prefix) {
		OWLDataFactory df = OWLManager.getOWLDataFactory();
		OWLClassExpression res;
		// Expects arity 1 or 2; every other arity takes the property branch.
		if (getArity() == 1) {
			res = df.getOWLClass(IRI.create(prefix + symbol));
		} else {
			OWLObjectPropertyExpression p = df.getOWLObjectProperty(IRI.create(prefix + symbol));
			// For R(x,y) with x as the variable this gives some R Thing; for R(y,x) it gives some
			// inverse-R Thing.
			if (!subTerms.get(0).equals(x)) {
				p = p.getInverseProperty();
			}
			res = df.getOWLObjectSomeValuesFrom(p, df.getOWLThing());
		}
		return positive ? res : res.getObjectComplementOf();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + symbol.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (positive ? 1231 : 1237);
		result = prime * result + subTerms.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so a subclass instance never equals a plain FTerm with
		// the same content.
		if (obj == null || getClass() != obj.getClass())
			return false;
		FTerm other = (FTerm) obj;
		return positive == other.positive && symbol.equals(other.symbol) && subTerms.equals(other.subTerms);
	}

	/**
	 * Symbol, arity and polarity first, then the subterms in order, variables before other terms.
	 */
	@Override
	public int compareTo(FTerm o) {
		int diff = symbol.compareTo(o.symbol);
		if (diff != 0)
			return diff;
		diff = Integer.compare(getArity(), o.getArity());
		if (diff != 0)
			return diff;
		// Boolean.compare puts false first, so a negative atom sorts before its positive twin.
		diff = Boolean.compare(positive, o.positive);
		if (diff != 0)
			return diff;
		for (int i = 0; i < subTerms.size(); i++) {
			// Arity is equal by this point, so o.subTerms.get(i) is in range.
			diff = compare(subTerms.get(i), o.subTerms.get(i));
			if (diff != 0)
				return diff;
		}
		return 0;
	}

	private static int compare(Term t1, Term t2) {
		if (t1 instanceof Variable) {
			return ((Variable) t1).compareTo(t2);
		}
		if (t2 instanceof Variable) {
			// Any variable sorts before any non-variable term.
			return 1;
		}
		// Assumes every non-variable subterm is an FTerm.
		return ((FTerm) t1).compareTo((FTerm) t2);
	}

	@Override
	public String toString() {
		// For example, FTerm("R", a, b) made negative prints as "!R(a,b)", and a term with no
		// subterms prints as its symbol alone.
		String res = (positive ? "" : "!") + symbol;
		if (subTerms.isEmpty()) {
			return res;
		}
		StringBuilder sb = new StringBuilder(res).append('(');
		for (int i = 0; i < subTerms.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(subTerms.get(i));
		}
		return sb.append(')').toString();
	}
}
