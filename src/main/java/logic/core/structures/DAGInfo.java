package logic.core.structures;

import logic.utils.Tree;

/**
 * The tag of a term held in a DAGTerm: the tree node that stands for it.
 */
public class DAGInfo {
	private Tree<Integer> treeNode;

	public DAGInfo(Tree<Integer> treeNode) {
		this.treeNode = treeNode;
	}

	public Tree<Integer> getTreeNode() {
		return treeNode;
	}
}
