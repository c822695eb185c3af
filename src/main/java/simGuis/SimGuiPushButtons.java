package simGuis;

import core.AbstractGui;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import modules.ModulePushButtons;

/* SimGuiPushButtons is a simulated gui with an arbitrary number of push buttons.
 * Elements with linear addresses can be represented with this GUI (they are represented by a linear position in the
 * GUI).
 */
public class SimGuiPushButtons extends SimGuiNLabelComponentPanels
{
/* Instance variables
 */
protected ImageIcon highColorIcon, lowColorIcon;

/* Make a GUI for a PushButtons module.
 */
public SimGuiPushButtons(ModulePushButtons module) { super(module); }

/* getBaseModule: Obtain the element of the GUI.
 */
@Override
public ModulePushButtons getBaseModule() { return (ModulePushButtons)super.getBaseModule(); }

/* updateGui: update the push button icons according to the module colors.
 */
@Override
public void updateGui()
{
ModulePushButtons module = getBaseModule();

// The icons are loaded before super.updateGui, because resetState on the panels applies
// highColorIcon and lowColorIcon.
highColorIcon = applicationGui.getImageIcon(AbstractGui.ButtonColorIcons.getImageIconFileName(module.getHighColor()));
lowColorIcon = applicationGui.getImageIcon(AbstractGui.ButtonColorIcons.getImageIconFileName(module.getLowColor()));
super.updateGui();
}

@Override
protected PushButtonPanel getNewLabelComponentPanel(int componentNumber)
{ return new PushButtonPanel(componentNumber); }

/******************************** Add Push Buttons ************************************/

/* PushButtonPanel: subclass to represent each of the push buttons of the GUI, and their labels.
 */
protected class PushButtonPanel extends LabelComponentPanel
{
public PushButtonPanel(int buttonNumber, AbstractButton button)
{
super(buttonNumber, button);
// Pressing the button holds the simulator in long polling until it is released.
addButtonListener(); //add a mouse listener to the button in order to make the simulator be in long polling while the button is pressed.
}

public PushButtonPanel(int buttonNumber)
{ this(buttonNumber, new JButton()); } //JButton is the default button.

/* addButtonListener: Add a MouseListener so the user can push and release the button.
 * While the button is pressed, its value bit is set and the simulator is in long polling.
 */
protected void addButtonListener()
{
AbstractButton button = getButton();
 
button.addMouseListener(new MouseAdapter(){
  @Override
  public void mousePressed(MouseEvent evt) {
    button.setSelected(true);
    // Pressing sets this button's bit in the module value; releasing clears it again through
    // resetState.
    getBaseModule().setValueBit(componentNumber);
    getApplicationController().beginLongPollingOccurrence();
  }
  @Override
  public void mouseReleased(MouseEvent evt) {
    // resetState clears the bit and deselects the button before long polling ends.
    resetState();
    getApplicationController().endLongPollingOccurrence();
  }
});
}

/* resetState: Restart the button is a low state.
 */
@Override
public void resetState()
{
super.resetState();
// Every reset, including the one during construction, clears this button's bit in the module.
getBaseModule().clearValueBit(componentNumber);
AbstractButton button = getButton();
// Zero margins make the button match the size of its icon.
button.setMargin(new Insets(0,0,0,0));
button.setSelectedIcon(highColorIcon);
button.setIcon(lowColorIcon);
button.setSelected(false);
}

/* getButton: Obtain the button part of the PushButtonPanel (cast of inherited component).
 */
public AbstractButton getButton()
{ return (AbstractButton)component; }

}
}
