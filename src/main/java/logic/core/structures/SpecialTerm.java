package logic.core.structures;

import java.util.List;

import logic.core.FTerm;
import logic.core.Rule;

/**
 * A term whose subterms are terms of their own (atoms or other special terms), held once each.
 */
public abstract class SpecialTerm extends FTerm {
	/**
	 * The head atom of the query this term stands for.
	 */
	protected FTerm head;

	public SpecialTerm(String symbol) {
		super(symbol);
	}

	public void setHead(FTerm head) {
		this.head = head;
	}

	/**
	 * Appends term unless an equal one is already a subterm; true when it was appended.
	 */
	public boolean add(FTerm term) {
		if (getSubTerms().contains(term)) {
			return false;
		}
		getSubTerms().add(term);
		return true;
	}

	/**
	 * Rewrites this term with the rules. Terms that cannot be rewritten on their own throw.
	 */
	public void rewrite(List<Rule> rules, ComapactPContext context) {
		throw new UnsupportedOperationException("cannot rewrite " + getClass().getName());
	}
}
