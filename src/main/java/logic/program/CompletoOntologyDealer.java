package logic.program;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Variable;
import logic.program.reasoners.CompleteUCQRewriter;
import logic.program.reasoners.GeneralRewriter;
import logic.program.reasoners.PieceUCQRewriter;

/**
 * Answers as OntologyDealer does, through CompleteUCQRewriter, so queries may hold negative atoms
 * that the negative constraints resolve.
 */
public class CompletoOntologyDealer extends OntologyDealer {
	private String erewriter;

	public CompletoOntologyDealer() {
		this(null);
	}

	/**
	 * @param erewriter the class of the GeneralRewriter to wrap, with a public no-argument
	 *                  constructor; PieceUCQRewriter when null
	 */
	public CompletoOntologyDealer(String erewriter) {
		super(null);
		this.erewriter = erewriter;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<Rule> rewrite(Collection<Rule> queries) {
		CompleteUCQRewriter rw = new CompleteUCQRewriter(newRewriter());
		rw.setRules(rules);
		rw.setQueries(queries);
		Context c = new Context();
		rw.build(c);
		return (List<Rule>) rw.execute(c);
	}

	private GeneralRewriter newRewriter() {
		if (erewriter == null) {
			return new PieceUCQRewriter();
		}
		try {
			return (GeneralRewriter) Class.forName(erewriter).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create the rewriter " + erewriter, e);
		}
	}

	/**
	 * Writes, for each class that occurs in a constraint, the query of what is certainly not in it,
	 * e.g. {@code Q(?X) <- !A(?X)}.
	 */
	public void exportNegatedConceptsAsQueries(String path) {
		TreeSet<String> concepts = new TreeSet<String>();
		for (Rule r : rules) {
			if (r.getHead().isEmpty()) {
				for (FTerm t : r.getBody()) {
					if (t.getArity() == 1) {
						concepts.add(t.getSymbol());
					}
				}
			}
		}
		try (PrintStream out = new PrintStream(path)) {
			for (String concept : concepts) {
				Variable x = new Variable("?X");
				Rule q = new Rule(Arrays.asList(new FTerm("Q", x)),
						Arrays.asList(new FTerm(concept, x).setPositive(false)));
				out.println(q.toStringClean());
			}
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
