/*
 * Compound statement that keeps its declarations and its instructions as two separate sequences,
 * dispatched to visitBlockNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class BlockNode extends InstructionNode {
    private SequenceNode declarations;
    private SequenceNode instructions;

    /**
     * Neither sequence is copied; the block holds the same SequenceNode objects the caller passes
     * in.
     */
    public BlockNode(ParserRuleContext ctx, SequenceNode declarations, SequenceNode instructions) {
        super(ctx);
        this.declarations = declarations;
        this.instructions = instructions;
    }

    public SequenceNode getDeclarations() {
        return declarations;
    }

    public SequenceNode getInstructions() {
        return instructions;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitBlockNode(this);
    }
}
