package compiler.assembly.pepe8;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.SymbolTable;
import compiler.assembly.ErrorMessageBuilder;
import compiler.assembly.Symbol;
import compiler.assembly.pepe8.antlr4.Pepe8BaseVisitor;
import compiler.assembly.pepe8.antlr4.Pepe8Lexer;
import compiler.assembly.pepe8.antlr4.Pepe8Parser;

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

/**
 * Assembler for pepe8 source that also evaluates constant expressions: each visit returns the
 * value of an expression subtree, or null when a symbol in it is undefined.
 */
public class Pepe8Assembler extends Pepe8BaseVisitor<Integer> implements ICompiler {
    /**
     * This visitor registers all EQU symbols with their values
     */
    private class EquVisitor extends Pepe8BaseVisitor<Void> {

        Pepe8Assembler asm;

        public EquVisitor(Pepe8Assembler assembler) {
            this.asm = assembler;
        }

        @Override
        public Void visitEqu_statement(Pepe8Parser.Equ_statementContext ctx) {
            String symbol = ctx.IDENTIFIER().getText();
            int line = ctx.getStart().getLine();

            // A null value means the literal used an undefined symbol; that error is already
            // recorded, so no symbol is registered.
            Integer value = asm.visit(ctx.literal());

            if (value == null) {
                return null;
            }

            // The first definition wins; a later EQU with the same name is reported with the line
            // of the earlier one.
            if (!asm.registerSymbol(symbol, value, line, CompiledProgram.ProgramSymbolTypes.EQU_SYMBOL)) {
                asm.getErrorMessageBuilder().putDuplicateDefinition(symbol, ctx, asm.getSymbol(symbol).getLine());
            }

            return null;
        }
    }

    private CompiledProgram compiled;
    private int currentIndex = 0;
    private SymbolTable<Symbol> symbolLookupTable;
    private List<Symbol> symbols;
    private List<Symbol> latestLabels;
    private Map<ParseTree, Integer> parseTreeSizeTable;
    private Map<ParseTree, Integer> parseTreeAddressTable;

    private int currentAddress;
    private ErrorMessageBuilder errorBuilder;

    /**
     * Registers new symbol, can't overwrite existing ones.
     * @param name name of symbol
     * @param value symbol value (address or any actual value)
     * @param lineNumber line number of symbol
     * @param symbolType type of symbol
     * @return true, if symbol wasn't already defined (register was successful)
     */
    public boolean registerSymbol(String name, int value, int lineNumber,
            CompiledProgram.ProgramSymbolTypes symbolType) {
        if (isSymbolRegistered(name)) {
            return false;
        }
        // Index numbers are handed out in registration order and reset for each file, so they stay
        // unique within one assembly.
        Symbol sym = new Symbol(name, lineNumber, currentIndex++, value, symbolType);
        symbolLookupTable.put(sym.getName(), sym);
        symbols.add(sym);

        // Only labels are queued here, so updateLabelValue can later shift the labels defined
        // since the last purge.
        if (symbolType == CompiledProgram.ProgramSymbolTypes.LABEL_SYMBOL) {
            latestLabels.add(sym);
        }

        return true;
    }

    /**
     * Searches for symbol
     * @param name name of symbol
     * @return symbol, or null if not found
     */
    public Symbol getSymbol(String name) {
        return symbolLookupTable.find(name);
    }

    /**
     * Checks, if symbol is already registered
     * @param name name of symbol
     * @return true, if exists
     */
    public boolean isSymbolRegistered(String name) {
        return symbolLookupTable.find(name) != null;
    }

    /**
     * Increments all latest label values by some number
     * @param delta value added to every latest label
     */
    public void updateLabelValue(int delta) {
        // Moves every label queued since the last purge, so several labels on the same spot get
        // the same value.
        for (Symbol lab : latestLabels) {
            lab.setValue(lab.getValue() + delta);
        }
    }

    /**
     * Purges latest labels.
     */
    public void purgeLatestLabels() {
        // Replaces the list rather than clearing it, so label objects already stored in the symbol
        // table and symbol list are untouched.
        latestLabels = new ArrayList<>();
    }

    /**
     * Saves size of parse tree
     * @param tree parse tree
     * @param size size of tree in registers
     */
    public void setParseTreeSize(ParseTree tree, int size) {
        parseTreeSizeTable.put(tree, size);
    }

    /**
     * Gets size of given parse tree
     * @param tree tree context
     * @return size, or null, if doesn't exist
     */
    public Integer getParseTreeSize(ParseTree tree) {
        return parseTreeSizeTable.get(tree);
    }

    /**
     * Saves address of current parse tree (instructions all throughout code)
     * @param tree parse tree
     * @param address address of first register
     */
    public void setParseTreeAddress(ParseTree tree, int address) {
        parseTreeAddressTable.put(tree, address);
    }

    /**
     * Gets address of instruction
     * @param tree instruction context
     * @return address, or null, if not found
     */
    public Integer getParseTreeAddress(ParseTree tree) {
        return parseTreeAddressTable.get(tree);
    }

    /**
     * Sets the current address.
     * @param address current address
     */
    public void setCurrentAddress(int address) {
        currentAddress = address;
    }

    public int getCurrentAddress() {
        return currentAddress;
    }

    /**
     * Increments current address
     * @param incr how much register will increment
     */
    public void incrementCurrentAddress(int incr) {
        currentAddress += incr;
    }

    /**
     * Get ErrorMessageBuilder.
     * <br>
     * For error reporting
     * @return underlying ErrorMessageBuilder
     */
    public ErrorMessageBuilder getErrorMessageBuilder() {
        return errorBuilder;
    }

    /**
     * Every table is rebuilt on each call, so symbols and addresses never leak from a previous
     * file into the next one.
     */
    @Override
    public CompiledProgram parsingFile(String fileName, InputStream stream, ModuleProcessor processor, CompiledProgram compiledProgram) {

        // reset everything
        parseTreeSizeTable = new HashMap<>();
        parseTreeAddressTable = new HashMap<>();
        this.currentAddress = 0;
        this.currentIndex = 0;
        symbolLookupTable = new SymbolTable<>();
        symbols = new ArrayList<>();
        latestLabels = new ArrayList<>();
        errorBuilder = new ErrorMessageBuilder();

        try {
            compiled = compiledProgram;
            // Lexer
            CharStream cs = CharStreams.fromStream(stream,
                    Charset.forName(compiled.getSourceTextEncoding()));
            Pepe8Lexer lexer = new Pepe8Lexer(cs);
            CommonTokenStream tokens = new CommonTokenStream(lexer);
            // Parser
            Pepe8Parser parser = new Pepe8Parser(tokens);

            // Error Listener
            parser.removeErrorListeners();
            // Syntax errors go to the same builder as assembling errors, so the header added below
            // covers both.
            parser.addErrorListener(new Pepe8ErrorListener(errorBuilder));

            errorBuilder.addHeader("In file - " + fileName + ":\n");

            // Each later pass stops at the first failing stage, because the next pass relies on
            // the symbols and addresses made by the one before.
            ParseTree tree = parser.prog();

            // Error reporting
            if (errorBuilder.hasError()) {
                AbstractGui.showErrorMessage(errorBuilder.getError(),
                        "Syntax Error");
                return null;
            }

            // EQU visitor
            EquVisitor equVisitor = new EquVisitor(this);
            // EQU values are registered before any other pass, so instructions and expressions can
            // refer to constants defined further down.
            equVisitor.visit(tree);
            if (errorBuilder.hasError()) {
                AbstractGui.showErrorMessage(errorBuilder.getError(),
                        "Assembling Error");
                return null;
            }

            // End Expressions
            Pepe8InputVisitor inputVisitor = new Pepe8InputVisitor(this);
            // This pass fills the address and size tables the assembling pass reads; without it
            // getParseTreeAddress returns null and unboxing it fails.
            inputVisitor.visit(tree);
            if (errorBuilder.hasError()) {
                AbstractGui.showErrorMessage(errorBuilder.getError(),
                        "Assembling Error");
                return null;
            }

            // Compiling into target
            Pepe8AssemblingVisitor assemblingVisitor = new Pepe8AssemblingVisitor(this,
                    compiled);
            assemblingVisitor.visit(tree);
            if (errorBuilder.hasError()) {
                AbstractGui.showErrorMessage(errorBuilder.getError(),
                        "Assembling Error");
                return null;
            }

            // Export symbols
            for (Symbol symbol : symbols) {
                compiled.addSymbol(symbol.getName(), symbol.getValue(),
                        symbol.getType());
            }

            return compiled;
        }
        catch (IOException e) {
            AbstractGui.showErrorMessage(e.getMessage(), "IOException");
        }
        return null;
    }

    @Override
    public SourceLanguages getCompilerLanguage() {
        return SourceLanguages.ASSEMBLY_LANGUAGE;
    }

    /**
     * Packs opcode and operand into one word, keeping only the low 8 bits of each; for example
     * opcode 0x3 and operand -1 give 0x03FF.
     */
    public int buildInstr(int opcode, int oper) {
        opcode = opcode & 0xFF;
        oper = oper & 0xFF;
        return (opcode << 8) | oper;
    }

    /**
     * processes exprParen ( ( | ) )
     * @param ctx method context
     * @return value of expression in parenthesis
     */
    @Override
    public Integer visitExprParen(Pepe8Parser.ExprParenContext ctx) {
        return visit(ctx.literal());
    }

    /**
     * processes exprHigh ( * | / | % )
     * @param ctx method context
     * @return value of high priority expression
     */
    @Override
    public Integer visitExprHigh(Pepe8Parser.ExprHighContext ctx) {
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);

        if (left == null || right == null) {
            return null;
        }

        // Integer division or remainder by zero throws ArithmeticException here rather than giving
        // null.
        switch (ctx.op.getText()) {
            case "*":
                return visit(ctx.left) * visit(ctx.right);
            case "/":
                return visit(ctx.left) / visit(ctx.right);
            case "%":
                return visit(ctx.left) % visit(ctx.right);
        }
        return null;
    }

    /**
     * processes exprLow ( + | - )
     * @param ctx method context
     * @return value of low priority expression
     */
    @Override
    public Integer visitExprLow(Pepe8Parser.ExprLowContext ctx) {
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);

        if (left == null || right == null) {
            return null;
        }

        switch (ctx.op.getText()) {
            case "+":
                return visit(ctx.left) + visit(ctx.right);
            case "-":
                return visit(ctx.left) - visit(ctx.right);
        }
        return null;
    }

    /**
     * processes exprUnary ( - | + | ~)
     * @param ctx method context
     * @return value of unary expression
     */
    @Override
    public Integer visitExprUnary(Pepe8Parser.ExprUnaryContext ctx) {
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
                return ~visit(ctx.right);
        }
        return null;
    }

    /**
     * processes exprBitWise ( &amp; | ^ | |)
     * @param ctx method context
     * @return value of bit wise expression
     */
    @Override
    public Integer visitExprBitWise(Pepe8Parser.ExprBitWiseContext ctx) {
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);
        if (left == null || right == null) {
            return null;
        }

        switch (ctx.op.getText()) {
            case "&":
                return visit(ctx.left) & visit(ctx.right);
            case "^":
                return visit(ctx.left) ^ visit(ctx.right);
            case "|":
                return visit(ctx.left) | visit(ctx.right);
        }
        return null;
    }

    @Override
    public Integer visitExprEnd(Pepe8Parser.ExprEndContext ctx) {
        if (ctx.isInt) {
            return ctx.integer().value;
        }
        else {
            // Symbols are looked up by their current value, so a label referenced before its
            // address is set gives whatever value it holds at that moment.
            if (isSymbolRegistered(ctx.getText())) {
                return getSymbol(ctx.getText()).getValue();
            }
            else {
                getErrorMessageBuilder().putUndefinedSymbol(ctx.getText(), ctx);
                return null;
            }
        }
    }
}
