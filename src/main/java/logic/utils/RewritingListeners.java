package logic.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import logic.core.Rule;
import logic.core.Term;

/**
 * Logs rewriting events and hands them on to every listener added.
 */
public class RewritingListeners {

	private final Logger logger;
	private final List<RewritingListeners> listeners = new ArrayList<>();

	public RewritingListeners(String name) {
		this.logger = Logger.getLogger(name);
	}

	/**
	 * Adding this listener itself, or one already added, does nothing.
	 */
	public void addListener(RewritingListeners listener) {
		if (listener != this && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * from was rewritten into the given terms; by is the rule used, or null.
	 */
	public void rewrote(Term from, Term by, Collection<? extends Term> into) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Rewrote " + from + (by != null ? " by " + by : "") + " into " + into);
		}
		for (RewritingListeners listener : listeners) {
			listener.rewrote(from, by, into);
		}
	}

	public void removed(Rule rule) {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Removed " + rule);
		}
		for (RewritingListeners listener : listeners) {
			listener.removed(rule);
		}
	}
}
