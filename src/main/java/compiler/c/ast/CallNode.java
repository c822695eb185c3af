/*
 * Function call node holding the called expression and its argument sequence, dispatched to
 * visitCallNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class CallNode extends ExpressionNode {
    private ExpressionNode called;
    private SequenceNode arguments;

    public CallNode(ParserRuleContext ctx, ExpressionNode called, SequenceNode arguments) {
        super(ctx);
        this.called = called;
        this.arguments = arguments;
    }

    /**
     * The callee is typed as any expression, so calls through a function pointer also use this
     * node.
     */
    public ExpressionNode getCalled() {
        return called;
    }

    public SequenceNode getArguments() {
        return arguments;
    }

    /**
     * Casts the i-th element of the argument sequence to ExpressionNode, so every argument is
     * expected to be an expression.
     */
    public ExpressionNode getArgument(int i) {
        return (ExpressionNode) arguments.get(i);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitCallNode(this);
    }
}
