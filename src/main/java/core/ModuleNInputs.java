package core;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.Pin;
import pins.PinChangeInConnectionAction;

/**
 * Module with a configurable number of input pins.
 *
 */
public abstract class ModuleNInputs extends Module {
    
    // JSON field names
    protected final static String FIELD_N_INPUT_PINS_ARRAY = "nInputPinsArray";
    
    // Input pins
    protected InPin[] nInputPinsArray;
    // Number of input pins
    protected int nInputs;
    
    // pinChangeInConnectionAction can be Pin.DEFAULT_CHANGE_IN_CONNECTION_ACTION if not specified in the constructor
    public ModuleNInputs(String name, int nBits, Pin.Side side, int defaultNInputs, int inputNBits,
            PinChangeInConnectionAction action) {
        super(name, nBits);
        nInputs = defaultNInputs;
        // The array is sized from defaultNInputs, which every caller gives as at least 1; a value
        // of 0 or less throws before any pin is made.
        nInputPinsArray = new InPin[nInputs];
        if (nInputs <= 1) {
            // With a single input the name is the prefix plus "0", or the bare prefix when
            // getPolicyIndexNamePin0 returns false.
            nInputPinsArray[0] = new InPin(this, getInPinNamePrefix() + (getPolicyIndexNamePin0() ? "0" : ""),
                    inputNBits, side, Pin.Shape.RECT, action);
        }
        else {
            for (int i = 0; i < nInputs; i++) {
                nInputPinsArray[i] = new InPin(this, getInPinNamePrefix() + i,
                        inputNBits, side, Pin.Shape.RECT, action);
            }
        }
    }
    
    public ModuleNInputs(String name, int nBits, Pin.Side side, int defaultNInputs, int inputNBits) {
        this(name, nBits, side, defaultNInputs, inputNBits, Pin.DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }
    
    public ModuleNInputs(String name, int nBits, Pin.Side side, int defaultNInputs) {
        this(name, nBits, side, defaultNInputs, nBits, Pin.DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }
    
    // pinChangeInConnectionAction can be Pin.DEFAULT_CHANGE_IN_CONNECTION_ACTION if not specified in the constructor
    public ModuleNInputs(JsonObjectValue jsonObjectValue, PinChangeInConnectionAction action)
            throws SJsonParserException {
        super(jsonObjectValue);
        // Stays empty when the field is absent or empty; nInputs then keeps 0.
        nInputPinsArray = new InPin[0];
        JsonArrayValue fieldNInputPinsArray = jsonObjectValue.getArrayFieldValue
                (FIELD_N_INPUT_PINS_ARRAY, null);
        if (fieldNInputPinsArray != null) {
            nInputs = fieldNInputPinsArray.getSize();
            if (nInputs > 0) {
                nInputPinsArray = new InPin[nInputs];
                for (int i = 0; i < nInputs; i++) {
                    // Each pin restores its own name, width and side from its JSON item, so loaded
                    // names need not follow the prefix-plus-index scheme.
                    nInputPinsArray[i] = new InPin(this, fieldNInputPinsArray.getObjectItemValue(i), action);
                }
            }
        }
    }
    
    public ModuleNInputs(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        this(jsonObjectValue, Pin.DEFAULT_CHANGE_IN_CONNECTION_ACTION);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        jGen.writeFieldName(FIELD_N_INPUT_PINS_ARRAY);
        jGen.writeStartArray();
        // Pins are written in array order, which the loader reads back as input indices.
        for (int i = 0; i < nInputPinsArray.length; i++) {
            nInputPinsArray[i].save(jGen);
        }
        jGen.writeEndArray();
    }

// Accessor methods
    
    public abstract String getInPinNamePrefix();
    
    // If true and nInputs == 1, "0" suffix will be used.
    // Returns true unless overridden (override returning false if you want to allow for "" if nInputs <= 1)
    public boolean getPolicyIndexNamePin0() {
        return true;
    }
    
    public int getNInputs() {
        return this.nInputs;
    }
    
    public void changeNInputs(int newNInputs) {
        if (newNInputs == this.nInputs) {
            return;
        }
        
        // A new array is built so the old one still holds the pins to delete below until the swap.
        InPin[] newNInputPinsArray = new InPin[newNInputs];
        
        // Move all input pins to the new array
        for (int i = 0; i < Math.min(nInputs, newNInputs); i++) {
            // Existing pins are carried over by index and keep their connections.
            newNInputPinsArray[i] = this.nInputPinsArray[i];
        }
        // The first pin has no index suffix only with at most one input and if the naming policy allows it
        nInputPinsArray[0].setName(getInPinNamePrefix() + ((newNInputs <= 1) && (!getPolicyIndexNamePin0()) ? "" : "0"));

        // If the newNInputs is larger, create additional pins
        for (int i = nInputs; i < newNInputs; i++) {
            // New pins take the width and side of the first pin
            newNInputPinsArray[i] = new InPin(this, getInPinNamePrefix() + i, 
                    nInputPinsArray[0].getElementNBits(), nInputPinsArray[0].getSide());
        }
        
        // If the newNInputs is lower, delete additional pins
        for (int i = newNInputs; i < nInputs; i++) {
            // Surplus pins are deleted through the old array before it is replaced.
            nInputPinsArray[i].delete();
        }
        
        this.nInputPinsArray = newNInputPinsArray;
        nInputs = newNInputs;
        // Requires a graphic module; the figure's pins are rebuilt to match the new count.
        getGraphModule().refreshGraphPins();
    }
    
    // Returns the value of the given input, or 0 if the index is out of range
    public int readInput(int inputIndex) {
        // Out-of-range indices, negative or at least nInputs, read as 0 instead of throwing.
        if ((inputIndex < 0) || (inputIndex > nInputs - 1)) {
            return 0;
        }
        else {
            return nInputPinsArray[inputIndex].getPinValue();
        }
    }
}
