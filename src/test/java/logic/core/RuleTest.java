/*
 * Checks Rule behaviour: facts built into a Context and a query executed against them, export of a
 * marked rule as an OWL axiom, turning a rule with a negative atom into a query, splitting a
 * multi-atom head, frontier-based classification, and validity. The tests share the static
 * variables x and y and the atom and rule helpers. Each test that reads the frontier, the OWL
 * axiom or the DL-Lite test calls mark(0) on the rule first.
 */
package logic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import logic.program.Context;

public class RuleTest {
	static Variable x = new Variable("?X"), y = new Variable("?Y");

	static FTerm atom(String p, Term... args) {
		return new FTerm(p, args);
	}

	static Rule rule(List<FTerm> head, FTerm... body) {
		return new Rule(head, Arrays.asList(body));
	}

	@Test
	public void factsAndQueryRunOnContext() {
		Context c = new Context();
		// Each bodiless Rule is built into c as a fact, so c holds p(a,b), p(b,c) and q(c).
		new Rule(atom("p", new FTerm("a"), new FTerm("b"))).build(c);
		new Rule(atom("p", new FTerm("b"), new FTerm("c"))).build(c);
		new Rule(atom("q", new FTerm("c"))).build(c);
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// execute prints its answers to System.out, so output goes to a buffer, and finally
		// restores the stream even if execute throws.
		System.setOut(new PrintStream(out));
		try {
			new Rule(atom("p", x, y), atom("q", y)).execute(c);
		} finally {
			System.setOut(old);
		}
		// Only ?X=b, ?Y=c satisfies p(?X,?Y), q(?Y): p(a,b) fails because q(b) is no fact, so
		// exactly one answer line is expected.
		assertEquals("{?X->b, ?Y->c}", out.toString().trim());
	}

	@Test
	public void toOwlGivesSubClassAxiom() {
		Rule r = rule(Arrays.asList(atom("B", x)), atom("A", x));
		r.mark(0);
		String axiom = r.toOwl("http://x#").toString();
		assertTrue(axiom, axiom.startsWith("SubClassOf(ObjectComplementOf(<http://x#A>) ObjectComplementOf(<http://x#B>)"));
	}

	@Test
	public void toQueryRuleMovesTheNegativeAtomToTheHead() {
		// The head is A(?X) and the only negative atom is !B(?X); toQueryRule makes B(?X) the head
		// and moves A(?X) into the body.
		Rule q = new Rule(atom("A", x), atom("B", x).setPositive(false));
		assertEquals("B(?X) <- A(?X)", q.toQueryRule().toString());
		// With two negative atoms there is no single one to move, and isHornQuery is expected to
		// be false.
		Rule twoNegatives = new Rule(atom("A", x).setPositive(false), atom("B", x).setPositive(false));
		assertFalse(twoNegatives.isHornQuery());
	}

	@Test
	public void toOneAtomHeadSplitsTheHead() {
		Rule r = rule(Arrays.asList(atom("A", x), atom("R", x, y)), atom("B", x));
		List<Rule> split = r.toOneAtomHead(new Context());
		// The two-atom head is joined in a fresh _Aux_1 atom over all head variables ?X,?Y: one
		// rule derives it from the old body, and each old head atom gets its own rule with _Aux_1
		// as body.
		assertEquals("[_Aux_1(?X,?Y) <- B(?X), A(?X) <- _Aux_1(?X,?Y), R(?X,?Y) <- _Aux_1(?X,?Y)]", split.toString());
		assertFalse(split.get(0).getHeadAtom().isOriginal());
	}

	@Test
	public void isDLLiteCountsDistinctFrontierVariables() {
		Rule oneFrontier = rule(Arrays.asList(atom("B", x)), atom("A", x));
		oneFrontier.mark(0);
		// The frontier holds the variables in both head and body: B(?X) <- A(?X) gives [?X].
		assertEquals(Arrays.asList(x), oneFrontier.getFrontier());
		assertTrue(oneFrontier.isDLLite());
		Rule twoFrontier = rule(Arrays.asList(atom("S", x, y)), atom("R", x, y));
		twoFrontier.mark(0);
		// S(?X,?Y) <- R(?X,?Y) has the two frontier variables ?X and ?Y, which makes isDLLite
		// false.
		assertFalse(twoFrontier.isDLLite());
	}

	@Test
	public void malformedRuleIsNotValid() {
		// A body holding the shared MalformedTerm instance makes the rule invalid, while a fact
		// with an empty body is valid.
		assertFalse(new Rule(atom("A", x), MalformedTerm.getInstance()).isValid());
		assertTrue(new Rule(atom("A", x)).isValid());
	}
}
