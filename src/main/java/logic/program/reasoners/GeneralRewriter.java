/*
 * Abstract base for rewriters: it holds the rules, the queries to rewrite, the resulting UCQ list
 * and two listener groups, while subclasses supply rewrite for a pair of rules and fill UCQ.
 * Callers set rules and queries first, run the rewriter, then read getUCQ.
 */
package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import logic.core.Rule;
import logic.program.Context;
import logic.program.ExprAction;
import logic.utils.RewritingListeners;
import logic.utils.Utils;

import ui.ProgressListeners;

public abstract class GeneralRewriter implements ExprAction {

	protected Collection<Rule> rules = new ArrayList<Rule>();
	
	private static final Logger LOGGER = Logger.getLogger(GeneralRewriter.class.getName());
	
	protected List<Rule> UCQ;
	
	protected Collection<Rule> queries = new ArrayList<Rule>();
	
	/**
	 * Both listener groups are named after the runtime subclass, because getClass() is evaluated
	 * for each new instance.
	 */
	protected RewritingListeners listeners = new RewritingListeners(getClass().getName());
	protected ProgressListeners progressListeners = new ProgressListeners(getClass().getName());
	
	public GeneralRewriter(){
	}
	
	public abstract List<Rule> rewrite(Rule r1, Rule r2, Context c);
	
	public void setQueries(Collection<Rule> queries){
		this.queries = new ArrayList<Rule>(queries);
	}

	/**
	 * Arrays.asList returns a fixed-size list backed by the array, whereas the collection overload
	 * copies into a new ArrayList that can grow.
	 */
	public void setQueries(Rule ... queries) {
		this.queries = Arrays.asList(queries);
	}
	
	public Collection<Rule> getRules() {
		return rules;
	}

	/**
	 * The given collection is stored itself, so later changes by the caller show up here.
	 */
	public void setRules(Collection<Rule> rules) {
		this.rules = rules;
	}

	public Collection<Rule> getQueries() {
		return queries;
	}

	public List<Rule> getUCQ() {
		return UCQ;
	}
	
	public RewritingListeners getRewritingListeners() {
		return listeners;
	}

	public ProgressListeners getProgressListeners() {
		return progressListeners;
	}
	
	protected void logStats(long timeSpent, int size) {
		String msg = "rewriting_size="+size+"\n"+
				"runtime="+Utils.getTimeFormat(timeSpent)+"\n"+
				"runtimems="+timeSpent+"\n";
		LOGGER.info("\n"+msg);
	}
	
	
}
