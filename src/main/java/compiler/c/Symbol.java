package compiler.c;

import compiler.c.types.Type;

import java.util.List;

/**
 * A name declared in a C program. For a function, the type is its return type, which carries the
 * PROCESS and INTERRUPT marks, and the argument types are kept apart.
 */
public class Symbol {
    /**
     * ADDRESS is the type of the view an array name gets when it is used as a pointer; see
     * IdentifierNode.
     */
    public enum SymbolType {
        FUNCTION, OBJECT, ADDRESS
    }

    private String identifier;
    private SymbolType symbolType;
    private Type type;
    /**
     * Null unless set, as for an OBJECT.
     */
    private List<Type> argumentTypes;
    /**
     * False until set, so a symbol counts as local by default.
     */
    private boolean global;
    /**
     * Reads 0 until the code writer sets it, so a 0 seen before then is not a real offset.
     */
    private int offset;

    public Symbol(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public SymbolType getSymbolType() {
        return symbolType;
    }

    public void setSymbolType(SymbolType symbolType) {
        this.symbolType = symbolType;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public List<Type> getArgumentTypes() {
        return argumentTypes;
    }

    public void setArgumentTypes(List<Type> argumentTypes) {
        this.argumentTypes = argumentTypes;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    /**
     * Offset of a local variable or argument from the frame base RL, set when the code is written.
     */
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
