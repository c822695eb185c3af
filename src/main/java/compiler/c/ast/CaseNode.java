/*
 * Case or default label of a switch together with the statement it labels; the label used in the
 * generated code is filled in later through setLabel.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class CaseNode extends InstructionNode {
    private IntegerNode value;
    private InstructionNode content;
    /**
     * Null until setLabel is called, so a visitor must set it before any pass reads it to emit
     * jumps.
     */
    private String label;

    /**
     * A default label has the value Integer.MAX_VALUE.
     */
    public CaseNode(ParserRuleContext ctx, IntegerNode value, InstructionNode content) {
        super(ctx);
        this.value = value;
        this.content = content;
    }

    public IntegerNode getValue() {
        return value;
    }

    public InstructionNode getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitCaseNode(this);
    }
}
