package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;

import ui.Progress;

/**
 * Resolves the negative atoms of the queries with the constraints, until no negative atom is left.
 */
public class ResolutionUCQRewriter extends GeneralRewriter {
	private List<Rule> constraints;

	public ResolutionUCQRewriter(List<Rule> constraints, Collection<Rule> queries) {
		this.constraints = constraints;
		this.queries = queries;
	}

	@Override
	public void build(Context c) {
		getProgressListeners().updateProgress(new Progress());
	}

	/**
	 * The queries without negative atoms: those it started with and the resolvents. A query whose
	 * negative atom no constraint resolves is left out.
	 */
	@Override
	public Object execute(Context c) {
		long time = System.currentTimeMillis();
		TreeSet<Rule> result = new TreeSet<Rule>();
		Queue<Rule> toResolve = new LinkedList<Rule>(queries);
		int expanded = 0;
		while (!toResolve.isEmpty()) {
			Rule query = toResolve.poll();
			expanded++;
			if (query.isPositive()) {
				result.add(query);
				continue;
			}
			for (Rule constraint : constraints) {
				List<Rule> resolvents = rewrite(constraint, query, c);
				listeners.rewrote(query, constraint, resolvents);
				toResolve.addAll(resolvents);
			}
		}
		UCQ = new ArrayList<Rule>(result);
		long timeSpent = System.currentTimeMillis() - time;
		getProgressListeners().updateProgress(new Progress(timeSpent, expanded, 0, true));
		logStats(timeSpent, UCQ.size());
		return UCQ;
	}

	/**
	 * For a negative atom !A(t) of the query and an atom of the renamed constraint that unifies with
	 * A(t), the resolvent keeps the query's head, drops that negative atom, and adds the
	 * constraint's other atoms, under the unifier.
	 */
	@Override
	public List<Rule> rewrite(Rule constraint, Rule query, Context c) {
		List<Rule> res = new ArrayList<Rule>();
		Rule renamed = (Rule) constraint.rename(c.getNewIndex());
		for (FTerm negative : query.getBody()) {
			if (negative.isPositive()) {
				continue;
			}
			FTerm atom = negative.clone().setPositive(true);
			for (FTerm other : renamed.getBody()) {
				Substitution sigma = new Substitution();
				if (other.unify(atom, sigma, new SimpleUnificationMaker())) {
					Rule resolvent = new Rule(query.getHead(), query.getBody());
					resolvent.getBody().remove(negative);
					for (FTerm rest : renamed.getBody()) {
						if (rest != other) {
							resolvent.getBody().add(rest);
						}
					}
					res.add((Rule) resolvent.apply(sigma));
				}
			}
		}
		return res;
	}
}
