package logic.core.unification;

import logic.core.Substitution;
import logic.core.Term;
import logic.core.UnificationMaker;
import logic.core.Variable;

/**
 * Plain unification with occurs check. A frozen variable behaves as a constant: it is never bound,
 * and two different frozen variables do not unify.
 */
public class SimpleUnificationMaker implements UnificationMaker {

	@Override
	public boolean makeUnification(Variable v, Term t, Substitution sigma) {
		Term a = walk(v, sigma);
		Term b = walk(t, sigma);
		if (a instanceof Variable && b instanceof Variable && same((Variable) a, (Variable) b)) {
			return true;
		}
		if (a instanceof Variable && !((Variable) a).isFrozen()) {
			return bind((Variable) a, b, sigma);
		}
		if (b instanceof Variable && !((Variable) b).isFrozen()) {
			return bind((Variable) b, a, sigma);
		}
		if (a instanceof Variable || b instanceof Variable) {
			return false;
		}
		return a.unify(b, sigma, this);
	}

	/**
	 * Follows the bindings of unfrozen variables already in sigma.
	 */
	protected static Term walk(Term t, Substitution sigma) {
		while (t instanceof Variable && !((Variable) t).isFrozen() && sigma.contains((Variable) t)) {
			t = sigma.get((Variable) t);
		}
		return t;
	}

	protected static boolean same(Variable a, Variable b) {
		return a.equals(b) && a.isFrozen() == b.isFrozen();
	}

	/**
	 * Binds v to t unless v occurs in t.
	 */
	protected static boolean bind(Variable v, Term t, Substitution sigma) {
		if (!(t instanceof Variable) && t.apply(sigma).findSubterm(v)) {
			return false;
		}
		sigma.add(v, t);
		return true;
	}
}
