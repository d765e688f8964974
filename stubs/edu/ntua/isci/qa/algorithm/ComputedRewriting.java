// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.qa.algorithm;

import java.util.ArrayList;
import java.util.List;

import edu.ntua.isci.common.lp.Clause;

/** The rewritings of one query with the statistics of computing them. */
public class ComputedRewriting {
	private final ArrayList<Clause> all;
	private final ArrayList<Clause> filtered;
	private final Stats stats;

	public ComputedRewriting(List<Clause> all, List<Clause> filtered, Stats stats) {
		this.all = new ArrayList<Clause>(all);
		this.filtered = new ArrayList<Clause>(filtered);
		this.stats = stats;
	}

	/** The rewritings without repeats or rewritings subsumed by another. */
	public ArrayList<Clause> getFilteredRewritings() {
		return filtered;
	}

	public ArrayList<Clause> getAllComputedRewritings() {
		return all;
	}

	public Stats getStatistics() {
		return stats;
	}
}
