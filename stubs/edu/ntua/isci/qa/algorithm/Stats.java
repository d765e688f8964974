// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.qa.algorithm;

/** Times in milliseconds and rewriting counts, summed over iterations. */
public class Stats {
	public long qrewriteTime;
	public long qcheckTime;
	public long qmatchTime;
	private long iterations;
	private long computedRewritings;
	private long filteredRewritings;
	private long otherCount;

	public void addIterationTimes(long rewriteTime, long checkTime, long matchTime) {
		qrewriteTime += rewriteTime;
		qcheckTime += checkTime;
		qmatchTime += matchTime;
	}

	public void finishIteration(long computed, long filtered, long other) {
		iterations++;
		computedRewritings += computed;
		filteredRewritings += filtered;
		otherCount += other;
	}
}
