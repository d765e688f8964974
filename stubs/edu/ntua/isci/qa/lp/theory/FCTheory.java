// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.qa.lp.theory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import edu.ntua.isci.common.lp.Clause;

/** A set of clauses; a clause written the same as one already held is not added again. */
public class FCTheory {
	private final Map<String, Clause> clauses = new LinkedHashMap<String, Clause>();

	public void addClause(Clause c) {
		clauses.putIfAbsent(c.toString(), c);
	}

	/** The clauses in the order they were added. */
	public List<Clause> getClauses() {
		return new ArrayList<Clause>(clauses.values());
	}

	/** The clauses ordered by their text. */
	public List<Clause> getSortedClauses() {
		List<Clause> res = getClauses();
		res.sort(Comparator.comparing(Clause::toString));
		return res;
	}
}
