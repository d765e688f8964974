package logic.program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import logic.core.Rule;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.reasoners.FactsDB;
import logic.program.reasoners.HashMapFactsDB;

/**
 * What actions are built into and run on: the facts, the rules, named values, and the indices that
 * rename rules apart.
 */
public class Context {
	private FactsDB facts;
	private List<Rule> rules = new ArrayList<Rule>();
	private HashMap<String, Object> references = new HashMap<String, Object>();
	private long index = 0;

	public Context() {
		this(new HashMapFactsDB(new SimpleUnificationMaker()));
	}

	public Context(FactsDB facts) {
		this.facts = facts;
	}

	public FactsDB getFacts() {
		return facts;
	}

	public void addRule(Rule rule) {
		rules.add(rule);
	}

	/**
	 * The live list of the rules built so far.
	 */
	public List<Rule> getAllRules() {
		return rules;
	}

	public void addReferenceValue(String name, Object value) {
		references.put(name, value);
	}

	public Object getReferenceValue(String name) {
		return references.get(name);
	}

	/**
	 * 1, 2, 3, ...; index 0 is left for plain names.
	 */
	public long getNewIndex() {
		return ++index;
	}
}
