package logic.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks every non-empty subset of the elements that meet {@link #condition(Object)}. Each pair
 * holds the subset as first and all the other elements of the collection, in its order, as second.
 * The condition is evaluated each time an iteration starts.
 */
public abstract class SubsetIterator<T> implements Iterable<Pair<List<T>>> {

	private final Collection<T> elements;

	public SubsetIterator(Collection<T> elements) {
		this.elements = elements;
	}

	public abstract boolean condition(T element);

	@Override
	public Iterator<Pair<List<T>>> iterator() {
		final List<T> all = new ArrayList<>(elements);
		// positions in all of the elements that meet the condition
		final List<Integer> candidates = new ArrayList<>();
		for (int i = 0; i < all.size(); i++) {
			if (condition(all.get(i))) {
				candidates.add(i);
			}
		}

		return new Iterator<Pair<List<T>>>() {
			// binary counter over candidates; the empty subset is skipped
			private final boolean[] chosen = new boolean[candidates.size()];
			private boolean hasNext = advance();

			private boolean advance() {
				for (int i = 0; i < chosen.length; i++) {
					chosen[i] = !chosen[i];
					if (chosen[i]) {
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean hasNext() {
				return hasNext;
			}

			@Override
			public Pair<List<T>> next() {
				if (!hasNext) {
					throw new NoSuchElementException();
				}
				boolean[] inSubset = new boolean[all.size()];
				for (int i = 0; i < chosen.length; i++) {
					inSubset[candidates.get(i)] = chosen[i];
				}
				List<T> subset = new ArrayList<>();
				List<T> rest = new ArrayList<>();
				for (int i = 0; i < all.size(); i++) {
					(inSubset[i] ? subset : rest).add(all.get(i));
				}
				hasNext = advance();
				return new Pair<>(subset, rest);
			}
		};
	}
}
