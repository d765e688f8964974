package logic.core;

/**
 * Decides how a variable and a term are unified, adding the bindings to sigma.
 */
public interface UnificationMaker {
	boolean makeUnification(Variable v, Term t, Substitution sigma);
}
