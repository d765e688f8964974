package logic.utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Compares collections element by element in iteration order; when one is a prefix of the other,
 * the shorter comes first.
 */
public class CollectionComparator<T> implements Comparator<Collection<T>> {

	private final Comparator<? super T> comparator;

	public CollectionComparator(Comparator<? super T> comparator) {
		this.comparator = comparator;
	}

	@Override
	public int compare(Collection<T> c1, Collection<T> c2) {
		Iterator<T> i1 = c1.iterator();
		Iterator<T> i2 = c2.iterator();
		while (i1.hasNext() && i2.hasNext()) {
			int res = comparator.compare(i1.next(), i2.next());
			if (res != 0) {
				return res;
			}
		}
		if (i1.hasNext()) {
			return 1;
		}
		return i2.hasNext() ? -1 : 0;
	}
}
