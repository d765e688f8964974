/*
 * Stand-in replacement, written for this project, for the collection helpers of an outside
 * library that is not available from any package registry. Only the members this project calls
 * are provided.
 */
package com.yucasolutions.utils.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ListUtils {

	private ListUtils() {
	}

	/**
	 * Applies function to every element, in iteration order, and returns the results as a new list.
	 */
	public static <T, R> List<R> transform(Iterable<? extends T> list, Function<? super T, ? extends R> function) {
		List<R> res = new ArrayList<>();
		for (T t : list) {
			res.add(function.apply(t));
		}
		return res;
	}

	/**
	 * The elements' toString joined by separator, e.g. "a, b" for separator ", ".
	 */
	public static String listToString(Iterable<?> list, String separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object o : list) {
			if (!first) {
				sb.append(separator);
			}
			sb.append(o);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * The elements between parentheses, separated by ", ", e.g. "(a, b)".
	 */
	public static String toParenthesisString(Iterable<?> list) {
		return "(" + listToString(list, ", ") + ")";
	}

	@SafeVarargs
	public static <T> ArrayList<T> asArrayList(T... elements) {
		return new ArrayList<>(Arrays.asList(elements));
	}

	/**
	 * The first element in iteration order, or null when list is null or empty.
	 */
	public static <T> T first(Iterable<? extends T> list) {
		if (list == null) {
			return null;
		}
		Iterator<? extends T> it = list.iterator();
		return it.hasNext() ? it.next() : null;
	}

	/**
	 * True when c is not null and not empty.
	 */
	public static boolean hasInfo(Collection<?> c) {
		return c != null && !c.isEmpty();
	}

	/**
	 * True when a contains every element of b.
	 */
	public static boolean containsAll(Collection<?> a, Collection<?> b) {
		return a.containsAll(b);
	}

	/**
	 * True when a contains no element of b.
	 */
	public static boolean containsNone(Collection<?> a, Collection<?> b) {
		for (Object o : b) {
			if (a.contains(o)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The elements of c that match condition, in iteration order.
	 */
	public static <T> List<T> allthat(Iterable<? extends T> c, Predicate<? super T> condition) {
		List<T> res = new ArrayList<>();
		for (T t : c) {
			if (condition.test(t)) {
				res.add(t);
			}
		}
		return res;
	}

	/**
	 * True when every element of c matches condition (also when c is empty).
	 */
	public static <T> boolean allof(Iterable<? extends T> c, Predicate<? super T> condition) {
		for (T t : c) {
			if (!condition.test(t)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The elements of a that are not in b, in the order of a.
	 */
	public static <T> List<T> difference(Iterable<? extends T> a, Collection<?> b) {
		List<T> res = new ArrayList<>();
		for (T t : a) {
			if (!b.contains(t)) {
				res.add(t);
			}
		}
		return res;
	}
}
