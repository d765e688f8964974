/*
 * Tests the reasoners: containment pruning and the queued containment checks of
 * ContainmentChecker, CompleteUCQRewriter taking rules from the Context, PieceUCQRewriter
 * labelling and rewriting, HtmlWriter colouring, and ResolutionUCQRewriter with constraints. The
 * rule helper takes a null head for a constraint with an empty head. rewrite builds the rewriter
 * on a fresh Context before execute and casts the result to a list of rules.
 */
package logic.program.reasoners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Variable;
import logic.program.Context;
import logic.utils.FreePair;
import logic.utils.Pair;

@SuppressWarnings({ "unchecked", "deprecation" })
public class RewritersTest {
	static Variable x = new Variable("?X"), y = new Variable("?Y");

	static Rule rule(FTerm head, FTerm... body) {
		return new Rule(head == null ? new ArrayList<FTerm>() : Arrays.asList(head), Arrays.asList(body));
	}

	static List<Rule> rewrite(GeneralRewriter rw) {
		Context c = new Context();
		rw.build(c);
		return (List<Rule>) rw.execute(c);
	}

	@Test
	public void addRulesDropsTheMoreSpecificRule() {
		Rule general = rule(new FTerm("q", x), new FTerm("a", x));
		Rule specific = rule(new FTerm("q", y), new FTerm("a", y), new FTerm("b", y));
		ContainmentChecker checker = new ContainmentChecker();
		// Whichever list holds which rule, the specific rule with body a, b is dropped, since
		// general with body a contains it.
		Collection<Rule> kept = checker.addRules(new ArrayList<Rule>(Arrays.asList(general)),
				new ArrayList<Rule>(Arrays.asList(specific)), new Context());
		assertEquals(Arrays.asList(general), kept);
		kept = checker.addRules(new ArrayList<Rule>(Arrays.asList(specific)),
				new ArrayList<Rule>(Arrays.asList(general)), new Context());
		assertEquals(Arrays.asList(general), kept);
	}

	@Test
	public void completeRewriterTakesTheContextRulesWhenGivenNone() {
		Context c = new Context();
		// Building the rule into c registers it; with no rules given, the rewriter uses this one,
		// giving Q <- A and Q <- B.
		rule(new FTerm("A", x), new FTerm("B", x)).build(c);
		CompleteUCQRewriter rw = new CompleteUCQRewriter(new PieceUCQRewriter());
		rw.setQueries(rule(new FTerm("Q", x), new FTerm("A", x)));
		rw.build(c);
		assertEquals(2, ((List<Rule>) rw.execute(c)).size());
	}

	@Test
	public void checkQueueReportsEveryOrderedPair() {
		ContainmentChecker checker = new ContainmentChecker();
		List<String> seen = new ArrayList<String>();
		// Each checked pair arrives as a FreePair of the two rules and the result, recorded as
		// body sizes and outcome.
		checker.addObserver((o, arg) -> {
			FreePair<Pair<Rule>, Boolean> p = (FreePair<Pair<Rule>, Boolean>) arg;
			seen.add(p.first.first.getBody().size() + ">" + p.first.second.getBody().size() + "=" + p.second);
		});
		checker.checkLater(rule(new FTerm("q", x), new FTerm("a", x)), rule(new FTerm("q", y), new FTerm("a", y),
				new FTerm("b", y)));
		// checkQueue checks the queued pair both ways: the one-atom rule is not contained in the
		// two-atom one, while the reverse holds.
		checker.checkQueue();
		assertEquals("[1>2=false, 2>1=true]", seen.toString());
	}

	@Test
	public void labelNamesTheRuleClasses() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			// label prints each rule with its classes to System.out, captured here.
			new PieceUCQRewriter(new ArrayList<Rule>(Arrays.asList(rule(new FTerm("p", x, y), new FTerm("a", x)),
					rule(new FTerm("p", x), new FTerm("a", y)))), new ArrayList<Rule>()).label();
		} finally {
			System.setOut(old);
		}
		assertEquals("[p(?X,?Y) <- a(?X) : [frontier-guarded, frontier-one, domain-restricted], "
				+ "p(?X) <- a(?Y) : [frontier-guarded, domain-restricted, disconnected]]", out.toString().trim());
	}

	@Test
	public void pieceRewritingRespectsExistentials() {
		List<Rule> rules = Arrays.asList(rule(new FTerm("r", x, y), new FTerm("a", x)));
		// ?Y exists only in the rule head, so q(?X) <- r(?X,?Y) may use it, adding q(?X_1) <-
		// a(?X_1).
		List<Rule> ucq = rewrite(new PieceUCQRewriter(new ArrayList<Rule>(rules),
				Arrays.asList(rule(new FTerm("q", x), new FTerm("r", x, y)))));
		assertEquals("[q(?X_1) <- a(?X_1), q(?X) <- r(?X,?Y)]", ucq.toString());
		// Here ?Y is in the query head and cannot bind to the existential variable, so only the
		// query itself remains.
		ucq = rewrite(new PieceUCQRewriter(new ArrayList<Rule>(rules),
				Arrays.asList(rule(new FTerm("q", x, y), new FTerm("r", x, y)))));
		assertEquals(1, ucq.size());
	}

	@Test
	public void htmlShowsFrontierAndExistentialVariables() {
		Rule r = rule(new FTerm("p", x, y), new FTerm("a", x));
		// mark(0) fixes the frontier, shown green (?X), and existential variables, shown red (?Y),
		// with " :- " between head and body.
		r.mark(0);
		String html = HtmlWriter.rulesWritter().getHTML(r);
		assertTrue(html, html.startsWith("p(<font color=\"green\"><b>?X</b></font>, <font color=\"red\"><b>?Y</b></font>)"));
		assertTrue(html, html.endsWith("<b> :- </b>a(<font color=\"green\"><b>?X</b></font>)"));
	}

	@Test
	public void resolutionResolvesEveryNegativeAtom() {
		// Constraints forbid A with B and C with D; the negative !A and !C resolve to B and D, !E
		// has no constraint and its query is dropped, and the positive query is kept.
		List<Rule> constraints = Arrays.asList(rule(null, new FTerm("A", x), new FTerm("B", x)),
				rule(null, new FTerm("C", x), new FTerm("D", x)));
		Rule query = rule(new FTerm("Q", x), new FTerm("A", x).setPositive(false),
				new FTerm("C", x).setPositive(false));
		Rule unresolved = rule(new FTerm("Q", x), new FTerm("E", x).setPositive(false));
		Rule positive = rule(new FTerm("Q", x), new FTerm("E", x));
		List<Rule> ucq = rewrite(new ResolutionUCQRewriter(constraints, Arrays.asList(query, unresolved, positive)));
		assertEquals("[Q(?X) <- B(?X), D(?X), Q(?X) <- E(?X)]", ucq.toString());
	}
}
