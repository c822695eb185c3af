/*
 * Break statement with no stored target; a visitor must track the enclosing loop or switch.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class BreakNode extends InstructionNode {
    public BreakNode(ParserRuleContext ctx) {
        super(ctx);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitBreakNode(this);
    }
}
