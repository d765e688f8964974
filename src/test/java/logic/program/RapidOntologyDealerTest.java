/*
 * Runs main with -a rapid over a small ontology with A under B and anything with an R-successor
 * under A, and checks each rewriting by its first body predicate and whether that atom's first
 * argument is the head variable. extra options go after the fixed ones, so -qi can select a query.
 */
package logic.program;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RapidOntologyDealerTest {

	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Rewrites with -a rapid and gives "predicate first-argument" of each body atom. */
	private List<String> rewrite(String... extra) throws Exception {
		File ont = tmp.newFile();
		Files.writeString(ont.toPath(), String.join("\n",
				"Prefix(:=<http://example.org/t#>)",
				"Prefix(owl:=<http://www.w3.org/2002/07/owl#>)",
				"Ontology(<http://example.org/t>",
				"Declaration(Class(:A)) Declaration(Class(:B)) Declaration(ObjectProperty(:R))",
				"SubClassOf(:A :B)",
				"SubClassOf(ObjectSomeValuesFrom(:R owl:Thing) :A))"));
		File queries = tmp.newFile();
		Files.writeString(queries.toPath(), "% two queries\nQ(?x) <- B(?x)\nQ(?x) <- A(?x)\n");
		File out = new File(tmp.getRoot(), "out.txt");
		String[] args = { "-a", "rapid", "-o", ont.getPath(), "-q", queries.getPath(), "-qrewritings",
				out.getPath() };
		List<String> all = new ArrayList<>(Arrays.asList(args));
		all.addAll(Arrays.asList(extra));
		OntologyRewriter.main(all.toArray(new String[0]));
		List<String> res = new ArrayList<>();
		for (String line : Files.readAllLines(out.toPath())) {
			// Spaces are removed and the line split at "<-"; "Q(?x)<-R(?x,?y)" gives body tokens
			// R, ?x, ?y, and ?x matches the head token, so "R true".
			String[] hb = line.replace(" ", "").split("<-");
			String[] b = hb[1].split("[(),]");
			// the body's first argument is the head's variable
			res.add(b[0] + " " + b[1].equals(hb[0].split("[(),]")[1]));
		}
		// Sorting makes the check independent of output order.
		Collections.sort(res);
		return res;
	}

	@Test
	public void rewritesOverTheOntology() throws Exception {
		// query 1 gives B, A and R; query 2 gives A and R
		assertEquals(Arrays.asList("A true", "A true", "B true", "R true", "R true"), rewrite());
		// -qi 1 selects the second query, A(?x), so the index counts from 0.
		assertEquals(Arrays.asList("A true", "R true"), rewrite("-qi", "1"));
	}
}
