/*
 * Read-only fact store over a fixed collection of literals: solutions for a query atom come from a
 * SolutionsIterable built over those literals and the given UnificationMaker.
 */
package logic.program.reasoners;

import java.util.Collection;
import java.util.List;

import logic.core.FTerm;
import logic.core.Substitution;
import logic.core.UnificationMaker;
import logic.core.unification.SolutionsIterable;

public class ListLiteralsDB extends FactsDB {
	
	private Collection<FTerm> lits;
	private UnificationMaker umaker;
	
	public ListLiteralsDB(Collection<FTerm> lits,UnificationMaker maker){
		this.lits = lits;
		this.umaker = maker;
	}
	
	/**
	 * Adding is not supported here: nothing is stored and false is returned.
	 */
	@Override
	public boolean addFact(FTerm fact) {
		return false;
	}

	@Override
	public Iterable<Substitution> findSolution(FTerm fact) {
		return new SolutionsIterable(fact, lits, umaker);
	}

	@Override
	public List<FTerm> getList(FTerm fTerm) {
		return null;
	}

}
