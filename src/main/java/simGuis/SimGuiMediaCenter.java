package simGuis;

import core.AbstractGui;
import core.Globals;

import extensions.memories.ModuleExtensionMemoryMediaCenter;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import media.MediaPanel;

import modules.ModuleMediaCenter;

/**
 * Media center simulator GUI that includes an addressable data screen.
 */
public class SimGuiMediaCenter extends SimGuiModule {
    // Addressable data screen panel containing bitmap pixel screens and audio players
    private MediaPanel mediaPanel;
    
    /**
     * Constructor.
     * @param module                The module associated with this simulator GUI.
     * @param memPixelScreen        The bitmap pixel screen memory module that 
     *                              extends the associated media center.
     */
    public SimGuiMediaCenter(ModuleMediaCenter module, 
                             ModuleExtensionMemoryMediaCenter memPixelScreen) {
        super(module);
        // Links the memory extension back to this GUI so pixel writes to memory can reach
        // writePixelInScreen.
        memPixelScreen.setSimGuiMediaCenter(this);
    }

    /**
     * Gets the module associated with this simulator GUI.
     * @return                      The module associated with this simulator GUI.
     */
    @Override
    public ModuleMediaCenter getBaseModule() {
        return (ModuleMediaCenter)super.getBaseModule();
    }
    
    /**
     * Initialize simulator GUI.
     */
    @Override
    protected void initComponents() {
        super.initComponents();
        ModuleMediaCenter module = getBaseModule();
        // Set multimedia panel at fixed size
        setPreferredSize(new AbstractGui.RealDimension(module.getWindowScreenWidth(), module.getWindowScreenHeight()));
        // Create pixels lines
        getMainPanel().setBorderPadding(false);
        // The callback and the double click listener below both open the full size, scaled
        // simulator window with the same call.
        mediaPanel = new MediaPanel(null, 
            module.getWindowScreenWidth(), module.getWindowScreenHeight(), false, 
            module.getNColumns(), module.getNLines(), getMainPanel(), true, () ->
        {
            getBaseModule().showGui(Globals.ApplicationMode.SIMULATION, true, 2);
        });
        getMainPanel().addComponent(mediaPanel);
        // Needs the panel already added to the main panel; one pixel screen is made per
        // addressable screen, all sharing the module column and line counts.
        mediaPanel.setupPixelScreenAndPlayableMediaPanels(
            module.getAddressableData().getNumberOfPixelScreens(),
            module.getNColumns(), module.getNLines(),
            module.getPlayableMediaSettingsArray());

        // Add double mouse click to show full size, scaled screen simulator GUI
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Only a double click opens the scaled window; single clicks do nothing here.
                if (e.getClickCount() == 2) {
                    getBaseModule().showGui(Globals.ApplicationMode.SIMULATION, true, 2);
                }
            }
        });
    }
    
    /**
     * Gets the GUI-specific grid bag constraints.
     * @return                  The GUI-specific grid bag constraints.
     */
    @Override
    protected GridBagConstraints getGridBagConstraints() {
        // Let the media panel fill all the available space
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        return constraints;
    }
    
    /**
     * Resets the simulator GUI fields to their initial values.
     */
    @Override
    public void resetSimGui() {
        super.resetSimGui();
        // Reset clears the pixel screens and both images, so nothing drawn in the last run stays
        // on screen.
        mediaPanel.clearAllPixelScreenImages();
        mediaPanel.clearBackgroundImage();
        mediaPanel.clearForegroundImage();
    }
    
    /**
     * Gets the included multimedia panel.
     * @return                  The included multimedia panel.
     */
    public MediaPanel getMediaPanel() {
        return mediaPanel;
    }
    
    /**
     * Updates this simulator GUI this the associated module current values
     * (size, pixel screens and background image).
     */
    @Override
    public void updateGui() {
        ModuleMediaCenter module = getBaseModule();
        setPreferredSize(new AbstractGui.RealDimension(
            module.getWindowScreenWidth(), module.getWindowScreenHeight()));
        // Redraws the pixel screens from the module, then reloads the background from its current
        // path.
        mediaPanel.refreshAllPixelScreens(module);
        mediaPanel.showBackgroundImageFile(module.getBackgroundImagePath());
        super.updateGui();
    }
    
    /**
     * Writes a pixel into a given bitmap pixel screen.
     * <p>
     * The pixel is addressed by its row and column position in screen.
     * <p>
     *  The pixel is represented by its color.
     * @param pixelScreenIndex      The index of the bitmap pixel screen where 
     *                              to write the pixel.
     * @param pixelLine             The pixel line position in bitmap screen.
     * @param pixelColumn           The pixel column position in bitmap screen.
     * @param pixelColor            The pixel color represented according to 
     *                              bitmap screen color encoding.
     */
    public void writePixelInScreen(int pixelScreenIndex, int pixelLine, int pixelColumn, int pixelColor) {
        // Write pixel associated with the input into the associated multimedia panel
        mediaPanel.setPixelInScreen(pixelScreenIndex, pixelLine, pixelColumn, 
            getBaseModule().get32sRGBColor(pixelColor));
    }
    
    /**
     * Finish the simulation of this module at its host media center.
     * <p>
     * It should be called when the host media center stops simulation.
     */
    public void simulationHasStopped() {
        // Playing media is stopped here; without this call players keep running after the host
        // media center stops.
        mediaPanel.stopPlayingAll();
    }
}
