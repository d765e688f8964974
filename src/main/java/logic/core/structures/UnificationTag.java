package logic.core.structures;

import java.util.ArrayList;
import java.util.List;

import logic.core.FTerm;
import logic.core.Substitution;

/**
 * An atom met on a path of bags: either an atom of one bag as it is, or the atom unifying atoms of
 * several bags, which is to be rewritten.
 */
public class UnificationTag {
	private FTerm term;
	private List<Integer> unifiedBags;
	private Substitution substitution;
	private boolean toRewrite;

	/**
	 * The atom of the given bag as it is.
	 */
	public UnificationTag(FTerm term, Integer bag) {
		this.term = term;
		this.unifiedBags = new ArrayList<Integer>();
		this.unifiedBags.add(bag);
		this.substitution = new Substitution();
		this.toRewrite = false;
	}

	/**
	 * The unified atom of the given bags, with their unifier.
	 */
	public UnificationTag(FTerm term, List<Integer> unifiedBags, Substitution substitution) {
		this.term = term;
		this.unifiedBags = unifiedBags;
		this.substitution = substitution;
		this.toRewrite = true;
	}

	public boolean toRewrite() {
		return toRewrite;
	}

	public FTerm getTerm() {
		return term;
	}

	public List<Integer> getUnifiedBags() {
		return unifiedBags;
	}

	public Substitution getSubstitution() {
		return substitution;
	}
}
