// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.qa.algorithm.rapid.dllite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import edu.ntua.isci.common.dl.LoadedOntology;
import edu.ntua.isci.common.dl.LoadedOntologyAccess;
import edu.ntua.isci.common.lp.Clause;
import edu.ntua.isci.common.lp.Term;
import edu.ntua.isci.qa.algorithm.ComputedRewriting;
import edu.ntua.isci.qa.algorithm.LowExpressivityException;
import edu.ntua.isci.qa.algorithm.Stats;
import edu.ntua.isci.qa.lp.theory.FCTheory;
import edu.ntua.isci.qa.owl.OWL2LogicTheory;

import logic.core.Rule;
import logic.core.Variable;
import logic.program.Context;
import logic.program.RapidOntologyDealer;
import logic.program.reasoners.PieceUCQRewriter;

/**
 * Rewrites queries over a theory of DL-Lite clauses. The ontology comes from the project's rules
 * reader and the rewriting from its piece-unification rewriter.
 */
public class DLRapid {
	/** Prefix of the auxiliary predicates that split rules with several head atoms. */
	private static final String AUX = "_Aux_";

	private FCTheory theory = new FCTheory();
	/** Texts of the clauses the last import added, replaced by the next import. */
	private Set<String> imported = new HashSet<String>();

	public static DLRapid createFastUnfoldRapid() {
		return new DLRapid();
	}

	public String getEngineName() {
		return "Rapid";
	}

	public FCTheory getCurrentTheory() {
		return theory;
	}

	/**
	 * Adds the ontology's rules with one body atom and a head to the theory, splitting several
	 * head atoms through auxiliary predicates; other rules are left out. Clauses added by an
	 * earlier import are dropped, the other clauses stay.
	 */
	public void importOntology(LoadedOntology ont, LoadedOntologyAccess access, OWL2LogicTheory type)
			throws LowExpressivityException {
		if (ont == null) {
			throw new IllegalArgumentException("No ontology loaded");
		}
		FCTheory next = new FCTheory();
		for (Clause c : theory.getClauses()) {
			if (!imported.contains(c.toString())) {
				next.addClause(c);
			}
		}
		imported.clear();
		Context context = new Context();
		for (Rule r : ont.getRules()) {
			if (r.getBody().size() == 1 && !r.getHead().isEmpty()) {
				for (Rule one : r.toOneAtomHead(context)) {
					Clause c = RapidOntologyDealer.toClause(one);
					imported.add(c.toString());
					next.addClause(c);
				}
			}
		}
		theory = next;
	}

	/**
	 * Rewrites the query over the theory. The flag is accepted for callers and has no effect.
	 * Rewritings through auxiliary predicates are left out, since each is rewritten further.
	 */
	public ComputedRewriting computeRewritings(Clause query, boolean flag) {
		List<Rule> rules = new ArrayList<Rule>();
		for (Clause c : theory.getClauses()) {
			rules.add(RapidOntologyDealer.toRule(c));
		}
		long start = System.currentTimeMillis();
		PieceUCQRewriter rw = new PieceUCQRewriter(rules, Arrays.asList(RapidOntologyDealer.toRule(query)));
		Context c = new Context();
		rw.build(c);
		@SuppressWarnings("unchecked")
		List<Rule> ucq = (List<Rule>) rw.execute(c);
		Stats stats = new Stats();
		stats.addIterationTimes(System.currentTimeMillis() - start, 0, 0);
		Term[] queryHead = query.getHead().getArguments().getTerms();
		List<Clause> all = new ArrayList<Clause>();
		List<Clause> res = new ArrayList<Clause>();
		for (Rule r : ucq) {
			// head variables take the query's names back; other renamed variables keep their
			// index in the name, so they stay apart from the rest
			Map<Variable, String> names = new HashMap<Variable, String>();
			List<logic.core.Term> head = r.getHeadAtom().getSubTerms();
			for (int i = 0; i < head.size(); i++) {
				names.putIfAbsent(((Variable) head.get(i)).clone(), "?" + queryHead[i].getName());
			}
			for (Variable v : r.getVariables(new ArrayList<Variable>())) {
				String n = names.containsKey(v) ? names.get(v)
						: v.getIndex() != 0 ? v.getName() + "_" + v.getIndex() : null;
				if (n != null) {
					v.setName(n);
					v.setIndex(0);
				}
			}
			Clause cl = RapidOntologyDealer.toClause(r);
			all.add(cl);
			if (r.getBody().stream().noneMatch(a -> a.getSymbol().startsWith(AUX))) {
				res.add(cl);
			}
		}
		stats.finishIteration(all.size(), res.size(), 0);
		return new ComputedRewriting(all, res, stats);
	}
}
