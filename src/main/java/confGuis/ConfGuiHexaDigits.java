/*
 * Adds a "Number of …" digit-count combo box to the module group and keeps it in step with a
 * ModuleHexaDigits. Each override handles the digit count and then delegates to the superclass.
 * updateGui loads the stored count into the box, checkChanges and areThereChanges compare the two,
 * and updateElementData writes the selection back.
 */
package confGuis;

import javax.swing.JComboBox;

import modules.ModuleHexaDigits;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring hexadecimal digit modules
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiHexaDigits extends ConfGuiModule
{
/**
 * Offers digit counts from one up to the most digits the module's maximum width can hold.
 */
protected JComboBox<Integer> numberOfHexaDigitsComboBox;


public ConfGuiHexaDigits(ModuleHexaDigits module)
{
  super(module);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleHexaDigits getBaseModule()
{
  return (ModuleHexaDigits)super.getBaseModule();
}

@Override
protected void initComponents()
{
  super.initComponents();
  ModuleHexaDigits hexaDigits=getBaseModule();
  // Integer division drops a partial digit. With a 32-bit maximum and 4 bits per digit the choices
  // are 1 to 8, and with 30 bits they stop at 7.
  numberOfHexaDigitsComboBox=getNewCenteredComboBox(getIntegerArray(1,hexaDigits.getMaxElementNBits()/hexaDigits.getNBitsPerDigit()));
  // Every selection change re-runs change detection so the box is recoloured at once.
  numberOfHexaDigitsComboBox.addActionListener(event->checkChanges());
  getModuleGroup().gotoNextLine();
  getModuleGroup().addLabel("Number of "+hexaDigits.getNHexaDigitsName());
  getModuleGroup().addComponent(numberOfHexaDigitsComboBox);
}

@Override
public void updateGui()
{
  // The count is loaded before the superclass refresh, so base-class work sees the module's value
  // in the box.
  numberOfHexaDigitsComboBox.setSelectedItem(getBaseModule().getNHexaDigits());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  // The digit count goes to the module before the superclass applies its own data.
  getBaseModule().changeNHexaDigits((Integer)numberOfHexaDigitsComboBox.getSelectedItem());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  checkChangedComponentColors(numberOfHexaDigitsComboBox,(Integer)numberOfHexaDigitsComboBox.getSelectedItem()!=getBaseModule().getNHexaDigits());
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  // The superclass result is ORed in so changes to inherited settings also count.
  boolean changedNHexaDigits=(getBaseModule().getNHexaDigits()!=(Integer)numberOfHexaDigitsComboBox.getSelectedItem());
  return (changedNHexaDigits || super.areThereChanges());
}

}
