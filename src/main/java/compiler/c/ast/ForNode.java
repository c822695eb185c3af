/*
 * For loop node holding the initial clause, the condition, the step and the body, dispatched to
 * visitForNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ForNode extends InstructionNode {
    /**
     * Typed as an ExpressionNode, so the initial part is an expression and not a declaration.
     */
    private ExpressionNode clause;
    private ExpressionNode condition;
    /**
     * In C the step runs after the body on each iteration, so a continue inside the body goes to
     * the step before the condition.
     */
    private ExpressionNode step;
    private InstructionNode instruction;

    /**
     * An absent clause, condition or step is a NilNode.
     */
    public ForNode(ParserRuleContext ctx, ExpressionNode clause, ExpressionNode condition, ExpressionNode step, InstructionNode instruction) {
        super(ctx);
        this.clause = clause;
        this.condition = condition;
        this.step = step;
        this.instruction = instruction;
    }

    public ExpressionNode getClause() {
        return clause;
    }

    public ExpressionNode getCondition() {
        return condition;
    }

    public ExpressionNode getStep() {
        return step;
    }

    public InstructionNode getInstruction() {
        return instruction;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitForNode(this);
    }
}
