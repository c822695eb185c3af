package pins;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import connections.Connection;

import core.AbstractGui;
import core.Element;
import core.Module;

import events.SetPinValueEvent;

import exceptions.SJsonParserException;

import gef.GraphPin;

import java.io.IOException;
import java.util.function.Supplier;

/**
 * A pin of a module, wired to the pins of other modules through a connection.
 * <p>
 * A pin drives a value onto its connection, or HIGH_IMPEDANCE when it drives nothing, and reads the
 * value of the connection. Inputs read the connection; outputs read what they drive. A connection
 * that nothing drives, or no connection at all, is read as the unconnected value of the pin (0, or
 * all ones for a pull-up input) in high impedance.
 */
public abstract class Pin extends Element {

    public enum Side {LEFT, RIGHT}

    // A circle marks an active-low pin
    public enum Shape {RECT, CIRCLE}

    // An unconnected input can only read its unconnected value, so that value is fixed
    public enum FixedStatus {NOT_FIXED, FIXED_0, FIXED_1}

    // Driven value of a pin that drives nothing, and value of a connection that nothing drives
    public static final int HIGH_IMPEDANCE = Integer.MIN_VALUE;

    /**
     * This does nothing. The module is still marked modified on each change.
     */
    public static final PinChangeInConnectionAction DEFAULT_CHANGE_IN_CONNECTION_ACTION = pin -> { };

    // JSON field names
    private static final String FIELD_SIDE = "side";
    private static final String FIELD_SHAPE = "shape";
    /**
     * The ID is written only while the pin is connected, and a missing one loads as -1.
     */
    private static final String FIELD_CONNECTION_ID = "connectionID";

    // Persistent data
    private Side side;
    private Shape shape;
    private Connection connection;
    // Transient data
    private Module containerModule;
    private GraphPin graphPin;
    private PinChangeInConnectionAction changeInConnectionAction;
    /**
     * drivenValue is HIGH_IMPEDANCE or masked to the pin width. pinValue is always masked, or is
     * the unconnected value while in high impedance.
     */
    private int drivenValue;
    private int pinValue;
    private boolean highImpedance;
    // Simulation time of the last change of the value read by an input
    private long changeTime;

    protected Pin(Module container, String name, int nBits, Side side, Shape shape, PinChangeInConnectionAction action) {
        super(name, nBits);
        this.containerModule = container;
        this.side = side;
        this.shape = shape;
        this.changeInConnectionAction = action;
        // This runs before addPin, so the module only ever sees a pin with its values set. The
        // overridden isInput and getInitialDrivenValue run here before subclass fields are
        // initialised, so OutPin's field is still 0.
        resetPinValues();
        container.addPin(this);
    }

    // The connections are loaded before the modules, so the pin joins its connection at once.
    protected Pin(Module container, JsonObjectValue jsonObjectValue, Side defaultSide, PinChangeInConnectionAction action)
            throws SJsonParserException {
        super(jsonObjectValue, true);
        this.containerModule = container;
        this.side = Side.valueOf(jsonObjectValue.getStringFieldValue(FIELD_SIDE, defaultSide.name()));
        this.shape = Shape.valueOf(jsonObjectValue.getStringFieldValue(FIELD_SHAPE, Shape.RECT.name()));
        this.changeInConnectionAction = action;
        // When getConnection gives null, the pin stays unconnected and reads its unconnected
        // value.
        this.connection = applicationController.getConnection(jsonObjectValue.getIntFieldValue(FIELD_CONNECTION_ID, -1));
        if (connection != null) {
            // The connection is set before resetPinValues, so an input starts with the
            // connection's current value.
            connection.addPin(this);
        }
        resetPinValues();
        container.addPin(this);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        jGen.writeStringField(FIELD_SIDE, side.name());
        jGen.writeStringField(FIELD_SHAPE, shape.name());
        if (connection != null) {
            jGen.writeNumberField(FIELD_CONNECTION_ID, connection.getElementID());
        }
    }

    // The address of a large pixel memory may be wider than any value, up to 22 bits for the media
    // center; the value itself stays within Globals.MAX_WIDTH_VALUES_N_BITS.
    @Override
    public int getMaxElementNBits() {
        return Integer.SIZE;
    }

    // True if the pin reads the value of its connection
    protected abstract boolean isInput();

    protected int getInitialDrivenValue() {
        return HIGH_IMPEDANCE;
    }

    protected int getUnconnectedValue() {
        return 0;
    }

    private void resetPinValues() {
        drivenValue = getInitialDrivenValue();
        // -1 stands for no change since the reset.
        changeTime = -1;
        if (isInput()) {
            readValue(connection == null ? HIGH_IMPEDANCE : connection.getConnectionValue());
        }
        else {
            // Outputs read what they drive. A tristate output in high impedance therefore reads
            // its unconnected value, not the connection.
            readValue(drivenValue);
        }
    }

    private void readValue(int value) {
        highImpedance = (value == HIGH_IMPEDANCE);
        // Only the bits of getMaxValueNBits are kept: with a mask of 0xF, 0x1F reads as 0xF.
        pinValue = highImpedance ? getUnconnectedValue() : value & getMaxValueNBits();
    }

    @Override
    public void resetSim() {
        super.resetSim();
        int oldDrivenValue = drivenValue;
        resetPinValues();
        // The connection may still carry the value driven before the reset
        if (drivenValue != oldDrivenValue && connection != null) {
            connection.setModified();
        }
    }

    /**
     * There is nothing to start. Pin values are set by resetSim and by the connection.
     */
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
    }

// Simulation values

    public int getPinValue() {
        return pinValue;
    }

    public boolean isHighImpedance() {
        return highImpedance;
    }

    public boolean isDriving() {
        return drivenValue != HIGH_IMPEDANCE;
    }

    public int getDrivenValue() {
        return drivenValue;
    }

    // Drives the value (HIGH_IMPEDANCE to drive nothing); the connection is updated when it changes
    public void setPinValueNow(int value) {
        // Masking happens before the compare, so values that differ only above the width count as
        // equal and cause no update. With a mask of 0xF, 0x1F and 0x0F are equal.
        int newDrivenValue = (value == HIGH_IMPEDANCE) ? value : value & getMaxValueNBits();
        if (newDrivenValue != drivenValue) {
            drivenValue = newDrivenValue;
            // Only outputs follow their own driven value. An input keeps the value last read from
            // the connection.
            if (!isInput()) {
                readValue(drivenValue);
            }
            if (connection != null) {
                connection.setModified();
            }
        }
    }

    // Drives the value after the delay, if the condition (none when null) still holds then
    public void setPinValueAfterDelay(int value, int delay, Supplier<Boolean> condition) {
        addEvent(new SetPinValueEvent(this, delay, value, condition));
    }

    // Called by the connection with its value. A change of the value read by an input updates its module.
    public void setPinValueFromConnection(int connectionValue) {
        if (isInput()) {
            int oldPinValue = pinValue;
            boolean wasHighImpedance = highImpedance;
            readValue(connectionValue);
            // A switch between high impedance and an equal driven value still updates the module,
            // but records no edge.
            if (pinValue != oldPinValue || highImpedance != wasHighImpedance) {
                if (pinValue != oldPinValue) {
                    changeTime = applicationController.getSimulationTime();
                }
                containerModule.setModified();
                changeInConnectionAction.execute(this);
            }
        }
    }

    // True if the value read by the pin changed at the current simulation time (an edge). The
    // values settling at boot are not edges.
    public boolean isChanged() {
        return changeTime == applicationController.getSimulationTime() && !applicationController.isSimulationBoot();
    }

    public FixedStatus getCurrentFixedStatus() {
        // A connected pin is never fixed, even while nothing drives its connection.
        if (connection != null) {
            return FixedStatus.NOT_FIXED;
        }
        // Any nonzero unconnected value, as on a pull-up input, reports FIXED_1.
        return getUnconnectedValue() == 0 ? FixedStatus.FIXED_0 : FixedStatus.FIXED_1;
    }

    public boolean isPinValueFixedTo0() {
        return getCurrentFixedStatus() == FixedStatus.FIXED_0;
    }

// Structure

    // Removes the pin from its module, and its wires from its connection
    public void delete() {
        containerModule.removePin(this);
        if (connection != null) {
            connection.removePin(this);
        }
    }

    // The events of a pin belong to its module too, so removing the module's events removes them
    @Override
    public boolean isElementOrComponentThereof(Element element) {
        return containerModule == element || super.isElementOrComponentThereof(element);
    }

    public Module getContainerModule() {
        return containerModule;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection newConnection) {
        // Only this field changes. Callers keep the connection's own pin list in step.
        connection = newConnection;
    }

    public GraphPin getGraphPin() {
        return graphPin;
    }

    public void setGraphPin(GraphPin newGraphPin) {
        graphPin = newGraphPin;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side newSide) {
        side = newSide;
    }

    public Shape getShape() {
        return shape;
    }

    // The tooltip of the pin; it shows the value in simulation mode
    @Override
    public String toString() {
        String description = "Pin \"" + getName() + "\" (" + AbstractGui.getNBitsString(getElementNBits()) + ")";
        if (applicationController.isApplicationModeSimulation()) {
            // "Z" is shown in high impedance, even though pinValue then holds the unconnected
            // value.
            description += " = " + (highImpedance ? "Z" : AbstractGui.toHexString(pinValue, getElementNBits(), true));
        }
        return description;
    }
}
