package logic.utils;

/**
 * Two values of the same type.
 */
public class Pair<T> {

	public T first;
	public T second;

	public Pair(T first, T second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString() {
		return "<" + first + ", " + second + ">";
	}
}
