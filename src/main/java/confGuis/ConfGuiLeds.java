/*
 * Configures LED modules. It supplies DotColorIcons names and icons to the high/low color group
 * and adds a third "Value Z" row with its own combo box and preview LED. Each override handles the
 * Z color and then defers to ConfGuiHighLowColors for the value 1 and value 0 colors.
 */
package confGuis;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import modules.ModuleLeds;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring led modules
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiLeds extends ConfGuiHighLowColors
{
/**
 * Selects the color for the high-impedance state, stored with the module's setZColor.
 */
protected JComboBox<String> zColorComboBox;
/**
 * Preview button from the module's button factory whose icon tracks the Z selection.
 */
protected AbstractButton zLed;


public ConfGuiLeds(ModuleLeds module)
{
  super(module);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleLeds getBaseModule()
{
  return (ModuleLeds)super.getBaseModule();
}

@Override
public String[] getColorArray()
{
  return DotColorIcons.getColorArray();
}

@Override
public ImageIcon getImageIcon(String colorName)
{
  // Resolves the icon through applicationGui from the file name that DotColorIcons gives for the
  // color.
  return applicationGui.getImageIcon(DotColorIcons.getImageIconFileName(colorName));
}

@Override
protected void initComponents()
{
  super.initComponents();
  // The Z row uses the same DotColorIcons list as the other two rows.
  zColorComboBox=getNewCenteredComboBox(DotColorIcons.getColorArray());
  zColorComboBox.addActionListener(event->checkChanges());
  zLed=getBaseModule().getNewButton();
  // Because super.initComponents has already filled colorGroup, this row lands below Value 1 and
  // Value 0.
  colorGroup.gotoNextLine();
  colorGroup.addLabel("Value Z");
  colorGroup.addComponent(zColorComboBox);
  colorGroup.addHorizontalSeparator();
  colorGroup.addComponent(zLed);
}

@Override
public void updateGui()
{
  // The Z color is selected before the inherited refresh sets the other two boxes.
  zColorComboBox.setSelectedItem(getBaseModule().getZColor());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  getBaseModule().setZColor((String)zColorComboBox.getSelectedItem());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  checkChangedComponentColors(zColorComboBox,!getBaseModule().getZColor().equals((String)zColorComboBox.getSelectedItem()));
  // Builds the icon from DotColorIcons directly, in the same way as getImageIcon.
  zLed.setIcon(applicationGui.getImageIcon(DotColorIcons.getImageIconFileName((String)zColorComboBox.getSelectedItem())));
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  // Checks the Z color first, then ORs in the high/low and inherited changes.
  return (!getBaseModule().getZColor().equals((String)zColorComboBox.getSelectedItem()) 
          || super.areThereChanges());
}

}
