/*
 * Node for the remainder operator %, holding only its two operands; visiting dispatches to
 * visitModNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ModExpressionNode extends BinaryExpressionNode {
    public ModExpressionNode(ParserRuleContext ctx, ExpressionNode left, ExpressionNode right) {
        super(ctx, left, right);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitModNode(this);
    }
}
