/*
 * Node for the C operators ++ and --, one class for all four forms: incr is true for ++, and
 * postfix is true for x++ or x-- and false for ++x or --x; visiting dispatches to
 * visitIncrDecrNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class IncrDecrExpressionNode extends UnaryExpressionNode {
    private boolean incr;
    private boolean postfix;

    public IncrDecrExpressionNode(ParserRuleContext ctx, ExpressionNode operand, boolean incr, boolean postfix) {
        super(ctx, operand);
        this.incr = incr;
        this.postfix = postfix;
    }

    public boolean isIncr() {
        return incr;
    }

    public boolean isPostfix() {
        return postfix;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitIncrDecrNode(this);
    }
}
