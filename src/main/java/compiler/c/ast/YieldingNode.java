package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class YieldingNode extends InstructionNode {
    private InstructionNode instruction;
    /**
     * yield and wait are separate flags, so both or neither may be set. With neither, the node
     * only wraps instruction.
     */
    private boolean yield;
    private boolean wait;

    /**
     * A statement that a YIELD or a WAIT pragma may precede.
     */
    public YieldingNode(ParserRuleContext ctx, InstructionNode instruction, boolean yield, boolean wait) {
        super(ctx);
        this.instruction = instruction;
        this.yield = yield;
        this.wait = wait;
    }

    public InstructionNode getInstruction() {
        return instruction;
    }

    public boolean hasPragmaYield() {
        return yield;
    }

    public boolean hasPragmaWait() {
        return wait;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitYieldingNode(this);
    }
}
