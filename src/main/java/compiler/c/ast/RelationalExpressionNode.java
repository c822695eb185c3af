/*
 * Node for the ordering comparisons <, >, <= and >=, one RelationalType each, with equality not
 * among them. The operands come from BinaryExpressionNode, and visiting dispatches to
 * visitRelationalNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class RelationalExpressionNode extends BinaryExpressionNode {
    public enum RelationalType {
        LESSER_THAN, GREATER_THAN, LESSER_EQUAL, GREATER_EQUAL
    }

    private RelationalType oper;

    public RelationalExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right, RelationalType oper) {
        super(ctx, left, right);
        this.oper = oper;
    }

    public RelationalType getRelationalType() {
        return oper;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitRelationalNode(this);
    }
}
