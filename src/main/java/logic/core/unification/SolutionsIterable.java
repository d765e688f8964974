package logic.core.unification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import logic.core.FTerm;
import logic.core.Substitution;
import logic.core.UnificationMaker;

/**
 * The unifiers of an atom with each literal it unifies with, a fresh Substitution for each. They
 * are computed when iteration starts.
 */
public class SolutionsIterable implements Iterable<Substitution> {
	private FTerm atom;
	private Collection<FTerm> literals;
	private UnificationMaker maker;

	public SolutionsIterable(FTerm atom, Collection<FTerm> literals, UnificationMaker m) {
		this.atom = atom;
		this.literals = literals;
		this.maker = m;
	}

	@Override
	public Iterator<Substitution> iterator() {
		List<Substitution> res = new ArrayList<Substitution>();
		if (literals != null) {
			for (FTerm literal : literals) {
				Substitution sigma = new Substitution();
				if (atom.unify(literal, sigma, maker)) {
					res.add(sigma);
				}
			}
		}
		return res.iterator();
	}
}
