package compiler.assembly;

import compiler.CompiledProgram;

/**
 * A symbol of an assembly program: an EQU constant, a label or an expression used as an operand.
 * The index is its position in the program's symbol list.
 */
public class Symbol {
    private String name;
    private int line;
    private int index;
    /**
     * Label values are rewritten when the expanding pass walks the program again, so a value read
     * before that pass may change.
     */
    private int value;
    private CompiledProgram.ProgramSymbolTypes type;

    public Symbol(String name, int line, int index, int value, CompiledProgram.ProgramSymbolTypes type) {
        this.name = name;
        this.line = line;
        this.index = index;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getLine() {
        return line;
    }

    public int getIndex() {
        return index;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public CompiledProgram.ProgramSymbolTypes getType() {
        return type;
    }
}
