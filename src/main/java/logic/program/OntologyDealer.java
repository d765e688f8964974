package logic.program;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.yucasolutions.utils.collections.ListUtils;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.SQLDealer;
import logic.core.Term;
import logic.core.Variable;
import logic.program.reasoners.PieceUCQRewriter;

/**
 * Rewrites the queries with the ontology's rules through PieceUCQRewriter, and answers the
 * rewritings over the ABox database.
 */
public class OntologyDealer extends IOntologyRewriter {

	private static final Pattern ATOM = Pattern.compile("(!?)\\s*([^\\s(),!]+)\\s*(?:\\(([^)]*)\\))?");

	protected String ontologyPath;
	protected String dbName;
	protected String answersPath;
	protected List<Rule> rules = new ArrayList<Rule>();
	protected List<Rule> queries = new ArrayList<Rule>();
	protected List<Rule> rewritings;

	public OntologyDealer(String ontologyPath) {
		this.ontologyPath = ontologyPath;
	}

	/**
	 * Without an ABox name, answers are read from the database that -eabox names after the
	 * ontology file.
	 */
	@Override
	public void load(String ontologyPath, String aboxName) {
		this.ontologyPath = ontologyPath;
		OntologyRulesReader reader = new OntologyRulesReader();
		reader.load(ontologyPath, aboxName);
		rules.addAll(reader.getRules());
		dbName = aboxName != null ? aboxName : SQLDealer.getDBName(ontologyPath);
	}

	@Override
	public void loadQueries(String queriesPath) {
		queries = readRules(queriesPath);
	}

	@Override
	public void addQueryRules(List<Rule> qrules) {
		rules.addAll(qrules);
	}

	@Override
	public void setAnswersPath(String path) {
		this.answersPath = path;
	}

	/**
	 * The constraints go beside the ontology's rules; none when the path is null.
	 */
	@Override
	public void linkConstraints(String constraintsPath) {
		if (constraintsPath != null) {
			rules.addAll(readRules(constraintsPath));
		}
	}

	@Override
	public void answer() {
		answer(queries);
	}

	@Override
	public void answer(int queryIndex) {
		answer(Arrays.asList(queries.get(queryIndex)));
	}

	/**
	 * Rewrites each query on its own and keeps the rewritings in query order; with an answers path,
	 * the rewritings of each query that SQL can hold (all atoms original and positive) are answered
	 * over the database, one query at a time.
	 */
	@Override
	public void answer(Collection<Rule> queries) {
		rewritings = new ArrayList<Rule>();
		for (Rule query : queries) {
			List<Rule> own = rewrite(Arrays.asList(query));
			rewritings.addAll(own);
			if (answersPath != null) {
				SQLDealer db = new SQLDealer(dbName);
				db.setAnswersPath(answersPath);
				db.query(ListUtils.allthat(own, r -> !r.getHead().isEmpty()
						&& ListUtils.allof(r.getBody(), a -> a.isOriginal() && a.isPositive())));
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected List<Rule> rewrite(Collection<Rule> queries) {
		PieceUCQRewriter rw = new PieceUCQRewriter(new ArrayList<Rule>(rules), new ArrayList<Rule>(queries));
		Context c = new Context();
		rw.build(c);
		return (List<Rule>) rw.execute(c);
	}

	@Override
	public List<Rule> getRewritings() {
		return rewritings;
	}

	/**
	 * Reads a query or constraint file: one rule a line, e.g. {@code Q(?X) <- A(?X), !B(?X)}.
	 * Lines starting with % and blank lines are skipped, a trailing dot is allowed, ! makes an atom
	 * negative, arguments starting with ? are variables and others constants, and a line with
	 * nothing before {@code <-} is a constraint.
	 */
	public static List<Rule> readRules(String path) {
		List<Rule> res = new ArrayList<Rule>();
		try {
			for (String line : Files.readAllLines(Paths.get(path))) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("%")) {
					continue;
				}
				if (line.endsWith(".")) {
					line = line.substring(0, line.length() - 1);
				}
				int arrow = line.indexOf("<-");
				if (arrow < 0) {
					throw new IllegalArgumentException("Not a rule: " + line);
				}
				res.add(new Rule(parseAtoms(line.substring(0, arrow)), parseAtoms(line.substring(arrow + 2))));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return res;
	}

	private static List<FTerm> parseAtoms(String atoms) {
		List<FTerm> res = new ArrayList<FTerm>();
		Matcher m = ATOM.matcher(atoms);
		while (m.find()) {
			List<Term> args = new ArrayList<Term>();
			if (m.group(3) != null) {
				for (String arg : m.group(3).split(",")) {
					arg = arg.trim();
					if (!arg.isEmpty()) {
						args.add(arg.startsWith("?") ? new Variable(arg) : new FTerm(arg));
					}
				}
			}
			res.add(new FTerm(m.group(2), args).setPositive(m.group(1).isEmpty()));
		}
		return res;
	}
}
