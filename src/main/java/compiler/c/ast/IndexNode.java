/*
 * Node for an indexing expression base[index], with both operands kept as given; visiting
 * dispatches to visitIndexNode, which receives both parts through the getters.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class IndexNode extends ExpressionNode {
    private ExpressionNode base;
    private ExpressionNode index;

    public IndexNode(ParserRuleContext ctx, ExpressionNode base, ExpressionNode index) {
        super(ctx);
        this.base = base;
        this.index = index;
    }

    public ExpressionNode getBase() {
        return base;
    }

    public ExpressionNode getIndex() {
        return index;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitIndexNode(this);
    }
}
