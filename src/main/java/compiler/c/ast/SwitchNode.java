/*
 * Node for a switch statement. The condition and body are given at construction, while the case
 * list is filled in later through setCases, so getCases returns null until that call has been
 * made.
 */
package compiler.c.ast;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

public class SwitchNode extends InstructionNode {
    private ExpressionNode condition;
    private InstructionNode instruction;

    public SwitchNode(ParserRuleContext ctx, ExpressionNode condition, InstructionNode instruction) {
        super(ctx);
        this.condition = condition;
        this.instruction = instruction;
    }

    public ExpressionNode getCondition() {
        return condition;
    }

    public InstructionNode getInstruction() {
        return instruction;
    }

    /**
     * This has no initializer and stays null until setCases runs, so any code that reads it must
     * run after the type checker.
     */
    private List<CaseNode> cases;

    /**
     * The cases are those found in the body by the type checker, the default one included.
     */
    public void setCases(List<CaseNode> cases) {
        this.cases = cases;
    }

    public List<CaseNode> getCases() {
        return cases;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitSwitchNode(this);
    }
}
