/*
 * Node for the logical operators && and ||, told apart by LogicOper; the two operands come from
 * BinaryExpressionNode, and visiting dispatches to visitLogicalNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class LogicalExpressionNode extends BinaryExpressionNode {
    public enum LogicOper {
        AND, OR
    }

    private LogicOper oper;

    public LogicalExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right, LogicOper oper) {
        super(ctx, left, right);
        this.oper = oper;
    }

    public LogicOper getOper() {
        return oper;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitLogicalNode(this);
    }
}
