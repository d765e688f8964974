// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.common.dl;

import java.io.File;

import org.semanticweb.owlapi.apibinding.OWLManager;

/** An ontology file that was read and parsed. */
public class LoadedOntology {
	private final String path;

	private LoadedOntology(String path) {
		this.path = path;
	}

	/**
	 * Reads and parses the ontology at the given path.
	 *
	 * @throws Exception when the file cannot be read or parsed
	 */
	public static LoadedOntology createFromString(String path) throws Exception {
		File f = new File(path);
		if (!f.isFile() || !f.canRead()) {
			throw new java.io.FileNotFoundException("Cannot read ontology " + path);
		}
		OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(f);
		return new LoadedOntology(path);
	}

	/** The path the ontology was read from. */
	public String getPath() {
		return path;
	}
}
