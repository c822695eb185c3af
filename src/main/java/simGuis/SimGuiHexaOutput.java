package simGuis;

import modules.ModuleHexaOutput;

/**
 * Simulator GUI class for output modules that show their input value as hexadecimal digits.
 */
public class SimGuiHexaOutput extends SimGuiHexaInOut {

    /**
     * Constructor.
     * @param module                The module associated with this simulator GUI.
     */
    public SimGuiHexaOutput(ModuleHexaOutput module) {
        super(module);
    }

    /**
     * Initialize simulator GUI components: the value can only be read.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        // The value comes only from the module, so the field is read-only from the start.
        valueHexField.setEditable(false);
    }

    /**
     * Gets the module associated with this simulator GUI.
     * @return                      The module associated with this simulator GUI.
     */
    @Override
    public ModuleHexaOutput getBaseModule() {
        return (ModuleHexaOutput)super.getBaseModule();
    }

    /**
     * Shows the input value of the module, or Z without the hexadecimal suffix in high impedance.
     * @param fullRefresh           Not used: the whole value is always written.
     */
    @Override
    public void refreshGuiComponents(boolean fullRefresh) {
        // This refresh rewrites the value and the suffix label, so a change to or from high
        // impedance shows without a full GUI update.
        writeValueHexField(getBaseModule().getValue());
        hLabel.setText((getBaseModule().isHighImpedance() ? "   " : "H") + "  " +
                         "(" + getBaseModule().getElementNBits() + " bits)");
    }
}
