// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.common.dl;

import java.util.Map;

/**
 * Access to a loaded ontology with presentation settings. This stand-in always presents entities
 * by their short names, as the project's rules reader does, so the settings are only kept.
 */
public class LoadedOntologyAccess {
	public static final String PRESENTATION_TYPE = "presentation-type";
	public static final String SIMPLE_SHORT_FORM = "simple-short-form";

	private final LoadedOntology ontology;
	private final Map<String, Object> properties;

	public LoadedOntologyAccess(LoadedOntology ontology, Map<String, Object> properties) {
		this.ontology = ontology;
		this.properties = properties;
	}
}
