package logic.core.structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.core.FTerm;
import logic.core.Substitution;
import logic.core.unification.SimpleUnificationMaker;

/**
 * The atoms seen on the current path from the root of a DAGTerm, with the bags they came from,
 * kept by symbol and arity, and the indices of the bags on that path.
 */
public class UnificationMap {
	private HashMap<String, List<UnificationTag>> atoms = new HashMap<String, List<UnificationTag>>();
	private List<Integer> path = new ArrayList<Integer>();

	/**
	 * A tag for atom itself, then, for each atom held with the same symbol and arity that unifies
	 * with it (frozen variables act as constants), a tag to rewrite with the unified atom, the bags
	 * of both and the unifier. Nothing is added to the map.
	 */
	public List<UnificationTag> expand(FTerm atom, Integer bag) {
		List<UnificationTag> res = new ArrayList<UnificationTag>();
		res.add(new UnificationTag(atom, bag));

		List<UnificationTag> same = atoms.get(DAGTerm.getKey(atom));
		if (same != null) {
			for (UnificationTag tag : same) {
				Substitution sigma = new Substitution();
				if (tag.getTerm().unify(atom, sigma, new SimpleUnificationMaker())) {
					List<Integer> bags = new ArrayList<Integer>(tag.getUnifiedBags());
					bags.add(bag);
					res.add(new UnificationTag((FTerm) atom.apply(sigma), bags, sigma));
				}
			}
		}
		return res;
	}

	public void addAll(List<UnificationTag> tags) {
		for (UnificationTag tag : tags) {
			atoms.computeIfAbsent(DAGTerm.getKey(tag.getTerm()), k -> new ArrayList<UnificationTag>()).add(tag);
		}
	}

	/**
	 * Removes these very tags, as added by addAll.
	 */
	public void remove(List<UnificationTag> tags) {
		for (UnificationTag tag : tags) {
			List<UnificationTag> same = atoms.get(DAGTerm.getKey(tag.getTerm()));
			if (same != null) {
				same.remove(tag);
			}
		}
	}

	public void pushNode(Integer bag) {
		path.add(bag);
	}

	public void popNode() {
		path.remove(path.size() - 1);
	}

	/**
	 * The indices of the bags pushed, root first (the live list).
	 */
	public List<Integer> getPath() {
		return path;
	}
}
