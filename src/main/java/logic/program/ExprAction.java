package logic.program;

/**
 * Something that is first built into a context, then run on it.
 */
public interface ExprAction {
	void build(Context c);

	Object execute(Context c);
}
