package logic.utils;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Index-based iterator over a list that may grow while it is walked: elements appended during the
 * walk are visited too.
 */
public class SafeListIterator<T> implements Iterator<T> {

	private final List<T> list;
	private int index = 0;
	private int last = -1;

	public SafeListIterator(List<T> list) {
		this.list = list;
	}

	@Override
	public boolean hasNext() {
		return index < list.size();
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		last = index++;
		return list.get(last);
	}

	/**
	 * Removes the element last returned by {@link #next()}.
	 */
	@Override
	public void remove() {
		if (last < 0) {
			throw new IllegalStateException();
		}
		list.remove(last);
		index = last;
		last = -1;
	}
}
