package simGuis;

import modules.ModuleSevenSegmentsDisplays;

/* SimGuiSevenSegments is a simulated gui with an arbitrary number of seven segment elements.
 * Elements with memory addresses (serial memory, for example) and also linear addresses can be represented with this GUI
 */
public class SimGuiSevenSegments extends SimGuiHexaDisplays
{

/* Make a GUI for a SevenSegments module.
 */
public SimGuiSevenSegments(ModuleSevenSegmentsDisplays module) { super(module); }

/* getBaseModule: Obtain the element of the GUI.
 */
@Override
public ModuleSevenSegmentsDisplays getBaseModule() { return (ModuleSevenSegmentsDisplays)super.getBaseModule(); }

@Override
protected SevenSegmentsDisplayPanel getNewLabelComponentPanel(int componentNumber)
{ return new SevenSegmentsDisplayPanel(componentNumber); }

/**
 * Each display uses 7 bits, one per segment. For example, 28 bits gives 4 displays.
 */
@Override
protected int getNComponents() { return getBaseModule().getElementNBits() / 7; }

/* refreshGuiComponents: Compute seven segment values from current module value, and update seven segments components state.
 */
@Override
public void refreshGuiComponents(boolean fullRefresh)
{
int value = getBaseModule().getValue();
boolean highImpedance = getBaseModule().isHighImpedance();

if(labelComponentPanels != null) {
  // In high impedance all segments are cleared, and guiValue -1 forces a full redraw on the next
  // refresh.
  if(highImpedance) {
    for(int i = 0; i < labelComponentPanels.length; i++)
      ((SevenSegmentsDisplayPanel)labelComponentPanels[i]).getSevenSegmentsDisplay().clearSegments();
    guiValue = -1;
  } else {
    // Each display takes the next lowest 7 bits, and a display is redrawn only when its 7 bits
    // differ from the last value shown.
    for(int auxValue = value, auxGuiValue = guiValue, i = 0; i < labelComponentPanels.length; i++) {
      if(fullRefresh || guiValue == -1 || (auxValue & 0x7f) != (auxGuiValue & 0x7f))
        ((SevenSegmentsDisplayPanel)labelComponentPanels[i]).getSevenSegmentsDisplay().setSegmentsState(auxValue); //only change if the value of the display has changed
      // The unsigned shift keeps sign bits from being carried into the higher displays.
      auxValue >>>= 7;
      auxGuiValue >>>= 7;
    }
    guiValue = value;
  }
}
}

/******************************** Label Seven Segments Panels ************************************/

/* SevenSegmentsDisplayPanel: subclass to represent each of the seven-segments displays of the GUI, and their labels
 */
private class SevenSegmentsDisplayPanel extends HexaDisplayPanel
{

public SevenSegmentsDisplayPanel(int componentNumber) { super(componentNumber); }
    

/* getSevenSegmentDisplay: Obtain the seven segment display part of the SevenSegmentsPanel (cast of superclass component).
 */
public HexaDisplay getSevenSegmentsDisplay() { return (HexaDisplay)component; }
    }
}
