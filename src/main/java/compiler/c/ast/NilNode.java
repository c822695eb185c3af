package compiler.c.ast;

import compiler.c.types.VoidType;

import org.antlr.v4.runtime.ParserRuleContext;

public class NilNode extends ExpressionNode {
    /**
     * An absent expression or an empty statement; its type is void.
     */
    public NilNode(ParserRuleContext ctx) {
        super(ctx);
        // The type is set at construction, so this node is void before any type checking.
        setType(new VoidType());
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitNilNode(this);
    }
}
