/*
 * Runs OntologyRewriter.main end to end with command-line options over example.owl,
 * example-queries.txt and example-constraints.txt in the working directory, and reads its results
 * back from files. run appends an output option and a fresh path, so each call writes its own file
 * inside the temporary folder; write puts ad-hoc query files there. answersAreReadFromTheDatabase
 * first exports the ABox to a database named test_example and then queries it, so it needs a
 * reachable database. queryFileSyntax calls OntologyDealer.readRules directly to check the query
 * file grammar.
 */
package logic.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import logic.core.FTerm;
import logic.core.Term;
import logic.core.Variable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the command line, on the example ontology and queries beside the README.
 */
public class OntologyRewriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List<String> run(String outOption, String... args) throws IOException {
		// nanoTime keeps the names apart when one test calls run twice.
		String out = new File(tmp.getRoot(), "out" + System.nanoTime() + ".txt").getPath();
		// copyOf pads the array with two nulls, which take the option and path, so the output
		// option always comes last.
		String[] all = Arrays.copyOf(args, args.length + 2);
		all[args.length] = outOption;
		all[args.length + 1] = out;
		OntologyRewriter.main(all);
		return Files.readAllLines(new File(out).toPath());
	}

	private String write(String name, String text) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	@Test
	public void linearRewritesAllQueriesOrOne() throws IOException {
		// Without -qi every query is rewritten; -qi 1 selects one query, whose two rewritings
		// include Professor over the renamed variable ?X_1.
		List<String> all = run("-qrewritings", "-a", "linear", "-o", "example.owl", "-q", "example-queries.txt");
		assertEquals(6, all.size());
		assertTrue(all.toString(), all.contains("Q(?X) <- teaches(?X,?Y)"));
		List<String> second = run("-qrewritings", "-a", "linear", "-o", "example.owl", "-q", "example-queries.txt", "-qi", "1");
		assertEquals(2, second.size());
		assertTrue(second.toString(), second.get(0).endsWith("<- Professor(?X_1)"));
	}

	@Test
	public void completoResolvesNegatedAtomsWithConstraints() throws IOException {
		String q = write("q.txt", "Q(?X) <- !Course(?X)\n");
		// No -a is given; with the constraints the negated !Course(?X) becomes Student(?X), and no
		// negated atom is left in the output.
		List<String> res = run("-qrewritings", "-o", "example.owl", "-c", "example-constraints.txt", "-q", q);
		assertTrue(res.toString(), res.contains("Q(?X) <- Student(?X)"));
		assertFalse(res.toString(), res.toString().contains("!"));
	}

	@Test
	public void negatedConceptsAreWrittenAsQueriesThatReadBack() throws IOException {
		String q = new File(tmp.getRoot(), "nc.txt").getPath();
		// -nconcepts writes negated class queries into the -q path, which the second run reads
		// back as input.
		OntologyRewriter.main(new String[] { "-nconcepts", "-o", "example.owl", "-q", q });
		assertEquals("[Q(?X) <- !Course(?X), Q(?X) <- !Person(?X)]", Files.readAllLines(new File(q).toPath()).toString());
		assertTrue(run("-qrewritings", "-o", "example.owl", "-q", q).contains("Q(?X) <- Student(?X)"));
	}

	@Test
	public void externalRewriterRunsInsideCompleto() throws IOException {
		// -erewriter takes the fully qualified class name of the rewriter to use; the same six
		// lines as the linear run are expected.
		List<String> res = run("-qrewritings", "-a", "completo", "-erewriter", "logic.program.reasoners.PieceUCQRewriter", "-o",
				"example.owl", "-q", "example-queries.txt");
		assertEquals(6, res.size());
	}

	@Test
	public void answersAreReadFromTheDatabase() throws IOException {
		// This call only fills the database test_example and writes no output file.
		OntologyRewriter.main(new String[] { "-o", "example.owl", "-eabox", "-aboxname", "test_example" });
		// each query is answered on its own, so queries of different arities share one file
		String two = write("two.txt", "Q(?X) <- Person(?X)\nQ(?X,?Y) <- attends(?X,?Y)\n");
		// The unary answers are compared as a set since their order is not fixed; the binary
		// answer is one line with its values joined by ", ".
		List<String> res = run("-apath", "-a", "linear", "-o", "example.owl", "-q", two, "-aboxname", "test_example");
		assertEquals(new HashSet<String>(List.of("http://example.org/uni#ann", "http://example.org/uni#bob",
				"http://example.org/uni#carl")), new HashSet<String>(res.subList(0, 3)));
		assertEquals("http://example.org/uni#carl, http://example.org/uni#logic", res.get(3));
		// the rewriting Q(?X) <- attends(?X_n,?X) keeps its two variables apart in SQL
		String q = write("notPerson.txt", "Q(?X) <- !Person(?X)\n");
		assertEquals(List.of("http://example.org/uni#logic"),
				run("-apath", "-o", "example.owl", "-q", q, "-aboxname", "test_example"));
	}

	@Test
	public void badCommandLinePrintsUsage() {
		// Usage text goes to System.err, which is captured and restored in finally.
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err));
		try {
			// "one" is no integer, so the error names the bad -qi value and the usage lists the
			// options, among them -qrewritings.
			OntologyRewriter.main(new String[] { "-qi", "one" });
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString(), err.toString().contains("\"one\" is not a valid value for \"-qi"));
		assertTrue(err.toString(), err.toString().contains("-qrewritings VAL"));
	}

	@Test
	public void queryFileSyntax() throws IOException {
		// % lines and blank lines are skipped, a trailing " ." is accepted, ! marks a negative
		// atom, a term without ? such as c is a constant, and a line starting with <- has an empty
		// head.
		String f = write("s.txt", "% a comment\n\nQ(?X, ?Y) <- A(?X), !B(?X), R(?X,c) .\n<- A(?X), C(?X)\n");
		List<logic.core.Rule> rules = OntologyDealer.readRules(f);
		// Spaces after commas are dropped on output; the empty-head rule prints with a leading
		// space, hence ",  <-".
		assertEquals("[Q(?X,?Y) <- A(?X), !B(?X), R(?X,c),  <- A(?X), C(?X)]", rules.toString());
		List<Term> args = rules.get(0).getBody().last().getSubTerms();
		assertTrue(args.get(0) instanceof Variable);
		assertEquals(0, ((FTerm) args.get(1)).getArity());
		assertTrue(rules.get(1).getHead().isEmpty());
	}
}
