/*
 * Turns the parse tree into commands of the compiled program, as the last of the three visitor
 * passes the assembler runs. Each block opens a new ProgramBlock, and each instruction sets
 * currentAddress, which the operand visits below then use. Argument and no-argument instructions
 * become 16-bit words from buildInstr, while labels and control directives become directive
 * entries. Operands written as expressions are registered as expression symbols on first use, so
 * they can be referenced by symbol index.
 */
package compiler.assembly.pepe8;

import compiler.CompiledProgram;
import compiler.ProgramBlock;
import compiler.ProgramBlock.CommandOperandTypes;
import compiler.ProgramBlock.ProgramCommandTypes;
import compiler.assembly.pepe8.antlr4.Pepe8BaseVisitor;
import compiler.assembly.pepe8.antlr4.Pepe8Parser;

/**
 * Main visitor, compiles pepe8 instructions.
 */
public class Pepe8AssemblingVisitor extends Pepe8BaseVisitor<Void> {

    private Pepe8Assembler asm;
    private int currentAddress = 0;
    private CompiledProgram compProgram;
    private ProgramBlock currentBlock;

    public Pepe8AssemblingVisitor(Pepe8Assembler assembler, CompiledProgram compiled) {
        this.asm = assembler;
        this.compProgram = compiled;
    }

    /**
     * A plain integer literal is typed by its base: 2, 10 or 16, and any other base gives null.
     * Anything else counts as a symbol reference, and an expression is registered here first.
     */
    private CommandOperandTypes getType(Pepe8Parser.LiteralContext ctx) {
        if (!ctx.expr && ctx.isInt) {
            switch (ctx.base) {
                case 2:
                    return CommandOperandTypes.BINARY_LITERAL;
                case 10:
                    return CommandOperandTypes.DECIMAL_LITERAL;
                case 16:
                    return CommandOperandTypes.HEXADECIMAL_LITERAL;
            }
            return null;
        }
        else {
            registerExpression(ctx);
            return CommandOperandTypes.SYMBOL_REFERENCE;
        }
    }

    /**
     * For a plain integer the stored index is the literal's own value. Otherwise it is the index
     * of the symbol named by the literal's text, so an expression must already have been
     * registered by getType.
     */
    private int getIndex(Pepe8Parser.LiteralContext ctx) {
        if (!ctx.expr && ctx.isInt) {
            return asm.visit(ctx);
        }
        else {
            return asm.getSymbol(ctx.getText()).getIndex();
        }
    }

    private void registerExpression(Pepe8Parser.LiteralContext ctx) {
        // Expression symbols are keyed by their source text, so repeated uses of the same text
        // share one symbol.
        if (ctx.expr && !asm.isSymbolRegistered(ctx.getText())) {
            asm.registerSymbol(ctx.getText(), asm.visit(ctx),
                    ctx.getStart().getLine(), CompiledProgram.ProgramSymbolTypes.EXPRESSION_SYMBOL);
        }
    }

    // ---------------------------- OVERRIDEN METHODS -------------------------------------------------------------------

    @Override
    public Void visitBlock(Pepe8Parser.BlockContext ctx) {
        currentBlock = compProgram.getNewProgramBlock(0);
        return visitChildren(ctx);
    }

    @Override
    public Void visitLabel(Pepe8Parser.LabelContext ctx) {
        currentBlock.addAsmDirective(ctx.getStart().getLine(),
                asm.getSymbol(ctx.IDENTIFIER().getText()).getValue(),
                0,
                ProgramCommandTypes.PRE_LABEL_COMMAND,
                CommandOperandTypes.SYMBOL_REFERENCE,
                asm.getSymbol(ctx.IDENTIFIER().getText()).getIndex());

        return null;
    }

    @Override
    public Void visitInstruction(Pepe8Parser.InstructionContext ctx) {
        // Unboxing throws if no address was recorded for this instruction in an earlier pass.
        currentAddress = asm.getParseTreeAddress(ctx);
        return visitChildren(ctx);
    }

    @Override
    public Void visitArg(Pepe8Parser.ArgContext ctx) {
        Integer res = asm.visit(ctx.literal());
        if (res == null) {
            return null;
        }

        int literal_oper = res;
        // The operand has to fit 8 bits, signed or unsigned, -128 to 255, because buildInstr keeps only 8 bits;
        // for example 300 is rejected with an 8-bit error.
        if (literal_oper >= -128 && literal_oper <= 255) {
            // Arguments run left to right, so getType registers an expression before getIndex
            // looks it up.
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress,
                    asm.buildInstr(ctx.opcode, literal_oper),
                    getType(ctx.literal()), getIndex(ctx.literal()));
            return null;
        }
        else {
            // Nothing is emitted for an out-of-range operand; the error alone stops assembly after
            // this pass.
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, 8);
        }
        return null;
    }

    @Override
    public Void visitNoArg(Pepe8Parser.NoArgContext ctx) {
        // The operand bits are zero and carry no symbol index.
        currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress,
                asm.buildInstr(ctx.opcode, 0),
                CommandOperandTypes.NO_OPER, 0);
        return null;
    }
    
    @Override
    public Void visitControl_directive(Pepe8Parser.Control_directiveContext ctx) {
        // The address and size were stored for this directive by an earlier pass; a missing size
        // is passed as null.
        currentBlock.addAsmDirective(ctx.getStart().getLine(),
                asm.getParseTreeAddress(ctx),
                asm.getParseTreeSize(ctx),
                ProgramCommandTypes.WAIT_COMMAND,
                CommandOperandTypes.NO_OPER,
                0);
        return null;
    }
}
