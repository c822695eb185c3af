package compiler.c;

import core.AbstractGui;

/**
 * An operand of the code writer: a constant or a label not yet loaded ("raw"), a value held in a
 * register, or a value spilled to a frame slot at an offset from RL.
 */
public class Data {
    /**
     * The register is set while the value is loaded, and the offset once it has been spilled. The
     * value or label is set for a raw operand.
     */
    private Register register;
    private Integer offset;
    private Integer value;
    private String label;

    public Data(Register register) {
        load(register);
    }

    public Data(int value) {
        this.value = value;
    }

    public Data(String label) {
        this.label = label;
    }

    public boolean isRaw() {
        // Once loaded or spilled, an operand is no longer raw, even though its value or label is
        // still kept.
        return register == null && offset == null && (value != null || label != null);
    }

    public boolean isLoaded() {
        return register != null;
    }

    public Register getRegister() {
        return register;
    }

    public void load(Register register) {
        this.register = register;
        // Marks the register taken until unload clears it.
        register.setInUse(true);
    }

    /**
     * Frees the register holding the value.
     */
    public void unload() {
        // The operand must be loaded; with no register this throws NullPointerException.
        register.setInUse(false);
        register = null;
    }

    /**
     * Frees the register after its value was stored at the given offset from RL.
     */
    public void unload(int offset) {
        unload();
        this.offset = offset;
    }

    public int getOffset() {
        // Only valid after unload(int). Before then the offset is null, and unboxing it throws.
        return offset;
    }

    /**
     * Returns the constant read as a signed 16-bit word, so 0FFFFH gives -1, or null for a label.
     */
    public Integer getValue() {
        return value == null ? null : (int) (short) value.intValue();
    }

    public void setValue(int value) {
        this.value = value;
        this.label = null;
    }

    public void setLabel(String label) {
        this.label = label;
        this.value = null;
    }

    /**
     * Returns the label, or the constant as a 16-bit literal the assembler reads.
     */
    public String rawRepr() {
        return label != null ? label : AbstractGui.toHexLiteralStringMaxBits(value, 16);
    }

    public boolean inBounds(int low, int high) {
        // The signed value is compared, so 0FFFFH lies in inBounds(-8, 7) as -1. A label is never
        // in bounds.
        return getValue() != null && getValue() >= low && getValue() <= high;
    }
}
