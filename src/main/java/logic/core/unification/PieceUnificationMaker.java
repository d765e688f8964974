package logic.core.unification;

import java.util.HashSet;
import java.util.Set;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.Term;
import logic.core.Variable;

/**
 * Unifies the atoms of a query with the head of a rule. An existential variable of the rule (a
 * head variable not in its body) is never bound to, nor made equal with, a functional term, a
 * frozen variable or another variable of the rule; when it meets a query variable, the query
 * variable is the one bound.
 */
public class PieceUnificationMaker extends SimpleUnificationMaker {
	private Set<Variable> ruleVariables = new HashSet<Variable>();
	private Set<Variable> existentials = new HashSet<Variable>();

	public PieceUnificationMaker(Rule rule, Rule query) {
		ruleVariables.addAll(rule.getVariables());
		for (FTerm t : rule.getHead()) {
			existentials.addAll(t.getVariables());
		}
		for (FTerm t : rule.getBody()) {
			existentials.removeAll(t.getVariables());
		}
	}

	@Override
	public boolean makeUnification(Variable v, Term t, Substitution sigma) {
		Term a = walk(v, sigma);
		Term b = walk(t, sigma);
		if (isExistential(b)) {
			Term swap = a;
			a = b;
			b = swap;
		}
		if (!isExistential(a)) {
			return super.makeUnification(v, t, sigma);
		}
		if (!(b instanceof Variable)) {
			return false;
		}
		Variable other = (Variable) b;
		if (same((Variable) a, other)) {
			return true;
		}
		if (other.isFrozen() || ruleVariables.contains(other)) {
			return false;
		}
		return bind(other, a, sigma);
	}

	private boolean isExistential(Term t) {
		return t instanceof Variable && !((Variable) t).isFrozen() && existentials.contains(t);
	}
}
