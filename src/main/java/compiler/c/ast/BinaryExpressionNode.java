/*
 * Shared base for two-operand expressions. Both operands are fixed at construction and have no
 * setters. Subclasses supply the visit dispatch and, for some kinds, an operator field.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class BinaryExpressionNode extends ExpressionNode {
    private ExpressionNode left;
    private ExpressionNode right;

    public BinaryExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right) {
        super(ctx);
        this.left = left;
        this.right = right;
    }

    public ExpressionNode getLeftOperand() {
        return left;
    }

    public ExpressionNode getRightOperand() {
        return right;
    }
}
