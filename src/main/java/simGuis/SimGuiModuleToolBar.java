package simGuis;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation;

import events.PauseOperationEvent;
import events.SenderReactionWhenRequestFinishes;
import events.StopOperationEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import toolbars.GuiWithSimulationToolBar;
import toolbars.SimulationToolBarModule;

/* SimGuiModuleToolBar extends SimGuiModule, and adds a toolbar to control the simulation
 * of the module that has its elemetn changed by the GUI.
 */
public abstract class SimGuiModuleToolBar extends SimGuiModule implements GuiWithSimulationToolBar
{
	/* Instance variables
	 */
	private SimulationToolBarModule moduleToolBar;

/* Make a simulation GUI with a toolbar for a module.
 * centered stands for horizontally centered (true by default).
 */
public SimGuiModuleToolBar(ModuleWithToolBar module, boolean centered)
{ super(module, centered, false, false); }

/**
 * Delegates to the main constructor, so the default is a horizontally centered GUI.
 */
public SimGuiModuleToolBar(ModuleWithToolBar module) { this(module, true); }

/**
 * The cast is valid because both constructors only accept a ModuleWithToolBar.
 */
public ModuleWithToolBar getBaseModule() { return (ModuleWithToolBar)super.getBaseModule(); }

/* getNewSimulationToolBar and getSimulationToolBar:
 * Obtain a new simulation toolbar, and the current simulation toolbar.
 * GuiWithSimulationToolBar interface methods.
 */
@Override
abstract public SimulationToolBarModule getNewSimulationToolBar();

@Override
public SimulationToolBarModule getSimulationToolBar() { return moduleToolBar; }

/* Simulation GUIs with a toolbar always have an apply/cancel panel.
 */
protected boolean hasApplyCancelPanel() { return true; }

@Override
protected void initComponents()
{
super.initComponents();
// The main panel gets a TitledBorder here, and updateGui casts the border back to TitledBorder, so
// this step has to stay before any call to updateGui.
getMainPanel().setBorder(BorderFactory.createTitledBorder(getBaseModule().getName()));
// moduleToolBar stays null until this point, so every method that uses the toolbar must only run
// after initComponents.
moduleToolBar = getNewSimulationToolBar();
getContentPane().add(moduleToolBar, BorderLayout.PAGE_START);
}

@Override
public void updateGui()
{
ModuleWithToolBar module = getBaseModule();

((TitledBorder)getMainPanel().getBorder()).setTitle(getBaseModule().getName());
// The toolbar shows the module's current (unapplied) autostart and master flags, not the ones that
// were applied, so edits still pending in the toolbar survive a refresh.
moduleToolBar.updateToolBarStatus(module.getSimulationStatus());
moduleToolBar.setAutoStartSelected(module.isCurrentAutoStart());
moduleToolBar.setSimulationMasterSelected(module.isCurrentSimulationMaster());
setSuspended(module.isSuspended());
super.updateGui();
}

@Override
public void cancelGuiChanges()
{
// Cancelling puts the checkboxes back to the applied flags before the superclass cancels its own
// changes.
moduleToolBar.setAutoStartSelected(getBaseModule().isAutoStart());
moduleToolBar.setSimulationMasterSelected(getBaseModule().isSimulationMaster());
super.cancelGuiChanges();
}

@Override
public boolean updateElementData()
{
// The applied flags are copied from the checkboxes first, so the superclass update sees the
// toolbar state as already applied.
getBaseModule().setAutoStart(moduleToolBar.getAutoStartCheckBox().isSelected());
getBaseModule().setSimulationMaster(moduleToolBar.getSimulationMasterCheckBox().isSelected());
return super.updateElementData();
}

public void statusHasChanged(SimulationStatusInformation.SimulationStatus oldStatus, SimulationStatusInformation.SimulationStatus newStatus)
{
moduleToolBar.updateToolBarStatus(newStatus);
// A change of status can enable or disable controls, so any changes still pending are checked
// again.
checkChanges();
}

public void setSuspended(boolean suspend) { moduleToolBar.setSuspended(suspend); }

@Override
public boolean isStandby() { return getBaseModule().isStandby(); }

@Override
public void checkChanges()
{
ModuleWithToolBar module = getBaseModule();
JCheckBox autoStartCheckBox = moduleToolBar.getAutoStartCheckBox(),
          simulationMasterCheckBox = moduleToolBar.getSimulationMasterCheckBox();

// The current flag follows the checkbox right away, while the applied flag only changes on apply;
// a checkbox is drawn opaque and colored only while the two differ.
module.setCurrentAutoStart(autoStartCheckBox.isSelected());
autoStartCheckBox.setOpaque(autoStartCheckBox.isSelected() != module.isAutoStart());
checkChangedComponentColors(autoStartCheckBox, autoStartCheckBox.isSelected() != module.isAutoStart());
module.setCurrentSimulationMaster(simulationMasterCheckBox.isSelected());
simulationMasterCheckBox.setOpaque(simulationMasterCheckBox.isSelected() != module.isSimulationMaster());
checkChangedComponentColors(simulationMasterCheckBox, simulationMasterCheckBox.isSelected() != module.isSimulationMaster());
// The status table row for the module is refreshed so it shows the new current flags.
applicationGui.getSimulationStatusTablePanel().refreshModule(getBaseModule());

//check the superclass changes later, in the event dispatch thread.
SwingUtilities.invokeLater(() -> super.checkChanges());
}

@Override
public boolean areThereChanges()
{
boolean changedAutoStart = getBaseModule().isAutoStart() != moduleToolBar.getAutoStartCheckBox().isSelected(),
        changedSimulationMaster = getBaseModule().isSimulationMaster() != moduleToolBar.getSimulationMasterCheckBox().isSelected();
// Changes in the toolbar count as unapplied changes even when the superclass has none.
return changedAutoStart || changedSimulationMaster || super.areThereChanges();
}

@Override
public void startAction()
{
ModuleWithToolBar module = getBaseModule();

// A paused or stepping module is resumed instead of restarted; if it is the current master, the
// other toolbar modules are resumed before it.
if(module.isPaused() || module.isStepping()) {
  if(module.isCurrentSimulationMaster())
    getApplicationController().resumeModulesWithToolBar(module);
  module.startModuleWithToolBar(true);
} else {
  // On a fresh start, the master starts the other toolbar modules first and then restarts its own
  // element.
  if(module.isCurrentSimulationMaster()) getApplicationController().startModulesWithToolBar(module); //start other modules.
  module.restartElement(true);
}
}

/* pauseStepAction: The Pause/Step button has been pushed: If the sender button mode is Pause, the simulation is paused.
 * If it is Step, the simulation for this simulation module starts executing just one simulation cycle.
 */
public void pauseStepAction(ActionEvent evt)
{
//pause simulation if pause button is pushed in the simulator
if(getSimulationToolBar().getPauseStepButton().getName().equals("Pause"))
  pauseSimulation();
else //step simulation one step
  stepSimulation();
}

/**
 * Single-step mode is set before startAction, so the start or resume runs only one cycle.
 */
public void stepSimulation()
{
getBaseModule().setSingleStepMode(true);
startAction();
}

public void pauseSimulation()
{
ModuleWithToolBar module = getBaseModule();

// A null reaction means nothing extra is done once the pause request finishes.
module.sendRequest(new PauseOperationEvent(module, null));
}

@Override
public void stopAction(ActionEvent evt) { stopAndPerform(null); }

/**
 * Reset restarts the element without starting it, while startAction restarts it with true.
 */
@Override
public void resetAction(ActionEvent evt) { getBaseModule().restartElement(false); }

public void stopAndPerform(SenderReactionWhenRequestFinishes reaction)
{
ModuleWithToolBar module = getBaseModule();

// The stop request goes to this module first; a master then stops the other toolbar modules.
module.sendRequest(new StopOperationEvent(module, reaction));
if(module.isCurrentSimulationMaster()) getApplicationController().stopModulesWithToolBar(module);
}

}
