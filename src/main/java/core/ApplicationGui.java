package core;

import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import confGuis.ConfGuiApplicationSettings;

import exceptions.SJsonParserException;

import help.HelpPdfReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.swing.BorderFactory;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import simGuis.SimGuiModuleToolBar;

import toolbars.DesignToolBar;
import toolbars.GuiWithSimulationToolBar;
import toolbars.HelpToolBar;
import toolbars.SimulationToolBarApplication;
import toolbars.SimulationToolBarModule;

/**
 * Main class that defines the main graphical user interface and main application properties.
 */
public final class ApplicationGui extends JFrame implements Globals, GuiWithSimulationToolBar {

    public static void main(String[] args) {
        // The native file dialog loads GTK 2 unless told otherwise, and JavaFX, started later by
        // the media panels, cannot start once GTK 2 is loaded: both are given GTK 3.
        System.getProperties().putIfAbsent("jdk.gtk.version", "3");
        // The GUI is built on the Swing event thread. The constructor queues further steps on the
        // same thread.
        SwingUtilities.invokeLater( ()->new ApplicationGui(false, false) );
    }

    // simulator configuration default constants

    protected static final String USER_HOME_PATH_NAME = System.getProperty("user.home");

    protected static final String DEFAULT_JAVA_COMPATIBILITY_VERSION = "11";

    protected static final String SIMULATOR_CONFIGURATION_FILE_NAME = "simulator.cfg";
    /**
     * The configuration file is in the user's home directory, so it is kept between JAR locations
     * and upgrades.
     */
    protected static final String SIMULATOR_CONFIGURATION_PATH_NAME = USER_HOME_PATH_NAME + File.separator + SIMULATOR_CONFIGURATION_FILE_NAME;


    // simulator configuration attribute names

    protected static final String FIELD_CIRCUIT_FILE_PATH_NAME = "circuitFilePathName";
    protected static final String FIELD_CIRCUIT_FILE_LOCATION_TYPE = "circuitFileLocationType";
    protected static final String FIELD_LAST_USED_CIRCUIT_FILE_DIRECTORY = "lastUsedCircuitFileDirectory";
    protected static final String FIELD_CUSTOM_CIRCUIT_FILE_DIRECTORY = "customCircuitFileDirectory";
    protected static final String FIELD_DEFAULT_ZOOM_SCALE = "defaultZoomScale";
    protected static final String FIELD_DEFAULT_GRID_VISIBLE = "defaultGridVisible";
    protected static final String FIELD_DEFAULT_AUTO_START = "defaultAutoStart";
    protected static final String FIELD_DEFAULT_SHOW_CONNECTION_COLORS = "defaultShowConnectionColors";
    protected static final String FIELD_DEFAULT_MAIN_WINDOW_WIDTH_PERCENTAGE = "defaultMainWindowWidthPercentage";
    protected static final String FIELD_DEFAULT_MAIN_WINDOW_HEIGHT_PERCENTAGE = "defaultMainWindowHeightPercentage";
    protected static final String FIELD_FONT_SIZE_ADJUSTMENT = "fontSizeAdjustment";
    protected static final String FIELD_COMPONENT_SIZE_ADJUSTMENT = "componentSizeAdjustment";


    // GUI text constants

    protected static final String NEW_UNSAVED_CIRCUIT_FILE_TITLE = "New circuit (unsaved)";
    protected static final String NEW_CIRCUIT_FILE_TITLE = "NewCircuit";
    protected static final String CIRCUIT_FILE_LOADED_TEXT = "Circuit file loaded";
    protected static final String TAB_DESIGN = "Design";
    protected static final String TAB_SIMULATION = "Simulation";
    protected static final String TAB_HELP = "Help";


    // GUI circuit area and window size constants

    protected static final int CIRCUIT_DRAWING_WIDTH = 3000;                // default circuit drawing area width
    protected static final int CIRCUIT_DRAWING_HEIGHT = 1500;               // default circuit drawing area height
    protected static final int DEFAULT_WINDOW_WIDTH_PERCENTAGE = 65;       // default main window width, in % of screen width
    protected static final int DEFAULT_WINDOW_HEIGHT_PERCENTAGE = 65;      // default main window height, in % of screen height
    /**
     * These bounds are used by the isDefaultMainWindow*PercentageValid checks.
     */
    public static final int MINIMUM_DEFAULT_WINDOW_PERCENTAGE = 40;
    public static final int MAXIMUM_DEFAULT_WINDOW_PERCENTAGE = 100;

    /**
     * The toolbar and bottom pane percentages are subtracted from the window height percentage in
     * setMainWindowDimensions. They must stay below the 40% minimum, or the computed heights would
     * be negative.
     */
    protected static final int TOOLBAR_HEIGHT_PERCENTAGE = 10;              // toolbar height, in % of main application panel height
    protected static final int BOTTOM_PANE_HEIGHT_PERCENTAGE = 12;          // bottom info pane height, in % of main application panel height


    // GUI constants
    protected static final int DEFAULT_FONT_SIZE_ADJUSTMENT = 0;           // default UI font size adjustment
    protected static final float DEFAULT_COMPONENT_SIZE_ADJUSTMENT = 1.0f;     // default UI component relative size

    // enumeration for circuit file types (default circuit file location, user preference)
    public enum CircuitFileLocationTypes {

        LAST_LOCATION("Last used"),
        JAR_LOCATION("Same as simulator JAR"),
        USER_HOME_LOCATION("User home"),
        CUSTOM_LOCATION("Custom");

        private String locationTypeName;

        private CircuitFileLocationTypes(String name) {
            this.locationTypeName = name;
        }

        /**
         * The stored text is mapped back to a constant by the same texts toString returns. Any
         * unknown text falls back to JAR_LOCATION. The *_TEXT constants must stay equal to the
         * enum names, or saved settings would read back as JAR_LOCATION.
         */
        public static CircuitFileLocationTypes getLocationType(String name) {
            return switch (name) {
                case LAST_LOCATION_TEXT -> LAST_LOCATION;
                case JAR_LOCATION_TEXT -> JAR_LOCATION;
                case USER_HOME_LOCATION_TEXT -> USER_HOME_LOCATION;
                case CUSTOM_LOCATION_TEXT -> CUSTOM_LOCATION;
                default -> JAR_LOCATION;
            };
        }

        @Override
        public String toString() {
            return locationTypeName;
        }
    }

    /**
     * These texts must match the names given to the enum constants; see getLocationType.
     */
    protected static final String LAST_LOCATION_TEXT = "Last used";
    protected static final String JAR_LOCATION_TEXT = "Same as simulator JAR";
    protected static final String USER_HOME_LOCATION_TEXT = "User home";
    protected static final String CUSTOM_LOCATION_TEXT = "Custom";

    Hashtable<Object, Integer> originalFontSizesHashtable;      // storage for UI original default fonts
    protected Rectangle applicationGuiScreenBounds;             // physical rectangle of the monitor where most of this window is located

    // GUI divider locations
    protected int topBottomDividerLocation;

    protected int leftRightDividerLocation;

    // simulator configuration data
    protected String circuitFilePathName;               // last used circuit file path name

    protected String lastUsedCircuitFileDirectory;      // last used circuit file directory

    protected String customCircuitFileDirectory;        // custom circuit file default directory
    protected int defaultZoomScale;                     // default zoom % for circuit area
    protected boolean defaultGridVisible;               // visible or invisible grid
    protected boolean defaultAutoStart;                 // default auto start simulation
    protected boolean defaultShowConnectionColors;      // default show connection status colors
    protected int defaultMainWindowWidthPercentage;     // default main window width, in % of screen width;
    protected int defaultMainWindowHeightPercentage;    // default main window height, in % of screen height;
    protected int fontSizeAdjustment;                   // global UI font size adjustment selected by user
    protected float componentSizeAdjustment;            // global UI component size adjustment selected by user

    /**
     * Current default circuit file location type (defined in the circuit file settings)
     */
    protected CircuitFileLocationTypes currentDefaultCircuitFileLocationType;

    /**
     * Circuit data and draw panel
     */
    protected ApplicationController applicationController;

    /**
     * Simulation toolbar to control the simulation and used in simulation mode
     */
    protected SimulationToolBarApplication simulationToolBar;
    protected DesignToolBar designToolBar;
    protected HelpToolBar helpToolBar;

    // module tree panel
    protected ModuleTree moduleTree;

    // GUI panels and components
    protected JSplitPane topBottomSplitPane;
    protected JSplitPane leftRightSplitPane;
    protected JTabbedPane applicationTabbedPane;
    protected JPanel visualizationPanel;
    protected JPanel circuitHelpPanel;
    protected JScrollPane helpPanel;
    protected HelpPdfReader helpPdfReader;
    protected JPanel applicationToolbar;
    protected DynamicGroupLayoutPanel circuitInformationPanel;
    protected JLabel loadedCircuitTextLabel;
    protected JLabel loadedCircuitFileLabel;
    protected JLabel numberOfModulesLabel;
    protected JLabel numberOfModulesWithToolBarLabel;
    protected JLabel numberOfConnectionsLabel;
    protected SimulationStatusTableScrollPane simStatusTablePanel;
    protected JPanel simulationMessagesPanel;
    protected JScrollPane simulationMessagesScrollPane;
    protected JTextArea simulationMessagesTextArea;

    protected JScrollPane helpTabPanel;

    // menus and menu items
    protected JMenu applicationMenu;
    protected JMenuItem aboutMenuItem;
    protected JMenuItem settingsMenuItem;
    protected JMenuItem exitMenuItem;

    /**
     * This flag indicates if the active tab is changing by program or by user selection
     */
    protected boolean tabChangingByProgram = false;


    /**
     * Application GUI constructor: creates an object which extends JFrame.
     * It can be invoked in 2 possible ways:
     * 1) to create the first application GUI;
     * 2) to create a new application GUI to replace the current one after a significant change in its own appearance;
     * in case 2, data from the current application GUI is copied to the new one
     *
     * @param rebuild - false for case 1) or true for case 2)
     * @param reopenConfigGui - true to open the settings dialog again after the replacement in case 2)
     */
    public ApplicationGui(boolean rebuild, boolean reopenConfigGui) {
        super();
        if (!rebuild) {    // application GUI starting for first time

            // save original default UI font sizes to use later to set the real UI font sizes when needed
            Enumeration<Object> keysUIManager = UIManager.getDefaults().keys();
            // The capacity is only a sizing hint for the roughly hundreds of UIManager keys. The
            // table grows if there are more.
            originalFontSizesHashtable = new Hashtable<>(700, 0.75f);
            Object key;
            Object value;
            while (keysUIManager.hasMoreElements()) {
                key = keysUIManager.nextElement();
                value = UIManager.get(key);
                // Only Font entries are recorded. The sizes saved here are the baseline every
                // later font change starts from.
                if (value != null && value instanceof Font) {
                    originalFontSizesHashtable.put(key, ((Font) value).getSize());
                }
            }
            // set the application GUI globally
            AbstractGui.setApplicationGui(this);

            // no circuit file yet (may be set by the configuration data loaded below)
            this.circuitFilePathName = null;

            // no settings dialog created yet
            this.configGuiApplicationSettings = null;

            // loads initial simulator configuration data
            boolean loadConfigurationOK = loadInitialSimulatorConfiguration();

            // update the real UI font sizes (without changing the original defaults!)
            this.setRealUIFontSizes();

            // create the application controller to handle all creations and changes
            SwingUtilities.invokeLater( ()->{
            	// The controller is built on a later event-queue turn, after the font sizes are
            	// set, so the components it creates use the corrected UI fonts.
            	this.applicationController = new ApplicationController(this, false);
                this.applicationController.setDrawingSize( realComponentSize(CIRCUIT_DRAWING_WIDTH),
                                                           realComponentSize(CIRCUIT_DRAWING_HEIGHT) );

                // create module tree
                this.moduleTree = new ModuleTree("All modules", "Available modules");
                // The module tree must be filled before initComponents, which wraps it in the
                // Design tab's scroll pane.
                this.createModuleTreeNodes();

                // initialize GUI components
                this.initComponents();

                // The screen bounds are read on a later turn so the first componentMoved or
                // componentResized events compare against a non-null value as soon as possible.
                // Screen device 0 is used as the start value until the window's real monitor is
                // found.
                SwingUtilities.invokeLater( ()->{
                    // initialize the application screen bounds
                    this.applicationGuiScreenBounds =
                            GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0]
                                                  .getDefaultConfiguration().getBounds();

                    // The last circuit is reloaded only if the configuration was read and the file
                    // still exists. Otherwise an empty circuit is set and the configuration file
                    // is written straight away, which also creates it on first launch.
                    if (loadConfigurationOK && circuitFilePathName != null && new File(circuitFilePathName).isFile()) {
                        // preload the last used circuit file
                        SwingUtilities.invokeLater( ()-> loadCircuit(new File(circuitFilePathName)) );
                    } else {
                        this.clearCircuit();
                        this.saveSimulatorConfigurationFile();
                    }

                    this.activateDesign();        // set the first design mode

                    // set the new application GUI visible
                    this.setVisible(true);
                });

            });

        } else {    // must replace existing application GUI with a new one

            // get old GUI and old application controller
            ApplicationGui oldApplicationGui = AbstractGui.applicationGui;
            // The old controller is taken before the global GUI reference is moved to this new
            // object.
            ApplicationController oldApplicationController = oldApplicationGui.getApplicationController();

            // dispose old simulation and associated GUIs of individual modules
            oldApplicationController.disposeGuiInAllModules();

            // set the application GUI globally
            AbstractGui.setApplicationGui(this);

            // must copy data from old GUI (text fields, dialogs, etc.)
            this.originalFontSizesHashtable = oldApplicationGui.originalFontSizesHashtable;
            this.circuitFilePathName = oldApplicationGui.circuitFilePathName;
            this.lastUsedCircuitFileDirectory = oldApplicationGui.lastUsedCircuitFileDirectory;
            this.copySimulatorSettings(oldApplicationGui);

            // The settings dialog belongs to the old GUI. It is disposed further down and, if
            // asked for, opened again on the new one.
            this.configGuiApplicationSettings = null;

            // update the real UI font sizes (without changing the original defaults!)
            this.setRealUIFontSizes();

            // create the application controller to handle all creations and changes
            SwingUtilities.invokeLater( ()->{
                this.applicationController = new ApplicationController(this, true);
                this.applicationController.setDrawingSize( this.realComponentSize(CIRCUIT_DRAWING_WIDTH),
                                                           this.realComponentSize(CIRCUIT_DRAWING_HEIGHT) );

                // create module tree
                this.moduleTree = new ModuleTree("All modules", "Available modules");
                this.createModuleTreeNodes();

                // the new GUI components must be initialized before loading the copy of new(old) circuit data
                this.initComponents();

                SwingUtilities.invokeLater( ()->{
                    // initialize the application screen bounds
                    this.applicationGuiScreenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0]
                            .getDefaultConfiguration().getBounds();

                    // load into it the copy of new(old) circuit data
                    this.applicationController.copyCircuitData(oldApplicationController);
                    // The copy fills in neither the circuit file label nor, for an empty part,
                    // its count, so those labels would stay blank.
                    this.updateTitle();
                    this.updateNumberOfModules(this.applicationController.circuitModules.size());
                    this.updateNumberOfModulesWithToolBar(this.applicationController.circuitModulesWithToolBar.size());
                    this.updateNumberOfConnections(this.applicationController.circuitConnections.size());

                    SwingUtilities.invokeLater( ()->{
                        // copy window dimensions from old GUI (used with divider locations)
                        this.copyMainWindowData(oldApplicationGui);

                        // the new GUI starts in design mode
                        this.activateDesign();

                        // set up to show the new GUI and hide the old GUI
                        this.setVisible(true);
                        // The new window is shown before the old one is hidden, so the screen is
                        // never left without a main window.
                        oldApplicationGui.setVisible(false);

                        // This is queued once more so any pending events of the settings dialog
                        // finish before it and the old frame are disposed.
                        SwingUtilities.invokeLater( ()->{
                            // move this execution to the end of the line to ensure the Configuration GUI has been disposed
                            if (oldApplicationGui.configGuiApplicationSettings != null) {
                                oldApplicationGui.configGuiApplicationSettings.dispose();
                            }
                            // and, at last, dispose the old GUIs and open a new Configuration GUI if needed
                            oldApplicationGui.dispose();

                            // update the circuit component resize factor
                            this.applicationController.updateCircuitComponentResizeFactor(this.getComponentResizeFactor());

                            // show settings options if required (ex: if there was some major GUI change)
                            if (reopenConfigGui) {
                                this.settings();
                            }
                            // The rebuild itself should not count as an unsaved change, so the
                            // flag is set back to the old circuit's as the very last step.
                            if (oldApplicationController.isCircuitChanged()) {
                                this.applicationController.markCircuitChanged();
                            } else {
                                this.applicationController.clearCircuitChanged();
                            }
                        });
                    });
                });
            });
        }
    }

    // copies some properties of the main window (size and location) that are saved but not copied with applicationController.copyCircuitData()

    public void copyMainWindowData(ApplicationGui oldApplicationGui) {
        // update the dimension of new GUI according to the dimension of old GUI (for cases when its changed)
        this.setBounds( oldApplicationGui.getX(), oldApplicationGui.getY(),
                applicationController.getCorrectedComponentSize(oldApplicationGui.getWidth()),
                applicationController.getCorrectedComponentSize(oldApplicationGui.getHeight()) );

        this.setTitle(oldApplicationGui.getTitle());

        // set the divider locations copied from old GUI (following the optional setPreferredSize of the divider panes)
        this.setLeftRightDividerLocation(applicationController.getCorrectedComponentSize(oldApplicationGui.getLeftRightDividerLocation()));
        this.setTopBottomDividerLocation(applicationController.getCorrectedComponentSize(oldApplicationGui.getTopBottomDividerLocation()));
        // pack runs on a later turn, after the divider locations above have been applied.
        SwingUtilities.invokeLater( ()->this.pack() );
    }


    /**
     * Sets the UI font sizes used as the last default changed by the OS.
     * This must be called every time the font size changes and also every time a new general GUI dialog is created or restored.
     * It does not change, however, the original system default values saved by the application GUI.
     */
    public void setRealUIFontSizes() {
        Enumeration<Object> keysFontSizesHashtable = this.originalFontSizesHashtable.keys();
        Object key;
        Object value;
        while (keysFontSizesHashtable.hasMoreElements()) {
            key = keysFontSizesHashtable.nextElement();
            value = UIManager.get(key);
            if ( value != null && value instanceof Font f ) {
                // The font is derived from the current UIManager font but sized from the original
                // size. Repeated calls therefore never add the adjustment twice. Example: an
                // original size of 12 with adjustment +2 on a 1920 screen always gives 14.
                UIManager.put(key, f.deriveFont(
                                      (float) this.getRealFontSize( originalFontSizesHashtable.get(key) )) );
            }
        }
    }

    /**
     * Gets the real font size according to the current user corrections to the font size and the screen dimension.
     *
     * @param originalSize - the original default font size
     * @return the corrected font size
     */
    public int getRealFontSize(int originalSize) {
        // The screen class is tested from very large down to small, so a factor of 1.5 or more
        // gets +6, not +4. Example with adjustment 0 and a base size of 12: width 1920 (factor
        // 1.0) gives 12; 2560 (1.33) gives 16; 3840 (2.0) gives 18; 1366 (0.71) gives 10.
        return originalSize + this.getFontSizeAdjustment() +
                ( isScreenSmall() ? -2 : (isScreenVeryLarge() ? 6 : (isScreenLarge() ? 4 : 0) ) );
    }

    /**
     * Gets the width, in pixels, of the primary system screen.
     *
     * @return the screen width in pixels
     */
    public static int getPrimaryScreenWidth() {
        return (int) GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration().getBounds().getWidth();
    }

    /**
     * Gets the height, in pixels, of the primary system screen.
     *
     * @return the screen height in pixels
     */
    public static int getPrimaryScreenHeight() {
        return (int) GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration().getBounds().getHeight();
    }

    /**
     * Gets the relative size of a component in the primary system screen,
     * using as a reference a screen with a width of 1920 pixels.
     *
     * @return the screen resize factor
     */
    public static float getScreenResizeFactor() {
        // The reference width is 1920. Example: 2560 gives 1.333 and 1280 gives 0.667. Only the
        // width is used; the screen height does not affect the factor.
        return (float) getPrimaryScreenWidth() / 1920f ;
    }

    /**
     * Gets the correction of all components of the application (UI and images) to the current resolution and user's wishes.
     *
     * @return the resize factor
     */
    public float getComponentResizeFactor() { return componentSizeAdjustment * getScreenResizeFactor(); }

    /**
     * Gets a real component size (depends on the screen size and the user's preferences).
     *
     * @param originalSize - the default original size to correct
     * @return the corrected size
     */
    public int realComponentSize(int originalSize) {
        // This applies both the user adjustment and the screen factor. Example: 3000 on a
        // 2560-wide screen with adjustment 1.0 gives round(3000 × 1.333) = 4000. With adjustment
        // 1.2 on a 1920-wide screen it gives 3600.
        return Math.round( (float) originalSize * getComponentResizeFactor() );
    }

    /**
     * Gets a real component size (depends only on the screen size).
     *
     * @param originalSize - the default original size to correct
     * @return the corrected size
     */
    public int realSizeForScreen(int originalSize) {
        // Example: 130 on a 3840-wide screen gives 260, whatever the user adjustment is.
        return Math.round( (float) originalSize * getScreenResizeFactor() );
    }

    /**
     * Gets a real component size adjusted only to the user's preferences.
     *
     * @param originalSize - the default original size to correct
     * @return the corrected size
     */
    public int getAjustedComponentSize( int originalSize ) {
        // This ignores the screen factor, because callers pass sizes already derived from screen
        // pixels. Example: 250 with adjustment 1.2 gives 300.
        return Math.round( (float) originalSize * componentSizeAdjustment );
    }

    /**
     * Determines if the current screen is very large, making the UI components too small and needing a special correction.
     *
     * @return true if the screen resize factor is at least 1.5
     */
    public static boolean isScreenVeryLarge() {
        return getScreenResizeFactor() >= 1.5;
    }
    
    /**
     * Determines if the current screen is large, making the UI components small and needing a special correction.
     *
     * @return true if the screen resize factor is at least 1.25
     */
    public static boolean isScreenLarge() {
        return getScreenResizeFactor() >= 1.25;
    }
    
    /**
     * Determines if the current screen is small, making the UI components too big and needing a special correction.
     *
     * @return true if the screen resize factor is at most 0.8
     */
    public static boolean isScreenSmall() {
        return getScreenResizeFactor() <= 0.8;
    }

    /**
     * Gets the desired ImageIcon, according to the current screen resolution, from the JAR resource folder "/images/".
     * In case the resize factor is =1.0, the same Image is returned.
     *
     * @param imageFileName              - filename of the image file, including extension
     * @param applyExtraScreenCorrection - applies the extra screen correction specified by user
     * @return the ImageIcon required
     */
    public ImageIcon getImageIcon(String imageFileName, boolean applyExtraScreenCorrection) {
        ImageIcon imageIcon = new ImageIcon(ApplicationGui.class.getResource("/images/" + imageFileName));
        // Scaling happens only when the combined factor differs from 1.0 and the caller asks for
        // it. Otherwise the icon loaded from the JAR is returned as it is. Example: a 20×20 icon
        // at factor 1.333 becomes 27×27.
        if (this.getComponentResizeFactor() != 1.0f && applyExtraScreenCorrection) {
            // must rescale because screen resize factor at actual resolution is not 1.0
            return new ImageIcon(imageIcon.getImage().getScaledInstance( this.realComponentSize(imageIcon.getIconWidth()),
                    this.realComponentSize(imageIcon.getIconHeight()),
                    Image.SCALE_DEFAULT ));
        }
        return imageIcon;
    }


    /**
     * Gets the desired ImageIcon, according to the current screen resolution, from the JAR resource folder "/images/".
     * In case the resize factor is =1.0, the same Image is returned.
     *
     * @param imageFileName - filename of the image file, including extension
     * @return the ImageIcon required
     */
    public ImageIcon getImageIcon(String imageFileName) {
        // A null file name gives a null icon, so callers can pass an optional icon name directly.
        return imageFileName == null ? null : getImageIcon(imageFileName, true);
    }

    /**
     * Gets the desired ImageIcon, according to the current screen resolution, from the JAR resource folder "/images/",
     * using the provided subdirectory name.
     * In case the resize factor is =1.0, the same Image is returned.
     *
     * @param subdirectory  - the subdirectory of the image file, under the resource "/images/" folder
     * @param imageFileName - filename of the image file, including extension
     * @return the ImageIcon required
     */
    public ImageIcon getImageIcon(String subdirectory, String imageFileName) {
        // The null check is on the file name only.
        return imageFileName == null ? null : getImageIcon(getImageIconFileName(subdirectory, imageFileName));
    }

    /**
     * Returns the name of the file containing the ImageIcon to be loaded.
     *
     * @param subdirectory  the subfolder in the JAR resources folder "/images". It can be null.
     * @param imageFileName the name of the image file. If null, returns also null.
     * @return the name of the file containing the ImageIcon.
     */
    public static String getImageIconFileName(String subdirectory, String imageFileName) {
        // The subdirectory is joined as given, relative to the "/images/" folder.
        return imageFileName == null ? null : subdirectory + "/" + imageFileName;
    }


    public CircuitFileLocationTypes getCurrentDefaultCircuitFileLocationType() {
        return currentDefaultCircuitFileLocationType;
    }

    public void setCurrentDefaultCircuitFileLocationType(CircuitFileLocationTypes newCurrentDefaultCircuitFileLocationType) {
        this.currentDefaultCircuitFileLocationType = newCurrentDefaultCircuitFileLocationType;
    }

    public String getCustomCircuitFileDirectory() {
        return customCircuitFileDirectory;
    }

    public void setCustomCircuitFileDirectory(String newCustomCircuitFileDirectory) {
        this.customCircuitFileDirectory = newCustomCircuitFileDirectory;
    }

    public int getDefaultZoomScale() {
        return defaultZoomScale;
    }

    public void setDefaultZoomScale(int newDefaultZoomScale) {
        this.defaultZoomScale = newDefaultZoomScale;
    }

    public boolean getDefaultGridVisible() {
        return defaultGridVisible;
    }

    public void setDefaultGridVisible(boolean newDefaultGridVisible) {
        this.defaultGridVisible = newDefaultGridVisible;
    }

    public boolean getDefaultAutoStart() {
        return defaultAutoStart;
    }

    public void setDefaultAutoStart(boolean newDefaultAutoStart) {
        this.defaultAutoStart = newDefaultAutoStart;
    }

    public boolean getDefaultShowConnectionColors() {
        return defaultShowConnectionColors;
    }

    public void setDefaultShowConnectionColors(boolean newDefaultShowConnectionColors) {
        this.defaultShowConnectionColors = newDefaultShowConnectionColors;
    }

    public int getDefaultMainWindowWidthPercentage() {
        return defaultMainWindowWidthPercentage;
    }

    public void setDefaultMainWindowWidthPercentage(int newDefaultMainWindowWidthPercentage) {
        this.defaultMainWindowWidthPercentage = newDefaultMainWindowWidthPercentage;
    }

    public boolean isDefaultMainWindowWidthPercentageValid(int newDefaultMainWindowWidthPercentage) {
        return newDefaultMainWindowWidthPercentage >= MINIMUM_DEFAULT_WINDOW_PERCENTAGE &&
                newDefaultMainWindowWidthPercentage <= MAXIMUM_DEFAULT_WINDOW_PERCENTAGE;
    }

    public int getDefaultMainWindowHeightPercentage() {
        return defaultMainWindowHeightPercentage;
    }

    public void setDefaultMainWindowHeightPercentage(int newDefaultMainWindowHeightPercentage) {
        this.defaultMainWindowHeightPercentage = newDefaultMainWindowHeightPercentage;
    }

    public boolean isDefaultMainWindowHeightPercentageValid(int newDefaultMainWindowHeightPercentage) {
        return newDefaultMainWindowHeightPercentage >= MINIMUM_DEFAULT_WINDOW_PERCENTAGE &&
                newDefaultMainWindowHeightPercentage <= MAXIMUM_DEFAULT_WINDOW_PERCENTAGE;
    }

    /**
     * Gets the global UI font size adjustment selected by user.
     *
     * @return the global UI font size adjustment selected by user
     */
    public int getFontSizeAdjustment() {
        return fontSizeAdjustment;
    }

    /**
     * Sets the global UI font size adjustment selected by user.
     *
     * @param newFontSizeAdjustment - the new global UI font size adjustment selected by user
     */
    public void setFontSizeAdjustment(int newFontSizeAdjustment) {
        this.fontSizeAdjustment = newFontSizeAdjustment;
    }

    /**
     * Gets the global UI component size adjustment selected by user.
     *
     * @return the global UI component size adjustment selected by user
     */
    public float getComponentSizeAdjustment() {
        return componentSizeAdjustment;
    }

    /**
     * Sets the global UI component size adjustment selected by user.
     *
     * @param newComponentSizeAdjustment - the new global UI component size adjustment selected by user
     */
    public void setComponentSizeAdjustment(float newComponentSizeAdjustment) {
        this.componentSizeAdjustment = newComponentSizeAdjustment;
        // Changing the component size adjustment immediately recomputes the window and panel
        // sizes.
        this.setMainWindowDimensions();
    }

    /**
     * Resets the simulator settings to their default values.
     */
    public void resetSimulatorSettings() {
        // The last used directory and the current circuit path are not reset here; they are
        // personal data handled by the caller.
        this.customCircuitFileDirectory = null;
        this.currentDefaultCircuitFileLocationType = CircuitFileLocationTypes.JAR_LOCATION;

        this.defaultZoomScale = ApplicationController.DEFAULT_ZOOM_SCALE;
        this.defaultGridVisible = true;
        this.defaultAutoStart = true;
        this.defaultShowConnectionColors = true;
        this.defaultMainWindowWidthPercentage = DEFAULT_WINDOW_WIDTH_PERCENTAGE;
        this.defaultMainWindowHeightPercentage = DEFAULT_WINDOW_HEIGHT_PERCENTAGE;

        this.fontSizeAdjustment = DEFAULT_FONT_SIZE_ADJUSTMENT;
        this.componentSizeAdjustment = DEFAULT_COMPONENT_SIZE_ADJUSTMENT;
    }

    /**
     * Returns true if the simulator settings values are all factory values, or false if some of them are not.
     *
     * @return true if the simulator settings values are all factory values.
     */
    public boolean areSimulatorSettingsFactoryValues() {
        // A custom directory that is blank or only whitespace counts as the factory value, the
        // same as null. This matches how getDefaultCircuitFileLocation treats it.
        return  (this.customCircuitFileDirectory == null || this.customCircuitFileDirectory.trim().isEmpty()) &&
                this.currentDefaultCircuitFileLocationType == CircuitFileLocationTypes.JAR_LOCATION &&
                this.defaultZoomScale == ApplicationController.DEFAULT_ZOOM_SCALE &&
                this.defaultGridVisible &&
                this.defaultAutoStart   &&
                this.defaultShowConnectionColors &&
                this.defaultMainWindowWidthPercentage == DEFAULT_WINDOW_WIDTH_PERCENTAGE &&
                this.defaultMainWindowHeightPercentage == DEFAULT_WINDOW_HEIGHT_PERCENTAGE &&
                this.fontSizeAdjustment == DEFAULT_FONT_SIZE_ADJUSTMENT &&
                this.componentSizeAdjustment == DEFAULT_COMPONENT_SIZE_ADJUSTMENT;
    }

    /**
     * Copies the simulator settings from the old application GUI object.
     *
     * @param oldApplicationGui - the old application GUI object
     */
    public void copySimulatorSettings(ApplicationGui oldApplicationGui) {
        // The circuit path and last used directory are not copied here; the constructor copies
        // them separately.
        this.customCircuitFileDirectory = oldApplicationGui.customCircuitFileDirectory;
        this.currentDefaultCircuitFileLocationType = oldApplicationGui.currentDefaultCircuitFileLocationType;

        this.defaultZoomScale = oldApplicationGui.defaultZoomScale;
        this.defaultGridVisible = oldApplicationGui.defaultGridVisible;
        this.defaultAutoStart = oldApplicationGui.defaultAutoStart;
        this.defaultShowConnectionColors = oldApplicationGui.defaultShowConnectionColors;
        this.defaultMainWindowWidthPercentage = oldApplicationGui.defaultMainWindowWidthPercentage;
        this.defaultMainWindowHeightPercentage = oldApplicationGui.defaultMainWindowHeightPercentage;

        this.fontSizeAdjustment = oldApplicationGui.fontSizeAdjustment;
        this.componentSizeAdjustment = oldApplicationGui.componentSizeAdjustment;
    }

    /**
     * Creates the module nodes of the available module tree used to design the circuits.
     * All modules should be created here. Modules are added in pre-defined groups to the main tree.
     */
    private void createModuleTreeNodes() {
        // Logic circuits group
        moduleTree.enterLevel("Logic circuits");
         moduleTree.addNode("ModuleAND", "chip.png", "AND gate", "N-bits, P-inputs AND gate");
         moduleTree.addNode("ModuleNAND", "chip.png", "NAND gate", "N-bits, P-inputs NAND gate");
         moduleTree.addNode("ModuleOR", "chip.png", "OR gate", "N-bits, P-inputs OR gate");
         moduleTree.addNode("ModuleNOR", "chip.png", "NOR gate", "N-bits, P-inputs NOR gate");
         moduleTree.addNode("ModuleXOR", "chip.png", "XOR gate", "N-bits, P-inputs XOR gate");
         moduleTree.addNode("ModuleBuffer", "chip.png", "Buffer gate", "N-bits Buffer gate");
         moduleTree.addNode("ModuleBufferTristate", "chip.png", "Buffer gate with tristate", "N-bits Buffer gate with tristate");
         moduleTree.addNode("ModuleNOT", "chip.png", "NOT gate", "N-bits NOT gate");
         moduleTree.addNode("ModuleNOTTri", "chip.png", "NOT gate with tristate", "N-bits NOT gate with tristate");
         moduleTree.addNode("ModuleMultiplexer", "chip.png", "Multiplexer", "N-bits, P-selection inputs multiplexer");
         moduleTree.addNode("ModuleDecoder", "chip.png", "Decoder", "N-bits, P-selection inputs decoder");
         moduleTree.addNode("ModuleAdder", "chip.png", "Adder", "N-bits, P-inputs adder");
         moduleTree.addNode("ModuleCounter", "chip.png", "Counter", "N-bits counter with parallel load");
         moduleTree.addNode("ModuleLatch", "chip.png", "Latch", "N-bits latch");
         moduleTree.addNode("ModuleFlipFlop", "chip.png", "Flip-Flop", "N-bits, edge-triggered flip-flop");
        moduleTree.exitLevel();

        // Simple devices group
        moduleTree.enterLevel("Simple devices");
         moduleTree.addNode("ModuleHexaDisplays", "chip.png", "Hexadecimal displays", "4-bits display (0 to F)");
         moduleTree.addNode("ModuleSevenSegmentsDisplays", "chip.png", "7-segments displays", "7-bits individual segments display");
         moduleTree.addNode("ModuleHexaInput", "chip.png", "Hexadecimal input", "N-bits hexadecimal number input (each digit 0 to F)");
         moduleTree.addNode("ModuleHexaOutput", "chip.png", "Hexadecimal output", "N-bits hexadecimal number output (each digit 0 to F)");
         moduleTree.addNode("ModuleKeypad", "chip.png", "Keypad", "N-lines, P-columns keypad");
         moduleTree.addNode("ModulePushButtons", "chip.png", "Push buttons", "N-bits push buttons");
         moduleTree.addNode("ModuleToggleButtons", "chip.png", "Toggle buttons", "N-bits toggle buttons");
         moduleTree.addNode("ModuleLeds", "chip.png", "Leds", "N-bits leds");
         moduleTree.addNode("ModuleRealTimeClock", "chip.png", "Real-time clock", "Real-time clock generator");
         moduleTree.addNode("ModuleReset", "chip.png", "Reset", "Impulse reset module");
        moduleTree.exitLevel();

        // Peripherals group
        moduleTree.enterLevel("Peripherals");
         moduleTree.addNode("ModuleInputPeripheral", "chip.png", "Input peripheral", "N-ports input peripheral");
         moduleTree.addNode("ModuleOutputPeripheral", "chip.png", "Output peripheral", "N-ports output peripheral");
         moduleTree.addNode("ModuleMediaCenter", "chip.png", "MediaCenter", "N-lines, P-columns pixel screen, image display, and audio/video/GIF player");
        moduleTree.exitLevel();

        // Memories group
        moduleTree.enterLevel("Memories");
         moduleTree.addNode("ModulePROM", "chip.png", "PROM", "N-data bits, P-address bits PROM");
         moduleTree.addNode("ModuleRAM", "chip.png", "RAM", "N-data bits, P-address bits RAM");
         moduleTree.addNode("ModuleRAMInOut", "chip.png", "RAM (In + Out)", "N-data bits, P-address bits RAM with separate input and output");
        moduleTree.exitLevel();

        // Processors group
        moduleTree.enterLevel("Processors");
         moduleTree.addNode("ModulePEPE16", "chip.png", "PEPE-16", "16-bits processor with PEPE architecture");
         moduleTree.addNode("ModulePEPE8", "chip.png", "PEPE-8", "8-bits processor with PEPE architecture");
        moduleTree.exitLevel();

        // Only the top level is expanded, so the groups are visible but closed.
        moduleTree.expandTopLevel();
    }

    /**
     * Gets the module description associated with a module class name.
     *
     * @param moduleClassName - the simple (no package) class name of the module.
     * @return the description text for the module.
     */
    public String getModuleDescription(String moduleClassName) {
        String description = moduleTree.getModuleDescription(moduleClassName);
        // Unknown class names get a fixed text instead of null, so callers can show it directly.
        if (description != null) return description;
        return "Undefined module";    // this is not a valid module
    }


    /**
     * Creates the GUI components.
     */
    public void initComponents() {

        // general main window properties
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                exitApp();
            }
        });

        // to update the application screen bounds when the monitor position or size changes
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                updateApplicationGuiScreenBounds();
            }
            @Override
            public void componentResized(ComponentEvent e) {
                updateApplicationGuiScreenBounds();
            }
        });

        // menu bar
        JMenuBar menuBar = new JMenuBar();
        applicationMenu = new JMenu("Application Menu");

        // actions available in applicationMenu
        settingsMenuItem = new JMenuItem("Settings", this.getImageIcon("settings-20.png"));
        aboutMenuItem = new JMenuItem("About", this.getImageIcon("about-20.png"));
        exitMenuItem = new JMenuItem("Exit", this.getImageIcon("exit-20.png"));
        settingsMenuItem.addActionListener( event -> settings() );
        aboutMenuItem.addActionListener( event -> about() );
        exitMenuItem.addActionListener( event -> exitApp() );

        // assemble the menu based on the options
        applicationMenu.add(settingsMenuItem);
        applicationMenu.add(aboutMenuItem);
        applicationMenu.add(exitMenuItem);
        menuBar.add(applicationMenu);

        // initialize menu
        setJMenuBar(menuBar);

        // top-bottom divider split panel
        this.topBottomSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives all extra height to the top part, so the bottom information
        // pane keeps its size when the window grows.
        this.topBottomSplitPane.setResizeWeight(1.0d);
        this.topBottomSplitPane.setContinuousLayout(true);
        this.topBottomSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                                                          new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // ignore this movement in the Help tab (different usage pattern)
                if (applicationTabbedPane.getSelectedIndex() != applicationTabbedPane.indexOfTab(TAB_HELP) &&
                                                        topBottomDividerLocation != topBottomSplitPane.getDividerLocation() ) {
                    topBottomDividerLocation = topBottomSplitPane.getDividerLocation();
                    // A divider position counts as a circuit change, so saveIfChanged asks the
                    // user before the new layout is lost.
                    applicationController.markCircuitChanged();
                }
            }
        });

        // left-right divider split panel
        this.leftRightSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        this.leftRightSplitPane.setContinuousLayout(true);
        this.leftRightSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // The stored value is compared first so that repeated events with the same
                // position do not mark the circuit as changed.
                if (leftRightDividerLocation != leftRightSplitPane.getDividerLocation() ) {
                    leftRightDividerLocation = leftRightSplitPane.getDividerLocation();
                    applicationController.markCircuitChanged();
                }
            }
        });

        // available modules tree
        JScrollPane availableModules = new JScrollPane(this.moduleTree);
        availableModules.setBorder(BorderFactory.createTitledBorder("Available modules"));

        // Simulation status table
        this.simStatusTablePanel = new SimulationStatusTableScrollPane();

        // Help PDF reader
        this.helpPdfReader = new HelpPdfReader();
        this.helpToolBar = new HelpToolBar(this.helpPdfReader);

        // design circuit help panel
        this.helpPanel = this.helpPdfReader.getHelpScrollPane();
        this.helpPanel.setBorder(BorderFactory.createTitledBorder("Help manual"));

        // help outline tree tab pane
        this.helpTabPanel = this.helpPdfReader.getOutlineScrollPane();
        this.helpTabPanel.setBorder(BorderFactory.createTitledBorder("Help index"));

        // tabbed panes of left panel
        UIManager.put("TabbedPane.selected", LIGHT_YELLOW );    // background color for selected tab

        // tabs for tree having all available modules and simulation status table
        this.applicationTabbedPane = new JTabbedPane();
        this.applicationTabbedPane.addTab(TAB_DESIGN, availableModules);
        this.applicationTabbedPane.addTab(TAB_SIMULATION, this.simStatusTablePanel);

        this.applicationTabbedPane.addTab(TAB_HELP, this.helpTabPanel);
        this.applicationTabbedPane.setOpaque(true);

        // A custom selection model is used because only a model can block a tab change before it
        // happens. A change listener runs after the selection has already changed.
        this.applicationTabbedPane.setModel(new DefaultSingleSelectionModel() {
            /**
             * Does not allow to change tabs in simulation mode without control
             */
            @Override
            public void setSelectedIndex(int index) {
                // An index of -1 means "no selection". It is ignored so the tabbed pane never ends
                // up with no active mode.
                if (index == -1) return;
                if (getSelectedIndex() != index) {
                    if (applicationController.isApplicationModeSimulation()) {
                        // Leaving the Simulation tab while in simulation mode goes through the
                        // checks below. Staying on it, or switching tabs in design or help mode,
                        // passes straight to the default model.
                        if (index != applicationTabbedPane.indexOfTab(TAB_SIMULATION)) {
                            // stop simulation if entering Help mode
                            if (applicationController.isSimulationRunning() && index == applicationTabbedPane.indexOfTab(TAB_HELP)) {
                                int userChoice = JOptionPane.showConfirmDialog(ApplicationGui.this,
                                                                               "This will stop simulation. Continue?",
                                                                               "Warning", JOptionPane.OK_CANCEL_OPTION);
                                if (userChoice == JOptionPane.CANCEL_OPTION) return;    // action canceled: remain in simulation mode
                            }
                            // if some module GUI has unsaved changes in its fields, then query user on what to do
                            if (applicationController.getNumberModulesWithToolBar() > 0) {
                                ModuleWithToolBar[] modulesWithToolBar = applicationController.getModulesWithToolBar();
                                String message = "";
                                for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++) {
                                    // getTrueSimGui is checked first so modules whose simulation
                                    // GUI was never created are skipped.
                                    if (modulesWithToolBar[i].getTrueSimGui() != null &&
                                            modulesWithToolBar[i].getSimGui().areThereChanges()) {
                                        message += "--   " + modulesWithToolBar[i].getName() + "\n";
                                    }
                                }
                                if (!message.isEmpty()) {
                                    message = "The simulation interfaces of " +
                                               "the following modules have unapplied changes:\n" + message;
                                    message += "Do you want to accept all changes (YES), " +
                                               "reject all changes (NO) or cancel the operation and remain in Simulation (CANCEL)?";
                                    int userChoice = JOptionPane.showConfirmDialog(ApplicationGui.this,
                                                                                   message,
                                                                                   "Warning", JOptionPane.YES_NO_CANCEL_OPTION);
                                    // Any other dialog result, such as closing the dialog, matches
                                    // no case, so the tab change goes ahead with the edits left as
                                    // they are.
                                    switch (userChoice) {
                                        case JOptionPane.CANCEL_OPTION:
                                            return;    // action canceled: remain in simulation mode
                                        case JOptionPane.YES_OPTION:
                                            // YES applies the edits and NO discards them for every
                                            // module with a toolbar, not only those listed in the
                                            // message.
                                            for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++) {
                                                modulesWithToolBar[i].getSimGui().updateElementData();    // accept all changes
                                            }
                                            break;
                                        case JOptionPane.NO_OPTION:
                                            for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++) {
                                                modulesWithToolBar[i].getSimGui().cancelGuiChanges();    // reject all changes
                                            }
                                            break;
                                    }
                                }
                            }

                            if (applicationController.isSimulationRunning()) {
                                // must wait for the simulation to stop before repeating the request
                                applicationController.stopSimulation( () -> SwingUtilities.invokeLater( ()->super.setSelectedIndex(index) ) );
                                return;    // change to the target tab must be done after simulation stops
                            }
                        }
                    }
                    super.setSelectedIndex(index);
                }
            }
        });

        // controls the user's selection of tabs and changes the application mode accordingly
        this.applicationTabbedPane.addChangeListener(e -> {

            // Tab changes made by the activate methods set tabChangingByProgram, so only user
            // clicks reach changeApplicationMode here.
            if ( ! this.tabChangingByProgram ) {    // this is a selection made by the user

                // get clicked tab
                JTabbedPane tabSource = (JTabbedPane) e.getSource();
                int selectedIndex = tabSource.getSelectedIndex();
                if (selectedIndex == -1) return;
                String tab = tabSource.getTitleAt(selectedIndex);

                // change application mode according to requested tab
                changeApplicationMode(tab);
            }
        });
        this.leftRightSplitPane.setLeftComponent(applicationTabbedPane);

        // launch and activate simulation toolbar (still invisible)
        this.simulationToolBar = getNewSimulationToolBar();
        // The simulation toolbar is created before the design toolbar. Both stay inside one panel,
        // and the visibility flags choose which one shows.
        this.designToolBar = new DesignToolBar(false);

        // assemble top toolbar - combine the 2 toolbars in one panel
        this.applicationToolbar = new JPanel(new BorderLayout());
        this.applicationToolbar.add(designToolBar, BorderLayout.PAGE_START);
        this.applicationToolbar.add(this.simulationToolBar, BorderLayout.PAGE_END);
        // The program starts in design mode, so only the design toolbar is visible.
        this.simulationToolBar.setVisible(false);    // by default, shows the design toolbar

        // visualization panel
        this.visualizationPanel = new JPanel(new BorderLayout());
        this.visualizationPanel.add(this.applicationToolbar, BorderLayout.PAGE_START);

        // circuit (draw) panel: set the panel border on the visualization panel "circuit area"
        this.applicationController.setBorder( BorderFactory.createTitledBorder( "Circuit area" ) );

        this.visualizationPanel.add(this.applicationController, BorderLayout.CENTER);

        // help tab visualization panel
        this.circuitHelpPanel = new JPanel(new BorderLayout());
        this.circuitHelpPanel.add(helpToolBar, BorderLayout.PAGE_START);
        this.circuitHelpPanel.add(helpPanel, BorderLayout.CENTER);

        // first, assemble the right split panel
        this.leftRightSplitPane.setRightComponent(this.visualizationPanel);
        this.topBottomSplitPane.setLeftComponent(this.leftRightSplitPane);

        // circuit information panel
        this.circuitInformationPanel = new DynamicGroupLayoutPanel(false, false, "Circuit information");
        this.loadedCircuitTextLabel = new JLabel(CIRCUIT_FILE_LOADED_TEXT + ":");
        this.circuitInformationPanel.addComponent(this.loadedCircuitTextLabel);

        this.loadedCircuitFileLabel = new JLabel();
        this.loadedCircuitFileLabel.setOpaque(true);
        this.loadedCircuitFileLabel.setBackground(LIGHT_YELLOW);
        this.circuitInformationPanel.addComponent(this.loadedCircuitFileLabel);
        this.circuitInformationPanel.gotoNextLine();

        this.numberOfModulesLabel = new JLabel();
        this.numberOfModulesLabel.setOpaque(true);
        this.numberOfModulesLabel.setBackground(LIGHT_YELLOW);

        this.numberOfModulesWithToolBarLabel = new JLabel();
        this.numberOfModulesWithToolBarLabel.setOpaque(true);
        this.numberOfModulesWithToolBarLabel.setBackground(LIGHT_YELLOW);

        this.circuitInformationPanel.addLabel("Number of modules:");
        this.circuitInformationPanel.addComponent(this.numberOfModulesLabel);
        this.circuitInformationPanel.addLabel(" (");
        this.circuitInformationPanel.addHorizontalGap(0);
        this.circuitInformationPanel.addComponent(this.numberOfModulesWithToolBarLabel);
        this.circuitInformationPanel.addHorizontalGap(0);
        this.circuitInformationPanel.addLabel("with simulation status)");
        this.circuitInformationPanel.gotoNextLine();

        this.numberOfConnectionsLabel = new JLabel();
        this.numberOfConnectionsLabel.setOpaque(true);
        this.numberOfConnectionsLabel.setBackground(LIGHT_YELLOW);
        this.circuitInformationPanel.addLabel("Number of connections:");
        this.circuitInformationPanel.addComponent(this.numberOfConnectionsLabel);
        this.circuitInformationPanel.gotoNextLine();

        // simulation messages panel (exchanges places with circuit information panel below depending on the application mode)
        this.simulationMessagesPanel = new JPanel(new BorderLayout());
        this.simulationMessagesPanel.setBorder(BorderFactory.createTitledBorder("Simulation messages"));
        this.simulationMessagesScrollPane = new JScrollPane();

        this.simulationMessagesTextArea = new JTextArea();
        this.simulationMessagesTextArea.setEditable(false);

        // popup menu for simulation messages JTextArea (copy and clear)
        JPopupMenu popupmenu = new JPopupMenu("Simulation messsages");
        JMenuItem copyMessage = new JMenuItem("Copy");
        copyMessage.addActionListener(event -> {
                                            StringSelection stringSelection = new StringSelection(this.simulationMessagesTextArea.getText());
                                            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                                            clipboard.setContents(stringSelection, null);
                                        });
        JMenuItem clearMessage = new JMenuItem("Clear");
        clearMessage.addActionListener(event -> this.simulationMessagesTextArea.setText(""));
        popupmenu.add(copyMessage);
        popupmenu.add(clearMessage);
        // Adding the popup as a child component does not show it; the mouse listener below shows
        // it.
        this.simulationMessagesTextArea.add(popupmenu);
        this.simulationMessagesTextArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // The copy and clear menu opens only when there is text to copy or clear.
                if (!simulationMessagesTextArea.getText().equals("")) {
                    popupmenu.show(simulationMessagesTextArea, event.getX(), event.getY());
                }
            }
        });

        this.simulationMessagesScrollPane.setViewportView(this.simulationMessagesTextArea);
        this.simulationMessagesPanel.add(this.simulationMessagesScrollPane, BorderLayout.CENTER);
        // The bottom pane starts with the circuit information panel. The activate methods swap in
        // the messages panel or remove the bottom pane.
        this.topBottomSplitPane.setRightComponent(this.circuitInformationPanel);

        // initialize the main panel of the application
        this.getContentPane().add(this.topBottomSplitPane, BorderLayout.CENTER);

        // set up the dimensions  of the main application window according to the preferences in the settings configuration dialog
        this.setMainWindowDimensions();
    }

    /**
     * Sets up the dimensions  of the main application window
     * according to the preferences in the settings configuration dialog.
     */
    public void setMainWindowDimensions() {
        boolean circuitChanged = this.applicationController.isCircuitChanged();
        // to set the sizes of the window properly, have to consider the screen size when determining the initial frame size
        float primaryScreenWidthFactor = getPrimaryScreenWidth() / 100f;     // screen width and height used to calculate application screen dimensions
        float primaryScreenHeightFactor = getPrimaryScreenHeight() / 100f;

        // The tabbed pane gets one fifth of the window width and the window height minus the
        // bottom pane. Example: on a 1920×1080 screen at 65%, the width factor is 19.2 and the
        // height factor 10.8, so the width is round(65 × 19.2 / 5) = 250 and the height is
        // round(53 × 10.8) = 572, before the user adjustment.
        int tabbedPaneWidth = getAjustedComponentSize( Math.round(
                this.defaultMainWindowWidthPercentage * primaryScreenWidthFactor / 5f ) );
        int tabbedPaneHeight = getAjustedComponentSize( Math.round(
                (this.defaultMainWindowHeightPercentage - BOTTOM_PANE_HEIGHT_PERCENTAGE) * primaryScreenHeightFactor ) );
        Dimension tabbedPaneDimension = new Dimension(tabbedPaneWidth, tabbedPaneHeight);
        this.applicationTabbedPane.setPreferredSize(tabbedPaneDimension);

        // The circuit and help areas get four fifths of the width, and the height left after the
        // toolbar (10%) and bottom pane (12%). Example at 1920×1080 and 65%: round(998.4) = 998
        // wide and round(43 × 10.8) = 464 high.
        Dimension mainPaneDimension = new Dimension(
                getAjustedComponentSize( Math.round( this.defaultMainWindowWidthPercentage
                                                     * primaryScreenWidthFactor * 4f / 5f ) ),
                getAjustedComponentSize( Math.round( (this.defaultMainWindowHeightPercentage -
                                        TOOLBAR_HEIGHT_PERCENTAGE - BOTTOM_PANE_HEIGHT_PERCENTAGE)
                                                     * primaryScreenHeightFactor ) ) );
        this.applicationController.setPreferredSize(mainPaneDimension);
        this.helpPanel.setPreferredSize(mainPaneDimension);

        // The bottom pane spans the whole window width. Example at 1920×1080 and 65%: 1248 ×
        // round(129.6) = 130.
        Dimension bottomPaneDimension = new Dimension(
                getAjustedComponentSize( Math.round(this.defaultMainWindowWidthPercentage
                                                    * primaryScreenWidthFactor) ),
                getAjustedComponentSize( Math.round(BOTTOM_PANE_HEIGHT_PERCENTAGE * primaryScreenHeightFactor) ) );

        this.circuitInformationPanel.setPreferredSize(bottomPaneDimension);
        this.simulationMessagesPanel.setPreferredSize(bottomPaneDimension);

        // now, compute the window size
        this.pack();

        // setting preferred size to the split panes = saving changes to the divider location!
        // => so, after pack(), the divider locations must be restored
        this.setLeftRightDividerLocation(tabbedPaneWidth);
        this.setTopBottomDividerLocation(tabbedPaneHeight);

        // this was not preserved with pack() nor with the divider location changes; a circuit
        // changed before stays changed
        SwingUtilities.invokeLater( ()->{
            if (!circuitChanged) {
                this.applicationController.clearCircuitChanged();
            }
        } );
    }

    /**
     * Changes the application mode according to the selected tab.
     *
     * @param tab - the title of the selected tab
     */
    protected void changeApplicationMode(String tab) {
        // Titles other than the three tab constants are ignored.
        switch (tab) {
            case TAB_DESIGN -> activateDesign();
            case TAB_SIMULATION -> activateSimulation();
            case TAB_HELP -> activateHelp(null);
        }
    }

    protected ConfGuiApplicationSettings configGuiApplicationSettings;

    /**
     * Opens Settings option dialog.
     * Only works in design mode. Disabled in simulation and help modes.
     */
    public void settings() {

        // settings configuration dialog
        if (this.configGuiApplicationSettings == null) {
            configGuiApplicationSettings = new ConfGuiApplicationSettings();
        }
        configGuiApplicationSettings = new ConfGuiApplicationSettings();
        configGuiApplicationSettings.setVisible(true);
    }

    /**
     * Shows the About window.
     */
    protected void about() {
        ImageIcon ISTlogo = this.getImageIcon("IST-logo.png");
        String message = "Computer Architecture Simulator\n\u00a9 2024 Example Institute of Technology, Example University\n";
        message += "Version: " + ApplicationController.getCurrentSimulatorVersion() + ", built on " + getJarBuildDateTime() + "\n";
        // These values are read from the JAR manifest, which is opened once per call.
        message += "Required Java version (JRE): " + AbstractGui.applicationGui.getJarCompatibilityVersion() + "\n";
        message += "Compiled by Java compiler: " + AbstractGui.applicationGui.getJarBuildVersion() + "\n";
        message += "JavaFX version: " + AbstractGui.applicationGui.getJFXBuildVersion() + "\n";
        message += "\n" +
               "Contributors: \n" +
               "       Version 2:   Alex Sample (main developer)\n" +
               "                             Jordan Example\n" +
               "                             \n" +
               "       Version 1:   Casey Placeholder (main developer), Morgan Demo,\n" +
               "                             Riley Test, Taylor Mock, Jamie Sample,\n" +
               "                             Drew Example, Quinn Demo, Avery Test\n";
        JOptionPane.showMessageDialog(this, message, "About", JOptionPane.INFORMATION_MESSAGE, ISTlogo);
    }

    /**
     * Exit application action.
     */
    public void exitApp() {
        // check if circuit has changed
        if (saveIfChanged()) {
            // exit application
            this.dispose();
            // The program exits even if other windows, such as module GUIs, are still open.
            System.exit(0);
        }
    }

    /**
     * Saves the simulator's configuration file.
     *
     * @return true if saved successfully or false if not
     */
    public boolean saveSimulatorConfigurationFile() {
        File simulatorConfigurationFile = new File(SIMULATOR_CONFIGURATION_PATH_NAME);
        // Any failure is only printed to the error stream and reported as false; the user is not
        // shown a dialog. The generator is not closed on that path.
        try {
            // creates JSON object output stream
            JsonFactory jfactory = new JsonFactory();
            JsonGenerator jGen = jfactory.createGenerator(simulatorConfigurationFile, JsonEncoding.UTF8);
            jGen.useDefaultPrettyPrinter();

            // saves the simulator configuration data into the file
            this.saveSimulatorConfiguration(jGen);

            // closes JSON object
            jGen.close();
            return true;
        } catch (Exception e) {
            System.err.println("Error while saving the simulator's configuration file! " + e);
            return false;
        }
    }

    /**
     * Saves the simulator's configuration file (persistence).
     *
     * @param jGen object containing the simulation configuration data to save in JSON format
     * @throws IOException - problems when accessing the I/O streams
     */
    public void saveSimulatorConfiguration(JsonGenerator jGen) throws IOException {
        // start first object (one with all attributes, no name)
        jGen.writeStartObject();
        // Optional paths are written only when set. The loader then falls back to null for missing
        // fields, so a missing field and a null value read back the same way.
        if (this.circuitFilePathName != null) {
            jGen.writeStringField(FIELD_CIRCUIT_FILE_PATH_NAME, this.circuitFilePathName);
        }
        // This writes the display text, which getLocationType maps back to a constant when
        // loading.
        jGen.writeStringField(FIELD_CIRCUIT_FILE_LOCATION_TYPE, this.currentDefaultCircuitFileLocationType.toString());
        if (this.lastUsedCircuitFileDirectory != null) {
            jGen.writeStringField(FIELD_LAST_USED_CIRCUIT_FILE_DIRECTORY, this.lastUsedCircuitFileDirectory);
        }
        if (this.customCircuitFileDirectory != null) {
            jGen.writeStringField(FIELD_CUSTOM_CIRCUIT_FILE_DIRECTORY, this.customCircuitFileDirectory);
        }
        jGen.writeNumberField(FIELD_DEFAULT_ZOOM_SCALE, this.defaultZoomScale);
        jGen.writeBooleanField(FIELD_DEFAULT_GRID_VISIBLE, this.defaultGridVisible);
        jGen.writeBooleanField(FIELD_DEFAULT_AUTO_START, this.defaultAutoStart);
        jGen.writeBooleanField(FIELD_DEFAULT_SHOW_CONNECTION_COLORS, this.defaultShowConnectionColors);
        jGen.writeNumberField(FIELD_DEFAULT_MAIN_WINDOW_WIDTH_PERCENTAGE, this.defaultMainWindowWidthPercentage);
        jGen.writeNumberField(FIELD_DEFAULT_MAIN_WINDOW_HEIGHT_PERCENTAGE, this.defaultMainWindowHeightPercentage);
        jGen.writeNumberField(FIELD_FONT_SIZE_ADJUSTMENT, this.getFontSizeAdjustment());
        jGen.writeNumberField(FIELD_COMPONENT_SIZE_ADJUSTMENT, this.getComponentSizeAdjustment());

        // ending the node
        jGen.writeEndObject();
    }

    /**
     * Loads (at application startup) the simulator's configuration parameters.
     *
     * @return true if reads successfully and false otherwise
     */
    private boolean loadInitialSimulatorConfiguration() {

        // first, resets simulator settings to default values and removes personalized information
        this.resetSimulatorSettings();
        // The last used directory is cleared separately because resetSimulatorSettings keeps it
        // for the settings dialog's reset.
        this.lastUsedCircuitFileDirectory = null;

        File simulatorConfigurationFile = new File(SIMULATOR_CONFIGURATION_PATH_NAME);
        if (simulatorConfigurationFile.exists() && simulatorConfigurationFile.isFile()) {
            SJsonParser jParser;
            try {
                // create a JSON parser object
                jParser = new SJsonParser(simulatorConfigurationFile);

                // to manage the file input data
                JsonObjectValue simulatorConfigurationObject = new JsonObjectValue(jParser);

                // load individual simulator setting data

                // the original name (includes path) and the name of the last loaded circuit file
                // (used when the saving of the new file collides with a previous name,
                // it must provide the path for the file search GUI)
                this.circuitFilePathName = simulatorConfigurationObject.getStringFieldValue(FIELD_CIRCUIT_FILE_PATH_NAME, null);

                // circuit file default location to use when a loaded file name is null
                this.currentDefaultCircuitFileLocationType = CircuitFileLocationTypes.
                        getLocationType(simulatorConfigurationObject.getStringFieldValue(FIELD_CIRCUIT_FILE_LOCATION_TYPE, JAR_LOCATION_TEXT));

                // last circuit file directory used in the last file selection GUI
                this.lastUsedCircuitFileDirectory = simulatorConfigurationObject.getStringFieldValue(FIELD_LAST_USED_CIRCUIT_FILE_DIRECTORY, null);

                // custom circuit file default directory
                this.customCircuitFileDirectory = simulatorConfigurationObject.getStringFieldValue(FIELD_CUSTOM_CIRCUIT_FILE_DIRECTORY, null);

                // circuit display preferences (zoom scale and grid visible)
                this.defaultZoomScale = simulatorConfigurationObject.getIntFieldValue(FIELD_DEFAULT_ZOOM_SCALE, ApplicationController.DEFAULT_ZOOM_SCALE);
                this.defaultGridVisible = simulatorConfigurationObject.getBooleanFieldValue(FIELD_DEFAULT_GRID_VISIBLE, true);

                // auto start simulation activated in all new modules
                this.defaultAutoStart = simulatorConfigurationObject.getBooleanFieldValue(FIELD_DEFAULT_AUTO_START, true);

                // show connection status colors
                this.defaultShowConnectionColors = simulatorConfigurationObject.getBooleanFieldValue(FIELD_DEFAULT_SHOW_CONNECTION_COLORS, true);

                // default main window width, in % of screen width
                this.defaultMainWindowWidthPercentage = simulatorConfigurationObject.getIntFieldValue(FIELD_DEFAULT_MAIN_WINDOW_WIDTH_PERCENTAGE, DEFAULT_WINDOW_WIDTH_PERCENTAGE);

                // default main window height, in % of screen height
                this.defaultMainWindowHeightPercentage = simulatorConfigurationObject.getIntFieldValue(FIELD_DEFAULT_MAIN_WINDOW_HEIGHT_PERCENTAGE, DEFAULT_WINDOW_HEIGHT_PERCENTAGE);

                // UI font size adjustment
                this.fontSizeAdjustment = simulatorConfigurationObject.getIntFieldValue(FIELD_FONT_SIZE_ADJUSTMENT, DEFAULT_FONT_SIZE_ADJUSTMENT);

                // UI component size adjustment
                this.componentSizeAdjustment = simulatorConfigurationObject.getFloatFieldValue(FIELD_COMPONENT_SIZE_ADJUSTMENT, DEFAULT_COMPONENT_SIZE_ADJUSTMENT);

                // close the parser
                jParser.close();
                return true;

            } catch (SJsonParserException exception) {
                // Json file bad content
                AbstractGui.showErrorMessage(exception.getMessage(),
                                                       "Parser error while loading the simulator's configuration file");
                return false;
            } catch (IOException exception) {
                // Json file input-output errors
                AbstractGui.showErrorMessage(exception.getMessage(),
                                                       "File system error while loading the simulator's configuration file");
                return false;
            }
        }
        // A missing configuration file returns false without an error message. The constructor
        // then starts with an empty circuit and writes the file.
        return false;

    }

    /**
     * Saves circuit data to a file.
     *
     * @param f - file to save the circuit data
     * @return true if saved successfully or false if not
     */
    private boolean saveCircuit(File f) {

        // saves the simulator settings file
        this.saveSimulatorConfigurationFile();

        // now, saves the circuit file
        try {
            // creates JSON object output stream
            JsonFactory jfactory = new JsonFactory();
            JsonGenerator jGen = jfactory.createGenerator(f, JsonEncoding.UTF8);
            jGen.useDefaultPrettyPrinter();

            // starts saving the circuit data into the file
            this.applicationController.save(jGen);

            // closes JSON object
            jGen.close();

            // update the title with the saved circuit file name
            this.updateTitle();
            return true;
        } catch (IOException exception) {
            // Json file input-output error
            AbstractGui.showErrorMessage(exception.getMessage(),
                                                   "File system error while saving the circuit");
            return false;
        }
    }

    /**
     * Saves the circuit to the file loaded.
     * If no file loaded, query the user trough a file selection dialog.
     *
     * @return true if saved successfully or false if not
     */
    public boolean saveCircuit() {
        if (circuitFilePathName == null) {
            // new circuit => let user select the file
            return saveCircuitAs();
        }

        // check if the current circuit file name still exists
        File f = new File(circuitFilePathName);
        // A path that no longer exists, or that is now a directory, falls back to Save As instead
        // of creating a file at the old path.
        if (!f.exists() || !f.isFile()) {
            // circuit file not found => select a file or directory name for the circuit file
            return saveCircuitAs();
        }

        // save the circuit to the circuit file
        return saveCircuit(f);
    }

    /**
     * Saves the circuit to a user selected file.
     * Sets that file as the loaded one.
     *
     * @return true if saved successfully or false if not
     */
    public boolean saveCircuitAs() {
        File selectedFile;
        // filters the extension to only allow "cir" files
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Circuit Files", "cir");
        if (this.circuitFilePathName == null) {
            // new circuit => let user select the file: use circuit default directory and new file title
            selectedFile = AbstractGui.selectFilteredFile(this.getDefaultCircuitFileLocation(),
                                           NEW_CIRCUIT_FILE_TITLE + ".cir",
                                           AbstractGui.FileSelectionModes.SAVE_FILE, filter);
        } else {
            // append the "cir" file extension to the circuit file name if missing
            if ( ! new File(this.circuitFilePathName).isDirectory() &&
                                        !this.circuitFilePathName.toLowerCase().endsWith(".cir")) {
                selectedFile = AbstractGui.selectFilteredFile(this.circuitFilePathName + ".cir",
                        AbstractGui.FileSelectionModes.SAVE_FILE, filter);
            } else {
                 selectedFile = AbstractGui.selectFilteredFile(this.circuitFilePathName, AbstractGui.FileSelectionModes.SAVE_FILE, filter);
            }
        }

        // no file selected
        if (selectedFile == null) return false;

        // change circuit file name to newly selected file name
        this.circuitFilePathName = selectedFile.getAbsolutePath();

        // change last used file directory to directory of the project file, to use next time when the user loads another file
        this.lastUsedCircuitFileDirectory = this.getCircuitFileDirectory();

        // save the circuit in the selected file
        return saveCircuit(selectedFile);
    }


    /**
     * Loads a circuit from a user selected file.
     */
    public void loadCircuit() {
        // check if circuit has changed
        if (saveIfChanged()) {
            // filters the extension to only allow "cir" files
            File file;
            FileNameExtensionFilter filter = new FileNameExtensionFilter("Circuit Files", "cir");
            if (this.circuitFilePathName != null) {
                file = AbstractGui.selectFilteredFile(this.circuitFilePathName,
                        AbstractGui.FileSelectionModes.OPEN_FILE, filter);
            } else {
                // new circuit => let user load the file: open the circuit default directory
                file = AbstractGui.selectFilteredFile(this.getDefaultCircuitFileLocation(),
                        AbstractGui.FileSelectionModes.OPEN_FILE, filter);
            }
            if (file != null) {
                loadCircuit(file);
            }
        }
    }

    /**
     * Loads a circuit from a file.
     *
     * @param file - the circuit file to load
     */
    public void loadCircuit(File file) {
        // clears the existing circuit
        this.clearCircuit();

        // updates the circuit and simulator file names and the circuit file directory
        this.circuitFilePathName = file.getAbsolutePath();
        // The circuit path and directory are set before parsing, so the configuration written at
        // the end holds the new file even if parsing fails.
        this.lastUsedCircuitFileDirectory = this.getCircuitFileDirectory();

        // show a loading banner while loading the designated circuit
        this.applicationController.showLoadingBanner();

        // Parsing is queued so the loading banner can be painted before the event thread is busy.
        SwingUtilities.invokeLater( ()->{

            // loads individual module data from the file
            SJsonParser jParser = null;

            try {
                // create a JSON parser object
                jParser = new SJsonParser(file);

                // to manage the input data
                JsonObjectValue circuitObject = new JsonObjectValue(jParser);

                // load individual modules data
                if (!this.applicationController.load(circuitObject)) clearCircuit();
            } catch (SJsonParserException exception) {
                // Json file bad content
                AbstractGui.showErrorMessage(exception.getMessage(),
                                             "Parser error while loading a circuit");
                clearCircuit();
            } catch (IOException exception) {
                // Json file input-output errors
                AbstractGui.showErrorMessage(exception.getMessage(),
                        "File system error while loading the circuit");
                clearCircuit();
            } finally {
                // close the parser
                try {
                    if (jParser != null) {
                        jParser.close();
                    }
                } catch (IOException exception) {
                    AbstractGui.showErrorMessage(exception.getMessage(), "Cannot close the parser");
                }
            }

            // update the simulator's configuration file with the new data (name and location of circuit file, new divider locations, etc.)
            this.saveSimulatorConfigurationFile();
        } );
    }

    /**
     * New circuit action.
     */
    public void newCircuit() {
        // check if circuit has changed
        if (this.saveIfChanged()) {
            this.clearCircuit();
            this.saveSimulatorConfigurationFile();
            // After a new circuit the program always returns to design mode, even if it was in
            // simulation or help.
            this.activateDesign();    // resets to design mode after clearing the circuit
        }
    }

    /**
     * This returns true when the caller may go on: nothing changed, the user chose not to save, or
     * the save succeeded. It returns false if the user cancels or saving fails.
     */
    public boolean saveIfChanged() {
        // check if circuit has changed
        if (this.applicationController.isCircuitChanged()) {
            int userChoice = JOptionPane.showConfirmDialog(this,
                    "The current circuit or the simulator settings have been changed and were not saved yet. Save them?",
                    "Warning", JOptionPane.YES_NO_CANCEL_OPTION);
            switch (userChoice) {
                case JOptionPane.CLOSED_OPTION:
                case JOptionPane.CANCEL_OPTION:    // quit this operation
                    return false;
                case JOptionPane.YES_OPTION:    // save changes before continuing
                    return this.saveCircuit();
                case JOptionPane.NO_OPTION:    // do not save changes, just continue the operation
                    return true;
            }
        }
        return true;
    }


    /**
     * Clears the current circuit.
     */
    protected void clearCircuit() {
        // The path is cleared before the title is updated, so the title shows the new unsaved
        // circuit.
        this.applicationController.clear();
        this.circuitFilePathName = null;
        this.updateTitle();

        // reset the drawing usable area and the divider locations to the original values
        this.setMainWindowDimensions();
    }

    /**
     * Updates the frame's title, adding the data of the file loaded.
     */
    public void updateTitle() {

        // update the key text in the circuit information panel
        if (this.applicationController.getCircuitSimulatorVersion().equals(ApplicationController.getCurrentSimulatorVersion())) {
            this.loadedCircuitTextLabel.setText(CIRCUIT_FILE_LOADED_TEXT + ":");
        } else {    // the circuit loaded has been copied or imported from a different simulator version
            this.loadedCircuitTextLabel.setText(CIRCUIT_FILE_LOADED_TEXT +
                                                " (imported from version " + this.applicationController.getCircuitSimulatorVersion() + "):");
        }
        String title;

        if (this.circuitFilePathName == null) {
            updatePaddedLabel(this.loadedCircuitFileLabel, NEW_UNSAVED_CIRCUIT_FILE_TITLE);
            title = NEW_UNSAVED_CIRCUIT_FILE_TITLE;
        } else {
            updatePaddedLabel(this.loadedCircuitFileLabel, this.circuitFilePathName);

            // removes the filename extension (a dot in a directory name is not an extension)
            int separatorIndex = this.circuitFilePathName.lastIndexOf(File.separatorChar);
            // The extension is cut only if the last dot comes after the last separator. Example:
            // "/a.b/circuit" gives the title "circuit", and "/x/adder.cir" gives "adder". With no
            // separator the index is -1, so the title starts at 0.
            int dotIndex = this.circuitFilePathName.lastIndexOf('.');
            if (dotIndex <= separatorIndex) {
                title = this.circuitFilePathName.substring(separatorIndex + 1);
            } else {
                title = this.circuitFilePathName.substring(separatorIndex + 1, dotIndex);
            }
        }

        // update the main window title
        this.setTitle("Architecture Simulator " + ApplicationController.getCurrentSimulatorVersion() + " [" + title + "]");

    }

    /**
     * Updates the number of modules in circuit field.
     *
     * @param nModules - number of modules in circuit
     */
    public void updateNumberOfModules(int nModules) {
        updatePaddedLabel(this.numberOfModulesLabel, String.valueOf(nModules));
        // The Simulation tab is enabled only when the circuit has at least one module.
        this.applicationTabbedPane.setEnabledAt(this.applicationTabbedPane.indexOfTab(TAB_SIMULATION), nModules > 0);
        this.getDesignToolBar().setLockButtonEnabled( nModules > 0 );
    }

    /**
     * Updates the number of modules with simulation data.
     *
     * @param nModules - number of modules in circuit
     */
    public void updateNumberOfModulesWithToolBar(int nModules) {
        updatePaddedLabel(this.numberOfModulesWithToolBarLabel, String.valueOf(nModules));
        this.simStatusTablePanel.setBorderTitle(nModules);
    }

    /**
     * Updates the number of connections in circuit field.
     *
     * @param nConnections - number of connections in circuit
     */
    public void updateNumberOfConnections(int nConnections) {
        updatePaddedLabel(this.numberOfConnectionsLabel, String.valueOf(nConnections));
    }

    /**
     * Updates a label by padding it with blank space on left and right.
     *
     * @param label the label to update.
     * @param text  the text for the label.
     */
    public static void updatePaddedLabel(JLabel label, String text) { label.setText(" " + text + " "); }


    /**
     * Gets the user's home directory, according to the operating system (OS independent).
     *
     * @return the path name of the user's home directory.
     */
    public String getUserHomeDirectory() { return USER_HOME_PATH_NAME; }

    /**
     * Gets the path name of the simulator's JAR or exeutable file.
     * Use a recommended form to deal with UNICODE directory names (decoding).
     *
     * @return the path name of the simulator's executable file.
     */
    public String getSimulatorJarPathName() {
        try {
            // The code source location is URL-encoded, for example "%20" for a space. It is
            // decoded so File can open paths with spaces or Unicode characters.
            return URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            return null;
        }
    }

    /**
     * Gets the directory that contains the simulator's JAR or exeutable file.
     *
     * @return the path name of the directory containing the simulator's executable file.
     */
    public String getSimulatorJarDirectory() {
        String simulatorJarPathName = getSimulatorJarPathName();
        if (simulatorJarPathName != null) {
            File file = new File(simulatorJarPathName);
            // The parent of the JAR file, or of the class output folder when running outside a
            // JAR.
            return file.getParentFile().getAbsolutePath();
        }
        return null;
    }

    /**
     * Gets the JAR Build date and time of the simulator (for JAR executable)
     * or the current date and time (for simulator execution in the Java virtual machine).
     *
     * @return the JAR Build date and time as a string
     */
    public String getJarBuildDateTime() {
        String simulatorJarPathName = this.getSimulatorJarPathName();
        Date date = null;
        if (simulatorJarPathName != null) {
            // Only a path ending in ".jar" is opened. Running from class folders falls through to
            // the current time.
            if (simulatorJarPathName.toLowerCase().endsWith(".jar")) {
                try {
                    JarFile jf = new JarFile(simulatorJarPathName);
                    ZipEntry manifest = jf.getEntry(JarFile.MANIFEST_NAME);
                    jf.close();
                    if (manifest != null) {
                        // The manifest entry's timestamp in the archive is used as the build time.
                        date = new Date(manifest.getTime());
                    } else {
                        date = new Date();
                    }
                } catch (IOException e) {
                    date = new Date();
                }
            }
        }
        if (date == null) {
            // execution in the Java virtual machine => the running date is the current date
            date = new Date();
        }
        // Example output: "2024-03-05  at  14:07:09". The quoted part adds the spaces around "at".
        return new SimpleDateFormat("yyyy-MM-dd ' at ' HH:mm:ss").format(date);
    }

    /**
     * Gets the Java compatibility version of the simulator (for JAR executable)
     * or the build version of the simulator (for simulator execution in the Java virtual machine).
     * If there is a mismatch of Java versions, the simulator might not run properly
     * and some fields might take some extra time to initialize, making the GUI unresponsive.
     *
     * @return the Java compatibility version of the simulator as a string
     */
    public String getJarCompatibilityVersion() {
        String simulatorJarPathName = this.getSimulatorJarPathName();
        String javaVersion = null;
        if (simulatorJarPathName != null) {
            if (simulatorJarPathName.toLowerCase().endsWith(".jar")) {
                try {
                    JarFile jf = new JarFile(simulatorJarPathName);
                    Manifest manifest = jf.getManifest();
                    jf.close();
                    if (manifest != null) {
                        javaVersion = manifest.getMainAttributes().getValue("Required-JRE");
                        // A JAR without a Required-JRE attribute reports the default version "11",
                        // not the running Java version.
                        return javaVersion != null ? javaVersion : DEFAULT_JAVA_COMPATIBILITY_VERSION;
                    }
                } catch (IOException e) {
                    return System.getProperty("java.version");
                }
            }
        }
        return System.getProperty("java.version");
    }

    /**
     * Gets the Java version used to build the simulator (for JAR executable)
     * or the Java version used to execute the simulator (for simulator execution in the Java virtual machine).
     * If there is a mismatch of Java versions, the simulator might not run properly
     * and some fields might take some extra time to initialize, making the GUI unresponsive.
     *
     * @return the Java version used to build the simulator as a string
     */
    public String getJarBuildVersion() {
        String simulatorJarPathName = this.getSimulatorJarPathName();
        String javaVersion = null;
        if (simulatorJarPathName != null) {
            if (simulatorJarPathName.toLowerCase().endsWith(".jar")) {
                try {
                    JarFile jf = new JarFile(simulatorJarPathName);
                    Manifest manifest = jf.getManifest();
                    jf.close();
                    if (manifest != null) {
                        javaVersion = manifest.getMainAttributes().getValue("Build-JDK");
                        // If the Build-JDK attribute is missing, the running Java version is
                        // returned.
                        return javaVersion != null ? javaVersion : System.getProperty("java.version");
                    }
                } catch (IOException e) {
                    return System.getProperty("java.version");
                }
            }
        }
        return System.getProperty("java.version");
    }
    
    /**
     * Gets the version of JavaFX packaged in simulator JAR file.
     * Java version used to build the simulator (for JAR executable).
     * If there is a mismatch of Java versions, the simulator might not run properly
     * and some fields might take some extra time to initialize, making the GUI unresponsive.
     *
     * @return the JavaFX version used to build the simulator as a string
     */
    public String getJFXBuildVersion() {
        String simulatorJarPathName = getSimulatorJarPathName();
        String javaFXVersion = "Unknown";
        if (simulatorJarPathName != null) {
            if (simulatorJarPathName.toLowerCase().endsWith(".jar")) {
                try {
                    JarFile jf = new JarFile(simulatorJarPathName);
                    Manifest manifest = jf.getManifest();
                    jf.close();
                    if (manifest != null) {
                        // If the manifest has no JFX-Version attribute, this returns null, not
                        // "Unknown".
                        javaFXVersion = manifest.getMainAttributes().getValue("JFX-Version");
                    }
                } catch (IOException e) {
                    // the version remains unknown
                }
            }
        }

        return javaFXVersion;
    }

    /**
     * Gets the directory that contains the current circuit file.
     *
     * @return the path name of the directory containing the current circuit file.
     */
    public String getCircuitFileDirectory() {
        if (this.circuitFilePathName != null) {
            // The parent folder of the current circuit file. If there is no circuit file, the
            // default location rule applies.
            return Paths.get(this.circuitFilePathName).getParent().toString();
        }
        return this.getDefaultCircuitFileLocation();
    }

    /**
     * Gets the default circuit file location, according to the user preference,
     * or the last used circuit file directory if none.
     *
     * @return the absolute path name of the default circuit file location.
     */
    public String getDefaultCircuitFileLocation() {
        // A null location type means the settings were not loaded yet, so the JAR directory is
        // used.
        if (currentDefaultCircuitFileLocationType == null) return getSimulatorJarDirectory();
        String path;
        switch (currentDefaultCircuitFileLocationType) {
            case LAST_LOCATION:
                // A "last used" preference with no remembered directory falls back to the JAR
                // directory.
                path = this.lastUsedCircuitFileDirectory;
                if (path == null) path = this.getSimulatorJarDirectory();
                break;
            case JAR_LOCATION:
                path = this.getSimulatorJarDirectory();
                break;
            case USER_HOME_LOCATION:
                path = this.getUserHomeDirectory();
                break;
            case CUSTOM_LOCATION:
                path = this.customCircuitFileDirectory;
                // A custom directory that is blank falls back first to the last used directory and
                // then to the JAR directory.
                if (path == null || path.trim().isEmpty()) {
                    path = this.lastUsedCircuitFileDirectory;
                    if (path == null) path = this.getSimulatorJarDirectory();
                }
                break;
            default:
                path = this.getSimulatorJarDirectory();
                break;
        }
        return path;
    }

    /**
     * Activates the design paniel as active tab, disables simulation controls and enables circuit manipulation controls.
     */
    public void activateDesign() {
        if (this.applicationTabbedPane.getSelectedIndex() != this.applicationTabbedPane.indexOfTab(TAB_DESIGN)) {
            // simulates the user selection of the tab, but without changing the application mode recursively (the change applicationMode function would be called again)
            this.tabChangingByProgram = true;
            this.applicationTabbedPane.setSelectedIndex(this.applicationTabbedPane.indexOfTab(TAB_DESIGN));
            this.tabChangingByProgram = false;
        }

        // show the active tab in red
        setTabsTextColor();

        // enables the change of the design
        this.applicationController.setDesignMode();

        // shows the circuit area and the circuit information panel
        this.leftRightSplitPane.setRightComponent(this.visualizationPanel);
        this.topBottomSplitPane.setRightComponent(this.circuitInformationPanel);
        // The bottom divider gets the same size as the left-right divider, because help mode sets
        // it to 0.
        this.topBottomSplitPane.setDividerSize(this.leftRightSplitPane.getDividerSize());

        // GUI changes
        this.leftRightSplitPane.setDividerLocation(this.leftRightDividerLocation);
        this.topBottomSplitPane.setDividerLocation(this.topBottomDividerLocation);
        this.settingsMenuItem.setEnabled(true);
        this.designToolBar.setVisible(true);
        this.simulationToolBar.setVisible(false);
        this.helpToolBar.setVisible(false);
        this.designToolBar.initToolbar();
    }

    /**
     * Activates the simulation panel as active tab, allows simulation controls and disables circuit manipulation controls (optional).
     */
    public void activateSimulation() {
        if (this.applicationTabbedPane.getSelectedIndex() != this.applicationTabbedPane.indexOfTab(TAB_SIMULATION)) {
            // simulates the user selection of the tab, but without changing the application mode recursively (the change applicationMode function would be called again)
            this.tabChangingByProgram = true;
            this.applicationTabbedPane.setSelectedIndex(this.applicationTabbedPane.indexOfTab(TAB_SIMULATION));
            this.tabChangingByProgram = false;
        }

        // show the active tab in red
        setTabsTextColor();

        // shows the circuit area and the simulation messages panel
        this.leftRightSplitPane.setRightComponent(this.visualizationPanel);
        this.topBottomSplitPane.setRightComponent(this.simulationMessagesPanel);

        // GUI changes
        this.leftRightSplitPane.setDividerLocation(this.leftRightDividerLocation);
        this.topBottomSplitPane.setDividerLocation(this.topBottomDividerLocation);

        this.topBottomSplitPane.setDividerSize(this.leftRightSplitPane.getDividerSize());

        this.settingsMenuItem.setEnabled(false);
        this.designToolBar.setVisible(false);
        this.simulationToolBar.setVisible(true);
        this.helpToolBar.setVisible(false);
        // The simulation toolbar is set up before the controller enters simulation mode.
        this.simulationToolBar.initToolbarApplication();

        // allow the simulation to change the drawing panel display
        this.applicationController.setSimulationMode();

        // Messages are cleared each time simulation mode is entered. The table refresh is queued
        // until the new layout has been applied.
        this.simulationMessagesTextArea.setText("");
        SwingUtilities.invokeLater( ()->this.simStatusTablePanel.refresh() );
    }

    /**
     * Activates the help panel as active tab and shows the help manual, searching for a contextual word if given.
     *
     * @param contextualHelpWord - the word to search in the help manual (can be null)
     */
    public void activateHelp(String contextualHelpWord) {
        if (this.applicationTabbedPane.getSelectedIndex() != this.applicationTabbedPane.indexOfTab(TAB_HELP)) {
            // simulates the user selection of the tab, but without changing the application mode recursively (the change applicationMode function would be called again)
            this.tabChangingByProgram = true;
            this.applicationTabbedPane.setSelectedIndex(this.applicationTabbedPane.indexOfTab(TAB_HELP));
            this.tabChangingByProgram = false;
        }

        // show the active tab in red
        setTabsTextColor();

        // set the help mode in the application controller
        this.applicationController.setHelpMode();

        // does not show top bar toolbar nor the bottom help panel in this mode (shares area with the circuit design area, using all available space)
        this.leftRightSplitPane.setRightComponent(this.circuitHelpPanel);
        // Help mode removes the bottom pane and hides its divider, so the manual uses the full
        // height. The stored top-bottom location is left as it is.
        this.topBottomSplitPane.setRightComponent(null);
        this.topBottomSplitPane.setDividerSize(0);
        this.leftRightSplitPane.setDividerLocation(this.leftRightDividerLocation);

        this.settingsMenuItem.setEnabled(false);
        this.designToolBar.setVisible(false);
        this.simulationToolBar.setVisible(false);
        this.helpToolBar.setVisible(true);

        // The PDF is opened only the first time, and a banner is shown while it loads. Later
        // visits run only the contextual search. A null word is passed through unchanged in both
        // cases.
        if ( ! this.helpPdfReader.isHelpDocumentOpened() ) {
            this.helpToolBar.initToolbar();
            JLabel loadingHelpBanner = new JLabel("Loading Help...");
            loadingHelpBanner.setHorizontalAlignment(SwingConstants.CENTER);
            loadingHelpBanner.setFont( new Font("helvetica",  Font.PLAIN, this.getRealFontSize(48)));
            loadingHelpBanner.setForeground(Color.RED);
            loadingHelpBanner.setOpaque(true);
            loadingHelpBanner.setBackground(Color.LIGHT_GRAY );
            helpPanel.setViewportView(loadingHelpBanner);
            this.helpPdfReader.openHelpManual( contextualHelpWord );
        } else {
            this.helpToolBar.doContextualSearch(contextualHelpWord);
        }
    }

    /**
     * Sets the color of the tabs text. Selected text is shown in red, others in black.
     */
    public void setTabsTextColor() {

        // show the active tab in red
        int selectedTabIndex = this.applicationTabbedPane.getSelectedIndex();
        for (int i = 0; i < this.applicationTabbedPane.getTabCount(); i++) {
            // This needs the selected index to be set already, so the activate methods call it
            // after changing the tab.
            this.applicationTabbedPane.setForegroundAt(i, selectedTabIndex == i ? Color.RED : Color.BLACK);
        }

    }

    @Override
    public ApplicationController getApplicationController() {
        return this.applicationController;
    }

    @Override
    public SimulationToolBarApplication getNewSimulationToolBar() {
        return new SimulationToolBarApplication(this);
    }

    @Override
    public SimulationToolBarApplication getSimulationToolBar() {
        return this.simulationToolBar;
    }

    @Override
    public boolean isStandby() {
        return this.applicationController.isStandby();
    }

    @Override
    public void checkChanges() {
        JCheckBox autoStartCheckBox = null;
        // In help mode no checkbox is checked.
        if (this.applicationController.isApplicationModeDesign()) {
            autoStartCheckBox = this.designToolBar.getAutoStartCheckBox();
        } else if (this.applicationController.isApplicationModeSimulation()) {
            autoStartCheckBox = this.simulationToolBar.getAutoStartCheckBox();
        }
        // The controller and the change flag are updated only when the checkbox really differs
        // from the stored auto-start value.
        if (autoStartCheckBox != null && autoStartCheckBox.isSelected() != this.applicationController.isAutoStart()) {
            this.applicationController.markCircuitChanged();
            this.applicationController.setAutoStart(autoStartCheckBox.isSelected());
        }
    }

    @Override
    public void startAction() {
        this.applicationController.startSimulation();
    }

    @Override
    public void stopAction(ActionEvent evt) {
        this.applicationController.stopSimulation(null);
    }

    @Override
    public void resetAction(ActionEvent evt) {
        this.applicationController.resetSimulation();
        this.simulationMessagesTextArea.setText("");
    }

    public void simulationHasStarted()  { }

    public void simulationHasStopped() { }

    public void simulationStatusHasChanged(SimulationStatusInformation.SimulationStatus status) {
        this.simulationToolBar.updateToolBarStatus(status);
    }

    public int getLeftRightDividerLocation() {
        return leftRightDividerLocation;
    }

    /**
     * The field and the split pane are set together so the divider listener sees no difference and
     * does not mark a change.
     */
    public void setLeftRightDividerLocation(int location) {
        this.leftRightDividerLocation = location;
        this.leftRightSplitPane.setDividerLocation(location);
    }

    public int getTopBottomDividerLocation() {
        return topBottomDividerLocation;
    }

    public void setTopBottomDividerLocation(int location) {
        this.topBottomDividerLocation = location;
        this.topBottomSplitPane.setDividerLocation(location);
    }

    /**
     * Unlike the setters above, this does not update the stored divider fields directly. The
     * divider listeners update them when the panes move.
     */
    public void resetDividersLocation() {
        this.leftRightSplitPane.resetToPreferredSizes();
        this.topBottomSplitPane.resetToPreferredSizes();
        this.pack();
    }

    public DesignToolBar getDesignToolBar() { return this.designToolBar; }

    public SimulationStatusTableScrollPane getSimulationStatusTablePanel() { return simStatusTablePanel; }

    /**
     * This finds the monitor that holds the largest part of the window's title bar, not of the
     * whole window. Example: with a 1000-pixel-wide title bar, 700 pixels on screen 1 and 300 on
     * screen 0, screen 1 is chosen. If the title bar touches no screen, screen 0 is used.
     */
    void updateApplicationGuiScreenBounds() {
        GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        Rectangle titlebarRectangle = getBounds();
        // The rectangle keeps the frame's x, y and width, and its height is reduced to the top
        // inset, which is the title bar area.
        titlebarRectangle.setSize( (int) titlebarRectangle.getWidth(), getInsets().top );
        double intersectionArea = 0;
        int screenNumber = 0;
        Rectangle graphicsDeviceBounds;
        for (int i = 0; i < graphicsDevices.length; i++) {
            graphicsDeviceBounds = graphicsDevices[i].getDefaultConfiguration().getBounds();
            if ( graphicsDeviceBounds.intersects(titlebarRectangle) ) {
                Rectangle intersectionRectangle = graphicsDeviceBounds.intersection(titlebarRectangle);
                double area = intersectionRectangle.getWidth() * intersectionRectangle.getHeight();
                if (area > intersectionArea) {
                    intersectionArea = area;
                    screenNumber = i;
                }
            }
        }

        Rectangle newApplicationGuiScreenBounds =
                            graphicsDevices[screenNumber].getDefaultConfiguration().getBounds();

        // the title bar is now mostly on another monitor than before
        if ( ! newApplicationGuiScreenBounds.equals(this.applicationGuiScreenBounds) ) {
            // the main window has changed from one monitor to another => notify the application controller
            this.applicationGuiScreenBounds = newApplicationGuiScreenBounds;
            this.applicationController.applicationScreenHasChanged();
        }

    }
    public Rectangle getApplicationGuiScreenBounds() {
        return this.applicationGuiScreenBounds;
    }

    /**
     * Prints a simulation message from a module.
     *
     * @param message - the message
     */
    public void printSimulationMessage(String message) {
        SwingUtilities.invokeLater( ()->{
            this.simulationMessagesTextArea.append("*** Simulation time: " +
                    this.applicationController.getSimulationTime() + "  -  " + message + "\n");
            // The caret is moved to the end so the text area scrolls to the newest message.
            this.simulationMessagesTextArea.setCaretPosition(this.simulationMessagesTextArea.getDocument().getLength());
        } );
    }

    /**
     * Class that specializes a JScrollPane to embed the simulation status table.
     */
    public class SimulationStatusTableScrollPane extends JScrollPane {
        private SimulationStatusTable simStatusTable;
        /**
         * Embeds the simulation status table inside a scroll panel.
         */
        public SimulationStatusTableScrollPane() {
            simStatusTable = new SimulationStatusTable();
            this.setViewportView(simStatusTable);
            // The border title starts at "None" until the first module count is set.
            setBorderTitle(0);
        }

        /**
         * Refreshes the simulation table.
         */
        public void refresh() {
            if (simStatusTable != null) {
                simStatusTable.refresh();
            }
        }

        /**
         * Refreshes the data row from a module in simulation status table.
         *
         * @param moduleWithToolBar the module to update
         */
        public void refreshModule(ModuleWithToolBar moduleWithToolBar) {
            if (this.simStatusTable != null) {
                this.simStatusTable.refreshModuleRow(moduleWithToolBar);
            }
        }

        /**
         * Changes the title of the module list box to reflect the number of modules with simulation status.
         *
         * @param nModules - number of modules with simulation status
         */
        public void setBorderTitle(int nModules) {
            // Example: 0 gives "(None)" and 3 gives "(3)".
            this.setBorder(BorderFactory.createTitledBorder( "Modules with simulation status (" +
                    (nModules == 0 ? "None" : String.valueOf(nModules)) + ")" ));
        }

    }

    /**
     * Class that specializes a JTable to embed the simulation status table.
     */
    private class SimulationStatusTable extends JTable {

        // default minimum interval to alternate between the detection of a click and of a double click
        protected static final int DEFAULT_DOUBLE_CLICK_INTERVAL = 400;
        protected static final int MIN_ROW_HEIGTH_PIXELS = 26;    // minimum row height to allow the minimum cursor size for the icon cells
        protected static final int AUTOSTART_WIDTH_PIXELS = 26;
        protected static final int MASTER_WIDTH_PIXELS = 26;
        private static final int N_COLUMNS = 4;
        private static final int AUTOSTART_COLUMN_INDEX = 0;
        private static final int MASTER_COLUMN_INDEX = 1;
        private static final int STATUS_COLUMN_INDEX = 2;
        private static final int NAME_COLUMN_INDEX = 3;
        private static final String AUTOSTART_HEADER = "A";
        private static final String MASTER_HEADER = "M";
        private static final String STATUS_HEADER = "Status";
        private static final String NAME_HEADER = "Name";
        public static final String NAME_TOOL_TIP = "Module name";

        protected SimulationStatusTableModel simStatusTableModel;
        protected int[] columnWidths;
        protected String[] columnToolTips;
        protected int mouseClicks;
        protected Timer doubleClickTimer;
        protected int double_click_interval;

        protected final ImageIcon AUTO_START_ICON = ApplicationGui.this.getImageIcon("autostart-24.png");
        protected final ImageIcon NO_AUTO_START_ICON = ApplicationGui.this.getImageIcon("no-autostart-24.png");
        protected final ImageIcon MASTER_ICON = ApplicationGui.this.getImageIcon("master-24.png");
        protected final ImageIcon SLAVE_ICON = ApplicationGui.this.getImageIcon("slave-24.png");
        protected final int NAME_WIDTH_PIXELS = ApplicationGui.this.realComponentSize(130);
        protected final int MIN_COLUMN_WIDTH_PIXELS = ApplicationGui.this.realComponentSize(20);         // minimum width to show the title of any column

        /**
         * Creates and initializes the table.
         */
        public SimulationStatusTable() {
            super();
            simStatusTableModel = new SimulationStatusTableModel( new String[]{AUTOSTART_HEADER, MASTER_HEADER, STATUS_HEADER, NAME_HEADER} );
            setModel(simStatusTableModel);
            columnWidths = new int[N_COLUMNS];

            columnWidths[AUTOSTART_COLUMN_INDEX] = AUTOSTART_WIDTH_PIXELS;
            columnWidths[MASTER_COLUMN_INDEX] = MASTER_WIDTH_PIXELS;
            // The status column is as wide as the NOT_READY text plus 8 pixels.
            columnWidths[STATUS_COLUMN_INDEX] = 8 + this.getFontMetrics(getFont()).stringWidth( SimulationStatusInformation.SimulationStatus.NOT_READY.getText() );
            columnWidths[NAME_COLUMN_INDEX] = NAME_WIDTH_PIXELS;

            columnToolTips = new String[N_COLUMNS];
            columnToolTips[AUTOSTART_COLUMN_INDEX]="Starts automatically (editable only when in a standby status: Ready, Stopped, or Not Ready)";
            columnToolTips[MASTER_COLUMN_INDEX]="Master: starts/pauses/stops the other modules with status (editable only when in a standby status: Ready, Stopped, or Not Ready)";
            columnToolTips[STATUS_COLUMN_INDEX]="Simulation status";
            columnToolTips[NAME_COLUMN_INDEX]="Module name";

            mouseClicks = 0;
            doubleClickTimer = null;
            double_click_interval = DEFAULT_DOUBLE_CLICK_INTERVAL;

            setupColumns();

            // sets scrollable table operation
            this.setAutoResizeMode(AUTO_RESIZE_OFF);

            // required for proper scrollable operation
            this.setAutoCreateColumnsFromModel(false);

            // cells cannot be selected => click in these tables does not make any change in appearance
            this.setCellSelectionEnabled(false);

            // only one whole row can be selected at a time
            this.setRowSelectionAllowed(true);
            this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.setIntercellSpacing( new Dimension(0, 0) );

            this.getTableHeader().setReorderingAllowed(false);
            this.setColumnSelectionAllowed(false);

            // set common row height (must be high enough for one line of text with the current font to be displayed)
            this.setShowGrid(true);
            // The row height is the larger of the font height and 26 pixels, so the 24-pixel icons
            // fit.
            this.setRowHeight( Math.max( getFontMetrics(getFont()).getHeight(), MIN_ROW_HEIGTH_PIXELS ) );
            this.configureEnclosingScrollPane();

            // HierarchyBoundsListener to adapt the last column to the table width when the JScrollPane is resized by user
            this.addHierarchyBoundsListener( new HierarchyBoundsAdapter() {
                @Override
                public void ancestorResized(HierarchyEvent e) {
                  super.ancestorResized(e);
                  resizeColumnWidth();
                }
            } );

            // MOUSE LISTENER
            // register a mouse listener to open a selected module's GUI when the user selects a row
            this.addMouseListener( new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent evt) {
                    // mouse button pressed: start the click or double click counting process
                    if (SwingUtilities.isLeftMouseButton(evt)) {
                        // A press on a row that is already selected does not fire the selection
                        // listener, so its GUI is shown here too.
                        if (getSelectedRow() > -1) {
                            showSimGuiRow( getSelectedRow() );
                        }
                        // The first press starts a daemon timer. If no second press arrives within
                        // the interval, the GUI of the pressed row is shown. A second press in
                        // time is a double click on that cell. The counter is reset only when the
                        // timer runs.
                        mouseClicks++;
                        if (mouseClicks == 1) {
                            // first click detected: starts a timer thread, meaning this may be a single or double click
                            doubleClickTimer = new Timer("doubleClickTimer", true);
                            doubleClickTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (mouseClicks == 1) {
                                        // the timer expired without a second click: shows GUI
                                        showSimGuiRow( rowAtPoint( evt.getPoint() ) );
                                    }
                                    mouseClicks = 0;
                                }
                            }, double_click_interval);
                        } else if (mouseClicks == 2) {
                            // two clicks detected in the timer interval: double click detected
                            doubleClickAt( rowAtPoint( evt.getPoint() ), columnAtPoint( evt.getPoint() ) );
                        }
                    }
                }

                @Override
                public void mouseEntered(MouseEvent evt) {
                    // entering the table => make the window not focusable
                    ApplicationGui.this.setFocusableWindowState(false);
                }

                @Override
                public void mouseExited(MouseEvent evt) {
                    // exiting the table => make the window focusable to process window events again
                    ApplicationGui.this.setFocusableWindowState(true);
                }

            } );

            //  LIST SELECTION LISTENER
            // if the user selects a row, also possible because no editable cells
            this.getSelectionModel().addListSelectionListener( event -> {
                // Rows are selected only by the user, so every new selection opens that module's
                // GUI.
                if ( getSelectedRow() > -1 ) {
                    showSimGuiRow( getSelectedRow() );
                }
            } );

        }

        /**
         * Double click action procedure
         * @param row row clicked
         * @param col column clicked
         */
        public void doubleClickAt(int row, int col) {
            if (row > -1 && row < this.getRowCount()) {
                // Table rows follow the order of the controller's array of modules with toolbars.
                ModuleWithToolBar module = applicationController.getModulesWithToolBar()[row];
                SimGuiModuleToolBar simGui = module.getSimGui();
                SimulationToolBarModule moduleSimulationToolBar = simGui.getSimulationToolBar();
                simGui.setVisible(true);
                // Auto-start and master can be toggled only for modules that are in standby and
                // not suspended. The GUI is still opened for the others.
                if (!module.isSuspended() && module.isStandby()) {    // only for modules that are not executing
                    if (col == AUTOSTART_COLUMN_INDEX) {    // the autostart cell changes the autostart status for the associated module
                        moduleSimulationToolBar.changeAutoStart(!module.isCurrentAutoStart());
                        // Only the changed cell is repainted.
                        this.simStatusTableModel.fireTableCellUpdated(row, col);
                    } else if (col == MASTER_COLUMN_INDEX) {    // the master cell changes the master status for the associated module
                        moduleSimulationToolBar.changeSimulationMaster(!module.isCurrentSimulationMaster());
                        this.simStatusTableModel.fireTableCellUpdated(row, col);
                    }
                }
            }
        }

        /**
         * Defines overall properties of the columns of the simulation status table.
         */
        public void setupColumns() {

            // TABLE CELL RENDERER
            // define a table cell render to present the rows in the table
            DefaultTableCellRenderer simulationStatusTableCellRenderer = new DefaultTableCellRenderer() {

                @Override
                public synchronized Component getTableCellRendererComponent(JTable table, Object value,
                                                                            boolean isSelected, boolean hasFocus, int row, int column) {

                    // The renderer ignores the cell value and reads the module for the row
                    // directly. This is why getValueAt can return null.
                    ModuleWithToolBar module =  applicationController.getModulesWithToolBar()[row] ;

                    // the ToolTip text to show the name of the selected field
                    this.setToolTipText(columnToolTips[column]);
                    // the border of the cell
                    this.setBorder(BorderFactory.createMatteBorder(0, (column == 0) ? 1 : 0, 1, 1, table.getGridColor()));

                    switch (column) {
                        case AUTOSTART_COLUMN_INDEX -> {
                            boolean autoStart = module.isCurrentAutoStart();
                            this.setIcon(autoStart ? AUTO_START_ICON : NO_AUTO_START_ICON);
                            this.setText(null);
                            this.setHorizontalAlignment(JLabel.CENTER);
                            // A suspended module's toggle cells are painted red. A module that is
                            // not in standby shows header colour to mark the cell as not editable.
                            if (module.isSuspended()) {
                                this.setBackground(Color.RED);
                            } else if (module.isStandby()) {
                                // In standby, the cell is marked as changed when the current value
                                // differs from the module's saved value.
                                AbstractGui.checkChangedComponentColors(this, module.isCurrentAutoStart() != module.isAutoStart());
                            } else {
                                 this.setBackground(AbstractGui.HEADER_COLOR);
                            }
                        }
                        case MASTER_COLUMN_INDEX -> {
                            boolean master = module.isCurrentSimulationMaster();
                            this.setIcon(master ? MASTER_ICON : SLAVE_ICON);
                            this.setText(null);
                            this.setHorizontalAlignment(JLabel.CENTER);
                            if (module.isSuspended()) {
                                this.setBackground(Color.RED);
                            } else if (module.isStandby()) {
                                AbstractGui.checkChangedComponentColors(this, module.isCurrentSimulationMaster() != module.isSimulationMaster());
                            } else {
                                 this.setBackground(AbstractGui.HEADER_COLOR);
                            }
                        }
                        case STATUS_COLUMN_INDEX -> {
                            SimulationStatusInformation.SimulationStatus status = module.getSimulationStatus();
                            this.setIcon(null);
                            this.setText(status.getText());
                            this.setHorizontalAlignment(JLabel.CENTER);
                            this.setBackground(status.getColor());
                        }
                        case NAME_COLUMN_INDEX -> {
                            this.setIcon(null);
                            this.setText(" " + module.getName());
                            this.setHorizontalAlignment(JLabel.LEADING);
                            this.setBackground(isSelected ? AbstractGui.SELECTED_ROW_COLOR : Color.WHITE);
                        }
                    }

                    return this;
                }

            };

            // TABLE HEADER RENDERER
            // define a table header render to present the header of the table
            DefaultTableCellRenderer tableCellHeaderRenderer = new DefaultTableCellRenderer() {

                @Override
                public synchronized Component getTableCellRendererComponent(JTable table, Object value,
                                                                            boolean isSelected, boolean hasFocus, int row, int column) {

                    // the text, font, and color
                    this.setText(simStatusTableModel.getColumnName(column));
                    this.setFont(this.getFont().deriveFont(Font.BOLD));
                    this.setBackground(AbstractGui.HEADER_COLOR);
                    this.setHorizontalAlignment(JLabel.CENTER);

                    // the ToolTip text to show the name of the selected field
                    this.setToolTipText(columnToolTips[column]);
                    // the border of the cell
                    this.setBorder(BorderFactory.createMatteBorder(1, (column == 0) ? 1 : 0, 1, 1, table.getGridColor()));

                    return this;
                }

            };

            // COLUMNS DEFINITION
            TableColumn tableColumn;
            for (int i = 0; i < N_COLUMNS; i++) {
                tableColumn = this.getColumnModel().getColumn(i);
                tableColumn.setCellRenderer(simulationStatusTableCellRenderer);
                // The columns have fixed widths. resizeColumnWidth later stretches only the last
                // one.
                tableColumn.setPreferredWidth(columnWidths[i]);
                tableColumn.setMinWidth(MIN_COLUMN_WIDTH_PIXELS);
                tableColumn.setResizable(false);
            }

            this.getTableHeader().setDefaultRenderer(tableCellHeaderRenderer);

        }

        /**
         * Shows the simulation GUI row corresponding to the row selected by user.
         *
         * @param row the row selected by user
         */
        public void showSimGuiRow(int row) {
            if (row > -1 && row < this.getRowCount()) {
                ModuleWithToolBar module =  applicationController.getModulesWithToolBar()[row] ;

                // opens the simulation GUI when some row is selected
                module.getSimGui().setVisible(true);
            }
        }

        /**
         * Refreshes the simulation status table.
         */
        public void refresh() {
            // Without rows there is nothing to repaint, so no event is fired.
            if (this.getRowCount() > 0) {
                this.simStatusTableModel.fireTableDataChanged();
            }
        }

        /**
         * Refreshes one row from simulation status table.
         *
         * @param moduleWithToolBar the module to update
         */
        public void refreshModuleRow(ModuleWithToolBar moduleWithToolBar) {

            ModuleWithToolBar[] modulesWithToolBar = applicationController.getModulesWithToolBar();
            for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++) {
                // Modules are matched by identity. A module not in the array causes no update.
                if (modulesWithToolBar[i] == moduleWithToolBar) {
                    this.simStatusTableModel.fireTableRowsUpdated(i, i);
                    break;
                }
            }
        }

        //=== To allow blank space on the right side of the scroll pane in AUTO_RESIZE_OFF mode ===
        @Override
        public boolean getScrollableTracksViewportWidth() {
            // Returning true makes the table follow the viewport width, so it fills the pane
            // instead of scrolling sideways.
            return true;
        }

        //=== To allow resizing the viewport width in AUTO_RESIZE_OFF mode ===
        // the viewport is the scrollable area, but which may be showing only a part of a large table or other component
        protected void resizeColumnWidth() {
            int cumulativeWidth = 0;
            // adaptation of the last column width to fill up the scrollable area of the JScrollPane
            for (int columnIndex = 0; columnIndex < this.getColumnCount(); columnIndex++) {
                TableColumn column = columnModel.getColumn(columnIndex);
                if (columnIndex < this.getColumnCount()-1) {
                    int width = columnWidths[columnIndex];
                    column.setPreferredWidth(width);
                    cumulativeWidth += width;
                } else {
                    // last width is flexible and adapted to the table width
                    column.setPreferredWidth((int) this.getParent().getSize().getWidth() - cumulativeWidth);
                }
            }
        }

    }    // end class SimulationStatusTable

    /**
     * Class that specializes AbstractTableModel to handle specific data in the simulation status table.
     */
    private class SimulationStatusTableModel extends AbstractTableModel {
        private int nColumns;
        private String[] columnNames;

        /**
         * Simulation status table constructor.
         *
         * @param colNames - (String[]) array containing column names
         */
        public SimulationStatusTableModel(String[] colNames) {
            super();
            nColumns = colNames.length;
            columnNames = colNames;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            // The row count is read from the controller on each call, so the table follows modules
            // being added or removed once an update event is fired.
            return applicationController.getNumberModulesWithToolBar();
        }

        @Override
        public int getColumnCount() {
            return nColumns;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Cells are drawn entirely from the module data by the renderer, so the model stores
            // no values.
            return null;
        }
    }

}
