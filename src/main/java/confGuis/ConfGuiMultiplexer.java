package confGuis;

import core.Globals;

import modules.ModuleMultiplexer;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring multiplexer modules: the data inputs set the number of selection bits
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiMultiplexer extends ConfGuiModuleNInputs
{
/**
 * One to five selection bits, so 2 to 32 data inputs.
 */
protected static final int MIN_NUMBER_SELECTION_BITS=1;
/**
 * log2floor(32) is 5, the largest number of selection bits offered.
 */
protected static final int MAX_NUMBER_SELECTION_BITS=Globals.log2floor(32);
protected static final String MULTIPLEXER_DATA_INPUT="data";


public ConfGuiMultiplexer(ModuleMultiplexer multiplexer)
{
  super(multiplexer);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//public members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public String getInputNameQualifier()
{
  return MULTIPLEXER_DATA_INPUT;
}

@Override
public Integer[] getIntegerNInputs()
{
  // Only powers of two are offered: 2^1=2 up to 2^5=32 data inputs.
  return getIntegerPowerOf2Array(MIN_NUMBER_SELECTION_BITS,MAX_NUMBER_SELECTION_BITS);
}

}
