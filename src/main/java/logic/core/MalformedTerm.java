package logic.core;

/**
 * The single atom that stands for what could not be translated; a rule holding it is not valid.
 */
public class MalformedTerm extends FTerm {
	private static final MalformedTerm INSTANCE = new MalformedTerm();

	private MalformedTerm() {
		super("_malformed");
	}

	public static FTerm getInstance() {
		return INSTANCE;
	}
}
