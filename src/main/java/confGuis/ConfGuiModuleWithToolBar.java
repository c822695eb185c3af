/*
 * Configuration dialog for modules that have a simulation toolbar; it adds two checkboxes, auto
 * start and simulation master, below the general module settings. Each checkbox calls checkChanges
 * when clicked, which recolors it when it differs from the module's value. updateGui copies the
 * module's flags into the boxes, and updateElementData writes them back, each before handing over
 * to ConfGuiModule. Neither option can be invalid, so areChangesValid is left to the superclass.
 */
package confGuis;

import core.ModuleWithToolBar;

import javax.swing.JCheckBox;

import toolbars.AutoStartToolBar;
import toolbars.SimulationToolBarModule;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring modules with a simulation toolbar: auto start and simulation master
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiModuleWithToolBar extends ConfGuiModule
{
/**
 * These are set in initComponents during the superclass constructor, so they take no initializers,
 * which would run afterwards and clear them.
 */
protected JCheckBox autoStartCheckBox;
protected JCheckBox simulationMasterCheckBox;


public ConfGuiModuleWithToolBar(ModuleWithToolBar module)
{
  super(module);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleWithToolBar getBaseModule()
{
  return (ModuleWithToolBar)super.getBaseModule();
}

@Override
protected void initComponents()
{
  super.initComponents();
  // The same tool tips as the options in the module simulation toolbar.
  autoStartCheckBox=new JCheckBox();
  autoStartCheckBox.setToolTipText(AutoStartToolBar.AUTO_START_TOOL_TIP);
  autoStartCheckBox.addActionListener(event->checkChanges());
  getModuleGroup().gotoNextLine();
  getModuleGroup().addLabel("Auto start");
  getModuleGroup().addComponent(autoStartCheckBox);
  simulationMasterCheckBox=new JCheckBox();
  simulationMasterCheckBox.setToolTipText(SimulationToolBarModule.MASTER_TOOL_TIP);
  simulationMasterCheckBox.addActionListener(event->checkChanges());
  // There is no gotoNextLine here: the separator keeps the master checkbox on the same line as
  // auto start.
  getModuleGroup().addHorizontalSeparator();
  getModuleGroup().addLabel("Simulation master");
  getModuleGroup().addComponent(simulationMasterCheckBox);
}

@Override
public void updateGui()
{
  autoStartCheckBox.setSelected(getBaseModule().isAutoStart());
  simulationMasterCheckBox.setSelected(getBaseModule().isSimulationMaster());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  // The setters also update the current values and the simulation toolbar, if it exists.
  getBaseModule().setAutoStart(autoStartCheckBox.isSelected());
  getBaseModule().setSimulationMaster(simulationMasterCheckBox.isSelected());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  checkChangedComponentColors(autoStartCheckBox,autoStartCheckBox.isSelected()!=getBaseModule().isAutoStart());
  checkChangedComponentColors(simulationMasterCheckBox,simulationMasterCheckBox.isSelected()!=getBaseModule().isSimulationMaster());
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  // This repeats the comparisons made in checkChanges. Keep both in step, so the colors and the
  // change check agree.
  return (autoStartCheckBox.isSelected()!=getBaseModule().isAutoStart()
          || simulationMasterCheckBox.isSelected()!=getBaseModule().isSimulationMaster()
          || super.areThereChanges());
}

}
