package logic.program.reasoners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Substitution;
import logic.core.UnificationMaker;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;
import logic.utils.FreePair;
import logic.utils.Pair;
import logic.utils.RewritingListeners;

/**
 * Decides containment between rules by searching for a homomorphism. Observers receive the results
 * of queued pair checks.
 */
public class ContainmentChecker extends Observable{
	
	private static final Logger LOGGER = Logger.getLogger(ContainmentChecker.class.getName());
	
	/**
	 * A rule's head is stored as an atom under this reserved predicate, so a homomorphism must map
	 * the head terms as well as the body.
	 */
	private static final String _ANSWER = "?_answer";
	
	private HashMap<Rule, FactsDB> queriesDBs = new HashMap<Rule, FactsDB>();
	
	private Queue<Pair<Rule>> queriesToCheck = new LinkedList<Pair<Rule>>();
	
	private RewritingListeners listeners = new RewritingListeners("ContainmentChck");
	
	/**
	 * r1 is cloned before being loaded as the literal database. An empty result means no
	 * homomorphism from r1 to r2 exists.
	 */
	public Iterable<Substitution> homomorphismCheck(Rule r1,Rule r2){
		UnificationMaker m = new SimpleUnificationMaker();
		RuleLiteralsDB db1 = new RuleLiteralsDB(r1.clone(), m);
		return db1.findRuleSolution(r2);
	}

	/**Check if exists an homomorphism from r1 to r2*/
	public boolean containmentCheck(Rule r1, Rule r2) {
		
		//The homomorphism checking is done
		
		Iterator<Substitution> iterator = homomorphismCheck(r1,r2).iterator();
		
		// Only the existence of a first solution matters; the rest are never enumerated.
		boolean hasNext = iterator.hasNext();
		
		//Log the containment
		if(hasNext && LOGGER.isLoggable(Level.FINER))
			LOGGER.finer(r2.toString()+" >= "+r1.toString());
		
		//Report the Substitution
		if(hasNext && LOGGER.isLoggable(Level.FINEST))
			LOGGER.finest(" Substitution = "+iterator.next());
		
		return hasNext;
	
	}
	
	/** It will create a new query from a Rule,
	 * the old query(head) will be added as another ?ANSWER query 
	 */
	private List<FTerm> getQuery(Rule r2) {
		ArrayList<FTerm> q = new ArrayList<FTerm>();
		if(!r2.getHead().isEmpty()){
			q.add(new FTerm(_ANSWER, r2.getHeadAtom().getSubTerms()));
		}
		for (FTerm fTerm : r2.getBody()) {
			q.add(fTerm);
		}
		return q;
	}
	
	private FactsDB getOrBuildFactsDB(Rule r1){
		FactsDB db;
		if(!queriesDBs.containsKey(r1)){
			db = new HashMapFactsDB(new SimpleUnificationMaker());
			
			if(!r1.getHead().isEmpty()){
				db.addFact(new FTerm(_ANSWER, ((FTerm) r1.getHeadAtom().freeze()).getSubTerms()));
			}
			
			for (FTerm fTerm : r1.getBody()) {
				db.addFact((FTerm) fTerm.freeze());
			}
		}
		else{
			db = queriesDBs.get(r1);
		}
		return db;
	}
	
	public void checkLater(Pair<Rule>... pairs){
		synchronized (queriesToCheck) {
			for (Pair<Rule> pair : pairs) {
				queriesToCheck.add(pair);
			}
		}
	}
	
	public void checkLater(Rule...rules){
		checkLater(getPairs(rules));
	}
	
	private @SuppressWarnings("unchecked")
	Pair<Rule>[] getPairs(Rule... rules) {
		// Builds every ordered pair of distinct rules, in both directions. For example, 3 rules
		// give 3*2 = 6 pairs; 0 or 1 rule gives none.
		Pair<Rule>[] pairs = new Pair[rules.length*(rules.length-1)];
		int pos = 0;
		for (int i = 0; i < rules.length; i++) {
			Rule rule1 = rules[i];
			for (int j = 0; j < rules.length; j++) {
				if(i==j)continue;
				Rule rule2 = rules[j];
				pairs[pos++] = new Pair<Rule>(rule1, rule2);
			}
		}
		
		return pairs;
	}
	
	/**
	 * Changes both collections in place and returns oldset with the surviving new rules appended.
	 * newset's iterator must support remove().
	 */
	public Collection<Rule> addRules(Collection<Rule> oldset,Collection<Rule> newset,Context c) {
		
		//Remove the redundancy inside the new rules
		Iterator<Rule> iterator = newset.iterator();
		
		l1:while(iterator.hasNext()){
			Rule rule = iterator.next();
			// Every new rule starts tagged to be expanded; the tag is overwritten only if the rule
			// is dropped.
			rule.setTag(StatusInfo.toExpand());
			
			Iterator<Rule> iterator2 = newset.iterator();
			
			while(iterator2.hasNext()){
				Rule other = iterator2.next();
				
				if(other == rule) continue;
				
				// containmentCheck(rule, other) holds when rule maps into other, so rule is the
				// one dropped. Of two equivalent new rules, the first reached is dropped and the
				// other survives.
				boolean check = containmentCheck(rule, other);
				if(check){
					//Remove the second one = rule
					iterator.remove();
					
					rule.setTag(StatusInfo.removed().setAdditionalProperty("REASON", other));
					listeners.removed(rule);
					
					continue l1;
				}
			}
		}
		
		//Remove the redundancy between all the new rules and all the old rules
		l2:for (Iterator<Rule> it = newset.iterator(); it.hasNext();) {
			Rule rule = it.next();
			
			for (Iterator<Rule> it2 = oldset.iterator(); it2.hasNext();) {
				Rule ruleOld = it2.next();
				
				//The new rule is subsumed, remove it.
				boolean check1 = containmentCheck(rule, ruleOld);
				boolean check2 = containmentCheck(ruleOld, rule);
				
				if(check1 && !check2){
					//rule, is removed because is subsumed and is more specific
					it.remove();
					
					rule.setTag(StatusInfo.removed().setAdditionalProperty("REASON", ruleOld));
					continue l2;
				}
				
				//The old rule is subsumed by the new one, remove the old one.
				if(!check1 && check2){
					it2.remove();
					ruleOld.setTag(StatusInfo.removed().setAdditionalProperty("REASON", rule));
					listeners.removed(ruleOld);
				
				}
				
				//If both are equivalent, remove the one 
				//with the greater number of atoms in the body
				if(check1 && check2){
					
					// Equivalent rules: the one with fewer body atoms stays. On a tie the new rule
					// is dropped. A surviving new rule takes over the old rule's tag.
					if(rule.getBody().size()<ruleOld.getBody().size()){
						it2.remove();
						rule.setTag(ruleOld.getTag());
						ruleOld.setTag(StatusInfo.removed().setAdditionalProperty("REASON", rule));
						listeners.removed(ruleOld);
						continue l2;
					}
					else{
						it.remove();
						rule.setTag(StatusInfo.removed().setAdditionalProperty("REASON", ruleOld));
						
						// The new rule is gone, so there is nothing more to compare it with.
						break;
					}
					
				}
				
			}
			
			
		}
		
	
		//The final condition : Add already checked, must be the last operation always!
		oldset.addAll(newset);
		return oldset;
	}

	public void checkQueue() {
		
		while(true){
			// dequeue a pair to be checked, under the lock that checkLater holds
			Pair<Rule> pair;
			synchronized (queriesToCheck) {
				pair = queriesToCheck.poll();
			}
			if(pair == null) break;
			
			boolean res = containmentCheck(pair.first,pair.second);		
			
			// java.util.Observable ignores notifyObservers unless setChanged() is called first.
			setChanged();
			notifyObservers(new FreePair(pair,res));
		
		}
		
	}
	
	public RewritingListeners getListeners() {
		return listeners;
	}

	public void setListeners(RewritingListeners listeners) {
		this.listeners = listeners;
	}
}
