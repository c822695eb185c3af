/*
 * Node for a return statement; a plain return holds a NilNode, whose type is void, so the value it
 * carries is an expression node either way.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ReturnNode extends InstructionNode {
    private ExpressionNode returnValue;

    /**
     * A return without a value has a NilNode.
     */
    public ReturnNode(ParserRuleContext ctx, ExpressionNode returnValue) {
        super(ctx);
        this.returnValue = returnValue;
    }

    public ExpressionNode getReturnValue() {
        return returnValue;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitReturnNode(this);
    }
}
