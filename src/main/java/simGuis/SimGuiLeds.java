package simGuis;

import core.AbstractGui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

import modules.ModuleLeds;

/**
 * LEDs GUI display.
 */
public class SimGuiLeds extends SimGuiNLabelComponentPanels {
    // High, low or high-impedance LED icons
    protected ImageIcon highColorIcon;
    protected ImageIcon lowColorIcon;
    protected ImageIcon zColorIcon;

    // Last value shown in the GUI (-1 when unknown)
    protected int guiValue;
    
    /**
     * Constructor.
     * @param module                The module associated with this simulator GUI.
     */
    public SimGuiLeds(ModuleLeds module) {
        super(module);
    }
    
    /**
     * Gets the module associated with this simulator GUI.
     * @return                      The module associated with this simulator GUI.
     */
    @Override
    public ModuleLeds getBaseModule() {
        return (ModuleLeds)super.getBaseModule();
    }

    /**
     * Gets a new LED panel, containing a JRadioButton.
     * The panel includes its corresponding LED and label.
     * @param componentNumber       The number of the LED.
     * @return                      The corresponding LED panel.
     */
    @Override
    protected LedPanel getNewLabelComponentPanel(int componentNumber) {
        return new LedPanel(componentNumber);
    }

    /**
     * Updates this simulator GUI this the associated module current values (icons).
     */
    @Override
    public void updateGui() {
        ModuleLeds module = getBaseModule();
        this.highColorIcon = applicationGui.getImageIcon(
            AbstractGui.DotColorIcons.getImageIconFileName(module.getHighColor()));
        this.lowColorIcon = applicationGui.getImageIcon(
            AbstractGui.DotColorIcons.getImageIconFileName(module.getLowColor()));
        this.zColorIcon = applicationGui.getImageIcon(
            AbstractGui.DotColorIcons.getImageIconFileName(module.getZColor()));
        // New icons invalidate the cached value so every LED is redrawn.
        guiValue = -1;
        super.updateGui();
    }
    
    /**
     * Refresh the LEDs states according to the last value written
     * by the module associated with this GUI.
     * @param fullRefresh           Flag to indicate if the full set of LEDs have to
     *                              be refreshed or only those that changed with respect to the
     *                              last value written.
     */
    @Override
    public void refreshGuiComponents(boolean fullRefresh) {
        int value = getBaseModule().getValue();
        boolean highImpedance = getBaseModule().isHighImpedance();
        if (labelComponentPanels != null) {
            if (highImpedance) {
                // In high impedance every LED goes back to the disabled state, which shows the Z
                // icon.
                resetComponents();
                // Forces a full redraw once the output is driven again.
                guiValue = -1;
            } else {
                int auxValue = value;
                int auxGuiValue = guiValue;
                int numberOfLeds = getNComponents();
                for (int i = 0; i < numberOfLeds; i++) {
                    int ledValue = auxValue & 0x0001;
                    // LED i follows bit i; only LEDs whose bit changed are touched unless a full
                    // refresh is asked or the last value is unknown.
                    if (fullRefresh || guiValue == -1 || (auxGuiValue & 0x0001) != ledValue) {
                        JRadioButton led = ((LedPanel)labelComponentPanels[i]).getLed();
                        // Enabling leaves the disabled Z icon, so the high or low icon shows.
                        led.setEnabled(true);
                        led.setSelected(ledValue == 1);
                    }
                    // Unsigned shift so the -1 marker or a negative value adds no set bits at the
                    // top.
                    auxValue >>>= 1;
                    auxGuiValue >>>= 1;
                }
                guiValue = value;
            }
        }
    }
    
    /**
     * LED panel that associate a JRadioButton led and its label.
     */
    private class LedPanel extends LabelComponentPanel {
        /**
         * Constructor.
         * @param componentNumber   The number of the LED.
         */
        public LedPanel(int componentNumber) {
            super(componentNumber, new JRadioButton());
            final JRadioButton led = getLed();
            // A plain button model gives the radio button no group, so each LED is set on its own.
            led.setModel(new DefaultButtonModel());
            led.setFocusPainted(false);
            // LEDs only show state and must never take focus away from input fields.
            led.setFocusable(false);
            led.setRequestFocusEnabled(false);
            led.setVerifyInputWhenFocusTarget(false);
            led.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent evt) {
                    // On press the pressed icon is set to the current one, so clicking does not
                    // change the LED look.
                    if (led.isEnabled()) {
                        if (led.isSelected()) {
                            led.setPressedIcon(led.getSelectedIcon());
                        } else {
                            led.setPressedIcon(led.getIcon());
                        }
                    }
                }
            });
        }
        
        /**
         * Sets the LED to its initial state.
         */
        @Override
        public void resetState() {
            super.resetState();
            JRadioButton led = getLed();
            // The selected icon shows high, the normal icon low and the disabled icon high
            // impedance; LEDs start disabled, that is in high impedance, until a value is driven.
            led.setSelectedIcon(highColorIcon);
            led.setIcon(lowColorIcon);
            led.setDisabledIcon(zColorIcon);
            led.setEnabled(false);
            led.setSelected(false);
        }
        
        /**
         * Gets the contained component as a JRadioButton.
         * @return                  The contained component as a JRadioButton.
         */
        public JRadioButton getLed() {
            return (JRadioButton)component;
        }
    }
}
