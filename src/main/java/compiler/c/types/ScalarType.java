/*
 * Base class for pointer and primitive types that may carry a compile-time constant value; a null
 * value means no constant is known.
 */
package compiler.c.types;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class ScalarType extends Type {
    private Integer constantValue;

    protected ScalarType() {
        this.constantValue = null;
    }

    protected ScalarType(Integer constValue) {
        super();
        this.constantValue = constValue;
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    @Override
    public boolean hasConstantValue() {
        return this.constantValue != null;
    }

    public int getConstantValue() {
        // Without a constant this returns Integer.MAX_VALUE, so callers should check
        // hasConstantValue first.
        return this.constantValue != null ? this.constantValue : Integer.MAX_VALUE;
    }

    public void setConstantValue(final Integer value) {
        constantValue = value;
    }

    public abstract void setConstantValue(final int value, final ParserRuleContext ctx);
}
