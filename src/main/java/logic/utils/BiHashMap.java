package logic.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A one-to-one map that can be read in both directions.
 */
public class BiHashMap<L, R> {

	private final Map<L, R> left2right = new HashMap<>();
	private final Map<R, L> right2left = new HashMap<>();

	/**
	 * Replaces any earlier pairing of left or of right.
	 */
	public void put(L left, R right) {
		R oldRight = left2right.remove(left);
		if (oldRight != null) {
			right2left.remove(oldRight);
		}
		L oldLeft = right2left.remove(right);
		if (oldLeft != null) {
			left2right.remove(oldLeft);
		}
		left2right.put(left, right);
		right2left.put(right, left);
	}

	public R getRight(L left) {
		return left2right.get(left);
	}

	public L getLeft(R right) {
		return right2left.get(right);
	}

	/**
	 * The live left-to-right map; it must not be changed through this view.
	 */
	public Map<L, R> getLeft2right() {
		return left2right;
	}

	public int size() {
		return left2right.size();
	}

	/**
	 * Gives every new value the next integer id, starting at 0.
	 */
	public static class AutoIncBiHashMap<T> extends BiHashMap<Integer, T> {

		/**
		 * Returns the id value already has, or gives it the next one.
		 */
		public int put(T value) {
			Integer id = getLeft(value);
			if (id == null) {
				id = size();
				put(id, value);
			}
			return id;
		}
	}
}
