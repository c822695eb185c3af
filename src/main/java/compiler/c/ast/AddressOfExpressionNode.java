/*
 * Node for taking the address of its single operand, dispatched to visitAddressOfNode; the operand
 * goes to the UnaryExpressionNode constructor.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class AddressOfExpressionNode extends UnaryExpressionNode {
    public AddressOfExpressionNode(ParserRuleContext ctx, ExpressionNode operand) {
        super(ctx, operand);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitAddressOfNode(this);
    }
}
