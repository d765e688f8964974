/*
 * Rewrites a conjunctive query kept as bags, where each OrSpecialTerm collects alternative atoms,
 * stored as subterms and linked by a tree of indices into that list. buildFrom makes one bag per
 * body atom. rewrite, which must follow it, repeats two steps until nothing changes. The first
 * saturates pending bags: one-atom rewritings join the bag, and larger ones become new bags in the
 * tree. The second factorizes along tree paths, adding merged bags with substituted copies. Each
 * bag's DAGORInfo tag holds its index and tree node, so indices, tags and the list must stay in
 * step. Every rewriting is reported to the context's listeners.
 */
package logic.core.structures;

import com.yucasolutions.utils.collections.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.Term;
import logic.core.Variable;
import logic.core.VariableStatusTag;
import logic.program.Context;
import logic.program.reasoners.PieceUCQRewriter;
import logic.utils.SafeListIterator;
import logic.utils.Tree;

public class DAGTerm extends SpecialTerm {
	/**
	 * Non-null infos are positions in getSubTerms(); the root alone is built with null info.
	 */
	private Tree<Integer> connections;
	private List<Rule> rules;
	private Context context;
	private boolean changed;
	private List<Variable> queryVariables;
	/**
	 * While null, the next factorization pass walks the whole tree; afterwards it holds only
	 * subtrees added during a pass.
	 */
	private List<Tree<Integer>> toFactorize;
	/**
	 * Bags still to be rewritten; add() appends each bag it accepts.
	 */
	private List<OrSpecialTerm> toSaturate;
	private ComapactPContext compactContext;
	private Consumer<Tree<Integer>> logNodeRewriting;

	protected DAGTerm() {
		super("DAG");
	}

	public void buildFrom(List<FTerm> body) {
		Function<FTerm, SpecialTerm> function = x -> new OrSpecialTerm(x);

		setSubTerms(new ArrayList<Term>());

		getSubTerms().addAll(ListUtils.transform(body, function));

		connections = null;

		// Built from the last atom down, each new node wrapping the nodes made so far, so that bag
		// 0 ends up nearest the root.
		int i = getSubTerms().size() - 1;
		for (; i >= 0; i--) {
			connections = new Tree<Integer>(i, connections);
			getSubTerms().get(i).setTag(new DAGORInfo(i, connections));
		}

		connections = new Tree<Integer>(null, connections);
		
		// Reports each tree node as a rewriting of its parent term into its children's bags. The
		// null-info root reports the query itself; other null-info nodes, which pushDown leaves,
		// hold no bag and are not reported as children.
		this.logNodeRewriting=new Consumer<Tree<Integer>>() {
			@Override
			public void accept(Tree<Integer> t) {
				Term father;
				if(t.getInfo()==null){
					father=compactContext.getQuery();
				}else{						
					father=getSubTerms().get(t.getInfo());
				}
				logRewriting(father, ListUtils.transform(ListUtils.allthat(t.getChildren(), x -> x.getInfo() != null),
						x -> getSubTerms().get(x.getInfo())));
				
			}
		};
	}

	/**
	 * For each atom, variables equal to a head variable are marked separator and frontier.
	 * Variables shared with any later atom are marked separator only. Both kinds are frozen and
	 * recorded in that atom's DAGORInfo. For example, with p(X,Y), q(Y,Z) and h=[X], X is a
	 * frontier separator and Y is recorded in p's bag only.
	 */
	private void freezeSeparator(List<Term> atomsList, List<Variable> h) {
		List<Variable> l1;
		List<Variable> l2;

		for (int i = 0; i < atomsList.size(); i++) {
			Term term = atomsList.get(i);
			
			DAGORInfo inf = (DAGORInfo) term.getTag();
			l1 = atomsList.get(i).getVariables();

			if (h != null && !h.isEmpty()) {
				for (Variable v1 : l1) {
					for (Variable v2 : h) {
						if (v1.equals(v2)) {
							inf.addSeparatorVariable(v1);
							
							VariableStatusTag ruleMark = v1.getOrBuildRuleMark();
							ruleMark.setSeparator(true);
							ruleMark.setFrontier(true);
							
							ruleMark = v2.getOrBuildRuleMark();
							ruleMark.setSeparator(true);
							ruleMark.setFrontier(true);

							v1.freeze();
							v2.freeze();

						}
					}
				}
			}

			for (int j = i + 1; j < atomsList.size(); j++) {
				l2 = atomsList.get(j).getVariables();
				for (Variable v1 : l1) {
					for (Variable v2 : l2) {
						if (v1.equals(v2)) {
							inf.addSeparatorVariable(v2);
							
							VariableStatusTag ruleMark = v1.getOrBuildRuleMark();
							ruleMark.setSeparator(true);

							ruleMark = v2.getOrBuildRuleMark();
							ruleMark.setSeparator(true);
							
							v1.freeze();
							v2.freeze();
						}
					}
				}
			}
		}
	}

	@Override
	public void rewrite(List<Rule> rules, ComapactPContext context) {
		this.rules = rules;
		// Stores the rules and the context for saturation and logging. buildFrom must have run
		// first, since connections and the logger come from it.
		this.compactContext = context;
		rewrite();
	}

	@Override
	public boolean add(FTerm other) {
		boolean add = super.add(other);
		if (add) {
			toSaturate.add((OrSpecialTerm) other);
		}
		return add;
	}

	private void rewrite() {
		connections.visitDFS(logNodeRewriting);
		
		context = new Context();
		// A null toFactorize makes the first pass factorize the whole tree.
		toFactorize = null;

		toSaturate = new ArrayList<OrSpecialTerm>(ListUtils.transform(getSubTerms(), x -> (OrSpecialTerm) x));
		
		queryVariables = head.getVariables();

		freezeSeparator(getSubTerms(), queryVariables);

		System.out.println(this);
		do {
			changed = false;
									
			// toSaturate grows while it is being walked, because addBags calls add(). Each bag is
			// removed once it has been saturated.
			Iterator<OrSpecialTerm> iterator = new SafeListIterator<>(toSaturate);
			while (iterator.hasNext()) {
				saturate(iterator.next());
				iterator.remove();
			}

			System.out.println("----------------------");
			System.out.println(this);
			System.out.println("----------------------");

			DFSfactorize();

			System.out.println("======================");
			System.out.println(this);
			System.out.println("======================");

		} while (changed);

	}

	private boolean saturate(Term t) {
		boolean res = false;
		FTerm fTerm = (FTerm) t;
		if (t instanceof OrSpecialTerm) {
			Iterator<Term> iterator = new SafeListIterator<>(fTerm.getSubTerms());
			while (iterator.hasNext()) {
				Term object = iterator.next();
				if (object instanceof SpecialTerm) {
					throw new RuntimeException("not supported now");
				}
				// res is placed after the call so that every atom is rewritten even once one has
				// succeeded.
				res = simpleRewriteAtom((OrSpecialTerm)fTerm, (FTerm)object, rules) || res;
			}
		}

		return res;
	}

	private boolean simpleRewriteAtom(OrSpecialTerm container, FTerm atom, List<Rule> rules) {
		boolean res = false;

		Rule q = new Rule(Arrays.asList(atom));

		PieceUCQRewriter rw = new PieceUCQRewriter(rules, Arrays.asList(q));
		rw.build(context);

		Function<Term, Rule> function = t -> new Rule(ListUtils.asArrayList((FTerm)t));
		// The bag's current atoms are passed along, each wrapped as a one-atom rule.
		Collection<Rule> result = rw.expandOneStep(context, q, ListUtils.transform(container.getSubTerms(), function));

		for (Rule r : result) {

			// A one-atom rewriting becomes another alternative in the same bag. A larger one
			// splits into new bags and always counts as a change.
			if (r.getBody().size() == 1) {
				boolean add = container.add(r.getBody().first());
				res = res || add;
			} else {
				addBags(container, r.getBody());
				res = true;
			}

		}

		changed = changed || res;

		return res;
	}

	private void addBags(OrSpecialTerm object, TreeSet<FTerm> body) {
		List<Term> added = new ArrayList<Term>();

		DAGInfo tag = (DAGInfo) object.getTag();
		Tree<Integer> node = tag.getTreeNode();
		// The new chain ends in the subtree that pushDown returns and is hung under the rewritten
		// bag's node.
		Tree<Integer> nextNodes = pushDown(node);

		Tree<Integer> treeNode = nextNodes;
		for (FTerm fTerm : body) {
			OrSpecialTerm other = new OrSpecialTerm(fTerm);
			add(other);

			// Where add() has just appended the bag, or the equal bag that made add() refuse it.
			int index = getSubTerms().indexOf(other);
			treeNode = new Tree<>(index, treeNode);
			other.setTag(new DAGORInfo(index, treeNode));
			added.add(other);
		}
		// A null h skips the head check, so only variables shared among the new bags are frozen.
		freezeSeparator(added, null);
		node.addChild(treeNode);

	}

	private Tree<Integer> pushDown(Tree<Integer> node) {
		// A bag node hands over its first child and receives a null-info node through insert. The
		// root instead hands over the first child of its own first child.
		Tree<Integer> next = node.hasChildren() ? node.getChildren().get(0) : null;

		if (node.getInfo() != null) {
			node.insert(null);
		} else {
			next = next.hasChildren() ? next.getChildren().get(0) : null;
		}
		return next;
	}

	/**
	 * Walks depth first. Each atom of the node's bag is expanded against mapUA, which describes
	 * only the ancestors on the current path. Tags marked toRewrite yield new bags. The tags are
	 * added and the node is pushed before descending, then removed and popped afterwards.
	 */
	private void DFSfactorize(Tree<Integer> node, UnificationMap mapUA) {
		List<UnificationTag> unifiedAtoms = new ArrayList<UnificationTag>();

		if (node.getInfo() != null) {
			for (Term t : ((FTerm) getSubTerms().get(node.getInfo())).getSubTerms()) {
				FTerm ft = (FTerm) t;
				unifiedAtoms.addAll(mapUA.expand(ft, node.getInfo()));
			}
		}

		for (UnificationTag u : unifiedAtoms) {
			if (u.toRewrite()) {
				// getArity() read before the add is the slot the bag takes if it is appended,
				// matching the getArity()-1 used after add in applySubstitution.
				int index = getArity();
				OrSpecialTerm other = new OrSpecialTerm(u.getTerm());

				// super.add keeps the bag out of toSaturate, because saturate is called on it
				// directly below.
				if (super.add(other)) {
					// Path bags not unified form a chain under the new bag. For example, path
					// [0,1,2] with unified [0,2] gives the chain new→1.
					List<Integer> difference = ListUtils.difference(mapUA.getPath(), u.getUnifiedBags());
					System.out.println("Add " + index + " as " + other);
					System.out.println("Subs " + u.getSubstitution());

					Tree<Integer> tree = Tree.fromList(difference);

					tree = new Tree<Integer>(index, tree);
					other.setTag(new DAGORInfo(index, tree));

					Tree<Integer> last = tree;

					// The current node's first subtree is attached below the last path bag, or
					// below the new bag itself when none remain.
					if (!difference.isEmpty())
						last = tree.find(difference.get(difference.size() - 1));

					if (!node.isLeaf()) {
						Tree<Integer> tail = node.getChildren().get(0);
						last.addChild(tail);
					}

					tree = applySubstitution(tree, u.getSubstitution());

					// unfreeze all
					List<Term> l = getTerms(tree);
					for (Term term : l) {
						term.unFreeze();
					}

					// freeze key variables
					freezeSeparator(l, queryVariables);

					// The new tree is kept only if saturating the bag produced a rewriting. It is
					// then hung under the root, reported, and queued for the next pass.
					if (saturate(other)) {						
						connections.addChild(tree);
						
						Rule query = compactContext.getQuery();
						List<Term> childList=Arrays.asList( getSubTerms().get(index));
									
						logRewriting(query, childList);
						
						tree.visitDFS(logNodeRewriting);

						toFactorize.add(tree);
						changed = true;

						System.out.println("Tree " + connections);
					} else {
						// The failed bag goes; the copies that applySubstitution appended after it
						// move down one place, and so do the nodes of the tree that point at them.
						getSubTerms().remove(index);
						// The set ensures that a node reached twice is shifted only once.
						Set<Tree<Integer>> moved = new HashSet<Tree<Integer>>();
						tree.visitDFS(x -> {
							if (x.getInfo() != null && x.getInfo() > index && moved.add(x))
								x.setInfo(x.getInfo() - 1);
						});
					}
				}
			}
		}

		if (node.hasChildren()) {
			mapUA.addAll(unifiedAtoms);
			if (node.getInfo() != null)
				mapUA.pushNode(node.getInfo());

			// The root's children can grow during the walk, since connections.addChild runs inside
			// it.
			Iterator<Tree<Integer>> iterator = new SafeListIterator<>(node.getChildren());

			while (iterator.hasNext()) {
				Tree<Integer> nnode = iterator.next();
				DFSfactorize(nnode, mapUA);
			}

			mapUA.remove(unifiedAtoms);
			if (node.getInfo() != null)
				mapUA.popNode();

		} else {
			return;
		}
	}

	private void logRewriting(Term query, List<Term> childList) {
		compactContext.getCompactPRewriter().getRewritingListeners().rewrote(query, null, childList);
	}

	private boolean canBeRewritten(OrSpecialTerm other) {
		Rule q = new Rule(Arrays.asList(other.getSubTerms().get(0)));
		PieceUCQRewriter rw = new PieceUCQRewriter(rules, Arrays.asList(q));
		rw.build(context);

		Collection<Rule> result = rw.expandOneStep(context, q, new ArrayList<>());
		// True when a one-step expansion of the bag's first atom yields more than one rule.
		if (result.size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	private List<Term> getTerms(Tree<Integer> tree) {
		ArrayList<Term> res = new ArrayList<>();
		// A node with null info, which pushDown leaves, holds no bag.
		tree.visitDFS(x -> {
			if (x.getInfo() != null)
				res.add(getSubTerms().get(x.getInfo()));
		});
		return res;
	}

	private Tree<Integer> applySubstitution(Tree<Integer> tail, Substitution substitution) {
		tail.visitDFS(new Consumer<Tree<Integer>>() {

			@Override
			public void accept(Tree<Integer> input) {
				if (input.getInfo() == null)
					return;
				Term term = getSubTerms().get(input.getInfo());
				DAGORInfo inf=(DAGORInfo) term.getTag();
				// Only bags whose separator variables the substitution binds are copied. The node
				// points at the copy only if add accepts it; otherwise it keeps the original.
				if (substitution.containsAny(inf.getSeparator())) {
					OrSpecialTerm other = (OrSpecialTerm) term.apply(substitution);
					if (add(other)) {
						input.setInfo(getArity() - 1);
						other.setTag(new DAGORInfo(getArity() - 1, input));
					}
				}

			}
		});

		return tail;
	}

	private void DFSfactorize() {
		if (toFactorize != null) {
			// After the first pass, only subtrees added since then are walked, each with a fresh
			// map.
			Iterator<Tree<Integer>> iterator = new SafeListIterator<Tree<Integer>>(toFactorize);
			while (iterator.hasNext()) {
				Tree<Integer> root = iterator.next();
				DFSfactorize(root, new UnificationMap());
			}
			toFactorize.clear();

		} else {
			toFactorize = new ArrayList<>();
			DFSfactorize(connections, new UnificationMap());
		}
	}

	public static String getKey(Term t) {
		FTerm ft = (FTerm) t;
		// For example, p applied to two arguments gives "p/2".
		return ft.getSymbol() + "/" + ft.getArity();
	}

	@Override
	public String toString() {
		String res = "DAG[" + System.lineSeparator()
				+ ListUtils.listToString(getSubTerms(), ("," + System.lineSeparator())) + System.lineSeparator() + "]";
		res = res + System.lineSeparator() + connections.toString();
		return res;
	}

	/**
	 * The root of the tree of bags, with null info.
	 */
	public Tree<Integer> getConnections() {
		return connections;
	}

	public int computeCQSize() {
		return computeCQSize(connections);
	}

	/**
	 * Sums over root-to-leaf paths the product of each bag's count of original atoms. For example,
	 * root→bag A with 2 original atoms→bag B with 3 gives 1×2×3 = 6.
	 */
	public int computeCQSize(Tree<Integer> root) {
		int s = 0;
		if (!root.isLeaf()) {
			for (Tree<Integer> child : root.getChildren()) {
				s += computeCQSize(child);
			}
		}else{
			s=1;
		}

		int times = 0;
		if (root.getInfo() != null) {

			FTerm bag = (FTerm) getSubTerms().get(root.getInfo());
			for (Term f : bag.getSubTerms()) {
				FTerm ff = (FTerm) f;
				if (ff.isOriginal()) {
					times++;
				}
			}
		} else {
			times = 1;
		}
		return times * s;
	}

}
