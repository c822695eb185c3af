/*
 * Configuration dialog for processors that adds a clock period field and a tab spacing choice for
 * the program listing to the module and toolbar settings. initComponents builds the widgets, and
 * updateGui loads the module's values into them. checkChanges recolors each widget when it differs
 * from the module or, for the period, when it is invalid. updateElementData writes the values back
 * before passing on to the superclass. The clock period is the only input that can be invalid:
 * areChangesValid rejects it unless it is a whole number no smaller than the processor's minimum
 * period.
 */
package confGuis;

import core.ModuleProcessor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring processors: internal clock period and tab spaces of the program listing
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiModuleProcessor extends ConfGuiModuleWithToolBar
{
/**
 * Tab stops offered for the source lines shown in the program listing.
 */
protected static final int MAX_N_TAB_SPACES=16;
protected JTextField clockPeriodTextField;
protected JComboBox<Integer> nTabSpacesComboBox;


public ConfGuiModuleProcessor(ModuleProcessor module)
{
  super(module);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleProcessor getBaseModule()
{
  return (ModuleProcessor)super.getBaseModule();
}

@Override
protected void initComponents()
{
  super.initComponents();
  ModuleProcessor module=getBaseModule();
  clockPeriodTextField=createCheckedDecimalField(6,JTextField.RIGHT);
  getModuleGroup().gotoNextLine();
  // The label shows the same lower bound that isClockPeriodValid enforces, followed by the name of
  // the processor's clock units, so the user sees the limit before typing.
  getModuleGroup().addLabel("Clock period (>= "+module.getMinimumPeriod()+" "+module.getClockPeriodUnits().getClockPeriodUnitsName()+")");
  getModuleGroup().addComponent(clockPeriodTextField,80);
  nTabSpacesComboBox=getNewCenteredComboBox(getIntegerArray(1,MAX_N_TAB_SPACES));
  // The tool tip states the module's default spacing, so the user can return to it after changing
  // the value.
  nTabSpacesComboBox.setToolTipText("Columns between tab stops in the source lines of the program listing (default "+module.getDefaultNTabSpaces()+")");
  nTabSpacesComboBox.addActionListener(event->checkChanges());
  getModuleGroup().gotoNextLine();
  getModuleGroup().addLabel("Tab spaces");
  getModuleGroup().addComponent(nTabSpacesComboBox);
}

@Override
public void updateGui()
{
  clockPeriodTextField.setText(String.valueOf(getBaseModule().getClockPeriod()));
  nTabSpacesComboBox.setSelectedItem(getBaseModule().getNTabSpaces());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  getBaseModule().setClockPeriod(getIntTextField(clockPeriodTextField));
  getBaseModule().setNTabSpaces((Integer)nTabSpacesComboBox.getSelectedItem());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  checkComponentColors(clockPeriodTextField,hasClockPeriodChanged(),isClockPeriodValid());
  checkChangedComponentColors(nTabSpacesComboBox,hasNTabSpacesChanged());
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  return (hasClockPeriodChanged() || hasNTabSpacesChanged() || super.areThereChanges());
}

@Override
protected boolean areChangesValid()
{
  return (isClockPeriodValid() && super.areChangesValid());
}

protected boolean hasClockPeriodChanged()
{
  // Compares the parsed text with the module's current period. For example, with the field holding
  // 20 and the module at 20 this is false, and the field is not marked as changed.
  return getIntTextField(clockPeriodTextField)!=getBaseModule().getClockPeriod();
}

/**
 * The period cannot be shorter than the processor allows.
 */
protected boolean isClockPeriodValid()
{
  return isValidIntTextField(clockPeriodTextField,getBaseModule().getMinimumPeriod());
}

protected boolean hasNTabSpacesChanged()
{
  return (Integer)nTabSpacesComboBox.getSelectedItem()!=getBaseModule().getNTabSpaces();
}

}
