/*
 * Models a C function type by its return type and its parameter types. The constructor adjusts
 * parameters as C does: a function parameter becomes a pointer to that function, and an array
 * parameter becomes a pointer to its element. Compatibility and equality compare only the return
 * types, and the reported size of 2 is the same as a pointer's.
 */
package compiler.c.types;

import java.util.ArrayList;
import java.util.List;

public class FunctionType extends Type {
    private Type returnType;
    private List<Type> argumentsType;

    public FunctionType(Type returnType, List<Type> argumentsType) {
        this.returnType = returnType;
        // Parameters are copied into a fresh list, so later changes to the caller's list do not
        // affect this type.
        this.argumentsType = new ArrayList<>();
        for (Type t : argumentsType) {
            if (t instanceof FunctionType) {
                this.argumentsType.add(new PointerType(t));
            } else if (t instanceof ArrayType) {
                this.argumentsType.add(new PointerType(((ArrayType) t).getElement()));
            } else this.argumentsType.add(t);
        }
    }

    public Type getReturnType() {
        return returnType;
    }

    public void setReturnType(Type returnType) {
        this.returnType = returnType;
    }

    public int getNArgs() {
        return this.argumentsType.size();
    }

    public Type getArgumentType(final int i) {
        return this.argumentsType.get(i);
    }

    public List<Type> getArgumentsType() {
        return argumentsType;
    }

    public void setArgumentsType(List<Type> argumentsType) {
        this.argumentsType = new ArrayList<>(argumentsType);
    }

    @Override
    public String toString() {
        return "function returning " + returnType.toString();
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    @Override
    public String getName() {
        // Renders the type as a function-pointer declaration, so int returning with (char, int)
        // parameters gives "int (*)(char, int)".
        String name = returnType.getName() + " (*)(";
        if (argumentsType.size() == 0) return name + ")";
        if (argumentsType.size() == 1) return (name + argumentsType.get(0)) + ")";
        for (Type t : argumentsType.subList(0, argumentsType.size() - 1)) {
            name += t.getName() + ", ";
        }
        return name + argumentsType.get(argumentsType.size() - 1).getName() + ")";
    }

    @Override
    public boolean isCompatible(Type t) {
        if (!(t instanceof FunctionType)) return false;
        FunctionType tFunc = (FunctionType) t;
        // Parameter lists are not compared; only return-type compatibility decides the result.
        return tFunc.getReturnType().isCompatible(returnType);
    }

    @Override
    public void propagateType(Type t) {
        // Fills a missing return type, or passes the type down so it fills the innermost slot
        // inside the return type.
        if (returnType == null)
            returnType = t;
        else
            returnType.propagateType(t);
    }

    @Override
    public boolean equals(final Type t) {
        return t instanceof FunctionType && ((FunctionType) t).getReturnType().equals(returnType);
    }
}
