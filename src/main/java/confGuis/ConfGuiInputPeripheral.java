/*
 * Configures multibit input peripherals whose port count must be a power of two. It feeds the
 * N-inputs superclass the "port" input name, bounds derived from exponents, and a power-of-two
 * list of choices, and it pushes the chosen count into the module when applying.
 */
package confGuis;

import core.Globals;

import modules.ModuleInputPeripheral;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring multibit peripheral modules with inputs
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiInputPeripheral extends ConfGuiModuleNInputs
{
/**
 * The bounds are exponents of two, not input counts.
 */
protected static final int MIN_NUMBER_ADDRESS_INPUTS=0;
protected static final int MAX_NUMBER_ADDRESS_INPUTS=Globals.log2floor(32);
protected static final String PERIPHERAL_PORT_INPUT="port";


public ConfGuiInputPeripheral(ModuleInputPeripheral peripheral)
{
  super(peripheral);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////

@Override
public ModuleInputPeripheral getBaseModule()
{
  return (ModuleInputPeripheral)super.getBaseModule();
}

@Override
public String getInputNameQualifier()
{
  return PERIPHERAL_PORT_INPUT;
}

@Override
public int getMinNInputs()
{
  // One port, which is two to the power of the zero exponent, is the smallest count offered.
  return MIN_NUMBER_ADDRESS_INPUTS+1;
}

@Override
public int getMaxNInputs()
{
  // Converts the exponent bound into a count; if log2floor(32) yields 5, the maximum is 1<<5 = 32
  // ports.
  return 1<<MAX_NUMBER_ADDRESS_INPUTS;
}

@Override
public Integer[] getIntegerNInputs()
{
  // Replaces the default list so the combo box offers only powers of two between the exponent
  // bounds.
  return getIntegerPowerOf2Array(MIN_NUMBER_ADDRESS_INPUTS,MAX_NUMBER_ADDRESS_INPUTS);
}

@Override
protected boolean updateElementData()
{
  // The port count reaches the module before the superclass applies its own data.
  getBaseModule().changeNInputs((Integer)numberOfInputsComboBox.getSelectedItem());
  return super.updateElementData();
}

}
