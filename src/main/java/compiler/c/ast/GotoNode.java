/*
 * Goto node holding only the target label's name, dispatched to visitGotoNode; matching the name
 * to its label is left to a visitor.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class GotoNode extends InstructionNode {
    private String label;

    public GotoNode(ParserRuleContext ctx, String label) {
        super(ctx);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitGotoNode(this);
    }
}
