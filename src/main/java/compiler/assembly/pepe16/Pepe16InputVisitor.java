package compiler.assembly.pepe16;

import compiler.CompiledProgram;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Second pass of the assembler, run after the EQU pass: it walks the program in order, gives
 * every label its address and records the address and size of every instruction and directive,
 * and of every PLACE. Words and instructions start at even addresses; labels waiting for the next
 * item move with it when it is aligned.
 */
public class Pepe16InputVisitor extends Pepe16BaseVisitor<Void> {
    protected Pepe16Assembler asm;

    public Pepe16InputVisitor(Pepe16Assembler assembler) {
        this.asm = assembler;
    }

    @Override
    public Void visitStartBlock(Pepe16Parser.StartBlockContext ctx) {
        // The start block, before any PLACE, begins at address 0.
        asm.setCurrentAddress(0);
        visitChildren(ctx);
        registerBlock(0);
        return null;
    }

    @Override
    public Void visitBlock(Pepe16Parser.BlockContext ctx) {
        // An address that does not evaluate skips the whole block, its labels and items included.
        Integer address = asm.visit(ctx.place_statement().literal());
        if (address == null) {
            return null;
        }
        // The check comes before the mask, so -2 counts as even and becomes FFFEH.
        if (address % 2 != 0) {
            asm.getErrorMessageBuilder().putOddPlaceAddress(ctx.place_statement());
            return null;
        }
        // Hexadecimal literals from 8000H up are read as negative words; as an address they are
        // taken unsigned.
        address &= 0xFFFF;
        // Labels before a PLACE belong to the previous block and must not move with this block's
        // first item.
        purgePendingLabels();
        asm.setCurrentAddress(address);
        // The PLACE itself gets the block's start address and a size of 0.
        setItem(ctx.place_statement(), 0);
        if (ctx.blockBody() != null) {
            ctx.blockBody().accept(this);
        }
        registerBlock(address);
        return null;
    }

    /** Registers the block from start to the current address, if it holds anything. */
    protected void registerBlock(int start) {
        // The range is inclusive: 4 bytes at 100 cover 100 to 103. A block that takes no space is
        // not registered.
        if (asm.getCurrentAddress() > start) {
            asm.registerBlock(start, asm.getCurrentAddress() - 1);
        }
    }

    @Override
    public Void visitLabel(Pepe16Parser.LabelContext ctx) {
        String name = ctx.IDENTIFIER().getText();
        // registerSymbol returns false for a name already defined. The first definition keeps its
        // value, and its line goes into the message.
        if (!asm.registerSymbol(name, asm.getCurrentAddress(), ctx.getStart().getLine(),
                CompiledProgram.ProgramSymbolTypes.LABEL_SYMBOL)) {
            asm.getErrorMessageBuilder().putDuplicateDefinition(name, ctx, asm.getSymbol(name).getLine());
        }
        return null;
    }

    /** The labels defined since the last item move by delta. */
    protected void shiftPendingLabels(int delta) {
        asm.updateLabelValue(delta);
    }

    protected void purgePendingLabels() {
        asm.purgeLatestLabels();
    }

    /**
     * Places an item at the current address, first moving to an even address if the item holds
     * words, and advances past it.
     */
    private void placeItem(ParserRuleContext ctx, int size, boolean words) {
        if (words && asm.getCurrentAddress() % 2 != 0) {
            asm.incrementCurrentAddress(1);
            // A label just before a word item must point at the aligned item. A label at 5 before
            // a WORD moves to 6.
            shiftPendingLabels(1);
        }
        purgePendingLabels();
        setItem(ctx, size);
    }

    private void setItem(ParserRuleContext ctx, int size) {
        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        asm.setParseTreeSize(ctx, size);
        asm.incrementCurrentAddress(size);
    }

    @Override
    public Void visitInstruction(Pepe16Parser.InstructionContext ctx) {
        placeItem(ctx, getInstructionSize(ctx), true);
        return null;
    }

    /**
     * MOV with a memory constant takes 4 bytes, and so does MOV with a constant unless it is known
     * now to fit in a byte (a label defined further on is not known yet); the others take 2.
     */
    protected int getInstructionSize(Pepe16Parser.InstructionContext ctx) {
        if (ctx.operation() instanceof Pepe16Parser.MovMemLitContext) {
            return 4;
        }
        if (ctx.operation() instanceof Pepe16Parser.MovRegLitContext) {
            Integer value = evaluateQuietly(((Pepe16Parser.MovRegLitContext) ctx.operation()).literal());
            // This is decided on this pass only. A constant that is a label defined further on
            // gives null here and 4 bytes, even if its value would fit.
            return value != null && value >= -128 && value <= 127 ? 2 : 4;
        }
        return 2;
    }

    /** Evaluates a literal with undefined symbols giving null and no error. */
    protected Integer evaluateQuietly(Pepe16Parser.LiteralContext ctx) {
        // Errors are muted around this one evaluation only, so an undefined symbol gives null
        // without a message.
        asm.getErrorMessageBuilder().setAcceptErrors(false);
        Integer value = asm.visit(ctx);
        asm.getErrorMessageBuilder().setAcceptErrors(true);
        return value;
    }

    /** The EQU gets an address too, so that a block holding only EQUs has a known end. */
    @Override
    public Void visitEqu_statement(Pepe16Parser.Equ_statementContext ctx) {
        setItem(ctx, 0);
        return null;
    }

    @Override
    public Void visitWord_directive(Pepe16Parser.Word_directiveContext ctx) {
        // Two bytes per literal, so WORD 1, 2, 3 takes 6.
        placeItem(ctx, 2 * ctx.literal().size(), true);
        return null;
    }

    @Override
    public Void visitLock_directive(Pepe16Parser.Lock_directiveContext ctx) {
        placeItem(ctx, 2, true);
        return null;
    }

    @Override
    public Void visitTable_directive(Pepe16Parser.Table_directiveContext ctx) {
        // TABLE 3, 2 reserves 5 words, which is 10 bytes.
        placeItem(ctx, 2 * sumOf(ctx.literal()), true);
        return null;
    }

    @Override
    public Void visitStack_directive(Pepe16Parser.Stack_directiveContext ctx) {
        placeItem(ctx, 2 * sumOf(ctx.literal()), true);
        return null;
    }

    /** The number of words reserved by TABLE and STACK; undefined values are reported and count 0. */
    private int sumOf(List<Pepe16Parser.LiteralContext> literals) {
        int sum = 0;
        for (Pepe16Parser.LiteralContext literal : literals) {
            Integer value = asm.visit(literal);
            sum += value == null ? 0 : value;
        }
        return sum;
    }

    @Override
    public Void visitString_directive(Pepe16Parser.String_directiveContext ctx) {
        int size = ctx.literal().size();
        for (Pepe16Parser.StringContext string : ctx.string()) {
            // Each literal is one byte and each string adds its own size. There is no alignment,
            // so the next word item may need a padding byte.
            size += string.size;
        }
        placeItem(ctx, size, false);
        return null;
    }

    @Override
    public Void visitControl_directive(Pepe16Parser.Control_directiveContext ctx) {
        // This takes no space but still aligns, so labels before it end up on an even address.
        placeItem(ctx, 0, true);
        return null;
    }

    @Override
    public Void visitCline_directive(Pepe16Parser.Cline_directiveContext ctx) {
        // CLINE takes no space and neither aligns nor releases the pending labels.
        setItem(ctx, 0);
        return null;
    }
}
