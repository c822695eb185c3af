package simGuis;

import core.ModuleWithSimGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/* SimGuiNLabelComponentPanels is a ModuleGui that displays a value with n components, each one
 * contained in a different component panel (that is, a panel with a gui component, and a label
 * that display component number). 
 */
public abstract class SimGuiNLabelComponentPanels extends SimGuiModule
{

/* Instance variables
 */
protected LabelComponentPanel labelComponentPanels[] = null;

/* Make a GUI for a module.
 */
public SimGuiNLabelComponentPanels(ModuleWithSimGui module) { super(module); }

/* getNewLabelComponentPanel: Generate a new LabelComponentPanel, specific to the modulePanelsGui being represented.
 */
abstract protected LabelComponentPanel getNewLabelComponentPanel(int componentNumber);

/* getNComponents: Get the number of components for the gui.
 */
protected int getNComponents() { return getBaseModule().getElementNBits(); }

/* resetSimGui: Called when the module contained in the gui is reset.
 * Sets all variable gui values to their initial values.
 */
@Override
public void resetSimGui()
{
// The superclass resets first, then each component panel is reset to its initial state.
super.resetSimGui();
resetComponents();
}    

/* resetComponents: Reset all components in labelComponentPanels (to initial values).
 */
public void resetComponents()
{
// The panels are null until the first updateGui, so a reset before that does nothing.
if(labelComponentPanels != null)
  for(int i = 0; i < labelComponentPanels.length; i++) labelComponentPanels[i].resetState();
}
        
/* updateLabelComponentPanels: Update the label component panels that represent the graphical
 * interface to the rest of the circuit.
 */
public void updateLabelComponentPanels()
{
int numberOfComponents = getNComponents();

// Panels are created from the highest index down to 0, so the most significant component is added
// to the layout first.
if(labelComponentPanels == null) { //if it is the first time that the GUI is updated, create labelComponentPanels.
  labelComponentPanels = new LabelComponentPanel[numberOfComponents];
  for(int i = numberOfComponents - 1; i >= 0; i--) {
    labelComponentPanels[i] = getNewLabelComponentPanel(i);
    getMainPanel().addComponent(labelComponentPanels[i]);
  }
} else if(labelComponentPanels.length < numberOfComponents) { //need to extend
  LabelComponentPanel newLabelComponentPanels[] = new LabelComponentPanel[numberOfComponents];

  for(int i = labelComponentPanels.length - 1; i >= 0; i--) {
    int newIndex = i - labelComponentPanels.length + numberOfComponents;

    newLabelComponentPanels[newIndex] = labelComponentPanels[i];
    newLabelComponentPanels[newIndex].changeComponentNumber(newIndex);
    newLabelComponentPanels[newIndex].setVisible(true);
  }

  //add new components
  for(int i = numberOfComponents - 1; i >= labelComponentPanels.length; i--) {
    int newIndex = i - labelComponentPanels.length;

    newLabelComponentPanels[newIndex] = getNewLabelComponentPanel(newIndex);
    getMainPanel().addComponent(newLabelComponentPanels[newIndex]);
  }

  labelComponentPanels = newLabelComponentPanels;
} else if(labelComponentPanels.length >= numberOfComponents) {
  for(int i = labelComponentPanels.length - 1; i >= numberOfComponents; i--) {
    labelComponentPanels[i].setVisible(false);
  }

  for(int i = numberOfComponents - 1; i >= 0; i--) {
    labelComponentPanels[i].resetState();
    labelComponentPanels[i].setVisible(true);
  }
}
}

/* updateGui: update the label component panels, and then the rest of the GUI.
 */
@Override
public void updateGui()
{
// Panels must exist and match the component count before the superclass update runs.
updateLabelComponentPanels();
super.updateGui();
}

/******************************** Label Component Panels ************************************/

/* LabelComponentPanel: subclass to represent each of the components of the GUI, each one
 * containing a gui component, and a label with the number of bit represented.
 * Each label provides the number of the component (that is, first, second, third, ...)
 */
protected abstract class LabelComponentPanel extends JPanel
{
protected int componentNumber;
protected JComponent component;
protected JLabel label;
 
public LabelComponentPanel(int compNumber, JComponent comp)
{
componentNumber = compNumber;
component = comp;

label = new JLabel();
label.setHorizontalAlignment(SwingConstants.CENTER);
changeComponentNumber(compNumber);

//create the component panel
setLayout(new BorderLayout());
add(label, BorderLayout.PAGE_START);
JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
flowPanel.add(comp);
add(flowPanel, BorderLayout.CENTER);
setBorder(BorderFactory.createRaisedSoftBevelBorder());
resetState();
}

/* resetState: Restart the state of the LabelComponentPanel.
 * It is called when the panel is created, and after the user selects reset module.
 */
public void resetState()
{
// Bits per component. For example, 8 bits over 2 components gives 4, so component 1 is labeled
// "7-4" and component 0 is labeled "3-0".
int componentNBits = getBaseModule().getElementNBits() / getNComponents();
String labelText = (componentNBits > 1)? String.valueOf((componentNumber + 1) * componentNBits - 1) + "-" + String.valueOf(componentNumber * componentNBits) :
                                           String.valueOf(componentNumber); //bit range, or bit number, of this label panel
// With a single component no label is shown.
label.setText((SimGuiNLabelComponentPanels.this.getNComponents() == 1)? "" : labelText);
}

/* changeComponentNumber: Change the number of the component panel, and reset its state. */
public void changeComponentNumber(int compNumber)
{
componentNumber = compNumber;
resetState();
}

}

}
