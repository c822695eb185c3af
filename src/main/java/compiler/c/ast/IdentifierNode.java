package compiler.c.ast;

import compiler.c.Symbol;
import compiler.c.types.ArrayType;
import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class IdentifierNode extends ExpressionNode {
    private String identifier;
    private Symbol symbol;

    public IdentifierNode(ParserRuleContext ctx, String identifier) {
        super(ctx);
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    /**
     * The name of an array, converted to a pointer, stands for the array's address, so its symbol is
     * replaced by an ADDRESS view of the array's symbol. The view reads the offset from the array's
     * symbol, because offsets are only set when the code is written.
     */
    @Override
    public void arrayToPointer() {
        if (getType() instanceof ArrayType) {
            // Kept in a local so the view below still reads the array's symbol after the field is
            // replaced.
            Symbol array = symbol;
            // Only these four getters read the array. Setters on the view change its own fields,
            // and the view's argument types stay null.
            symbol = new Symbol(array.getIdentifier()) {
                @Override
                public SymbolType getSymbolType() {
                    return SymbolType.ADDRESS;
                }

                @Override
                public Type getType() {
                    return array.getType();
                }

                @Override
                public boolean isGlobal() {
                    return array.isGlobal();
                }

                @Override
                public int getOffset() {
                    return array.getOffset();
                }
            };
        }
        // Must run after the check above, because super turns the type into a pointer and the
        // check would then fail.
        super.arrayToPointer();
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitIdentifierNode(this);
    }
}
