package compiler.c.ast;

import compiler.c.types.ArrayType;
import compiler.c.types.FunctionType;
import compiler.c.types.PointerType;
import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * An expression, with the type and lvalue mark the type checker gives it.
 */
public abstract class ExpressionNode extends InstructionNode {
    /**
     * Null until the type checker sets it. CastNode is the exception and sets it at construction.
     */
    private Type type;
    /**
     * False until set.
     */
    private boolean lvalue;

    public ExpressionNode(ParserRuleContext ctx) {
        super(ctx);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isLvalue() {
        return lvalue;
    }

    public void setLvalue(boolean lvalue) {
        this.lvalue = lvalue;
    }

    /**
     * An array used as a value becomes a pointer to its first element. The pointer keeps the array's
     * static mark, which tells where a static local array lives.
     */
    public void arrayToPointer() {
        if (type instanceof ArrayType) {
            PointerType pointer = new PointerType(((ArrayType) type).getElement());
            pointer.setStatic(type.isStatic());
            type = pointer;
            // The decayed value is an address computed from the array, not an object, so it cannot
            // be assigned to.
            lvalue = false;
        }
    }

    /**
     * A function used as a value becomes a pointer to the function.
     */
    public void functionToPointer() {
        if (type instanceof FunctionType) {
            type = new PointerType(type);
            // Same reasoning: a function address is a value, not an assignable object.
            lvalue = false;
        }
    }
}
