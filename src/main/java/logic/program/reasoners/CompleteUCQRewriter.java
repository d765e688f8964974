package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Logger;

import logic.core.Rule;
import logic.program.Context;

import ui.Progress;

/**
 * Rewrites queries in two stages. build() rewrites the headless rules (constraints) into a UCQ
 * with the wrapped rewriter. execute() resolves the queries against that UCQ, then rewrites the
 * result again with the regular rules.
 */
public class CompleteUCQRewriter extends GeneralRewriter {
	
	private static final Logger LOGGER = Logger.getLogger(CompleteUCQRewriter.class.getName());
	
	private GeneralRewriter rewriter; 
	
	//Rules without head (constraints) are kept apart from the regular rules
	protected List<Rule> constraints = new ArrayList<Rule>();
	
	ListHash<PieceKey,Rule> piecesConstraintsAtoms;
	
	private ContainmentChecker checker;
	
	public CompleteUCQRewriter(){}
	
	public CompleteUCQRewriter(GeneralRewriter rewriter){this();this.rewriter = rewriter;}
	
	public CompleteUCQRewriter(List<Rule> constraints, Rule...queries) {
		this(constraints, Arrays.asList(queries));
	}
	
	public CompleteUCQRewriter(List<Rule> rules, List<Rule> queries){
		this();
		splitRules(rules);
		this.queries = queries;
	}
	
	private void splitRules(Collection<Rule> rules){
		for (Rule rule : rules) {
			// Rules that report isQuerry() are treated as constraints; all others are regular
			// rules.
			if(rule.isQuerry()){
				constraints.add(rule);
			}
			else{
				this.rules.add(rule);
			}
		}
	}
	
	@Override
	public void setRules(Collection<Rule> rules){
		// Appends to the existing rule and constraint lists rather than replacing them, so calling
		// this twice with the same rules holds each rule twice.
		splitRules(rules);	
	}
	
	@Override
	public void build(Context c) {
		
		// The rule list starts empty, never null: without rules given, the context's are taken.
		if(rules.isEmpty()) setRules(c.getAllRules());
		
		//To notify that the rewriting will start now
		this.getProgressListeners().updateProgress(new Progress());
				
		//First Stage, Rewrite constraints, into a new UCQ which represents the constraints
		checker = new ContainmentChecker();
		checker.getListeners().addListener(listeners);
		// The wrapped rewriter must be set through the one-argument constructor or setRewriter()
		// before build(); the list constructors leave it null.
		rewriter.setRules(getRules());
		rewriter.build(c);
		rewriter.setQueries(constraints);
		rewriter.execute(c);
		// The rewritten constraints replace the original ones, so execute() works on the
		// constraint UCQ rather than on the raw headless rules.
		setConstraints(rewriter.getUCQ());
		
	}

	@Override
	public Object execute(Context c) {
		
		//1) Get rewritten queries by Full Resolution
		ResolutionUCQRewriter rrw = new ResolutionUCQRewriter(constraints, queries);
		rrw.getProgressListeners().addListener(getProgressListeners());
		rrw.getRewritingListeners().addListener(getRewritingListeners());
		rrw.build(c);
		rrw.execute(c);

		// Listeners are attached only now, so the constraint stage run in build() is not reported
		// to them.
		rewriter.getProgressListeners().addListener(getProgressListeners());
		rewriter.getRewritingListeners().addListener(getRewritingListeners());
		//2) Rewrite again the queries with the regular rewriter
		rewriter.setQueries(rrw.getUCQ());
		rewriter.setRules(getRules());
		rewriter.build(c);
		// Assumes the wrapped rewriter's execute() returns a List<Rule>.
		this.UCQ =  (List<Rule>) rewriter.execute(c);
		
		return UCQ;
		
	}

	private void reportRewriting(Rule erule,Rule q1,TreeSet<Rule> newset) {
		listeners.rewrote(erule,q1,newset);
	}
	
	public GeneralRewriter getRewriter() {
		return rewriter;
	}

	public void setRewriter(GeneralRewriter rewriter) {
		this.rewriter = rewriter;
	}

	public List<Rule> getConstraints() {
		return constraints;
	}

	public void setConstraints(List<Rule> constraints) {
		this.constraints = constraints;
	}

	@Override
	public List<Rule> rewrite(Rule r1, Rule r2, Context c) {
		return rewriter.rewrite(r1, r2, c);
	}

}
