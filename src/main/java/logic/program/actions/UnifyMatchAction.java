package logic.program.actions;

import logic.core.Substitution;
import logic.core.Term;
import logic.program.ExprAction;

/**
 * Result state that chained actions read after execute: success flag, resulting term and bindings.
 * Before the first execute these are false, null and null.
 */
public abstract class UnifyMatchAction implements ExprAction {
    private boolean unified;
    private Term unifiedTerm;
    private Substitution substitution;


    /**
     * @return the unifiedTerm
     */
    public Term getUnifiedTerm() {
        return unifiedTerm;
    }

    /**
     * @param unifiedTerm the unifiedTerm to set
     */
    public void setUnifiedTerm(Term unifiedTerm) {
        this.unifiedTerm = unifiedTerm;
    }

    /**
     * @return the substitution
     */
    public Substitution getSubstitution() {
        return substitution;
    }

    /**
     * @param substitution the substitution to set
     */
    public void setSubstitution(Substitution substitution) {
        this.substitution = substitution;
    }

    /**
     * @return the unified
     */
    public boolean isUnified() {
        return unified;
    }

    /**
     * @param unified the unified to set
     */
    public void setUnified(boolean unified) {
        this.unified = unified;
    }
}
