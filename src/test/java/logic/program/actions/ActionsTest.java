/*
 * Runs action objects on a Context: Containment between two queries, and chains where a second
 * unify or match action continues from the first action's result and substitution. execute returns
 * an Object that is cast or compared with null, and null marks a failed step.
 */
package logic.program.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Variable;
import logic.program.Context;

public class ActionsTest {
	static Variable v(String name) {
		return new Variable(name);
	}

	static Rule rule(FTerm head, FTerm... body) {
		return new Rule(Arrays.asList(head), Arrays.asList(body));
	}

	@Test
	public void containmentHoldsOnlyTowardsTheMoreSpecificQuery() {
		Rule specific = rule(new FTerm("q", v("X")), new FTerm("a", v("X")), new FTerm("b", v("X")));
		Rule general = rule(new FTerm("q", v("Y")), new FTerm("a", v("Y")));
		Context c = new Context();
		// specific's body includes general's atom a(X), so specific is contained in general but
		// not the reverse.
		assertTrue((Boolean) new Containment(specific, general).execute(c));
		assertFalse((Boolean) new Containment(general, specific).execute(c));
	}

	@Test
	public void unifyChainCarriesTheSubstitution() {
		Context c = new Context();
		// p(X,b) with p(a,Y) unifies to p(a,b); the chain then unifies p(Z,b) with that term,
		// binding Z to a.
		UnifyMatchAction first = new ExprActionUnifySimple(new FTerm("p", v("X"), new FTerm("b")),
				new FTerm("p", new FTerm("a"), v("Y")));
		ExprActionUnifyMore chain = new ExprActionUnifyMore(first, new FTerm("p", v("Z"), new FTerm("b")));
		chain.build(c);
		chain.execute(c);
		assertTrue(chain.isUnified());
		assertEquals("p(a,b)", chain.getUnifiedTerm().toString());
		assertEquals("a", chain.getSubstitution().get(v("Z")).toString());

		// c clashes with a in the first position of p(a,b), so execute gives null and isUnified
		// stays false.
		ExprActionUnifyMore broken = new ExprActionUnifyMore(first, new FTerm("p", new FTerm("c"), v("W")));
		assertNull(broken.execute(c));
		assertFalse(broken.isUnified());
	}

	@Test
	public void matchChainFailsOnAConstantClash() {
		Context c = new Context();
		ExprActionMatchSimple first = new ExprActionMatchSimple(new FTerm("p", v("X")), new FTerm("p", new FTerm("a")));
		ExprActionMatchMore more = new ExprActionMatchMore(first, new FTerm("p", new FTerm("a")));
		more.execute(c);
		assertEquals("p(a)", more.getUnifiedTerm().toString());
		// The predicate q differs from p, so the match fails and execute gives null.
		assertNull(new ExprActionMatchMore(first, new FTerm("q", new FTerm("a"))).execute(c));
	}
}
