/*
 * Node for a labeled statement "label: instruction", which wraps the statement it names. The node
 * does not visit the wrapped instruction itself, so that is left to visitLabeledNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class LabeledNode extends InstructionNode {
    private String label;
    private InstructionNode instruction;

    public LabeledNode(ParserRuleContext ctx, String label, InstructionNode instruction) {
        super(ctx);
        this.label = label;
        this.instruction = instruction;
    }

    public String getLabel() {
        return label;
    }

    public InstructionNode getInstruction() {
        return instruction;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitLabeledNode(this);
    }
}
