/*
 * Assignment node whose operator kind selects plain or compound assignment, dispatched to
 * visitAssignmentNode with both operands held by BinaryExpressionNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Plain and compound assignment; the left operand is the object written.
 */
public class AssignmentExpressionNode extends BinaryExpressionNode {
    /**
     * EQUAL is plain assignment; each other kind is the compound form, such as += for ADD, named
     * after its operator.
     */
    public enum AssignmentType {
        EQUAL, MULT, DIV, MOD, ADD, SUB, SHIFT_LEFT, SHIFT_RIGHT, AND, OR, XOR
    }

    private AssignmentType oper;

    public AssignmentExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right, AssignmentType oper) {
        super(ctx, left, right);
        this.oper = oper;
    }

    public AssignmentType getAssignmentType() {
        return oper;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitAssignmentNode(this);
    }
}
