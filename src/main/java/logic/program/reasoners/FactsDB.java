package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import logic.core.FTerm;
import logic.core.Substitution;
import logic.core.Variable;
import logic.core.unification.SimpleUnificationMaker;

/**
 * A store of facts that atoms and conjunctions of atoms are searched in.
 */
public abstract class FactsDB {

	public abstract boolean addFact(FTerm fact);

	public abstract Iterable<Substitution> findSolution(FTerm fact);

	public abstract List<FTerm> getList(FTerm fTerm);

	/**
	 * Solves each atom in turn, with the bindings found so far applied, and combines the bindings
	 * into one Substitution per solution. Solutions are searched for as the iteration asks for
	 * them.
	 */
	public Iterable<Substitution> findSolution(Collection<FTerm> atoms) {
		List<FTerm> list = new ArrayList<FTerm>(atoms);
		return () -> new Iterator<Substitution>() {
			private List<Iterator<Substitution>> stack = new ArrayList<Iterator<Substitution>>();
			private List<Substitution> partial = new ArrayList<Substitution>();
			private Substitution next = start();

			private Substitution start() {
				partial.add(new Substitution());
				return advance();
			}

			/**
			 * Depth-first search over the atoms; null when no solution is left.
			 */
			private Substitution advance() {
				while (!partial.isEmpty()) {
					int depth = partial.size() - 1;
					Substitution sigma = partial.get(depth);
					if (depth == list.size()) {
						partial.remove(depth);
						return sigma;
					}
					if (stack.size() == depth) {
						stack.add(findSolution((FTerm) list.get(depth).apply(sigma)).iterator());
					}
					Iterator<Substitution> it = stack.get(depth);
					if (!it.hasNext()) {
						stack.remove(depth);
						partial.remove(depth);
						continue;
					}
					Substitution merged = merge(sigma, it.next());
					if (merged != null) {
						partial.add(merged);
					}
				}
				return null;
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public Substitution next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				Substitution res = next;
				next = advance();
				return res;
			}
		};
	}

	/**
	 * The bindings of s added to a copy of sigma; null when they disagree with it.
	 */
	private static Substitution merge(Substitution sigma, Substitution s) {
		Substitution res = new Substitution(sigma);
		SimpleUnificationMaker maker = new SimpleUnificationMaker();
		for (Variable v : s) {
			if (!v.unify(s.get(v), res, maker)) {
				return null;
			}
		}
		return res;
	}
}
