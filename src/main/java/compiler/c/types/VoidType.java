/*
 * Represents void: it is always incomplete, has size -1, and is compatible with or equal to
 * another VoidType only. Its propagateType ignores the argument, so it ends propagation the same
 * way primitives do.
 */
package compiler.c.types;

public class VoidType extends Type {
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean isIncomplete() {
        return true;
    }

    @Override
    public int getSize() {
        return -1;
    }

    @Override
    public String getName() {
        return "void";
    }

    @Override
    public boolean isCompatible(Type t) {
        return t instanceof VoidType;
    }

    @Override
    public void propagateType(final Type t) { }

    @Override
    public boolean equals(final Type t) { return t instanceof VoidType; }
}
