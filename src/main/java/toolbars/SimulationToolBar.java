package toolbars;

import core.DynamicGroupLayoutPanel;
import core.SimulationStatusInformation;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Base class for simulation toolbars in SwingGuis
 */
public abstract class SimulationToolBar extends AutoStartToolBar implements SimulationStatusInformation
{
	// Constants
	// =========

	/** Tool tip for toolbar status. */
	public static final String STATUS_TOOL_TIP = "Simulation status";

	/** SimulationToolBar name. */
	public static final String SIMULATION_TOOLBAR_NAME= "Simulation toolbar";

	/** Suspended name. */
	public static final String SUSPENDED_NAME = "SUSPENDED";

	/** Start button name. */
	protected static final String START_BUTTON_NAME = "Start";

	/** Restart button name. */
	protected static final String RESTART_BUTTON_NAME = "Restart";


	// Protected attributes
	// ====================

	/** SwingGui instance for this toolbar. */
	protected GuiWithSimulationToolBar simGuiWithToolBar;

	/** Status field for the toolbar. */
	protected JLabel statusLabel;

	/** Start button for cores or application. */
	protected ToolBarButton startButton;

	/** Stop button for cores or application. */
	protected ToolBarButton stopButton;

	/** Reset button for cores or application. */
	protected ToolBarButton resetButton;

	/** Tool tip for the start mode. */
	protected String startButtonToolTip;

	/** Tool tip for the restart mode. */
	protected String restartButtonToolTip;

	/** Tool tip for the stop mode. */
	protected String stopButtonToolTip;

	/** Tool tip for the reset mode. */
	protected String resetButtonToolTip;


	// Constructors
	// ============

	/**
	 * Create the simulation toolbar part common for all SwingGuis.
	 * @param gui	SwingGui instance that this toolbar belongs to.
	 * @param startToolTip	Start button tool tip for start mode.
	 * @param restartToolTip	Start button tool tip for restart mode.
	 * @param stopToolTip	Stop button tool tip for stop mode.
	 * @param resetToolTip	Reset button tool tip for reset mode.
	 */
	public SimulationToolBar(GuiWithSimulationToolBar gui, 
			String startToolTip, String restartToolTip, 
			String stopToolTip, String resetToolTip)
	{
		// Base simulation toolbar with a status label and start, stop and reset buttons.
		// Subclasses call the init methods in order to lay the components out.
		super(SIMULATION_TOOLBAR_NAME);

		// Take attributes and set up tool tips
		simGuiWithToolBar = gui;
		startButtonToolTip = startToolTip;
		restartButtonToolTip = restartToolTip;
		stopButtonToolTip = stopToolTip;
		resetButtonToolTip = resetToolTip;
	}


	// Protected methods
	// =================

	/**
	 * Initialize status and start components.
	 * @param containerGroup	Dynamic GroupLayout to add modules. It should be this object for subclasses.
	 * @param initialStatus	Ready status at the beginning.
	 */
	protected void initStatusAndStartToolBarComponents(DynamicGroupLayoutPanel containerGroup,
			SimulationStatus initialStatus)
	{
		// Init status and start buttons
		statusLabel = new JLabel();
		// Widths are derived from the width of 'M'. The status label fits about 7 characters, and
		// the start button is fixed at 5, so switching between Start and Restart does not shift
		// the layout.
		int charWidth = statusLabel.getFontMetrics(statusLabel.getFont()).charWidth('M');
		int statusLabelHeight = 10 + statusLabel.getFontMetrics(statusLabel.getFont()).getHeight();
		statusLabel.setPreferredSize(new Dimension(7*charWidth, statusLabelHeight));
		statusLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		statusLabel.setToolTipText(STATUS_TOOL_TIP);
		statusLabel.setHorizontalAlignment(JLabel.CENTER);
		statusLabel.setOpaque(true);
		statusLabel.setText(initialStatus.getText());
		statusLabel.setBackground(initialStatus.getColor());
		startButton = new ToolBarButton("Start", "start.png", "startDisabled.png", 
				startButtonToolTip, false);
		// The gui is looked up through the getter each time the button is pressed, not captured
		// when the button is built.
		startButton.addActionListener(event -> getSimGuiWithToolBar().startAction());

		// Add status and start
		containerGroup.addComponent(statusLabel);
		containerGroup.addHorizontalGap(20);
		containerGroup.addComponentNoResize(startButton, 5*charWidth);
	}


	/**
	 * Initialize other toolbar components.
	 * @param containerGroup	Dynamic GroupLayout to add modules. It should be this object for subclasses.
	 */
	protected void initStopAndResetToolBarComponents(DynamicGroupLayoutPanel containerGroup)
	{
		// Create stop and reset buttons
		stopButton = new ToolBarButton("Stop", "stop.png", "stopDisabled.png", stopButtonToolTip, false);
		resetButton = new ToolBarButton("Reset", "reset.png", "resetDisabled.png", resetButtonToolTip, false);

		// Add components
		containerGroup.addHorizontalGap(5);
		containerGroup.addComponent(stopButton);
		containerGroup.addHorizontalGap(20);
		containerGroup.addComponent(resetButton);

		// Add listeners
		stopButton.addActionListener(event -> getSimGuiWithToolBar().stopAction(event));
		resetButton.addActionListener(event -> getSimGuiWithToolBar().resetAction(event));
	}


	// Protected methods from abstract class
	// =====================================

	@Override
	public void checkToolBarChanges()
	{
		// Changes are handed to the owning gui, which decides the resulting state.
		simGuiWithToolBar.checkChanges();
	}


	// Setters and getters
	// ===================

	public GuiWithSimulationToolBar getSimGuiWithToolBar()
	{
		return simGuiWithToolBar;
	}

	public ToolBarButton getStartButton()
	{
		return startButton;
	}

	public ToolBarButton getStopButton()
	{
		return stopButton;
	}

	public ToolBarButton getResetButton()
	{
		return resetButton;
	}


	// Non-abstract methods
	// ==================

	/**
	 * Update status label and buttons for the given status.
	 * @param status	New simulation status.
	 */
	public void updateToolBarStatus(SimulationStatus status)
	{
		// Update status and set-up buttons
		statusLabel.setText(status.getText());
		statusLabel.setBackground(status.getColor());
		setupStartButton(status);

		// Auto start checkbox and label are only enabled in standby
		autoStartLabel.setEnabled(simGuiWithToolBar.isStandby());
		autoStartCheckBox.setEnabled(simGuiWithToolBar.isStandby());

		// Setup other buttons
		switch (status) 
		{
		case NOT_READY:
			stopButton.setEnabled(false);
			// In NOT_READY, reset stays usable unless the subclass says to disable it. The base
			// rule enables reset only while a simulation is running.
			resetButton.setEnabled(!shouldDisableAllButtons()); 
			break;

		case READY:
			stopButton.setEnabled(false);
			resetButton.setEnabled(false);
			break;

		case STOPPED:
			stopButton.setEnabled(false);
			resetButton.setEnabled(true);
			break;

		case RUNNING:
			stopButton.setEnabled(true);
			resetButton.setEnabled(false);
			break;

		case STEPPING:
			stopButton.setEnabled(true);
			resetButton.setEnabled(false);
			break;

		case WAITING:
			stopButton.setEnabled(true);
			resetButton.setEnabled(false);
			break;

		case PAUSED:
			stopButton.setEnabled(true);
			resetButton.setEnabled(false);
			break;

		default:
			break;
		}
	}


	/**
	 * Setup start button for every suitable status.
	 * @param status	New core status.
	 */
	public void setupStartButton(SimulationStatus status)
	{
		switch (status) 
		{
		case NOT_READY:	
			setStartButtonToStartMode(startButtonToolTip, false);
			break;

		// PAUSED enables Start so a paused simulation can be resumed. STOPPED switches the button
		// to Restart mode.
		case READY:
			setStartButtonToStartMode(startButtonToolTip, true);
			break;

		case STOPPED:
			setStartButtonToRestartMode(restartButtonToolTip, true);
			break;

		case RUNNING:
			setStartButtonToStartMode(startButtonToolTip, false);
			break;

		case STEPPING:
			setStartButtonToStartMode(startButtonToolTip, false);
			break;

		case WAITING:
			setStartButtonToStartMode(startButtonToolTip, false);
			break;

		case PAUSED:
			setStartButtonToStartMode(startButtonToolTip, true);
			break;

		default:
			break;
		}
	}


	/**
	 * Setup start button with start icons and parameters.
	 * @param toolTip	Start button tool tip for start mode.
	 * @param enabled	Whether or not the button should be enabled.
	 */
	public void setStartButtonToStartMode(String toolTip, boolean enabled)
	{
		startButton.setup(START_BUTTON_NAME, "start.png", "startDisabled.png", toolTip, enabled);
	}


	/**
	 * Setup start button with restart icons and parameters.
	 * @param toolTip	Start button tool tip for restart mode.
	 * @param enabled	Whether or not the button should be enabled.
	 */
	public void setStartButtonToRestartMode(String toolTip, boolean enabled)
	{
		startButton.setup(RESTART_BUTTON_NAME, "restart.png", "restartDisabled.png", toolTip, enabled);
	}


	/**
	 * Checks if the reset button should be disabled in the "not-ready" status.
	 * @return	True if the simulation is not running.
	 */
	public boolean shouldDisableAllButtons()
	{
		return !simGuiWithToolBar.getApplicationController().isSimulationRunning();
	}


	/** Disable all buttons. */
	public void disableAllComponents()
	{
		startButton.setEnabled(false);
		stopButton.setEnabled(false);
		resetButton.setEnabled(false);
		autoStartLabel.setEnabled(false);
		autoStartCheckBox.setEnabled(false);
	}

}
