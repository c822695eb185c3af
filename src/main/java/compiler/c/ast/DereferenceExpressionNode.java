/*
 * Node for dereferencing its single operand through a pointer, dispatched to visitDereferenceNode;
 * the operand goes to UnaryExpressionNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class DereferenceExpressionNode extends UnaryExpressionNode {
    public DereferenceExpressionNode(ParserRuleContext ctx, ExpressionNode operand) {
        super(ctx, operand);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitDereferenceNode(this);
    }
}
