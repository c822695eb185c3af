/*
 * Node for the conditional expression "condition ? ifTrue : ifFalse", holding the three operands
 * in source order. It extends ExpressionNode directly, not the binary node, and visiting
 * dispatches to visitTernaryExpressionNode, which receives all three.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class TernaryExpressionNode extends ExpressionNode {
    private ExpressionNode condition;
    private ExpressionNode ifTrue;
    private ExpressionNode ifFalse;

    public TernaryExpressionNode(ParserRuleContext ctx, ExpressionNode condition, ExpressionNode ifTrue, ExpressionNode ifFalse) {
        super(ctx);
        this.condition = condition;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    public ExpressionNode getCondition() {
        return condition;
    }

    public ExpressionNode getIfTrue() {
        return ifTrue;
    }

    public ExpressionNode getIfFalse() {
        return ifFalse;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitTernaryExpressionNode(this);
    }
}
