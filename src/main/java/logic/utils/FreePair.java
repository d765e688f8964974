package logic.utils;

/**
 * Two values of possibly different types.
 */
public class FreePair<A, B> {

	public A first;
	public B second;

	public FreePair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString() {
		return "<" + first + ", " + second + ">";
	}
}
