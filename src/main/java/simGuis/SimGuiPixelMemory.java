package simGuis;

import core.DynamicGroupLayoutPanel;

import java.awt.GridBagConstraints;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

/** SimGuiPixelMemory is a  simulation GUI to show the contents of a pixel memory.
 */
public class SimGuiPixelMemory extends SimGuiModule
{
/* Instance variables related to the GUI.
 */
private MemoryTablePanel memTablePanel;
private JLabel selectedPixelScreenTextLabel;
private JComboBox<Integer> selectedPixelScreenComboBox;
private boolean selectingByCode;

public SimGuiPixelMemory(ModuleMediaCenter module) { super(module); }

public ModuleMediaCenter getBaseModule() { return (ModuleMediaCenter)super.getBaseModule(); }

@Override
protected void initComponents()
{
super.initComponents();

/* memory table panel components */
DynamicGroupLayoutPanel enclosure = new DynamicGroupLayoutPanel(false, true, false);

selectedPixelScreenTextLabel = new JLabel("Selected pixel screen:");
selectedPixelScreenTextLabel.setToolTipText("Number of the selected pixel screen");
enclosure.addComponent(selectedPixelScreenTextLabel);

// The entries are the indexes from 0 to the number of pixel screens minus one.
selectedPixelScreenComboBox = getNewComboBox(getIntegerArray(0, getBaseModule().getAddressableData().getNumberOfPixelScreens() - 1));
selectedPixelScreenComboBox.setToolTipText(selectedPixelScreenTextLabel.getToolTipText());
selectedPixelScreenComboBox.addActionListener(event -> {
 // Selections made by code (setSelectedItem) are marked by selectingByCode, so they do not send the index
 // back to the module again.
 if(!selectingByCode) { //only react to user selections, discarding the rest.
   getBaseModule().updateSelectedPixelScreenIndex((Integer)selectedPixelScreenComboBox.getSelectedItem());
   // memTablePanel may not exist yet at this point, because it is created after the listener is
   // installed.
   if(memTablePanel != null) memTablePanel.refresh();
 }
});
enclosure.addComponent(selectedPixelScreenComboBox);
enclosure.gotoNextLine();

memTablePanel = new MemoryTablePanel(getBaseModule().getAddressableData());
enclosure.addComponent(memTablePanel);

/* main component panel */
getMainPanel().setBorderPadding(false);
getMainPanel().addComponent(enclosure);
}
   
@Override
public void updateAbsoluteLocation()
{ setAbsoluteLocation(getBaseModule().getSimGuiPixelMemoryXRelative(), getBaseModule().getSimGuiPixelMemoryYRelative(), false); }

/* getGridBagConstraints:  Get the layout constraints for components on GUI.
 */
@Override
protected GridBagConstraints getGridBagConstraints()
{
// The memory table fills and grows in both directions when the window is resized.
GridBagConstraints constraints = new GridBagConstraints();

constraints.fill = GridBagConstraints.BOTH;
constraints.weightx = 1.0;
constraints.weighty = 1.0;
return constraints;
}  

/* resetSimGui: Reset memory table contents. */
@Override
public void resetSimGui()
{
super.resetSimGui();
// A reset may come before initComponents has created the table.
if(memTablePanel != null) memTablePanel.reset();
}

@Override
public void setVisibleInSimulation(boolean becomeVisible) { getBaseModule().setSimGuiPixelMemoryVisibleInSimulation(becomeVisible); }

@Override
public void updateGui()
{
/* Update memory gui structures to show contents.
 * The number of pixel screens may have changed, and the module may have selected another screen.
 */
selectingByCode = true;
selectedPixelScreenComboBox.setModel(new DefaultComboBoxModel<>(getIntegerArray(0, getBaseModule().getAddressableData().getNumberOfPixelScreens() - 1)));
selectedPixelScreenComboBox.setSelectedItem(getBaseModule().getSelectedPixelScreenIndex());
selectingByCode = false;
memTablePanel.reset();
super.updateGui();
}

/* showSelectedPixelScreenMemory: set as selected one specific pixel screen.
 * The change is done later in the event dispatch thread (SwingUtilities.invokeLater).
 */
public void showSelectedPixelScreenMemory(int pixelScreenIndex)
{
// Run on the event dispatch thread, because a caller may be on a simulation thread.
SwingUtilities.invokeLater(() -> {
 // Nothing happens when the index is already selected, so the table is not refreshed for no
 // reason.
 if(pixelScreenIndex != (Integer)selectedPixelScreenComboBox.getSelectedItem()) {
   selectingByCode = true;
   selectedPixelScreenComboBox.setSelectedItem(pixelScreenIndex);
   selectingByCode = false;
   if(memTablePanel != null) memTablePanel.refresh();
 }
});
}

}
