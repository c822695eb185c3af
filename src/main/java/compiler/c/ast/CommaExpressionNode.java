/*
 * Comma operator node dispatched to visitCommaNode; in C the left operand is evaluated first and
 * its value is discarded.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class CommaExpressionNode extends BinaryExpressionNode {
    public CommaExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right) {
        super(ctx, left, right);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitCommaNode(this);
    }
}
