/*
 * Unifies leftTerm with rightTerm using a fresh substitution and a new SimpleUnificationMaker on
 * each execute; the context is ignored and build does nothing. On success the substitution is
 * returned and stored, together with leftTerm after applying it. On failure both terms are printed
 * and null is returned.
 */
package logic.program.actions;

import logic.core.Substitution;
import logic.core.Term;
import logic.core.unification.SimpleUnificationMaker;
import logic.program.Context;

public class ExprActionUnifySimple extends UnifyMatchAction {

    private Term leftTerm;
    private Term rightTerm;

    public ExprActionUnifySimple(Term leftTerm, Term rightTerm) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
    }

    public void build(Context c) {
    }

    public Object execute(Context c) {
        Substitution unifier = new Substitution();
        setUnified(this.leftTerm.unify(this.rightTerm, unifier, new SimpleUnificationMaker()));

        // A failure only clears the flag and leaves the substitution and unified term of any
        // earlier run in place, so only isUnified tells whether they are current.
        if (isUnified()) {
            System.out.println("## unifies " + unifier);
            setSubstitution(unifier);
            setUnifiedTerm(leftTerm.apply(unifier));
            return unifier;
        } else {
            System.out.println("## no unifier for");
            System.out.println(leftTerm.toString() + " := " + this.rightTerm.toString());
            return null;
        }
    }

    /**
     * @return the leftTerm
     */
    public Term getLeftTerm() {
        return leftTerm;
    }

    /**
     * @param leftTerm the leftTerm to set
     */
    public void setLeftTerm(Term leftTerm) {
        this.leftTerm = leftTerm;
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
