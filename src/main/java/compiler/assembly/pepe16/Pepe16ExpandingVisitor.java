package compiler.assembly.pepe16;

import compiler.assembly.Symbol;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Third pass of the assembler, used when jumps too far for their displacement are to be replaced
 * (C programs): a conditional jump becomes the opposite jump over a long jump (4 bytes) or over a
 * jump through R10 (8 bytes), and JMP, CALL or CALLF becomes a jump through R10 (6 bytes). The
 * program is walked again, with the new sizes, until no jump grows, so that the addresses and
 * labels match what the assembling pass writes. Sizes only grow, so the walks come to an end.
 */
public class Pepe16ExpandingVisitor extends Pepe16InputVisitor {
    /**
     * These are the labels met since the last placed item. placeItem moves them when the item is
     * aligned, and then clears them.
     */
    private List<Symbol> pendingLabels = new ArrayList<>();
    private boolean changed;

    public Pepe16ExpandingVisitor(Pepe16Assembler assembler) {
        super(assembler);
    }

    @Override
    public Void visitProg(Pepe16Parser.ProgContext ctx) {
        // Only when expansion was requested, which CCompiler does. Otherwise this pass does
        // nothing and the sizes from the second pass stand.
        if (asm.fixJumpTooFar()) {
            do {
                changed = false;
                // Each walk restarts at address 0 and sets every label again, so label values
                // always come from the latest walk.
                asm.setCurrentAddress(0);
                visitChildren(ctx);
            } while (changed);
        }
        return null;
    }

    @Override
    public Void visitLabel(Pepe16Parser.LabelContext ctx) {
        Symbol label = asm.getSymbol(ctx.IDENTIFIER().getText());
        // The label was registered by the second pass, so only its value is updated here and no
        // duplicate check is made.
        label.setValue(asm.getCurrentAddress());
        pendingLabels.add(label);
        return null;
    }

    @Override
    protected void shiftPendingLabels(int delta) {
        for (Symbol label : pendingLabels) {
            label.setValue(label.getValue() + delta);
        }
    }

    @Override
    protected void purgePendingLabels() {
        pendingLabels.clear();
    }

    /** The blocks have been checked for overlaps by the second pass. */
    @Override
    protected void registerBlock(int start) {
    }

    @Override
    protected int getInstructionSize(Pepe16Parser.InstructionContext ctx) {
        int previousSize = asm.getParseTreeSize(ctx);
        // Keeping the size from the previous walk stops sizes from shrinking, which is what ends
        // the loop.
        int size = Math.max(previousSize, super.getInstructionSize(ctx));
        Pepe16Parser.OperationContext operation = ctx.operation();

        if (operation instanceof Pepe16Parser.CondJumpContext || operation instanceof Pepe16Parser.AbsoluteJumpContext) {
            Integer target = evaluateQuietly(operation.getRuleContext(Pepe16Parser.LiteralContext.class, 0));
            if (target != null) {
                // Instructions sit at even addresses.
                int jump = asm.getJumpAmmountFrom(target, (asm.getCurrentAddress() + 1) & ~1);
                if (operation instanceof Pepe16Parser.CondJumpContext) {
                    // For example, a jump of 200 gives 199, which fits within 0x7FF, so 4 bytes. A
                    // jump of 3000 gives 2999, so 8 bytes.
                    if (jump < -128 || jump > 127) {
                        // The long jump comes 2 bytes later, so its displacement is one word less.
                        size = Math.max(size, (jump - 1 >= -0x800 && jump - 1 <= 0x7FF) ? 4 : 8);
                    }
                } else if (jump < -2048 || jump > 2047) {
                    size = Math.max(size, 6);
                }
            }
        }
        // A grown instruction moves every later address, so jumps already checked in this walk may
        // now be too far and need another walk.
        if (size != previousSize) {
            changed = true;
        }
        return size;
    }
}
