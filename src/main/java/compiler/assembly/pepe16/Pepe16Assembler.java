/*
 * parseFile resets the per-run state, parses the stream with the generated lexer and parser, then
 * runs visitor passes over the same tree in order: the inner EQU visitor, Pepe16InputVisitor,
 * Pepe16ExpandingVisitor and Pepe16AssemblingVisitor. It shows an error dialog and returns null if
 * errors exist after parsing, after the EQU pass, after the input pass and after assembling; the
 * expanding pass has no check of its own. The class holds the state the passes share: symbols,
 * labels awaiting relocation, per-node size and address maps, current address, placed blocks and
 * the error builder. Its own visit methods evaluate constant expressions, returning null when a
 * symbol is unresolved, and on success every symbol is copied into the compiled program in
 * registration order.
 */
package compiler.assembly.pepe16;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.SymbolTable;
import compiler.assembly.ErrorMessageBuilder;
import compiler.assembly.Symbol;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Lexer;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

import core.AbstractGui;
import core.ModuleProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public class Pepe16Assembler extends Pepe16BaseVisitor<Integer> implements ICompiler {
    //Private inner class! EquVisitor to process equ directives!
    private class EquVisitor extends Pepe16BaseVisitor<Void> {
        /**
         * The outer assembler is used both to evaluate the literal and to register the symbol.
         */
        Pepe16Assembler asm;

        public EquVisitor(Pepe16Assembler assembler) {
            this.asm = assembler;
        }

        @Override
        public Void visitEqu_statement(Pepe16Parser.Equ_statementContext ctx) {
            String symbol = ctx.IDENTIFIER().getText();
            int line = ctx.getStart().getLine();
            // Evaluation goes through the assembler's expression visitors, so a symbol used here
            // must already be registered when this statement is visited.
            Integer value = asm.visit(ctx.literal());

            // Null means an operand was unresolved; that error was already recorded during
            // evaluation.
            if (value == null) {
                return null;
            }

            // Only signed 16-bit values are accepted, so 40000 is rejected although it fits in 16
            // unsigned bits.
            if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
                asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
                return null;
            }

            if (!asm.registerSymbol(symbol, value, line, CompiledProgram.ProgramSymbolTypes.EQU_SYMBOL)) {
                // The message cites the line of the first definition, which stays in effect.
                asm.getErrorMessageBuilder().putDuplicateDefinition(symbol, ctx, asm.getSymbol(symbol).getLine());
            }

            return null;
        }
    }

    //A simple class to store a block's start and end addresses.
    public class BlockAddress {
        private int start;
        private int end;

        public BlockAddress(int s, int e) {
            this.start = s;
            this.end = e;
        }

        public boolean colidesWith(BlockAddress other) {
            // Endpoints are inclusive, so [0x100, 0x1FF] and [0x1FF, 0x2FF] collide because they
            // share 0x1FF; the three tests together cover every overlap.
            return (this.start >= other.getStart() && this.start <= other.getEnd()) || // A inside B
                    (this.end >= other.getStart() && this.end <= other.getEnd()) || // EndA inside B
                    (this.start <= other.getStart() && this.end >= other.getEnd()); // B inside A
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }
    //Symbol Table
    private int currentIndex = 0;
    /**
     * Compiled program that receives string literals and, at the end, the symbols.
     */
    private CompiledProgram compiled;
    /**
     * Name lookup used by registration and by expression evaluation.
     */
    private SymbolTable<Symbol> symbolLookupTable;
    /**
     * Registration order, used when symbols are copied into the compiled program.
     */
    private List<Symbol> symbols;
    /**
     * Labels registered since the last purge; these are the ones updateLabelValue shifts.
     */
    private List<Symbol> latestLabels;

    //This will contain the size of each statement which we will later use in the remaining visitors.
    private Map<ParseTree, Integer> parseTreeSizeTable;
    //We also want to store each PlaceDirectiveAddress so we can fill the sourceLine data.
    private Map<ParseTree, Integer> parseTreeAddressTable;

    public boolean registerSymbol(String name, int value, int lineNumber, CompiledProgram.ProgramSymbolTypes symbolType) {
        // A duplicate name returns false and leaves the existing symbol untouched.
        if (isSymbolRegistered(name)) {
            return false;
        }

        // Indexes run 0, 1, 2… in registration order within one parseFile call.
        Symbol sym = new Symbol(name, lineNumber, currentIndex++, value, symbolType);
        symbolLookupTable.put(sym.getName(), sym);
        symbols.add(sym);

        if (symbolType == CompiledProgram.ProgramSymbolTypes.LABEL_SYMBOL) {
            // Only labels are queued for later address shifts; EQU constants are not.
            latestLabels.add(sym);
        }
        return true;
    }

    public Symbol getSymbol(String name) {
        return symbolLookupTable.find(name);
    }

    public boolean isSymbolRegistered(String name) {
        return symbolLookupTable.find(name) != null;
    }

    //Shifts the value of the latest labels by delta.
    public void updateLabelValue(int delta) {
        for (Symbol lab : latestLabels) {
            // Values change in place on the shared Symbol objects, so the table and list see the
            // new value; e.g. delta 4 moves a label at 0x100 to 0x104.
            lab.setValue(lab.getValue()+ delta);
        }
    }

    //Forgets the labels awaiting a value update.
    public void purgeLatestLabels() {
        // A fresh list, so labels queued before this call are not shifted again.
        this.latestLabels = new ArrayList<>();
    }
    
    public void setParseTreeSize(ParseTree tree, int size) {
        parseTreeSizeTable.put(tree, size);
    }

    public Integer getParseTreeSize(ParseTree tree) {
        // Null when no size was recorded for this node.
        return parseTreeSizeTable.get(tree);
    }

    public void setParseTreeAddress(ParseTree tree, int address) {
        parseTreeAddressTable.put(tree, address);
    }

    public Integer getParseTreeAddress(ParseTree tree) {
        // Null when no address was recorded for this node.
        return parseTreeAddressTable.get(tree);
    }

    public int addStringLiteral(String lit) {
        return compiled.addStringLiteral(lit);
    }

    /**
     * Not reset by parseFile, so a value set during one run is still present in the next.
     */
    private boolean fixJumpTooFar = false;
    private int currentAddress;
    private List<BlockAddress> blockAddresses;
    private ErrorMessageBuilder errorBuilder;

    public void fixJumpTooFar(boolean val) {
        this.fixJumpTooFar = val;
    }

    public boolean fixJumpTooFar() {
        return fixJumpTooFar;
    }

    public void setCurrentAddress(int address) {
        currentAddress = address;
    }

    public int getCurrentAddress() {
        return currentAddress;
    }

    public void incrementCurrentAddress(int incr) {
        currentAddress += incr;
    }

    public int getJumpAmmountFrom(int destination, int source) {
        // Counts the distance in 2-byte steps from the word after the source: destination 0x110
        // from 0x100 gives (0x110 - 2 - 0x100) / 2 = 7, and 0x0F0 from 0x100 gives -18 / 2 = -9.
        return (destination - 2 - source) / 2;
    }

    public boolean registerBlock(int start, int end) {
        // The new block is checked against every placed block; on the first collision it reports
        // both starts and returns false without being added.
        BlockAddress newAddress = new BlockAddress(start, end);

        for (BlockAddress adr : blockAddresses) {
            if (newAddress.colidesWith(adr)) {
                this.getErrorMessageBuilder().putBlockColision(newAddress.getStart(), adr.getStart());
                return false;
            }
        }
        //On success
        this.blockAddresses.add(new BlockAddress(start, end));
        // True only when the block overlaps none of the blocks already placed.
        return true;
    }

    public ErrorMessageBuilder getErrorMessageBuilder() {
        return errorBuilder;
    }

    public CompiledProgram parseFile(String fileName, InputStream stream, ModuleProcessor processor,
                                     CompiledProgram compiledProgram) throws IOException {
        /* Initialize */
        this.parseTreeSizeTable = new HashMap<>();
        // Maps, counters, lists and the error builder are replaced here, so they carry nothing
        // over from an earlier call.
        this.parseTreeAddressTable = new HashMap<>();

        this.currentAddress = 0;
        this.currentIndex = 0;

        this.symbolLookupTable = new SymbolTable<>();
        this.symbols = new ArrayList<>();
        this.latestLabels = new ArrayList<>();
        this.blockAddresses = new ArrayList<>();
        this.errorBuilder = new ErrorMessageBuilder();

        // The caller's program is filled in and returned on success.
        this.compiled = compiledProgram;

        /* Create the lexer and parser */
        CharStream cs = CharStreams.fromStream(stream, Charset.forName(this.compiled.getSourceTextEncoding()));
        // Input is decoded with the encoding named by the compiled program.
        Pepe16Lexer lexer = new Pepe16Lexer(cs);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        Pepe16Parser parser = new Pepe16Parser(tokens);

        /* Handling errors while parsing */
        parser.removeErrorListeners();
        // With the default listeners removed just before, syntax errors go to the error builder
        // instead of the console.
        parser.addErrorListener(new Pepe16ErrorListener(errorBuilder, 0));
        // This header precedes every message returned by getError for this file.
        errorBuilder.addHeader("In file - " + fileName + ":\n");

        // prog is the start rule, so the whole file is parsed before any pass runs.
        ParseTree tree = parser.prog();
        
        if (errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(),"Syntax Error");
            return null;
        }
        
        /*Visit all EQU Instructions*/
        EquVisitor equVisitor = new EquVisitor(this);
        // EQU constants are registered first, so their values are in the symbol table when the
        // later passes run.
        equVisitor.visit(tree);
        
        if (errorBuilder.hasError())  {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Assembling Error");
            return null;
        }
        /*Gather All Symbols*/
        Pepe16InputVisitor inputVisitor = new Pepe16InputVisitor(this);
        inputVisitor.visit(tree);

        if (errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Assembling Error");
            return null;
        }

        /* Fix possible errors with jumps too far */
        Pepe16ExpandingVisitor errorFixingVisitor = new Pepe16ExpandingVisitor(this);
        // No error check follows this pass; anything it records is reported after assembling.
        errorFixingVisitor.visit(tree);

        Pepe16AssemblingVisitor assemblingVisitor = new Pepe16AssemblingVisitor(this, compiled);
        assemblingVisitor.visit(tree);
        
        if (errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Assembling Error");
            return null;
        }
        
        //Loads each registered symbol into the compiled program.
        for (Symbol symbol : symbols) {
            // Values are copied after all passes, so label shifts made by updateLabelValue are
            // included.
            this.compiled.addSymbol(symbol.getName(),symbol.getValue(),symbol.getType());
        }
        return this.compiled;
    }

    //ICompiler interface specific code.
    @Override
    public SourceLanguages getCompilerLanguage() {
        return SourceLanguages.ASSEMBLY_LANGUAGE;
    }

    /*Wrapper around parseFile.*/
    @Override
    public CompiledProgram parsingFile(String fileName, InputStream stream, ModuleProcessor processor,
                                       CompiledProgram compiledProgram) throws IOException {
        return parseFile(fileName, stream, processor, compiledProgram);
    }
    
    //Assembler Specific Methods

    //Instruction Building
    public int buildInstr(int codop1, int codop2, int oper1, int oper2) {
        // Each field is masked to 4 bits so it cannot spill into its neighbour; buildInstr(0xA,
        // 0x3, 0xC, 0x5) gives 0xA3C5, and -1 as a field becomes 0xF.
        codop1 = codop1 & 0xF;
        codop2 = codop2 & 0xF;
        oper1 = oper1 & 0xF;
        oper2 = oper2 & 0xF;
        return (codop1 << 12) | (codop2 << 8) | (oper1 << 4) | (oper2);
    }

    public int buildInstr(int codop1, int codop2, int oper) {
        codop1 = codop1 & 0xF;
        codop2 = codop2 & 0xF;
        // The operand takes the low byte, e.g. -2 becomes 0xFE.
        oper = oper & 0xFF;
        return (codop1 << 12) | (codop2 << 8) | oper;
    }

    public int buildInstr(int codop, int oper) {
        codop = codop & 0xF;
        // The operand takes 12 bits, e.g. -2 becomes 0xFFE.
        oper = oper & 0xFFF;

        return (codop << 12) | oper;
    }

    @Override
    public Integer visitString(Pepe16Parser.StringContext ctx) {
        // The value of a string node is whatever CompiledProgram.addStringLiteral returns for it.
        return compiled.addStringLiteral(ctx.str);
    }

    /*Expression evaluation. Each visitor returns null when an operand could not be resolved.*/
    @Override
    public Integer visitExprParen(Pepe16Parser.ExprParenContext ctx) {
        return visit(ctx.literal());
    }

    @Override
    public Integer visitExprHigh(Pepe16Parser.ExprHighContext ctx) {
        // Both sides are evaluated before checking, so undefined symbols on both sides are
        // reported.
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);

        if (left == null || right == null) {
            return null;
        }

        switch (ctx.op.getText()) {
            case "*":
                return visit(ctx.left) * visit(ctx.right);
            case "/":
                // Java int division truncates toward zero: -7 / 2 is -3 and -7 % 2 is -1; a zero
                // right side throws ArithmeticException.
                return visit(ctx.left) / visit(ctx.right);
            case "%":
                return visit(ctx.left) % visit(ctx.right);
            default:
                return null;
        }
    }

    @Override
    public Integer visitExprLow(Pepe16Parser.ExprLowContext ctx) {
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);

        if (left == null || right == null) {
            return null;
        }

        switch (ctx.op.getText()) {
            case "+":
                return visit(ctx.left) + visit(ctx.right);
            case "-":
                // Results are plain ints; 16-bit range checks are left to the caller, as in the
                // EQU visitor.
                return visit(ctx.left) - visit(ctx.right);
            default:
                return null;
        }
    }

    @Override
    public Integer visitExprUnary(Pepe16Parser.ExprUnaryContext ctx) {
        Integer right = visit(ctx.right);

        if (right == null) {
            return null;
        }

        switch (ctx.op.getText()) {
            case "-":
                return -visit(ctx.right);
            case "+":
                return visit(ctx.right);
            case "~":
                // Bitwise complement of the int: ~0 is -1 and ~5 is -6.
                return ~visit(ctx.right);
            default:
                return null;
        }
    }

    @Override
    public Integer visitExprBitWise(Pepe16Parser.ExprBitWiseContext ctx) {
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);

        if (left == null || right == null) {
            return null;
        }

        switch (ctx.op.getText()) {
            case "&":
                // The operators work on full 32-bit ints, so negative operands carry their sign
                // bits.
                return visit(ctx.left) & visit(ctx.right);
            case "^":
                return visit(ctx.left) ^ visit(ctx.right);
            case "|":
                return visit(ctx.left) | visit(ctx.right);
            default:
                return null;
        }
    }

    @Override
    public Integer visitExprEnd(Pepe16Parser.ExprEndContext ctx) {
        // Integer literals use the value the parser computed; any other end node is read as a
        // symbol name.
        if (ctx.isInt) {
            return ctx.integer().value;
        }
        if (!isSymbolRegistered(ctx.getText())) {
            getErrorMessageBuilder().putUndefinedSymbol(ctx.getText(), ctx);
            // The null propagates up through the enclosing operators, so the whole expression
            // yields null.
            return null;
        }
        // Labels yield their current value, which may change later through updateLabelValue.
        return getSymbol(ctx.getText()).getValue();
    }
}
