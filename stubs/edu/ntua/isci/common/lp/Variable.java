// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.common.lp;

/** A variable, named without its prefix and written with "?". */
public class Variable extends Term {

	public Variable(String name) {
		super(name);
	}

	@Override
	public String toString() {
		return "?" + getName();
	}
}
