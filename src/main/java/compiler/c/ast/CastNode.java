/*
 * Cast node that stores its operand and, at construction, takes the target type as the node's own
 * expression type; dispatched to visitCastNode.
 */
package compiler.c.ast;

import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class CastNode extends ExpressionNode {
    /**
     * The expression being converted; its own getType is the source type, while the node's getType
     * is the target type.
     */
    private ExpressionNode expression;

    /**
     * The type of the node is the type cast to.
     */
    public CastNode(ParserRuleContext ctx, ExpressionNode expression, Type type) {
        super(ctx);
        this.expression = expression;
        setType(type);
    }

    public ExpressionNode getExpression() {
        return expression;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitCastNode(this);
    }
}
