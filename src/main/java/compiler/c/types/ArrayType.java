/*
 * Represents a C array type as an element type plus a length. The length is either a known integer
 * or a length expression that has not been evaluated yet and is filled in later through setLength.
 * Size, completeness, qualifiers and compatibility are derived from the element type, so nested
 * arrays recurse down to the innermost element.
 */
package compiler.c.types;

import compiler.c.ast.ExpressionNode;

public class ArrayType extends Type {

    @Override
    public String toString() {
        return "array of " + element.toString();
    }

    /**
     * Holds the source expression for the length until it is evaluated; it is null when the array
     * is built from a known integer.
     */
    private ExpressionNode lengthExpression;
    private Integer length;
    private Type element;

    public ArrayType(final ExpressionNode lengthExpression, final Type element) {
        this.lengthExpression = lengthExpression;
        this.length = null;  // not evaluated yet

        this.element = element;
    }

    public ArrayType(final int length, final Type element){
        this.lengthExpression = null;
        this.length = length;

        this.element = element;
    }

    public ExpressionNode getLengthExpression() {
        return lengthExpression;
    }

    public Type getElement() {
        return element;
    }

    public Integer getLength() { return length; }

    public void setLength(final int newLength) { this.length = newLength; }

    @Override
    public String getName() {
        if(length != null)
            return element.getName() + "["+this.length+"]";
        return element.getName() + "[]";
    }

    @Override
    public boolean isIncomplete() {
        // An array is incomplete when neither a length nor a length expression is known, as in int
        // x[], or when its element type is incomplete.
        return (this.length == null && this.lengthExpression == null) || element.isIncomplete();
    }

    @Override
    public boolean isConst() {
        return super.isConst() || (element != null && element.isConst());
    }

    @Override
    public boolean isStatic() {
        return super.isStatic() || (element != null && element.isStatic());
    }

    @Override
    public boolean isLock() {
        // When there is an element, the lock flag is read only from it, so the array's own flag is
        // ignored; setLock marks both so the two agree.
        if (this.element != null) {
            return element.isLock();
        }
        return super.isLock();
    }

    @Override
    public void setLock() {
        if (this.element != null) {
            element.setLock();
        }
        super.setLock();
    }

    @Override
    public int getSize() {
        // Size is the length times the element size, so 10 ints of 2 bytes give 20; -1 signals an
        // incomplete array.
        if(isIncomplete())
            return -1;
        return this.length * element.getSize();
    }

    /**
     * Arrays are compatible if the type they contain are compatible
     * @param t - the type you want to know we are compatible with
     * @return true if both type can be used indistinctly
     */
    @Override
    public boolean isCompatible(final Type t) {
        // A pointer matches when its referenced type accepts this element type, so an array of int
        // is compatible with a pointer to int.
        if(t instanceof PointerType) {
            return ((PointerType) t).getReferenced().isCompatible(this.element);
        }
        if(t instanceof ArrayType)
            return ((ArrayType) t).getElement().isCompatible(this.element);

        return false;
    }

    @Override
    public void propagateType(final Type t) {
        // Fills the innermost missing element type, descending through nested element types until
        // a null slot is found.
        if(this.element == null)
            this.element = t;
        else
            this.element.propagateType(t);
    }

    @Override
    public boolean equals(final Type t) {
        return t instanceof ArrayType && ((ArrayType) t).getElement().equals(this.element);
    }
}
