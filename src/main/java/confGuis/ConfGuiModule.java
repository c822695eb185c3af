package confGuis;

import core.DynamicGroupLayoutPanel;
import core.Module;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring a module: name, number of bits and delay
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiModule extends ConfGui
{
/**
 * Fields are set in initComponents, which runs inside the superclass constructor, so they carry no
 * initializers. The bits and delay widgets stay null when the module cannot change them.
 */
protected DynamicGroupLayoutPanel moduleGroup;
protected JTextField nameTextField;
protected JComboBox<Integer> numberOfBitsComboBox;
protected JTextField moduleDelayTextField;


/**
 * Widgets are built in initComponents during the superclass constructor, before any field
 * initializer of this class would run.
 */
public ConfGuiModule(Module module)
{
  super(module,false);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
public Module getBaseModule()
{
  return (Module)getBaseElement();
}

/**
 * Subclasses add their own lines to this group, below name, bits and delay.
 */
public DynamicGroupLayoutPanel getModuleGroup()
{
  return moduleGroup;
}

/**
 * The number of bits chosen in the dialog, or the module's own when it cannot be changed.
 */
public int getSelectedNumberOfBits()
{
  // With no combo box, the module's current bit count is returned, so callers need not test for
  // the widget.
  return numberOfBitsComboBox==null ? getBaseModule().getElementNBits() : (Integer)numberOfBitsComboBox.getSelectedItem();
}

/**
 * Hook called on every selection in the bits combo box, before the changes are checked.
 */
protected void selectedNumberOfBitsHasChanged(int newSelectedNBits)
{
}

@Override
protected void initComponents()
{
  super.initComponents();
  Module module=getBaseModule();
  // The group is titled with the description found under the module's simple class name.
  moduleGroup=new DynamicGroupLayoutPanel(false,true,applicationGui.getModuleDescription(module.getClass().getSimpleName()));
  nameTextField=createCheckedTextField(JTextField.LEFT);
  moduleGroup.addLabel("Name");
  moduleGroup.addComponent(nameTextField,200);
  // The bits and delay widgets exist only when the module allows the change; every later use tests
  // them for null.
  if(module.canChangeElementNBits())
  {
    numberOfBitsComboBox=getNewCenteredComboBox(module.getNumberOfBitsIntegerArray());
    numberOfBitsComboBox.addActionListener(event->
    {
      // The hook runs before checkChanges, so a subclass can adjust its own widgets for the new
      // width before colours and change state are evaluated.
      selectedNumberOfBitsHasChanged(getSelectedNumberOfBits());
      checkChanges();
    });
    moduleGroup.gotoNextLine();
    moduleGroup.addLabel("Number of "+module.getNBitsName());
    moduleGroup.addComponent(numberOfBitsComboBox);
  }
  if(module.canChangeModuleDelay())
  {
    moduleDelayTextField=createCheckedDecimalField(6,JTextField.RIGHT);
    moduleGroup.gotoNextLine();
    moduleGroup.addLabel("Delay ("+Module.SIMULATION_TIME_UNITS_NAME+")");
    moduleGroup.addComponent(moduleDelayTextField,80);
  }
  getMainPanel().addComponent(moduleGroup);
}

@Override
public void updateGui()
{
  Module module=getBaseModule();
  setTitle(module.getName());
  nameTextField.setText(module.getName());
  if(numberOfBitsComboBox!=null)
  {
    // The list is rebuilt on every update, since it may depend on other settings of the module.
    numberOfBitsComboBox.setModel(new DefaultComboBoxModel<>(module.getNumberOfBitsIntegerArray()));
    // The selection is set after the model is replaced, because a new model starts with its own
    // first item selected.
    numberOfBitsComboBox.setSelectedItem(module.getElementNBits());
  }
  if(moduleDelayTextField!=null)
  {
    moduleDelayTextField.setText(String.valueOf(module.getPersistentModuleDelay()));
  }
  // The superclass update runs after every field holds the module's values.
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  Module module=getBaseModule();
  // Subclasses apply their own data before calling this, so the module is renamed and resized last.
  if(!module.getName().equals(nameTextField.getText()))
  {
    module.changeName(nameTextField.getText());
  }
  if(numberOfBitsComboBox!=null)
  {
    // The width is applied even when it is unchanged.
    module.changeElementNBits(getSelectedNumberOfBits());
  }
  if(moduleDelayTextField!=null)
  {
    module.setModuleDelay(getIntTextField(moduleDelayTextField));
  }
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  checkComponentColors(nameTextField,hasNameChanged(),isNameValid());
  if(numberOfBitsComboBox!=null)
  {
    checkChangedComponentColors(numberOfBitsComboBox,hasNumberOfBitsChanged());
  }
  if(moduleDelayTextField!=null)
  {
    checkComponentColors(moduleDelayTextField,hasModuleDelayChanged(),isModuleDelayValid());
  }
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  return (hasNameChanged() || hasNumberOfBitsChanged() || hasModuleDelayChanged() || super.areThereChanges());
}

@Override
protected boolean areChangesValid()
{
  // The bit count needs no check, since the combo box only offers values taken from the module.
  return (isNameValid() && isModuleDelayValid() && super.areChangesValid());
}

protected boolean hasNameChanged()
{
  return !getBaseModule().getName().equals(nameTextField.getText());
}

protected boolean isNameValid()
{
  // An empty or whitespace-only name is rejected.
  return !nameTextField.getText().isBlank();
}

protected boolean hasNumberOfBitsChanged()
{
  // Both change tests are false when their widget does not exist.
  return numberOfBitsComboBox!=null && getSelectedNumberOfBits()!=getBaseModule().getElementNBits();
}

protected boolean hasModuleDelayChanged()
{
  return moduleDelayTextField!=null && getIntTextField(moduleDelayTextField)!=getBaseModule().getPersistentModuleDelay();
}

/**
 * A delay must be a whole number of simulation time units, zero or more.
 */
protected boolean isModuleDelayValid()
{
  // A missing delay field counts as valid; otherwise the value must be an integer of at least 0.
  return moduleDelayTextField==null || isValidIntTextField(moduleDelayTextField,0);
}

}
