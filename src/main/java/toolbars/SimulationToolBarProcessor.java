package toolbars;

import core.DynamicGroupLayoutPanel;
import core.ModuleProcessor;
import core.SimulationStatusInformation;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import simGuis.SimGuiModuleProcessor;

/**
 * A simulation tool bar for the Processor. It derives from <code>SimulationToolBarModuleWithExternalClock</code>, and
 * overrides the tool bar to add default components.
 *
 */
public class SimulationToolBarProcessor extends SimulationToolBarModuleWithExternalClock {

	/** ToolTip for the program start button */
	protected static final String START_PROGRAM_BUTTON_TOOL_TIP = "Start program";
	/** ToolTip for the program restart button */
	protected static final String RESTART_PROGRAM_BUTTON_TOOL_TIP = "Restart program";
	/** ToolTip for the program resume button */
	protected static final String RESUME_PROGRAM_BUTTON_TOOL_TIP = "Resume program";
	/** ToolTip for the instruction step button */
	protected static final String STEP_INSTRUCTION_BUTTON_TOOL_TIP = "Execute one instruction/statement";
	/** ToolTip for the auto step button */
	protected static final String AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP =
			"Execute instructions/statements in auto-step (enters routines/functions)";
	/** ToolTip for the pause auto step button */
	protected static final String PAUSE_AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP =
			"Pause executing instructions in auto-step";
	/** ToolTip for the program pause button */
	protected static final String PAUSE_PROGRAM_BUTTON_TOOL_TIP = "Pause program";
	
	/** ToolTip for the program stop button */
	protected static final String STOP_PROGRAM_BUTTON_TOOL_TIP = "Stop program";
	/** ToolTip for the processor reset button */
	protected static final String RESET_PROCESSOR_BUTTON_TOOL_TIP = "Reset processor";
	
	/** ToolTip auto execution */
	public static final String AUTO_STEP_TOOL_TIP = "Define the speed of the auto step";
	/** ToolTip for deleting all breakpoints */
	public static final String DELETE_BREAKPOINTS_TOOL_TIP = "Delete all breakpoints";
	/** ToolTip for enabling or disabling the breakpoints */
	public static final String BREAKPOINTS_ENABLED_TOOL_TIP = "Enable or disable the breakpoints defined";
	/** ToolTip for the load source button */
	public static final String LOAD_SOURCE_TOOL_TIP = "Load source program";
	/** ToolTip for the reload button */
	public static final String RELOAD_TOOL_TIP = "Reload program";
	/** ToolTip for the load bin button */
	public static final String LOAD_BIN_TOOL_TIP = "Load binary code";
	/** ToolTip for the check source button */
	public static final String CHECK_SOURCE_TOOL_TIP = "Check source program for errors";
	
	/** Auto-step speeds */
	public enum AutoStepSpeeds {
		/**
		 * The declaration order is the order shown in the combo box, and the first entry is its
		 * initial selection, so auto-step starts off. The periods are the delay between steps in
		 * milliseconds, and a smaller value means faster. A period of 0 is what marks "no
		 * auto-step".
		 */
		NO_AUTO_STEP(NO_AUTO_STEP_NAME, 0),
		VERY_SLOW_AUTO_STEP(VERY_SLOW_AUTO_STEP_NAME, 2000),
		SLOW_AUTO_STEP(SLOW_AUTO_STEP_NAME, 1000),
		FAST_AUTO_STEP(FAST_AUTO_STEP_NAME, 500),
		FASTER_AUTO_STEP(FASTER_AUTO_STEP_NAME, 300),
		VERY_FAST_AUTO_STEP(VERY_FAST_AUTO_STEP_NAME, 150);
		
		
		// ------------------------------------------------------------------------------------------------------------
		// Data members
		// ------------------------------------------------------------------------------------------------------------ 
		
		/** Auto step speed name */
		private String autoStepName;
		/** Auto step speed period in milliseconds */
		private int	periodMillis;
		
		
		// ------------------------------------------------------------------------------------------------------------
		// Constructors
		// ------------------------------------------------------------------------------------------------------------ 
		
		/**
		 * Constructor 
		 * @param name Speed name
		 * @param periodMillis Speed's period in milliseconds
		 */
		private AutoStepSpeeds(String name, int periodMillis) {
			autoStepName = name;
			this.periodMillis = periodMillis;
		}
		
		// ------------------------------------------------------------------------------------------------------------
		// Getters
		// ------------------------------------------------------------------------------------------------------------ 

		/**
		 * Get the auto-step name
		 * @return The auto-step name
		 */
		public String getAutoStepName() {
			return autoStepName;
		}

		/**
		 * Get the auto-step period in milliseconds
		 * @return The auto-step period in milliseconds
		 */
		public int getPeriodMillis() {
			return periodMillis;
		}

		
		// ------------------------------------------------------------------------------------------------------------
		// Real class methods
		// ------------------------------------------------------------------------------------------------------------ 

		/**
		 * Get a string version of this enum value
		 * @return The auto-step name
		 */
		@Override
		public String toString() {
			return autoStepName;
		}

	}
	
	/** No auto execution */
	private static final String NO_AUTO_STEP_NAME = "None";

	/** Very slow auto execution */
	private static final String VERY_SLOW_AUTO_STEP_NAME = "Very slow";
	/** Slow execution */
	private static final String SLOW_AUTO_STEP_NAME = "Slow";
	/** Fast execution */
	private static final String FAST_AUTO_STEP_NAME = "Fast";
	/** Faster execution */
	private static final String FASTER_AUTO_STEP_NAME = "Faster";
	/** Very fast execution */
	private static final String VERY_FAST_AUTO_STEP_NAME = "Very fast";
	
	/** Tooltip for the refresh button */
	protected static final String REFRESH_BUTTON_TOOL_TIP =
			"If pressed, periodically refreshes the information on this processor";
	
	/** Empty (and invisible) border */
	protected static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	/** Bevel-lowered border */
	protected static final Border LOWERED_LEVEL_BORDER = BorderFactory.createLoweredBevelBorder();
	
	
	
	// ----------------------------------------------------------------------------------------------------------------
	// Data members
	// ----------------------------------------------------------------------------------------------------------------


	/** Load source button */
	protected ToolBarButton loadSourceButton;
	/** Reload button */
	protected ToolBarButton reloadButton;
	/** Load bin button */
	protected ToolBarButton loadBinButton;
	/** Check source button */
	protected ToolBarButton checkSourceButton;
	
	/** Auto step label */
	protected JLabel autoStepLabel;
	/** Auto step combo box */
	protected JComboBox<AutoStepSpeeds> autoStepComboBox;
	
	/** Delete all breakpoints button */
	protected ToolBarButton deleteAllBreakpointsButton;
	/** Ignore breakpoints label */
	protected JLabel ignoreBreakpointsLabel;
	/** Ignore breakpoints check box */
	protected JCheckBox ignoreBreakpointsCheckBox;
	/** Should ignore breakpoints flag */
	protected boolean ignoreBreakpoints;
	
	/** Refresh button */
	protected ToggleButton refreshButton;
	/** Refresh button panel */
	protected JPanel refreshButtonPanel;
	
	
	// ----------------------------------------------------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------------------------------------------------
	
	
	/**
	 * Create the processor toolbar
	 * @param simulationGuiWithToolBar A reference to the Simulation GUI
	 */
	public SimulationToolBarProcessor(SimGuiModuleProcessor simulationGuiWithToolBar) {
		super(	simulationGuiWithToolBar,
				START_PROGRAM_BUTTON_TOOL_TIP,
				RESTART_PROGRAM_BUTTON_TOOL_TIP,
				STOP_PROGRAM_BUTTON_TOOL_TIP,
				RESET_PROCESSOR_BUTTON_TOOL_TIP,
				STEP_INSTRUCTION_BUTTON_TOOL_TIP,
				PAUSE_PROGRAM_BUTTON_TOOL_TIP,
				RESUME_PROGRAM_BUTTON_TOOL_TIP);

		// Create a panel to layout the extra toolbar components
		DynamicGroupLayoutPanel additionalToolBarPanel = new DynamicGroupLayoutPanel(true, true, false);
		// The additional components live in their own panel, added after the base toolbar lines
		// that the super constructor builds through the overridden init methods. When those
		// overrides run, this class's field initialisers have not run yet, which is why none of
		// the component fields are initialised at their declaration.
		initAddtionalToolBarComponents(additionalToolBarPanel);
		addComponent(additionalToolBarPanel);		
	}


	// ----------------------------------------------------------------------------------------------------------------
	// The extra tool bar components
	// ----------------------------------------------------------------------------------------------------------------

	
	/**
	 * Initialize the tool bar first component group, with the implementation-specific components
	 * @param containerGroup The panel in which to layout the toolbar components
	 */
	@Override
	protected void initToolBarComponentsFirstLine(DynamicGroupLayoutPanel containerGroup) {

		// Init components that appear in the base-module tool-bar
		super.initToolBarComponentsFirstLine(containerGroup);

		// The gaps only space the groups apart visually: 10 pixels before the program buttons and
		// 15 pixels before the delete-breakpoints button.
		containerGroup.addHorizontalGap(10);
		
		// Add the processor-specific components
		initProgramButtonsToolBarComponents(containerGroup);
		containerGroup.addHorizontalGap(15);
		initDeleteAllBreakPointsToolBarComponents(containerGroup);
	}
	
	/**
	 * Initialize the tool bar second component group, with the implementation-specific components
	 * @param containerGroup The panel in which to layout the toolbar components
	 */
	@Override
	protected void initToolBarComponentsSecondLine(DynamicGroupLayoutPanel containerGroup) {

		// Init components that appear in the base-module tool-bar
		super.initToolBarComponentsSecondLine(containerGroup);
		
		// Add a separator
		containerGroup.addHorizontalSeparator();

		// Add the processor-specific components
		initAutoStepToolBarComponents(containerGroup);
		containerGroup.addHorizontalSeparator();
		initIgnoreBreakPointsToolBarComponents(containerGroup);
	}

	/**
	 * Init the tool box components that relate to load/reload commands
	 * @param containerGroup The panel in which to layout the relevant components
	 */
	protected void initProgramButtonsToolBarComponents(DynamicGroupLayoutPanel containerGroup) {

		// Create the relevant buttons
		loadSourceButton =
				new ToolBarButton(
						"Load source",
						"loadSource.png",
						"loadSourceDisabled.png",
						LOAD_SOURCE_TOOL_TIP,
						false);
		
		reloadButton =
				new ToolBarButton(
						"Reload",
						"reload.png",
						"reloadDisabled.png",
						RELOAD_TOOL_TIP,
						false);
		
		loadBinButton =
				new ToolBarButton(
						"Load bin",
						"loadBin.png",
						"loadBinDisabled.png",
						LOAD_BIN_TOOL_TIP,
						false);
		
		checkSourceButton =
				new ToolBarButton(
						"Check source",
						"checkSource.png",
						"checkSourceDisabled.png",
						CHECK_SOURCE_TOOL_TIP, false);
		
		// Add the button comps to the container
		containerGroup.addComponent(loadSourceButton);
		containerGroup.addHorizontalGap(5);
		containerGroup.addComponent(reloadButton);
		containerGroup.addHorizontalGap(5);
		containerGroup.addComponent(loadBinButton);
		containerGroup.addHorizontalGap(5);
		containerGroup.addComponent(checkSourceButton);

		// Add an action listener to the buttons
		loadSourceButton.addActionListener(
				(ActionEvent event) -> {
					getSimGuiWithToolBar().loadSourceAction(event);
		});
		
		reloadButton.addActionListener(
				(ActionEvent event) -> {
					getSimGuiWithToolBar().reloadAction(event);
		});
		
		loadBinButton.addActionListener(
				(ActionEvent event) -> {
					getSimGuiWithToolBar().loadBinAction(event);
		});
		
		checkSourceButton.addActionListener(
				(ActionEvent event) -> {
					getSimGuiWithToolBar().checkSourceAction(event);
		});
	}

	/**
	 * Init the tool box components that relate to auto execution
	 * @param containerGroup The panel in which to layout the relevant components
	 */
	protected void initAutoStepToolBarComponents(DynamicGroupLayoutPanel containerGroup) {

		// Create the auto-step label
		autoStepLabel = new JLabel("Auto step");
		autoStepLabel.setToolTipText(AUTO_STEP_TOOL_TIP);
		
		// Add label to the container
		containerGroup.addComponent(autoStepLabel);
		
		containerGroup.addHorizontalGap(5);

		// Create the auto-step combo-box
		autoStepComboBox = new JComboBox<>(AutoStepSpeeds.values());
		((JLabel)autoStepComboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		autoStepComboBox.setToolTipText(autoStepLabel.getToolTipText());
		// The list shows every speed without a scroll bar. The item count comes from the enum, so
		// adding a speed needs no change here.
		autoStepComboBox.setMaximumRowCount(autoStepComboBox.getItemCount());
		// Changing the speed can switch between single step and auto-step. The pause/step button
		// is rebuilt at once from the current status, so its icon and tool tip never show the
		// previous mode.
		autoStepComboBox.addActionListener(event -> {
			ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
			setupPauseStepButton(module.getSimulationStatus());
		});
		
		// Add the combo-box to the container
		containerGroup.addComponent(autoStepComboBox);
	}

	/**
	 * Init the tool box components that relate to deletion of all program breakpoints
	 * @param containerGroup The panel in which to layout the relevant components
	 */
	protected void initDeleteAllBreakPointsToolBarComponents(DynamicGroupLayoutPanel containerGroup) {

		deleteAllBreakpointsButton =
				new ToolBarButton(
						"Delete breakpoints",
						"deleteBreakpoints.png",
						"deleteBreakpointsDisabled.png",
						DELETE_BREAKPOINTS_TOOL_TIP,
						true);

		// Breakpoint controls start disabled and are enabled only by
		// checkEnableBreakpointComponents, once the module reports at least one breakpoint.
		deleteAllBreakpointsButton.setEnabled(false);
		
		// Create a dialog to confirm the delete-all operation 
		deleteAllBreakpointsButton.addActionListener(event -> {
			int userChoice =
					JOptionPane.showConfirmDialog(
							getSimGuiWithToolBar(),
							"Are you sure to delete all breakpoints?",
							"Warning",
							JOptionPane.OK_CANCEL_OPTION);
			
			// Delete all breakpoints only if the user accepted
			if (userChoice == JOptionPane.OK_OPTION) {
				getSimGuiWithToolBar().deleteAllBreakpoints();
				// After every breakpoint is deleted, this turns the delete button and the ignore
				// controls back off.
				checkEnableBreakpointComponents();
			}
		});
		
		// Add the button to the container
		containerGroup.addComponent(deleteAllBreakpointsButton);
	}
	
	/**
	 * Init the tool box components that relate to enabling/disabling program breakpoints
	 * @param containerGroup The panel in which to layout the relevant components
	 */
	protected void initIgnoreBreakPointsToolBarComponents(DynamicGroupLayoutPanel containerGroup) {

		// Create the label for the ignore breakpoints components
		ignoreBreakpointsLabel = new JLabel("Ignore breakpoints");
		ignoreBreakpointsLabel.setToolTipText(BREAKPOINTS_ENABLED_TOOL_TIP);
		// The label follows the enabled state of its check box, which
		// checkEnableBreakpointComponents switches for both together.
		ignoreBreakpointsLabel.setEnabled(false);
		
		// Add label to the container
		containerGroup.addComponent(ignoreBreakpointsLabel);
		containerGroup.addHorizontalGap(5);

		// Create the ignore breakpoints check box
		ignoreBreakpointsCheckBox = new JCheckBox();
		ignoreBreakpointsCheckBox.setSelected(false);
		ignoreBreakpointsCheckBox.setEnabled(false);
		ignoreBreakpointsCheckBox.setToolTipText(ignoreBreakpointsLabel.getToolTipText());
		ignoreBreakpointsCheckBox.addActionListener(event -> {
			// The flag is cached so that shouldIgnoreBreakpoints can be read without touching the
			// Swing component. The program table is refreshed so that its breakpoint display
			// reflects the new setting.
			ignoreBreakpoints = ignoreBreakpointsCheckBox.isSelected();
			getSimGuiWithToolBar().getProgramTable().refresh();
		});
		
		// Add the check box to the container
		containerGroup.addComponent(ignoreBreakpointsCheckBox);
		
		// Initial value
		ignoreBreakpoints = false;
	}

	/**
	 * Initialize the additional toolbar components
	 * @param containerGroup The panel in which to layout the toolbar components
	 */
	public void initAddtionalToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
		initRefreshButtonToolBarComponents(containerGroup);
	}
	
	/**
	 * Initialize the refresh button in the toolbar
	 * @param containerGroup The panel in which to layout the toolbar components
	 */
	protected void initRefreshButtonToolBarComponents(DynamicGroupLayoutPanel containerGroup) {

		refreshButton =
				new ToggleButton(
						null,
						"refresh.png",
						"refreshDisabled.png",
						"refreshSelected.png",
						REFRESH_BUTTON_TOOL_TIP,
						true);
		// Keeps clicks on the toggle from taking keyboard focus away from other components.
		refreshButton.setFocusable(false);

		// A flow layout with zero gaps inside the panel lets the border, rather than the button,
		// show the toggle state. The empty border is 2 pixels wide, which keeps the size the same
		// when the bevel border is swapped in.
		refreshButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		refreshButtonPanel.setBorder(EMPTY_BORDER);
		refreshButtonPanel.add(refreshButton);
		
		// Add button panel to container
		containerGroup.addComponent(refreshButtonPanel);
		
		refreshButton.addActionListener(event -> {
			// The GUI is told the new selected state first, and then the lowered bevel border
			// marks that periodic refresh is on.
			getSimGuiWithToolBar().refreshAction(event, refreshButton.isSelected());
			if (refreshButton.isSelected()) {
				refreshButtonPanel.setBorder(LOWERED_LEVEL_BORDER);
			} else {
				refreshButtonPanel.setBorder(EMPTY_BORDER);
			}
		});
	}


	// ----------------------------------------------------------------------------------------------------------------
	// Getters and Toolbar action/status methods
	// ----------------------------------------------------------------------------------------------------------------
	
	
	/**
	 * Get a reference to the Processor SimGUI
	 * @return A reference to the Processor SimGUI
	 */
	@Override
	public SimGuiModuleProcessor getSimGuiWithToolBar() {
		// The cast holds because the constructor accepts only a SimGuiModuleProcessor.
		return (SimGuiModuleProcessor)super.getSimGuiWithToolBar();
	}
	
	/**
	 * Get the selected auto step period in milliseconds
	 * @return The selected auto step period in milliseconds (0 == no auto-step)
	 */
	public int getSelectedAutoStepPeriodMillis() {
		// The combo box holds only AutoStepSpeeds values, so the cast holds. A null selection is
		// treated as "no auto-step" and gives 0, the same as NO_AUTO_STEP.
		AutoStepSpeeds selectedAutoStepSpeed = (AutoStepSpeeds)autoStepComboBox.getSelectedItem();
		return (selectedAutoStepSpeed != null ? selectedAutoStepSpeed.getPeriodMillis() : 0);
	}

	/**
	 * Is auto-step selected to be used?
	 * @return True if auto-step mode selected
	 */
	public boolean isAutoStep() {
		// Only NO_AUTO_STEP has a zero period, so any other entry counts as auto-step. For
		// example, "Slow" has a period of 1000, which is greater than 0, so this returns true.
		return getSelectedAutoStepPeriodMillis() > 0;
	}

	/**
	 * Check and update the states of the tool bar breakpoint components (enabled/disabled), according to their logic.
	 */
	public void checkEnableBreakpointComponents() {
		// All three breakpoint controls share one enabled state, which is true only while the
		// processor holds at least one breakpoint.
		boolean enabled = getSimGuiWithToolBar().getBaseModule().areThereAnyBreakpoints();
		deleteAllBreakpointsButton.setEnabled(enabled);
		ignoreBreakpointsLabel.setEnabled(enabled);
		ignoreBreakpointsCheckBox.setEnabled(enabled);
	}

	/**
	 * Should ignore breakpoints?
	 * @return True if breakpoints should be ignored
	 */
	public boolean shouldIgnoreBreakpoints() {
		return ignoreBreakpoints;
	}
	
	
	/**
	 * Get the check source for errors button
	 * @return The check source for errors button
	 */
	public ToolBarButton getCheckSourceButton() {
		return checkSourceButton;
	}

	/**
	 * Get the load bin button
	 * @return The load bin button
	 */
	public ToolBarButton getLoadBinButton() {
		return loadBinButton;
	}

	/**
	 * Get the load source button
	 * @return The load source button
	 */
	public ToolBarButton getLoadSourceButton() {
		return loadSourceButton;
	}

	/**
	 * Get the reload button
	 * @return The reload button
	 */
	public ToolBarButton getReloadButton() {
		return reloadButton;
	}

	/**
	 * Enable/disable the various "code" buttons in the toolbar
	 * @param enabled Are the buttons enabled
	 */
	protected void setCodeButtonsEnable(boolean enabled) {
		loadSourceButton.setEnabled(enabled);
		reloadButton.setEnabled(enabled);
		loadBinButton.setEnabled(enabled);
		checkSourceButton.setEnabled(enabled);
	}

	/**
	 * Update the tool bar buttons according to the simulation status
	 * @param status Simulation status
	 */
	@Override
	public void updateToolBarStatus(SimulationStatusInformation.SimulationStatus status) {

		// Set general statuses
		super.updateToolBarStatus(status);
		
		
		// Enable/disable components according to the current simulation state.
		// For processor:
		// -------------
		// . Auto-step components are enabled only when paused or ready
		// . Code buttons (load/check) are enabled, except when not ready, where they depend on the program memory
		ModuleProcessor processor = getSimGuiWithToolBar().getBaseModule();
		// Auto-step speed may only change while no instruction is in flight, so the label and
		// combo box follow the processor's paused/ready state rather than the status argument
		// passed in.
		boolean autoStepEnabled = processor.isPaused() || processor.isReady();
		autoStepLabel.setEnabled(autoStepEnabled);
		autoStepComboBox.setEnabled(autoStepEnabled);
		
		switch (status) {
			case NOT_READY:
				// Only NOT_READY depends on context: the code buttons stay off when the base class
				// says all buttons must be disabled, and otherwise only a valid program memory
				// enables them. Every other status enables them unconditionally.
				setCodeButtonsEnable(!shouldDisableAllButtons() && processor.isProgramMemoryValid());
				break;
			
			case READY:
				setCodeButtonsEnable(true);
				break;
			
			case STOPPED:
				setCodeButtonsEnable(true);
				break;
			
			case RUNNING:
				setCodeButtonsEnable(true);
				break;
			
			case STEPPING:
				setCodeButtonsEnable(true);
				break;
			
			case WAITING:
				setCodeButtonsEnable(true);
				break;
			
			case PAUSED:
				setCodeButtonsEnable(true);
				break;
		}
	}

	/**
	 * In addition to what the base class disables, every processor-specific control is turned off,
	 * including the breakpoint controls. Those are turned back on only by
	 * checkEnableBreakpointComponents.
	 */
	@Override
	public void disableAllComponents() {
		super.disableAllComponents();
		
		// The code buttons
		setCodeButtonsEnable(false);
		
		// Auto step combobox
		autoStepLabel.setEnabled(false);
		autoStepComboBox.setEnabled(false);
		
		// Breakpoint components
		deleteAllBreakpointsButton.setEnabled(false);
		ignoreBreakpointsLabel.setEnabled(false);
		ignoreBreakpointsCheckBox.setEnabled(false);
	}
	
	/**
	 * Set up the pause/step button (as a "pause" or "step" button) according to the simulation status
	 * @param status Simulation status
	 */
	@Override
	public void setupPauseStepButton(SimulationStatusInformation.SimulationStatus status) {
		
		switch (status) {
			case NOT_READY:
				// With no program ready there is nothing to step, so the button is always disabled
				// here.
				setPauseStepButtonToStepMode(STEP_INSTRUCTION_BUTTON_TOOL_TIP, false);
				break;
			
			case READY:
				setPauseStepButtonToStepMode(STEP_INSTRUCTION_BUTTON_TOOL_TIP, mayEnableStepComponents());
				break;
			
			case STOPPED:
				// A stopped program has nothing to pause, so the button is shown in pause mode but
				// disabled.
				setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, false);
				break;
			
			case RUNNING:
				setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, mayEnableStepComponents());
				break;
				
			case STEPPING:
				// While auto-stepping the button pauses; a single step leaves it disabled
				if (isAutoStep()) {
					setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, mayEnableStepComponents());
				}
				else {
					setPauseStepButtonToStepMode(STEP_INSTRUCTION_BUTTON_TOOL_TIP, false);
				}
				break;
			
			case WAITING:
				setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, mayEnableStepComponents());
				break;
			
			case PAUSED:
				setPauseStepButtonToStepMode(STEP_INSTRUCTION_BUTTON_TOOL_TIP, mayEnableStepComponents());
				break;
		}
	}
	
	/**
	 * Set the pause/step button to be in "step" mode, i.e. will appear as a "step" button, that when clicked, will
	 * result in a step of a single instruction (pauses when done)
	 * @param basicToolTip The basic tool tip for the button if the button is enabled
	 * @param enabled Should the button be enabled
	 */
	@Override
	public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabled) {

		// For processor it is (or can be) more complicated...
		ModuleProcessor processor = getSimGuiWithToolBar().getBaseModule();

		// Is auto-step in effect
		if (isAutoStep() && (processor.isPaused() || processor.isStepping() || processor.isReady())) {
			// Setup the button for auto-stepping
			pauseStepButton.setup(
					"Step",
					"autoStep.png",
					"autoStepDisabled.png",
					AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP,
					enabled);
		}
		
		// else - auto-step is off
		else {
			super.setPauseStepButtonToStepMode(basicToolTip, enabled);
		}
	}

	/**
	 * Set the pause/step button to be in "pause" mode, i.e. will appear as a "pause" button, that when clicked, will
	 * result in pause of the simulation
	 * @param basicToolTip The basic tool tip for the button if the button is enabled
	 * @param enabled Should the button be enabled
	 */
	@Override
	public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabled) {

		// For processor it is (or can be) more complicated...
		ModuleProcessor processor = getSimGuiWithToolBar().getBaseModule();
		
		// Is auto-step in effect
		if (isAutoStep() && (processor.isPaused() || processor.isStepping() || processor.isReady())) {
			// Setup the button for pausing the auto-stepping
			pauseStepButton.setup(
					"Pause",
					"pauseAutoStep.png",
					"pauseAutoStepDisabled.png",
					PAUSE_AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP,
					enabled);
		}
		
		// else - auto-step is off
		else {
			super.setPauseStepButtonToPauseMode(basicToolTip, enabled);
		}
	}
}
