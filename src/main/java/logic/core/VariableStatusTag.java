/*
 * Holds three independent role flags and a rule id for a variable. Each factory sets exactly one
 * flag, and a separator tag keeps ruleId 0. toString shows the set flags followed by the id, so
 * FrontierVar(3) prints "[F3]" and SeparatorVar() prints "[S0]".
 */
package logic.core;

/**
 * The role of a variable in a rule: frontier, existential or separator, and the rule it was
 * marked for.
 */
public class VariableStatusTag implements Cloneable {
	private boolean frontier;
	private boolean existential;
	private boolean separator;
	private long ruleId;

	public static VariableStatusTag FrontierVar(long ruleId) {
		VariableStatusTag tag = new VariableStatusTag();
		tag.frontier = true;
		tag.ruleId = ruleId;
		return tag;
	}

	public static VariableStatusTag ExistentialVar(long ruleId) {
		VariableStatusTag tag = new VariableStatusTag();
		tag.existential = true;
		tag.ruleId = ruleId;
		return tag;
	}

	/**
	 * Not tied to any rule, so ruleId stays at its default of 0.
	 */
	public static VariableStatusTag SeparatorVar() {
		VariableStatusTag tag = new VariableStatusTag();
		tag.separator = true;
		return tag;
	}

	public boolean isFrontier() {
		return frontier;
	}

	public void setFrontier(boolean frontier) {
		this.frontier = frontier;
	}

	public boolean isExistencial() {
		return existential;
	}

	public boolean isSeparator() {
		return separator;
	}

	public void setSeparator(boolean separator) {
		this.separator = separator;
	}

	@Override
	public VariableStatusTag clone() {
		try {
			// Every field is primitive, so the shallow copy from super.clone is fully independent.
			return (VariableStatusTag) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen in practice, since this class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "[" + (frontier ? "F" : "") + (existential ? "E" : "") + (separator ? "S" : "") + ruleId + "]";
	}
}
