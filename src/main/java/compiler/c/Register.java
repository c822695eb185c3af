package compiler.c;

/**
 * A PEPE-16 register as used by the code writer, with a mark for registers holding an operand.
 */
public class Register {
    private int number;
    /**
     * Set and cleared by Data.load and Data.unload.
     */
    private boolean inUse;

    public Register(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public boolean inUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    /**
     * Returns the name the assembler reads: R0 to R11, SP, RE, BTE or TEMP.
     */
    public String getRepr() {
        // Only 12 to 15 have names. Every other number, even one outside 0 to 15, prints as R
        // followed by the number.
        switch (number) {
            case 12:
                return "SP";
            case 13:
                return "RE";
            case 14:
                return "BTE";
            case 15:
                return "TEMP";
            default:
                return "R" + number;
        }
    }

    @Override
    public String toString() {
        return getRepr();
    }
}
