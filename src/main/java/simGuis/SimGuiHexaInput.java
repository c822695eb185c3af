package simGuis;

import core.AbstractGui;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import modules.ModuleHexaInput;

/**
 * Base simulator GUI class for input modules that represent groups of digits encoded in hexadecimal base.
 */
public class SimGuiHexaInput extends SimGuiHexaInOut {
    // Output enable label texts
    private static final String INPUT_ENABLED = "Output enabled";
    private static final String INPUT_TRISTATE = "Output disabled";
    
    // Output enable button and output enable label
    private JButton outputEnableButton;
    private JLabel outputEnableLabel;
    
    /**
     * Constructor.
     * @param module                The module associated with this simulator GUI.
     */
    public SimGuiHexaInput(ModuleHexaInput module) {
        super(module);
    }

    /**
     * Initialize simulator GUI components.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        
        // Output enable row
        outputEnableButton = new JButton();
        outputEnableButton.setMargin(new Insets(0,0,0,0));
        outputEnableButton.setSelectedIcon(applicationGui.getImageIcon(AbstractGui.ButtonColorIcons.getImageIconFileName("Red")));
        outputEnableButton.setIcon(applicationGui.getImageIcon(AbstractGui.ButtonColorIcons.getImageIconFileName("Black")));
        outputEnableButton.addActionListener(event -> {
            // The selected state is read after the click toggled it, and is passed straight as the
            // tristate flag.
            getBaseModule().setTristate(outputEnableButton.isSelected());
            // Deferred so the module change settles before the button, label and field are rebuilt
            // from it and the field value is checked again.
            SwingUtilities.invokeLater(() -> {
                updateGui();
                checkChanges();
            });
        });
        outputEnableLabel = new JLabel();
        getMainPanel().gotoNextLine();
        getMainPanel().addComponent(outputEnableButton);
        getMainPanel().addComponent(outputEnableLabel);
    }

    /**
     * Gets the module associated with this simulator GUI.
     * @return                      The module associated with this simulator GUI.
     */
    @Override
    public ModuleHexaInput getBaseModule() {
        return (ModuleHexaInput)super.getBaseModule();
    }
    
    /**
     * Updates this simulator GUI this the associated module current values.
     */
    @Override
    public void updateGui() {
        boolean isTristate = getBaseModule().isHighImpedance();
        // The button is selected while the output is driven, so a click on it toggles the tristate
        // flag.
        outputEnableButton.setSelected(!isTristate);
        outputEnableLabel.setText(isTristate ? INPUT_TRISTATE : INPUT_ENABLED);
        // In tristate the value cannot be typed; focus moves to the button instead.
        valueHexField.setEditable(!isTristate);
        writeValueHexField(getBaseModule().getValue());
        if (isTristate) {
            outputEnableButton.requestFocusInWindow();
        } else {
            valueHexField.requestFocusInWindow();
        }
        super.updateGui();
    }
    
    /**
     * Performs automatic checking on significant changes in relevant simulator
     * GUI components or fields.
     * <p>
     * Updates the state of the module associated with this simulator GUI, 
     * depending on the new values taken by these relevant components.
     * <p>
     * Update the values of simulator GUI components or fields if automatic 
     * input checking or processing has been performed by this method.
     */
    @Override
    public void checkChanges() {
        // Check input value
        if (outputEnableButton.isSelected()) {
            boolean validValue = isValidIntTextField(
                valueHexField, 0, (1 << (4*getBaseModule().getNHexaDigits())) - 1, 16);
            if (validValue) {
                // The module is written only for valid input; invalid text keeps the previous
                // value and is just colored.
                getBaseModule().setValue(getIntTextField(valueHexField, 16));
            }
            checkValidComponentColors(valueHexField, validValue);
        }
    }
}
