package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ProcessNode extends Node {
    private ExpressionNode nInstancesExpression;
    /**
     * When this is absent, each instance gets ProgramNode's default stack size, the same size as
     * the main stack.
     */
    private ExpressionNode instanceStackSizeExpression;

    /**
     * The PROCESS pragma of a function; either expression is null when it is not given.
     */
    public ProcessNode(ParserRuleContext ctx, ExpressionNode nInstancesExpression, ExpressionNode instanceStackSizeExpression) {
        super(ctx);
        this.nInstancesExpression = nInstancesExpression;
        this.instanceStackSizeExpression = instanceStackSizeExpression;
    }

    public ExpressionNode getNInstancesExpression() {
        return nInstancesExpression;
    }

    public ExpressionNode getInstanceStackSizeExpression() {
        return instanceStackSizeExpression;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitProcessNode(this);
    }
}
