/*
 * Tests containment between two atom lists. Frozen copies of query1's atoms are stored as facts in
 * a fresh database, and that database is searched for query2. execute prints each substitution
 * found and returns true if there is at least one. The Rule constructor puts an _answer atom
 * carrying the rule's head terms into each list, so a solution must also map one head onto the
 * other. getRenamed returns a copy with fresh variable names taken from the context.
 */
package logic.program.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.Term;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;
import logic.program.ExprAction;
import logic.program.reasoners.HashMapFactsDB;

public class Containment implements ExprAction{

	private List<FTerm> query1 = new ArrayList<FTerm>();
	private List<FTerm> query2;
	
	
	
	public Containment() {
		super();
		query2 = new ArrayList<FTerm>();
	}
	
	public Containment(FTerm headAtom) {
		this();
		this.query1.add(headAtom);
	}
	
	
	/**
	 * The caller's list itself becomes the body and is not copied, so later changes to either list
	 * show in both.
	 */
	public Containment(List<FTerm> body) {
		this();
		this.query2 = body;
		
	}
	
	public Containment(FTerm... body) {
		this();
		this.query2 = Arrays.asList(body);
		
	}
	
	/**
	 * Every element is cast to FTerm, so a term of any other kind throws ClassCastException.
	 */
	public Containment(List<Term> head, List<Term> body) {
		this();
		for (Term term : body) {query2.add((FTerm)term);}
		for (Term term : head) {query1.add((FTerm)term);}
		
	}
	

	@Override
	public void build(Context c) {
	}


	
	
	
	public Containment(Rule rule1, Rule rule2) {
		query1.add(new FTerm("_answer",rule1.getHeadAtom().getSubTerms()));
		query1.addAll(rule1.getBody());
	
		query2 = new ArrayList<FTerm>();
		query2.add(new FTerm("_answer",rule2.getHeadAtom().getSubTerms()));
		query2.addAll(rule2.getBody());
	}

	
	public List<FTerm> getHead() {
		return query1;
	}

	public void setHead(List<FTerm> head) {
		this.query1 = head;
	}

	public List<FTerm> getBody() {
		return query2;
	}

	public void setBody(List<FTerm> body) {
		this.query2 = body;
	}

	@Override
	public Object execute(Context c) {
		
		// create new c with a different db
		Context cc = new Context(new HashMapFactsDB(new SimpleUnificationMaker()));
		
		// add query1 to new db
		for (FTerm fTerm : query1) {
			
			cc.getFacts().addFact((FTerm)fTerm.freeze());
		}
		
		// find query2 in new cc
		Iterable<Substitution> it = cc.getFacts().findSolution(query2);
		
		boolean got = false;
		Iterator<Substitution> iterator = it.iterator();
		while (iterator.hasNext()) {
			// print only 
			System.out.println(iterator.next());
			got = true;
			
		}
		
		System.out.println(query1);
		System.out.println(query2);
		
		System.out.println("containment " + got);
		
		
		return got;
	}

	public Containment getRenamed(Context c) {
		
		// The same index renames every atom in both lists, and the result holds new lists rather
		// than this object's.
		long index = c.getNewIndex();
		
		Containment r = new Containment();
		
		for (FTerm t : this.query2) {
			r.getBody().add((FTerm)t.rename(index));
		}
		
		for (FTerm t : this.query1) {
			r.getHead().add((FTerm)t.rename(index));
		}
		
	    return r;
	}
	
}
