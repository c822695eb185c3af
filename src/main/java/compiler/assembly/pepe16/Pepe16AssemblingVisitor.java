/*
 * Walks a Pepe16 assembly parse tree and turns each label, directive and instruction into entries
 * of program blocks inside a CompiledProgram. It relies on the Pepe16Assembler for everything
 * computed earlier: evaluated literals through visit, parse-tree addresses and sizes, the symbol
 * table, opcode packing through buildInstr, and the error builder. Block visits set currentBlock
 * and instruction visits set currentAddress, and the specific instruction handlers then read both,
 * so a start block or block must be visited before any body element. endOfLastBlock carries the
 * end address of one block into the next, so contiguous PLACE regions stay in one program block.
 */
package compiler.assembly.pepe16;

import compiler.CompiledProgram;
import compiler.CompiledProgram.ProgramSymbolTypes;
import compiler.ProgramBlock;
import compiler.ProgramBlock.CommandOperandTypes;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Visit results carry no value. Output goes into currentBlock, and range or sign problems go to
 * the assembler's error builder instead of being thrown.
 */
public class Pepe16AssemblingVisitor extends Pepe16BaseVisitor<java.lang.Void> {
	
    /**
     * Shared with the earlier passes and consulted for every address, size, symbol and literal
     * value this pass needs.
     */
    private Pepe16Assembler asm;
    /**
     * Set by visitInstruction before its children are visited, so each instruction handler records
     * at the address of the instruction it belongs to. The long-jump expansions add byte offsets
     * of 2, 4 or 6 to it.
     */
    private int currentAddress = 0; //address of currently parsed instruction
    /**
     * End address of the most recent block or place region. It starts at -1 so the first PLACE
     * comparison does not match a non-negative address. visitBlockBody and visitPlace_statement
     * write it, and visitBlock only reads it.
     */
    private int endOfLastBlock = -1;
    
    private CompiledProgram compProgram;
    /**
     * Receives every directive and instruction entry. Only visitStartBlock replaces it, or
     * visitBlock when the new place address is not contiguous with the previous end.
     */
    private ProgramBlock currentBlock;
    
    public Pepe16AssemblingVisitor(Pepe16Assembler assembler, CompiledProgram compiled) {
        asm = assembler;
        compProgram = compiled;
    }
    
    /**
     * Classifies a literal operand and, for expressions, registers the expression as a symbol as a
     * side effect. Java evaluates arguments left to right, and callers pass getType before
     * getIndex, so the symbol exists by the time getIndex looks it up. Integer literals map by
     * base, e.g. base 16 gives HEXADECIMAL_LITERAL; any other base yields null.
     */
    private ProgramBlock.CommandOperandTypes getType(Pepe16Parser.LiteralContext ctx){
        if(ctx.expr || !ctx.isInt){
            registerExpression(ctx);
            return CommandOperandTypes.SYMBOL_REFERENCE;
        }
        switch (ctx.base){
            case 2: return CommandOperandTypes.BINARY_LITERAL;
            case 10: return CommandOperandTypes.DECIMAL_LITERAL;
            case 16: return CommandOperandTypes.HEXADECIMAL_LITERAL;
        }
        return null;
    }
    
    /**
     * Returns the operand value stored with a command. For expressions and non-integer literals
     * this is the index of the symbol named by the literal's text; for plain integers it is the
     * evaluated value itself. A non-integer, non-expression literal must name a symbol already in
     * the assembler's table.
     */
    private int getIndex(Pepe16Parser.LiteralContext ctx){
        if(ctx.expr || !ctx.isInt){
            return asm.getSymbol(ctx.getText()).getIndex();
        }
        return asm.visit(ctx);
    }
    
    /** if the given literal context is an expression it registers it as a symbol */
    private void registerExpression(Pepe16Parser.LiteralContext ctx){
        // The symbol is keyed by the literal's text, so the same expression written twice shares
        // one symbol, with the value and source line of its first occurrence.
        if(ctx.expr && !asm.isSymbolRegistered(ctx.getText())){
            asm.registerSymbol(ctx.getText(), asm.visit(ctx), ctx.getStart().getLine(), ProgramSymbolTypes.EXPRESSION_SYMBOL);
        }
    }

    @Override
    public java.lang.Void visitStartBlock(compiler.assembly.pepe16.antlr4.Pepe16Parser.StartBlockContext ctx) {
        // The start block always begins at address 0, with no place statement deciding it.
        currentBlock = compProgram.getNewProgramBlock(0);
        return visitChildren(ctx);
    }

    @Override
    public java.lang.Void visitBlock(compiler.assembly.pepe16.antlr4.Pepe16Parser.BlockContext ctx) {
        //if the current block is a new one, create a new program block
        int address = asm.getParseTreeAddress(ctx.place_statement());
        // A place address equal to where the previous body ended means the regions touch. For
        // example, a body ending at 0x200 followed by PLACE 200H keeps filling the same program
        // block. This read happens before visitPlace_statement overwrites endOfLastBlock while the
        // children are visited.
        if(endOfLastBlock != address){
            currentBlock = compProgram.getNewProgramBlock(address);
        }

        return visitChildren(ctx);
    }

    @Override
    public java.lang.Void visitBlockBody(compiler.assembly.pepe16.antlr4.Pepe16Parser.BlockBodyContext ctx) {
        // Children are visited first; the end scan below only reads addresses, sizes and symbol
        // values the assembler already holds.
        visitChildren(ctx);
        
        //determine from the parse tree where the current block ends, and set it
        for(int i = ctx.children.size()-1; i >= 0; i--){
            ParseTree tree = ctx.getChild(i);
            if(tree instanceof Pepe16Parser.LabelContext){
                endOfLastBlock = asm.getSymbol(((Pepe16Parser.LabelContext) tree).IDENTIFIER().getText()).getValue();
                break;
            }else if(tree instanceof Pepe16Parser.DirectiveContext){
                // The directive's first child is the concrete directive rule. A null address makes
                // the scan keep looking further back instead of stopping.
                Integer address = asm.getParseTreeAddress(((Pepe16Parser.DirectiveContext) tree).children.get(0));
                if(address != null){
                    endOfLastBlock = address + asm.getParseTreeSize(((Pepe16Parser.DirectiveContext) tree).children.get(0));
                    break;
                }
            }
        }
        return null;
    }

    @Override
    public java.lang.Void visitLabel(compiler.assembly.pepe16.antlr4.Pepe16Parser.LabelContext ctx) {
        // Labels occupy no bytes, so the size is 0. The entry sits at the label's resolved value
        // and carries its symbol index as the operand.
        currentBlock.addAsmDirective(ctx.getStart().getLine(), asm.getSymbol(ctx.IDENTIFIER().getText()).getValue(), 0,
            ProgramBlock.ProgramCommandTypes.PRE_LABEL_COMMAND, ProgramBlock.CommandOperandTypes.SYMBOL_REFERENCE, asm.getSymbol(ctx.IDENTIFIER().getText()).getIndex());
        return null;
    }

    @Override
    public java.lang.Void visitPlace_statement(compiler.assembly.pepe16.antlr4.Pepe16Parser.Place_statementContext ctx) {
        // A contiguous place emits no PLACE entry, matching visitBlock's choice not to open a new
        // block. Either way the place address becomes the new end marker, so a body with no label
        // or addressed directive leaves the place address as its end.
        if(endOfLastBlock != asm.getParseTreeAddress(ctx)){
            currentBlock.addAsmDirective(ctx.getStart().getLine(), asm.getParseTreeAddress(ctx), 0,
                ProgramBlock.ProgramCommandTypes.PLACE_COMMAND, getType(ctx.literal()), getIndex(ctx.literal()));
        }
        endOfLastBlock = asm.getParseTreeAddress(ctx);
        return null;
    }

    @Override
    public java.lang.Void visitInstruction(compiler.assembly.pepe16.antlr4.Pepe16Parser.InstructionContext ctx) {
        // Must run before visitChildren, because the specific instruction handlers below have no
        // address of their own and read currentAddress.
        currentAddress = asm.getParseTreeAddress(ctx);
        
        return visitChildren(ctx);
    }

    @Override
    public java.lang.Void visitWord_directive(compiler.assembly.pepe16.antlr4.Pepe16Parser.Word_directiveContext ctx) {
        int address = asm.getParseTreeAddress(ctx);
        ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.WORD_COMMAND;
        
        // Each literal is one 16-bit word. The first entry is WORD_COMMAND and later ones are
        // CONTINUATION_COMMAND at 2-byte steps, e.g. WORD 5, 6 at 0x100 yields entries at 0x100
        // and 0x102.
        for(Pepe16Parser.LiteralContext tree : ctx.literal()){
            Integer res = asm.visit(tree);
            // A null value stops the whole directive with no entry for this or later literals,
            // while entries already added for earlier literals stay.
            if(res == null){
                return null;
            }
            // Accepts the signed 16-bit range only. A value outside it reports an out-of-bounds
            // error on the whole directive and ends it.
            if(res <= 32767 && res >= -32768){
                currentBlock.addAsmDirective(ctx.getStart().getLine(), address, 2, type, getType(tree), getIndex(tree));
                type = ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
                address+=2;
            }else{
                asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
                return null;
            }
        }

        return null;
    }

    @Override
    public java.lang.Void visitLock_directive(compiler.assembly.pepe16.antlr4.Pepe16Parser.Lock_directiveContext ctx) {
        int address = asm.getParseTreeAddress(ctx);
        ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.LOCK_COMMAND;
        
        Integer res = asm.visit(ctx.literal());
        if(res == null){
            return null;
        }
        // Holds one literal in a single 2-byte word with the same signed 16-bit range as WORD. On
        // overflow only the error is recorded.
        if(res <= 32767 && res >= -32768){
            currentBlock.addAsmDirective(ctx.getStart().getLine(), address, 2, type, getType(ctx.literal()), getIndex(ctx.literal()));
        }else{
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
        }
        return null;
    }

    @Override
    public java.lang.Void visitTable_directive(compiler.assembly.pepe16.antlr4.Pepe16Parser.Table_directiveContext ctx) {
        int address = asm.getParseTreeAddress(ctx);
        ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.TABLE_COMMAND;
        
        for(Pepe16Parser.LiteralContext tree : ctx.literal()){
            Integer res = asm.visit(tree);
            if(res == null){
                return null;
            }
            if(res <= 32767 && res >= -32768){
                // Here the literal is a count of words, not data: the entry's size is res*2 bytes
                // and the next entry starts that far on. For example, TABLE 3 at 0x200 reserves 6
                // bytes, and a following value would start at 0x206.
                currentBlock.addAsmDirective(ctx.getStart().getLine(), address, res*2, type, getType(tree), getIndex(tree));
                type = ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
                address += res*2;
            }else{
                asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
                return null;
            }
        }

        return null;
    }

    @Override
    public java.lang.Void visitStack_directive(compiler.assembly.pepe16.antlr4.Pepe16Parser.Stack_directiveContext ctx) {
        int address = asm.getParseTreeAddress(ctx);
        ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.STACK_COMMAND;
        // Reserves space exactly like TABLE, res words of 2 bytes each, but tags the first entry
        // STACK_COMMAND.
        for(Pepe16Parser.LiteralContext tree : ctx.literal()){
            Integer res = asm.visit(tree);
            if(res == null){
                return null;
            }
            if(res <= 32767 && res >= -32768){
                currentBlock.addAsmDirective(ctx.getStart().getLine(), address, res*2, type, getType(tree), getIndex(tree));
                type = ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
                address += res*2;
            }else{
                asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
                return null;
            }
        }
        
        return null;
    }

    @Override
    public java.lang.Void visitString_directive(compiler.assembly.pepe16.antlr4.Pepe16Parser.String_directiveContext ctx) {
        int address = asm.getParseTreeAddress(ctx);
        ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.BYTE_COMMAND;
        // Children mix quoted strings, byte literals and other tokens. Tokens match neither branch
        // below and are skipped without advancing the address.
        for(ParseTree tree : ctx.children){
            if(tree instanceof Pepe16Parser.StringContext){
                Integer res = asm.visit(tree);
                if(res == null){
                    return null;
                }
                // A string takes its precomputed byte size, and the value returned by the
                // assembler is stored as its operand with STRING_LITERAL type.
                currentBlock.addAsmDirective(ctx.getStart().getLine(), address, ((Pepe16Parser.StringContext)tree).size, type, CommandOperandTypes.STRING_LITERAL, res);
                address += ((Pepe16Parser.StringContext)tree).size;
                type = ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
            }else if(tree instanceof Pepe16Parser.LiteralContext){
                Integer res = asm.visit(tree);
                if(res == null){
                    return null;
                }
                // A standalone literal is one byte, so only 0..255 is accepted. For example, 300
                // reports an out-of-bounds error on that literal's own context and ends the
                // directive.
                if(res >=0 && res <=255){
                    currentBlock.addAsmDirective(ctx.getStart().getLine(), address, 1, type, getType((Pepe16Parser.LiteralContext)tree), getIndex((Pepe16Parser.LiteralContext)tree));
                    address++;
                    type = ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
                }else{
                    asm.getErrorMessageBuilder().putOutOfBounds((ParserRuleContext) tree, 0, 255, 16);
                    return null;
                } 
            }
        }

        return null;
    }

    @Override
    public java.lang.Void visitControl_directive(compiler.assembly.pepe16.antlr4.Pepe16Parser.Control_directiveContext ctx) {
        // Without PROCESS the control directive has no operand. With it, the literal is evaluated
        // first so a null value drops the entry. Both paths take the command type from the parse
        // context and the size from the assembler.
        if(ctx.PROCESS() == null){
            currentBlock.addAsmDirective(ctx.getStart().getLine(), asm.getParseTreeAddress(ctx), asm.getParseTreeSize(ctx), ctx.command, CommandOperandTypes.NO_OPER, 0);
        }else{
            Integer res = asm.visit(ctx.literal());
            if(res == null){
                return null;
            }
            currentBlock.addAsmDirective(ctx.getStart().getLine(), asm.getParseTreeAddress(ctx), asm.getParseTreeSize(ctx), ctx.command, getType(ctx.literal()), getIndex(ctx.literal()));
        }
        return null;
    }

    @Override
    public java.lang.Void visitMovMem(compiler.assembly.pepe16.antlr4.Pepe16Parser.MovMemContext ctx) {
        int oper2 = 0;
        int opcode = 0;
        
        // Handles three addressing forms: register plus index register, register plus literal
        // offset, or a bare register encoded with a zero offset.
        if (ctx.reg_mem_access().regOffset) {
            // An index register may only be added. A minus sign records an error and no
            // instruction entry.
            if (ctx.reg_mem_access().op.getText().equals("-")) {
                asm.getErrorMessageBuilder().putInvalidMinusSign(ctx);
                return null;
            }
            // The second register inside the access is the index; reg_mem_access().regnum supplies
            // the base.
            oper2 = ctx.reg_mem_access().register().get(1).regnum;
            opcode = asm.buildInstr(ctx.opcode1, ctx.register().regnum, ctx.reg_mem_access().regnum, oper2);
        }else if (ctx.reg_mem_access().offset) {
            if (ctx.reg_mem_access().op.getText().equals("-")) {
                oper2 *= -1;
            }
            Integer res = asm.visit(ctx.reg_mem_access().literal());
            if(res == null){
                return null;
            }
            oper2 = res;
            // The sign is applied after evaluation. With an expression operand, the plus-sign
            // error is recorded but the negated value is still checked and encoded.
            if (ctx.reg_mem_access().op.getText().equals("-")) {
                if(ctx.reg_mem_access().literal().expr){ //a minus sign before an expression offset is reported
                    asm.getErrorMessageBuilder().putPlusSignRequired(ctx);
                }
                oper2 *= -1;
            }
            // Offsets are in bytes and must be even within -16..14. They are halved to a word
            // count, e.g. 6 becomes 3 and -16 becomes -8, while an odd value such as 5 is
            // rejected.
            if (oper2 >= -16 && oper2 <= 14) {
                if (oper2 % 2 != 0) {
                    asm.getErrorMessageBuilder().putOddOffset(ctx);
                    return null;
                } else {
                    oper2 >>= 1;
                    opcode = asm.buildInstr(ctx.opcode1, ctx.register().regnum, ctx.reg_mem_access().regnum, oper2);
                    // Only this form records the literal as the operand. It returns here so the
                    // shared NO_OPER entry below is not added as well.
                    currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.reg_mem_access().literal()), getIndex(ctx.reg_mem_access().literal()));
                    return null;
                }
            } else {
                asm.getErrorMessageBuilder().putOutOfBounds(ctx, -16, 14, 16);
                return null;
            }
        }else{
            opcode = asm.buildInstr(ctx.opcode1, ctx.register().regnum, ctx.reg_mem_access().regnum, oper2);
        }
        
        // Reached by the register-index and bare-register forms, which carry no literal operand.
        currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, CommandOperandTypes.NO_OPER, 0);
        return null;
    }

    @Override
    public java.lang.Void visitMovMemLit(compiler.assembly.pepe16.antlr4.Pepe16Parser.MovMemLitContext ctx) {
        Integer literal_oper = asm.visit(ctx.lit_mem_access().literal());
        if(literal_oper == null){
            return null;
        }
        if(literal_oper <= 32767 && literal_oper >= -32768){
            // Only the high byte of the 16-bit value enters the opcode, e.g. 0x1234 gives 0x12.
            // The full literal is recorded as the operand.
            int opcode = asm.buildInstr(ctx.opcode1, ctx.register().regnum, ((literal_oper&0XFF00)>>8));
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.lit_mem_access().literal()), getIndex(ctx.lit_mem_access().literal()));
        }else{
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
        }

        return null;
    }

    @Override
    public java.lang.Void visitOneReg(compiler.assembly.pepe16.antlr4.Pepe16Parser.OneRegContext ctx) {
        // Opcode and register fields come straight from the parse context. No literal is
        // evaluated, so the entry has no operand.
        int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.rd, ctx.rs);
        currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, CommandOperandTypes.NO_OPER, 0);
        return null;
    }

    @Override
    public java.lang.Void visitMovRegLit(compiler.assembly.pepe16.antlr4.Pepe16Parser.MovRegLitContext ctx) {
        Integer res = asm.visit(ctx.literal());
        if(res == null){
            return null;
        }
        int literal_oper = res;
        if(literal_oper <= 32767 && literal_oper >= -32768){
            int opcode = 0;
            // The size of the enclosing instruction picks the form. Larger than 2 bytes packs
            // opcode 0xD with the high byte; otherwise opcode 0xC gets the low byte. For example,
            // 0x1234 yields 0x12 or 0x34 respectively.
            if(asm.getParseTreeSize(ctx.getParent()) > 2){//MOVL/MOVLS instruction
                opcode = asm.buildInstr(0xD, ctx.register().regnum, ((literal_oper>>8)&0XFF));
            }else{//MOVH instruction
                opcode = asm.buildInstr(0xC, ctx.register().regnum, (literal_oper&0XFF));
            }
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
        }else{
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
        }
        return null;
    }

    @Override
    public java.lang.Void visitTwoRegs(compiler.assembly.pepe16.antlr4.Pepe16Parser.TwoRegsContext ctx) {
        // Same packing as visitOneReg, with destination and source register fields from the parse
        // context.
        int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.rd, ctx.rs);
        currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, CommandOperandTypes.NO_OPER, 0);
        return null;
    }

    @Override
    public java.lang.Void visitArit_regLit(compiler.assembly.pepe16.antlr4.Pepe16Parser.Arit_regLitContext ctx) {
        Integer res = asm.visit(ctx.literal());
        if(res == null){
            return null;
        }
        int literal_oper = res;
        // The immediate must fit a signed 4-bit field, -8..7; e.g. 8 reports out of bounds.
        if(literal_oper >= -8 && literal_oper <= 7){
            int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.register().regnum, literal_oper);
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
        }else{
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, -8, 7, 16);
        }
        return null;
    }

    @Override
    public java.lang.Void visitArit_shift(compiler.assembly.pepe16.antlr4.Pepe16Parser.Arit_shiftContext ctx) {
        Integer res = asm.visit(ctx.literal());
        if(res == null){
            return null;
        }
        int literal_oper = res;
        // The shift count must fit an unsigned 4-bit field, 0..15.
        if(literal_oper >= 0 && literal_oper <= 15){
            int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.register().regnum, literal_oper);
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
        }else{
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, 0, 15, 16);
        }
        return null;
    }

    @Override
    public java.lang.Void visitBit_regLit(compiler.assembly.pepe16.antlr4.Pepe16Parser.Bit_regLitContext ctx) {
        Integer res = asm.visit(ctx.literal());
        if(res == null){
            return null;
        }
        int literal_oper = res;
        // The bit index must fit an unsigned 4-bit field, 0..15.
        if(literal_oper >= 0 && literal_oper <= 15){
            int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.register().regnum, literal_oper);
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
        }else{
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, 0, 15, 16);
        }
        return null;
    }

    @Override
    public java.lang.Void visitCondJump(compiler.assembly.pepe16.antlr4.Pepe16Parser.CondJumpContext ctx) {
        Integer res = asm.visit(ctx.literal());
        if(res == null){
            return null;
        }
        // The assembler turns the target into a jump amount relative to this instruction. A signed
        // 8-bit field holds -128..127.
        int literal_oper = asm.getJumpAmmountFrom(res, currentAddress);
        int opcode = 0;
        if(literal_oper >= -128 && literal_oper <= 127){// ok
            opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, literal_oper);
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
        }else{// not ok --> make conditional long jump
            // The too-far jump is expanded only when the assembler enables jump fixing. Otherwise
            // an error is reported and nothing is recorded.
            if(asm.fixJumpTooFar()){
                //for the conditional jump replace its opcode with a jump with the opposite condition
                int condJump = 0;
                // Codes are paired so each maps to its opposite: 0/1, 2/3, 4/5, 6/7, 8/9 and A/B
                // swap, while C pairs with F and D with E. For example, opcode2 4 becomes 5.
                switch(ctx.opcode2){
                    case 0: condJump = 0x1; break;
                    case 0x1: condJump = 0x0; break;
                    case 0x2: condJump = 0x3; break;
                    case 0x3: condJump = 0x2; break;
                    case 0x4: condJump = 0x5; break;
                    case 0x5: condJump = 0x4; break;
                    case 0x6: condJump = 0x7; break;
                    case 0x7: condJump = 0x6; break;
                    case 0x8: condJump = 0x9; break;
                    case 0x9: condJump = 0x8; break;
                    case 0xA: condJump = 0xB; break;
                    case 0xB: condJump = 0xA; break;
                    case 0xC: condJump = 0xF; break;
                    case 0xD: condJump = 0xE; break;
                    case 0xE: condJump = 0xD; break;
                    case 0xF: condJump = 0xC; break;
                }
                //build two complete instructions: First the reversed conditional jump, with either 1 or 3 locations included
                //then, either one absolute jump instruction with LONG2 OR 3 instructions : MOVL, LONG1 and then JUMP
                literal_oper--; // the LONG2 word sits at currentAddress+2, one word nearer the target
                int offset = 0;
                // The reach check mirrors the one above: a target within -0x800..0x7FF of the LONG2
                // fits one LONG2 word after the reversed jump, so it skips 1 location; otherwise
                // MOVLS plus JUMP ra follow and it skips 3.
                if(literal_oper >= -0x800 && literal_oper <= 0x7FF){//1 add byte
                    offset = 1;
                }else{//3 added bytes
                    offset = 3;
                }
                
                // When the original condition fails, the reversed jump skips the expansion; when
                // it holds, execution falls into the expansion. The entry records the skip count,
                // not the target, as its operand.
                opcode = asm.buildInstr(ctx.opcode1, condJump, offset);//condJump over additional instructions
                currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, CommandOperandTypes.HEXADECIMAL_LITERAL, offset);
                if(literal_oper >= -0x800 && literal_oper <= 0x7FF){//1 add byte
                    // For example, a jump amount of 300 becomes 299 above, fits -0x800..0x7FF, and
                    // a single LONG2 word at currentAddress+2 carries it.
                    opcode = asm.buildInstr(0x2, literal_oper); //LONG2 instruction
                    currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress+2, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
                }else{//3 added bytes
                    opcode = asm.buildInstr(0xD, 0xA, ((literal_oper>>8)&0XFF)); //MOVLS (store and shift) instr.(place first byte in ra)
                    currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress+2, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
                    // Recorded at currentAddress+6, leaving the words at +2 and +4 to the MOVLS
                    // entry, which matches the skip count of 3.
                    opcode = asm.buildInstr(0, 0x7, 0, 0xA); //JUMP ra
                    currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress+6, opcode, CommandOperandTypes.NO_OPER, 0);
                }
            }else{
                asm.getErrorMessageBuilder().putJumpToFar(ctx, 256, 254);
            }
        }
        return null;
    }

    @Override
    public java.lang.Void visitSweInstr(compiler.assembly.pepe16.antlr4.Pepe16Parser.SweInstrContext ctx) {
        Integer res = asm.visit(ctx.literal());
        if(res == null){
            return null;
        }
        int literal_oper = res;
        if(literal_oper >= 0 && literal_oper <= 255){
            int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, literal_oper);
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
        }else{
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, 0, 255, 16);
        }
        return null;
    }

    @Override
    public java.lang.Void visitNoOper(compiler.assembly.pepe16.antlr4.Pepe16Parser.NoOperContext ctx) {
        int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, 0, 0);
        currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, CommandOperandTypes.NO_OPER, 0);
        return null;
    }

    @Override
    public java.lang.Void visitNoOperRE(compiler.assembly.pepe16.antlr4.Pepe16Parser.NoOperREContext ctx) {
        int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.rd, 0);
        currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, CommandOperandTypes.NO_OPER, 0);
        return null;
    }

    @Override
    public java.lang.Void visitAbsoluteJump(compiler.assembly.pepe16.antlr4.Pepe16Parser.AbsoluteJumpContext ctx) {
        Integer res = asm.visit(ctx.literal());
        if(res == null){
            return null;
        }
        int literal_oper = asm.getJumpAmmountFrom(res, currentAddress);
        int opcode = 0;
        // A signed 12-bit field holds -2048..2047.
        if(literal_oper >= -2048 && literal_oper <= 2047){// ok
            opcode = asm.buildInstr(ctx.opcode1, literal_oper);
            currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
        }else{// not ok --> make long abs.jump
            if(asm.fixJumpTooFar()){
                // The expansion loads the high byte of the jump amount into register 0xA with
                // MOVLS, then jumps through that register from currentAddress+4.
                opcode = asm.buildInstr(0xD, 0xA, ((literal_oper>>8)&0XFF)); //MOVLS (store and shift) instr.(place first byte in ra)
                currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
                int absJump = 0;//build equivalent abs.jump to the used jump operation
                // Maps each relative jump opcode to a register-jump code: 0x2 to 0x7, 0x3 to 0x2,
                // 0x4 to 0x3. Any other opcode1 leaves 0.
                switch(ctx.opcode1){
                    case 0x2: absJump = 0x7; break;
                    case 0x3: absJump = 0x2; break;
                    case 0x4: absJump = 0x3; break;
                }
                opcode = asm.buildInstr(0, absJump, 0, 0xA); //ABSOLUTE JUMP ra
                currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress+4, opcode, CommandOperandTypes.NO_OPER, 0);
            }else{
                asm.getErrorMessageBuilder().putJumpToFar(ctx, 4096, 4094);
            }
        }
        return null;
    }

    @Override
    public java.lang.Void visitCline_directive(compiler.assembly.pepe16.antlr4.Pepe16Parser.Cline_directiveContext ctx) {
        // Takes the second and third space-separated fields of the directive text as start and end
        // source lines. A non-numeric field makes Integer.valueOf throw NumberFormatException.
        String[] props = ctx.getText().split(" ", 4);
        int startLine = Integer.valueOf(props[1]);
        int endLine = Integer.valueOf(props[2]);
        // The mapping is anchored one past the block's last address at the moment this directive
        // is visited.
        currentBlock.addCLineDirective(startLine, endLine, currentBlock.getLastAddress()+1);
        return null;
    }
}
