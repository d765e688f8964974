package logic.core.structures;

import java.util.ArrayList;
import java.util.List;

import logic.core.Variable;
import logic.utils.Tree;

/**
 * The tag of a bag: its index among the DAG's subterms, its tree node, and its separator
 * variables (those it shares with the query head or with other bags).
 */
public class DAGORInfo extends DAGInfo {
	private int index;
	private List<Variable> separator = new ArrayList<Variable>();

	public DAGORInfo(int index, Tree<Integer> node) {
		super(node);
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * A variable equal to one already held is not added again.
	 */
	public void addSeparatorVariable(Variable v) {
		if (!separator.contains(v)) {
			separator.add(v);
		}
	}

	public List<Variable> getSeparator() {
		return separator;
	}
}
