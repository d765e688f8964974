/*
 * A logic variable, identified by its name and an index that renaming sets, with a transient
 * frozen flag and an optional VariableStatusTag held in the term tag. equals and hashCode use only
 * name and index, so neither the frozen flag nor the tag changes identity. Under a substitution a
 * variable becomes a clone of its binding, or stays itself when unbound. Unification goes to the
 * UnificationMaker, and matching always succeeds by recording a binding.
 */
package logic.core;

import java.util.AbstractCollection;

public class Variable extends Term implements Comparable<Term>{
	private String name;
	private long index;
	private transient boolean frozen;

	public Variable(String name){
		this.name=name;
		this.index=0;
		this.frozen=false;
	}
	public Variable(String name, long index){
		this.name=name;
		this.index=index;
		this.frozen=false;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public int getArity() {
		return 0;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit index into an int by xoring its two halves, as Long.hashCode does.
		result = prime * result + (int) (index ^ (index >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Variable other = (Variable) obj;
		if (index != other.index)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	public long getIndex() {
		return index;
	}
	public void setIndex(long index) {
		this.index = index;
	}

	@Override
	public Term applyInternal(Substitution s) {
		if(s.contains(this)){
			// Returns a clone of the bound term, so the result does not share the object stored in
			// the substitution.
			return s.get(this).clone();
		}
		return this;
	}

	@Override
	public Term renameInternal(long index) {
		// This runs on the copy made by Term.rename, so changing the index in place leaves the
		// caller's variable as it was.
		this.setIndex(index);
		return this;
	}

	@Override
	public Variable clone(){
		// Builds a new Variable rather than using Term.clone, which would drop the tag, then
		// copies the frozen flag and a clone of the rule mark.
		Variable variable=new Variable(name, index);
		VariableStatusTag ruleMark = getRuleMark();
		
		variable.frozen=frozen;
		
		if(ruleMark!=null) 
			variable.setTag(ruleMark.clone());
		
		return variable;
	}
	
	@Override
	public boolean unify(Term other,Substitution sigma, UnificationMaker umaker) {
		return umaker.makeUnification(this, other, sigma);
	}
	@Override
	public boolean match(Term other, Substitution substitution) {
		// A variable matches any term: the binding to other is recorded and true is returned.
		substitution.add(this, other);
		return true;
	}

	@Override
	public String toString() {
		if(index>0){
			// For example, name X with index 3 and frozen prints "X_3*"; with index 0 and not
			// frozen it prints "X".
			return name+"_"+index+(frozen?"*":"");
		}else{
			return name+(frozen?"*":"");
		}
	}
	@Override
	public boolean findSubterm(Term other) {
		return false;
	}
	
	@Override
	public Term freeze(boolean b) {
		this.frozen=b;
		return this;
	}
	
	@Override
	public AbstractCollection<Variable> getVariables(AbstractCollection<Variable> list){
		list.add(this);
		return list;
	}

	@Override
	public int compareTo(Term obj) {
		// Variables order by name, then by descending index, so X_5 sorts before X_2. Any
		// non-variable argument makes the variable sort first.
		if(obj instanceof Variable){
			Variable o=(Variable) obj;
			int diff=name.compareTo(o.name);
			if(diff==0){
				if(this.index==o.index){
					return 0;
				}else if(this.index<o.index){
					return 1;
				}else{
					return -1;
				}
			}
			return diff;
		}else{
			return -1;
		}
	}
	
	public VariableStatusTag getRuleMark() {
		return (VariableStatusTag) getTag();
	}
	
	public VariableStatusTag getOrBuildRuleMark(){
		// The mark is created and stored on first request, so callers can set its flags in place.
		if(getTag()==null){
			VariableStatusTag tag = new VariableStatusTag();
			setTag(tag);
			return tag;
		}else{
			return getRuleMark();
		}
	}
	
	public boolean isFrozen() {
		return frozen;
	}
	
	public String getCleanName(){
		// For example, "?x" yields "x"; a name without a leading "?" comes back unchanged.
		return name.startsWith("?") ? name.substring(1) : name;
	}

}
