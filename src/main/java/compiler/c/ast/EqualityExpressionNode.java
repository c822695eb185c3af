/*
 * Node for == and != between two operands, dispatched to visitEqualityNode, with one boolean
 * choosing which operator applies.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class EqualityExpressionNode extends BinaryExpressionNode {
    /**
     * True for == and false for !=, so one flag flip swaps the operator.
     */
    private boolean equal;

    /**
     * Compares for equality when equal is true, and for inequality otherwise.
     */
    public EqualityExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right, boolean equal) {
        super(ctx, left, right);
        this.equal = equal;
    }

    public boolean isEqual() {
        return equal;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitEqualityNode(this);
    }
}
