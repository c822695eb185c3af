/*
 * Node for a bitwise operation on two operands, dispatched to visitBitwiseNode, with the operator
 * fixed at construction.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Bitwise and, or and exclusive or, and the shifts.
 */
public class BitwiseExpressionNode extends BinaryExpressionNode {
    /**
     * Compound assignments such as &= are AssignmentType kinds of AssignmentExpressionNode, not
     * values of this enum.
     */
    public enum BitwiseOperation {
        AND, OR, XOR, SHIFT_LEFT, SHIFT_RIGHT
    }

    private BitwiseOperation oper;

    public BitwiseExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right, BitwiseOperation oper) {
        super(ctx, left, right);
        this.oper = oper;
    }

    public BitwiseOperation getOper() {
        return oper;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitBitwiseNode(this);
    }
}
