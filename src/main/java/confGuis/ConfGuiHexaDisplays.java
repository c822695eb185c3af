/*
 * Extends the digit-count configuration with a "Display colors" group holding two color rows. The
 * first row sets the color of lit segments and the second the color used when the input is at high
 * impedance. Each row has a combo box and a live HexaDisplay preview. Every override handles the
 * two colors first and then delegates to ConfGuiHexaDigits, which adds the digit count.
 */
package confGuis;

import core.DynamicGroupLayoutPanel;

import javax.swing.JComboBox;

import modules.ModuleHexaDisplays;

import simGuis.HexaDisplay;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring hexadecimal display modules
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiHexaDisplays extends ConfGuiHexaDigits
{
/**
 * Titled panel holding both color rows, added to the main panel below the module group.
 */
protected DynamicGroupLayoutPanel displayColorGroup;
protected JComboBox<String> onColorComboBox;
/**
 * Preview redrawn from the "Segments ON" combo box whenever change detection runs.
 */
protected HexaDisplay onDisplay;
protected JComboBox<String> zColorComboBox;
/**
 * Preview redrawn from the "Input at high-Z" combo box in the same way.
 */
protected HexaDisplay zDisplay;


public ConfGuiHexaDisplays(ModuleHexaDisplays hexaDisplays)
{
  super(hexaDisplays);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleHexaDisplays getBaseModule()
{
  return (ModuleHexaDisplays)super.getBaseModule();
}

@Override
protected void initComponents()
{
  super.initComponents();
  displayColorGroup=new DynamicGroupLayoutPanel(false,true,"Display colors");
  // Both color boxes list the same choices, taken from BarColorIcons.
  onColorComboBox=getNewCenteredComboBox(BarColorIcons.getColorArray());
  onColorComboBox.addActionListener(event->checkChanges());
  onDisplay=new HexaDisplay();
  displayColorGroup.gotoNextLine();
  displayColorGroup.addLabel("Segments ON");
  displayColorGroup.addComponent(onColorComboBox);
  displayColorGroup.addHorizontalSeparator();
  displayColorGroup.addComponent(onDisplay);
  zColorComboBox=getNewCenteredComboBox(BarColorIcons.getColorArray());
  zColorComboBox.addActionListener(event->checkChanges());
  zDisplay=new HexaDisplay();
  displayColorGroup.gotoNextLine();
  displayColorGroup.addLabel("Input at high-Z");
  displayColorGroup.addComponent(zColorComboBox);
  displayColorGroup.addHorizontalSeparator();
  displayColorGroup.addComponent(zDisplay);
  // Starting a new line puts the color group beneath whatever the superclass already laid out.
  getMainPanel().gotoNextLine();
  getMainPanel().addComponent(displayColorGroup);
}

@Override
public void updateGui()
{
  ModuleHexaDisplays hexaDisplays=getBaseModule();
  // Both colors are loaded before super.updateGui, so the inherited refresh runs with these boxes
  // already holding the module's values.
  onColorComboBox.setSelectedItem(hexaDisplays.getOnColor());
  zColorComboBox.setSelectedItem(hexaDisplays.getZColor());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  ModuleHexaDisplays hexaDisplays=getBaseModule();
  // Colors are stored on the module before the digit count is applied by the superclass.
  hexaDisplays.setOnColor((String)onColorComboBox.getSelectedItem());
  hexaDisplays.setZColor((String)zColorComboBox.getSelectedItem());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  ModuleHexaDisplays hexaDisplays=getBaseModule();
  // Colors are compared as strings with equals, and a box is marked as changed when its selection
  // differs from the module's stored color.
  checkChangedComponentColors(onColorComboBox,!hexaDisplays.getOnColor().equals((String)onColorComboBox.getSelectedItem()));
  checkChangedComponentColors(zColorComboBox,!hexaDisplays.getZColor().equals((String)zColorComboBox.getSelectedItem()));
  // Each preview is reset with the current selection passed for both arguments, so it shows the
  // chosen color before anything is applied.
  onDisplay.reset((String)onColorComboBox.getSelectedItem(),(String)onColorComboBox.getSelectedItem());
  zDisplay.reset((String)zColorComboBox.getSelectedItem(),(String)zColorComboBox.getSelectedItem());
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  ModuleHexaDisplays hexaDisplays=getBaseModule();
  // Reports a change when either color differs or the superclass sees one, such as a new digit
  // count.
  return (!hexaDisplays.getOnColor().equals((String)onColorComboBox.getSelectedItem()) 
          || !hexaDisplays.getZColor().equals((String)zColorComboBox.getSelectedItem())
          || super.areThereChanges());
}

}
