package logic.program.reasoners;

import java.util.ArrayList;
import java.util.List;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.UnificationMaker;

/**
 * The atoms of a rule, frozen, as literals; its head, when it has one, stands as one atom of a
 * reserved answer predicate. Another rule's atoms are searched in them.
 */
public class RuleLiteralsDB extends ListLiteralsDB {
	private static final String ANSWER = "?_answer";

	public RuleLiteralsDB(Rule rule, UnificationMaker maker) {
		super(getAtoms((Rule) rule.freeze()), maker);
	}

	private static List<FTerm> getAtoms(Rule rule) {
		List<FTerm> res = new ArrayList<FTerm>();
		if (!rule.getHead().isEmpty()) {
			res.add(new FTerm(ANSWER, rule.getHeadAtom().getSubTerms()));
		}
		res.addAll(rule.getBody());
		return res;
	}

	/**
	 * The mappings of r2's atoms, its head included, into this rule's.
	 */
	public Iterable<Substitution> findRuleSolution(Rule r2) {
		return findSolution(getAtoms(r2));
	}
}
