package toolbars;

import core.DynamicGroupLayoutPanel;
import core.ModuleWithExternalClock;
import core.SimulationStatusInformation.SimulationStatus;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import simGuis.SimGuiModuleToolBar;

/**
 * The Class SimulationToolBarModuleWithExternalClock. A toolbar for modules whose clock may be
 * either the internal one or the signal at their CLOCK input. It adds an 'external clock'
 * checkbox to the second line, which changes the current clock source of the module at once; the
 * saved clock source changes only when the changes of the gui are applied.
 */
public class SimulationToolBarModuleWithExternalClock extends SimulationToolBarModule {

  /** The EXTERNAL CLOCK tooltip. */
  public static final String EXTERNAL_CLOCK_TOOL_TIP =
      "External clock: the clock is the CLOCK input instead of the internal clock "
          + "(editable only when in a standby status: Ready, Stopped, or Not Ready)";

  /** The external clock label. */
  protected JLabel externalClockLabel;

  /** The external clock check box. */
  protected JCheckBox externalClockCheckBox;

  /**
   * Creates a SimulationToolBarModuleWithExternalClock. The parameters are those of {@link
   * SimulationToolBarModule}.
   */
  public SimulationToolBarModuleWithExternalClock(
      SimGuiModuleToolBar gui,
      String startToolTip,
      String restartToolTip,
      String stopToolTip,
      String resetToolTip,
      String stepToolTip,
      String pauseToolTip,
      String resumeToolTip) {
    super(
        gui, startToolTip, restartToolTip, stopToolTip, resetToolTip, stepToolTip, pauseToolTip,
        resumeToolTip);
  }

  /**
   * Inits the tool bar components second line, adding the external clock components after the
   * auto-start and master ones.
   *
   * @param containerGroup the container group
   */
  @Override
  protected void initToolBarComponentsSecondLine(DynamicGroupLayoutPanel containerGroup) {
    // Calling super first puts the external clock components after auto start and master, behind a
    // separator.
    super.initToolBarComponentsSecondLine(containerGroup);
    containerGroup.addHorizontalSeparator();

    externalClockLabel = new JLabel("External clock");
    externalClockLabel.setToolTipText(EXTERNAL_CLOCK_TOOL_TIP);
    containerGroup.addComponent(externalClockLabel);
    containerGroup.addHorizontalGap(5);

    externalClockCheckBox = new JCheckBox();
    // Starts from the module's current clock source. setSelected fires no action event, so this
    // writes nothing back to the module.
    externalClockCheckBox.setSelected(getModule().isCurrentClockExternal());
    externalClockCheckBox.setToolTipText(EXTERNAL_CLOCK_TOOL_TIP);
    // Only a user click changes the current clock source, so a refresh of the checkbox never
    // writes a stale value back to the module.
    externalClockCheckBox.addActionListener(
        event -> {
          // The module is updated before the toolbar checks its changes.
          getModule().setCurrentClockExternal(externalClockCheckBox.isSelected(), false);
          checkToolBarChanges();
        });
    containerGroup.addComponent(externalClockCheckBox);
  }

  /**
   * Gets the module with the external clock.
   *
   * @return the module of the gui with this toolbar
   */
  protected ModuleWithExternalClock getModule() {
    // The cast holds because only modules with an external clock get this toolbar.
    return (ModuleWithExternalClock) getSimGuiWithToolBar().getBaseModule();
  }

  /**
   * Gets the external clock check box.
   *
   * @return the externalClockCheckBox
   */
  public JCheckBox getExternalClockCheckBox() {
    // Null until initToolBarComponentsSecondLine has run.
    return externalClockCheckBox;
  }

  /**
   * Sets the external clock check box without changing the module.
   *
   * @param external true if the clock is external
   */
  public void setExternalClockSelected(boolean external) {
    // Unlike setAutoStartSelected there is no null check, so this may only be called after
    // initToolBarComponentsSecondLine.
    externalClockCheckBox.setSelected(external);
  }

  /** Updates the toolbar components according to the simulation status. */
  @Override
  public void updateToolBarStatus(SimulationStatus simulationStatus) {
    // Super runs first. The standby check then governs the clock controls just as it does the
    // other options.
    super.updateToolBarStatus(simulationStatus);
    // Like auto start and master, the clock source may only be changed in a standby status.
    externalClockLabel.setEnabled(getSimGuiWithToolBar().isStandby());
    externalClockCheckBox.setEnabled(getSimGuiWithToolBar().isStandby());
  }

  /** Disables the tool bar buttons. */
  @Override
  public void disableAllComponents() {
    super.disableAllComponents();
    // Disabled whatever the simulation status.
    externalClockLabel.setEnabled(false);
    externalClockCheckBox.setEnabled(false);
  }
}
