/*
 * Configures gate modules by giving the N-inputs superclass the "gate" input name and a lower
 * bound of two inputs, leaving the maximum to the superclass.
 */
package confGuis;

import modules.ModuleGate;

public class ConfGuiGate extends ConfGuiModuleNInputs
{

/**
 * A gate is never offered fewer than two inputs.
 */
protected static final int MIN_NUMBER_GATE_INPUTS=2;
protected static final String GATE_INPUT="gate";


public ConfGuiGate(ModuleGate gate)
{
  super(gate);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//public members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleGate getBaseModule()
{
  return (ModuleGate)super.getBaseModule();
}

@Override
public String getInputNameQualifier()
{
  return GATE_INPUT;
}

@Override
public int getMinNInputs()
{
  return MIN_NUMBER_GATE_INPUTS;
}

}
