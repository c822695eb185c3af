package compiler;

import exceptions.SException;

/**
 * Loads one item of a compiled program into the processor's memory: nItemParts addresses from
 * address on, written with value when initValue is set (tables and stacks only reserve space).
 * itemType holds the flags of the item (1 code, 2 data, 3 stack, 128 wait, 256 process start,
 * 512 yield, 1026 lock); sourceBlockStart marks the first item of a source line.
 */
@FunctionalInterface
public interface LoadItemAction {
    /**
     * The address advances once per part, so nItemParts 3 at address 10 covers addresses 10, 11
     * and 12.
     */
    void loadItem(int address, boolean initValue, int value, int nItemParts, int itemType,
                  boolean sourceBlockStart) throws SException;
}
