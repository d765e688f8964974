package logic.program.reasoners;

/**
 * Where a rule stands in a rewriting.
 */
public enum RWSTATUS {
	TO_EXPAND,
	EXPANDED,
	REMOVED;
}
