/*
 * Loads tiny.owl with OntologyRulesReader and compares the rules it gives, printed as sorted atom
 * lists, with the expected translation of each axiom kind. exportsAbox runs main with -eabox and
 * -dbscript, then reads the created tables through the SQLDealerTest helpers. Its finally deletes
 * the script and drops the database whether or not the assertions pass.
 */
package logic.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.SQLDealerTest;

import org.junit.Test;

public class OntologyRulesReaderTest {

	private static final String ONT = "src/test/resources/tiny.owl";

	private static String atoms(Collection<FTerm> atoms) {
		// Sorting makes atom order inside head and body irrelevant; an empty collection gives "",
		// so a constraint prints as " <- ..." and an empty body as "T(?X) <- ".
		return atoms.stream().map(Object::toString).sorted().collect(Collectors.joining(", "));
	}

	@Test
	public void translatesEachAxiomKind() {
		OntologyRulesReader reader = new OntologyRulesReader();
		reader.load(ONT, null);
		List<String> rules = new ArrayList<String>();
		for (Rule r : reader.getRules()) {
			rules.add(atoms(r.getHead()) + " <- " + atoms(r.getBody()));
		}
		// Both lists are sorted in natural String order, so rule order does not matter, but each
		// rule must appear exactly as often as expected.
		rules.sort(null);
		List<String> expected = Arrays.asList(
				// SubClassOf: classes, intersections, some, owl:Thing, owl:Nothing, complement
				"B(?X) <- A(?X)", "D(?Y), R(?X,?Y) <- A(?X), C(?X)", "B(?X), C(?X) <- R(?Y,?X)",
				"S(?X,?Y) <- A(?X)", "T(?X) <- ", " <- A(?X), E(?X)", " <- B(?X), E(?X)",
				// EquivalentClasses, DisjointClasses (once)
				"A(?Y), R(?X,?Y) <- F(?X)", "F(?X) <- A(?Y), R(?X,?Y)", " <- C(?X), D(?X)",
				// domain, range, sub and equivalent properties
				"A(?X) <- R(?X,?Y)", "B(?Y) <- R(?X,?Y)", "R(?Y,?X) <- S(?X,?Y)",
				"Q(?X,?Y) <- P(?X,?Y)", "P(?X,?Y) <- Q(?X,?Y)");
		expected = new ArrayList<String>(expected);
		expected.sort(null);
		assertEquals(expected, rules);
	}

	@Test
	public void exportsAbox() throws Exception {
		String db = "test_export_abox";
		File script = new File(db + ".sql");
		// -dbscript leaves a file named after the database with .sql in the working directory,
		// checked below and deleted afterwards.
		OntologyRewriter.main(new String[] { "-o", ONT, "-eabox", "-aboxname", db, "-dbscript" });
		try (Connection c = SQLDealerTest.connect(db); Statement s = c.createStatement()) {
			// Class tables hold individual ids in C0, joined with individual to get names.
			assertEquals("[http://example.org/t#a]", SQLDealerTest.rows(s,
					"SELECT i.name FROM A_class t JOIN individual i ON t.C0 = i.id"));
			assertEquals("[http://example.org/t#a http://example.org/t#b]", SQLDealerTest.rows(s,
					"SELECT a.name, b.name FROM R_pred t, individual a, individual b WHERE t.C0 = a.id AND t.C1 = b.id"));
			// The count succeeds only if G_class exists, even with no rows.
			assertEquals("[0]", SQLDealerTest.rows(s, "SELECT COUNT(*) FROM G_class"));
			ResultSet r = s.executeQuery("SELECT (SELECT COUNT(*) FROM concept), (SELECT COUNT(*) FROM predicate)");
			// Both the concept and the predicate table must have at least one entry.
			assertTrue(r.next() && r.getInt(1) > 0 && r.getInt(2) > 0);
			assertTrue(script.isFile());
		} finally {
			script.delete();
			try (Connection c = SQLDealerTest.connect(""); Statement s = c.createStatement()) {
				s.execute("DROP DATABASE IF EXISTS " + db);
			}
		}
	}
}
