package compiler.c.ast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;

public class ProgramNode extends Node {
    private SequenceNode program;
    /**
     * A default stack holds 256 words until setDefaultStackSize replaces it.
     */
    private int defaultStackSize = 256;
    /**
     * Null until setSTACK_INIT runs. The setter takes an int, so once set it never returns to
     * null.
     */
    private Integer STACK_INIT;
    private Map<Integer, FunctionDeclarationNode> intMap = new HashMap<>();
    private List<FunctionDeclarationNode> processList = new ArrayList<>();

    public ProgramNode(ParserRuleContext ctx, SequenceNode program) {
        super(ctx);
        this.program = program;
    }

    public SequenceNode getProgram() {
        return program;
    }

    /**
     * Returns the size in words of the main stack, which is also that of each process instance whose
     * PROCESS pragma gives none.
     */
    public int getDefaultStackSize() {
        return defaultStackSize;
    }

    public void setDefaultStackSize(int defaultStackSize) {
        this.defaultStackSize = defaultStackSize;
    }

    /**
     * Returns the address of the stacks, or null to place them right after the start-up code.
     */
    public Integer getSTACK_INIT() {
        return STACK_INIT;
    }

    public void setSTACK_INIT(int STACK_INIT) {
        this.STACK_INIT = STACK_INIT;
    }

    public void addInt(FunctionDeclarationNode function) {
        // Keyed by interrupt number, so a second handler for the same number replaces the first.
        intMap.put(function.getInterrupt(), function);
    }

    /**
     * Returns the interrupt handlers by their interrupt number.
     */
    public Map<Integer, FunctionDeclarationNode> getIntMap() {
        return intMap;
    }

    public void addProcess(FunctionDeclarationNode function) {
        // Processes stay in the order they were added; a function added twice appears twice.
        processList.add(function);
    }

    public List<FunctionDeclarationNode> getProcessList() {
        return processList;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitProgramNode(this);
    }
}
