package compiler;

import exceptions.SException;

/**
 * Starts reading the current value of a program variable of nParts addresses at address, so that
 * the program listing can show it.
 */
@FunctionalInterface
public interface RefreshVariableAction {
    /**
     * Returning does not mean the value has been read. This call only starts the read.
     */
    void getVariableValue(int address, int nParts) throws SException;
}
