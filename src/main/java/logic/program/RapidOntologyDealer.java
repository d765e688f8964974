/*
 * Answers conjunctive queries over an ontology by handing them to a DLRapid rewriting engine and
 * turning the results into this program's Rule objects. The calls must come in order: load parses
 * the ontology; loadQueries or an answer overload supplies the queries; answer imports the
 * ontology as DL-Lite, rewrites each query and filters the rewritings; getRewritings then returns
 * the result. toClause and toRule translate between Rule/FTerm and the engine's Clause/Atom, and
 * every argument becomes a variable. The program and each query's rewritings are printed to
 * standard output.
 */
package logic.program;

import com.yucasolutions.utils.collections.ListUtils;

import edu.ntua.isci.common.dl.LoadedOntology;
import edu.ntua.isci.common.dl.LoadedOntologyAccess;
import edu.ntua.isci.common.lp.Atom;
import edu.ntua.isci.common.lp.Clause;
import edu.ntua.isci.common.lp.ClauseParser;
import edu.ntua.isci.common.lp.Predicate;
import edu.ntua.isci.common.lp.Term;
import edu.ntua.isci.qa.algorithm.ComputedRewriting;
import edu.ntua.isci.qa.algorithm.LowExpressivityException;
import edu.ntua.isci.qa.algorithm.Stats;
import edu.ntua.isci.qa.algorithm.rapid.dllite.DLRapid;
import edu.ntua.isci.qa.lp.theory.FCTheory;
import edu.ntua.isci.qa.owl.OWL2LogicTheory;
import edu.ntua.isci.qa.utils.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Variable;

public class RapidOntologyDealer extends IOntologyRewriter{

	 /**
	  * Static, so a load on any instance replaces the ontology that every instance imports on its
	  * next answer.
	  */
	 private static LoadedOntology ontRef;
	 private List<Clause> queries;
	 private Map<String, Object> 	props = new HashMap<String, Object>();
	 private LoadedOntologyAccess 	loa;
	 private DLRapid 				engine;
	 /**
	  * One list of non-redundant rewritings per query, at the same index as in queries; each
	  * answer call rebuilds it.
	  */
	 private ArrayList<Clause>[] 	rewritings;
	 /**
	  * Converted rewritings that passed the frontier check; null until answer has run.
	  */
	 private List<Rule> 			answers;
	 
	  
	    /**
	     * Short-form presentation is set for the access object made in load, and the engine is
	     * created once and reused by every answer call.
	     */
	    public RapidOntologyDealer() {
	    	props.put(LoadedOntologyAccess.PRESENTATION_TYPE
	                , LoadedOntologyAccess.SIMPLE_SHORT_FORM);
	        this.engine = DLRapid.createFastUnfoldRapid();
	    }
	    @Override
	    public void load(String ontologyPath,String aboxname) {
	        try {
	            // On failure the exception is rethrown, so no earlier ontology is answered over.
	            ontRef = LoadedOntology.createFromString(ontologyPath);
	            loa = new LoadedOntologyAccess(ontRef, props);
	        }
	        catch (Exception e) {
	            throw new IllegalArgumentException("Cannot load the ontology " + ontologyPath, e);
	        }
	    }
	    
	    @Override
	    public void loadQueries(String qpath) {
	    	 // Each call discards earlier queries. Lines starting with % are skipped and every
	    	 // other line is parsed. A read error is rethrown.
	    	 queries = new ArrayList<Clause>();
	         ClauseParser cp = new ClauseParser("<-", "?", ".");
	         BufferedReader qbf = null;
	         try {
	             qbf = new BufferedReader(new FileReader(qpath));
	             String qline;
	             while ((qline = qbf.readLine()) != null) {
	                 if (qline.startsWith("%")) {
	                     // Do nothing. It's a comment.
	                     continue;
	                 }
	                 queries.add(cp.parseClause(qline));
	             }
	         } catch (IOException e) {
	             throw new UncheckedIOException(e);
	         } finally {
	             if (qbf != null) {
	                 try {
	                     qbf.close();
	                 } catch (IOException e) {
	                     e.printStackTrace();
	                 }
	             }
	         }
	    }
	    
	   
	    
	    @Override
	    public void addQueryRules(List<Rule> qrules) {
	    	
	        // Only rules whose isDLLite check holds are converted with toClause and added to the
	        // engine's current theory; the others are marked but otherwise ignored.
	        if (ListUtils.hasInfo(qrules)) {
	            qrules.forEach(r -> {
	            	r.mark(0);
	                if (r.isDLLite()) {
	                    engine.getCurrentTheory().addClause(toClause(r));
	                }
	            });
	        }
	    }
	    
	    @Override
	    public void setAnswersPath(String path) {
	    	// do nothing
	    }
	   
	   
	    @Override
	    public void linkConstraints(String cpath){
	      // do nothing
	    }

	    
	   
	    
	    @Override
	    public void answer() {
	    	// Sized from queries, so loadQueries or another answer overload must have set them
	    	// first; if queries is unset, this line throws a NullPointerException.
	    	rewritings = new ArrayList[queries.size()];
	     	String engineName = engine.getEngineName();
	         
	         
	         try {
	             // An ontology the engine cannot take as DL-Lite fails the answering, so no earlier or
	             // missing rewritings are handed on.
	             engine.importOntology(ontRef, loa, OWL2LogicTheory.DL_LITE);
	         } catch (LowExpressivityException ex) {
	             throw new IllegalArgumentException(ex);
	         }
	         FCTheory lp = engine.getCurrentTheory();
	         
	         System.out.println("Logic program size: " + lp.getClauses().size());
	      
	         Utils.printObjectArrayList(
	                 System.out
	                 , " PROGRAM (" +lp.getClauses().size()+")"
	                 , lp.getSortedClauses()
	         );
	         
	         // Each query is rewritten on its own, and its filtered rewritings go to the same
	         // index, so rewritings[j] belongs to queries.get(j).
	         for (int j=0; j<this.queries.size(); j++) {
	        	 
	             Clause query= this.queries.get(j);
	             query.reset();
	             System.out.println("Query " + (j + 1) + " : " + query);
	             Stats st = new Stats();
	                 ComputedRewriting res = engine.computeRewritings(query, true);
	                 rewritings[j]=res.getFilteredRewritings();
	                 Stats rst = res.getStatistics();
	                 st.addIterationTimes(rst.qrewriteTime, rst.qcheckTime, rst.qmatchTime);
	                 st.finishIteration(
	                         res.getAllComputedRewritings().size(), res.getFilteredRewritings().size(), 0);
	                 Utils.printObjectArrayList(
	                         System.out
	                         , engineName + " - NON REDUNDANT "
	                         , rewritings[j]
	                 );
	        	 
	        	
	         }
	         
	         // convert rewritings (clauses to rules)
	         answers= new ArrayList<Rule>();
	         // The rewritings of all queries are flattened into one answers list in query order,
	         // so the list no longer shows which query a rule came from.
	         for (int i=0; i<rewritings.length;i++) {
	        	 for(Clause x: rewritings[i]) {
	        		
	        		 Rule r= toRule(x);
	        		 
	        		 r.mark(0);
	        		 // keep only answers whose frontier still holds all head variables
	        		 List<Variable> frontier = r.getFrontier();
	        		 // Rewritings failing the check are reported on stderr and not returned.
	        		 if (ListUtils.containsAll(frontier, r.getHead().first().getVariables())) {
	        			 answers.add(r);
	        		 } else {
	        			 System.err.println("Lossing some variables [in rapid] : " + r);
	        		 }
	        	 }
	         }
	         
	    	
	         System.out.println("FINISHED.");
	         
	    	  
	    }

	@Override
	public void answer(Collection<Rule> q) {
		// Replaces the stored queries with the converted rules, so a later answer() reruns these,
		// not the file queries.
		// convert rules to clauses
		
		queries=ListUtils.transform(q, query->toClause(query));
		
		
		answer();
	}
	
	@Override
	public void answer(int queryIndex) {
		
		// Keeps only the chosen query, so this and later answer() calls cover just that one, and
		// an index outside the list throws IndexOutOfBoundsException. For example, with three
		// loaded queries answer(1) keeps only the second, and it then sits at index 0.
		this.queries=Arrays.asList(this.queries.get(queryIndex));
		this.answer();
	}
    
	/**
	 * Varargs form of answer(Collection), so the given rules replace the stored queries.
	 */
	public void answer(Rule... q){
	 	   answer(Arrays.asList(q));
    }

    @Override
    public List<Rule> getRewritings(){
       return answers; 
    }
    
    
    /**
     * Keeps each atom's predicate name and names every argument "?" plus the clause variable's
     * name; for example, Q(x) <- R(x,y) becomes head Q(?x) with body R(?x,?y). Every argument is
     * cast to the library's Variable, so any other kind of term throws ClassCastException.
     */
    public static Rule toRule(Clause cs) {
    	Rule r = new Rule();
    	Atom headAtom = cs.getHead();
    	Function<Term, Variable> function = x-> new Variable("?"+((edu.ntua.isci.common.lp.Variable)x).getName());
    	List<Variable> headVars = ListUtils.transform(Arrays.asList(headAtom.getArguments().getTerms()),function );
		
    	r.addToHead(new FTerm(headAtom.getPredicate().getName(),headVars));
		
		for (Atom bodyAtom : cs.getBody()) {
			List<Variable> bodyVars = ListUtils.transform(Arrays.asList(bodyAtom.getArguments().getTerms()),function );
			
			r.addToBody(new FTerm(bodyAtom.getPredicate().getName(),bodyVars));
		}
    	
    	return r;
    }
    
    
    /**
     * Only the first head atom is used, and an empty head is replaced by a term named _answer.
     * Each argument must be a logic.core.Variable, and its clean name becomes the clause variable.
     * Each predicate's arity is its argument count, so a head with two variable arguments gives a
     * predicate of arity 2 under the same symbol.
     */
    public static Clause toClause(Rule r) {
    	
       	Function<logic.core.Term, Term> function = x-> new edu.ntua.isci.common.lp.Variable(((Variable)x).getCleanName());
    	
    	FTerm h = r.getHead().isEmpty()?new FTerm("_answer"):r.getHead().first();
   	 
		List<Term> l = ListUtils.transform(h.getSubTerms(),function);
		Atom headAtom = new Atom(new 
				Predicate(h.getSymbol(),l.size()), l.toArray(new Term[0]));
    	
		Collection<Atom> bodyAtoms = ListUtils.transform(r.getBody(), t-> {
			
			List<Term> a = ListUtils.transform(t.getSubTerms(),function);
			
			return new Atom(new Predicate(t.getSymbol(),a.size()),a.toArray(new Term[0]));
		});
		
    	return new Clause(headAtom, bodyAtoms);
    }

  
 }
