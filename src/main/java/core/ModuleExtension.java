package core;

import JSON.JsonObjectValue;

import connections.Connection;

import simGuis.SimGuiModule;

import exceptions.SJsonParserException;

import pins.Pin;

/**
 * A high-level component of a module (a bus interface, a memory, a cache...) that takes part in the
 * simulation together with it. Its pins are created on the container module.
 */
public abstract class ModuleExtension extends Element {

    // The module this extension belongs to
    private Module containerModule;

    public ModuleExtension(Module container, int nBits) {
        // An extension has no name of its own.
        super(null, nBits);
        this.containerModule = container;
        // Registering makes the module reset and prepare the extension with itself
        container.addExtension(this);
    }

    // Loads the extension, whose width is given by the container rather than by the saved value.
    public ModuleExtension(Module container, JsonObjectValue jsonObjectValue, int nBits) throws SJsonParserException {
        super(jsonObjectValue, true);
        // The loaded width is replaced by the one the container gives.
        setElementNBits(nBits);
        // The container is set before registering, so getContainerModule() already answers if the
        // module calls back during addExtension.
        this.containerModule = container;
        container.addExtension(this);
    }

    public Module getContainerModule() {
        return containerModule;
    }

    // Returns a module of the given class wired to the pin, other than the container, or null.
    public Module getConnectedModule(Pin pin, Class<?> moduleClass) {
        // An unconnected pin gives null.
        Connection connection = pin.getConnection();
        if (connection != null) {
            for (Pin connectedPin: connection.getPinVector()) {
                Module module = connectedPin.getContainerModule();
                // The container's own pin is in the connection too, so the container is skipped.
                // With several matches the first in the connection's pin order is returned.
                // isInstance(null) is false, so pins without a module never match.
                if (module != containerModule && moduleClass.isInstance(module)) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Nothing to start: the extension is handled together with its container.
     */
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
    }

    // Events of the extension belong to its module too, so removing the module's events removes them.
    @Override
    public boolean isElementOrComponentThereof(Element element) {
        return containerModule == element || super.isElementOrComponentThereof(element);
    }

    // Hooks through which the simulation window of the container shows and edits the extension.
    // By default an extension has no part in that window.

    public void initExtensionSimComponents(SimGuiModule simGui) {
    }

    public void updateExtensionSimGui() {
    }

    public void cancelExtensionSimGuiChanges() {
    }

    public void resetExtensionSimGui() {
    }

    public void updateExtensionSimData() {
    }

    public void checkExtensionSimChanges() {
    }

    public boolean areThereExtensionSimChanges() {
        return false;
    }

    public boolean areExtensionSimChangesValid() {
        return true;
    }
}
