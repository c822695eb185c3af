package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class PlaceNode extends Node {
    /**
     * The address is set only by the constructor. A PLACE node is neither a statement nor an
     * expression.
     */
    private int address;

    /**
     * The PLACE pragma: what follows it goes at the given address.
     */
    public PlaceNode(ParserRuleContext ctx, int address) {
        super(ctx);
        this.address = address;
    }

    public int getAddress() {
        return address;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitPlaceNode(this);
    }
}
