// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.common.lp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A Horn clause head &lt;- body, written in the syntax of the query files. */
public class Clause {
	private final Atom head;
	private final List<Atom> body;

	public Clause(Atom head, Collection<Atom> body) {
		this.head = head;
		this.body = new ArrayList<Atom>(body);
	}

	public Atom getHead() {
		return head;
	}

	public List<Atom> getBody() {
		return body;
	}

	/** Clears state left by an earlier rewriting; this stand-in keeps none, so it does nothing. */
	public void reset() {
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder().append(head).append(" <- ");
		for (int i = 0; i < body.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(body.get(i));
		}
		return sb.toString();
	}
}
