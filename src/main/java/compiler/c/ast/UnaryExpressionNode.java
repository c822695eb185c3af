/*
 * Base for one-operand expressions that holds the operand; it declares no visit, so each concrete
 * subclass supplies its own dispatch.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class UnaryExpressionNode extends ExpressionNode {
    private ExpressionNode operand;

    public UnaryExpressionNode(ParserRuleContext ctx, ExpressionNode operand) {
        super(ctx);
        this.operand = operand;
    }

    public ExpressionNode getOperand() {
        return operand;
    }
}
