package simGuis;

import modules.ModuleHexaDisplays;

/**
 * Seven segment hexadecimal displays GUI display (seven segments by default).
 */
public class SimGuiHexaDisplays extends SimGuiNLabelComponentPanels {
    // GUI initial states (fields for avoiding unnecessary state changes)
    protected String zColor;
    protected String onColor;
    protected int guiValue;
    
    /**
     * Constructor.
     * @param module                The module associated with this simulator GUI.
     */
    public SimGuiHexaDisplays(ModuleHexaDisplays module) {
        super(module);
    }
    
    /**
     * Gets the module associated with this simulator GUI.
     * @return                      The module associated with this simulator GUI.
     */
    @Override
    public ModuleHexaDisplays getBaseModule() {
        return (ModuleHexaDisplays)super.getBaseModule();
    }

    /**
     * Gets a new hexadecimal displays panel, containing an hexadecimal display.
     * The panel includes its corresponding display index and label.
     * @param componentNumber       The number of the hexadecimal display.
     * @return                      The corresponding hexadecimal displays panel.
     */
    @Override
    protected HexaDisplayPanel getNewLabelComponentPanel(int componentNumber) {
        return new HexaDisplayPanel(componentNumber);
    }
    
    /**
     * Gets the number of hexadecimal displays.
     * @return                      The number of hexadecimal displays.
     */
    @Override
    protected int getNComponents() {
        // One display per digit; for example 16 element bits at 4 bits per digit give 4 displays,
        // and any leftover bits below a full digit get no display.
        return getBaseModule().getElementNBits()/getBaseModule().getNBitsPerDigit();
    }

    /**
     * Updates this simulator GUI this the associated module current values (colors).
     */
    @Override
    public void updateGui() {
        ModuleHexaDisplays module = getBaseModule();
        zColor = module.getZColor();
        onColor = module.getOnColor();
        // Colors may have changed, so the cached value is invalidated to force a full redraw of
        // every display.
        guiValue = -1;
        super.updateGui();
    }
    
    /**
     * Refresh the hexadecimal displays states according to the last value written
     * by the module associated with this GUI.
     * @param fullRefresh           Flag to indicate if the full set of hexadecimal 
     *                              displays have to be refreshed or 
     *                              only those that changed with respect to 
     *                              the last value written.
     */
    @Override
    public void refreshGuiComponents(boolean fullRefresh) {
        int value = getBaseModule().getValue();
        boolean highImpedance = getBaseModule().isHighImpedance();
        if (labelComponentPanels != null) {
            if (highImpedance) {
                for (int i = 0; i < labelComponentPanels.length; i++) {
                    ((HexaDisplayPanel)labelComponentPanels[i]).
                        getHexaDisplay().clearSegments();
                }
                // High impedance leaves nothing shown, so the next driven value must redraw every
                // display.
                guiValue = -1;
            } else {
                int auxValue = value;
                int auxGuiValue = guiValue;
                for (int i = 0; i < labelComponentPanels.length; i++) {
                    // Digit i is the low nibble after i shifts, so only displays whose nibble
                    // differs from the last shown value are redrawn; guiValue == -1 marks the last
                    // value as unknown and forces every display.
                    if (fullRefresh || guiValue == -1 || (auxValue & 0x0F) != (auxGuiValue & 0x0F)) {
                        ((HexaDisplayPanel)labelComponentPanels[i]).getHexaDisplay().setState(auxValue);
                    }
                    // Unsigned shift so a negative value or the -1 marker never feeds sign bits
                    // into higher digits.
                    auxValue >>>= 4;
                    auxGuiValue >>>= 4;
                }
                guiValue = value;
            }
        }
    }
    
    /**
     * Hexadecimal display panel that associate an hexadecimal display
     * and its label.
     */
    public class HexaDisplayPanel extends LabelComponentPanel {
        /**
         * Constructor.
         * @param componentNumber   The number of the hexadecimal display.
         */
        public HexaDisplayPanel(int componentNumber) {
            // Reads the outer fields, so updateGui must have loaded zColor and onColor before
            // panels are built, or the displays start with null colors.
            super(componentNumber, new HexaDisplay(zColor, onColor));
        }
        
        /**
         * Sets the hexadecimal display to its initial state.
         */
        @Override
        public void resetState() {
            super.resetState();
            // Reapplies the current colors so a color change in the module reaches existing
            // displays.
            getHexaDisplay().reset(zColor, onColor);
        }
        
        /**
         * Gets the contained component as an hexadecimal display.
         * @return                  The contained component as an hexadecimal display.
         */
        public HexaDisplay getHexaDisplay() {
            return (HexaDisplay)component;
        }
    }
}
