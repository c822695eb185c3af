/*
 * Lets the user choose how many output ports a multibit output peripheral has, from a combo box,
 * alongside the settings the base configuration window already edits. updateGui loads the module's
 * current count into the box, each selection calls checkChanges to mark the box when it differs
 * from the module, and updateElementData writes the chosen count back through changeNPorts before
 * the base class stores its own data.
 */
package confGuis;

import core.Globals;

import javax.swing.JComboBox;

import modules.ModuleOutputPeripheral;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring multibit peripheral modules with outputs
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiOutputPeripheral extends ConfGuiModule
{
/**
 * Zero to five address bits, so 1 to 32 output ports.
 */
protected static final int MIN_NUMBER_ADDRESS_INPUTS=0;
protected static final int MAX_NUMBER_ADDRESS_INPUTS=Globals.log2floor(32);
protected JComboBox<Integer> numberOfPortsComboBox;


public ConfGuiOutputPeripheral(ModuleOutputPeripheral peripheral)
{
  super(peripheral);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////

@Override
public ModuleOutputPeripheral getBaseModule()
{
  return (ModuleOutputPeripheral)super.getBaseModule();
}

@Override
protected void initComponents()
{
  super.initComponents();
  // The choices are built from the address bit range, zero to five bits, giving the one to
  // thirty-two port counts.
  numberOfPortsComboBox=getNewCenteredComboBox(getIntegerPowerOf2Array(MIN_NUMBER_ADDRESS_INPUTS,MAX_NUMBER_ADDRESS_INPUTS));
  numberOfPortsComboBox.addActionListener(event->checkChanges());
  getModuleGroup().gotoNextLine();
  getModuleGroup().addLabel("Number of output ports");
  getModuleGroup().addComponent(numberOfPortsComboBox);
}

@Override
public void updateGui()
{
  // The port count is set before the base class refreshes its own part of the window. Setting the
  // selection can fire the combo box listener, so checkChanges then runs against the value just
  // loaded.
  numberOfPortsComboBox.setSelectedItem(getBaseModule().getNPorts());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  getBaseModule().changeNPorts((Integer)numberOfPortsComboBox.getSelectedItem());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  checkChangedComponentColors(numberOfPortsComboBox,hasNumberOfPortsChanged());
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  return (hasNumberOfPortsChanged() || super.areThereChanges());
}

protected boolean hasNumberOfPortsChanged()
{
  return (Integer)numberOfPortsComboBox.getSelectedItem()!=getBaseModule().getNPorts();
}

}
