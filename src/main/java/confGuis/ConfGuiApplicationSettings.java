package confGuis;

import core.AbstractGui;
import core.ApplicationGui;
import core.DynamicGroupLayoutPanel;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import simGuis.NumberField;

import toolbars.AbstractToolBar;

@SuppressWarnings("serial")
public class ConfGuiApplicationSettings extends ConfGui {
	/** The text to show on the reset settings button tool tip */
	private static final String RESET_SETTINGS_BUTTON_TOOL_TIP = "Reset simulator settings to default values";

	//Circuit file location group
	/** The panel containing the field for the location of new circuit files */
	protected DynamicGroupLayoutPanel circuitFileLocationGroup;

	/** The combo box to choose which default location for new circuit files */
	protected JComboBox<ApplicationGui.CircuitFileLocationTypes> circuitFileLocationTypeComboBox;

	/** The text area to write the path name of the custom circuit file directory */
	protected JTextArea customCircuitFileDirectoryTextArea;

	/** The button to browse for the custom circuit file directory */ 
	protected AbstractToolBar.ToolBarButton browseButton;

	/** The label showing the user home location */ 
	protected JLabel userHomeLocationLabel;

	/** The label showing the simulation jar location */ 
	protected JLabel simulationJarLocationLabel;

	//New circuit settings group
	/** The panel containing the fields for the settings of new circuits */
	protected DynamicGroupLayoutPanel newCircuitSettingsGroup;

	/** The label to show the tool tip of the zoom scale field */
	protected JLabel zoomScaleLabel;

	/** The text field to write the default zoom scale */
	protected JTextField zoomScaleTextField;

	/** The label to show the tool tip of the grid visible field */
	protected JLabel gridLabel;

	/** The check box to indicate whether the grid of the new circuits is visible or not */
	protected JCheckBox gridCheckBox;

	/** The label to show the tool tip of the auto start field */
	protected JLabel autoStartLabel;

	/** The check box to indicate whether simulation of the new circuits should start automatically when "Simulation" tab is selected or not */
	protected JCheckBox autoStartCheckBox;

	/** The label to show the tool tip of the show connection colors field */
	protected JLabel showConnectionColorsLabel;

	/** The check box to indicate whether the new circuits should show the color of the connections according to their value */
	protected JCheckBox showConnectionColorsCheckBox;

	/** The label to show the tool tip of the default width field */
	protected JLabel defaultWidthLabel;

	/** The text field to write the default main window width (in percentage of the primary screen width) */
	protected JTextField defaultWidthTextField;

	/** The label to show the tool tip of the default height field */
	protected JLabel defaultHeightLabel;

	/** The text field to write the default main window height (in percentage of the primary screen height) */
	protected JTextField defaultHeightTextField;

	//Other settings group
	/** The panel containing the fields for the font size and component size adjustment */
	protected DynamicGroupLayoutPanel otherSettingsGroup;

	/** The label to show the tool tip of the font size adjustment field */
	protected JLabel fontSizeAdjustmentLabel;

	/** The combo box to select the font size adjustment with respect to the default values (negative values denotes making font size smaller) */
	protected JComboBox<Integer> fontSizeAdjustmentComboBox;

	/** The label to show the tool tip of the component size adjustment field */
	protected JLabel componentSizeAdjustmentLabel;

	/** The combo box to select the component size adjustment with respect to the default values (values smaller than 1 denote making component sizes smaller) */
	protected JComboBox<Float> componentSizeAdjustmentComboBox;

	/** The reset settings button */
	protected AbstractToolBar.ToolBarButton resetSettingsButton;

	/**
	 * Constructor
	 */
	public ConfGuiApplicationSettings() {
		super(null, true);
	}

	/**
	 * Init the components of the application settings window
	 */
	@Override
	protected void initComponents() {
		super.initComponents();

		//Circuit file location
		circuitFileLocationGroup = new DynamicGroupLayoutPanel(false, true, "Default location of new circuit files");
		
		//Create the label to select the type of location for the circuit files
		circuitFileLocationGroup.addLabel("Location type:");
		
		//Create the combo box to select the type of location for the circuit files
		circuitFileLocationTypeComboBox = getNewComboBox(ApplicationGui.CircuitFileLocationTypes.values());
		circuitFileLocationTypeComboBox.setToolTipText("Type of default location of new circuit files");
		// The drop-down shows every location type without a scroll bar.
		circuitFileLocationTypeComboBox.setMaximumRowCount(circuitFileLocationTypeComboBox.getItemCount());
		circuitFileLocationTypeComboBox.addActionListener(e -> checkChanges());
		circuitFileLocationGroup.addHorizontalGap(5);
		circuitFileLocationGroup.addComponent(circuitFileLocationTypeComboBox);
		circuitFileLocationGroup.gotoNextLine(20);

		//Create the label indicating user home location
		circuitFileLocationGroup.addLabel("User home location: ");
		circuitFileLocationGroup.addHorizontalGap(10);
		userHomeLocationLabel = new JLabel(applicationGui.getUserHomeDirectory());
		userHomeLocationLabel.setOpaque(true);
		userHomeLocationLabel.setBackground(LIGHT_YELLOW);
		circuitFileLocationGroup.addComponent(userHomeLocationLabel);
		circuitFileLocationGroup.gotoNextLine();

		//Create the label indicating simulation jar location
		circuitFileLocationGroup.addLabel("Simulator jar location: ");
		circuitFileLocationGroup.addHorizontalGap(10);
		simulationJarLocationLabel = new JLabel(applicationGui.getSimulatorJarDirectory());
		simulationJarLocationLabel.setOpaque(true);
		simulationJarLocationLabel.setBackground(LIGHT_YELLOW);
		circuitFileLocationGroup.addComponent(simulationJarLocationLabel);
		circuitFileLocationGroup.gotoNextLine();

		//Create the label indicating custom location
		circuitFileLocationGroup.addLabel("Custom location:");
		
		//Create the button to select the custom default directory to save circuits
		browseButton = new AbstractToolBar.ToolBarButton(null,
				"open.png", "openDisabled.png", "Choose default directory to save new circuits", true);
		browseButton.addActionListener(e -> {
			// The chooser starts in the current circuit file directory and only allows choosing a
			// directory.
			File file = selectFilteredFile(applicationGui.getCircuitFileDirectory(), AbstractGui.FileSelectionModes.SELECT_DIRECTORY, null);
			
			//Update text field if the user has not canceled the operation
			if(file != null) {
				// The absolute path is stored, so a relative selection is never written to the
				// text area.
				customCircuitFileDirectoryTextArea.setText(file.getAbsolutePath());
			}
			
			// This runs whether or not a directory was chosen, so field colours and enablement are
			// refreshed after the chooser closes.
			checkChanges();  //This is done after the file chooser is disposed
		});
		circuitFileLocationGroup.addComponent(browseButton);

		//Text area for files
		customCircuitFileDirectoryTextArea = new AbstractGui.CheckedTextArea("", 1, 45, false, false);
		// The text area reuses the browse button's tool tip, so both describe the same setting.
		customCircuitFileDirectoryTextArea.setToolTipText(browseButton.getToolTipText());
		circuitFileLocationGroup.addComponent(createCheckedScrollPane(customCircuitFileDirectoryTextArea, 21, 30));

		getMainPanel().addComponent(circuitFileLocationGroup);

		//New circuit settings
		getMainPanel().gotoNextLine();
		newCircuitSettingsGroup = new DynamicGroupLayoutPanel(false, true, "Default simulator settings for new circuits");
		
		// This text is shown to the user only. The actual range is enforced by isZoomScaleValid in
		// checkChanges and areChangesValid.
		String zoomScaleLimits = "10 to 500%";
		zoomScaleLabel = new JLabel("Default zoom scale (" + zoomScaleLimits + ")");
		zoomScaleLabel.setToolTipText("Sets the default zoom scale (" + zoomScaleLimits + ")");
		newCircuitSettingsGroup.addComponent(zoomScaleLabel);
		zoomScaleTextField = new NumberField(100, 10, 3, JTextField.RIGHT);
		zoomScaleTextField.setToolTipText(zoomScaleLabel.getToolTipText());
		// A document listener fires on every inserted or removed character, so colours and buttons
		// update while typing, not only on commit.
		zoomScaleTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				checkChanges();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkChanges();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkChanges();
			}
		});
		// The binding is on the ancestor-of-focused map, so pressing Enter while any child of this
		// field has focus triggers a check. It does not move focus.
		zoomScaleTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		zoomScaleTextField.getActionMap().put("enter", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				checkChanges();
			}
		});
		// Losing focus triggers one more check, covering edits the document events may have left
		// in an intermediate state.
		zoomScaleTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				checkChanges();
			}
		});
		newCircuitSettingsGroup.addHorizontalGap(10);
		newCircuitSettingsGroup.addComponent(zoomScaleTextField);
		newCircuitSettingsGroup.addHorizontalGap(5);
		newCircuitSettingsGroup.addLabel("%");
		newCircuitSettingsGroup.gotoNextLine();

		gridLabel = new JLabel("Grid visible by default");
		gridLabel.setToolTipText("Sets the default grid visibility status");
		newCircuitSettingsGroup.addComponent(gridLabel);
		gridCheckBox = new JCheckBox();
		gridCheckBox.setToolTipText(gridLabel.getToolTipText());
		// This initial state is replaced by the stored setting whenever updateGui runs.
		gridCheckBox.setSelected(true);
		gridCheckBox.addActionListener(e -> checkChanges());
		newCircuitSettingsGroup.addHorizontalGap(5);
		newCircuitSettingsGroup.addComponent(gridCheckBox);
		newCircuitSettingsGroup.gotoNextLine();

		autoStartLabel = new JLabel("Auto start simulation by default");
		autoStartLabel.setToolTipText("Indicates whether simulation should start automatically when the Simulation tab is selected");
		newCircuitSettingsGroup.addComponent(autoStartLabel);
		autoStartCheckBox = new JCheckBox();
		autoStartCheckBox.setToolTipText(autoStartLabel.getToolTipText());
		autoStartCheckBox.setSelected(true);
		autoStartCheckBox.addActionListener(e -> checkChanges());
		newCircuitSettingsGroup.addHorizontalGap(5);
		newCircuitSettingsGroup.addComponent(autoStartCheckBox);
		newCircuitSettingsGroup.gotoNextLine();

		showConnectionColorsLabel = new JLabel("Show the color of connections by default (simulation may be slower)");
		showConnectionColorsLabel.setToolTipText("Indicates whether each connection should show a color according to its value (simulation may be slower)");
		newCircuitSettingsGroup.addComponent(showConnectionColorsLabel);
		showConnectionColorsCheckBox = new JCheckBox();
		showConnectionColorsCheckBox.setToolTipText(showConnectionColorsLabel.getToolTipText());
		showConnectionColorsCheckBox.setSelected(true);
		showConnectionColorsCheckBox.addActionListener(e -> checkChanges());
		newCircuitSettingsGroup.addHorizontalGap(5);
		newCircuitSettingsGroup.addComponent(showConnectionColorsCheckBox);
		newCircuitSettingsGroup.gotoNextLine();

		// The limits are shared by the width and height labels as text only. The real checks are
		// the isDefaultMainWindow...Valid calls.
		String percentageLimits = "40 to 100%";
		defaultWidthLabel = new JLabel(
				"Default width of the main simulator window (in percentage of the primary screen width: " + percentageLimits + ")");
		defaultWidthLabel.setToolTipText("Sets the default width of the main simulator window (in percentage of the primary screen width: " + percentageLimits + ")");
		newCircuitSettingsGroup.addComponent(defaultWidthLabel);
		defaultWidthTextField = new NumberField(applicationGui.getDefaultMainWindowWidthPercentage(), 10, 3, JTextField.RIGHT);
		defaultWidthTextField.setToolTipText(defaultWidthLabel.getToolTipText());
		defaultWidthTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				checkChanges();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkChanges();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkChanges();
			}
		});
		defaultWidthTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		defaultWidthTextField.getActionMap().put("enter", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				checkChanges();
			}
		});
		defaultWidthTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				checkChanges();
			}
		});
		newCircuitSettingsGroup.addHorizontalGap(10);
		newCircuitSettingsGroup.addComponent(defaultWidthTextField);
		newCircuitSettingsGroup.addHorizontalGap(5);
		newCircuitSettingsGroup.addLabel("%");
		newCircuitSettingsGroup.gotoNextLine();

		defaultHeightLabel = new JLabel(
				"Default height of the main simulator window (in percentage of the primary screen height: " + percentageLimits + ")");
		defaultHeightLabel.setToolTipText("Sets the default height of the main simulator window (in percentage of the primary screen height: " + percentageLimits + ")");
		newCircuitSettingsGroup.addComponent(defaultHeightLabel);
		defaultHeightTextField = new NumberField(applicationGui.getDefaultMainWindowHeightPercentage(), 10, 3, JTextField.RIGHT);
		defaultHeightTextField.setToolTipText(defaultHeightLabel.getToolTipText());
		defaultHeightTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				checkChanges();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkChanges();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkChanges();
			}
		});
		defaultHeightTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
		defaultHeightTextField.getActionMap().put("enter", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				checkChanges();
			}
		});
		defaultHeightTextField.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				checkChanges();
			}
		});
		newCircuitSettingsGroup.addHorizontalGap(10);
		newCircuitSettingsGroup.addComponent(defaultHeightTextField);
		newCircuitSettingsGroup.addHorizontalGap(5);
		newCircuitSettingsGroup.addLabel("%");
		getMainPanel().addComponent(newCircuitSettingsGroup);

		//Other settings
		getMainPanel().gotoNextLine();
		otherSettingsGroup = new DynamicGroupLayoutPanel(false, true, "Other simulator settings");

		fontSizeAdjustmentLabel = new JLabel("Adjustment in font sizes");
		fontSizeAdjustmentLabel.setToolTipText("Sets the adjustment to be made on font sizes with respect to the default values");
		otherSettingsGroup.addComponent(fontSizeAdjustmentLabel);
		// The font size adjustment offers integers built from -4 and 8. A stored value outside
		// that list cannot be selected by updateGui.
		fontSizeAdjustmentComboBox = getNewComboBox(AbstractGui.getIntegerArray(-4, 8));
		fontSizeAdjustmentComboBox.setToolTipText(fontSizeAdjustmentLabel.getToolTipText());
		// The drop-down lists every adjustment value without a scroll bar.
		fontSizeAdjustmentComboBox.setMaximumRowCount(fontSizeAdjustmentComboBox.getItemCount());
		fontSizeAdjustmentComboBox.addActionListener(e -> checkChanges());
		otherSettingsGroup.addHorizontalGap(10);
		otherSettingsGroup.addComponent(fontSizeAdjustmentComboBox);
		otherSettingsGroup.gotoNextLine();

		componentSizeAdjustmentLabel = new JLabel("Adjustment in window sizes");
		componentSizeAdjustmentLabel.setToolTipText("Sets the adjustment to be made on window sizes with respect to the default values");
		otherSettingsGroup.addComponent(componentSizeAdjustmentLabel);
		// These are the only selectable factors, from 0.7 to 1.3 in steps of 0.1. The stored
		// adjustment must equal one of them for updateGui to select it, because a non-editable
		// combo box ignores setSelectedItem for values it does not contain.
		Float[] componentSizeAdjustments = {0.7F, 0.8F, 0.9F, 1F, 1.1F, 1.2F, 1.3F};
		componentSizeAdjustmentComboBox = getNewComboBox(componentSizeAdjustments);
		componentSizeAdjustmentComboBox.setToolTipText(componentSizeAdjustmentLabel.getToolTipText());
		// All seven scale factors are visible at once in the drop-down.
		componentSizeAdjustmentComboBox.setMaximumRowCount(componentSizeAdjustmentComboBox.getItemCount());
		componentSizeAdjustmentComboBox.addActionListener(e -> checkChanges());
		otherSettingsGroup.addHorizontalGap(10);
		otherSettingsGroup.addComponent(componentSizeAdjustmentComboBox);
		getMainPanel().addComponent(otherSettingsGroup);

		//Reset button
		resetSettingsButton = new AbstractToolBar.ToolBarButton("Reset settings to default values",
				"reset.png", "resetDisabled.png", RESET_SETTINGS_BUTTON_TOOL_TIP, true);
		resetSettingsButton.setVerticalTextPosition(AbstractButton.CENTER);
		resetSettingsButton.setHorizontalTextPosition(SwingConstants.TRAILING);
		resetSettingsButton.addActionListener(e -> {
			// The reset and save happen only when the stored settings differ from factory values.
			// This avoids rewriting the configuration file when nothing would change.
			if(!applicationGui.areSimulatorSettingsFactoryValues()) {
				//We reset simulator settings and save simulator configuration file
				applicationGui.resetSimulatorSettings();
				// The reset is saved at once, without waiting for the apply button. Clicking reset
				// is therefore final even if the window is then closed.
				applicationGui.saveSimulatorConfigurationFile();

				//Update elements and check changes (recreating all GUI components if necessary)
				if(hasFontSizeAdjustmentChanged() || hasComponentSizeAdjustmentChanged()) {
					setVisible(false);
					// A font or component size change cannot be applied to existing components, so
					// this window is hidden and a new ApplicationGui is built. It uses the same
					// arguments as the rebuild in applyButtonPressed.
					applicationGui = new ApplicationGui(true, true);
				} else {
					updateGui();
				}
			} else if(areThereChanges()) {
				updateGui();   //If simulator properties are already with their default values, we just update the GUI
			}
		});
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(resetSettingsButton);
	}

	/**
	 * Update the elements on the simulator settings configuration GUI with the configuration data
	 */
	@Override
	public void updateGui() {
		//We update the title and the fields in the circuit file location group with the configuration data
		setTitle("Application settings");
		// Each field is loaded from the stored settings. Each setText or setSelectedItem may fire
		// that field's listener, which calls checkChanges.
		circuitFileLocationTypeComboBox.setSelectedItem(applicationGui.getCurrentDefaultCircuitFileLocationType());
		customCircuitFileDirectoryTextArea.setText(applicationGui.getCustomCircuitFileDirectory());

		//We update the JTextField with the configuration data
		zoomScaleTextField.setText(String.valueOf(applicationGui.getDefaultZoomScale()));

		//We update the JCheckBoxes with the configuration data
		gridCheckBox.setSelected(applicationGui.getDefaultGridVisible());
		autoStartCheckBox.setSelected(applicationGui.getDefaultAutoStart());
		showConnectionColorsCheckBox.setSelected(applicationGui.getDefaultShowConnectionColors());

		//We update the JTextFields with the configuration data
		defaultWidthTextField.setText(String.valueOf(applicationGui.getDefaultMainWindowWidthPercentage()));
		defaultHeightTextField.setText(String.valueOf(applicationGui.getDefaultMainWindowHeightPercentage()));

		//We update the JComboBoxes with the configuration data
		fontSizeAdjustmentComboBox.setSelectedItem(applicationGui.getFontSizeAdjustment());
		componentSizeAdjustmentComboBox.setSelectedItem(applicationGui.getComponentSizeAdjustment());

		// The superclass update runs after every field holds the stored values, so any checks it
		// triggers see consistent data.
		super.updateGui();
	}

	/**
	 * Run method called when close button is pressed. It updates the changes and closes the simulator settings GUI. If font or component size has changed, application GUI is also closed
	 */
	@Override
	public void applyCloseButtonPressed() {
		//We store changes and close the elements configuration GUI
		boolean mustCloseWindows = hasFontSizeAdjustmentChanged() || hasComponentSizeAdjustmentChanged();
		// The window closes only if saving the configuration file succeeded. On failure it stays
		// open with the user's values still in the fields.
		if(updateElementData()) {
			setVisible(false);

			if(mustCloseWindows) {
				//If font or component size has changed, main window must be shut down. We close the application GUI and we create a new one
				applicationGui = new ApplicationGui(true, false);
			}
		}
	}

	/**
	 * Run method called when the apply button is pressed. It updates the simulator settings
	 */
	@Override
	public void applyButtonPressed() {
		//We store changes
		boolean mustCloseWindows = hasFontSizeAdjustmentChanged() || hasComponentSizeAdjustmentChanged();
		if(updateElementData()) {
			//If font or component size has changed, elements configuration window and main window must be shut down. We close both windows and we create a new one
			if(mustCloseWindows) {
				setVisible(false);
				applicationGui = new ApplicationGui(true, true);
			} else {
				//If font or component size has not changed, we update the GUI later on the event dispatch thread
				SwingUtilities.invokeLater(this::updateGui);
			}
		}
	}

	/**
	 * Updates the simulator settings data according to the selected values of the combo boxes and text fields
	 * @return	true if there were no errors, false otherwise
	 */
	@Override
	protected boolean updateElementData() {
		// The selected item is cast and stored as it is. If nothing is selected, null is stored.
		applicationGui.setCurrentDefaultCircuitFileLocationType((ApplicationGui.CircuitFileLocationTypes) circuitFileLocationTypeComboBox.getSelectedItem());
		// The path is trimmed before storing, so hasCustomCircuitFileDirectoryChanged, which also
		// trims, sees no change after an apply.
		applicationGui.setCustomCircuitFileDirectory(customCircuitFileDirectoryTextArea.getText().trim());

		applicationGui.setDefaultZoomScale(getIntTextField(zoomScaleTextField));

		applicationGui.setDefaultGridVisible(gridCheckBox.isSelected());
		applicationGui.setDefaultAutoStart(autoStartCheckBox.isSelected());
		applicationGui.setDefaultShowConnectionColors(showConnectionColorsCheckBox.isSelected());

		applicationGui.setDefaultMainWindowWidthPercentage(getIntTextField(defaultWidthTextField));
		applicationGui.setDefaultMainWindowHeightPercentage(getIntTextField(defaultHeightTextField));

		applicationGui.setFontSizeAdjustment((Integer) fontSizeAdjustmentComboBox.getSelectedItem());
		applicationGui.setComponentSizeAdjustment((Float) componentSizeAdjustmentComboBox.getSelectedItem());

		// The result of the save is the result of the whole update. The setters above have already
		// changed the in-memory settings even if the save fails.
		return applicationGui.saveSimulatorConfigurationFile();  //We store the new data
	}

	/**
	 * Checks if current default circuit file location type has changed
	 * @return	true if current default circuit file location type has changed, false otherwise
	 */
	protected boolean hasCurrentDefaultCircuitFileLocationTypeChanged() {
		// Enum constants are singletons, so identity comparison is enough here.
		return applicationGui.getCurrentDefaultCircuitFileLocationType() != (ApplicationGui.CircuitFileLocationTypes) circuitFileLocationTypeComboBox.getSelectedItem();
	}

	/**
	 * Checks if current custom circuit file directory has changed
	 * @return	true if current custom circuit file directory has changed, false otherwise
	 */
	protected boolean hasCustomCircuitFileDirectoryChanged() {
		// A null stored directory is treated like an empty one, so a blank or whitespace-only text
		// area does not count as a change.
		if(applicationGui.getCustomCircuitFileDirectory() == null) {
			return !customCircuitFileDirectoryTextArea.getText().trim().isEmpty();
		} else {
			return !applicationGui.getCustomCircuitFileDirectory().equals(customCircuitFileDirectoryTextArea.getText().trim());
		}

	}

	/**
	 * Checks if current default zoom scale has changed
	 * @return	true if current default zoom scale has changed, false otherwise
	 */
	protected boolean hasDefaultZoomScaleChanged() {
		// The typed text is parsed each time it is compared, so the result follows the field's
		// current contents.
		return applicationGui.getDefaultZoomScale() != getIntTextField(zoomScaleTextField);
	}

	/**
	 * Checks if current default grid visible field has changed
	 * @return	true if current default grid visible field has changed, false otherwise
	 */
	protected boolean hasDefaultGridVisibleChanged() {
		return applicationGui.getDefaultGridVisible() != gridCheckBox.isSelected();
	}

	/**
	 * Checks if current default auto start field has changed
	 * @return	true if current default auto start field has changed, false otherwise
	 */
	protected boolean hasDefaultAutoStartChanged() {
		return applicationGui.getDefaultAutoStart() != autoStartCheckBox.isSelected();
	}

	/**
	 * Checks if current default show connection colors has changed
	 * @return	true if current default show connection colors has changed, false otherwise
	 */
	protected boolean hasDefaultShowConnectionColorsChanged() {
		return applicationGui.getDefaultShowConnectionColors() != showConnectionColorsCheckBox.isSelected();
	}

	/**
	 * Checks if current default width has changed
	 * @return	true if current default width has changed, false otherwise
	 */
	protected boolean hasDefaultWidthChanged() {
		return applicationGui.getDefaultMainWindowWidthPercentage() != getIntTextField(defaultWidthTextField);
	}

	/**
	 * Checks if current default height has changed
	 * @return	true if current default height has changed, false otherwise
	 */
	protected boolean hasDefaultHeightChanged() {
		return applicationGui.getDefaultMainWindowHeightPercentage() != getIntTextField(defaultHeightTextField);
	}

	/**
	 * Checks if current font size adjustment has changed
	 * @return	true if current font size adjustment has changed, false otherwise
	 */
	protected boolean hasFontSizeAdjustmentChanged() {
		return applicationGui.getFontSizeAdjustment() != (Integer) fontSizeAdjustmentComboBox.getSelectedItem();
	}

	/**
	 * Checks if current component size adjustment has changed
	 * @return	true if current component size adjustment has changed, false otherwise
	 */
	protected boolean hasComponentSizeAdjustmentChanged() {
		return applicationGui.getComponentSizeAdjustment() != (Float) componentSizeAdjustmentComboBox.getSelectedItem();
	}

	/**
	 * Checks changes between simulator configuration file and actual fields, and colors according to result
	 */
	@Override
	public void checkChanges() {
		//We enable or disable browse and custom directory fields according to the type of default circuit file location
		browseButton.setEnabled(circuitFileLocationTypeComboBox.getSelectedItem() == ApplicationGui.CircuitFileLocationTypes.CUSTOM_LOCATION);
		// The custom directory text area and its browse button are usable only while the custom
		// location type is selected. They still keep their text when disabled.
		customCircuitFileDirectoryTextArea.setEnabled(circuitFileLocationTypeComboBox.getSelectedItem() == ApplicationGui.CircuitFileLocationTypes.CUSTOM_LOCATION);

		//We enable the reset simulator settings button if factory values are not being used in simulator properties or if there are changes
		resetSettingsButton.setEnabled(!applicationGui.areSimulatorSettingsFactoryValues() || areThereChanges());

		//We check changes in the GUI (if there is any difference between current combo boxes and text fields and the simulator configuration data)
		checkChangedComponentColors(circuitFileLocationTypeComboBox, hasCurrentDefaultCircuitFileLocationTypeChanged());
		// Text fields get a second flag for validity, so an invalid value can be coloured apart
		// from a merely changed one. Check boxes and combo boxes can only be changed, not invalid.
		checkComponentColors(customCircuitFileDirectoryTextArea, hasCustomCircuitFileDirectoryChanged(), isCustomCircuitFileDirectoryValid());
		checkComponentColors(zoomScaleTextField, hasDefaultZoomScaleChanged(), getApplicationController().isZoomScaleValid(getIntTextField(zoomScaleTextField)));
		checkChangedComponentColors(gridCheckBox, hasDefaultGridVisibleChanged());
		checkChangedComponentColors(autoStartCheckBox, hasDefaultAutoStartChanged());
		checkChangedComponentColors(showConnectionColorsCheckBox, hasDefaultShowConnectionColorsChanged());
		checkComponentColors(defaultWidthTextField, hasDefaultWidthChanged(), applicationGui.isDefaultMainWindowWidthPercentageValid(getIntTextField(defaultWidthTextField)));
		checkComponentColors(defaultHeightTextField, hasDefaultHeightChanged(), applicationGui.isDefaultMainWindowHeightPercentageValid(getIntTextField(defaultHeightTextField)));
		checkChangedComponentColors(fontSizeAdjustmentComboBox, hasFontSizeAdjustmentChanged());
		checkChangedComponentColors(componentSizeAdjustmentComboBox, hasComponentSizeAdjustmentChanged());

		// The superclass check runs last, after every field's colour has been set from the current
		// values.
		super.checkChanges();
	}

	/**
	 * Method that is called to check if there are changes between simulator configuration file and actual fields
	 * @return	true if there are changes between simulator configuration file and actual fields, false otherwise
	 */
	@Override
	protected boolean areThereChanges() {
		// Any single differing field counts as a change. The order only matters for
		// short-circuiting, since each check is a plain comparison.
		return super.areThereChanges() || hasCurrentDefaultCircuitFileLocationTypeChanged() || hasCustomCircuitFileDirectoryChanged()
				|| hasDefaultZoomScaleChanged() || hasDefaultGridVisibleChanged() || hasDefaultAutoStartChanged() || hasDefaultShowConnectionColorsChanged()
				|| hasDefaultWidthChanged() || hasDefaultHeightChanged() || hasFontSizeAdjustmentChanged() || hasComponentSizeAdjustmentChanged();
	}

	/**
	 * Checks if change in custom circuit file directory is valid
	 * @return	true if change in custom circuit file directory is valid, false otherwise
	 */
	protected boolean isCustomCircuitFileDirectoryValid() {
		String pathName = customCircuitFileDirectoryTextArea.getText().trim();
		
		// An empty path is accepted as valid, so the custom directory may be left unset.
		if(pathName.isEmpty()) {
			return true;
		} else {
			File file = new File(pathName);
			// A path that does not exist, or that names a regular file, is invalid and marks the
			// text area as wrong.
			return file.isDirectory() && file.exists();
		}
	}

	/**
	 * Method that is called to check if the current fields are valid
	 * @return	true if the current fields are valid, false otherwise
	 */
	@Override
	protected boolean areChangesValid() {
		// All fields must be valid together. An empty custom directory passes, but the three
		// numeric fields must each pass their own range checks.
		return super.areChangesValid() && isCustomCircuitFileDirectoryValid()
				&& getApplicationController().isZoomScaleValid(getIntTextField(zoomScaleTextField))
				&& applicationGui.isDefaultMainWindowWidthPercentageValid(getIntTextField(defaultWidthTextField))
				&& applicationGui.isDefaultMainWindowHeightPercentageValid(getIntTextField(defaultHeightTextField));
	}
}
