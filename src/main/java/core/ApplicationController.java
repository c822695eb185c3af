package core;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import connections.Connection;

import events.SenderReactionWhenRequestFinishes;
import events.SimulationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SException;
import exceptions.SInternalException;
import exceptions.SJsonParserException;

import gef.FigModule;
import gef.FigPin;
import gef.GraphConnectionSegment;
import gef.GraphModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.LayerGrid;
import org.tigris.gef.base.LayerManager;
import org.tigris.gef.base.RemoveFromGraphAction;
import org.tigris.gef.base.SelectAllAction;
import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.graph.presentation.JGraph;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigText;
import org.tigris.gef.undo.UndoableAction;

import simGuis.DropTargetStringsFiles;

/**
 * This class is responsible for managing and controlling the application by
 * creating global data structures, providing services and being the central
 * vehicle of communications between the GUIs and the simulation model
 * (digital logic circuit structure and simulation engine).
 * <p>
 * It also extends the class {@link JGraph} in such a way that it is responsible,
 * with its other above mentioned responsibilities, for all interactions with
 * the graphics library APIs (namely with GEF).
 * <p>
 * The main responsibilities of this class are:
 * 1. It declares and supplies data structures that provide global access to
 *    data shared between threads and GUIs.
 * 2. It takes care of mode switching between the application modes (Design,
 *    Simulation and Help)
 * 3. It contains methods designed to help other classes on the implementation of
 *    the drag &amp; drop feature of the application.
 * 4. It is responsible for several inter-GUI communication functions, namely:
 *    - It detects and takes action in response of the starting of the
 *      Simulation Thread.
 *    - It detects and takes action in response of the ending of the
 *      Simulation Thread.
 *    - It manages the full stopping of the Simulation Mode.
 *    - Methods and/or providing support and service functions for:
 *       * Suspending Modules.
 *       * Resuming Modules.
 *       * Starting Modules.
 *       * Stopping Modules.
 *       * Registering Polling Occurrence listeners.
 *       * Updating Module's Simulation Status Panels.
 *       * Adding Modules and Connections to the Circuit model (such as adding
 *         Modules when they are created by the drag &amp; drop on the design
 *         canvas).
 *       * Deleting Modules and Connections from the Circuit model.
 *       * Updating the ToolBar upon selection events.
 *       * Updating the number of Modules and Connections in the GUI.
 * 5. It implements the simulation engine with methods that handle the
 *    storage, ordering and execution of Simulation Events in the core of the
 *    Simulation Thread.
 * <p>
 * In this class, all mentions of "simulation"/"simulator" in the class member
 * names refer to global data structures and functions related with the digital
 * logic circuit under simulation, rather than the simulation environment, tool,
 * thread, etc.
 */
public class ApplicationController extends JGraph implements Globals, GraphListener, GraphSelectionListener, SimulationStatusEntity {

	/**
	 * The current simulator version.
	 */
	public static final String CURRENT_SIMULATOR_VERSION = "2.3.0";


	/**
	 * The initial simulator version. It will be used if the version tag is not present when a circuit is loaded.
	 */
	public static final String INITIAL_SIMULATOR_VERSION = "2.0.0";


	/**
	 * The initial simulator build date and time. It will be used if the build date and time tag is not present when a circuit is loaded.
	 */
	private static final String INITIAL_SIMULATOR_BUILD_DATE_TIME = "2019-11-10  at  20:32:23";


	//////////////////////////////////////////////////////////////////////////
	// Application Controller Attributes Identifiers (File Fields Markers)
	//////////////////////////////////////////////////////////////////////////
	/**
	 * JSON key marker for the top-level "comment" JSON field.
	 */
	private static final String FIELD_COMMENT = "comment";


	/**
	 * A brief comment about what this file is. Included in the top-level JSON "comment" field of circuit files.
	 */
	private static final String COMMENT = "This is a JSON file describing a digital circuit, which can be loaded into the SEPE (Simulador Especial Para Ensino), a computer architecture simulator.";


	/**
	 * JSON key marker for the circuit simulator version JSON field.
	 */
	public static final String FIELD_SIMULATOR_VERSION = "savedWithSimulatorVersion";


	/**
	 * JSON key marker for the circuit simulator build date and time JSON field.
	 */
	private static final String FIELD_SIMULATOR_DATE_TIME = "savedWithSimulatorBuildOn";


	/**
	 * JSON key marker for the circuit "editorLocked" JSON field.
	 */
	private static final String FIELD_EDITOR_LOCKED = "editorLocked";


	/**
	 * JSON key marker for the "autoStart" JSON field.
	 */
	private static final String FIELD_AUTO_START = "startAutomatically";


	/**
	 * JSON key marker for the "showConnectionColors" JSON field.
	 */
	private static final String FIELD_SHOW_CONNECTION_COLORS = "showConnectionColors";


	/**
	 * JSON key marker for circuit "zoomScale" JSON field.
	 */
	private static final String FIELD_ZOOM_SCALE = "zoomScale";


	/**
	 * JSON key marker for circuit "gridVisible" JSON field.
	 */
	private static final String FIELD_GRID_VISIBLE = "gridVisible";


	/**
	 * JSON key marker for the circuit primary screen width JSON field.
	 */
	private static final String FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH = "primary screen width";


	/**
	 * JSON key marker for the circuit primary screen height JSON field.
	 */
	private static final String FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT = "primary screen height";


	/**
	 * JSON key marker for the circuit component resize factor JSON field.
	 */
	private static final String FIELD_CIRCUIT_COMPONENT_RESIZE_FACTOR = "component resize factor";


	/**
	 * JSON key marker for the circuit window JSON object.
	 */
	private static final String FIELD_APPLICATION_GUI_WINDOW = "window";


	/**
	 * JSON key marker for the circuit window absolute X JSON field.
	 */
	private static final String FIELD_X_ABSOLUTE = "X absolute";


	/**
	 * JSON key marker for the circuit window absolute Y JSON field.
	 */
	private static final String FIELD_Y_ABSOLUTE = "Y absolute";


	/**
	 * JSON key marker for the circuit window relative X JSON field.
	 */
	private static final String FIELD_X_RELATIVE = "X relative";


	/**
	 * JSON key marker for the circuit window relative Y JSON field.
	 */
	private static final String FIELD_Y_RELATIVE = "Y relative";


	/**
	 * JSON key marker for the circuit window width JSON field.
	 */
	private static final String FIELD_WIDTH = "width";


	/**
	 * JSON key marker for the circuit window height JSON field.
	 */
	private static final String FIELD_HEIGHT = "height";


	/**
	 * JSON key marker for the circuit window left-right divider location JSON field.
	 */
	private static final String FIELD_LEFT_RIGHT_DIVIDER_LOCATION = "leftRightDividerLocation";


	/**
	 * JSON key marker for the circuit window top-bottom divider location JSON field.
	 */
	private static final String FIELD_TOP_BOTTOM_DIVIDER_LOCATION = "topBottomDividerLocation";


	/**
	 * JSON key marker for the "connections" JSON field.
	 */
	private static final String FIELD_CONNECTIONS = "connections";


	/**
	 * JSON key marker for the "modules" JSON field.
	 */
	private static final String FIELD_MODULES = "modules";


	/**
	 * Action key for the delete action.
	 */
	private static final String DELETE_ACTION = "delete";


	/**
	 * Action key for the select action.
	 */
	private static final String SELECT_ACTION = "select";


	/**
	 * Action key for the deselect action.
	 */
	private static final String DESELECT_ACTION = "deselect";


	/**
	 * Default zoom scale (100%).
	 */
	public static final int DEFAULT_ZOOM_SCALE = 100;


	/**
	 * Minimum zoom scale (10%).
	 */
	public static final int MINIMUM_ZOOM_SCALE = DEFAULT_ZOOM_SCALE / 10;


	/**
	 * Maximum zoom scale (500%).
	 */
	public static final int MAXIMUM_ZOOM_SCALE = DEFAULT_ZOOM_SCALE * 5;


	/**
	 * Step of the zoom scale variation when using Ctrl + mouse wheel.
	 */
	private static final int ZOOM_SCALE_VARIATION = 5;


	/**
	 * Default value for the circuit "autoStart" field.
	 */
	public static final boolean DEFAULT_AUTO_START = true;


	/**
	 * Default value for the circuit "showConnectionColors" field.
	 */
	public static final boolean DEFAULT_SHOW_CONNECTION_COLORS = true;


	/**
	 * Default for showing the grid.
	 */
	public static final boolean DEFAULT_GRID_VISIBLE = true;


	/**
	 * Maximum number of events (for this simulation time) that are executed
	 * in a single cycle, allowing the pending element updates to be
	 * processed before further events.
	 */
	protected static final int MAX_EVENTS_PER_CYCLE = 100;


	/**
	 * Maximum number of iterations with the same simulation time, either
	 * processing graph updates or Simulation Events, without setting the
	 * simulation time to a higher value. After this number, we consider
	 * the circuit to be unstable and will terminate the simulation run.
	 */
	protected static final int MAX_ITERATIONS_PER_SIMULATION_TIME = 100000;


	/**
	 * Short period in milliseconds that the simulation thread waits before
	 * entering the waiting status, giving other threads the chance to
	 * schedule new work.
	 */
	protected static final int WAITING_STATUS_GUARD_INTERVAL = 100;


	/**
	 * Default value of the {@link ToolTipManager}'s dismiss delay of Swing.
	 * It is restored when the mouse leaves the circuit design canvas.
	 */
	protected static final int DEFAULT_TOOLTIP_DISMISS_DELAY = ToolTipManager.sharedInstance().getDismissDelay();


	/**
	 * Value to be set to the {@linkplain ToolTipManager Swing's tooltip manager}
	 * dismiss delay when the mouse is over the circuit design canvas.
	 */
	protected static final int EDITOR_TOOLTIP_DISMISS_DELAY = 15000; // milliseconds


	/**
	 * Simulator version with which the current circuit was saved.
	 */
	protected String circuitSimulatorVersion;


	/**
	 * Simulator build date and time with which the current circuit was saved.
	 */
	protected String circuitSimulatorBuildDateTime;


	/**
	 * Indicates if the circuit editor is locked (i.e. connections and modules
	 * in the design canvas cannot be selected). Useful when demonstrating
	 * circuits to the students.
	 */
	protected boolean editorLocked;


	/**
	 * Indicates if the simulation starts automatically when entering the
	 * Simulation Mode.
	 */
	protected boolean autoStart;


	/**
	 * Indicates if it will be shown different colors for the connections carrying
	 * a logical '0' or a logical '1'.
	 */
	protected boolean showConnectionColors;


	/**
	 * Zoom scale in percentage for the GEF library, between
	 * <code>MINIMUM_ZOOM_SCALE</code> and <code>MAXIMUM_ZOOM_SCALE</code>.
	 */
	protected int zoomScale;


	/**
	 * Indicates if the grid shall be displayed in the application.
	 */
	protected boolean gridVisible;


	/**
	 * Vector for storing the circuit modules, in the order they were added.
	 */
	protected Vector<Module> circuitModules;


	/**
	 * Vector for storing circuit module objects having a toolbar associated.
	 */
	protected Vector<ModuleWithToolBar> circuitModulesWithToolBar;


	/**
	 * Array of modules with toolbar, built when entering the Simulation Mode.
	 */
	protected ModuleWithToolBar[] modulesWithToolBar;


	/**
	 * Vector for storing the circuit connections, in the order they were added.
	 */
	protected Vector<Connection> circuitConnections;


	/**
	 * Application Graphical User Interface Window.
	 */
	protected ApplicationGui applicationGui;


	/**
	 * The default GEF (graphical elements and connections) model for the Application.
	 */
	protected DefaultGraphModel defaultGraphModel;


	/**
	 * Current object responsible for managing several user interactions of the
	 * graphics library.
	 */
	protected Editor editor;


	/**
	 * Initial load banner
	 */
	protected FigText loadingBanner;


	/**
	 * Current application mode (Design Mode, Simulation Mode or Help Mode).
	 */
	protected ApplicationMode applicationMode;


	/**
	 * Signals if the circuit has been changed since the last save.
	 */
	protected boolean circuitChanged;


	/**
	 * Primary screen width for which the actual circuit file was saved
	 * (circuit components are positioned taking into account this value).
	 */
	protected int circuitPrimaryScreenWidth;


	/**
	 * Primary screen height for which the actual circuit file was saved
	 * (circuit components are positioned taking into account this value).
	 */
	protected int circuitPrimaryScreenHeight;


	/**
	 * Resize factor for which the actual circuit file was saved
	 * (circuit components are positioned taking into account this value).
	 */
	protected float circuitComponentResizeFactor;


	/**
	 * Module that has suspended the other modules with toolbar.
	 */
	protected ModuleWithToolBar currentMaster;


	/**
	 * List of modules that wish to be notified when the master suspends,
	 * resumes or stops.
	 */
	protected Vector<Module> masterListernerModules;


	/**
	 * Flag that indicates if a long polling occurrence is in progress.
	 */
	protected boolean longPollingOccurrence;


	/**
	 * List of modules that wish to be notified when a polling occurrence
	 * happens.
	 */
	protected Vector<Module> pollingOccurrenceListenerModules;


	/**
	 * Object of synchronized access to the following data structures:
	 * 1) Simulation time
	 * 2) Simulation Event ID
	 * 3) Number of unanswered Stop Requests
	 * 4) Simulation Events
	 * 5) Current Master
	 * 6) List of Modules to be notified when the master suspends (or resumes) execution
	 */
	public Object simulationEventsLock;


	/**
	 * Scheduled Simulation Events, ordered by execution time.
	 * <p>
	 * This data structure has synchronized access, since it may have several
	 * accesses from either the current simulation thread or from others,
	 * by using the lock <code>simulationEventsLock</code>.
	 */
	protected SortedSet<SimulationEvent> simulationEvents;


	/**
	 * Current simulation time, set to the execution time of the next
	 * scheduled event when it is later than the current one.
	 */
	protected long simulationTime;


	/**
	 * Object of synchronized access for the following data structures:
	 * 1) Modified Elements With Pins (and their simulation unique IDs).
	 */
	public Object modifiedLock;


	/**
	 * Elements with Pins that have been modified by other Elements
	 * or Components, that are waiting to be applied a request
	 * to update themselves.
	 * <p>
	 * This data structure has synchronized access, since it may have several
	 * accesses from either the current simulation thread or from others,
	 * by using the lock <code>modifiedLock</code>.
	 */
	protected ElementWithPins[] modifiedElementsWithPinsArray;


	/**
	 * Elements with Pins that are asked to be updated during the
	 * cycle of the simulator engine.
	 */
	protected ElementWithPins[] elementsWithPinsToUpdateArray;


	/**
	 * Indicates if there are Elements with Pins to be updated in the
	 * next cycle of the simulator engine.
	 */
	protected boolean elementsWithPinsModified;


	/**
	 * Counts the number of iterations being executed for the actual
	 * simulation time, over a circuit graph update plus SimulationEvent
	 * processing, without the simulation time increasing. The objective
	 * of this counting is to detect an unstable circuit that never settles.
	 * <p>
	 * If this count reaches its limit, the simulation ends and the user is
	 * notified through an error message. This number is reset when the
	 * simulation time effectively increases.
	 */
	protected int nIterationsSameSimulationTime;


	/**
	 * Object used by the simulation thread to wait until there is work to do.
	 */
	public Object workToDoLock;


	/**
	 * Identifier for the next Simulation Event.
	 */
	protected long simulationEventID;


	/**
	 * Worker thread which is responsible for running the simulation loop.
	 * {@link SwingWorker} objects can only be used once, so after the thread
	 * is cancelled it is set to null and a new one is created when needed.
	 */
	protected SimulationWorker worker;


	/**
	 * Number of unanswered Stop Requests.
	 */
	protected int numberOfUnansweredStopRequests;


	/**
	 * Indicates if the Simulation Engine is running.
	 * This occurs if the corresponding thread has not yet ended.
	 */
	protected boolean simulationIsRunning;


	/**
	 * Records the circuit's current {@link SimulationStatusInformation.SimulationStatus}.
	 */
	protected SimulationStatusInformation.SimulationStatus simulationStatus;


	/**
	 * Creates the ApplicationController, with its editor, key bindings,
	 * drop target and initial (empty circuit) state.
	 *
	 * @param   appGui  Application GUI from where this method is called.
	 * @param   rebuild Not used.
	 */
	public ApplicationController(ApplicationGui appGui, boolean rebuild) {
		super(new Editor(new DefaultGraphModel()) {
			// While a mouse button is down, hit-testing uses the default behavior
			boolean mouseDown = false;

			public void mousePressed(MouseEvent me) {
				mouseDown = true;
				super.mousePressed(me);
			}

			public void mouseReleased(MouseEvent me) {
				super.mouseReleased(me);
				mouseDown = false;
			}

			public void mouseEntered(MouseEvent me) {
				// Keep tooltips visible longer while the mouse is on the circuit editor
				ToolTipManager.sharedInstance().setDismissDelay(EDITOR_TOOLTIP_DISMISS_DELAY);
				super.mouseEntered(me);
			}

			public void mouseExited(MouseEvent me) {
				ToolTipManager.sharedInstance().setDismissDelay(DEFAULT_TOOLTIP_DISMISS_DELAY);
				super.mouseExited(me);
			}

			// Hit-testing the pin under the pointer is skipped while a button is down, so a drag
			// in progress keeps the figure it started on.
			public Fig hit(Rectangle r) {
				if (mouseDown) {
					return super.hit(r);
				} else {
					// Prefer the pin under the pointer over its module
					Fig fig = getLayerManager().hit(r);
					// When the pointer is over a module, the pin at that spot is returned in
					// preference to the module, so pins can be picked for connecting.
					if (fig != null && fig instanceof FigModule fModule) {
						FigPin figPin = fModule.getFigPinByCoordinates(r);
						if (figPin != null) {
							return figPin;
						}
					}
					return fig;
				}
			}
		});

		applicationGui = appGui;
		Element.setApplicationController(this);
		defaultGraphModel = getGraphModel();
		editor = getEditor();
		circuitPrimaryScreenWidth = ApplicationGui.getPrimaryScreenWidth();
		circuitPrimaryScreenHeight = ApplicationGui.getPrimaryScreenHeight();
		circuitComponentResizeFactor = applicationGui.getComponentResizeFactor();

		loadingBanner = new FigText(20, 20, 100, 40, Color.RED, new Font("helvetica", Font.BOLD, applicationGui.getRealFontSize(48)));
		loadingBanner.setFillColor(TRANSPARENT);
		loadingBanner.setText("Loading...");
		loadingBanner.setLineWidth(0);
		loadingBanner.setJustificationByName("Left");

		circuitModules = new Vector<>();
		circuitModulesWithToolBar = new Vector<>();
		masterListernerModules = new Vector<>();
		pollingOccurrenceListenerModules = new Vector<>();
		longPollingOccurrence = false;
		circuitConnections = new Vector<>();
		editor.addGraphSelectionListener(this);
		defaultGraphModel.addGraphEventListener(this);
		// Bindings are active whenever the window has focus, not only the canvas, so Delete,
		// Backspace, Ctrl+A and Escape act on the circuit from anywhere in the window.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("DELETE"), DELETE_ACTION);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("BACK_SPACE"), DELETE_ACTION);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), SELECT_ACTION);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), DESELECT_ACTION);

		getActionMap().put(DELETE_ACTION, new DeleteFromModelAction(null) {
			@Override
			public void actionPerformed(ActionEvent evt) {
				super.actionPerformed(evt);
			}
		});

		getActionMap().put(SELECT_ACTION, new UndoableAction(null) {
			@Override
			public void actionPerformed(ActionEvent evt) {
				super.actionPerformed(evt);
				new SelectAllAction(null).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null) {});
			}
		});

		getActionMap().put(DESELECT_ACTION, new UndoableAction(null) {
			@Override
			public void actionPerformed(ActionEvent evt) {
				super.actionPerformed(evt);
				editor.getSelectionManager().deselectAll();
				editor.damageAll();
			}
		});

		setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Circuit Files", "cir")) {

			@Override
			protected synchronized boolean isDragAcceptable(String str, Point dropPosition) {
				return (isApplicationModeDesign() && !isEditorLocked());
			}

			@Override
			protected synchronized void processString(String str, Point dropPosition) {
				createModuleFromDragAndDrop(str, dropPosition);
			}

			@Override
			protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
				return true;
			}

			@Override
			protected synchronized void processFile(File file, Point dropPosition) {
				if (isApplicationModeDesign()) {
					saveIfChangedAndLoad(file);
				} else if (isApplicationModeSimulation()) {
					if (getNumberModulesWithToolBar() > 0) {
						String message = "";
						for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
							if (modulesWithToolBar[i].getTrueSimGui() != null) {
								if (modulesWithToolBar[i].getSimGui().areThereChanges()) {
									message += "--   " + modulesWithToolBar[i].getName() + "\n";
								}
							}
						}

						if (!message.isEmpty()) {
							message = "The simulation interfaces of the following modules have unapplied changes:\n" + message;
							message += "Do you want to accept all changes (YES), reject all changes (NO) or cancel the operation and remain in Simulation (CANCEL)?";
							int userChoice = JOptionPane.showConfirmDialog(applicationGui, message,
									"Warning", JOptionPane.YES_NO_CANCEL_OPTION);
							switch (userChoice) {
								case JOptionPane.YES_OPTION: {
									for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
										modulesWithToolBar[i].getSimGui().updateElementData();
									}
									break;
								}
								case JOptionPane.NO_OPTION: {
									for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
										modulesWithToolBar[i].getSimGui().cancelGuiChanges();
									}
									break;
								}
								case JOptionPane.CANCEL_OPTION: {
									// Cancel leaves the application in Simulation Mode and skips
									// the load.
									return;
								}
								default: {

								}
							}
						}
					}
					// The stop may finish asynchronously once all modules reply, so the switch to
					// Design Mode and the load are deferred into its completion action.
					if (isSimulationRunning()) {
						stopSimulation(() -> SwingUtilities.invokeLater(() -> {
							applicationGui.activateDesign();
							saveIfChangedAndLoad(file);
						}));
					} else {
						applicationGui.activateDesign();
						saveIfChangedAndLoad(file);
					}
				}
			}

			public void saveIfChangedAndLoad(File file) {
				if (applicationGui.saveIfChanged()) {
					applicationGui.saveSimulatorConfigurationFile();
					applicationGui.loadCircuit(file);
				}
			}
		});

		editorLocked = false;
		zoomScale = applicationGui.getDefaultZoomScale();
		editor.getJComponent().addMouseWheelListener(this);
		setGridVisible(applicationGui.getDefaultGridVisible());
		applicationMode = ApplicationMode.DESIGN;
		clearCircuitChanged();
		modulesWithToolBar = null;
		currentMaster = null;
		simulationEventsLock = new Object();
		modifiedLock = new Object();
		workToDoLock = new Object();
		modifiedElementsWithPinsArray = null;
		elementsWithPinsToUpdateArray = null;
		elementsWithPinsModified = false;
		simulationTime = 0;
		simulationEventID = 0;
		// simulationEvents is a plain TreeSet; every access must hold simulationEventsLock.
		simulationEvents = new TreeSet<>(); // Non-sync!
		worker = null;
		simulationIsRunning = false;
		autoStart = applicationGui.getDefaultAutoStart();
		showConnectionColors = applicationGui.getDefaultShowConnectionColors();
		setSimulationStatus(SimulationStatusInformation.SimulationStatus.NOT_READY);
		circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
		circuitSimulatorBuildDateTime = applicationGui.getJarBuildDateTime();
	}


	//////////////////////////////////////////////////////////////////////////
	// Circuit (Load/Save)
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Resets the circuit modules and connections to their initial state, as
	 * if recently loaded. Connections are reset first and then the modules.
	 */
	public void resetSimulation() {
		resetSimulationRunInformation();

		// Reset connections
		if (!circuitConnections.isEmpty()) {
			Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
			for (int i = 0; i < connections.length; i++) {
				connections[i].resetSim();
			}
		}

		// Reset modules
		Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
		for (int i = 0; i < modules.length; i++) {
			modules[i].resetElement();
		}

		setSimulationStatus(SimulationStatusInformation.SimulationStatus.READY);
	}


	/**
	 * Saves the current circuit, containing all its connections and modules,
	 * to the file that the generator is attached to.
	 *
	 * @param   generator JSON generator object
	 * @throws  IOException
	 */
	public void save(JsonGenerator generator) throws IOException {
		generator.writeStartObject(); // {
			generator.writeStringField(FIELD_COMMENT, COMMENT);
			generator.writeStringField(FIELD_SIMULATOR_VERSION, CURRENT_SIMULATOR_VERSION);
			generator.writeStringField(FIELD_SIMULATOR_DATE_TIME, applicationGui.getJarBuildDateTime());
			generator.writeBooleanField(FIELD_EDITOR_LOCKED, editorLocked);
			generator.writeBooleanField(FIELD_AUTO_START, autoStart);
			generator.writeBooleanField(FIELD_SHOW_CONNECTION_COLORS, showConnectionColors);
			generator.writeNumberField(FIELD_ZOOM_SCALE, zoomScale);
			generator.writeBooleanField(FIELD_GRID_VISIBLE, gridVisible);
			generator.writeNumberField(FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH, ApplicationGui.getPrimaryScreenWidth());
			generator.writeNumberField(FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT, ApplicationGui.getPrimaryScreenHeight());
			generator.writeNumberField(FIELD_CIRCUIT_COMPONENT_RESIZE_FACTOR, applicationGui.getComponentResizeFactor());

			generator.writeFieldName(FIELD_APPLICATION_GUI_WINDOW);
			generator.writeStartObject(); // {
				generator.writeNumberField(FIELD_X_ABSOLUTE, applicationGui.getX());
				generator.writeNumberField(FIELD_Y_ABSOLUTE, applicationGui.getY());
				generator.writeNumberField(FIELD_X_RELATIVE, AbstractGui.getXRelative(applicationGui));
				generator.writeNumberField(FIELD_Y_RELATIVE, AbstractGui.getYRelative(applicationGui));
				generator.writeNumberField(FIELD_WIDTH, applicationGui.getWidth());
				generator.writeNumberField(FIELD_HEIGHT, applicationGui.getHeight());
				generator.writeNumberField(FIELD_LEFT_RIGHT_DIVIDER_LOCATION, applicationGui.getLeftRightDividerLocation());
				generator.writeNumberField(FIELD_TOP_BOTTOM_DIVIDER_LOCATION, applicationGui.getTopBottomDividerLocation());
			generator.writeEndObject(); // }

			// Connection Entities
			if (!circuitConnections.isEmpty()) {
				generator.writeFieldName(FIELD_CONNECTIONS);
				generator.writeStartArray(); // [
				Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
				for (int i = 0; i < connections.length; i++) {
					connections[i].save(generator);
				}
				generator.writeEndArray(); // ]
			}

			// Module Entities
			if (!circuitModules.isEmpty()) {
				generator.writeFieldName(FIELD_MODULES);
				generator.writeStartArray(); // [
				Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
				for (int i = 0; i < modules.length; i++) {
					modules[i].save(generator);
				}
				generator.writeEndArray(); // ]
			}
		generator.writeEndObject(); // }

		// The saved file is stamped with the running version, so the circuit now counts as that
		// version.
		circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
		clearCircuitChanged(); // It is now saved
	}


	/**
	 * Loads the current circuit (with modules, their connections) from a
	 * previously loaded JSON Object, of the file being processed.
	 *
	 * @param   jsonObjectValue JSON Object
	 * @return  true, if the circuit was loaded from the file successfully
	 * @throws  SJsonParserException
	 */
	public boolean load(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		circuitSimulatorVersion = jsonObjectValue.getStringFieldValue(FIELD_SIMULATOR_VERSION, INITIAL_SIMULATOR_VERSION);
		// Versions are compared as plain strings, so the check is lexicographic. For example,
		// "2.10.0" sorts before "2.3.0".
		if (!checkSimulatorVersion(circuitSimulatorVersion, CURRENT_SIMULATOR_VERSION, "circuit")) {
			// Declining to load a newer file resets the recorded version, so
			// getCheckVersionMessage warns about no mismatch for the circuit kept open.
			circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION; // force it to the value of the running simulator
			hideLoadingBanner();
			return false;
		}
		circuitSimulatorBuildDateTime = jsonObjectValue.getStringFieldValue(FIELD_SIMULATOR_DATE_TIME, INITIAL_SIMULATOR_BUILD_DATE_TIME);
		setEditorLocked(jsonObjectValue.getBooleanFieldValue(FIELD_EDITOR_LOCKED, false));
		setAutoStart(jsonObjectValue.getBooleanFieldValue(FIELD_AUTO_START, applicationGui.getDefaultAutoStart()));
		setShowConnectionColors(jsonObjectValue.getBooleanFieldValue(FIELD_SHOW_CONNECTION_COLORS, applicationGui.getDefaultShowConnectionColors()));
		setZoomScale(jsonObjectValue.getIntFieldValue(FIELD_ZOOM_SCALE, applicationGui.getDefaultZoomScale()));
		setGridVisible(jsonObjectValue.getBooleanFieldValue(FIELD_GRID_VISIBLE, applicationGui.getDefaultGridVisible()));
		circuitPrimaryScreenWidth = jsonObjectValue.getIntFieldValue(FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH, 1920);
		circuitPrimaryScreenHeight = jsonObjectValue.getIntFieldValue(FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT, 1080);
		circuitComponentResizeFactor = jsonObjectValue.getFloatFieldValue(FIELD_CIRCUIT_COMPONENT_RESIZE_FACTOR, 1.0F);

		// Initialize the window position related fields
		int _xAbsolute = 0;
		int _yAbsolute = 0;
		int _xRelative = 0;
		int _yRelative = 0;
		int _width = 0;
		int _height = 0;
		int _leftRightDividerLocation = 0;
		int _topBottomDividerLocation = 0;

		// Get the circuit window position related fields when present
		JsonObjectValue guiWindowObject = jsonObjectValue.getObjectFieldValue(FIELD_APPLICATION_GUI_WINDOW, null);
		if (guiWindowObject != null) {
			_xAbsolute = guiWindowObject.getIntFieldValue(FIELD_X_ABSOLUTE, applicationGui.getX());
			_yAbsolute = guiWindowObject.getIntFieldValue(FIELD_Y_ABSOLUTE, applicationGui.getY());
			_xRelative = guiWindowObject.getIntFieldValue(FIELD_X_RELATIVE, AbstractGui.getXRelative(applicationGui));
			_yRelative = guiWindowObject.getIntFieldValue(FIELD_Y_RELATIVE, AbstractGui.getYRelative(applicationGui));
			_width = guiWindowObject.getIntFieldValue(FIELD_WIDTH, applicationGui.getWidth());
			_height = guiWindowObject.getIntFieldValue(FIELD_HEIGHT, applicationGui.getHeight());
			_leftRightDividerLocation = guiWindowObject.getIntFieldValue(FIELD_LEFT_RIGHT_DIVIDER_LOCATION, applicationGui.getLeftRightDividerLocation());
			_topBottomDividerLocation = guiWindowObject.getIntFieldValue(FIELD_TOP_BOTTOM_DIVIDER_LOCATION, applicationGui.getTopBottomDividerLocation());
		}

		// Adjust to screen or component resize factor when loading a file
		int xAbsolute = getCorrectedSizeForScreen(_xAbsolute);
		int yAbsolute = getCorrectedSizeForScreen(_yAbsolute);
		int xRelative = getCorrectedSizeForScreen(_xRelative);
		int yRelative = getCorrectedSizeForScreen(_yRelative);
		int width = getCorrectedComponentSize(_width);
		int height = getCorrectedComponentSize(_height);
		int leftRightDividerLocation = getCorrectedComponentSize(_leftRightDividerLocation);
		int topBottomDividerLocation = getCorrectedComponentSize(_topBottomDividerLocation);

		// Connection Entities
		JsonArrayValue connectionsArray = jsonObjectValue.getArrayFieldValue(FIELD_CONNECTIONS, null);
		if (connectionsArray != null) {
			for (int i = 0; i < connectionsArray.getSize(); i++) {
				// Connections are added before modules; their segments are rebuilt only once the
				// modules and pins exist, in the deferred block below.
				Connection connection = (Connection) Element.createAndLoad(connectionsArray.getObjectItemValue(i));
				if (connection != null) {
					addConnection(connection);
				}
			}
		}

		// Module Entities
		JsonArrayValue modulesArray = jsonObjectValue.getArrayFieldValue(FIELD_MODULES, null);
		if (modulesArray != null) {
			for (int i = 0; i < modulesArray.getSize(); i++) {
				Module module = (Module) Element.createAndLoad(modulesArray.getObjectItemValue(i));
				// The cast assumes every entry in the modules array creates a Module.
				module.addToSimulationModel();
			}
		}

		// The nested invokeLater calls spread the work over successive event dispatch passes:
		// segments and bounds first, then dividers and Design Mode, then the change flag is
		// cleared last so that layout-triggered changes do not mark the freshly loaded circuit as
		// modified.
		SwingUtilities.invokeLater(() -> {
			// Rebuild the connections segments, now that the modules and their pins are in place
			if (!circuitConnections.isEmpty()) {
				Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
				if (connections != null) {
					for (int i = 0; i < connections.length; i++) {
						connections[i].rebuildSegments();
					}
				}
			}

			// Set the window position and size, after having determined if
			// it is restored from the absolute or the relative position
			if (guiWindowObject != null) {
				// Absolute coordinates are used when they still fall on an attached screen;
				// otherwise the window is placed relative to a screen.
				Rectangle savedScreen = AbstractGui.getScreenOf(xAbsolute, yAbsolute);
				if (savedScreen != null ) {
						applicationGui.setBounds(xAbsolute, yAbsolute, width, height);
				} else {
					applicationGui.setBounds(xRelative, yRelative, width, height);
				}
			}
			hideLoadingBanner();
			applicationGui.updateTitle();

			SwingUtilities.invokeLater(() -> {
				applicationGui.setLeftRightDividerLocation(leftRightDividerLocation);
				applicationGui.setTopBottomDividerLocation(topBottomDividerLocation);
				applicationGui.activateDesign();

				SwingUtilities.invokeLater(() -> {
					updateCircuitComponentResizeFactor(applicationGui.getComponentResizeFactor());
					clearCircuitChanged(); // initially deemed as not changed
				});
			});
		});
		return true;
	}


	/**
	 * Copies data of a ApplicationController and the circuitModules and
	 * circuitConnections it contains into the current ApplicationController.
	 * The purpose of this feature is to work as if it were loading a circuit
	 * onto the current ApplicationController.
	 *
	 * @param   oldApplicationController
	 */
	public void copyCircuitData(ApplicationController oldApplicationController) {
		circuitSimulatorVersion = oldApplicationController.circuitSimulatorVersion;
		circuitSimulatorBuildDateTime = oldApplicationController.circuitSimulatorBuildDateTime;

		// Locked editor
		setEditorLocked(oldApplicationController.isEditorLocked());

		// Simulation running options (Start automatically at Design Mode exit)
		setAutoStart(oldApplicationController.isAutoStart());
		setShowConnectionColors(oldApplicationController.doesShowConnectionColors());
		setZoomScale(oldApplicationController.getZoomScale());
		setGridVisible(oldApplicationController.getGridVisible());

		// Circuit circuitPrimaryScreenWidth
		circuitPrimaryScreenWidth = oldApplicationController.circuitPrimaryScreenWidth;

		// Circuit circuitPrimaryScreenHeight
		circuitPrimaryScreenHeight = oldApplicationController.circuitPrimaryScreenHeight;

		// Circuit component resize factor for which the file was saved
		circuitComponentResizeFactor = oldApplicationController.circuitComponentResizeFactor;

		// Connection Entities
		Vector<Connection> oldConnections = oldApplicationController.circuitConnections;
		if (!oldConnections.isEmpty()) {
			for (int i = 0; i < oldConnections.size(); i++) {
				addConnection(oldConnections.get(i));
			}
		}

		// Module Entities
		// The modules absolute position has to be adjusted to the resize factor of the circuit being loaded
		if (!oldApplicationController.circuitModules.isEmpty()) {
			Module[] modules = oldApplicationController.circuitModules.toArray(new Module[oldApplicationController.circuitModules.size()]);
			for (int i = 0; i < modules.length; i++) {
				// Positions of the copied modules are scaled, using the saved screen width and
				// resize factor just copied, before they enter the model.
				modules[i].setPosition(getCorrectedComponentSize(modules[i].getPositionX()), getCorrectedComponentSize(modules[i].getPositionY()));
				modules[i].addToSimulationModel();
			}
		}

		// Rebuild the connections segments, now that the modules and their pins are in place
		if (!circuitConnections.isEmpty()) {
			Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
			if (connections != null) {
				for (int i = 0; i < connections.length; i++) {
					connections[i].rebuildSegments();
				}
			}
		}
	}


	/**
	 * Updates {@link #circuitComponentResizeFactor} with the input argument
	 * {@code newCircuitComponentResizeFactor}.
	 *
	 * @param	newCircuitComponentResizeFactor
	 */
	public void updateCircuitComponentResizeFactor(float newCircuitComponentResizeFactor) {
		circuitComponentResizeFactor = newCircuitComponentResizeFactor;
	}


	/**
	 * Requests disposal of the GUI of all modules.
	 */
	public void disposeGuiInAllModules() {
		if (!circuitModules.isEmpty()) {
			Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
			for (int i = 0; i < modules.length; i++) {
				modules[i].disposeGui();
			}
		}
	}


	/**
	 * Asks the user whether to continue, if a circuit or other simulator
	 * file being loaded was saved with a more recent simulator version than
	 * the running version of the simulator.
	 *
	 * @param   itemSimulatorVersion is the simulator version of the file being loaded
	 * @param   currentSimulatorVersion is the version that is being currently run
	 * @param   nameOfItemToLoad is the file type (circuit, module or simulator)
	 * @return  true if loading can continue thereafter or false if otherwise
	 */
	public boolean checkSimulatorVersion(String itemSimulatorVersion, String currentSimulatorVersion, String nameOfItemToLoad) {
		if (itemSimulatorVersion.compareTo(currentSimulatorVersion) > 0) {
			int userChoice = JOptionPane.showConfirmDialog(applicationGui,
					"The " + nameOfItemToLoad + " being loaded was saved with simulator version " + itemSimulatorVersion
						+ " but the running simulator has version " + currentSimulatorVersion
						+ ". There may be a version incompatibility issue. Continue loading?",
						"Warning", JOptionPane.YES_NO_OPTION);
			return (userChoice == JOptionPane.YES_OPTION);
		}
		return true;
	}


	/**
	 * Corrects a size of a circuit or module configuration that was saved
	 * with a different primary screen width and/or a different component
	 * resize factor, adjusting it to the current screen and resize factor.
	 *
	 * @param   originalSize is the size defined in an actual circuit or module configuration
	 * @return  the corrected size for the current screen and resize factor
	 */
	public int getCorrectedComponentSize(int originalSize) {
		if (circuitPrimaryScreenWidth == ApplicationGui.getPrimaryScreenWidth() && circuitComponentResizeFactor == applicationGui.getComponentResizeFactor()) {
			// Saved with the same screen and resize factor as the current ones
			return originalSize;
		} else {
			// Otherwise, scale to the current resize factor, which already holds the screen width
			return Math.round((float) originalSize * applicationGui.getComponentResizeFactor() / circuitComponentResizeFactor);
		}
	}


	/**
	 * Corrects a size or coordinate of a circuit configuration that was saved
	 * with a different primary screen width, adjusting it to the current screen.
	 *
	 * @param   originalSize is the size defined in an actual saved circuit configuration
	 * @return  the corrected size for the current screen
	 */
	public int getCorrectedSizeForScreen(int originalSize) {
		if (circuitPrimaryScreenWidth == ApplicationGui.getPrimaryScreenWidth()) {
			// Saved with the same screen width as the current one
			return originalSize;
		} else {
			// Otherwise, scale to the current screen width
			return Math.round((float) originalSize * ApplicationGui.getPrimaryScreenWidth() / circuitPrimaryScreenWidth);
		}
	}


	//////////////////////////////////////////////////////////////////////////
	// Other auxiliary methods related with external files
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Shows the Loading banner.
	 */
	public void showLoadingBanner() {
		editor.add(loadingBanner);
	}


	/**
	 * Hides the Loading banner.
	 */
	public void hideLoadingBanner() {
		SwingUtilities.invokeLater(() -> editor.remove(loadingBanner));
	}


	/**
	 * Creates a module from a Java class name and drop position relative to the
	 * editor position (dropping target), when using drag & drop into the circuit
	 * design canvas
	 *
	 * @param   moduleClassName loaded Java class name
	 * @param   dropPosition position of the drop in the editor
	 */
	public void createModuleFromDragAndDrop(String moduleClassName, Point dropPosition) {
		try {
			Module module = Module.createNewModule(moduleClassName);
			// The drop point is in zoomed screen pixels; dividing by zoom/100 gives model
			// coordinates. For example, a drop at 300 with zoom 150 places the module at 200.
			double scaleCorrectionFactor = (double) zoomScale / ApplicationController.DEFAULT_ZOOM_SCALE;
			module.setPosition((int) (dropPosition.getX() / scaleCorrectionFactor), (int) (dropPosition.getY() / scaleCorrectionFactor));
			module.addToSimulationModel();
		} catch (SInternalException exception) {
			AbstractGui.showErrorMessage(exception.toString(), "Exception while creating a new module");
		}
	}


	/**
	 * Signals that a modification occurred to the current circuit and thus,
	 * a save is pending with a prompt for the user to save the pending changes.
	 */
	public void markCircuitChanged() {
		circuitChanged = true;
	}


	/**
	 * Clears the mark that a modification occurred to the current circuit.
	 */
	public void clearCircuitChanged() {
		circuitChanged = false;
	}


	/**
	 * Checks if the current circuit has pending changes to save and thus,
	 * requires a prompt for the user to save the pending changes to the file
	 *
	 * @return  true if the current circuit has been changes and needs to be saved
	 */
	public boolean isCircuitChanged() {
		return circuitChanged;
	}


	/**
	 * Checks if the current circuit has no modules, and thus is empty.
	 *
	 * @return  true if the current circuit has no modules
	 */
	public boolean isCircuitEmpty() {
		return circuitModules.isEmpty();
	}


	/**
	 * Returns a warning text when the simulator version of the circuit is
	 * different than the actual version of the running simulator.
	 *
	 * @return  the warning message, or an empty string if the versions match
	 */
	public String getCheckVersionMessage() {
		// Verify the circuit
		if (circuitSimulatorVersion.compareTo(CURRENT_SIMULATOR_VERSION) != 0) {
			return "The current circuit was saved with simulator version " +
				circuitSimulatorVersion +
				" and the running simulator has version " +
				ApplicationController.CURRENT_SIMULATOR_VERSION +
				". There may be a version incompatibility issue.";
		} else {
			return "";
		}
	}


	/**
	 * Returns the current simulator version used when saving a circuit.
	 *
	 * @return  the running simulator version
	 */
	public static String getCurrentSimulatorVersion() {
		return CURRENT_SIMULATOR_VERSION;
	}


	/**
	 * Returns the simulator version declared in the file of the
	 * current loaded/saved circuit.
	 *
	 * @return  the simulator version of the current circuit
	 */
	public String getCircuitSimulatorVersion() {
		return circuitSimulatorVersion;
	}


	//////////////////////////////////////
	// Design Mode auxiliary methods
	//////////////////////////////////////
	/**
	 * Checks if the zoom scale is a valid value.
	 *
	 * @param   testZoomScale to be verified
	 * @return  true if the zoom scale is within the defined valid range or false otherwise
	 */
	public boolean isZoomScaleValid(int testZoomScale) {
		return (testZoomScale >= ApplicationController.MINIMUM_ZOOM_SCALE && testZoomScale <= ApplicationController.MAXIMUM_ZOOM_SCALE);
	}


	/**
	 * Returns the current circuit's zoom scale, as a percentage of its
	 * size at standard (100%) scale.
	 *
	 * @return current circuit's zoom scale
	 */
	public int getZoomScale() {
		return zoomScale;
	}


	/**
	 * Updates the zoom scale of the current circuit, namely the new zoom scale
	 * field and the zoom scale of the circuit design canvas
	 *
	 * @param   newZoomScale correctly assigned value
	 */
	public void updateZoomScale(int newZoomScale) {
		zoomScale = newZoomScale;
		editor.setScale((double) newZoomScale / DEFAULT_ZOOM_SCALE);
		markCircuitChanged();
	}


	/**
	 * Updates the zoom scale of the current circuit and the corresponding zoom
	 * scale value in the Design ToolBar.
	 *
	 * @param   newZoomScale correctly assigned value
	 */
	public void setZoomScale(int newZoomScale) {
		updateZoomScale(newZoomScale);
		applicationGui.getDesignToolBar().updateZoomScale(newZoomScale);
	}


	/**
	 * Handles a mouse wheel action over the graph canvas in Design or
	 * Simulation Mode. With the Control key down, it changes the zoom scale,
	 * between a minimum of 10% and a maximum of 500%: if
	 * <code>rotation &lt;= 0</code>, the scale increases; if
	 * <code>rotation &gt; 0</code>, the scale decreases. Otherwise, the event
	 * is passed to the enclosing scroll pane.
	 *
	 * @param   event information regarding the occurring mouse wheel event
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent event) {
		if (isApplicationModeDesign() || isApplicationModeSimulation()) {
			// Control key is down => Zoom control
			if (event.isControlDown()) {
				int newZoomScale = zoomScale;
				// On a multiple of 5 the scale moves by 5 per wheel notch; otherwise it first
				// snaps to the neighbouring multiple in the wheel direction. For example, 73 goes
				// to 70 scrolling down and to 75 scrolling up.
				if (zoomScale % ZOOM_SCALE_VARIATION == 0) {
					newZoomScale = zoomScale - ZOOM_SCALE_VARIATION * event.getWheelRotation();
				} else if (event.getWheelRotation() > 0) {
					newZoomScale = ZOOM_SCALE_VARIATION * (newZoomScale / ZOOM_SCALE_VARIATION);
				} else {
					newZoomScale = ZOOM_SCALE_VARIATION * ((newZoomScale / ZOOM_SCALE_VARIATION) + 1);
				}

				if (isZoomScaleValid(newZoomScale)) {
					// Out of range values are clamped to 10 or 500 depending on wheel direction,
					// and valid ones are rounded down to a multiple of 5.
					newZoomScale = ZOOM_SCALE_VARIATION * (newZoomScale / ZOOM_SCALE_VARIATION);
				} else {
					newZoomScale = event.getWheelRotation() > 0
						? ApplicationController.MINIMUM_ZOOM_SCALE
						: ApplicationController.MAXIMUM_ZOOM_SCALE;
				}

				setZoomScale(newZoomScale);

				event.consume();
			} else {
				// Vertically scroll the JScrollPane enclosing the editor
				Component parent = ((Component) event.getSource()).getParent();
				// The event is passed up to the nearest enclosing JScrollPane so that scrolling
				// without Ctrl still works over the canvas; with no scroll pane the event is
				// dropped.
				while (!(parent instanceof JScrollPane) && parent != null) {
					parent = parent.getParent();
				}

				if (parent != null) {
					parent.dispatchEvent(event);
				}

			}
		}
	}


	/**
	 * Does nothing; the mouse wheel is fully handled by
	 * {@link #mouseWheelMoved(MouseWheelEvent)}.
	 *
	 * @param   listener
	 * @param   mask
 	 */
	@Override
	public void establishAlternateMouseWheelListener(MouseWheelListener listener, int mask) {
		// Implementation currently not necessary
	}


	/**
	 * Returns the {@link ApplicationGui}.
	 * @return the applicationGui
	 */
	public ApplicationGui getApplicationGui() {
		return applicationGui;
	}


	/**
	 * Checks if the circuit editor is locked (its elements cannot be
	 * selected in the design canvas).
	 *
	 * @return true if the circuit is locked or false otherwise.
	 */
	public boolean isEditorLocked() {
		return editorLocked;
	}


	/**
	 * Checks if the simulation shall start automatically when entering
	 * the Simulation Mode.
	 *
	 * @return true if the simulation shall start automatically or false otherwise.
	 */
	public boolean isAutoStart() {
		return autoStart;
	}


	/**
	 * @param   newAutoStart correctly assigned value
	 */
	public void setAutoStart(boolean newAutoStart) {
		autoStart = newAutoStart;
	}


	/**
	 * Checks if the connections should be visible with different colors
	 * depending on the representation of a logic '0' or a logic '1'.
	 *
	 * @return true if the connections should be visible with different
	 * colors depending on the representation of a logic '0' or a
	 * logic '1' or false otherwise.
	 */
	public boolean doesShowConnectionColors() {
		return showConnectionColors;
	}


	/**
	 * Defines if the connections should be visible with different colors
	 * depending on the representation of a logical '0' or a logical '1'.
	 *
	 * @param   newShowConnectionColors if the connections should be visible
	 *          with different colors depending on the representation of a
	 *          logic '0' or a logic '1'.
	 */
	public void setShowConnectionColors(boolean newShowConnectionColors) {
		showConnectionColors = newShowConnectionColors;

		if (!circuitConnections.isEmpty()) {
			Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
			for (int i = 0; i < connections.length; i++) {
				connections[i].updateConnectionColor(newShowConnectionColors);
			}
		}
	}


	/**
	 * Returns the grid visibility state for the circuit design page.
	 *
	 * @return  true/false when the grid is visible/not visible
	 *          in the design canvas
	 */
	public boolean getGridVisible() {
		return gridVisible;
	}


	/**
	 * Defines the grid visibility state for the circuit design page, by
	 * replacing the "Grid" layer by an instance of LayerGridSimulator.
	 * The change is applied later on the event dispatch thread.
	 *
	 * @param   newGridVisible is the new grid visibility state for the design page grid.
	 */
	public void setGridVisible(boolean newGridVisible) {
		gridVisible = newGridVisible;
		SwingUtilities.invokeLater(() -> {
			LayerManager layerManager = editor.getLayerManager();
			layerManager.replaceLayer(layerManager.findLayerNamed("Grid"), new LayerGridSimulator(gridVisible));
			repaint();
		});
	}


	/**
	 * Defines the grid visibility state in the circuit design page, marking
	 * the loaded circuit as having changed when doing so.
	 *
	 * @param newGridVisible is the new grid visibility state for the design page grid.
	 */
	public void updateGridVisible(boolean newGridVisible) {
		setGridVisible(newGridVisible);
		markCircuitChanged();
	}


	/**
	 * Hides or shows the grid in the circuit design page, without changing
	 * the stored grid visibility state, by replacing the "Grid" layer by an
	 * instance of LayerGridSimulator.
	 *
	 * @param gridHidden depicts if the design page grid is hidden or not
	 */
	public void hideGrid(boolean gridHidden) {
		// Unlike setGridVisible, this runs immediately on the calling thread and leaves
		// gridVisible untouched, so Design Mode can restore the stored state later.
		LayerManager layerManager = editor.getLayerManager();
		layerManager.replaceLayer(layerManager.findLayerNamed("Grid"), new LayerGridSimulator(!gridHidden));
		repaint();
	}


	/**
	 * Adds a connection to the data structure of circuit connection entities.
	 *
	 * @param   connection to be added.
	 */
	public void addConnection(Connection connection) {
		circuitConnections.addElement(connection);
		applicationGui.updateNumberOfConnections(circuitConnections.size());
	}


	/**
	 * Deletes a connection from the data structure of circuit connection
	 * entities.
	 *
	 * @param   connection to be removed.
	 */
	public void deleteConnection(Connection connection) {
		circuitConnections.removeElement(connection);
		applicationGui.updateNumberOfConnections(circuitConnections.size());
	}


	/**
	 * Adds a module, namely adding it to the data structure of circuit module
	 * entities and representing that module as a node on the circuit design
	 * canvas.
	 *
	 * @param   module graphical node on the circuit design canvas.
	 */
	public void addModule(Module module) {
		defaultGraphModel.addNode(new GraphModule(module));
		circuitModules.addElement(module);
		applicationGui.updateNumberOfModules(circuitModules.size());
	}


	/**
	 * Adds a module that has a toolbar to the data structure of circuit
	 * module entities that have a toolbar.
	 *
	 * @param   module graphical node on the circuit design canvas.
	 */
	public void addModuleWithToolBar(ModuleWithToolBar module) {
		circuitModulesWithToolBar.addElement(module);
		applicationGui.updateNumberOfModulesWithToolBar(circuitModulesWithToolBar.size());
	}


	/**
	 * Deletes a module from the data structure of circuit module entities.
	 *
	 * @param   module graphical node removed from the circuit design canvas.
	 */
	public void deleteModule(Module module) {
		circuitModules.removeElement(module);
		applicationGui.updateNumberOfModules(circuitModules.size());
	}


	/**
	 * Deletes a module that has a toolbar from the data structure of circuit
	 * module entities that have a toolbar.
	 *
	 * @param   module graphical node on the circuit design canvas.
	 */
	public void deleteModuleWithToolBar(ModuleWithToolBar module) {
		circuitModulesWithToolBar.removeElement(module);
		applicationGui.updateNumberOfModulesWithToolBar(circuitModulesWithToolBar.size());
	}


	/**
	 * Fetches a Connection object by its unique ID
	 *
	 * @param   connectionElementID whose ID is to be found
	 * @return  Connection with the targeted elementID or null if such doesn't exist
	 */
	public Connection getConnection(int connectionElementID) {
		for (Connection connection : circuitConnections) {
			if (connection.getElementID() == connectionElementID) {
				return connection;
			}
		}
		return null;
	}


	/**
	 * Clears the current circuit, removing all its modules and connections
	 * and restoring the default circuit settings.
	 */
	public void clear() {
		new SelectAllAction(null).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null) {});
		new RemoveFromGraphAction(null).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null) {});

		// Besides the GEF remove action, the node and edge lists are cleared directly so nothing
		// is left in the graph model.
		defaultGraphModel.getNodes().clear();
		defaultGraphModel.getEdges().clear();

		if (!circuitModules.isEmpty()) {
			Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
			for (int i = 0; i < modules.length; i++) {
				modules[i].dispose();
			}
		}

		circuitModules.clear();
		applicationGui.updateNumberOfModules(0);
		circuitModulesWithToolBar.clear();
		modulesWithToolBar = null;
		applicationGui.updateNumberOfModulesWithToolBar(0);
		circuitConnections.clear();
		applicationGui.updateNumberOfConnections(0);
		circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
		editorLocked = false;
		autoStart = applicationGui.getDefaultAutoStart();
		showConnectionColors = applicationGui.getDefaultShowConnectionColors();
		updateZoomScale(applicationGui.getDefaultZoomScale());
		setGridVisible(applicationGui.getDefaultGridVisible());

		// Restart the element ID numbering
		Element.resetLastElementID();

		clearCircuitChanged();
	}


    /**
     * Returns the default GEF graph (graphical elements and connections)
     * model of the ApplicationController.
     */
    @Override
    public DefaultGraphModel getGraphModel() {
        return (DefaultGraphModel) super.getGraphModel();
    }


    /**
     * Returns the active application mode (Design Mode, Simulation Mode or
     * Help Mode)
     *
     * @return  application active mode type ApplicationMode
     */
    public ApplicationMode getApplicationMode() {
        return applicationMode;
    }


    /**
     * Checks if the application is in Design Mode.
     *
     * @return  true if the application is in Design Mode
     */
    public boolean isApplicationModeDesign() {
        return (applicationMode == ApplicationMode.DESIGN);
    }


    /**
     * Checks if the application is in Simulation Mode.
     *
     * @return  true if the application is in Simulation Mode
     */
    public boolean isApplicationModeSimulation() {
        return (applicationMode == ApplicationMode.SIMULATION);
    }


    /**
     * Checks if the application is in Help Mode.
     *
     * @return  true if the application is in Help Mode
     */
    public boolean isApplicationModeHelp() {
        return (applicationMode == ApplicationMode.HELP);
    }


    /**
	 * Prepares the application to enter the Design Mode: clears the
	 * selection, restores the selectability of the elements and the grid.
     */
	public void setDesignMode() {
		setApplicationMode(ApplicationMode.DESIGN);
		editor.getSelectionManager().deselectAll();
		editor.damageAll();
		editor.setElementsSelectable(!editorLocked);
        hideGrid(!gridVisible);
	}


    /**
	 * Prepares the application to enter the Simulation Mode, including
	 * initialization of mode specific data structures, and starts the
	 * simulation if so configured.
     */
    public void setSimulationMode() {
		boolean changesCancelled = isApplicationModeSimulation();
		// The array is a snapshot taken on entering Simulation Mode; modules with toolbar added
		// later in Design Mode are seen only after the next entry.
		modulesWithToolBar = (circuitModulesWithToolBar.size() == 0)
			? null
			: circuitModulesWithToolBar.toArray(new ModuleWithToolBar[circuitModulesWithToolBar.size()]);

		// Handle modifiable elements array
		int numberOfEventModifiableElements = circuitConnections.size() + circuitModules.size() + 1;
		if (modifiedElementsWithPinsArray == null || modifiedElementsWithPinsArray.length != numberOfEventModifiableElements) {
			modifiedElementsWithPinsArray = new ElementWithPins[numberOfEventModifiableElements];
		}
		if (elementsWithPinsToUpdateArray == null || elementsWithPinsToUpdateArray.length != numberOfEventModifiableElements) {
			elementsWithPinsToUpdateArray = new ElementWithPins[numberOfEventModifiableElements];
		}

		// Assign simulation IDs to all Connections and Modules
		int simID = 0;

		if (!circuitConnections.isEmpty()) {
			Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
			for (int i = 0; i < connections.length; i++) {
				connections[i].setSimulationID(simID);
				simID++;
			}
		}

		Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
		for (int i = 0; i < modules.length; i++) {
			modules[i].setSimulationID(simID);
			simID++;
		}

		setApplicationMode(ApplicationMode.SIMULATION);
		editor.setElementsSelectable(false);
		hideGrid(true);
		setSimulationStatus(SimulationStatusInformation.SimulationStatus.READY);

		// Start the simulation if so configured and not already in Simulation Mode
		if (isAutoStart() && !changesCancelled) {
			startSimulation();
		}
    }


    /**
	 * Prepares the application to enter the Help Mode.
     */
    public void setHelpMode() {
        setApplicationMode(ApplicationMode.HELP);
    }


    /**
	 * Sets the application mode and notifies all circuit connections and
	 * modules of the change.
     *
	 * @param   appMode is the new application mode to assign.
     */
	public void setApplicationMode(ApplicationMode appMode) {
		if (applicationMode != appMode) {
			applicationMode = appMode;

			// Act accordingly to the application mode change
			if (!circuitConnections.isEmpty()) {
				Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
				for (int i = 0; i < connections.length; i++) {
					connections[i].applicationModeChanged(applicationMode);
				}
			}

			if (!circuitModules.isEmpty()) {
				Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
				for (int i = 0; i < modules.length; i++) {
					modules[i].applicationModeChanged(applicationMode);
				}
			}
		}
	}


    /**
     * Notifies all modules that the application screen has changed.
     */
    public void applicationScreenHasChanged() {
        if (!circuitModules.isEmpty()) {
            Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
            for (int i = 0; i < modules.length; i++) {
                modules[i].applicationScreenHasChanged();
            }
        }
    }


    /**
	 * Sets or resets the {@linkplain #FIELD_EDITOR_LOCKED locked editor} of the circuit.
     *
     * @param   locked state
     */
    public void setEditorLocked(boolean locked) {
        editorLocked = locked;
        editor.getSelectionManager().deselectAll();
        editor.damageAll();
        editor.setElementsSelectable(!locked);
    }


    /**
     * This method is called after a new Node (no connection) has been added
	 * to the circuit simulator
     *
	 * @param   e triggered GraphEvent node.
     */
    public void nodeAdded(GraphEvent e) {
    }


    /**
     * This method is called after a new Edge (connection segment) has been
	 * added to the circuit simulator. The segment figure is sent to the back
	 * of the active layer.
	 *
	 * @param   e is the {@link GraphEvent} added to the {@link JGraph}.
     */
    public void edgeAdded(GraphEvent e) {
        // Send connection segments to the back of the active layer
        GraphConnectionSegment graphConnectionSegment = ((GraphConnectionSegment) e.getArg());
        // Segments are sent to the back so that module and pin figures stay on top and remain
        // clickable.
        editor.getLayerManager().getActiveLayer().sendToBack(graphConnectionSegment.getFigConnectionSegment());
    }


    /**
     * This method is called after a node (no connection) has been removed
	 * from the circuit simulator
     *
	 * @param   e removed GraphEvent node
     */
    public void nodeRemoved(GraphEvent e) {
    }


    /**
     * This method is called after an edge (connection) has been removed
	 * from the circuit simulator
     *
	 * @param   e removed GraphEvent edge
     */
    public void edgeRemoved(GraphEvent e) {
    }


    /**
     * This method is called after some change has occured to the circuit
	 * simulator
     *
	 * @param   e GraphEvent change.
     */
    public void graphChanged(GraphEvent e) {
    }


    /**
     * This method is called to trigger notification to registered listeners
	 * that the selection has been modified.
     *
	 * @param   gse GraphSelectionEvent
     */
    @Override
    public void selectionChanged(GraphSelectionEvent gse) {
        // Update the toolbar
		boolean componentsSelected = (gse.getSelections() != null && gse.getSelections().size() > 0);
		applicationGui.getDesignToolBar().enableSelectedActionButtons(componentsSelected);
    }


    /////////////////////////////////////////////////////////////////////
	// Methods related with inter-Module communication
    /////////////////////////////////////////////////////////////////////
	/**
	 * Refreshes the Simulation Status Table Panel for the specified module.
	 * The refresh is executed on the event dispatch thread.
	 *
	 * @param   module to refresh
	 */
	public void refreshModule(ModuleWithToolBar module) {
		SwingUtilities.invokeLater(() -> applicationGui.getSimulationStatusTablePanel().refreshModule(module));
	}


    /////////////////////////////////////////////////////////////////////
    // Methods related with the simulation module components.
    // The remaining methods are in the subsequent groups.
    /////////////////////////////////////////////////////////////////////
	/**
	 * Returns the array of modules that have a toolbar.
	 *
	 * @return  array modulesWithToolBar.
	 */
	public ModuleWithToolBar[] getModulesWithToolBar() {
		return modulesWithToolBar;
	}


	/**
	 * Gets the number of modules that have a toolbar.
	 *
	 * @return  number of modules with toolbar
	 */
	public int getNumberModulesWithToolBar() {
		return (modulesWithToolBar == null) ? 0 : modulesWithToolBar.length;
	}


    /////////////////////////////////////////////////////////////////////
	// Methods related with the core command-driven simulation engine.
	//
    // Note: The remaining methods are in the subsequent groups.
    /////////////////////////////////////////////////////////////////////
	/**
	 * Gets the actual time of the simulation on the simulation model.
	 *
	 * @return  Actual time of the simulation on the simulation model
     */
	public long getSimulationTime() {
		synchronized (simulationEventsLock) {
			return simulationTime;
		}
	}


	/**
	 * Verifies if the simulation engine is currently in its very first/boot
	 * simulation time.
	 *
	 * @return  true if the simulation engine is currently in boot time or false
	 *          if otherwise.
     */
	public boolean isSimulationBoot() {
		synchronized (simulationEventsLock) {
			// Boot is time 0 only while the run has not hit the instability limit.
			return (simulationTime == 0 && nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME);
		}
	}


	/**
	 * Executes a single simulation cycle. If there are Simulation Events
	 * scheduled, the simulation time advances to the first one and the events
	 * for that time are executed (up to a maximum per cycle). Then the pending
	 * updates of Elements with Pins are processed until none is left.
     *
	 * @return  true if the Simulation Worker Thread has been interrupted.
     */
	public boolean cycle() {
		SimulationEvent nextEvent = null;
		boolean eventsScheduledForNow = false;
		int allowedNumberOfEvents;

		// Get the first scheduled event and advance the simulation time to it
		synchronized (simulationEventsLock) {
			if (!simulationEvents.isEmpty()) {
				nextEvent = simulationEvents.first();
				long nextSimulationTime = nextEvent.getExecutionTime();

				// Sets the simulation time to the execution time of the loaded event
				if (nextSimulationTime > simulationTime) {
					nIterationsSameSimulationTime = 0;
					simulationTime = nextSimulationTime;
				}
				eventsScheduledForNow = true;
			}
			allowedNumberOfEvents = MAX_EVENTS_PER_CYCLE;
		}

		// Execute scheduled events
		while (eventsScheduledForNow) {
			// Thread.interrupted() clears the interrupt flag, so returning true here is the only
			// record of the cancellation; callers must stop on this result instead of re-checking
			// the flag.
			if (Thread.interrupted()) {
				return true;
			} else {
				synchronized (simulationEventsLock) {
					// The event is removed under the lock but executed outside it, so execute()
					// may itself call addEvent or removeEvents without deadlocking on
					// simulationEventsLock.
					simulationEvents.remove(nextEvent);
				}

				// Execute the SimulationEvent
				nextEvent.execute();
				allowedNumberOfEvents--;
				nIterationsSameSimulationTime++;

				synchronized (simulationEventsLock) {
					// At most MAX_EVENTS_PER_CYCLE (100) events run before pending element updates
					// are processed, so pin changes caused by the first events are applied before
					// further same-time events.
					if (!simulationEvents.isEmpty() && allowedNumberOfEvents > 0 && nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME) {
						nextEvent = simulationEvents.first();

						// Continue processing events if the next event is for the same simulation time
						eventsScheduledForNow = (nextEvent.getExecutionTime() == simulationTime);
					} else {
						break;
					}
				}
			}
		}

		/////////////////////////////////////////////////
		// Process Elements/Components pending updates
		/////////////////////////////////////////////////
		ElementWithPins[] currentModifiedElementsArray;
		int i;

		// Each pass swaps the two arrays under modifiedLock, so elements flagged while this pass
		// runs land in the other array and are picked up next pass; the loop ends only when a pass
		// finds nothing newly flagged, or when the per-time iteration limit is reached.
		while (nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME) {

			// Swap the modified and to-update arrays, so that new modifications are collected apart
			synchronized (modifiedLock) {
				if (elementsWithPinsModified) {
					currentModifiedElementsArray = modifiedElementsWithPinsArray;
					modifiedElementsWithPinsArray = elementsWithPinsToUpdateArray;
					elementsWithPinsToUpdateArray = currentModifiedElementsArray;
					elementsWithPinsModified = false;
				} else {
					return false;
				}
				i = 0;
			}

			// Update the Elements with Pins pending updates
			while (i < elementsWithPinsToUpdateArray.length) {
				if (Thread.interrupted()) {
					return true;
				} else {
					if (elementsWithPinsToUpdateArray[i] != null) {
						try {
							elementsWithPinsToUpdateArray[i].update();
							// The slot is cleared only after a successful update; on SException
							// the element stays in the array, and the next swap returns this array
							// as the collecting one still holding it.
							elementsWithPinsToUpdateArray[i] = null;
						} catch (SException ex) {
							applicationGui.printSimulationMessage("Exception while updating element " + elementsWithPinsToUpdateArray[i].getName() + ": " + ex.toString());
						}
					}
					i++;
				}
			}
			// Each graph-update pass counts as an iteration at this simulation time, so a circuit
			// whose elements keep re-flagging each other without time advancing eventually hits
			// MAX_ITERATIONS_PER_SIMULATION_TIME and ends the run.
			nIterationsSameSimulationTime++;
		}
		return false;
	}


	/**
	 * Simulation procedure, run by the Simulation Worker Thread.
	 * <p>
	 * It repeatedly executes simulation cycles. When there is nothing left
	 * to do, it waits (entering the WAITING status) until new events are
	 * scheduled or elements are modified. It ends when the thread is
	 * interrupted or when the number of iterations in the same simulation
	 * time reaches its maximum (unstable circuit).
     *
     * @return  null
     */
	protected Void simulate() {
		try {
			boolean threadInterrupted;

			nIterationsSameSimulationTime = 0;

			do {
				// Process a simulation cycle
				threadInterrupted = (cycle());

				// if not interrupted
				if  (!threadInterrupted && nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME) {
					try {
						// If there are no pending actions, wait until the circuit has something to do or is interrupted
						if (!scheduledEventsExist() && !existElementsModified()) {

							// Give other threads a short window to schedule new work before entering the waiting status
							synchronized (workToDoLock) {
								// This timed wait gives other threads up to
								// WAITING_STATUS_GUARD_INTERVAL (100 ms) to add work before the
								// status flips to WAITING, avoiding status flicker on short idle
								// gaps; notify() from addEvent or setModified ends it early.
								workToDoLock.wait(WAITING_STATUS_GUARD_INTERVAL);
							}

							setSimulationStatus(SimulationStatusInformation.SimulationStatus.WAITING);

							// Wait for scheduled events or elements pending updates
							synchronized (workToDoLock) {
								// The condition is rechecked inside the lock and in a loop, so a
								// notify that arrives before wait() is not lost and spurious
								// wake-ups go back to waiting.
								while (!scheduledEventsExist() && !existElementsModified()) {
									workToDoLock.wait();
								}
							}

							setSimulationStatus(SimulationStatusInformation.SimulationStatus.RUNNING);
						}

						Thread.yield();
					} catch (InterruptedException e) {
						// Cancellation while waiting arrives as InterruptedException rather than
						// through cycle(), so it is turned into the same loop exit here.
						threadInterrupted = true;
					}
				}
			} while (!threadInterrupted && nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on both normal and exceptional exit so a stopped run leaves no pending events or
		// modified elements behind for the next start.
		resetSimulationRunInformation();
		return null;
	}


	/**
	 * Prints the currently active threads to the standard error stream.
	 *
	 * @param   message shown in the header of the list
	 */
	public void listActiveThreads(String message) {
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		System.err.println("Active threads " + "(" + message + ")");
		for (Thread t : threads) {
			String name = t.getName();
			Thread.State state = t.getState();
			int priority = t.getPriority();
			String type = t.isDaemon() ? "Daemon" : "Normal";
			System.err.printf("%-20s \t %s \t %d \t %s\n", name, state, priority, type);
		}
	}


    /**
	 * Starts a new simulation run.
     */
	public void runSimulation() {
		simulationIsRunning = true;
		// A SwingWorker executes only once, so a fresh one is created whenever the previous is
		// null, cancelled or done; if one is still active this call only sets the running flag.
		if (worker == null || worker.isCancelled() || worker.isDone()) {
			worker = new SimulationWorker();
			worker.execute();
			// execute() is expected from the event dispatch thread; other callers are flagged with
			// an internal error message, but the worker is still started.
			if (!SwingUtilities.isEventDispatchThread()) {
				AbstractGui.showInternalErrorMessage("Thread is not the Event Dispatch Thread!!!!");
			}
		} else {
			return;
		}
		applicationGui.simulationHasStarted();
	}


	/**
	 * Interrupts the worker thread of the simulation.
	 */
	public void stopSimulationThread() {
		if (worker != null) {
			// cancel(true) interrupts the worker thread, which cycle() and the waits in simulate()
			// observe; the done() callback then reports STOPPED on the event dispatch thread.
			worker.cancel(true);
			// A cancelled worker cannot be reused
			worker = null;
		}
	}


    /**
     * Checks if the simulation is running or not.
     *
     * @return  true if the simulation is running
     */
    public boolean isSimulationRunning() {
        synchronized (simulationEventsLock) {
            return simulationIsRunning;
        }
    }


    /**
     * Begins a new simulation run.
     */
    public void startSimulation() {
        if (!isSimulationRunning()) {
            applicationGui.getSimulationToolBar().startRealTimeTimer();
			resetSimulationRunInformation();
            runSimulation();
            setSimulationStatus(SimulationStatusInformation.SimulationStatus.RUNNING);

				// Notify all connections and modules about the start of the simulation
				SwingUtilities.invokeLater(() -> {
					// Start connections
					if (!circuitConnections.isEmpty()) {
						Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
						for (int i = 0; i < connections.length; i++) {
							connections[i].simulationHasStarted();
						}
					}

					// Start modules
					Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
					for (int i = 0; i < modules.length; i++) {
						modules[i].simulationHasStarted();
					}
				});
		}
    }


	/**
	 * Stops the running simulation thread, in a graceful way.
	 * <p>
	 * If there are modules with toolbar, a Stop Operation Event is sent to
	 * each of them and the thread is only stopped when all of them have
	 * answered.
	 *
	 * @param   actionWhenAllModulesStopped is the action that will be
	 *          executed when the simulation has been stopped. It may be null
	 *          if nothing will be done thereafter.
     */
	public void stopSimulation(Runnable actionWhenAllModulesStopped) {
		if (isSimulationRunning()) {

			// Stop the modules with toolbar, asynchronously
			if (getNumberModulesWithToolBar() > 0) {
				// The counter is set once before the stop events are queued; each module's
				// reaction decrements it and the thread is stopped only by the last reply, so
				// later replies past zero are ignored.
				numberOfUnansweredStopRequests = getNumberModulesWithToolBar();

				// Reaction to each finished Stop Operation
				SenderReactionWhenRequestFinishes reaction = (message) -> {
					if (numberOfUnansweredStopRequests > 0) {
						numberOfUnansweredStopRequests--;
						if (numberOfUnansweredStopRequests == 0) {

							// All modules stopped: stop the simulation thread
							stopSimulationThread();

							// If necessary, execute the steps when all modules have stopped
							if (actionWhenAllModulesStopped != null) {
								actionWhenAllModulesStopped.run();
							}
						}
					}
				};

				// Ask the modules with toolbar to stop
				for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
					// Stop requests go through the event queue, so each module stops from within
					// the simulation thread rather than from the caller's thread.
					addEvent(new StopOperationEvent(modulesWithToolBar[i], reaction));
				}
			} else {
				stopSimulationThread();

				// If necessary, execute the steps when the simulation has stopped
				if (actionWhenAllModulesStopped != null) {
					actionWhenAllModulesStopped.run();
				}
			}
		}
	}


	/**
	 * Adds a module to be notified when the master suspends, resumes or
	 * stops the other modules with toolbar.
	 *
	 * @param   module to be notified.
     */
	public void addMasterListener(Module module) {
		if (module != null && !masterListernerModules.contains(module)) {
			masterListernerModules.add(module);
		}
	}


	/**
	 * Registers a module to be notified of polling occurrences.
	 *
	 * @param   module to be notified with polling occurrences.
	 */
	public void registerPollingOccurrenceListener(Module module) {
		if (!pollingOccurrenceListenerModules.contains(module)) {
			pollingOccurrenceListenerModules.add(module);
		}
	}


	/**
	 * Notifies each module that is registered as polling occurrences listener
	 * that a polling occurrence has happened.
	 */
	public void notifyPollingOccurrence() {
		if (!pollingOccurrenceListenerModules.isEmpty()) {
			for (Module m : pollingOccurrenceListenerModules) {
				m.pollingOccurrenceHasHappened();
			}
		}
	}


	/**
	 * Starts a long polling occurrence.
	 */
	public void beginLongPollingOccurrence() {
		longPollingOccurrence = true;
		notifyPollingOccurrence();
	}


	/**
	 * Ends a long polling occurrence.
	 */
	public void endLongPollingOccurrence() {
		longPollingOccurrence = false;
		notifyPollingOccurrence();
	}


	/**
	 * Checks if the simulation execution may sleep due to inactivity, which
	 * happens when no long polling is in progress.
	 *
	 * @return  true if the simulation execution may sleep or false otherwise
	 */
	public boolean maySleep() {
		return (!longPollingOccurrence);
	}


	/**
	 * Suspends all other modules with toolbar, when requested by the
	 * current simulation master, and notifies the master listeners.
	 * The modules are resumed by {@link #resumeModulesWithToolBar(ModuleWithToolBar)}.
	 *
	 * @param   suspendingModule the master module requesting the suspension.
	 */
	public void suspendModulesWithToolBar(ModuleWithToolBar suspendingModule) {
		// Only one master may hold the suspension at a time; a second suspend while currentMaster
		// is set is ignored until the holder resumes or stops.
		if (isSimulationRunning() && suspendingModule.isCurrentSimulationMaster() && currentMaster == null) {
			currentMaster = suspendingModule;

			// Ask all the other modules to suspend
			for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
				if (modulesWithToolBar[i] != suspendingModule) {
					addEvent(new SuspendOperationEvent(modulesWithToolBar[i], null));
				}
			}

			// Notify listeners that the master has suspended
			for (Module m : masterListernerModules) {
				m.masterHasSuspended(true);
			}
		}
	}


	/**
	 * Resumes the modules with toolbar that were suspended by
	 * {@link #suspendModulesWithToolBar(ModuleWithToolBar)}, and notifies
	 * the master listeners.
	 *
	 * @param   resumingModule is the module requesting the resuming operation.
	 */
	public void resumeModulesWithToolBar(ModuleWithToolBar resumingModule) {
		// Only the module that suspended the others may resume them; resuming runs startElement
		// directly instead of queueing an event.
		if (isSimulationRunning() && resumingModule.isCurrentSimulationMaster() && currentMaster == resumingModule) {

			// Resume modules from execution
			for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
				if (modulesWithToolBar[i] != resumingModule) {
					modulesWithToolBar[i].startElement();
				}
			}
			currentMaster = null;

			// Notify listeners that the master has resumed
			for (Module m : masterListernerModules) {
				m.masterHasSuspended(false);
			}
		}
	}


	/**
	 * Restarts all other modules with toolbar that are not executing, when
	 * requested by the current simulation master.
	 *
	 * @param   startedModule the master module that has started.
	 */
	public void startModulesWithToolBar(ModuleWithToolBar startedModule) {
		if (isSimulationRunning() && startedModule.isCurrentSimulationMaster() && currentMaster == null) {
			for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
				if (modulesWithToolBar[i] != startedModule && !modulesWithToolBar[i].isExecuting()) {
					modulesWithToolBar[i].restartElement(modulesWithToolBar[i].isAutoStart());
				}
			}
		}
	}


	/**
	 * Stops all other modules with toolbar that are executing and releases
	 * the suspended ones, when requested by the current simulation master,
	 * and notifies the master listeners.
	 *
	 * @param   stoppedModule the master module that has stopped.
	 */
	public void stopModulesWithToolBar(ModuleWithToolBar stoppedModule) {
		// A stop is accepted from the master when no one holds the suspension or when it holds it
		// itself; executing modules get a queued stop, suspended ones are released directly.
		if (isSimulationRunning() && stoppedModule.isCurrentSimulationMaster() && (currentMaster == null || currentMaster == stoppedModule)) {

			// Send modules the request to stop their execution
			for (int i = 0; i < getNumberModulesWithToolBar(); i++) {

				if (modulesWithToolBar[i] != stoppedModule) {

					// Stop any modules that may be executing
					if (modulesWithToolBar[i].isExecuting()) {
						addEvent(new StopOperationEvent(modulesWithToolBar[i], null));

					// Release any modules that may be suspended
					} else if (modulesWithToolBar[i].isSuspended()) {
						modulesWithToolBar[i].setSuspended(false);
					}
				}
			}
			currentMaster = null;

			// Notify listeners that the master has stopped running
			for (Module m : masterListernerModules) {
				m.masterHasStopped();
			}
		}
	}


	/**
	 * Registers an {@linkplain ElementWithPins Element/Component} as modified,
	 * so that it is updated as soon as possible.
	 *
	 * @param   elementWithPins to be updated
	 */
	public void setModified(ElementWithPins elementWithPins) {
		synchronized (modifiedLock) {
			// The simulation ID is the array index: setSimulationMode numbers connections from 0
			// and then modules, and sizes this array to their count plus one, so the ID must be
			// assigned before any element is flagged.
			modifiedElementsWithPinsArray[elementWithPins.getSimulationID()] = elementWithPins;
			elementsWithPinsModified = true;
		}
		synchronized (workToDoLock) {
			// Wakes the simulation thread if it is blocked in the WAITING loop of simulate().
			workToDoLock.notify();
		}
	}


	/**
	 * Checks if the {@linkplain ElementWithPins Element/Component} is
	 * currently marked as modified (to be updated)
	 *
	 * @param   elementWithPins to be checked if present
	 * @return  true if the targeted element is indeed marked and false otherwise
	 */
	public boolean isModified(ElementWithPins elementWithPins) {
		synchronized (modifiedLock) {
			return modifiedElementsWithPinsArray[elementWithPins.getSimulationID()] == elementWithPins;
		}
	}


	/**
	 * Checks if there are Elements/Components pending updates.
	 *
	 * @return  true if there are elements pending updates
	 */
	public boolean existElementsModified() {
		synchronized (modifiedLock) {
			return elementsWithPinsModified;
		}
	}


	/**
	 * Removes an Element/Component from the set of pending updates.
	 *
	 * @param   simID of the {@linkplain ElementWithPins Element/Component}
	 *          which requires no more updates
	 */
	public void removeModified(int simID) {
		if (simID >= 0) {
			synchronized (modifiedLock) {
				// Clear the element from both the modified and the to-update arrays
				modifiedElementsWithPinsArray[simID] = null;
				// The element is cleared from both arrays, because the swap in cycle() may have
				// moved it to the to-update array before this call.
				elementsWithPinsToUpdateArray[simID] = null;
			}
		}
	}


	/**
	 * Clears the simulation run state for starting a new simulation run.
	 * <p>
     * The shared data is accessed inside synchronized blocks, since it may
	 * be accessed from either the current simulation thread or from others.
     */
	public void resetSimulationRunInformation() {
		synchronized (simulationEventsLock) {
			simulationTime = 0;
			simulationEventID = 0;
			numberOfUnansweredStopRequests = 0;
			simulationEvents.clear();

			// Clear the master data
			currentMaster = null;
			masterListernerModules.clear();
		}

		synchronized (modifiedLock) {
			// Removes all pending Elements from the simulation model
			if (modifiedElementsWithPinsArray != null) {
				for (int i = 0; i < modifiedElementsWithPinsArray.length; i++) {
					modifiedElementsWithPinsArray[i] = null;
				}
			}
			elementsWithPinsModified = false;
		}

		// The to-update array is cleared outside modifiedLock, matching cycle(), which also walks
		// it without the lock.
		if (elementsWithPinsToUpdateArray != null) {
			for (int i = 0; i < elementsWithPinsToUpdateArray.length; i++) {
				elementsWithPinsToUpdateArray[i] = null;
			}
		}

		// Clear the polling occurrence management data
		pollingOccurrenceListenerModules.clear();
		longPollingOccurrence = false;
	}


	/**
	 * Returns a new Simulation Event ID.
	 *
	 * @return  a new SimulationEventID
	 */
	public long getNewSimulationEventID() {
		// Events are created on the event dispatch thread and on the simulation thread, so the
		// counter is taken under simulationEventsLock, whose lock list includes it.
		synchronized (simulationEventsLock) {
			return simulationEventID++;
		}
	}


	/**
	 * Deletes all scheduled events targeting the element or any of its
	 * components.
	 *
	 * @param   target element whose events will be removed
	 */
	public void removeEvents(Element target) {
		removeEvents(target, SimulationEvent.class);
	}


	/**
	 * Deletes all scheduled events of the given class targeting the element
	 * or any of its components.
	 *
	 * @param   target element whose events will be removed
	 * @param   eventClass is the specific event class with the events targeted for deletion.
	 */
	public void removeEvents(Element target, Class<? extends SimulationEvent> eventClass) {
		synchronized (simulationEventsLock) {
			SimulationEvent event;

			// Verify all events and remove all which target the element
			Iterator<SimulationEvent> iterator = simulationEvents.iterator();
			while (iterator.hasNext()) {
				event = iterator.next();
				if (eventClass.isInstance(event) &&
					event.getTarget().isElementOrComponentThereof(target)) {
					iterator.remove();
				}
			}
		}
	}


	/**
	 * Checks if there are simulation events in the simulation model.
	 *
	 * @return  true if there are simulation events pending execution and false otherwise
     */
	public boolean scheduledEventsExist() {
		synchronized (simulationEventsLock) {
			return !simulationEvents.isEmpty();
		}
	}


	/**
	 * Schedules a simulation event and wakes up the simulation thread.
	 *
	 * @param   event to be scheduled.
     */
	public void addEvent(SimulationEvent event) {
		synchronized (simulationEventsLock) {
			// Events are kept in a TreeSet ordered by execution time; an event that compares equal
			// to one already present is not added.
			simulationEvents.add(event);
		}
		// Inform the simulation worker thread that there is something new to do
		synchronized (workToDoLock) {
			workToDoLock.notify();
		}
	}


	//////////////////////////////////////////////////////////////////////////
	// SimulationStatusEntity Interface Methods to be Implemented
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the circuit's current {@link SimulationStatusInformation.SimulationStatus}.
	 */
	@Override
	public SimulationStatusInformation.SimulationStatus getSimulationStatus() {
		return simulationStatus;
	}


	/**
	 * Sets the current {@link SimulationStatusInformation.SimulationStatus} and
	 * notifies the application GUI on the event dispatch thread.
	 */
	@Override
	public void setSimulationStatus(SimulationStatusInformation.SimulationStatus status) {
		simulationStatus = status;
		// The status field is set at once, but the GUI is told on the event dispatch thread, so
		// the notice may lag behind the field.
		SwingUtilities.invokeLater(() -> applicationGui.simulationStatusHasChanged(simulationStatus));
	}


	/**
	 * Checks if the current {@link SimulationStatusInformation.SimulationStatus} is {@link SimulationStatusInformation.SimulationStatus#READY}.
	 *
	 * @return true if the current {@link SimulationStatusInformation.SimulationStatus} is {@link SimulationStatusInformation.SimulationStatus#READY} or false if otherwise
	 */
	@Override
	public boolean isReady() {
		return simulationStatus == SimulationStatusInformation.SimulationStatus.READY;
	}


	/**
	 * Checks if the current {@link SimulationStatusInformation.SimulationStatus} is {@link SimulationStatusInformation.SimulationStatus#STOPPED}.
	 *
	 * @return true if the current {@link SimulationStatusInformation.SimulationStatus} is {@link SimulationStatusInformation.SimulationStatus#STOPPED} or false if otherwise
	 */
	@Override
	public boolean isStopped() {
		return simulationStatus == SimulationStatusInformation.SimulationStatus.STOPPED;
	}


	/**
	 * Checks if the current {@link SimulationStatusInformation.SimulationStatus} is either {@link SimulationStatusInformation.SimulationStatus#READY}
	 * or {@link SimulationStatusInformation.SimulationStatus#STOPPED}.
	 *
	 * @return true if the current {@link SimulationStatusInformation.SimulationStatus} is either {@link SimulationStatusInformation.SimulationStatus#READY} or {@link SimulationStatusInformation.SimulationStatus#STOPPED} or false if otherwise
	 */
	@Override
	public boolean isReadyOrStopped() {
		return (simulationStatus == SimulationStatusInformation.SimulationStatus.READY || simulationStatus == SimulationStatusInformation.SimulationStatus.STOPPED);
	}


	/**
	 * Checks if the current {@link SimulationStatusInformation.SimulationStatus} is either {@link SimulationStatusInformation.SimulationStatus#READY}
	 * or {@link SimulationStatusInformation.SimulationStatus#STOPPED} or {@link SimulationStatusInformation.SimulationStatus#NOT_READY}.
	 *
	 * @return true if the current {@link SimulationStatusInformation.SimulationStatus} is either {@link SimulationStatusInformation.SimulationStatus#READY} or {@link SimulationStatusInformation.SimulationStatus#STOPPED}
	 *              or {@link SimulationStatusInformation.SimulationStatus#NOT_READY} or false if otherwise
	 */
	@Override
	public boolean isStandby() {
		return (isReadyOrStopped() || simulationStatus == SimulationStatusInformation.SimulationStatus.NOT_READY);
	}


	/**
	 * Checks if the current {@link SimulationStatusInformation.SimulationStatus} is
	 * either {@link SimulationStatusInformation.SimulationStatus#RUNNING} or {@link
	 * SimulationStatusInformation.SimulationStatus#WAITING}.
	 *
	 * @return true if the current {@link SimulationStatusInformation.SimulationStatus} is
	 *         either {@link SimulationStatusInformation.SimulationStatus#RUNNING} or
	 *         {@link SimulationStatusInformation.SimulationStatus#WAITING} or false if
	 *         otherwise
	 */
	@Override
	public boolean isRunning() {
		return (simulationStatus == SimulationStatusInformation.SimulationStatus.RUNNING || simulationStatus == SimulationStatusInformation.SimulationStatus.WAITING);
	}


	/**
	 * Checks if the simulation is executing, including both the actual
	 * execution and the waiting time between bursts of activity.
	 *
	 * @return true if the current {@link SimulationStatusInformation.SimulationStatus} is
	 *         either {@link SimulationStatusInformation.SimulationStatus#RUNNING} or
	 *         {@link SimulationStatusInformation.SimulationStatus#WAITING} or false if
	 *         otherwise
	 */
	@Override
	public boolean isExecuting() {
		return (simulationStatus == SimulationStatusInformation.SimulationStatus.RUNNING || simulationStatus == SimulationStatusInformation.SimulationStatus.WAITING);
	}


	/**
	 * Checks if the current {@link SimulationStatusInformation.SimulationStatus} is
	 * {@link SimulationStatusInformation.SimulationStatus#WAITING}.
	 *
	 * @return  true if the current {@link SimulationStatusInformation.SimulationStatus}
	 *          is {@link SimulationStatusInformation.SimulationStatus#WAITING} or
	 *          false if otherwise
	 */
	@Override
	public boolean isWaiting() {
		return (simulationStatus == SimulationStatusInformation.SimulationStatus.WAITING);
	}


    //**********************************************************************
	// Class Simulation Worker
    //**********************************************************************
	/**
	 * Thread responsible for running the core simulation engine of the
	 * simulator. A new instance is created for each simulation run, since a
	 * SwingWorker can only be executed once.
	 */
	protected class SimulationWorker extends SwingWorker<Void, Void> {

		/**
		 * Runs the simulation in the background thread.
		 */
		@Override
		protected Void doInBackground() throws Exception {
			return simulate();
		}


		/**
		 * Called on the event dispatch thread when the simulation worker
		 * thread ends. Updates the simulation status, the GUI and notifies
		 * all connections and modules that the simulation has stopped.
		 */
		@Override
		public void done() {
			setSimulationStatus(SimulationStatusInformation.SimulationStatus.STOPPED);

			applicationGui.simulationHasStopped();
			// The running flag is cleared only once the thread has really ended, so
			// startSimulation cannot begin a new run while the previous worker is finishing.
			simulationIsRunning = false;
			applicationGui.getSimulationToolBar().stopRealTimeTimer();

			// Notify all connections that the simulation has stopped
			if (!circuitConnections.isEmpty()) {
				Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
				for (int i = 0; i < connections.length; i++) {
					connections[i].simulationHasStopped();
				}
			}
			// Notify all modules that the simulation has stopped
			Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
			for (int i = 0; i < modules.length; i++) {
				modules[i].simulationHasStopped();
			}

			// Reaching the limit is the only non-interrupt way simulate() ends, and it is reported
			// here as an unstable circuit.
			if (nIterationsSameSimulationTime >= ApplicationController.MAX_ITERATIONS_PER_SIMULATION_TIME) {
				AbstractGui.showErrorMessage("The circuit is unstable, with more than " + ApplicationController.MAX_ITERATIONS_PER_SIMULATION_TIME +
					" iterations in the same simulation time.\nSome module is continuously generating events for the same simulation time." +
					"\nSimulation will now end.", "System instability");
			}
		}
	}


	//**********************************************************************
	// Internal class for showing/hiding the grid
	//**********************************************************************
	/**
	 * Grid layer whose points are drawn only when the flag
	 * <code>showGrid</code> is <code>true</code>, by overriding
	 * {@link LayerGrid#paintDots(Graphics g, boolean paintBackground)}.
	 */
	public class LayerGridSimulator extends LayerGrid {

		/**
		 * Flag deciding whether to draw the grid points.
		 */
		private boolean showGrid;


		/**
		 * Constructor for the inner class {@link LayerGridSimulator}.
		 *
		 * @param   show to whether draw/not draw the grid points
		 */
		public LayerGridSimulator(boolean show) {
			showGrid = show;
		}


		/**
		 * Draws the grid points, only if the grid is to be shown.
		 *
		 * @param   g is the Graphics object that gives access to
		 *          draw the grid points in the circuit design page.
		 */
		@Override
		protected void paintDots(Graphics g, boolean paintBackground) {
			if (showGrid) {
				super.paintDots(g, paintBackground);
			}
		}


		/**
		 * Shows or masks the grid points.
		 *
		 * @param   show to whether draw/not draw the grid points
		 */
		public void setGridVisible(boolean show) {
			showGrid = show;
		}


		/**
		 * Retrieves whether the grid is visible or not.
		 *
		 * @return  true if the grid points are shown, or false if they remain
		 *          hidden.
		 */
		public boolean isGridVisible() {
			return showGrid;
		}
	}


}
