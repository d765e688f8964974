/*
 * Multimap from keys to lists of values, where a list is created the first time a key receives a
 * value.
 */
package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ListHash<K,T> {
	
	private HashMap<K, List<T>> hash = new HashMap<>();

	private List<T> getOrSet(K key, boolean add) {
		List<T> res = hash.get(key);
		if(res==null){
			if(add){
				res = new ArrayList<>();
				hash.put(key, res);
			}
		}
		return res;
	}

	public List<T> put(K key, T value) {
		List<T> list = getOrSet(key, true);
		list.add(value);
		return list;
	}
	
	public List<T> getValue(K key){
		return hash.get(key);
	}

	public Collection<T> get(K... key) {
		return getAll(Arrays.asList(key));
	}
	
	/**
	 * Merges the lists of all given keys into a TreeSet, which sorts and drops duplicates, so
	 * values must be Comparable or a ClassCastException is thrown; keys with no list are skipped.
	 */
	public Collection<T> getAll(Collection<K> key) {
		Collection<T> list = new TreeSet<>();
		for (K k : key) {
			List<T> t = getOrSet(k, false);
			if(t!=null) list.addAll(t);
		}
		return list;
	}
	
	public Set<Map.Entry<K,List<T>>> entries() {
		return hash.entrySet();
	}
	
	public Set<K> keys(){
		return hash.keySet();
	}

}
