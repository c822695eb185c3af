/*
 * Node for the sizeof operator, with its operand as the single child; visiting dispatches to
 * visitSizeofNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class SizeofExpressionNode extends UnaryExpressionNode {
    public SizeofExpressionNode(ParserRuleContext ctx, ExpressionNode operand) {
        super(ctx, operand);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitSizeofNode(this);
    }
}
