package toolbars;

import core.DynamicGroupLayoutPanel;
import core.ModuleProcessor;
import core.SimulationStatusInformation.SimulationStatus;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import simGuis.SimGuiModuleMultiCycleProcessor;

/**
 * The Class SimulationToolBarMultiCycleProcessor. Toolbar for multi-cycle processor simulation
 * modules, adding a pause/step over button and a more button.
 *
 * <p>This class does NOT check if methods are called from other Threads than the Swing Gui
 * Thread. So be aware that some methods are NON-Thread Safe.
 */
public class SimulationToolBarMultiCycleProcessor extends SimulationToolBarProcessor {
  /** Creates a multi-cycle processor toolbar for simulation simulationModule. */
  public SimulationToolBarMultiCycleProcessor(SimGuiModuleMultiCycleProcessor gui) {
    super(gui);
  }

  /** The STEP OVER button. */
  protected static final String STEP_OVER_BUTTON_NAME = "Over";

  /** The STEP OVER tooltip. */
  protected static final String STEP_OVER_BUTTON_TOOL_TIP = "Execute one instruction/statement "
      + "(steps over routines/functions)";

  /** The AUTO-STEP over tooltip. */
  protected static final String AUTO_STEP_OVER_BUTTON_TOOL_TIP =
      "Execute instructions/statements in auto-step (steps over routines/functions)";

  /** The MORE button tooltip. */
  protected static final String MORE_BUTTON_TOOL_TIP =
      "Shows the additional information panel";

  /** The pause/step over button. */
  protected ToolBarButton pauseStepOverButton;

  /** The more button. */
  protected ToggleButton moreButton;

  /** The more button panel. */
  protected JPanel moreButtonPanel;

  /**
   * Initialize additional tool bar components.
   *
   * @param containerGroup the container group
   */
  @Override
  public void initAddtionalToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
    super.initAddtionalToolBarComponents(containerGroup);
    // The more button goes on its own line, 15 units below the components added by the superclass.
    containerGroup.gotoNextLine(15);
    initMoreButtonToolBarComponents(containerGroup);
  }

  /**
   * Inits the Pause/Step toolbar components, adding the pause/step over button.
   *
   * @param containerGroup the container group
   */
  @Override
  protected void initPauseStepToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
    super.initPauseStepToolBarComponents(containerGroup);
    // Created in step-over mode and disabled; setupPauseStepButton sets its real state afterwards.
    pauseStepOverButton = new ToolBarButton(STEP_OVER_BUTTON_NAME, "stepOver.png",
        "stepOverDisabled.png", STEP_OVER_BUTTON_TOOL_TIP, false);
    containerGroup.addHorizontalGap(5);
    containerGroup.addComponent(pauseStepOverButton);
    pauseStepOverButton
        .addActionListener((ActionEvent e) -> getSimGuiWithToolBar().pauseStepOverAction(e));
  }

  /** Inits the more button toolbar components. */
  protected void initMoreButtonToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
    moreButton =
        new ToggleButton(null, "more.png", "more.png", "moreSelected.png", MORE_BUTTON_TOOL_TIP, true);
    moreButton.setFocusable(false);
    moreButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    moreButtonPanel.setBorder(EMPTY_BORDER);
    moreButtonPanel.add(moreButton);
    containerGroup.addComponent(moreButtonPanel);
    // The GUI is told first, then the panel border mirrors the toggle: lowered while selected,
    // empty otherwise.
    moreButton.addActionListener(e -> {
      getSimGuiWithToolBar().moreAction(e, moreButton.isSelected());
      if (moreButton.isSelected()) {
        moreButtonPanel.setBorder(LOWERED_LEVEL_BORDER);
      } else {
        moreButtonPanel.setBorder(EMPTY_BORDER);
      }
    });
  }

  /** Gets the gui with this toolbar. */
  @Override
  public SimGuiModuleMultiCycleProcessor getSimGuiWithToolBar() {
    return (SimGuiModuleMultiCycleProcessor) super.getSimGuiWithToolBar();
  }

  /**
   * Gets the pause/step over button.
   *
   * @return the pauseStepOverButton
   */
  public ToolBarButton getPauseStepOverButton() {
    return pauseStepOverButton;
  }


  /** Disables the tool bar buttons. */
  @Override
  public void disableAllComponents() {
    super.disableAllComponents();
    pauseStepOverButton.setEnabled(false);
  }

  /**
   * Enables/disables the pause/step over button depending on the simulation status. Can be
   * overridden in subclasses as per implementation pause/step button may have different simulation
   * statuses and may need more cases to handle the allowed statuses.
   *
   * @param simulationStatus the current Simulation status
   */
  @Override
  public void setupPauseStepButton(SimulationStatus simulationStatus) {
    // During a step-over the plain step button is forced disabled with its own tooltip, since a
    // step-over is already in progress; otherwise the inherited rules apply.
    if (getSimGuiWithToolBar().getBaseModule().isStepOverMode()
        && simulationStatus == SimulationStatus.STEPPING) {
      setPauseStepButtonToStepMode("Execute one instruction/statement", false);
    } else {
      super.setupPauseStepButton(simulationStatus);
    }
    // The step-over button is enabled only in READY and PAUSED, and becomes a Pause button only
    // while auto-stepping over in STEPPING.
    switch (simulationStatus) {
      case NOT_READY:
        setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
        break;
      case READY:
        setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, mayEnableStepComponents());
        break;
      case STOPPED:
        setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
        break;
      case RUNNING:
        setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
      break;
      case STEPPING:
        if (isAutoStep() && getSimGuiWithToolBar().getBaseModule().isStepOverMode()) {
          setPauseStepOverButtonToPauseMode("Pause program", mayEnableStepComponents());
        } else {
          setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
        }
        break;
      case WAITING:
        setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, false);
        break;
      case PAUSED:
        setPauseStepOverButtonToStepOverMode(STEP_OVER_BUTTON_TOOL_TIP, mayEnableStepComponents());
       break;
      default:
        break;
    }
  }

  /**
   * Sets the pause/step over dynamic button to step over mode.
   *
   * @param basicToolTip the basic tool tip
   * @param enabled the enabled flag
   */
  public void setPauseStepOverButtonToStepOverMode(String basicToolTip, boolean enabled) {
    ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
    // The auto-step icons and tooltip apply only when auto-step is on and the module is paused,
    // stepping or ready; the caller's tooltip is then ignored.
    if (isAutoStep()
        && (module.isPaused() || module.isStepping() || module.isReady())) {
      pauseStepOverButton.setup(STEP_OVER_BUTTON_NAME, "autoStepOver.png",
          "autoStepOverDisabled.png", AUTO_STEP_OVER_BUTTON_TOOL_TIP, enabled);
    } else {
      pauseStepOverButton.setup(STEP_OVER_BUTTON_NAME, "stepOver.png", "stepOverDisabled.png",
          basicToolTip, enabled);
    }
  }

  /**
   * Sets the pause/step over dynamic button to pause mode.
   *
   * @param basicToolTip the basic tool tip
   * @param enabled the enabled flag
   */
  public void setPauseStepOverButtonToPauseMode(String basicToolTip, boolean enabled) {
    ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
    // Same condition as in step-over mode, so the pause variant always uses the matching auto-step
    // icon set and its fixed tooltip.
    if (isAutoStep()
        && (module.isPaused() || module.isStepping() || module.isReady())) {
      pauseStepOverButton.setup(PAUSE_BUTTON_NAME, "pauseAutoStepOver.png",
          "pauseAutoStepOverDisabled.png", "Pause executing instructions in auto-step", enabled);
    } else {
      pauseStepOverButton.setup(PAUSE_BUTTON_NAME, "pauseStepOver.png", "pauseStepOverDisabled.png",
          basicToolTip, enabled);
    }
  }
}
