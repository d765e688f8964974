package ui;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs progress updates and hands them on to every listener added.
 */
public class ProgressListeners {

	private final Logger logger;
	private final List<ProgressListeners> listeners = new ArrayList<>();

	public ProgressListeners(String name) {
		this.logger = Logger.getLogger(name);
	}

	/**
	 * Adding this listener itself, or one already added, does nothing.
	 */
	public void addListener(ProgressListeners listener) {
		if (listener != this && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void updateProgress(Progress progress) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(progress.toString());
		}
		for (ProgressListeners listener : listeners) {
			listener.updateProgress(progress);
		}
	}
}
