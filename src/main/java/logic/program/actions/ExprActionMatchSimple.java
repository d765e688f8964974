/*
 * Matches leftTerm against rightTerm with a fresh substitution on each execute; the context is
 * ignored and build does nothing. On success the substitution is returned and stored, together
 * with leftTerm after applying it, as the action's result. On failure both terms are printed and
 * null is returned.
 */
package logic.program.actions;

import logic.core.Substitution;
import logic.core.Term;
import logic.program.Context;

public class ExprActionMatchSimple extends UnifyMatchAction {

    private Term leftTerm;
    private Term rightTerm;

    public ExprActionMatchSimple(Term leftTerm, Term rightTerm) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
    }

    public void build(Context c) {
    }

    public Object execute(Context c) {
        Substitution unifier = new Substitution();
        setUnified(this.leftTerm.match(this.rightTerm, unifier));

        // A failed match only clears the unified flag: substitution and unified term keep the
        // values of any earlier run, so they are current only while isUnified is true.
        if (isUnified()) {
            setSubstitution(unifier);
            setUnifiedTerm(leftTerm.apply(unifier));
            System.out.println("## matches " + unifier);
            return unifier;
        } else {
            System.out.println("## no matching for");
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
