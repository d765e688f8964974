/*
 * Abstract base for logical terms. apply and rename clone the receiver first and then hand the
 * copy to the subclass hooks applyInternal and renameInternal, which may change it. Each term
 * carries an untyped tag that clone() resets. getVariables gathers variables through the abstract
 * collector into a fresh ArrayList.
 */
package logic.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

/**
 * A term is the most abstract class
 * that represents a logical object.
 */
public abstract class Term implements Cloneable {
	private Object tag;
	
	public abstract int getArity();
	
	public Term apply(Substitution s){
		// applyInternal may change the term it runs on, so it gets a copy from clone(). The result
		// is whatever the hook returns, which need not be that copy.
		Term t = clone();
		return t.applyInternal(s);
	}

	public Term rename(long index){
		Term t = clone();
		return t.renameInternal(index);
	}
	protected abstract Term applyInternal(Substitution s);
	protected abstract Term renameInternal(long index);

	@Override
	public Term clone() {
		Term clone=null;
		try {
			clone = (Term) super.clone();
			// The copy starts with no tag, so a subclass that keeps one, as Variable does with its
			// rule mark, has to set it again itself.
			clone.tag=null;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}
	
	public abstract boolean unify(Term other,Substitution sigma,UnificationMaker umaker);
	public abstract boolean match(Term other, Substitution substitution);
	public abstract boolean findSubterm(Term other);
	
	public abstract Term freeze(boolean b);
	/**
	 * freeze() and unFreeze() just call freeze(boolean) with true and false.
	 */
	public Term freeze(){return freeze(true);};
	public Term unFreeze(){return freeze(false);};
	
	public List<Variable> getVariables(){
		ArrayList<Variable> res=new ArrayList<Variable>();
		return (List<Variable>) getVariables(res);
	};
	public abstract AbstractCollection<Variable> getVariables(AbstractCollection<Variable> list);

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
