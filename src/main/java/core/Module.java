package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confGuis.ConfGuiModule;

import exceptions.SInternalException;
import exceptions.SJsonParserException;

import gef.GraphModule;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import pins.Pin;

/**
 * Base class for all modules. A module has pins and may have one or more extensions, which are high-level components
 * that take part in the simulation together with the module.
 *
 */
public abstract class Module extends ElementWithPins {
   
    // JSON fields
    private static final String FIELD_MODULE_DELAY = "moduleDelay";
    // Field names for the schematic visual characteristics
    private static final String FIELD_POSITION_X = "positionX";
    private static final String FIELD_POSITION_Y = "positionY";
    // User field names
    protected static final String FIELD_BUS_INTERFACE = "bus interface";
    protected static final String FIELD_ADDRESSABLE_DATA = "addressable data";
    protected static final String FIELD_ADDRESSABLE_CONTROL = "addressable control";
    protected static final String FIELD_IN_PIN = "inPin";
    protected static final String FIELD_OUT_PIN = "outPin";
    // Common strings
    protected static final String IN_PIN_NAME = "IN";
    protected static final String OUT_PIN_NAME = "OUT";
    // Default values
    protected static final int DEFAULT_MODULE_DELAY = 5;
    // Miscellaneous
    public static final String SIMULATION_TIME_UNITS_NAME = "simulation time units";
    public static final char PORTABLE_PATH_NAMES_SEPARATOR = '/';
    
    // Persistent data
    // Total delay that a pin should take to update (in simulation time units).
    // A module can spread this delay among its output pins in any ratio
    protected int moduleDelay;
    // Screen position of the module use in the schematic
    protected int fPositionX;
    protected int fPositionY;
    // Transient data
    // The vector of Module extensions (see explanation above).
    private Vector<ModuleExtension> extensionVector;
    // The configuration dialog for this module
    private ConfGuiModule configGui;
    // The associated graphic module
    private GraphModule graphModule;
    
    public Module(String name, int nBits, int delay) {
        // The superclass constructor runs first, so pins created by subclass constructors are
        // added after the module name and width are set.
        super(name, nBits);
        this.moduleDelay = delay;
        // A negative position means that the module has not been placed yet
        this.fPositionX = -1;
        this.fPositionY = -1;
    }
    
    public Module(String name, int nBits) {
        this(name, nBits, DEFAULT_MODULE_DELAY);
    }
    
    public Module(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        // A file without a delay field loads with delay 0, not DEFAULT_MODULE_DELAY, so omitting
        // the field changes timing.
        this.moduleDelay = jsonObjectValue.getIntFieldValue(FIELD_MODULE_DELAY, 0);
        // Stored positions are passed through the controller's size correction, so a saved value
        // may not come back unchanged.
        this.fPositionX = applicationController.getCorrectedComponentSize(jsonObjectValue.getIntFieldValue(FIELD_POSITION_X, 0));
        this.fPositionY = applicationController.getCorrectedComponentSize(jsonObjectValue.getIntFieldValue(FIELD_POSITION_Y, 0));
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // The three fields written here must keep the names read by the JSON constructor, or saved
        // circuits will load with defaults.
        jGen.writeNumberField(FIELD_MODULE_DELAY, this.moduleDelay);
        jGen.writeNumberField(FIELD_POSITION_X, this.fPositionX);
        jGen.writeNumberField(FIELD_POSITION_Y, this.fPositionY);
    }
    
    public static String getPortableFilePathName(String filePathName) {
        // The path is made relative to the circuit directory
        String portableFilePathName = 
                Paths.get(applicationController.getApplicationGui().getCircuitFileDirectory()).
                relativize(Paths.get(filePathName)).toString();
        // Any platform-dependent directory separators in the path are converted to the true portable separator character
        return portableFilePathName.replace(File.separatorChar, PORTABLE_PATH_NAMES_SEPARATOR);
    }
    
    /**
     * Inverse of getPortableFilePathName: relative names are resolved against the circuit
     * directory and absolute names are kept, then both are normalized.
     */
    public static String getFullFilePathName(String filePathName) {
        Path filePath = Paths.get(filePathName);
        if (!filePath.isAbsolute()) {
            // The relative address is assumed to be in the circuit directory or any of its sub-directories.
            filePath = Paths.get(applicationController.getApplicationGui().getCircuitFileDirectory())
                    .resolve(filePathName);
        }
        // Normalizing removes "." and ".." segments, so "sub/../a.txt" resolves to "a.txt" inside
        // the circuit directory.
        return filePath.normalize().toString();
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
        // Extensions, dialog and graphic module are rebuilt after loading, so none of them is
        // carried over from persistent data.
        extensionVector = null;
        configGui = null;
        graphModule = null;
    }
    
    @Override
    public void resetSim() {
        super.resetSim();
        for (Pin pin: pinVector) {
            pin.resetSim();
        }
        // The extension vector stays null until the first addExtension call, so every loop over it
        // checks for null first.
        if (extensionVector != null) {
            for (ModuleExtension extension: extensionVector) {
                extension.resetSim();
            }
        }
    }
    
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        // Pins and extensions are prepared before the module itself
        for (Pin pin: pinVector) {
            pin.prepareAndStartElement(startWhenPrepared);
        }
        if (extensionVector != null) {
            for (ModuleExtension extension: extensionVector) {
                extension.prepareAndStartElement(startWhenPrepared);
            }
        }
        // The module is prepared only after all of its pins and extensions, so by the time it
        // starts, its components are ready.
        super.prepareAndStartElement(startWhenPrepared);
    }
    
// Static methods
    
    // This method creates the instance of a module given the corresponding class type name.
    public static Module createNewModule(String fullyQualifiedClassName) throws SInternalException {
        try {
            Class<?> instanceClass = getClassFromName(fullyQualifiedClassName);
            // Passing null as the parameter types selects the public no-argument constructor; a
            // module class lacking one ends in the "no default constructor" error.
            Constructor<?> classConstructor = instanceClass.getConstructor((Class<?>[]) null);
            return (Module) classConstructor.newInstance((Object[]) null);
        } 
        catch (ClassNotFoundException exception) {
            throw new SInternalException("The class \"" + fullyQualifiedClassName + "\" has not been found.");
        } 
        catch (NoSuchMethodException exception) {
            throw new SInternalException("The class \"" + fullyQualifiedClassName + "\" has no default constructor.");
        } 
        catch (InstantiationException exception) {
            throw new SInternalException("The class \"" + fullyQualifiedClassName
                    + "\" could not be instantiated. Cause: " + exception.getMessage());
        } 
        catch (IllegalAccessException exception) {
            throw new SInternalException("Cannot access the default constructor of the class \""
                    + fullyQualifiedClassName + "\". Cause: " + exception.getMessage());
        } 
        catch (InvocationTargetException exception) {
            throw new SInternalException("Exception when executing the default constructor of class \""
                    + fullyQualifiedClassName + "\". Cause: " + exception.getCause().getMessage());
        }
    }
    
// Accessor methods
    
    public GraphModule getGraphModule() {
        return graphModule;
    }

    public void setGraphModule(GraphModule graphModule) {
        this.graphModule = graphModule;
    }
    
    protected ConfGuiModule getNewConfigGui() {
        return new ConfGuiModule(this);
    }
    
    /**
     * The dialog is created lazily on first request and then reused until disposeGui clears it.
     */
    public ConfGuiModule getConfigGui() {
        if (this.configGui == null) {
            this.configGui = getNewConfigGui();
        }
        return this.configGui;
    }
    
    /**
     * Unlike getConfigGui, this never creates a dialog and returns null when none exists.
     */
    public final ConfGuiModule getTrueConfigGui() {
        return this.configGui;
    }
    
    // The configuration dialog is disposed of in this method rather than in "dispose()"
    public void disposeGui() {
        if (this.configGui != null) {
            this.configGui.dispose();
            this.configGui = null;
        }
    }
    
    public void setBackgroundColor(Color newColor) {
        // Requires the graphic module to have been set; before setGraphModule this throws a
        // NullPointerException.
        this.graphModule.getFigModule().setBackgroundColor(newColor);
    }
        
    public void changeName(String name) {
        setName(name);
        // The model name is updated before the figure, so the figure shows the name the module
        // already holds.
        this.graphModule.getFigModule().changeName(name);
    }
    
    public String getNBitsName() {
        return "bits";
    }
    
    public boolean canChangeModuleDelay() {
        return true;
    }
    
    public int getPersistentModuleDelay() {
        return this.moduleDelay;
    }
    
    // This is the module delay to be used during the simulation.
    // This module delay is generally the same as "moduleDelay", but any module that might need to add extra delays
    // during the simulation would override this method.
    public int getSimulationModuleDelay() {
        return this.moduleDelay;
    }
    
    public void setModuleDelay(int delay) {
        this.moduleDelay = delay;
    }
    
    public Integer[] getNumberOfBitsIntegerArray() {
        // The selectable widths run from 1 up to the element's maximum width.
        return AbstractGui.getIntegerArray(1, this.getMaxElementNBits());
    }
    
    public Vector<ModuleExtension> getExtensionVector() {
        return this.extensionVector;
    }
    
    public ModuleExtension getExtensionByName(String name) {
        if (this.extensionVector == null) {
            return null;
        }
        // TODO: Improve performance with a hash
        for (ModuleExtension extension: this.extensionVector) {
            // Comparison is by exact, case-sensitive name, and the first match in insertion order
            // is returned.
            if (extension.getName().equals(name)) {
                return extension;
            }
        }
        return null;
    }
    
// Runtime methods
    
    public void showGui(Globals.ApplicationMode applicationMode, boolean clickOnGui, int nClicks) {
        switch (applicationMode) {
        case DESIGN:
            // A double click outside any GUI opens the configuration dialog
            if (!clickOnGui && nClicks == 2) {
                // Only in design mode does a double click outside any GUI open the dialog; all
                // other modes ignore clicks here.
                this.getConfigGui().setVisible(true);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
        super.applicationModeChanged(newApplicationMode);
        // With auto start, the gray status color is skipped because the simulation is expected to
        // start and set its own color.
        if (newApplicationMode == Globals.ApplicationMode.SIMULATION && !applicationController.isAutoStart()) {
            setBackgroundColor(SimulationStatusInformation.STATUS_GRAY);
        }
        // The figure can be moved or edited only in design mode; every other mode locks it.
        this.graphModule.getFigModule().setLocked(newApplicationMode != Globals.ApplicationMode.DESIGN);
    }
    
    // Called when a screen change has been requested by the user. The module will have to adapt to the new screen
    // resolution when drawing itself.
    public void applicationScreenHasChanged() {
    }
    
    // Called when the master has suspended or resumed execution.
    public void masterHasSuspended(boolean suspend) {
    }
    
    // Called when the master has stopped execution.
    public void masterHasStopped() {
    }
        
    // Returns true if the pin could be created (because it didn't exist yet), and false otherwise 
    // (because it already existed) 
    @Override
    public boolean addPin(Pin pin) {
        // A false result means a pin with that name exists; it is reported but not thrown, and the
        // pin is not added.
        boolean pinAddedOk = super.addPin(pin);
        if (!pinAddedOk) {
        	System.err.println("Attempt to create a pin with name \"" + pin.getName() + "\" in module \"" + this.getName() + "\"."
        			+ " A pin with that name already exists in this module!");
        }
        return pinAddedOk;
    }
    
    public boolean addExtension(ModuleExtension extension) {
        if (this.extensionVector == null) {
            this.extensionVector = new Vector<ModuleExtension>();
        }
        boolean ok = false;
        // Duplicates are found with indexOf, which compares by equals, and the second instance is
        // rejected with an internal error message.
        if (this.extensionVector.indexOf(extension) == -1) {
            ok = this.extensionVector.add(extension);
        }
        else {
            AbstractGui.showInternalErrorMessageWithBeep("Attempt to create an extension with name \"" + extension.getName()
                    + "\" in module \"" + this.getName() + "\". That extension already exists in this module!");
        }
        return ok;
    }
    
    // Registers the module in the simulation model; this must be done after the module has been created.
    public void addToSimulationModel() {
        applicationController.addModule(this);
    }

    // Disposes of the module and removes it from the simulation model
    public void deleteFromSimulationModel() {
        // Module resources are released before the controller removes the module from the model.
        dispose();
        applicationController.deleteModule(this);
    }
    
    // Subclasses that need to release resources when deleted override this method
    public void dispose() {
    }
    
    public void setPosition(int x, int y) {
        // The circuit is marked as changed only when the position really moves, so redundant calls
        // do not flag unsaved edits.
        if (fPositionX != x || fPositionY != y) {
            fPositionX = x;
            fPositionY = y;
            applicationController.markCircuitChanged();
        }
    }

    public int getPositionX() {
        return fPositionX;
    }

    public int getPositionY() {
        return fPositionY;
    }
    
    // Called when a polling occurrence has happened
    public void pollingOccurrenceHasHappened() {
    }
        
    @Override
    public void simulationHasStarted() {
        // The color is set before the superclass reacts to the start; on stop the order is
        // reversed.
        this.setBackgroundColor(Color.WHITE);
        super.simulationHasStarted();
    }
    
    public void simulationHasPaused() {
    }
    
    @Override
    public void simulationHasStopped() {
        super.simulationHasStopped();
        this.setBackgroundColor(SimulationStatusInformation.STATUS_GRAY);
    }
    
    @Override
    public boolean isElementOrComponentThereof(Element element) {
        for (Pin pin: pinVector) {
            // The element counts as this module when one of its pins or extensions reports it as
            // container module.
            if (pin.getContainerModule() == element) {
                return true;
            }
        }
        if (extensionVector != null) {
            for (ModuleExtension extension: extensionVector) {
                if (extension.getContainerModule() == element) {
                    return true;
                }
            }
        }
        return super.isElementOrComponentThereof(element);
    }
    
    public String getModuleDescription() {
        int nBits = getElementNBits();
        String moduleTypeDescription = applicationController.getApplicationGui().getModuleDescription(
        		this.getClass().getSimpleName()); 
        String moduleDescription =  "Module \"" + this.getName() + "\"";
        String moduleDetails = ", with ID = " + this.getElementID() + ", width = " +
                AbstractGui.getNBitsString(nBits);
        // The type is added only when the module name differs from its type description, to avoid
        // text like Module "RAM" of type "RAM".
        if (!this.getName().equals(moduleTypeDescription)) {
            return moduleDescription + " of type \"" + moduleTypeDescription + "\"" + moduleDetails;
        }
        else {
            return moduleDescription + moduleDetails;
        }
    }
}
