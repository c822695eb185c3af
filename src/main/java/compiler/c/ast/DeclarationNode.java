package compiler.c.ast;

import compiler.c.Symbol;
import compiler.c.types.ArrayType;
import compiler.c.types.FunctionType;
import compiler.c.types.PointerType;
import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * A declared name and its type, as the declarator of a declaration gives them.
 */
public class DeclarationNode extends Node {
    private String identifier;
    private Type type;
    private Symbol symbol;

    /**
     * The type is null, or holds only the parts derived by the declarator; the base type from the
     * declaration specifiers is propagated into it later.
     */
    public DeclarationNode(ParserRuleContext ctx, String identifier, Type type) {
        super(ctx);
        this.identifier = identifier;
        this.type = type;
    }

    public DeclarationNode(ParserRuleContext ctx, DeclarationNode declaration) {
        // The type object is shared, not copied, so propagating into either node changes both.
        this(ctx, declaration.getIdentifier(), declaration.getType());
        // The symbol is shared too, so both nodes name the same declared object.
        this.symbol = declaration.getSymbol();
    }

    public String getIdentifier() {
        return identifier;
    }

    public Type getType() {
        return type;
    }

    /**
     * Sets the type if there is none yet; otherwise the innermost missing part of the type becomes
     * t.
     */
    public void propagateType(Type t) {
        if (type == null) {
            type = t;
        } else {
            // For int *p, the declarator gives a pointer with no target, and t = int fills it in.
            type.propagateType(t);
        }
    }

    /**
     * Unlike ExpressionNode.arrayToPointer, this does not carry over the array's static mark.
     */
    public void arrayToPointer() {
        if (type instanceof ArrayType) {
            type = new PointerType(((ArrayType) type).getElement());
        }
    }

    /**
     * Any other type, including a pointer already, is left as it is.
     */
    public void functionToPointer() {
        if (type instanceof FunctionType) {
            type = new PointerType(type);
        }
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    /**
     * A bare declaration only exists while the tree is built and is never visited.
     */
    @Override
    public void visit(ASTVisitor visitor) {
    }
}
