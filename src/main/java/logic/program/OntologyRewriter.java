package logic.program;

import java.io.FileNotFoundException;

import logic.core.SQLDealer;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.Option;

/** Answers queries given an ontology using query rewriting using ontological rules.
 * 
 */
public class OntologyRewriter  {
	IOntologyRewriter rewriter;

	/**
	 * @param args
	 * -o ontologyPath 	
	 * -c constraintsPath
	 * [-a Algorithm ]  e.g., linear, rapid, completo.
	 * -q queriesPath 
	 * -aboxname mysqldbname
	 * -eabox (sends Abox to SQL)
	 * -nconcepts (writes the negated concepts to the query file
	 * -apath path (path to the file where to write the answers to the queries)
	 * -qrewritings path (path to the output file containing the query rewritings)
	 * -qi 0 (rewrites and answers query[index])
	 */
	public static void main(String[] args) {
		OntologyRewriter program = new OntologyRewriter();
		CmdLineParser parser = new CmdLineParser(program);
		try {
			// Parsing calls the @Option setters and checks their depends and forbids rules before
			// run starts.
			parser.parseArgument(args);
			program.run();
		} catch (CmdLineException e) {
			// A bad command line prints the usage and returns normally, without the exit status 1
			// used for other failures.
			System.err.println(e.getMessage());
			parser.printUsage(System.err);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/*
	 * exportAbox gets priority over other options 
	 */
	private void run() {
		if (!tryingNegatedConcepts){
			switch (algorithm) {
			case "linear":
				rewriter = new OntologyDealer(ontologyPath);
				break;
			case "rapid":
				rewriter = new RapidOntologyDealer();
				break;
			case "completo":
			// An empty algorithm (the field default), "completo" and any unrecognised name all
			// fall through to here. erewriter stays null when -erewriter is not given.
			default:
				rewriter = new CompletoOntologyDealer(erewriter);
				break;
			}	
		}else{
			// Negated-concept export always uses CompletoOntologyDealer, ignoring -a and
			// -erewriter, because the cast further down requires that type.
			rewriter = new CompletoOntologyDealer();
		}

		// Abox export takes priority: the rewriter chosen above is left unused, and no queries are
		// loaded or answered.
		if (exportAbox) {
			OntologyRulesReader reader = new OntologyRulesReader();
			reader.setExportingAbox(true);
			reader.setGeneratingScript(generatingDBscript);
			// Without -aboxname, the database name is derived from the ontology path.
			if (aboxName == null)
				aboxName = SQLDealer.getDBName(ontologyPath);
			reader.load(ontologyPath, aboxName);
		} else {
			rewriter.load(ontologyPath, aboxName);
			rewriter.linkConstraints(constraintsPath);
			rewriter.setAnswersPath(answersPath);
			
			if (tryingNegatedConcepts) {
				// This cast holds only because the negated-concepts branch above always builds a
				// CompletoOntologyDealer; changing that choice makes it throw ClassCastException.
				((CompletoOntologyDealer) rewriter).exportNegatedConceptsAsQueries(queriesPath);

			} else {
				rewriter.loadQueries(queriesPath);
				// The default of -1, and any other negative index, answers every loaded query
				// instead of a single one.
				if (queryIndex >= 0){
					rewriter.answer(queryIndex);
				}
				else
					rewriter.answer();
				// Rewritings are written only when -qrewritings is given. A missing file is
				// printed but not rethrown, so the exit status stays 0.
				if (rewritingsPath != null){
					try {
						rewriter.exportRewritings(rewritingsPath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * An empty string, not null, so the switch in run never meets a null and picks the default
	 * case.
	 */
	private String algorithm = "";
	private String ontologyPath;
	/**
	 * -1 means no -qi was given.
	 */
	private int queryIndex = -1;
	private String queriesPath;
	private boolean exportAbox;
	private String aboxName;
	private boolean generatingDBscript;
	private String constraintsPath;
	private boolean tryingNegatedConcepts;
	private String answersPath;
	private String rewritingsPath;
	private String erewriter;

	public String getOntologyPath() {
		return ontologyPath;
	}

	/**
	 * @param ontologyPath
	 *            the ontologyPath to set
	 */
	@Option(name = "-o", usage = "The path of the ontology file")
	public void setOntologyPath(String ontologyPath) {
		this.ontologyPath = ontologyPath;
	}

	/**
	 * @return the queriesPath
	 */
	public String getQueriesPath() {
		return queriesPath;
	}

	/**
	 * @param queriesPath
	 *            the queriesPath to set
	 */
	@Option(name = "-q", usage = "The path of file with the queries")
	public void setQueriesPath(String queriesPath) {
		this.queriesPath = queriesPath;
	}

	/**
	 * @return the exportAbox
	 */
	public boolean isExportAbox() {
		return exportAbox;
	}

	/**
	 * @param exportAbox
	 *            the exportAbox to set
	 */
	@Option(name = "-eabox", usage = "Exports Abox inside ontology to SQL", depends = "-o")
	public void setExportAbox(boolean exportAbox) {
		this.exportAbox = exportAbox;
	}


	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * @param algorithm
	 *            the algorithm to set
	 */
	@Option(name = "-a", usage = "Algorithm used for rewriting (rapid)")
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}


	/**
	 * @return the queryIndex
	 */
	public int getQueryIndex() {
		return queryIndex;
	}

	/**
	 * @param queryIndex
	 *            the queryIndex to set
	 */
	@Option(name = "-qi", usage = "The index of the query to be rewritten.")
	public void setQueryIndex(int queryIndex) {
		this.queryIndex = queryIndex;
	}

	/**
	 * @return the constraintsPath
	 */
	public String getConstraintsPath() {
		return constraintsPath;
	}

	/**
	 * @param constraintsPath
	 *            the constraintsPath to set
	 */
	@Option(name = "-c", usage = "The path of the constraints queries")
	public void setConstraintsPath(String constraintsPath) {
		this.constraintsPath = constraintsPath;
	}

	/**
	 * @return the tryingNegatedConcepts
	 */
	public boolean isTryingNegatedConcepts() {
		return tryingNegatedConcepts;
	}

	/**
	 * Exports all the atomic concepts in negated atoms to a file whose path is
	 * provided by queriesPath ("-q" option).
	 * 
	 * @param tryingNegatedConcepts
	 *            the tryingNegatedConcepts to set
	 */
	@Option(name = "-nconcepts", usage = "Writes negated concepts to the queries file", depends = "-q")
	public void setTryingNegatedConcepts(boolean tryingNegatedConcepts) {
		this.tryingNegatedConcepts = tryingNegatedConcepts;
	}

	/**
	 * @return the aboxName
	 */
	public String getAboxName() {
		return aboxName;
	}

	/**
	 * @param aboxName the aboxName to set
	 */
	@Option(name = "-aboxname", usage = "The name of tha mysql DB containing the Abox assertions")
	public void setAboxName(String aboxName) {
		this.aboxName = aboxName;
	}

	/**
	 * @return the generatingDBscript
	 */
	public boolean isGeneratingDBscript() {
		return generatingDBscript;
	}

	/**
	 * @param generatingScripts the generatingDBscript to set
	 */
	@Option(name = "-dbscript", depends = "-eabox", usage = "generates a script with the SQL commands to reproduce the assertions DB")
	public void setGeneratingDBscript(boolean generatingScripts) {
		this.generatingDBscript = generatingScripts;
	}

	/**
	 * @return the answersPath
	 */
	public String getAnswersPath() {
		return answersPath;
	}

	/**
	 * @param answersPath the answersPath to set
	 */
	@Option(name = "-apath", depends = "-q", forbids ={"-eabox","-nconcepts"}, usage="File path to output the answers of the queries.")
	public void setAnswersPath(String answersPath) {
		this.answersPath = answersPath;
	}

	/**
	 * @return the rewritingsPath
	 */
	public String getRewritingsPath() {
		return rewritingsPath;
	}

	/**
	 * @param rewritingsPath the rewritingsPath to set
	 */
	@Option(name = "-qrewritings", depends = "-q", forbids ={"-eabox","-nconcepts"}, usage="File path to output the rewritings of the queries.")
	public void setRewritingsPath(String rewritingsPath) {
		this.rewritingsPath = rewritingsPath;
	}

	/**
	 * @return the erewriter
	 */
	public String getErewriter() {
		return erewriter;
	}

	/**
	 * @param erewriter the erewriter to set
	 */
	@Option(name = "-erewriter", depends = {"-q","-a"}, forbids ={"-eabox","-nconcepts"}, usage = "External Rewriter for COMPLETO.")
	public void setErewriter(String erewriter) {
		this.erewriter = erewriter;
	}

}
