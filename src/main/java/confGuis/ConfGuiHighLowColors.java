/*
 * Base for configuring modules that show a color for value 1 and a color for value 0. It builds a
 * "Colors" group with a combo box and a preview button for each value. Subclasses decide which
 * color names are offered and which icon each name maps to. Every override handles the two colors
 * and then defers to ConfGuiModule, and a subclass may add further rows to colorGroup after
 * calling initComponents.
 */
package confGuis;

import core.DynamicGroupLayoutPanel;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import modules.ModuleHighLowColors;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring modules with configurable colors for value 1 and 0
//////////////////////////////////////////////////////////////////////////////////////////////////
public abstract class ConfGuiHighLowColors extends ConfGuiModule
{
/**
 * Subclasses append rows to this group after super.initComponents has created it.
 */
protected DynamicGroupLayoutPanel colorGroup;
protected JComboBox<String> lowColorComboBox;
/**
 * Preview button obtained from the module, with its icon set from the selected low color in
 * checkChanges.
 */
protected AbstractButton lowColorButton;
protected JComboBox<String> highColorComboBox;
protected AbstractButton highColorButton;


public ConfGuiHighLowColors(ModuleHighLowColors module)
{
  super(module);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleHighLowColors getBaseModule()
{
  return (ModuleHighLowColors)super.getBaseModule();
}

/**
 * Names offered in both color combo boxes, used as the stored color values.
 */
public abstract String[] getColorArray();

/**
 * Maps a color name from getColorArray to the icon shown on the preview buttons.
 */
public abstract ImageIcon getImageIcon(String colorName);

@Override
protected void initComponents()
{
  super.initComponents();
  colorGroup=new DynamicGroupLayoutPanel(false,true,"Colors");
  // The value 1 row is built first, so it appears above the value 0 row.
  highColorComboBox=getNewCenteredComboBox(getColorArray());
  highColorComboBox.addActionListener(event->checkChanges());
  // The preview takes its look from the module's own button factory, so it matches the module as
  // displayed.
  highColorButton=getBaseModule().getNewButton();
  colorGroup.gotoNextLine();
  colorGroup.addLabel("Value 1");
  colorGroup.addComponent(highColorComboBox);
  colorGroup.addHorizontalSeparator();
  colorGroup.addComponent(highColorButton);
  lowColorComboBox=getNewCenteredComboBox(getColorArray());
  lowColorComboBox.addActionListener(event->checkChanges());
  lowColorButton=getBaseModule().getNewButton();
  colorGroup.gotoNextLine();
  colorGroup.addLabel("Value 0");
  colorGroup.addComponent(lowColorComboBox);
  colorGroup.addHorizontalSeparator();
  colorGroup.addComponent(lowColorButton);
  getMainPanel().gotoNextLine();
  getMainPanel().addComponent(colorGroup);
}

@Override
public void updateGui()
{
  ModuleHighLowColors module=getBaseModule();
  // The module's current colors are selected before the superclass refresh.
  highColorComboBox.setSelectedItem(module.getHighColor());
  lowColorComboBox.setSelectedItem(module.getLowColor());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  ModuleHighLowColors module=getBaseModule();
  // The selected names are written to the module before the superclass applies its own fields.
  module.setHighColor((String)highColorComboBox.getSelectedItem());
  module.setLowColor((String)lowColorComboBox.getSelectedItem());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  ModuleHighLowColors module=getBaseModule();
  // A box is marked as changed only when its name differs from the module's stored color.
  checkChangedComponentColors(highColorComboBox,!module.getHighColor().equals((String)highColorComboBox.getSelectedItem()));
  checkChangedComponentColors(lowColorComboBox,!module.getLowColor().equals((String)lowColorComboBox.getSelectedItem()));
  // The previews follow the selections at once, even before anything is applied.
  highColorButton.setIcon(getImageIcon((String)highColorComboBox.getSelectedItem()));
  lowColorButton.setIcon(getImageIcon((String)lowColorComboBox.getSelectedItem()));
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  ModuleHighLowColors module=getBaseModule();
  // True when either color differs or an inherited setting has changed.
  return (!module.getHighColor().equals((String)highColorComboBox.getSelectedItem()) 
          || !module.getLowColor().equals((String)lowColorComboBox.getSelectedItem())
          || super.areThereChanges());
}

}
