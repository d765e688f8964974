package logic.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * A node holding some info and a list of child nodes. A node may be the child of several parents.
 */
public class Tree<T> {

	private T info;
	private final List<Tree<T>> children = new ArrayList<>();

	/**
	 * A null child makes a leaf.
	 */
	public Tree(T info, Tree<T> child) {
		this.info = info;
		if (child != null) {
			children.add(child);
		}
	}

	/**
	 * The chain list[0] -> list[1] -> ..., or null for an empty list.
	 */
	public static <T> Tree<T> fromList(List<T> list) {
		Tree<T> res = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			res = new Tree<>(list.get(i), res);
		}
		return res;
	}

	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}

	/**
	 * The live list of children.
	 */
	public List<Tree<T>> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public void addChild(Tree<T> child) {
		children.add(child);
	}

	/**
	 * This node takes info, and its old info and children move down into one new child.
	 */
	public void insert(T info) {
		Tree<T> child = new Tree<>(this.info, null);
		child.children.addAll(children);
		children.clear();
		children.add(child);
		this.info = info;
	}

	/**
	 * The first node, depth first, whose info equals info, or null.
	 */
	public Tree<T> find(T info) {
		if (Objects.equals(this.info, info)) {
			return this;
		}
		for (Tree<T> child : children) {
			Tree<T> res = child.find(info);
			if (res != null) {
				return res;
			}
		}
		return null;
	}

	/**
	 * Visits this node, then each child's subtree in order.
	 */
	public void visitDFS(Consumer<Tree<T>> visitor) {
		visitor.accept(this);
		for (Tree<T> child : children) {
			child.visitDFS(visitor);
		}
	}

	/**
	 * For example "null -> {0 -> 1 | 2}": a single child follows an arrow, several children are
	 * listed between braces.
	 */
	@Override
	public String toString() {
		String res = String.valueOf(info);
		if (children.size() == 1) {
			res += " -> " + children.get(0);
		} else if (children.size() > 1) {
			List<String> ss = new ArrayList<>();
			for (Tree<T> child : children) {
				ss.add(child.toString());
			}
			res += " -> {" + String.join(" | ", ss) + "}";
		}
		return res;
	}
}
