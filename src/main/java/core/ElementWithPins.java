package core;

import JSON.JsonObjectValue;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.util.Vector;

import pins.Pin;

/**
 * An element that has pins and is updated by the simulation engine when it has been marked as
 * modified: the base of modules and connections.
 */
public abstract class ElementWithPins extends Element {

    // Transient data
    // The pins of the element
    protected Vector<Pin> pinVector;
    // Index of the element in the engine's arrays of modified elements; given on entering simulation mode
    private int simulationID;

    public ElementWithPins(String name, int nBits) {
        super(name, nBits);
    }

    public ElementWithPins(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        pinVector = new Vector<Pin>();
        // No engine index until the engine gives one on entering simulation mode.
        simulationID = -1;
    }

    // Returns false, without adding it, if the element already has a pin with the same name
    public boolean addPin(Pin pin) {
        // Pin names are compared by value, so two distinct pins with equal names cannot both be
        // added.
        for (Pin existingPin: pinVector) {
            if (existingPin.getName().equals(pin.getName())) {
                return false;
            }
        }
        // Vector.add always returns true, so true means the pin was added.
        return pinVector.add(pin);
    }

    public void removePin(Pin pin) {
        // Removing a pin the element does not have leaves the vector unchanged.
        pinVector.remove(pin);
    }

    public Vector<Pin> getPinVector() {
        // This is the element's own vector, so changes made through it change the element's pins.
        return pinVector;
    }

    // Reads the inputs and drives the outputs; called by the engine after the element was marked as modified
    public abstract void update() throws SException;

    // Asks the engine to update this element. Outside simulation mode there is nothing to update.
    public void setModified() {
        if (applicationController.isApplicationModeSimulation()) {
            applicationController.setModified(this);
        }
    }

    public int getSimulationID() {
        return simulationID;
    }

    public void setSimulationID(int simID) {
        simulationID = simID;
    }

    public void restartElement(boolean startWhenPrepared) {
        // The reset comes first so that the element is prepared and started from its initial
        // state.
        resetElement();
        prepareAndStartElement(startWhenPrepared);
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        // With false the element is only reset; subclasses with something to prepare override
        // this.
        if (startWhenPrepared) {
            startElement();
        }
    }

    // A started element is updated once, so that its outputs follow its inputs from the beginning
    public void startElement() {
        setModified();
    }

    public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
    }

    // Every element is restarted when the simulation starts
    public void simulationHasStarted() {
        restartElement(true);
    }

    public void simulationHasStopped() {
    }
}
