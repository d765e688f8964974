// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.common.lp;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses lines such as {@code Q(?0) <- A(?0), R(?0,?1).}: arguments that start with the variable
 * prefix become Variables named without it, the others plain Terms; the end mark is optional.
 */
public class ClauseParser {
	private final String implication;
	private final String variablePrefix;
	private final String end;

	public ClauseParser(String implication, String variablePrefix, String end) {
		this.implication = implication;
		this.variablePrefix = variablePrefix;
		this.end = end;
	}

	/** @throws IllegalArgumentException when the line is not a clause */
	public Clause parseClause(String line) {
		String s = line.trim();
		if (!end.isEmpty() && s.endsWith(end)) {
			s = s.substring(0, s.length() - end.length()).trim();
		}
		int i = s.indexOf(implication);
		if (i <= 0) {
			throw new IllegalArgumentException("Not a clause: " + line);
		}
		List<Atom> head = atoms(s.substring(0, i), line);
		if (head.size() != 1) {
			throw new IllegalArgumentException("A clause needs one head atom: " + line);
		}
		return new Clause(head.get(0), atoms(s.substring(i + implication.length()), line));
	}

	private List<Atom> atoms(String s, String line) {
		List<Atom> res = new ArrayList<Atom>();
		int start = 0;
		int depth = 0;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : ',';
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				String a = s.substring(start, i).trim();
				start = i + 1;
				if (!a.isEmpty()) {
					res.add(atom(a, line));
				} else if (i < s.length()) {
					throw new IllegalArgumentException("Empty atom in: " + line);
				}
			}
		}
		return res;
	}

	private Atom atom(String a, String line) {
		int open = a.indexOf('(');
		if (open < 0) {
			return new Atom(new Predicate(a, 0), new Term[0]);
		}
		if (open == 0 || !a.endsWith(")")) {
			throw new IllegalArgumentException("Bad atom " + a + " in: " + line);
		}
		List<Term> args = new ArrayList<Term>();
		String inner = a.substring(open + 1, a.length() - 1).trim();
		if (!inner.isEmpty()) {
			for (String t : inner.split(",")) {
				t = t.trim();
				if (t.isEmpty()) {
					throw new IllegalArgumentException("Empty argument in: " + line);
				}
				args.add(t.startsWith(variablePrefix)
						? new Variable(t.substring(variablePrefix.length())) : new Term(t));
			}
		}
		return new Atom(new Predicate(a.substring(0, open).trim(), args.size()), args.toArray(new Term[0]));
	}
}
