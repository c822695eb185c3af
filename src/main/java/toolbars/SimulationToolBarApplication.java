package toolbars;

import core.ApplicationController;
import core.ApplicationGui;
import core.DynamicGroupLayoutPanel;
import core.Element;

import java.time.LocalTime;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Class to define the simulation toolbar appearance and behaviour
 * for the Application.
 */
public class SimulationToolBarApplication extends SimulationToolBar
{
	// Constants
	// =========

	/** Tool tip for start button. */
	private static final String START_SIMULATION_BUTTON_TOOL_TIP = "Start simulation";

	/** Tool tip for restart button. */
	private static final String RESTART_SIMULATION_BUTTON_TOOL_TIP = "Restart simulation";

	/** Tool tip to stop button. */
	private static final String STOP_SIMULATION_BUTTON_TOOL_TIP = "Stop simulation";

	/** Tool tip for the reset button. */
	private static final String RESET_SIMULATOR_BUTTON_TOOL_TIP = "Reset simulator";

	/** Tool tip for showing connection colors. */
	public static final String SHOW_CONNECTION_COLORS_TIP = 
			"Update the color of each connection according to its value (simulation may be slower)";

	/** Maximum number of seconds to be represented in LocalTime. */
	private static final int MAX_SECONDS = 24*3600-1;

	/** Timer period for updating the simulation time text field. */
	private static final int UPDATE_SIMULATION_TIME_PERIOD = 200;

	/** Timer period for updating the real time box. */
	private static final int UPDATE_REAL_TIME_PERIOD = 1000;


	// Protected attributes
	// ====================

	/** Label to indicate enabling of coloring connections. */
	protected JLabel showConnectionColorsLabel;

	/** Show connection colors checkbox. */
	protected JCheckBox showConnectionColorsCheckBox;

	/** Show simulation time text field. */
	protected JTextField simulationTimeTextField;

	/** Show real time text field. */
	protected JTextField realTimeTextField;

	/** Timer for changes in the simulation time box. It is NOT a swing timer. */
	protected Timer simulationTimeTimer;

	/** Timer for changes in the real time box. It is NOT a swing timer. */
	protected Timer realTimeTimer;

	/** Current real time just for the real time GUI timer. */
	protected int realTime;


	// Constructors
	// ============

	/**
	 * Create the simulation toolbar for the application.
	 * @param appGui	ApplicationGui instance.
	 */
	public SimulationToolBarApplication(ApplicationGui appGui)
	{
		// Application version of the simulation toolbar. It adds the connection colours option and
		// displays for simulation time and real time.
		super(appGui, START_SIMULATION_BUTTON_TOOL_TIP, RESTART_SIMULATION_BUTTON_TOOL_TIP, 
				STOP_SIMULATION_BUTTON_TOOL_TIP, RESET_SIMULATOR_BUTTON_TOOL_TIP);

		// Initialize components
		ApplicationController applicationController = Element.getApplicationController();	// redundant but generic code
		applicationController = simGuiWithToolBar.getApplicationController();
		initToolBarComponents(applicationController.getSimulationStatus(), applicationController.isAutoStart(),
				applicationController.doesShowConnectionColors());
	}


	// Initialize toolbar
	// ==================

	/**
	 * Initialize the toolbar components.
	 * @param initialStatus	Ready status at the beginning.
	 * @param autoStart	Set the auto start checkbox checked or unchecked.
	 * @param showConnectionColors	Set the connection colors checkbox checked or unchecked.
	 */
	public void initToolBarComponents(SimulationStatus initialStatus, boolean autoStart, boolean showConnectionColors)
	{
		initStatusAndStartToolBarComponents(this, initialStatus);
		initStopAndResetToolBarComponents(this);

		// Options and time lists
		addHorizontalGap(20);
		// Options and time panels each stack two rows inside their own layout panel.
		initOptionsToolBarComponents(autoStart, showConnectionColors);
		addHorizontalGap(20);
		initTimeToolBarComponents();
	}


	/**
	 * Initialize simulator option components in the toolbar.
	 * @param autoStart	Set the auto start checkbox checked or unchecked.
	 * @param showConnectionColors	Set the connection colors checkbox checked or unchecked.
	 */
	protected void initOptionsToolBarComponents(boolean autoStart, boolean showConnectionColors)
	{
		// Create a new dynamic group layout to put two components one on top of the other
		DynamicGroupLayoutPanel optionsPanel = new DynamicGroupLayoutPanel(false, false, false);

		// Add auto start components
		initAutoStartToolBarComponents(optionsPanel, autoStart);

		// Add "show connection colors" components
		optionsPanel.gotoNextLine(5);
		showConnectionColorsLabel = new JLabel("Connection colors");
		showConnectionColorsLabel.setToolTipText(SHOW_CONNECTION_COLORS_TIP);
		optionsPanel.addComponent(showConnectionColorsLabel);
		showConnectionColorsCheckBox = new JCheckBox();
		showConnectionColorsCheckBox.setSelected(showConnectionColors);
		showConnectionColorsCheckBox.setToolTipText(showConnectionColorsLabel.getToolTipText());
		showConnectionColorsCheckBox.addActionListener(event -> checkToolBarChanges());
		optionsPanel.addHorizontalGap(5);
		optionsPanel.addComponent(showConnectionColorsCheckBox);

		// Add options panel to toolbar
		addComponent(optionsPanel);
	}


	/** Initialize time components in the toolbar. */
	protected void initTimeToolBarComponents()
	{
		// Create a new dynamic group layout to put two components one on top of the other
		DynamicGroupLayoutPanel timePanel = new DynamicGroupLayoutPanel(false, false, false);

		// Add simulation time components
		simulationTimeTextField = new JTextField();
		simulationTimeTextField.setEditable(false);
		simulationTimeTextField.setHorizontalAlignment(JTextField.RIGHT);
		timePanel.addLabel("Simulation time:");
		timePanel.addHorizontalGap(5);
		timePanel.addComponent(simulationTimeTextField, 160);

		// Add real time components
		realTimeTextField = new JTextField();
		realTimeTextField.setEditable(false);
		realTimeTextField.setHorizontalAlignment(JTextField.RIGHT);
		timePanel.gotoNextLine(5);
		timePanel.addLabel("Real time (duration of simulation):");
		timePanel.addHorizontalGap(5);
		timePanel.addComponent(realTimeTextField, 60);

		// Add time panel to toolbar
		addComponent(timePanel);

		// Init timers
		simulationTimeTimer = null;
		realTimeTimer = null;
		realTime = 0;
	}


	// Setters and getters
	// ===================

	/**
	 * Get "show connection colors" checkbox.
	 * @return	Show colors checkbox.
	 * @see #doesShowConnectionColors()
	 * @see #setShowConnectionColors(boolean)
	 */
	public JCheckBox getShowConnectionColorsCheckBox()
	{
		return showConnectionColorsCheckBox;
	}


	/** 
	 * Whether or not the GUI should color the wires according to their current values.
	 * @return	True if this option is checked in the toolbar.
	 * @see #setShowConnectionColors(boolean)
	 * @see #getShowConnectionColorsCheckBox()
	 */
	public boolean doesShowConnectionColors()
	{
		return showConnectionColorsCheckBox.isSelected();
	}


	/**
	 * Set from outside whether or not the GUI should color the wires according to their current values.
	 * @param showConnectionColors	Value to set in this option.
	 * @see #changeShowConnectionColors(boolean)
	 * @see #doesShowConnectionColors()
	 * @see #getShowConnectionColorsCheckBox()
	 */
	public void setShowConnectionColors(boolean showConnectionColors)
	{
		showConnectionColorsCheckBox.setSelected(showConnectionColors);
	}


	/**
	 * Set from outside whether or not the GUI should color the wires according to their current values.
	 * The toolbar changes are also checked so the component is updated.
	 * @param showConnectionColors	Value to set in this option.
	 * @see #setShowConnectionColors(boolean)
	 * @see #doesShowConnectionColors()
	 * @see #getShowConnectionColorsCheckBox()
	 */
	public void changeShowConnectionColors(boolean showConnectionColors)
	{
		setShowConnectionColors(showConnectionColors);
		checkToolBarChanges();
	}


	/**
	 * Return the text field for showing simulation time.
	 * @return	Text field for simulation time.
	 */
	public JTextField getSimulationTimeTextField()
	{
		return simulationTimeTextField;
	}


	// Protected methods from superclass
	// ===============================

	@Override
	public void checkToolBarChanges()
	{
		// Check changes for show connection colors
		ApplicationController applicationController = Element.getApplicationController();
		// The null check covers calls made before the checkbox is built. A mismatch with the
		// controller marks the circuit changed and then copies the checkbox state into the
		// controller.
		if (showConnectionColorsCheckBox != null &&
				showConnectionColorsCheckBox.isSelected() != applicationController.doesShowConnectionColors())
		{
			applicationController.markCircuitChanged();
			applicationController.setShowConnectionColors(showConnectionColorsCheckBox.isSelected());
		}

		// Check simulator and auto start changes
		super.checkToolBarChanges();
	}


	// Specific setup and init for application 
	// =======================================

	/**
	 * Update simulation time text field. It is intended to be updated in a timer.
	 * @param newTime	New simulation time.
	 */
	public void updateToolBarSimulationTime(long newTime)
	{
		// Timer threads call this method, so the field update is passed to the Swing event thread.
		SwingUtilities.invokeLater(() -> simulationTimeTextField.setText(String.valueOf(newTime)));
	}


	/**
	 * Update real time text field. It is intended to be updated in a timer.
	 * @param newTime	New real time in seconds.
	 */
	public void updateToolBarRealTime(long newTime)
	{
		SwingUtilities.invokeLater(() ->
		{
			// LocalTime covers at most 86399 seconds, which is 23:59:59. Any longer duration is
			// shown as text to avoid an exception from ofSecondOfDay.
			if (newTime > MAX_SECONDS)
				realTimeTextField.setText("> 1 day");
			else
				realTimeTextField.setText(LocalTime.ofSecondOfDay(newTime).toString());
		});
	}


	/** Initialize the whole toolbar with values in the application. */
	public void initToolbarApplication()
	{
		// Get application controller
		ApplicationController applicationController = Element.getApplicationController();

		// Set toolbar values according to initial simulator values (and not default ones)
		updateToolBarStatus(applicationController.getSimulationStatus());
		setAutoStartSelected(applicationController.isAutoStart());
		setShowConnectionColors(applicationController.doesShowConnectionColors());
		updateToolBarSimulationTime(applicationController.getSimulationTime());
		updateToolBarRealTime(0);
	}


	@Override
	public void updateToolBarStatus(SimulationStatus status)
	{
		super.updateToolBarStatus(status);

		// Update remaining labels for this toolbar
		if (status == SimulationStatus.READY)
		{
			// READY resets both displays to zero. RUNNING starts polling the simulation time, and
			// any other status stops it. The real-time timer is not touched here.
			updateToolBarSimulationTime(0);
			updateToolBarRealTime(0);
		}
		else if (status == SimulationStatus.RUNNING)
			startSimulationTimeTimer();
		else
			stopSimulationTimeTimer();
	}


	@Override
	public boolean shouldDisableAllButtons()
	{
		// Returning false keeps the reset button enabled in NOT_READY for the application.
		return false;
	}


	/** 
	 * Start the timer with the period for updating the simulation time text field. 
	 * It is NOT a swing timer.
	 */
	public void startSimulationTimeTimer()
	{
		// Create new timer
		if (simulationTimeTimer != null)
			simulationTimeTimer.cancel();
		// Any earlier timer is cancelled first so only one polling task runs. This timer thread is
		// not a daemon, and it polls every 200 ms, starting at once.
		simulationTimeTimer = new Timer("simulationTimeTimer", false);

		// Update the simulation time periodically
		simulationTimeTimer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				updateToolBarSimulationTime(Element.getApplicationController().getSimulationTime());
			}
		}, 0, UPDATE_SIMULATION_TIME_PERIOD);
	}


	/** Stop the timer to update the simulation time text field. */
	public void stopSimulationTimeTimer()
	{
		if (simulationTimeTimer != null)
		{
			simulationTimeTimer.cancel();
			simulationTimeTimer = null;
		}
	}


	/** 
	 * Start the timer with a period of 1 s for updating the real time box.
	 * It is not a swing timer.
	 */
	public void startRealTimeTimer()
	{
		// Create new timer
		if (realTimeTimer != null)
			realTimeTimer.cancel();
		// The counter restarts at 0 and the first tick runs immediately, so the display shows
		// 00:00:01 at the start. The counter then rises by one each second at a fixed rate. This
		// thread is a daemon, so it does not keep the program alive.
		realTime = 0;
		realTimeTimer = new Timer("realTimeTimer", true);

		// Count elapsed seconds
		realTimeTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run()
			{
				realTime++;
				updateToolBarRealTime(realTime);
			}
		}, 0, UPDATE_REAL_TIME_PERIOD);
	}


	/** Stop the timer to update the real time box. */
	public void stopRealTimeTimer()
	{
		if (realTimeTimer != null)
		{
			realTimeTimer.cancel();
			realTimeTimer = null;
		}
	}

}
