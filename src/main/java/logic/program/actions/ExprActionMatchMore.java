/*
 * Chains a match onto another unify-or-match action. execute runs the left action first and, only
 * if it succeeded, matches the left action's unified term against rightTerm under the same
 * substitution. On success that substitution becomes this action's result, and the unified term is
 * the left term with it applied. Otherwise the action is marked not unified and null is returned.
 * build is passed on to the left action.
 */
package logic.program.actions;

import logic.core.Substitution;
import logic.core.Term;
import logic.program.Context;

public class ExprActionMatchMore extends UnifyMatchAction {

    private UnifyMatchAction leftTerm;
    private Term rightTerm;

    public ExprActionMatchMore(UnifyMatchAction leftTerm, Term rightTerm) {
        this.leftTerm = leftTerm;
        this.rightTerm = rightTerm;
    }

    @Override
    public void build(Context c) {
        leftTerm.build(c);
    }

    @Override
    public Object execute(Context c) {
        leftTerm.execute(c);

        if (leftTerm.isUnified()) {
            // The left action's substitution object is reused rather than copied, so after a
            // success both actions hold the same substitution.
            Substitution unifier = leftTerm.getSubstitution();
            this.setUnified(leftTerm.getUnifiedTerm().match(this.rightTerm, unifier));

            if (this.isUnified()) {
                setSubstitution(unifier);
                setUnifiedTerm(leftTerm.getUnifiedTerm().apply(unifier));
                System.out.println("## matches " + unifier);
                return unifier;
            } else {
                System.out.println("## no matching for");
                System.out.println(leftTerm.toString() + " := " + this.rightTerm.toString());
                return null;
            }
        } else {
            this.setUnified(false);
            return null;
        }

    }

    /**
     * @return the leftTerm
     */
    public UnifyMatchAction getLeftTerm() {
        return leftTerm;
    }

    /**
     * @param leftTerm the leftTerm to set
     */
    public void setLeftTerm(UnifyMatchAction leftTerm) {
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
