/*
 * Root of the C type hierarchy. It holds the declaration modifiers shared by all types and
 * declares size, completeness, naming, compatibility, equality and propagation for subclasses.
 * buildType turns specifier words into a base PrimitiveType or VoidType, then applies const and
 * static through applySpecs. Pointer, array and function types wrap such a base, and propagateType
 * fills in a missing innermost type.
 */
package compiler.c.types;

import java.util.Arrays;
import java.util.List;

/*
Class for managing the types in C programs
*/
public abstract class Type {

    // MODIFIERS
    private boolean isLock;
    private boolean isConst;
    private boolean isStatic;
    private boolean isInterrupt;
    /**
     * Defaults to one instance; a non-null processIdentifier is what makes isProcess true.
     */
    private int nInstances = 1;
    private String processIdentifier = null;
    private Integer instanceStackSize = null;



    public boolean isConst() { return this.isConst; }

    public void setConst(boolean val) {
        this.isConst = val;
    }

    public boolean isStatic() { return this.isStatic; }

    public void setStatic(boolean isStatic ) { this.isStatic = isStatic; }

    public boolean isProcess() { return this.processIdentifier != null; }

    public String getProcessIdentifier() { return this.processIdentifier; }

    public void setProcessIdentifier(String processIdentifier) { this.processIdentifier = processIdentifier; }

    public int getNInstances() { return this.nInstances; }

    public void setNInstances(int nInstances) { this.nInstances = nInstances; }

    /**
     * Falls back to the caller's default stack size when none has been set.
     */
    public int getInstanceStackSize(final int defaultStackSize) { return this.instanceStackSize == null ? defaultStackSize : this.instanceStackSize; }

    public void setInstanceStackSize(final int instanceStackSize) { this.instanceStackSize = instanceStackSize; }

    public boolean isInterrupt() { return this.isInterrupt; }

    public void setInterrupt(final boolean val) { this.isInterrupt = val; }

    public boolean hasConstantValuePrimitiveType() { return false; }

    public boolean hasConstantValuePointerType() { return false; }

    public boolean hasConstantValue() { return false; }


    public abstract boolean isCompatible(final Type t);

    public abstract int getSize();

    public abstract boolean isIncomplete();

    public abstract String getName();

    /**
     * Takes a Type parameter, so it overloads rather than overrides Object.equals, and is chosen
     * only when the argument's static type is Type.
     */
    public abstract boolean equals(final Type t);

    public final boolean isArithmetic() { return this instanceof PrimitiveType; }

    public final boolean isPointer() { return this instanceof PointerType; }

    public final boolean isScalar() { return isArithmetic() || isPointer(); }

    public abstract void propagateType(final Type t);

    /**
     * Sets the const and static flags and counts each "static" occurrence, so callers can reject
     * repeated storage classes; other words are ignored.
     */
    public int applySpecs(final List<String> specifiers) {
        // Returns the number of storage class specifiers found
        int nStorage = 0;

        for(final String spec: specifiers) {
            switch (spec) {
                case "const":
                    this.setConst(true);
                    break;
                case "static":
                    nStorage +=1;
                    this.setStatic(true);
            }
        }
        return nStorage;
    }
    /**
     * Splits on single spaces, whereas buildType(String) splits on any run of whitespace.
     */
    public int applySpecs(final String specifiers) { return this.applySpecs(Arrays.asList(specifiers.split(" "))); }

    public static Type buildType(final List<String> specifiers) {
        /*
        Function generating the primitive Type class according to the specifiers list
        Supported types are: void, char, short, int
        Supported qualifier are: const
         */

        if(specifiers == null)
            return null;

        boolean isInt = false, isChar = false, isShort = false, isVoid = false;
        for(final String spec: specifiers) {
            switch(spec) {
                case "int" -> isInt = true;
                case "char" -> isChar = true;
                case "short" -> isShort = true;
                case "void" -> isVoid = true;
            }
        }

        // void cannot be combined with any other type word.
        if(isVoid && (isChar || isShort || isInt))
            return null;

        // int with char, or char with short, is rejected, while int with short is accepted as
        // short.
        if((isInt && isChar) || (!isInt && isChar && isShort))
            return null;

        if(!isInt && !isChar && !isShort && !isVoid)
            return null;  // Return null as there are no type specifiers

        Type tmp = null;

        // Both "short" and "short int" produce short.
        if((isInt && !isChar && isShort) || (!isInt && !isChar && isShort))
            tmp = new PrimitiveType("short");
        if(isInt && !isChar && !isShort)
            tmp = new PrimitiveType("int");
        if(!isInt && isChar && !isShort)
            tmp = new PrimitiveType("char");
        if (isVoid)
            tmp = new VoidType();

        if(tmp == null) return null;

        // A second storage class rejects the type, so "static static int" counts 2 and returns
        // null.
        if(tmp.applySpecs(specifiers) > 1)
            return null;

        return tmp;
    }

    public static Type buildType(final String specifiers) {
        return buildType(Arrays.asList(specifiers.split("\\s+")));
    }

    public void setLock() {
        this.isLock = true;
    }

    public boolean isLock() {
        return this.isLock;
    }
}
