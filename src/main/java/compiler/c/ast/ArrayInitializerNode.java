/*
 * Node for an array initializer that holds only its parse context, dispatched to
 * visitArrayInitializerNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ArrayInitializerNode extends Node {
    public ArrayInitializerNode(ParserRuleContext ctx) {
        super(ctx);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitArrayInitializerNode(this);
    }
}
