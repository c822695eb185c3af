/*
 * Configures push and toggle button modules with the high and low colour choices of its base
 * class, taking the colour names and their icons from ButtonColorIcons.
 */
package confGuis;

import javax.swing.ImageIcon;

import modules.ModulePushButtons;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring push and toggle button modules
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiPushButtons extends ConfGuiHighLowColors
{

public ConfGuiPushButtons(ModulePushButtons module)
{
  super(module);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModulePushButtons getBaseModule()
{
  return (ModulePushButtons)super.getBaseModule();
}

@Override
public String[] getColorArray()
{
  return ButtonColorIcons.getColorArray();
}

@Override
public ImageIcon getImageIcon(String colorName)
{
  // ButtonColorIcons turns the colour name into an icon file name, and the icon is then loaded
  // through the application gui.
  return applicationGui.getImageIcon(ButtonColorIcons.getImageIconFileName(colorName));
}

}
