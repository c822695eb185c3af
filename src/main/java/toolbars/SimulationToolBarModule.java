package toolbars;

import core.DynamicGroupLayoutPanel;
import core.SimulationStatusInformation;
import core.SimulationStatusInformation.SimulationStatus;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import simGuis.SimGuiModuleToolBar;

/**
 * The Class SimulationToolBarModule. A more specialized toolbar for Simulation Modules that
 * implements a 'master' checkbox. If set, all other modules that are not themselves too masters
 * will be paused/resumed/stopped/started together.
 *
 * <p>This class does NOT check if methods are called from other Threads than the Swing Gui
 * Thread. So be aware that some methods are NON-Thread Safe.
 */
public class SimulationToolBarModule extends SimulationToolBar {

  /**
   * Creates a SimulationToolBarModule for simulation simulationModule.
   *
   * @param gui the gui with the simulation toolbar
   * @param startToolTip the start button tooltip
   * @param restartToolTip the restart button tooltip
   * @param stopToolTip the stop button tooltip
   * @param resetToolTip the reset button tooltip
   * @param stepToolTip the step button tooltip
   * @param pauseToolTip the pause button tooltip
   * @param resumeToolTip the resume button tooltip
   */
  public SimulationToolBarModule(
      SimGuiModuleToolBar gui,
      String startToolTip,
      String restartToolTip,
      String stopToolTip,
      String resetToolTip,
      String stepToolTip,
      String pauseToolTip,
      String resumeToolTip) {
    // The superclass constructor runs before the step, pause and resume tooltips are assigned
    // here, so any superclass code that reaches the overridable init or setup methods during
    // construction sees them still null.
    super(gui, startToolTip, restartToolTip, stopToolTip, resetToolTip);

    this.stepButtonToolTip = stepToolTip;
    this.pauseButtonToolTip = pauseToolTip;
    this.resumeButtonToolTip = resumeToolTip;

    // Components are built only after the tooltip fields are set, because
    // initPauseStepToolBarComponents reads stepButtonToolTip when creating the button.
    DynamicGroupLayoutPanel mainToolBarPanel = new DynamicGroupLayoutPanel(false, true, false);
    initToolBarComponents(mainToolBarPanel);
    addComponent(mainToolBarPanel);
  }

  /** The MASTER tooltip. */
  public static final String MASTER_TOOL_TIP =
      "Master: starts/pauses/stops the other modules with "
          + "status (editable only when in a standby status: Ready, Stopped, or Not Ready)";

  /** The RESUME button title. */
  protected static final String RESUME_BUTTON_NAME = "Resume";

  /** The PAUSE button. */
  public static final String PAUSE_BUTTON_NAME = "Pause";

  /** The STEP button. */
  public static final String STEP_BUTTON_NAME = "Step";

  /** The START button tooltip. */
  protected static final String START_BUTTON_TOOL_TIP = "Start this module";

  /** The RESTART button tooltip. */
  protected static final String RESTART_BUTTON_TOOL_TIP = "Restart this module";

  /** The RESUME button tooltip. */
  protected static final String RESUME_BUTTON_TOOL_TIP = "Resume this module";

  /** The PAUSE button tooltip. */
  protected static final String PAUSE_BUTTON_TOOL_TIP = "Pause execution";

  /** The STEP button tooltip. */
  protected static final String STEP_BUTTON_TOOL_TIP = "Execute one step";

  /** The border of the standard toolbar. */
  protected static final TitledBorder SIMULATION_TOOLBAR_BORDER =
      BorderFactory.createTitledBorder("Simulation toolbar");

  /** The border of the suspended toolbars representing a simulation module gui. */
  protected static final TitledBorder SUSPENDED_BORDER =
      BorderFactory.createTitledBorder(
          BorderFactory.createLineBorder(Color.RED, 5), "SUSPENDED");

  /** The pause/step button. */
  protected ToolBarButton pauseStepButton;

  /** The simulation master label. */
  protected JLabel masterLabel;

  /** The simulation master check box. */
  protected JCheckBox simulationMasterCheckBox;

  /** Whether this module is the simulation master. */
  protected boolean isMaster;

  /** The pause button tooltip. */
  protected String pauseButtonToolTip;

  /** The resume button tooltip. */
  protected String resumeButtonToolTip;

  /** The step button tooltip. */
  protected String stepButtonToolTip;

  /**
   * Inits the tool bar components.
   *
   * @param containerGroup the container group
   */
  protected void initToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
    // SUSPENDED_BORDER is a static shared by every instance, so this recolours the one border
    // object each time a toolbar is built; the colour is the same on every call.
    SUSPENDED_BORDER.setTitleColor(Color.RED);
    initToolBarComponentsFirstLine(containerGroup);
    // The first line holds status, start, pause/step, stop and reset; the second holds auto-start
    // and the master checkbox, separated by a 5-unit gap.
    containerGroup.gotoNextLine(5);
    initToolBarComponentsSecondLine(containerGroup);
  }

  /**
   * Inits the tool bar components first line.
   *
   * @param containerGroup the container group
   */
  protected void initToolBarComponentsFirstLine(DynamicGroupLayoutPanel containerGroup) {
    // The status and start components are seeded from the module's current status, so a toolbar
    // built for an already running module shows that state at once.
    initStatusAndStartToolBarComponents(
        containerGroup, getSimGuiWithToolBar().getBaseModule().getSimulationStatus());
    initPauseStepToolBarComponents(containerGroup);
    initStopAndResetToolBarComponents(containerGroup);
  }

  /**
   * Inits the tool bar components second line.
   *
   * @param containerGroup the container group
   */
  protected void initToolBarComponentsSecondLine(DynamicGroupLayoutPanel containerGroup) {
    initAutoStartToolBarComponents(
        containerGroup, getSimGuiWithToolBar().getBaseModule().isAutoStart());
    containerGroup.addHorizontalSeparator();
    initSimulationMasterToolBarComponents(
        containerGroup, getSimGuiWithToolBar().getBaseModule().isSimulationMaster());
  }

  /**
   * Inits the Pause/Step toolbar components.
   *
   * @param containerGroup the container group
   */
  protected void initPauseStepToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
    // The button starts in step mode and disabled; setupPauseStepButton later switches its label,
    // icons and enabled state as the status changes.
    pauseStepButton =
        new ToolBarButton(STEP_BUTTON_NAME, "step.png", "stepDisabled.png", stepButtonToolTip, false);
    // The width is fixed at five 'M' widths so the button keeps its size when its label flips
    // between Step and Pause.
    int charWidth = pauseStepButton.getFontMetrics(pauseStepButton.getFont()).charWidth('M');
    containerGroup.addComponentNoResize(pauseStepButton, 5 * charWidth);
    pauseStepButton.addActionListener(
        (ActionEvent event) -> getSimGuiWithToolBar().pauseStepAction(event));
  }

  /**
   * Inits the tool bar simulation master components.
   *
   * @param containerGroup the container group
   * @param masterSelected the master selected
   */
  protected void initSimulationMasterToolBarComponents(
      DynamicGroupLayoutPanel containerGroup, boolean masterSelected) {

    masterLabel = new JLabel("Simulation master");
    masterLabel.setToolTipText(MASTER_TOOL_TIP);
    containerGroup.addComponent(masterLabel);
    containerGroup.addHorizontalGap(5);

    this.simulationMasterCheckBox = new JCheckBox();
    this.simulationMasterCheckBox.setSelected(masterSelected);
    this.isMaster = masterSelected;
    this.simulationMasterCheckBox.setToolTipText(masterLabel.getToolTipText());
    // Selecting the box only updates isMaster and asks the toolbar to re-check; it does not write
    // the flag back to the module here.
    this.simulationMasterCheckBox.addActionListener(
        (ActionEvent event) -> {
          isMaster = simulationMasterCheckBox.isSelected();
          checkToolBarChanges();
        });
    containerGroup.addComponent(simulationMasterCheckBox);
  }

  /** Gets the gui with this toolbar. */
  @Override
  public SimGuiModuleToolBar getSimGuiWithToolBar() {
    // The cast holds because the constructor only accepts a SimGuiModuleToolBar.
    return (SimGuiModuleToolBar) super.getSimGuiWithToolBar();
  }

  /**
   * Gets the pause/step button.
   *
   * @return the pauseStepButton
   */
  public ToolBarButton getPauseStepButton() {
    return pauseStepButton;
  }

  /**
   * Gets the simulation master check box.
   *
   * @return the simulationMasterCheckBox
   */
  public JCheckBox getSimulationMasterCheckBox() {
    return simulationMasterCheckBox;
  }

  /** Updates the toolbar components according to the simulation status. */
  @Override
  public void updateToolBarStatus(SimulationStatus simulationStatus) {
    super.updateToolBarStatus(simulationStatus);
    // The master option may only be changed while the module is in a standby status, matching
    // MASTER_TOOL_TIP.
    masterLabel.setEnabled(getSimGuiWithToolBar().isStandby());
    simulationMasterCheckBox.setEnabled(getSimGuiWithToolBar().isStandby());
    // Any status other than STEPPING clears single-step mode on the module, so leaving STEPPING by
    // pause, stop or run always ends it.
    if (simulationStatus != SimulationStatus.STEPPING) {
      getSimGuiWithToolBar().getBaseModule().setSingleStepMode(false);
    }
    // Runs after the superclass update so the pause/step button's final state reflects this
    // status, not whatever the superclass left.
    setupPauseStepButton(simulationStatus);
  }

  /** Disables the tool bar buttons. */
  @Override
  public void disableAllComponents() {
    super.disableAllComponents();
    pauseStepButton.setEnabled(false);
    masterLabel.setEnabled(false);
    simulationMasterCheckBox.setEnabled(false);
  }

  /**
   * Sets the toolbar to suspended mode, displaying a red suspended border. If the module is
   * suspended, all toolbar components are disabled.
   *
   * @param suspended if true we enter suspended mode
   */
  public void setSuspended(boolean suspended) {
    // Leaving suspended mode restores components from the module's current status instead of just
    // re-enabling them, so buttons illegal in that status stay disabled.
    setBorder(suspended ? SUSPENDED_BORDER : SIMULATION_TOOLBAR_BORDER);
    if (suspended) {
      disableAllComponents();
    } else {
      updateToolBarStatus(getSimGuiWithToolBar().getBaseModule().getSimulationStatus());
    }
  }

  /**
   * Enables/disables the pause/step button depending on the simulation status. Can be overridden in
   * subclasses as per implementation pause/step button may have different simulation statuses and
   * may need more cases to handle the allowed statuses.
   *
   * @param simulationStatus the current Simulation status
   */
  public void setupPauseStepButton(SimulationStatus simulationStatus) {
    // The button reads Pause only while RUNNING or WAITING; every other status shows Step, enabled
    // only in READY and PAUSED and gated by mayEnableStepComponents.
    switch (simulationStatus) {
      case NOT_READY:
        setPauseStepButtonToStepMode(stepButtonToolTip, false);
        break;
      case READY:
        setPauseStepButtonToStepMode(stepButtonToolTip, mayEnableStepComponents());
        break;
      case STOPPED:
        setPauseStepButtonToStepMode(stepButtonToolTip, false);
        break;
      case RUNNING:
        setPauseStepButtonToPauseMode(pauseButtonToolTip, mayEnableStepComponents());
        break;
      case STEPPING:
        setPauseStepButtonToStepMode(stepButtonToolTip, false);
        break;
      case WAITING:
        setPauseStepButtonToPauseMode(pauseButtonToolTip, mayEnableStepComponents());
        break;
      case PAUSED:
        setPauseStepButtonToStepMode(stepButtonToolTip, mayEnableStepComponents());
        break;
      // Statuses not listed leave the button as it was.
      default:
        break;
    }
  }

  /**
   * May enable step components. Always true in this Toolbar, but can be overridden in more advanced
   * toolbars.
   *
   * @return true, if step mode can be selected
   */
  public boolean mayEnableStepComponents() {
    return true;
  }

  /**
   * Sets the pause/step button to step mode.
   *
   * @param basicToolTip the basic tool tip
   * @param enabled the enabled
   */
  public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabled) {
    pauseStepButton.setup(STEP_BUTTON_NAME, "step.png", "stepDisabled.png", basicToolTip, enabled);
  }

  /**
   * Sets the pause/step button to pause mode.
   *
   * @param basicToolTip the basic tool tip
   * @param enabled the enabled
   */
  public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabled) {
    pauseStepButton.setup(
        PAUSE_BUTTON_NAME, "pause.png", "pauseDisabled.png", basicToolTip, enabled);
  }

  /**
   * If in PAUSED mode, sets the START to an enabled RESUME button; if in STEPPING mode, to a
   * disabled RESUME button. Otherwise, it sets it up in the regular way.
   *
   * @param simulationStatus the current Simulation status
   */
  @Override
  public void setupStartButton(SimulationStatusInformation.SimulationStatus simulationStatus) {
    // PAUSED and STEPPING both show Resume on the start button, but it is clickable only when
    // PAUSED.
    if (simulationStatus == SimulationStatus.PAUSED) {
      setStartButtonToResumeMode(resumeButtonToolTip, true);
    } else if (simulationStatus == SimulationStatus.STEPPING) {
      setStartButtonToResumeMode(resumeButtonToolTip, false);
    } else {
      super.setupStartButton(simulationStatus);
    }
  }

  /**
   * Sets the start button to resume mode, labeling it and its icons like RESUME.
   *
   * @param toolTip the tool tip
   * @param enabled the enabled
   */
  public void setStartButtonToResumeMode(String toolTip, boolean enabled) {
    startButton.setup(RESUME_BUTTON_NAME, "resume.png", "resumeDisabled.png", toolTip, enabled);
  }

  /**
   * Checks if is simulation master.
   *
   * @return the isMaster
   */
  public boolean isSimulationMaster() {
    return isMaster;
  }

  /**
   * Sets the simulation master.
   *
   * @param isMaster the isMaster to set
   */
  public void setSimulationMasterSelected(boolean isMaster) {
    this.isMaster = isMaster;
    // The checkbox is null until initSimulationMasterToolBarComponents has run, so the flag may be
    // set earlier and is then applied to the checkbox when it is built only if the caller passes
    // it in.
    if (this.simulationMasterCheckBox != null) {
      this.simulationMasterCheckBox.setSelected(isMaster);
    }
  }
  /**
   * Change simulation master.
   *
   * @param selected the selected
   */
  public void changeSimulationMaster(boolean selected) {
    // Unlike setSimulationMasterSelected alone, this also triggers the toolbar change check, like
    // a user click on the checkbox.
    setSimulationMasterSelected(selected);
    checkToolBarChanges();
  }

}
