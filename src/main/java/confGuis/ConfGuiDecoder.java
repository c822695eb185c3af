/*
 * Configures a decoder module by handing the N-inputs superclass the "address" input name and the
 * bounds on how many address inputs the user may pick.
 */
package confGuis;

import core.Globals;

import modules.ModuleDecoder;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring decoder modules
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiDecoder extends ConfGuiModuleNInputs
{
protected static final int MIN_NUMBER_ADDRESS_INPUTS=1;
/**
 * The upper bound is derived from 32 through Globals.log2floor rather than written as a literal.
 */
protected static final int MAX_NUMBER_ADDRESS_INPUTS=Globals.log2floor(32);
protected static final String DECODER_ADDRESS_INPUT="address";


public ConfGuiDecoder(ModuleDecoder decoder)
{
  super(decoder);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//public members
//////////////////////////////////////////////////////////////////////////////////////////////////

@Override
public ModuleDecoder getBaseModule()
{
  // The cast holds because the only constructor takes a ModuleDecoder and passes it up as the base
  // module.
  return (ModuleDecoder)super.getBaseModule();
}

@Override
public String getInputNameQualifier()
{
  return DECODER_ADDRESS_INPUT;
}

@Override
public int getMinNInputs()
{
  return MIN_NUMBER_ADDRESS_INPUTS;
}

@Override
public int getMaxNInputs()
{
  return MAX_NUMBER_ADDRESS_INPUTS;
}

}
