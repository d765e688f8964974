// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.common.lp;

/** A predicate symbol; the arity is kept with the name but not checked. */
public class Predicate {
	private final String name;
	private final int arity;

	public Predicate(String name, int arity) {
		this.name = name;
		this.arity = arity;
	}

	public String getName() {
		return name;
	}
}
