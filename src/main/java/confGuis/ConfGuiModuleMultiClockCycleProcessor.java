/*
 * Configuration dialog for multi clock cycle processors that adds one checkbox to the processor
 * settings: whether hardware exceptions show a message and pause the processor. Each override
 * handles its own checkbox and then calls the superclass, so every call runs on through
 * ConfGuiModuleProcessor, ConfGuiModuleWithToolBar and ConfGuiModule. Clicking the box calls
 * checkChanges, which recolors it when it differs from the module's value. No validity check is
 * added, since either state of the box is allowed.
 */
package confGuis;

import core.ModuleMultiClockCycleProcessor;

import javax.swing.JCheckBox;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring multiple clock cycle processors: messages for hardware exceptions
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiModuleMultiClockCycleProcessor extends ConfGuiModuleProcessor
{
/**
 * This is set in initComponents during the superclass constructor. An initializer here, even "=
 * null", would run after that constructor returns and wipe the checkbox out.
 */
protected JCheckBox hardwareExceptionsGenerateMessagesCheckBox;


public ConfGuiModuleMultiClockCycleProcessor(ModuleMultiClockCycleProcessor module)
{
  super(module);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleMultiClockCycleProcessor getBaseModule()
{
  return (ModuleMultiClockCycleProcessor)super.getBaseModule();
}

@Override
protected void initComponents()
{
  super.initComponents();
  hardwareExceptionsGenerateMessagesCheckBox=new JCheckBox();
  hardwareExceptionsGenerateMessagesCheckBox.setToolTipText("If selected, a hardware exception shows a message and pauses the processor; "
                                                           +"otherwise the exception is handled by the program");
  hardwareExceptionsGenerateMessagesCheckBox.addActionListener(event->checkChanges());
  getModuleGroup().gotoNextLine();
  getModuleGroup().addLabel("Hardware exceptions generate messages");
  getModuleGroup().addComponent(hardwareExceptionsGenerateMessagesCheckBox);
}

@Override
public void updateGui()
{
  hardwareExceptionsGenerateMessagesCheckBox.setSelected(getBaseModule().doHardwareExceptionsGenerateMessages());
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  // This is applied before super.updateElementData, so the flag is set before ConfGuiModule
  // renames and resizes the module.
  getBaseModule().setHardwareExceptionsGenerateMessages(hardwareExceptionsGenerateMessagesCheckBox.isSelected());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  checkChangedComponentColors(hardwareExceptionsGenerateMessagesCheckBox,hasHardwareExceptionsGenerateMessagesChanged());
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  return (hasHardwareExceptionsGenerateMessagesChanged() || super.areThereChanges());
}

protected boolean hasHardwareExceptionsGenerateMessagesChanged()
{
  return hardwareExceptionsGenerateMessagesCheckBox.isSelected()!=getBaseModule().doHardwareExceptionsGenerateMessages();
}

}
