/*
 * Represents the arithmetic types that Type.buildType creates, with size and signedness derived
 * from the name alone. A primitive can hold a constant value, which setConstantValue checks
 * against the range allowed by its size and signedness.
 */
package compiler.c.types;

import compiler.c.CompilationError;

import org.antlr.v4.runtime.ParserRuleContext;

public class PrimitiveType extends ScalarType {

    private String name;
    private int size;
    private boolean isSigned;

    public PrimitiveType(String name) {
        this(name, null);
    }

    public PrimitiveType(String name, Integer constValue) {
        super(constValue);
        this.name = name;
        // Only "int" gets 2 bytes; "short" and "char" both get 1 byte, and only "char" is
        // unsigned.
        this.size = name.equals("int") ? 2 : 1;
        this.isSigned = !name.equals("char");
    }

    public boolean isSigned() { return this.isSigned; }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     *
     * @param t the primitive type you want to know if it's compatible
     * @return true if t is a primitive type (scalar)
     */
    @Override
    public boolean isCompatible(Type t) {
        // Any two primitives are compatible, whatever their size or sign.
        return t instanceof PrimitiveType;
    }

    @Override
    public void propagateType(final Type t) { }

    @Override
    public boolean equals(final Type t) {
        if (!(t instanceof PrimitiveType)) return false;
        PrimitiveType pT = (PrimitiveType) t;
        return pT.getSize() == size && name.equals(pT.getName());
    }

    @Override
    public boolean hasConstantValuePrimitiveType() {
        return hasConstantValue();
    }

    @Override
    public void setConstantValue(int value, final ParserRuleContext ctx) {
        // Worked limits: a signed 1-byte type accepts -128..127, char accepts 0..255, and int
        // accepts -32768..32767.
        int unsignedLimit = (1<<(8*size))-1;
        int positiveLimit = (1<<(8*size-1))-1, negativeLimit = -(1<<(8*size-1));

        if((this.isSigned && (value < negativeLimit || value > positiveLimit)) || (!this.isSigned && (value < 0 || value > unsignedLimit)))
            throw new CompilationError("Value " + value + " out of range for this type", ctx);
        // The cast to Integer selects the one-argument overload in ScalarType rather than calling
        // this method again.
        setConstantValue((Integer)value);
    }
}
