/*
 * Checks CompactPRewriter, which builds one DAGTerm per query, against counts of the queries it
 * yields and against the union of queries from PieceUCQRewriter. run drives the rewriter in the
 * order setRules, build, setQueries, execute over a fresh Context, then hands it back for
 * inspection of getDAGs and getUCQ. holds finds a query in a union up to variable renaming. Each
 * test's expected rewritings follow from the rules it passes, traced where a count or shape is
 * asserted.
 */
package logic.core.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Variable;
import logic.program.Context;
import logic.program.reasoners.ContainmentChecker;
import logic.program.reasoners.PieceUCQRewriter;

public class CompactPRewriterTest {

	private static FTerm atom(String p, String... vars) {
		// Each name becomes a Variable, so atoms built here carry only variables.
		return new FTerm(p, Arrays.stream(vars).map(Variable::new).toArray(Variable[]::new));
	}

	private static Rule rule(FTerm head, FTerm... body) {
		return new Rule(Arrays.asList(head), Arrays.asList(body));
	}

	private static CompactPRewriter run(Rule query, Rule... rules) {
		CompactPRewriter rw = new CompactPRewriter();
		Context c = new Context();
		rw.setRules(new ArrayList<Rule>(Arrays.asList(rules)));
		rw.build(c);
		rw.setQueries(query);
		rw.execute(c);
		return rw;
	}

	/** Whether some query of ucq is equal to q up to variable renaming. */
	private static boolean holds(List<Rule> ucq, Rule q) {
		ContainmentChecker checker = new ContainmentChecker();
		// Mutual containment also holds between a query and a copy with a repeated atom, so equal
		// body size is required too.
		return ucq.stream().anyMatch(r -> checker.containmentCheck(r, q) && checker.containmentCheck(q, r)
				&& r.getBody().size() == q.getBody().size());
	}

	@Test
	public void bagsOfOneAtomRewritings() {
		// A(?X) can stay or become B(?X), and R(?X,?Y) can stay or become C(?X) since ?Y is not in
		// the head: 2 × 2 = 4 queries.
		Rule query = rule(atom("Q", "?X"), atom("A", "?X"), atom("R", "?X", "?Y"));
		Rule r1 = rule(atom("A", "?X"), atom("B", "?X"));
		Rule r2 = rule(atom("R", "?X", "?Y"), atom("C", "?X"));
		CompactPRewriter rw = run(query, r1, r2);

		assertEquals(4, rw.getDAGs().get(0).computeCQSize());
		assertEquals(4, rw.getUCQ().size());

		// The piece rewriter runs on a clone of the query, and each query it yields must be found
		// in the compact union.
		PieceUCQRewriter piece = new PieceUCQRewriter(new ArrayList<Rule>(Arrays.asList(r1, r2)), query.clone());
		Context c = new Context();
		piece.build(c);
		List<Rule> expected = (List<Rule>) piece.execute(c);
		assertEquals(4, expected.size());
		for (Rule q : expected) {
			assertTrue(q.toString(), holds(rw.getUCQ(), q));
		}
	}

	@Test
	public void aRewritingBagEqualToAnOldOneIsJoinedAsItself() {
		Rule query = rule(atom("Q", "?X"), atom("A", "?X"), atom("B", "?X"), atom("D", "?X"));
		// Rewriting D(?X) adds A(?X), E(?X); A(?X) is already present, so the result is A, B, E
		// plus the original query, 2 in all.
		CompactPRewriter rw = run(query, rule(atom("D", "?X"), atom("A", "?X"), atom("E", "?X")));

		assertEquals(2, rw.getUCQ().size());
		assertTrue(rw.getUCQ().toString(),
				holds(rw.getUCQ(), rule(atom("Q", "?X"), atom("A", "?X"), atom("B", "?X"), atom("E", "?X"))));
	}

	@Test
	public void unifiedBagsAboveAPushedDownBagAreRewrittenIntoSeveralAtoms() {
		Rule query = rule(atom("Q", "?X", "?Y"), atom("R", "?X", "?W"), atom("R", "?Z", "?Y"), atom("T", "?Y"));
		// Both R atoms are unified into one R(?X,?Y) before the rule for R replaces it by S(?X),
		// B(?Y), while T(?Y) becomes A(?Y), C(?Y).
		CompactPRewriter rw = run(query, rule(atom("T", "?Y"), atom("A", "?Y"), atom("C", "?Y")),
				rule(atom("R", "?X", "?Y"), atom("S", "?X"), atom("B", "?Y")));

		assertTrue(rw.getUCQ().toString(), holds(rw.getUCQ(),
				rule(atom("Q", "?X", "?Y"), atom("S", "?X"), atom("B", "?Y"), atom("A", "?Y"), atom("C", "?Y"))));
	}

	@Test
	public void unifiedBagsGainABranch() {
		Rule query = rule(atom("Q", "?X", "?Y"), atom("R", "?X", "?W"), atom("R", "?Z", "?Y"));
		// Each R atom stays or becomes S, giving 4 queries; unifying both R atoms into R(?X,?Y)
		// adds R or S, giving 6 in all.
		CompactPRewriter rw = run(query, rule(atom("R", "?X", "?Y"), atom("S", "?X", "?Y")));
		DAGTerm dag = rw.getDAGs().get(0);

		assertEquals(6, dag.computeCQSize());
		assertEquals(6, rw.getUCQ().size());
		assertEquals(2, dag.getConnections().getChildren().size());
		// getInfo of the root's second child indexes getSubTerms, giving the bag that holds the
		// unified atom and its rewriting.
		FTerm bag = (FTerm) dag.getSubTerms().get(dag.getConnections().getChildren().get(1).getInfo());
		assertEquals(Arrays.asList(atom("R", "?X", "?Y"), atom("S", "?X", "?Y")), bag.getSubTerms());
		assertTrue(rw.getUCQ().contains(rule(atom("Q", "?X", "?Y"), atom("S", "?X", "?Y"))));
	}
}
