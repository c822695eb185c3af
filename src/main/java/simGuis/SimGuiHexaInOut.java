package simGuis;

import core.AbstractGui;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;

import modules.ModuleHexaDigits;

/**
 * Base simulator GUI class for modules that represent groups of digits encoded in hexadecimal base.
 */
public abstract class SimGuiHexaInOut extends SimGuiModule {
    // High impedance special label
    protected static final String HIGH_Z = "Z";
    
    // Hexadecimal value text field and hexadecimal suffix label
    protected JTextField valueHexField;
    protected JLabel hLabel;

    /**
     * Constructor.
     * @param module                The module associated with this simulator GUI.
     */
    public SimGuiHexaInOut(ModuleHexaDigits module) {
        super(module, false, true, true);
    }

    /**
     * Initialize simulator GUI components.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        
        // Value row
        valueHexField = createCheckedHexadecimalField(getBaseModule().getNHexaDigits(), JTextField.RIGHT);
        // The field is disabled only in high impedance, so red text flags the Z value.
        valueHexField.setDisabledTextColor(Color.RED);
        hLabel = new JLabel();
        getMainPanel().addLabel("Value:");
        getMainPanel().addComponent(valueHexField);
        getMainPanel().addHorizontalGap(0);
        getMainPanel().addComponent(hLabel);
    }

    /**
     * Gets the module associated with this simulator GUI.
     * @return                      The module associated with this simulator GUI.
     */
    @Override
    public ModuleHexaDigits getBaseModule() {
        return (ModuleHexaDigits)super.getBaseModule();
    }
    
    /**
     * Resets the simulator GUI fields to their initial values.
     */
    @Override
    public void resetSimGui() {
        super.resetSimGui();
        writeValueHexField(0);
    }
    
    /**
     * Writes an hexadecimal value into the module value hexadecimal text field.
     * @param value                 The hexadecimal value.
     */
    public void writeValueHexField(int value) {
        // Keeps only the bits the field can show; for example 3 digits give mask 0xFFF, so 0x1ABC
        // is written as ABC. At 8 digits the shift by 32 wraps to 1 and the mask becomes 0.
        int mask = (1 << 4*getBaseModule().getNHexaDigits()) - 1;
        boolean highImpedance = getBaseModule().isHighImpedance();
        String valueText = highImpedance ? HIGH_Z : AbstractGui.toHexString(value & mask);
        String fullValueText = "";
        // Left pads to the digit count: zeros for a number, spaces before the Z label, so "1F" in
        // 4 digits becomes "001F".
        for (int i = valueText.length(); i < getBaseModule().getNHexaDigits(); i++) {
            fullValueText += highImpedance ? " " : "0";
        }
        valueHexField.setText(fullValueText + valueText);
        // A disabled field shows its text in red, set in initComponents, which marks the high
        // impedance state.
        valueHexField.setEnabled(!highImpedance);
    }

    /**
     * Updates this simulator GUI this the associated module current values.
     */
    @Override
    public void updateGui() {
        // Update number of columns of the input hexadecimal digits in the GUI
        if (valueHexField.getColumns() != getBaseModule().getNHexaDigits()) {
            valueHexField.setColumns(getBaseModule().getNHexaDigits());
        }
        // Update hexadecimal suffix and number of bits label
        hLabel.setText((getBaseModule().isHighImpedance() ? "   " : "H") + "  " +
                         "(" + getBaseModule().getElementNBits() + " bits)");
        super.updateGui();
    }
}
