// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.qa.algorithm;

/** Thrown when an ontology cannot be imported into a theory of the asked kind. */
public class LowExpressivityException extends Exception {
	private static final long serialVersionUID = 1L;

	public LowExpressivityException(String message) {
		super(message);
	}
}
