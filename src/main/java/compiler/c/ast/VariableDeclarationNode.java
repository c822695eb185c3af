package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class VariableDeclarationNode extends DeclarationNode {
    /**
     * Typed as Node, not ExpressionNode, so a braced list fits. Callers must check its class and
     * allow for null.
     */
    private Node initializer;

    /**
     * The initializer is null, an ExpressionNode or, for a braced list, a SequenceNode.
     */
    public VariableDeclarationNode(ParserRuleContext ctx, DeclarationNode declaration, Node initializer) {
        super(ctx, declaration);
        this.initializer = initializer;
    }

    public Node getInitializer() {
        return initializer;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitVariableDeclarationNode(this);
    }
}
