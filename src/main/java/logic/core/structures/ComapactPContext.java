package logic.core.structures;

import logic.core.Rule;

/**
 * What a DAGTerm is rewritten within: the query it stands for and the rewriter that runs it.
 */
public class ComapactPContext {
	private Rule query;
	private CompactPRewriter compactPRewriter;

	public ComapactPContext(Rule query, CompactPRewriter compactPRewriter) {
		this.query = query;
		this.compactPRewriter = compactPRewriter;
	}

	public Rule getQuery() {
		return query;
	}

	public CompactPRewriter getCompactPRewriter() {
		return compactPRewriter;
	}
}
