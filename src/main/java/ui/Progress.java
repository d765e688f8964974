/*
 * Immutable snapshot of a rewriting's progress, handed to progress listeners; the shorter
 * constructors fill in zeros and done = false.
 */
package ui;

/**
 * The state of a running rewriting.
 */
public class Progress {

	public final long timeSpent;
	public final int expanded;
	public final int toExpand;
	public final boolean done;

	/**
	 * The start of a rewriting.
	 */
	public Progress() {
		this(0, 0, 0, false);
	}

	public Progress(long timeSpent, int expanded, int toExpand) {
		this(timeSpent, expanded, toExpand, false);
	}

	public Progress(long timeSpent, int expanded, int toExpand, boolean done) {
		this.timeSpent = timeSpent;
		this.expanded = expanded;
		this.toExpand = toExpand;
		this.done = done;
	}

	@Override
	public String toString() {
		// For example "Progress [timeSpent=120ms, expanded=5, toExpand=0, done]"; ", done" appears
		// only when done is set.
		return "Progress [timeSpent=" + timeSpent + "ms, expanded=" + expanded + ", toExpand=" + toExpand
				+ (done ? ", done" : "") + "]";
	}
}
