/*
 * Chains a unification onto another action. The left action runs first; if it unified, its unified
 * term is unified with rightTerm through a SimpleUnificationMaker, extending the left action's
 * substitution. The resulting unified term is rightTerm with the substitution applied, not the
 * left term. If either the left action or this unification fails, this action is marked not
 * unified and returns null.
 */
package logic.program.actions;

import logic.core.Substitution;
import logic.core.Term;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;

public class ExprActionUnifyMore extends UnifyMatchAction{
    private UnifyMatchAction leftTerm;
    private Term rightTerm;
    

    public ExprActionUnifyMore(UnifyMatchAction leftTerm, Term rightTerm) {
        this.leftTerm = leftTerm;
        this.rightTerm=rightTerm;
    }

    @Override
    public void build(Context c ) {
        this.leftTerm.build(c);
 
    }


    @Override
    public Object execute(Context c) {
        this.leftTerm.execute(c);

        if (this.leftTerm.isUnified()) {
            Substitution unifier = this.leftTerm.getSubstitution();
            setUnified(this.leftTerm.getUnifiedTerm().unify(this.rightTerm,unifier,new SimpleUnificationMaker()));

            if (isUnified()) {
               System.out.println("## unifies " + unifier);
               setSubstitution(unifier);
               setUnifiedTerm(this.rightTerm.apply(unifier));
               return unifier;
            }
            else {
                System.out.println("## no unifier for");
                // The failure output shows the left action's unified term, not its original input.
                System.out.println(this.leftTerm.getUnifiedTerm().toString() + " := " + this.rightTerm.toString());   
                
                return null;
            }
            
        } else {
            setUnified(false);
             
            return null;
        }

    }

	/**
	 * @return the rightTerm
	 */
	public Term getRightTerm() {
		return rightTerm;
	}

	/**
	 * @param rightTerm the rightTerm to set
	 */
	public void setRightTerm(Term rightTerm) {
		this.rightTerm = rightTerm;
	}
    
}
