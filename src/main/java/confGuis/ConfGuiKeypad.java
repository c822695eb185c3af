/*
 * Configures a keypad module. It adds a column-count row to the module group and a "Layout" group
 * with the radix of the key numbers, key and number colors, key width and height, and the gap
 * between keys. A sample key button previews the color and size choices as they are made.
 * updateGui loads all seven settings into their boxes, checkChanges and areThereChanges compare
 * each box with the module, and updateElementData applies the column count and then the layout
 * data in one call.
 */
package confGuis;

import core.DynamicGroupLayoutPanel;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;

import modules.ModuleKeypad;

//////////////////////////////////////////////////////////////////////////////////////////////////
//gui for configuring keypad module
//////////////////////////////////////////////////////////////////////////////////////////////////
public class ConfGuiKeypad extends ConfGuiModule
{
/**
 * Key width and height are offered from this minimum to MAX_KEY_SIZE in steps of KEY_SIZE_STEP
 * pixels.
 */
protected static final int MIN_KEY_SIZE=20;
protected static final int MAX_KEY_SIZE=100;
protected static final int KEY_SIZE_STEP=5;
/**
 * The gap between keys is offered from zero to MAX_KEY_GAP in steps of KEY_GAP_STEP pixels.
 */
protected static final int MIN_KEY_GAP=0;
protected static final int MAX_KEY_GAP=40;
protected static final int KEY_GAP_STEP=2;
protected JComboBox<Integer> numberOfColumnsComboBox;
protected DynamicGroupLayoutPanel layoutGroup;
protected JComboBox<String> numberRadixComboBox;
protected JComboBox<String> keyColorComboBox;
protected JComboBox<String> keyNumberColorComboBox;
/**
 * Sample key labelled "0" that previews the chosen colors and size without applying them to the
 * module.
 */
protected JButton keyButton;
protected JComboBox<Integer> keyWidthComboBox;
protected JComboBox<Integer> keyHeightComboBox;
protected JComboBox<Integer> keyGapComboBox;


public ConfGuiKeypad(ModuleKeypad keypad)
{
  super(keypad);
}

//////////////////////////////////////////////////////////////////////////////////////////////////
//members
//////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public ModuleKeypad getBaseModule()
{
  return (ModuleKeypad)super.getBaseModule();
}

@Override
protected void initComponents()
{
  super.initComponents();
  // The column choices run from one to the limit the module reports.
  numberOfColumnsComboBox=getNewCenteredComboBox(getIntegerArray(1,getBaseModule().getMaxNumberOfLinesColumns()));
  numberOfColumnsComboBox.addActionListener(event->checkChanges());
  getModuleGroup().gotoNextLine();
  getModuleGroup().addLabel("Number of keypad columns");
  getModuleGroup().addComponent(numberOfColumnsComboBox);
  layoutGroup=new DynamicGroupLayoutPanel(false,true,"Layout");
  // These two strings are compared with the module's getKeyNumberRadix, so they must match the
  // values it stores.
  numberRadixComboBox=getNewCenteredComboBox(new String[]{"Decimal","Hexadecimal"});
  numberRadixComboBox.addActionListener(event->checkChanges());
  layoutGroup.addLabel("Key numbers in");
  layoutGroup.addComponent(numberRadixComboBox);
  keyColorComboBox=getNewCenteredComboBox(BasicColors.getColorArray());
  keyColorComboBox.addActionListener(event->
  {
    // The sample key's background follows the selection before the change check runs.
    keyButton.setBackground(BasicColors.getColor((String)keyColorComboBox.getSelectedItem()));
    checkChanges();
  });
  keyButton=new JButton("0");
  layoutGroup.gotoNextLine();
  layoutGroup.addLabel("Key color");
  layoutGroup.addComponent(keyColorComboBox);
  // A fixed gap keeps the sample key apart from the color combo box.
  layoutGroup.addHorizontalGap(60);
  layoutGroup.addComponent(keyButton);
  keyNumberColorComboBox=getNewCenteredComboBox(BasicColors.getColorArray());
  keyNumberColorComboBox.addActionListener(event->
  {
    // The sample key's text color follows the number-color selection.
    keyButton.setForeground(BasicColors.getColor((String)keyNumberColorComboBox.getSelectedItem()));
    checkChanges();
  });
  layoutGroup.gotoNextLine();
  layoutGroup.addLabel("Key number color");
  layoutGroup.addComponent(keyNumberColorComboBox);
  keyWidthComboBox=getNewCenteredComboBox(getIntegerArray(MIN_KEY_SIZE,MAX_KEY_SIZE,KEY_SIZE_STEP));
  keyWidthComboBox.addActionListener(event->
  {
    // This listener also reads keyHeightComboBox, which is created further down, so it relies on
    // no selection event firing before initComponents finishes.
    keyButton.setPreferredSize(new RealDimension((Integer)keyWidthComboBox.getSelectedItem(),(Integer)keyHeightComboBox.getSelectedItem()));
    // Setting the bounds resizes the sample key now, keeping its location, instead of waiting for
    // a layout pass.
    keyButton.setBounds(new Rectangle(keyButton.getLocation(),keyButton.getPreferredSize()));
    pack();// relayout for the new key size
    checkChanges();
  });
  layoutGroup.gotoNextLine();
  layoutGroup.addLabel("Key width");
  layoutGroup.addComponent(keyWidthComboBox);
  keyHeightComboBox=getNewCenteredComboBox(getIntegerArray(MIN_KEY_SIZE,MAX_KEY_SIZE,KEY_SIZE_STEP));
  keyHeightComboBox.addActionListener(event->
  {
    // Mirrors the width listener, so either box rebuilds the size from both current selections.
    keyButton.setPreferredSize(new RealDimension((Integer)keyWidthComboBox.getSelectedItem(),(Integer)keyHeightComboBox.getSelectedItem()));
    keyButton.setBounds(new Rectangle(keyButton.getLocation(),keyButton.getPreferredSize()));
    pack();// relayout for the new key size
    checkChanges();
  });
  layoutGroup.gotoNextLine();
  layoutGroup.addLabel("Key height");
  layoutGroup.addComponent(keyHeightComboBox);
  keyGapComboBox=getNewCenteredComboBox(getIntegerArray(MIN_KEY_GAP,MAX_KEY_GAP,KEY_GAP_STEP));
  // The gap has no preview and only triggers change detection.
  keyGapComboBox.addActionListener(event->checkChanges());
  layoutGroup.gotoNextLine();
  layoutGroup.addLabel("Gap between keys");
  layoutGroup.addComponent(keyGapComboBox);
  // The layout group goes on its own line below the module group.
  getMainPanel().gotoNextLine();
  getMainPanel().addComponent(layoutGroup);
}

@Override
public void updateGui()
{
  ModuleKeypad keypad=getBaseModule();
  numberOfColumnsComboBox.setSelectedItem(keypad.getNColumns());
  numberRadixComboBox.setSelectedItem(keypad.getKeyNumberRadix());
  keyColorComboBox.setSelectedItem(keypad.getKeyColor());
  keyNumberColorComboBox.setSelectedItem(keypad.getKeyNumberColor());
  keyWidthComboBox.setSelectedItem(keypad.getKeyWidth());
  keyHeightComboBox.setSelectedItem(keypad.getKeyHeight());
  // Setting the width box can fire its listener while the height box still holds an old value, so
  // the preview is set again directly below.
  keyGapComboBox.setSelectedItem(keypad.getKeyGap());
  // Zero margins keep the key number visible on the smallest key size.
  keyButton.setMargin(new Insets(0,0,0,0));
  // Sizes the sample key from the module values themselves rather than the boxes' listeners.
  keyButton.setPreferredSize(new RealDimension(keypad.getKeyWidth(),keypad.getKeyHeight()));
  keyButton.setBackground(BasicColors.getColor(keypad.getKeyColor()));
  keyButton.setForeground(BasicColors.getColor(keypad.getKeyNumberColor()));
  // Clears any pressed state left on the sample key.
  keyButton.setSelected(false);
  super.updateGui();
}

@Override
protected boolean updateElementData()
{
  ModuleKeypad keypad=getBaseModule();
  // The column count is applied first, then all layout settings are passed to the module in one
  // call.
  keypad.changeNColumns((Integer)numberOfColumnsComboBox.getSelectedItem());
  keypad.changeKeypadLayoutData((String)numberRadixComboBox.getSelectedItem(),
                                (String)keyColorComboBox.getSelectedItem(),
                                (String)keyNumberColorComboBox.getSelectedItem(),
                                (Integer)keyWidthComboBox.getSelectedItem(),
                                (Integer)keyHeightComboBox.getSelectedItem(),
                                (Integer)keyGapComboBox.getSelectedItem());
  return super.updateElementData();
}

@Override
public void checkChanges()
{
  ModuleKeypad keypad=getBaseModule();
  // Integer selections are compared with != and strings with equals, one check for each of the
  // seven settings.
  checkChangedComponentColors(numberOfColumnsComboBox,keypad.getNColumns()!=(Integer)numberOfColumnsComboBox.getSelectedItem());
  checkChangedComponentColors(numberRadixComboBox,!keypad.getKeyNumberRadix().equals((String)numberRadixComboBox.getSelectedItem()));
  checkChangedComponentColors(keyColorComboBox,!keypad.getKeyColor().equals((String)keyColorComboBox.getSelectedItem()));
  checkChangedComponentColors(keyNumberColorComboBox,!keypad.getKeyNumberColor().equals((String)keyNumberColorComboBox.getSelectedItem()));
  checkChangedComponentColors(keyWidthComboBox,keypad.getKeyWidth()!=(Integer)keyWidthComboBox.getSelectedItem());
  checkChangedComponentColors(keyHeightComboBox,keypad.getKeyHeight()!=(Integer)keyHeightComboBox.getSelectedItem());
  checkChangedComponentColors(keyGapComboBox,keypad.getKeyGap()!=(Integer)keyGapComboBox.getSelectedItem());
  super.checkChanges();
}

@Override
protected boolean areThereChanges()
{
  ModuleKeypad keypad=getBaseModule();
  // True as soon as any one of the seven settings differs or the superclass reports a change.
  return (keypad.getNColumns()!=(Integer)numberOfColumnsComboBox.getSelectedItem()
          || !keypad.getKeyNumberRadix().equals((String)numberRadixComboBox.getSelectedItem())
          || !keypad.getKeyColor().equals((String)keyColorComboBox.getSelectedItem())
          || !keypad.getKeyNumberColor().equals((String)keyNumberColorComboBox.getSelectedItem())
          || keypad.getKeyWidth()!=(Integer)keyWidthComboBox.getSelectedItem()
          || keypad.getKeyHeight()!=(Integer)keyHeightComboBox.getSelectedItem()
          || keypad.getKeyGap()!=(Integer)keyGapComboBox.getSelectedItem()
          || super.areThereChanges());
}

}
