/*
 * Node for the subtraction operator -, holding only its two operands; visiting dispatches to
 * visitSubNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class SubExpressionNode extends BinaryExpressionNode {
    public SubExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right) {
        super(ctx, left, right);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitSubNode(this);
    }
}
