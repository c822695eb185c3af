package compiler.c.ast;

import compiler.c.Symbol;

import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;

public class AsmNode extends InstructionNode {
    /**
     * Null until the type checker sets it; maps names in the asm text to C symbols.
     */
    private Map<String, Symbol> symbols;
    /**
     * Null until set. Lines inside it count from the start of the asm block, hence
     * CompilationError's separate start line.
     */
    private ParserRuleContext parsedAsm;

    /**
     * The assembly text is that of the context; the type checker parses it and finds the C symbols
     * it names.
     */
    public AsmNode(ParserRuleContext ctx) {
        super(ctx);
    }

    public Map<String, Symbol> getSymbols() {
        return symbols;
    }

    public void setSymbols(Map<String, Symbol> symbols) {
        this.symbols = symbols;
    }

    public ParserRuleContext getParsedAsm() {
        return parsedAsm;
    }

    public void setParsedAsm(ParserRuleContext parsedAsm) {
        this.parsedAsm = parsedAsm;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitAsmNode(this);
    }
}
