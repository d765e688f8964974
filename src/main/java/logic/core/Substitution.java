package logic.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bindings from variables to terms, kept idempotent: no bound variable occurs in a bound term.
 * Iteration walks the bound variables, in the order they were bound.
 */
public class Substitution implements Iterable<Variable> {
	private LinkedHashMap<Variable, Term> bindings = new LinkedHashMap<Variable, Term>();

	public Substitution() {
	}

	public Substitution(Substitution other) {
		bindings.putAll(other.bindings);
	}

	/**
	 * The bindings already held are applied to t, and the new binding to the terms already held.
	 */
	public void add(Variable v, Term t) {
		Term bound = t.apply(this);
		Substitution single = new Substitution();
		single.bindings.put(v, bound);
		for (Map.Entry<Variable, Term> e : bindings.entrySet()) {
			e.setValue(e.getValue().apply(single));
		}
		bindings.put(v, bound);
	}

	public Term get(Variable v) {
		return bindings.get(v);
	}

	public boolean contains(Variable v) {
		return bindings.containsKey(v);
	}

	public boolean containsAny(Collection<Variable> vars) {
		for (Variable v : vars) {
			if (contains(v)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<Variable> iterator() {
		return bindings.keySet().iterator();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<Variable, Term> e : bindings.entrySet()) {
			if (sb.length() > 1)
				sb.append(", ");
			sb.append(e.getKey()).append("->").append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
