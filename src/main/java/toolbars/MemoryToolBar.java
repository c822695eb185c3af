package toolbars;

import core.AbstractGui;

import extensions.memories.ModuleExtensionMemory;

import javax.swing.JTextField;

import simGuis.SimGuiMemory;

/**
 * Toolbar for a memory view: load and save buttons plus an address range and a word value used to
 * clear or fill memory. The defaults are the whole address range and an empty value.
 */
public class MemoryToolBar extends AbstractToolBar
{	
	// Associated classes
	// ==================
	
	/** Swing Gui class for the SimGuiMemory. */
	private SimGuiMemory memoryGui;
	
	/** AddressableMemory to be emulated. Used to get address range. */
	private ModuleExtensionMemory addressableMemory;
	
	
	// Toolbar components
	// ==================
	
	/** Open a file to load memory data. */
	protected ToolBarButton loadButton;
	
	/** Save memory data to disk. */
	protected ToolBarButton saveAsButton;
	
	/** Address of the first word to be cleared or filled. */
	protected JTextField initialAddressTextField;

	/** Address of the last word to be cleared or filled. */
	protected JTextField finalAddressTextField;
	
	/** Word value to fill in the range of addresses. */
	protected JTextField valueTextField;
	
	/** Clear memory data in the address range. */
	protected ToolBarButton clearButton;
	
	/** Fill memory data in the address range. */
	protected ToolBarButton fillButton;
	
	/** Reset toolbar fields to default values. */
	protected ToolBarButton resetButton;
	
	
	// Constructors
	// ============
	
	/**
	 * Construct a toolbar for the settings in the Memory SwingGui.
	 * @param gui	Memory Gui instance.
	 * @param addrMemory	AddressableMemory instance to be used for obtaining the address range.
	 */
	public MemoryToolBar(SimGuiMemory gui, ModuleExtensionMemory addrMemory)
	{
		super("Memory toolbar");	
		memoryGui = gui;
		addressableMemory = addrMemory;

		// Init buttons...
		loadButton = new ToolBarButton("Load", "open.png", "openDisabled.png", "Load memory data", true);
		loadButton.addActionListener(event -> memoryGui.loadData());
		saveAsButton = new ToolBarButton("SaveAs", "saveAs.png", "saveAsDisabled.png", "Save memory data as", true);
		saveAsButton.addActionListener(event -> memoryGui.saveData());
		addComponent(loadButton);
		addHorizontalGap(10);
		addComponent(saveAsButton);

		// ... and text fields (with proper number of columns pending)...
		addHorizontalGap(20);
		initialAddressTextField = memoryGui.createCheckedHexadecimalField(4, JTextField.RIGHT); 	// number of columns pending
		initialAddressTextField.setToolTipText("Address of the first memory cell to be cleared or filled");
		initialAddressTextField.setText("0");
		finalAddressTextField = memoryGui.createCheckedHexadecimalField(4, JTextField.RIGHT);		// number of columns pending
		finalAddressTextField.setToolTipText("Address of the last memory cell to be cleared or filled");
		// The final address defaults to the highest address, so an untouched toolbar covers all of
		// memory. resetSimGui and the change checks rely on this same default.
		finalAddressTextField.setText(AbstractGui.toHexString(addressableMemory.getHighestAddress()));
		valueTextField = memoryGui.createCheckedHexadecimalField(4, JTextField.RIGHT);					// number of columns pending
		valueTextField.setToolTipText("Value to fill the words");
		valueTextField.setText("");
		
		// ...and clear and fill buttons.
		addLabel("Address range:");
		addHorizontalGap(5);
		addComponent(initialAddressTextField);
		addHorizontalGap(1);
		addLabel("H");
		addHorizontalGap(10);
		addLabel("to:");
		addHorizontalGap(5);
		addComponent(finalAddressTextField);
		addHorizontalGap(1);
		addLabel("H");
		addHorizontalGap(10);
		clearButton = new ToolBarButton("Clear", "clear.png", "clearDisabled.png", 
				"Clear memory words in address range", true);
		// Only the address fields are parsed here, so clearing does not need a value. A parse
		// failure is printed and nothing is cleared.
		clearButton.addActionListener(event ->
		{
			try {
				int initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
				int finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16); 
				
				// The fields are reset and recoloured only when clearData reports success. After a
				// failed clear the typed value stays for correction.
				if (memoryGui.clearData(initialAddress, finalAddress))
				{
					valueTextField.setText("");
					checkToolBarChanges();
				}
			}
			catch (Exception e) { e.printStackTrace(); }
		});
		addComponent(clearButton);
		addHorizontalGap(10);
		fillButton = new ToolBarButton("Fill", "fill.png", "fillDisabled.png", 
				"Fill memory words in address range", false);
		// The fill button starts disabled and is enabled by checkToolBarChanges only when every
		// field is valid. An empty or malformed value therefore normally cannot reach this parse.
		fillButton.addActionListener(event ->
		{
			try {
				int initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
				int finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16); 
				int value = Integer.parseInt(valueTextField.getText(), 16);
				
				// After a successful fill the value is emptied and the toolbar is rechecked. The
				// fill button then disables itself until a new value is typed.
				if (memoryGui.fillData(initialAddress, finalAddress, value, true))
				{
					valueTextField.setText("");
					checkToolBarChanges();
				}
			}
			catch (Exception e) { e.printStackTrace(); }	// should not occur since it would not be enabled
		});
		addComponent(fillButton);
		addHorizontalGap(10);
		addLabel("with word value:");
		addHorizontalGap(5);
		addComponent(valueTextField);
		addHorizontalGap(1);
		addLabel("H");
		addHorizontalGap(15);
		
		// ...and reset button
		resetButton = new ToolBarButton("Default", "reset.png", "resetDisabled.png", "Reset toolbar fields to default values", false); 
		// The reset must run before the check, so that button states reflect the restored
		// defaults.
		resetButton.addActionListener(event -> {
			resetSimGui();
			checkToolBarChanges();
		});
		addComponent(resetButton);
	}

	
	// Interface methods
	// =================
	
	/**
	 * Update toolbar text field columns according to the memory sizes and reset the fields.
	 */
	public void updateGui()
	{
		// Columns are set from the bit widths, for example a 16-bit address needs 4 hex digits.
		// The fields are then reset, because the highest address may have changed.
		initialAddressTextField.setColumns(AbstractGui.getRequiredHexadecimalDigits(
				addressableMemory.getAddressNBits()));
		finalAddressTextField.setColumns(AbstractGui.getRequiredHexadecimalDigits(
				addressableMemory.getAddressNBits()));
		valueTextField.setColumns(AbstractGui.getRequiredHexadecimalDigits(
				addressableMemory.getWordNBits()));
		resetSimGui();
	}
	
	
	// Public methods
	// ==============
	
	/** Reset toolbar GUI values to default value. */
	public void resetSimGui()
	{
		initialAddressTextField.setText("0");
		finalAddressTextField.setText(AbstractGui.toHexString(addressableMemory.getHighestAddress()));
		valueTextField.setText("");
	}
	

	// Protected methods from abstract class
	// =====================================

	@Override
	public void checkToolBarChanges()
	{
		// Get values from text fields to check changes.
		int initialAddress;
		try {
			// Unparsable text becomes -1. That never equals the defaults, so it counts as a
			// change, and it fails the range checks below.
			initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
		} catch (Exception e) {
			initialAddress = -1;
		}
		int finalAddress;
		try {
			finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
		} catch (Exception e) {
			finalAddress = -1;
		}

		// Individual checks
		boolean initialAddressChanged = initialAddress != 0;
		boolean finalAddressChanged = finalAddress != addressableMemory.getHighestAddress();
		boolean valueChanged = !valueTextField.getText().equals("");
		int nParts = addressableMemory.getNWordParts();
		// The range start must be a multiple of the parts per word, and the range end must be one
		// less than a multiple. For example, with 2 parts the range 0 to 3 is accepted and 1 to 3
		// is rejected, so only whole words are covered.
		boolean initialAddressValid = AbstractGui.isValidIntTextField(initialAddressTextField, 0, finalAddress, 16) 
				&& (initialAddress % nParts == 0);
		boolean finalAddressValid = AbstractGui.isValidIntTextField(finalAddressTextField, initialAddress, 
				addressableMemory.getHighestAddress(), 16)
				&& (finalAddress % nParts == nParts-1);
		// Values are limited to the word width, for example 0 to FF for 8 bits. An empty value is
		// not rejected for colouring here; the emptiness test is in areChangesValid.
		boolean valueValid = AbstractGui.isValidIntTextField(valueTextField, 0, 
				(1 << addressableMemory.getWordNBits()) - 1, 16);

		// Check components
		AbstractGui.checkComponentColors(initialAddressTextField, initialAddressChanged, initialAddressValid);
		AbstractGui.checkComponentColors(finalAddressTextField, finalAddressChanged, finalAddressValid);
		AbstractGui.checkComponentColors(valueTextField, valueChanged, valueValid);

		// Enable or disable buttons for all components depending on context
		fillButton.setEnabled(areThereChanges() && areChangesValid());
		resetButton.setEnabled(areThereChanges());
	}

	/**
	 * This repeats the change test from checkToolBarChanges. Keep the two in step.
	 */
	protected boolean areThereChanges()
	{
		// Get values from text fields to check changes.
		int initialAddress;
		try {
			initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
		} catch (Exception e) {
			initialAddress = -1;
		}
		int finalAddress;
		try {
			finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
		} catch (Exception e) {
			finalAddress = -1;
		}

		// Individual checks
		boolean initialAddressChanged = initialAddress != 0;
		boolean finalAddressChanged = finalAddress != addressableMemory.getHighestAddress();
		boolean valueChanged = !valueTextField.getText().equals("");

		return initialAddressChanged || finalAddressChanged || valueChanged;
	}

	/**
	 * This repeats the validity rules from checkToolBarChanges, but here an empty value is
	 * invalid, so Fill stays disabled until a value is typed.
	 */
	protected boolean areChangesValid()
	{
		// Get values from text fields to check changes.
		int initialAddress;
		try {
			initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
		} catch (Exception e) {
			initialAddress = -1;
		}
		int finalAddress;
		try {
			finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
		} catch (Exception e) {
			finalAddress = -1;
		}

		// Validity
		int nParts = addressableMemory.getNWordParts();
		boolean initialAddressValid = AbstractGui.isValidIntTextField(initialAddressTextField, 0, finalAddress, 16) 
				&& (initialAddress % nParts == 0);
		boolean finalAddressValid = AbstractGui.isValidIntTextField(finalAddressTextField, initialAddress, 
				addressableMemory.getHighestAddress(), 16)
				&& (finalAddress % nParts == nParts-1);
		boolean valueValid = !valueTextField.getText().equals("")
				&& AbstractGui.isValidIntTextField(valueTextField, 0, 
						(1 << addressableMemory.getWordNBits()) - 1, 16);

		return initialAddressValid && finalAddressValid && valueValid;
	}

}
