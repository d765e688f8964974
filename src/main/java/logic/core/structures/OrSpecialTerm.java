package logic.core.structures;

import logic.core.FTerm;

/**
 * A bag: the disjunction of its subterms, which are atoms.
 */
public class OrSpecialTerm extends SpecialTerm {

	public OrSpecialTerm(FTerm atom) {
		super("OR");
		getSubTerms().add(atom);
	}
}
