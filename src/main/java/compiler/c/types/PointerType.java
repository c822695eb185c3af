/*
 * Represents a 2-byte pointer to a referenced type. As a scalar it can also carry a compile-time
 * constant value. Compatibility follows C-like rules: a void pointer matches any pointer, and
 * pointers to primitives match when the primitives have the same size. Pointers are also compared
 * with function and array types through the referenced type. propagateType lets a declarator build
 * the pointer before its base type is known.
 */
package compiler.c.types;

import org.antlr.v4.runtime.ParserRuleContext;

public class PointerType extends ScalarType {

    @Override
    public String toString() {
        return "pointer to " + referenced.toString();
    }

    private Type referenced;

    public PointerType(Type referenced) {
        this(referenced, null);
    }

    public PointerType(Type referenced, Integer constValue) {
        super(constValue);
        this.referenced = referenced;
    }

    public Type getReferenced() {
        return referenced;
    }

    public void setReferenced(Type referenced) { this.referenced = referenced; }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public String getName() {
        // A pointer to a function prints as the function type alone, because FunctionType.getName
        // already writes "(*)".
        if (referenced instanceof FunctionType)
            return referenced.getName();
        return referenced.getName() + "*";
    }


    /**
     *
     * @param t the pointer type you want to know if is compatible
     * @return true is the referenced object is compatible
     */
    @Override
    public boolean isCompatible(Type t) {
        if (t instanceof PointerType) {
            Type referencedByT = ((PointerType) t).getReferenced();
            if (referencedByT instanceof VoidType || referenced instanceof VoidType) return true; //void* is compatible with any pointer type.
            // For a pointer to a function, this pointer is compared with the function type itself,
            // which ends in the FunctionType branch below.
            if(referencedByT instanceof FunctionType)
                return this.isCompatible(referencedByT);
            // Primitive targets only need equal sizes, so char* and short* (both 1 byte) match,
            // but char* and int* do not.
            if(this.referenced instanceof PrimitiveType)
                return referencedByT instanceof PrimitiveType && this.referenced.getSize() == referencedByT.getSize();
            return referenced.isCompatible(referencedByT);
        } else if (t instanceof FunctionType)
            return referenced.isCompatible(t);  // pointer and function are compatible only if the referenced type is compatible with the function type
        else if (t instanceof ArrayType)
            return referenced.isCompatible(((ArrayType) t).getElement());
        else return false;
    }

    @Override
    public boolean hasConstantValuePointerType() {
        return hasConstantValue();
    }

    @Override
    public void setConstantValue(final int value, final ParserRuleContext ctx) {
        // The constant is kept modulo 2^16 with no range error, so 65537 becomes 1 and -1 becomes
        // 65535.
        setConstantValue(value & ((1<<16) - 1));
    }

    public static PointerType arrayToPointer(final ArrayType arr) {
        // Array-to-pointer decay: the length is dropped, so an array of int becomes a pointer to
        // int.
        return new PointerType(arr.getElement());
    }

    @Override
    public void propagateType(Type t) {
        if (this.referenced == null)
            this.referenced = t;
        else
            this.referenced.propagateType(t);
    }

    @Override
    public boolean equals(final Type t) {
        return t instanceof PointerType && ((PointerType) t).getReferenced().equals(referenced);
    }
}
