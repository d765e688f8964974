// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.common.lp;

/** A predicate applied to terms, written as p(?x,c), or just p without arguments. */
public class Atom {
	private final Predicate predicate;
	private final Arguments arguments;

	public Atom(Predicate predicate, Term[] terms) {
		this.predicate = predicate;
		this.arguments = new Arguments(terms.clone());
	}

	public Predicate getPredicate() {
		return predicate;
	}

	public Arguments getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		Term[] t = arguments.getTerms();
		if (t.length == 0) {
			return predicate.getName();
		}
		StringBuilder sb = new StringBuilder(predicate.getName()).append('(');
		for (int i = 0; i < t.length; i++) {
			sb.append(i > 0 ? "," : "").append(t[i]);
		}
		return sb.append(')').toString();
	}

	/** The argument list of an atom. */
	public static class Arguments {
		private final Term[] terms;

		Arguments(Term[] terms) {
			this.terms = terms;
		}

		public Term[] getTerms() {
			return terms;
		}
	}
}
