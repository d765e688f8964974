package logic.core.structures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Term;
import logic.program.Context;
import logic.program.reasoners.GeneralRewriter;
import logic.program.reasoners.PieceUCQRewriter;
import logic.utils.Tree;

import ui.Progress;

/**
 * Rewrites each query into a DAGTerm, whose UCQ is the conjunctive queries it stands for: for each
 * path from the root to a leaf, one original atom from each bag on it, with the query's head.
 */
public class CompactPRewriter extends GeneralRewriter {

	private List<DAGTerm> dags = new ArrayList<DAGTerm>();

	public CompactPRewriter() {
	}

	@Override
	public void build(Context c) {
		if (rules == null)
			setRules(c.getAllRules());
		getProgressListeners().updateProgress(new Progress());
	}

	@Override
	public Object execute(Context c) {
		long time = System.currentTimeMillis();
		dags = new ArrayList<DAGTerm>();
		UCQ = new ArrayList<Rule>();
		int size = 0;

		for (Rule query : queries) {
			// The DAG freezes the variables of the copy, never those of the query.
			Rule copy = query.clone();
			DAGTerm dag = new DAGTerm();
			dag.buildFrom(new ArrayList<FTerm>(copy.getBody()));
			// A query without head (a constraint) has no answer variables to keep.
			dag.setHead(copy.getHead().isEmpty() ? new FTerm("") : copy.getHeadAtom());
			dag.rewrite(new ArrayList<Rule>(rules), new ComapactPContext(query, this));
			dags.add(dag);

			addQueries(dag, dag.getConnections(), copy.getHead(), new ArrayList<FTerm>());
			size += dag.computeCQSize();
		}

		String msg = "++++++++++++++++++++++++++\n";
		for (int i = 0; i < UCQ.size(); i++) {
			msg += i + ". " + UCQ.get(i) + System.lineSeparator();
		}
		msg += "++++++++++++++++++++++++++\n";
		System.out.println(msg);

		long timeSpent = System.currentTimeMillis() - time;
		getProgressListeners().updateProgress(new Progress(timeSpent, dags.size(), 0, true));
		logStats(timeSpent, size);

		return UCQ;
	}

	/**
	 * Adds to the UCQ a query for each choice of one original atom from each bag from node down to
	 * a leaf, body holding the atoms chosen above node.
	 */
	private void addQueries(DAGTerm dag, Tree<Integer> node, Collection<FTerm> head, List<FTerm> body) {
		if (node.getInfo() == null) {
			addChildQueries(dag, node, head, body);
			return;
		}
		for (Term t : ((FTerm) dag.getSubTerms().get(node.getInfo())).getSubTerms()) {
			FTerm atom = (FTerm) t;
			if (atom.isOriginal()) {
				body.add(atom);
				addChildQueries(dag, node, head, body);
				body.remove(body.size() - 1);
			}
		}
	}

	private void addChildQueries(DAGTerm dag, Tree<Integer> node, Collection<FTerm> head, List<FTerm> body) {
		if (node.isLeaf()) {
			Rule query = new Rule(head, body).clone();
			query.unFreeze();
			UCQ.add(query);
		} else {
			for (Tree<Integer> child : node.getChildren()) {
				addQueries(dag, child, head, body);
			}
		}
	}

	/**
	 * The DAGs built by the last execute, one for each query.
	 */
	public List<DAGTerm> getDAGs() {
		return dags;
	}

	@Override
	public List<Rule> rewrite(Rule r1, Rule r2, Context c) {
		return new PieceUCQRewriter().rewrite(r1, r2, c);
	}
}
