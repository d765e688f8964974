package logic.program;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

import logic.core.Rule;

/**
 * Rewrites queries over an ontology and answers the rewritings over an ABox.
 */
public abstract class IOntologyRewriter {

	/**
	 * Loads the ontology; aboxName names the database holding its assertions.
	 */
	public abstract void load(String ontologyPath, String aboxName);

	public abstract void loadQueries(String queriesPath);

	public abstract void addQueryRules(List<Rule> qrules);

	public abstract void setAnswersPath(String path);

	public abstract void linkConstraints(String constraintsPath);

	/**
	 * Rewrites and answers all the loaded queries.
	 */
	public abstract void answer();

	public abstract void answer(Collection<Rule> queries);

	/**
	 * Rewrites and answers the loaded query of that index.
	 */
	public abstract void answer(int queryIndex);

	public abstract List<Rule> getRewritings();

	/**
	 * Writes the rewritings, one a line, in the syntax of the query files, e.g.
	 * {@code Q(?X) <- A(?X), R(?X,?Y)}.
	 */
	public void exportRewritings(String path) throws FileNotFoundException {
		try (PrintStream out = new PrintStream(path)) {
			List<Rule> rewritings = getRewritings();
			if (rewritings != null) {
				for (Rule r : rewritings) {
					out.println(r.toStringClean());
				}
			}
		}
	}
}
