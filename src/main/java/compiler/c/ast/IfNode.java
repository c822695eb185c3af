/*
 * Conditional node with a condition, a then branch and an optional else branch, dispatched to
 * visitIfNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class IfNode extends InstructionNode {
    /**
     * Any expression may serve as the condition; in C a nonzero value selects the then branch.
     */
    private ExpressionNode condition;
    private InstructionNode ifTrue;
    private InstructionNode ifFalse;

    /**
     * The else branch is null when there is none.
     */
    public IfNode(ParserRuleContext ctx, ExpressionNode condition, InstructionNode ifTrue, InstructionNode ifFalse) {
        super(ctx);
        this.condition = condition;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    public ExpressionNode getCondition() {
        return condition;
    }

    public InstructionNode getIfTrue() {
        return ifTrue;
    }

    /**
     * Callers must test the result for null before passing it to visit, which calls a method on
     * the node it is given.
     */
    public InstructionNode getIfFalse() {
        return ifFalse;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitIfNode(this);
    }
}
