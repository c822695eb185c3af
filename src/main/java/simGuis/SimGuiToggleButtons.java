package simGuis;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import modules.ModuleToggleButtons;

/* SimGuiToggleButtons is a simulated gui with an arbitrary number of toggle buttons: each click
 * inverts the value bit of its button, which keeps it until the next click.
 */
public class SimGuiToggleButtons extends SimGuiPushButtons
{

/* Make a GUI for a ToggleButtons module.
 */
public SimGuiToggleButtons(ModuleToggleButtons module) { super(module); }

/* getBaseModule: Obtain the element of the GUI.
 */
@Override
public ModuleToggleButtons getBaseModule() { return (ModuleToggleButtons)super.getBaseModule(); }

/**
 * A JToggleButton keeps its selected state between clicks, which the listener reads as the new bit
 * value.
 */
@Override
protected ToggleButtonPanel getNewLabelComponentPanel(int componentNumber)
{ return new ToggleButtonPanel(componentNumber); }

/******************************** Toggle Buttons ************************************/

/* ToggleButtonPanel: subclass to represent each of the toggle buttons of the GUI, and their labels.
 */
protected class ToggleButtonPanel extends PushButtonPanel
{
/**
 * The toggle button takes the place of the plain push button of PushButtonPanel.
 */
public ToggleButtonPanel(int buttonNumber)
{ super(buttonNumber, new JToggleButton()); }

/* addButtonListener: each click sets or clears the value bit, as the button is now selected or not.
 * Only a click fires the action, not the deselection done by resetState.
 */
@Override
protected void addButtonListener()
{
AbstractButton button = getButton();

button.addActionListener(event -> {
  // Swing changes the selection before firing the action, so isSelected is already the state after
  // the click.
  if(button.isSelected()) getBaseModule().setValueBit(componentNumber);
  else getBaseModule().clearValueBit(componentNumber);
  // The controller is notified on every click, whether the bit was set or cleared.
  getApplicationController().notifyPollingOccurrence();
});
}

}
}
