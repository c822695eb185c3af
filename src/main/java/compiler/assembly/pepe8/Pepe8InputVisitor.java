package compiler.assembly.pepe8;

import compiler.CompiledProgram;
import compiler.assembly.pepe8.antlr4.Pepe8BaseVisitor;
import compiler.assembly.pepe8.antlr4.Pepe8Parser;

/**
 * Second pass of the assembler, run after the EQU pass: it gives every label its address and
 * records the address and size of every instruction (one address each) and WAIT directive (none).
 */
public class Pepe8InputVisitor extends Pepe8BaseVisitor<Void> {
    private Pepe8Assembler asm;

    public Pepe8InputVisitor(Pepe8Assembler assembler) {
        this.asm = assembler;
    }

    @Override
    public Void visitBlock(Pepe8Parser.BlockContext ctx) {
        // Every block starts at address 0.
        asm.setCurrentAddress(0);
        return visitChildren(ctx);
    }

    @Override
    public Void visitLabel(Pepe8Parser.LabelContext ctx) {
        String name = ctx.IDENTIFIER().getText();
        if (!asm.registerSymbol(name, asm.getCurrentAddress(), ctx.getStart().getLine(),
                CompiledProgram.ProgramSymbolTypes.LABEL_SYMBOL)) {
            asm.getErrorMessageBuilder().putDuplicateDefinition(name, ctx, asm.getSymbol(name).getLine());
        }
        return null;
    }

    @Override
    public Void visitInstruction(Pepe8Parser.InstructionContext ctx) {
        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        // Each instruction takes exactly one address.
        asm.setParseTreeSize(ctx, 1);
        asm.incrementCurrentAddress(1);
        return null;
    }

    @Override
    public Void visitControl_directive(Pepe8Parser.Control_directiveContext ctx) {
        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        // The current address does not advance, so the directive shares the address of the item
        // after it.
        asm.setParseTreeSize(ctx, 0);
        return null;
    }
}
