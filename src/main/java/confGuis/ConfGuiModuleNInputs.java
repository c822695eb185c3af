/*
 * Base dialog for modules whose number of inputs can be chosen; it adds one combo box below the
 * general module settings. The offered counts come from getIntegerNInputs, which uses the bounds 1
 * and 8 by default. Subclasses change the counts by overriding the bounds or the whole list, and
 * must name the inputs through getInputNameQualifier. Selecting a count calls checkChanges.
 * updateElementData applies the count through changeNInputs before ConfGuiModule renames and
 * resizes the module.
 */
package confGuis;

import core.ModuleNInputs;

import javax.swing.JComboBox;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring modules with a configurable number of inputs
//////////////////////////////////////////////////////////////////////////////////////////////////
public abstract class ConfGuiModuleNInputs extends ConfGuiModule
{
/**
 * Range of input counts offered unless a subclass overrides the bounds or the whole list.
 */
protected static final int DEFAULT_MIN_NUMBER_INPUTS=1;
protected static final int DEFAULT_MAX_NUMBER_INPUTS=8;
protected JComboBox<Integer> numberOfInputsComboBox;


public ConfGuiModuleNInputs(ModuleNInputs module)
{
  super(module);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//public members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleNInputs getBaseModule()
{
  return (ModuleNInputs)super.getBaseModule();
}

/**
 * Word that names the inputs in the label "Number of <qualifier> inputs".
 */
public abstract String getInputNameQualifier();

public int getMinNInputs()
{
  return DEFAULT_MIN_NUMBER_INPUTS;
}

public int getMaxNInputs()
{
  return DEFAULT_MAX_NUMBER_INPUTS;
}

public Integer[] getIntegerNInputs()
{
  return getIntegerArray(getMinNInputs(),getMaxNInputs());
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//protected members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
protected void initComponents()
{
  super.initComponents();
  // The list is built only once, here, unlike the bits list, which updateGui rebuilds. Since this
  // runs inside the superclass constructor, overrides of getMinNInputs, getMaxNInputs or
  // getIntegerNInputs must not read the subclass's own instance fields, because those are not yet
  // set.
  numberOfInputsComboBox=getNewCenteredComboBox(getIntegerNInputs());
  numberOfInputsComboBox.addActionListener(event->checkChanges());
  getModuleGroup().gotoNextLine();
  getModuleGroup().addLabel("Number of "+getInputNameQualifier()+" inputs");
  getModuleGroup().addComponent(numberOfInputsComboBox);
}

@Override
public void updateGui()
{
  numberOfInputsComboBox.setSelectedItem(getBaseModule().getNInputs());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  getBaseModule().changeNInputs((Integer)numberOfInputsComboBox.getSelectedItem());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  // This is the same comparison as in areThereChanges. Keep the two in step, since one colors the
  // box and the other feeds the dialog's overall change check.
  checkChangedComponentColors(numberOfInputsComboBox,(Integer)numberOfInputsComboBox.getSelectedItem()!=getBaseModule().getNInputs());
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  return ((Integer)numberOfInputsComboBox.getSelectedItem()!=getBaseModule().getNInputs() || super.areThereChanges());
}

}
