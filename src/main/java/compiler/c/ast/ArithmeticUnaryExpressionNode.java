/*
 * Unary arithmetic, bitwise or logical operator applied to one operand, dispatched to
 * visitArithmeticUnaryNode; the operator kind is fixed at construction and has no setter.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ArithmeticUnaryExpressionNode extends UnaryExpressionNode {
    /**
     * Unary plus and minus, bitwise negation (~) and logical not (!).
     */
    public enum UnaryOper {
        PLUS, MINUS, NEG, NOT
    }

    /**
     * Which of the four operators applies; a visitor switches on it to pick the code it emits.
     */
    private UnaryOper oper;

    public ArithmeticUnaryExpressionNode(ParserRuleContext ctx, ExpressionNode operand, UnaryOper oper) {
        super(ctx, operand);
        this.oper = oper;
    }

    public UnaryOper getOper() {
        return oper;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitArithmeticUnaryNode(this);
    }
}
