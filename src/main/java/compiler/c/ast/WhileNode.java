/*
 * Node for a while loop, holding the loop condition and a body that is a single InstructionNode;
 * the node does not visit either child itself, so that is left to visitWhileNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class WhileNode extends InstructionNode {
    private ExpressionNode condition;
    private InstructionNode instruction;

    public WhileNode(ParserRuleContext ctx, ExpressionNode condition, InstructionNode instruction) {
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

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitWhileNode(this);
    }
}
