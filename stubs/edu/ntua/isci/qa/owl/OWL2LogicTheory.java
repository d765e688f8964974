// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.qa.owl;

/** The kinds of logic theory an ontology can be imported as. */
public enum OWL2LogicTheory {
	/** Axioms with one body atom and one head atom. */
	DL_LITE
}
