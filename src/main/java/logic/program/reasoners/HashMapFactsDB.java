/*
 * Holds facts in lists keyed by symbol and arity, so a query atom is unified only against facts
 * with the same predicate; the inherited conjunction search calls findSolution(FTerm) once per
 * atom.
 */
package logic.program.reasoners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.core.FTerm;
import logic.core.Substitution;
import logic.core.UnificationMaker;
import logic.core.unification.SolutionsIterable;

/**
 * Facts indexed by symbol and arity.
 */
public class HashMapFactsDB extends FactsDB {
	private HashMap<PieceKey, List<FTerm>> facts = new HashMap<PieceKey, List<FTerm>>();
	private UnificationMaker umaker;

	public HashMapFactsDB(UnificationMaker umaker) {
		this.umaker = umaker;
	}

	/**
	 * False for a fact already there.
	 */
	@Override
	public boolean addFact(FTerm fact) {
		List<FTerm> list = facts.computeIfAbsent(new PieceKey(fact.getSymbol(), fact.getArity()),
				k -> new ArrayList<FTerm>());
		// The duplicate check scans only this one list, using FTerm equality.
		if (list.contains(fact)) {
			return false;
		}
		return list.add(fact);
	}

	@Override
	public Iterable<Substitution> findSolution(FTerm fact) {
		return new SolutionsIterable(fact, getList(fact), umaker);
	}

	@Override
	public List<FTerm> getList(FTerm fTerm) {
		// Null when no fact with this symbol and arity was added; findSolution passes that value
		// on to SolutionsIterable as it stands.
		return facts.get(new PieceKey(fTerm.getSymbol(), fTerm.getArity()));
	}
}
