/*
 * Node for an integer constant; the constructor takes an int and boxes it, so getValue never
 * returns null for a node built here.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class IntegerNode extends ExpressionNode {
    private Integer value;

    public IntegerNode(ParserRuleContext ctx, int value) {
        super(ctx);
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitIntegerNode(this);
    }
}
