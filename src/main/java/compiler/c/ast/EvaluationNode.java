/*
 * Statement node wrapping one expression, dispatched to visitEvaluationNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class EvaluationNode extends InstructionNode {
    /**
     * ExpressionNode already extends InstructionNode, so this wrapper is what marks a statement
     * whose value is discarded.
     */
    private ExpressionNode expression;

    /**
     * An expression statement, whose value is discarded.
     */
    public EvaluationNode(ParserRuleContext ctx, ExpressionNode expression) {
        super(ctx);
        this.expression = expression;
    }

    public ExpressionNode getExpression() {
        return expression;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitEvaluationNode(this);
    }
}
