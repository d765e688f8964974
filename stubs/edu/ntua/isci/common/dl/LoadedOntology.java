// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.common.dl;

import java.util.List;

import logic.core.Rule;
import logic.program.OntologyRulesReader;

/** An ontology file that was read and parsed, kept as the project's rules. */
public class LoadedOntology {
	private final List<Rule> rules;

	private LoadedOntology(List<Rule> rules) {
		this.rules = rules;
	}

	/**
	 * Throws when the file cannot be read or parsed.
	 */
	public static LoadedOntology createFromString(String path) {
		OntologyRulesReader reader = new OntologyRulesReader();
		reader.load(path, null);
		return new LoadedOntology(reader.getRules());
	}

	public List<Rule> getRules() {
		return rules;
	}
}
