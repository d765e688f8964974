/*
 * Rewrites a set of query rules against a set of program rules into a union of rewritten rules,
 * expanding breadth-first from a queue. The program rules are indexed by the symbol and arity of
 * their head atoms, so each expansion only tries rules whose head can match some body atom. build
 * must run before execute, because it builds the rules, resets the counters and creates the
 * containment checker. execute tags every query as to-expand and then polls the queue repeatedly,
 * rewriting each rule with every candidate rule and passing the results to the checker, which
 * updates the shared rule set. Queued rules that the checker removed from that set leave the
 * queue, and new rules still tagged to-expand join it; the final set becomes UCQ.
 */
package logic.program.reasoners;

import com.yucasolutions.utils.collections.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.RulesLabeling;
import logic.core.Substitution;
import logic.core.Term;
import logic.core.Variable;
import logic.core.VariableStatusTag;
import logic.core.unification.PieceUnificationMaker;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;
import logic.utils.Pair;
import logic.utils.RewritingListeners;
import logic.utils.SubsetIterator;
import logic.utils.Utils;

import ui.Progress;
import ui.ProgressListeners;

public class PieceUCQRewriter extends GeneralRewriter {

	private static final Logger	LOGGER	=
			Logger.getLogger(PieceUCQRewriter.class.getName());
			
	/**
	 * Pending rules, taken first-in first-out so rewritings are explored level by level.
	 */
	private Queue<Rule> toExpand;

	/**
	 * Maps a symbol/arity key to every rule having a head atom with that key; a rule with several
	 * head atoms is listed under each of their keys.
	 */
	ListHash<PieceKey, Rule> piecesHeads;

	/**
	 * Rises when a rule is queued and falls when a queued rule is pruned, so it tracks the queue
	 * length for progress reports.
	 */
	private int totalToExpand;
	private int expanded;
	/**
	 * At FINER level, progress statistics are logged every this many expansions.
	 */
	private int interval;
	private int iteration;
	private long time;

	/**
	 * Only created in build, so expanding before build fails with a NullPointerException.
	 */
	private ContainmentChecker checker;

	public PieceUCQRewriter() {
		queries = new ArrayList<>();
		toExpand = new LinkedList<>();
	}

	public PieceUCQRewriter(Collection<Rule> rules, Rule ... others) {
		this(rules, Arrays.asList(others));
	}

	public PieceUCQRewriter(Collection<Rule> rules, Collection< Rule> queries) {
		this.listeners = new RewritingListeners(getClass().getName());
		this.progressListeners =	new ProgressListeners(getClass().getName());
		setRules(rules);
		this.queries = queries;
		toExpand = new LinkedList<>();
	}

	/**
	 * One key per atom, duplicates kept, so a body p(X), p(Y) yields two p/1 keys.
	 */
	List<PieceKey> getKeys(Rule rule, boolean head) {
		ArrayList<PieceKey> res = new ArrayList<PieceKey>();
		TreeSet<FTerm> terms = head ? rule.getHead() : rule.getBody();
		for (FTerm t : terms) {
			res.add(new PieceKey(t.getSymbol(), t.getArity()));
		}

		return res;
	}

	/**
	 * Null entries are removed from the caller's own collection, and the head index is rebuilt
	 * from scratch. With a null argument the old index stays in place.
	 */
	@Override
	public void setRules(Collection<Rule> rules) {

		if (rules != null) {
			rules.removeIf(r -> r == null);
		}

		this.rules = rules;
		if (rules != null) {
			piecesHeads = new ListHash<>();
			for (Rule rule : rules) {
				if (rule != null) {
					for (PieceKey k : getKeys(rule, true)) {
						piecesHeads.put(k, rule);
					}
				}
			}
		}
	}

	@Override
	public void build(Context c) {
		// Rules already set are built here. Otherwise all rules are taken from the context and
		// indexed, without calling build on them.
		if(rules !=null) {
			for (Rule rule : rules) {
				rule.build(c);
			}
		} else setRules(c.getAllRules()); 
		for (Rule rule : queries) { rule.build(c); }
		// Timing and counters are reset so each run reports its own figures.
		this.time = System.currentTimeMillis();
		iteration = 0;
		interval = 20;
		totalToExpand = 0;
		expanded = 0;
		getProgressListeners().updateProgress(new Progress());
		this.checker = new ContainmentChecker();
		checker.getListeners().addListener(listeners);
	}

	
	@Override
	public Object execute(Context c) {

		// The TreeSet orders rules by their comparison, so equal rules collapse into one entry.
		TreeSet<Rule> all_rules = new TreeSet<>();
		for (Rule rule : queries) {
			rule.setTag(StatusInfo.toExpand());
			all_rules.add(rule);
			toExpand.add(rule);
			
		}

		totalToExpand = queries.size();

		// Ends once nothing remains queued. Every poll counts as expanded, even when expandOneStep
		// finds the rule is no longer tagged to-expand.
		while( ! toExpand.isEmpty() ) {
			Rule ruleToExpand = toExpand.poll();
			expanded++;
			expandOneStep(c, all_rules, ruleToExpand);
		}

		UCQ = new ArrayList<>(all_rules);

		logSomeInfo(all_rules);

		String msg = getRulesString(all_rules);
		
		System.out.println(msg);
		
		if(LOGGER.isLoggable(Level.FINER)){
			LOGGER.finer(msg);
		}
		
		/*
		 * The result:
		 */
		return UCQ;
	}

	private int computeSize() {
		// Counts the result rules whose body atoms are all original.
		return ListUtils.allthat( UCQ, x -> ListUtils.allof(x.getBody(), y -> y.isOriginal() ) ).size();
	}

	private void logSomeInfo(TreeSet<Rule> all_rules) {

		if(LOGGER.isLoggable(Level.FINE)){
            String msg = getRulesString(all_rules);
			LOGGER.fine("===All Rules===\n"+msg);
		}

		if(LOGGER.isLoggable(Level.INFO)){
			long timeSpent = (System.currentTimeMillis() - time);
			
			getProgressListeners().updateProgress(new Progress(timeSpent,expanded, totalToExpand, true));

			int size = computeSize();
			String msg = 
				"DONE all_rules ["+size+"]\n"+
				"iterations ["+iteration+"]\n"+
				"time ["+Utils.getTimeFormat(timeSpent)+"]\n";

			LOGGER.info("=== STATS ===\n"+msg);

			logStats(timeSpent, size);
		}
	}

	
	/**
	 * Expands one rule on its own. Any rules this queues stay in the toExpand field; the returned
	 * set holds the rule plus the rewritings the checker kept.
	 */
	public Collection<Rule> expandOneStep(Context c, Rule ruleToExpand) {

		TreeSet<Rule> all_rules = new TreeSet<>();
		
		ruleToExpand.setTag(StatusInfo.toExpand());

		all_rules.add(ruleToExpand);

		return expandOneStep(c, all_rules, ruleToExpand);
	}

	/**
	 * Same as above, but the set is seeded with other_rules, so new rewritings are checked for
	 * containment against them too.
	 */
	public Collection<Rule> expandOneStep(Context c, Rule ruleToExpand, Collection<Rule> other_rules) {

		TreeSet<Rule> all_rules = new TreeSet<>(other_rules);
		
		ruleToExpand.setTag(StatusInfo.toExpand());

		all_rules.add(ruleToExpand);

		return expandOneStep(c, all_rules, ruleToExpand);
	}

	private Collection<Rule> expandOneStep(Context c, TreeSet<Rule> all_rules, Rule ruleToExpand) {

		// Only a rule still tagged to-expand is worked on. Its tag changes to expanded before
		// rewriting, so a later poll of the same rule does nothing.
		if(isExpandable(ruleToExpand)) {

			long itime = System.currentTimeMillis();

			if(LOGGER.isLoggable(Level.FINEST)){
				LOGGER.finest("<<< Rewrite "+ruleToExpand+" >>>");
			} 

			ruleToExpand.setTag(StatusInfo.expanded());
			
			Collection<Rule> rules2 = this.rules;
			
			//TODO Improoving to make more efficient
			rules2 = piecesHeads.getAll(getKeys(ruleToExpand, false));

			for (Rule rule : rules2) {

				if(rule != null) {

					/*
					 * One rewriting:
					 */
					TreeSet<Rule> new_rules = new TreeSet<>();
					// The rewritings are gathered in a TreeSet so duplicates merge before the
					// checker decides which ones enter all_rules.
					new_rules.addAll(rewrite(rule, ruleToExpand, c));
					

					/*
					 * The main check!
					 */
					checker.addRules(all_rules, new_rules, c);

					//Take off the rules no longer on UCQ
					for (Iterator<Rule> iterator = toExpand.iterator(); iterator.hasNext();) {

						Rule r = iterator.next();

						// A queued rule that is missing from all_rules was removed by the checker,
						// so it is dropped from the queue and the count.
						if( ! all_rules.contains(r) ) {
							iterator.remove();
							totalToExpand--;
						}
						
					}

					// Add each new rule to toExpand queue if is expandable
					Consumer<Rule> expandIfNeeded = new Consumer<Rule>() {

						@Override
						public void accept(Rule t) {
							
							// Only new rules whose tag is still to-expand are queued.
							if(isExpandable(t)) {
								totalToExpand++;
								toExpand.add(t);
							}

						}

					};

					new_rules.forEach(expandIfNeeded);

					if( ! new_rules.isEmpty() ) if(LOGGER.isLoggable(Level.FINEST)){
						String msg = getRulesString(new_rules);
						LOGGER.finest("===Rewriting from "+rule+" ===\n"+msg);
					}

					reportRewriting(ruleToExpand, rule, new_rules);
				}
			}

			if(LOGGER.isLoggable(Level.FINER)){
				String msg = getRulesString(all_rules);
				LOGGER.finer("===All Rules===\n"+msg);
			}

			// Counts real expansions only. Stats are logged every interval expansions, or when
			// this single expansion took more than five seconds.
			iteration++;
			if(LOGGER.isLoggable(Level.FINER)){
				if( iteration % interval == 0 || (System.currentTimeMillis() - itime) > 5000 ) {
					long timeSpent = (System.currentTimeMillis() - time);
					getProgressListeners().updateProgress(new Progress(timeSpent,expanded, totalToExpand));
					String msg = 
					"all_rules ["+all_rules.size()+"]\n"+
					"iterations ["+iteration+"]\n"+
					"time ["+Utils.getTimeFormat(timeSpent)+"]\n";
					LOGGER.finer("=== STATS ===\n"+msg);
				}
			}

		}

		return all_rules;
	}

	private void reportRewriting(Rule erule, Rule rule, TreeSet<Rule> new_rules) {
		listeners.rewrote(erule, rule, new_rules);
	}

	/**
	 * Labels the rules and prints the resulting labels.
	 */
	public void label() {
		RulesLabeling lb = new RulesLabeling();
		List<String> res = lb.label(rules);

		System.out.println(res);
	}

	private boolean isExpandable(Rule erule) {
		// Requires the tag to be a StatusInfo; a rule with no tag throws a NullPointerException
		// here.
		return ((StatusInfo) erule.getTag()).getStatus().equals(RWSTATUS.TO_EXPAND);
	}

	private String getRulesString(TreeSet<Rule> all_rules) {
		int i = 0;
		String msg = "";
		msg += "++++++++++++++++++++++++++\n";
		for (Rule rule : all_rules) {
			msg += i + ". " + rule.toString() + System.lineSeparator();
			i++;
		}
		msg += "++++++++++++++++++++++++++\n";
		return msg;
	}

	/**
	 * headRule supplies the head being matched, and bodyRule is the query whose body is rewritten.
	 * Each result keeps the query's head and replaces a chosen part of its body with headRule's
	 * body.
	 */
	@Override
	public List<Rule> rewrite(Rule headRule, Rule bodyRule, Context c) {

		final ArrayList<Rule> result = new ArrayList<Rule>();

		// Subsets in body
		SubsetIterator<FTerm> subsets = new SubsetIterator<FTerm>(bodyRule.getBody()) {

			@Override
			public boolean condition(FTerm element) {

				for (FTerm h : headRule.getHead()) {
					if (h.unify(element, new Substitution(), new SimpleUnificationMaker())) {
						return true;
					}
				}

				return false;
			}
		};

		// Rename the rule so no variables clash
		final Rule renamed = (Rule) headRule.rename(c.getNewIndex());
		// Mark as frontier in the rule
		renamed.mark(0);

		// The frontier is taken from the renamed copy, so the variable checks below compare
		// against fresh names.
		List<Variable> frontier = renamed.getFrontier();

		if(LOGGER.isLoggable(Level.FINEST)){
			LOGGER.finest("====== Trying Rule " + renamed + "\nFrontier " + frontier);
		}

		for (Pair<List<FTerm>> list : subsets) {
			if(LOGGER.isLoggable(Level.FINEST)){
				LOGGER.finest("====== Trying Q'=" +list.first + " and rest="+list.second);
			}
			// The renamed head atoms act as the facts, and piece unification finds substitutions
			// mapping the chosen atoms onto them.
			ListLiteralsDB rdb = new ListLiteralsDB(renamed.getHead(), new PieceUnificationMaker(renamed, bodyRule));
			Iterable<Substitution> it = rdb.findSolution(list.first);

			boolean got = false;
			
			//Q'-Separator - separator between Q' and the rest of the rule
			getSeparator(list.first,list.second,bodyRule.getHead());
			
			for(Substitution solution:it) {
				if(LOGGER.isLoggable(Level.FINEST)){
					LOGGER.finest("====== Trying "+solution);
				}

				boolean ok = true;
				// First filter: a frontier variable may not map to a plain variable that is
				// outside the frontier and not frozen. Function terms are accepted.
				for (Variable v : frontier) {
					if (solution.contains(v)) {
						Term t = solution.get(v);
						if (!frontier.contains(t) && !(t instanceof FTerm) && !((Variable) t).isFrozen()) {

							if(LOGGER.isLoggable(Level.FINEST)){
								LOGGER.finest("Error:: 0 Discarded " + v + " <-- " + t
										+ (t.getTag() != null ? t.getTag() : ""));
							}

							ok = false;
						}
					}
				}

				if (ok) {
					// Second filter: a variable marked frontier or separator must map to a
					// function term, a frozen variable, or a frontier-marked variable. The first
					// violation ends the scan.
					for(Variable v : solution){
						
						VariableStatusTag ruleMark = v.getRuleMark();
						if (ruleMark != null && (ruleMark.isFrontier() || ruleMark.isSeparator())) {	
							Term t = solution.get(v);
							ok = false;
							
							if(t instanceof Variable){
								Variable new_name = (Variable)t;
								VariableStatusTag newMark = new_name.getRuleMark(); 
								if(new_name.isFrozen() || (newMark != null && newMark.isFrontier()))
									ok=true;
							}
							
							if(t instanceof FTerm)ok = true;
							if (ok == false) {
								
								if(LOGGER.isLoggable(Level.FINEST)){
									LOGGER.finest("Error:: Discarded " + v + ruleMark + " <-- " + t
										+ (t.getTag() != null ? t.getTag() : ""));
								}

								break;
							}
						}
					}
				}
				if(ok) {
					got = true;
					// Worked case: query q(X) :- p(X), r(X), with p(X) chosen and a rule p(Y) :-
					// s(Y), gives head q(X) and body s(Y), r(X). Applying Y to X then yields q(X)
					// :- s(X), r(X).
					Rule res = new Rule();
					res.getHead().addAll(bodyRule.getHead());
					res.getBody().addAll(renamed.getBody());
					res.getBody().addAll(list.second);
	
					res = (Rule) res.apply(solution);
		
					result.add(res);	
				}
				
			}
			if(!got && LOGGER.isLoggable(Level.FINER)) {
				LOGGER.finest("Error:: Cannot rewrite");
			}
			
		}
		return result;
	}
	
	/**
	 * Collects the variables of the chosen atoms and marks each one that also occurs in the
	 * remaining atoms or the query head as a separator. The separator checks in rewrite read these
	 * tags.
	 */
	private List<Variable> getSeparator(List<FTerm> first, Collection<FTerm> second,Collection<FTerm> head) {
		ArrayList<Variable> variables = new ArrayList<Variable>();
		for(FTerm t:first) {
			t.getVariables(variables);
		}
		
		ArrayList<Variable> separators = new ArrayList<Variable>();
		for(Variable v:variables) {
			/*
			 * To be a separator, the variable must appear in the other part of the rule
			 * 
			 * "separator: Let q0' =t1 ^...^ tk^ a set of F-atoms from Φ, V  be the stable
			 *  variables for r and q0' ."
			 */
			if(contained(v, second,head)) {
				separators.add(v);
				// An existing tag keeps its other flags and just gains the separator flag.
				if(v.getTag()!= null) {
					v.getRuleMark().setSeparator(true);
				}else {				
					v.setTag(VariableStatusTag.SeparatorVar());
				}
			}else {
				// Variables that are not separators lose any tag, so marks left from an earlier
				// subset do not carry over.
				v.setTag(null);
			}
		}
		
		return separators;
	}

	/**
	 * True as soon as v occurs as a subterm of any atom in any of the given collections.
	 */
	private boolean contained(Variable v, Collection<FTerm> ... second){
		for(Collection<FTerm> list: second) {
			for(FTerm fTerm : list) { if(fTerm.findSubterm(v)) return true; }
		}
		return false;
	}

	public GeneralRewriter getRenamed(Context c) {

		// Rename all rules?

		new PieceUCQRewriter();
		
		// TODO : Is renamed?
		throw new RuntimeException("Implement getRenamed");

	}
}
