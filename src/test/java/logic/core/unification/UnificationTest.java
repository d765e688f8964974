/*
 * Tests term unification with SimpleUnificationMaker and PieceUnificationMaker: frozen variables,
 * idempotent substitutions, the occurs check, and where existential rule variables may bind. The
 * unify helper passes a new SimpleUnificationMaker on each call and fills the given substitution
 * in place, so assertions read the bindings from s afterwards.
 */
package logic.core.unification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.Variable;

public class UnificationTest {
	static Variable v(String name) {
		return new Variable(name);
	}

	static boolean unify(FTerm a, FTerm b, Substitution s) {
		return a.unify(b, s, new SimpleUnificationMaker());
	}

	@Test
	public void frozenVariablesActAsConstants() {
		Substitution s = new Substitution();
		// An unfrozen variable may bind to a frozen one, while the frozen variables X and Y fail
		// to unify like two distinct constants.
		assertTrue(unify(new FTerm("p", v("X")), new FTerm("p", v("Y").freeze()), s));
		assertTrue(((Variable) s.get(v("X"))).isFrozen());
		assertFalse(unify(new FTerm("p", v("X").freeze()), new FTerm("p", v("Y").freeze()), new Substitution()));
		assertTrue(unify(new FTerm("p", v("X").freeze()), new FTerm("p", v("X").freeze()), new Substitution()));
	}

	@Test
	public void substitutionStaysIdempotent() {
		Substitution s = new Substitution();
		// X binds to Y, then Y binds to a; X's binding must also become a, so one lookup gives the
		// final value.
		assertTrue(unify(new FTerm("p", v("X"), v("Y")), new FTerm("p", v("Y"), new FTerm("a")), s));
		assertEquals("a", s.get(v("X")).toString());
		assertEquals("a", s.get(v("Y")).toString());
	}

	@Test
	public void occursCheckRefusesCyclicBinding() {
		assertFalse(unify(new FTerm("p", v("X")), new FTerm("p", new FTerm("f", v("X"))), new Substitution()));
		// In the second case X binds to Y, so X against f(Y) becomes Y against f(Y), a cycle found
		// only through the earlier binding.
		assertFalse(unify(new FTerm("p", v("X"), v("X")), new FTerm("p", v("Y"), new FTerm("f", v("Y"))),
				new Substitution()));
	}

	@Test
	public void existentialVariableBindsOnlyFreeQueryVariables() {
		// p(Y,X) <- a(X): Y is existential
		Variable y = new Variable("Y", 1), x = new Variable("X", 1);
		Rule rule = new Rule(Arrays.asList(new FTerm("p", y, x)), Arrays.asList(new FTerm("a", x)));
		Rule query = new Rule(Arrays.asList(new FTerm("q")), Arrays.asList(new FTerm("p", v("Z"), v("W"))));
		PieceUnificationMaker m = new PieceUnificationMaker(rule, query);
		Substitution s = new Substitution();
		assertTrue(new FTerm("p", v("Z"), v("W")).unify(rule.getHeadAtom(), s, m));
		// The free query variable Z may bind to the existential Y.
		assertEquals(y, s.get(v("Z")));
		// Each failure has Y meet something more than one free variable: Z repeated would also
		// bind X's position, a constant c, or a frozen Z.
		assertFalse(new FTerm("p", v("Z"), v("Z")).unify(rule.getHeadAtom(), new Substitution(), m));
		assertFalse(new FTerm("p", new FTerm("c"), v("W")).unify(rule.getHeadAtom(), new Substitution(), m));
		assertFalse(new FTerm("p", v("Z").freeze(), v("W")).unify(rule.getHeadAtom(), new Substitution(), m));
	}
}
