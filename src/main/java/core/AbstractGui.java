/*
 * Base dialog for editing one Element, plus static helpers for colors, icon file names, integer
 * lists, hexadecimal formatting, text-field parsing, file selection and message boxes. The
 * constructor puts a DynamicGroupLayoutPanel in the content pane, calls initComponents and packs.
 * When hasApplyCancelPanel is true, initComponents also adds an Apply & close / Apply / Cancel bar
 * and an Enter binding. Edits in checked text fields, text areas and combo boxes lead back to
 * checkChanges, which shows, enables and colors those buttons from the subclass's areThereChanges
 * and areChangesValid answers. The static applicationGui must be set through setApplicationGui
 * before dialogs with that bar, RealDimension or the screen-position helpers are used, because
 * they all read it.
 */
package core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import simGuis.NumberField;

public abstract class AbstractGui extends JDialog implements Globals {
	
	public static final String DECIMAL_RADIX = "Decimal";
	public static final String HEXADECIMAL_RADIX = "Hexadecimal";
	
	public static final Color HEADER_COLOR = new Color(220, 220, 220);
	public static final Color BACKGROUND_GRAY = new Color(240, 240, 240);
	public static final Color SELECTED_ROW_COLOR = new Color(210, 255, 210);
	
	/**
	 * Color names shared by the enums below. DEFAULT_COLOR has no Color and maps to null in
	 * BasicColors.getColor, and BLACK_WHITE exists only in the dot and bar icon sets.
	 */
	public static final String DEFAULT_COLOR = "Default";
	public static final String RED = "Red";
	public static final String ORANGE = "Orange";
	public static final String PINK = "Pink";
	public static final String GREEN = "Green";
	public static final String YELLOW = "Yellow";
	public static final String BLUE = "Blue";
	public static final String CYAN = "Cyan";
	public static final String MAGENTA = "Magenta";
	public static final String WHITE = "White";
	public static final String LIGHT_GRAY = "Light Gray";
	public static final String GRAY = "Gray";
	public static final String DARK_GRAY = "Dark Gray";
	public static final String BLACK = "Black";
	public static final String BLACK_WHITE = "Black_White";

	/**
	 * Position strings in the form BarColorIcons.getImageIconFileName takes as its second
	 * argument, where they become the last part of the file name; e.g. BAR_TOP with Red gives
	 * "bar_red_top.png".
	 */
	public static final String BAR_TOP = "top";
	public static final String BAR_RIGHT = "right";
	public static final String BAR_BOTTOM = "bottom";
	public static final String BAR_LEFT = "left";
	public static final String BAR_MIDDLE = "middle";
	public static final String BAR_DISABLED = "neutral";

	/**
	 * Maps the shared color names to AWT colors.
	 */
	public enum BasicColors {
		
		COLOR_RED(RED), COLOR_ORANGE(ORANGE), COLOR_PINK(PINK), COLOR_GREEN(GREEN), 
		COLOR_YELLOW(YELLOW), COLOR_BLUE(BLUE), COLOR_CYAN(CYAN), COLOR_MAGENTA(MAGENTA),
		COLOR_WHITE(WHITE), COLOR_LIGHT_GRAY(LIGHT_GRAY), 
		COLOR_GRAY(GRAY), COLOR_DARK_GRAY(DARK_GRAY), COLOR_BLACK(BLACK);

		private String colorName;
		
		/**
		 * Selectable names in display order, starting with DEFAULT_COLOR, which has no enum
		 * constant. getColorArray hands out this array itself, so a caller that writes into it
		 * changes it for every later caller.
		 */
		private final static String colorArray[] = {	DEFAULT_COLOR, RED, ORANGE, PINK, GREEN, YELLOW, BLUE, CYAN, 
				MAGENTA, WHITE,	LIGHT_GRAY, GRAY, DARK_GRAY, BLACK };

		BasicColors(String colorName) {
			
			this.colorName = colorName;
			
		}
		
		public String getColorName() {
			
			return colorName;
			
		}

		public static String[] getColorArray() {
			
			return colorArray;
			
		}

		/**
		 * Looks the name up with a string switch. DEFAULT_COLOR gives null, meaning no explicit
		 * color. An unknown name shows an internal error with a beep and also returns null. A null
		 * name throws NullPointerException from the switch.
		 */
		public static Color getColor(String colorName) {
			
			switch(colorName) {
			
			case DEFAULT_COLOR: return null;
			case RED: return Color.RED;
			case ORANGE: return Color.ORANGE;
			case PINK: return Color.PINK;
			case GREEN: return Color.GREEN;
			case YELLOW: return Color.YELLOW;
			case BLUE: return Color.BLUE;
			case CYAN: return Color.CYAN;
			case MAGENTA: return Color.MAGENTA;
			case WHITE: return Color.WHITE;
			case LIGHT_GRAY: return Color.LIGHT_GRAY;
			case GRAY: return Color.GRAY;
			case DARK_GRAY: return Color.DARK_GRAY;
			case BLACK: return Color.BLACK;
			default: {
				
				showInternalErrorMessageWithBeep("BasicColors: Color not found");

				return null;
				
			}
			
			}
			
		}
		
	}

	/**
	 * Color names that have a round dot icon; this set adds BLACK_WHITE and leaves out several
	 * BasicColors.
	 */
	public static enum DotColorIcons {
		
		DOT_RED(RED), DOT_GREEN(GREEN), DOT_YELLOW(YELLOW), DOT_BLUE(BLUE), DOT_MAGENTA(MAGENTA), DOT_GRAY(GRAY), DOT_BLACK(BLACK), 
		DOT_BLACK_WHITE(BLACK_WHITE);
		
		private String colorName;

		private final static String colorArray[] = {	RED, GREEN, YELLOW, BLUE, MAGENTA, GRAY, BLACK, BLACK_WHITE };

		DotColorIcons(String colorName) {
			
			this.colorName = colorName;
			
		}

		public String getColorName() {
			
			return colorName;
			
		}

		public static String[] getColorArray() {
			
			return colorArray;
			
		}
		
		/**
		 * Builds the dot icon name from the lowercased color name, e.g. "Black_White" becomes
		 * "dot_black_white-20.png", and passes it with the "dots" group to
		 * ApplicationGui.getImageIconFileName.
		 */
		public static String getImageIconFileName(String colorName) {
			
			return ApplicationGui.getImageIconFileName("dots", "dot_" + colorName.toLowerCase() + "-20.png");
			
		}
		
	}
	
	/**
	 * Button icon colors: the same as the dot set without BLACK_WHITE.
	 */
	public static enum ButtonColorIcons {
		
		BUTTON_RED(RED), BUTTON_GREEN(GREEN), BUTTON_YELLOW(YELLOW), BUTTON_BLUE(BLUE), BUTTON_MAGENTA(MAGENTA), BUTTON_GRAY(GRAY), BUTTON_BLACK(BLACK);
		
		private String colorName;

		private final static String colorArray[] = {	RED, GREEN, YELLOW, BLUE, MAGENTA, GRAY, BLACK };

		ButtonColorIcons(String colorName) {
			
			this.colorName = colorName;
			
		}

		public String getColorName() {
			
			return colorName;
			
		}

		public static String[] getColorArray() {
			
			return colorArray;

		}
		
		/**
		 * e.g. "Blue" gives "button_blue-20.png" in the "buttons" group.
		 */
		public static String getImageIconFileName(String colorName) {
			
			return ApplicationGui.getImageIconFileName("buttons", "button_" + colorName.toLowerCase() + "-20.png");
			
		}

	}
	
	/**
	 * Bar icon colors, with one file per color and position.
	 */
	public static enum BarColorIcons {
		
		BAR_RED(RED), BAR_GREEN(GREEN), BAR_YELLOW(YELLOW), BAR_BLUE(BLUE), BAR_MAGENTA(MAGENTA), BAR_GRAY(GRAY), BAR_BLACK(BLACK), 
		BAR_BLACK_WHITE(BLACK_WHITE);
		
		private String colorName;

		private final static String colorArray[] = {	RED, GREEN, YELLOW, BLUE, MAGENTA, GRAY, BLACK, BLACK_WHITE };

		BarColorIcons(String colorName) {
			
			this.colorName = colorName;
			
		}

		public String getColorName() {
			
			return colorName;
			
		}

		public static String[] getColorArray() {
			
			return colorArray;

		}
		
		/**
		 * The bar icon name joins the lowercase color and the position with no size suffix, e.g.
		 * ("Green", BAR_LEFT) gives "bar_green_left.png" in the "bars" group.
		 */
		public static String getImageIconFileName(String colorName, String position) {
			
			return ApplicationGui.getImageIconFileName("bars", "bar_" + colorName.toLowerCase() + "_" + position + ".png");
			
		}

	}

	/**
	 * Chooses the kind of dialog selectFilteredFile opens.
	 */
	public enum FileSelectionModes {OPEN_FILE, SAVE_FILE, SELECT_DIRECTORY};
	
	/**
	 * Background colors applied by checkChangedComponentColors, checkValidComponentColors and the
	 * three-argument checkComponentColors.
	 */
	public static final Color NON_CHANGED_COLOR = Color.WHITE;
	public static final Color CHANGED_COLOR = Color.YELLOW;
	public static final Color INVALID_COLOR = new Color(255, 150, 150);
	public static final Color VALID_COLOR = Color.WHITE;

	/**
	 * Action-map key shared by every Enter binding in this class.
	 */
	public static final String ENTER_ACTION = "enter";
	
	/**
	 * Single application window shared by all dialogs. It is the parent of message and file
	 * dialogs and the source of screen bounds and size scaling. It is static, so it is set once
	 * through setApplicationGui rather than per instance.
	 */
	public static ApplicationGui applicationGui = null;

	/**
	 * Element edited by this dialog, fixed at construction.
	 */
	private Element baseElement;
	
	private DynamicGroupLayoutPanel mainPanel;
	
	private JPanel applyCancelPanel;
	
	/**
	 * Created only when hasApplyCancelPanel is true; null otherwise.
	 */
	protected JButton applyCloseButton;
	protected JButton applyButton;
	protected JButton cancelButton;

	/**
	 * Passing a null Frame gives the dialog no owner frame. initComponents runs inside this
	 * constructor, so subclass overrides of it and of hasApplyCancelPanel execute before the
	 * subclass's own field initializers and constructor body.
	 */
	public AbstractGui(Element element, boolean modal, boolean horizontallyCentered, boolean verticallyCentered, boolean centeredWhenResizing) {
		
		super((Frame) null, modal);
		
		baseElement = element;
		
		// The base initComponents replaces this with DO_NOTHING_ON_CLOSE plus a listener that only
		// hides the dialog.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		mainPanel = new DynamicGroupLayoutPanel(horizontallyCentered, verticallyCentered);
		
		if (centeredWhenResizing) {

			// A GridBagLayout with default constraints keeps its single child at its preferred
			// size and centered when the dialog grows; subclasses can change that through
			// getGridBagConstraints.
			JPanel centeredPanel = new JPanel(new GridBagLayout());

			centeredPanel.add(mainPanel, getGridBagConstraints());

			getContentPane().add(centeredPanel, BorderLayout.CENTER);
			
		} else {
		
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			
		}
		
		initComponents();
		
		pack();
		
	}

	/**
	 * Instance accessor for the static applicationGui.
	 */
	public ApplicationGui getApplicationGui() {
		
		return applicationGui;
		
	}
	
	public static void setApplicationGui(ApplicationGui appGui) {
		
		applicationGui = appGui;
		
	}

	/**
	 * Needs applicationGui to be set; otherwise this throws NullPointerException.
	 */
	public ApplicationController getApplicationController() {
		
		return applicationGui.getApplicationController();
		
	}
	
	protected GridBagConstraints getGridBagConstraints() {
		
		return new GridBagConstraints();
		
	}
	
	/**
	 * Hook; returning true makes initComponents build the button bar. It is read once in the
	 * constructor and again on every checkChanges. If it changes from false to true later, the
	 * buttons are still null when checkChanges uses them.
	 */
	protected boolean hasApplyCancelPanel() {
		
		return false;
		
	}
	
	protected void initComponents() {
		
		// The window close box only hides the dialog, so the same instance and its state can be
		// shown again with setVisible(true).
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowAdapter() {
			
			public void windowClosing(WindowEvent evt) {
				
				setVisible(false);

			}
			
		});
				
		if(hasApplyCancelPanel()) {
			
			applyCloseButton = new JButton("Apply & close");
			
			// The apply buttons start disabled; checkChanges enables them once areThereChanges and
			// areChangesValid both hold.
			applyCloseButton.setEnabled(false);
			
			applyCloseButton.addActionListener(event -> applyCloseButtonPressed());
			
			applyButton = new JButton("Apply");
			
			applyButton.setEnabled(false);

			applyButton.addActionListener(event -> applyButtonPressed());

			cancelButton = new JButton("Cancel");
			
			cancelButton.addActionListener(event -> cancelButtonPressed());

			applyCancelPanel = new JPanel();
			
			applyCancelPanel.setLayout(new BoxLayout(applyCancelPanel, BoxLayout.LINE_AXIS));

			// The 10-unit margins are scaled through applicationGui.realComponentSize, like the
			// RealDimension gaps below; both need applicationGui to be set.
			applyCancelPanel.setBorder(BorderFactory.createEmptyBorder(applicationGui.realComponentSize(10), 
					applicationGui.realComponentSize(10), applicationGui.realComponentSize(10), applicationGui.realComponentSize(10)));

			// Right alignment

			applyCancelPanel.add(Box.createHorizontalGlue());

			applyCancelPanel.add(applyCloseButton);

			applyCancelPanel.add(Box.createRigidArea(new RealDimension(10, 0)));

			applyCancelPanel.add(applyButton);

			applyCancelPanel.add(Box.createRigidArea(new RealDimension(10, 0)));

			applyCancelPanel.add(cancelButton);

			getContentPane().add(applyCancelPanel, BorderLayout.PAGE_END);
			
			// Configure to handle ENTER key
			
			mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);

			// Enter pressed in any component inside mainPanel runs processENTERKey, unless that
			// component handles Enter in its own WHEN_FOCUSED map.
			mainPanel.getActionMap().put(ENTER_ACTION, new AbstractAction() {
				
				public void actionPerformed(ActionEvent evt) {

					processENTERKey();
					
				}
				
			});
			
		}
						
	}
	
	/**
	 * Runs the first button that is both enabled and visible, in the order Apply & close, Apply,
	 * Cancel. For example, with valid changes in simulation mode Apply & close is hidden, so Enter
	 * applies and keeps the dialog open. It must only be called when the button bar exists,
	 * because the buttons are used without null checks.
	 */
	public void processENTERKey() {
		
		if(applyCloseButton.isEnabled() && applyCloseButton.isVisible()) {
			
			applyCloseButtonPressed();
			
		} else if(applyButton.isEnabled() && applyButton.isVisible()) {
			
			applyButtonPressed();
			
		} else if(cancelButton.isEnabled() && cancelButton.isVisible()) {
			
			cancelButtonPressed();
			
		}
		
	}

	/**
	 * Re-evaluates the button state, then repacks so the dialog fits any components that changed.
	 */
	public void updateGui() {
		
		checkChanges();
		
		pack();
		
	}
	
	/**
	 * Hides the dialog only when updateElementData returns true, so an override can return false
	 * to keep it open.
	 */
	public void applyCloseButtonPressed() {

		if(updateElementData()) {
		
			setVisible(false);
			
		} 
	
	}

	public void applyButtonPressed() {

		updateElementData();

		// The refresh is queued on the event thread, so it runs after the current button event has
		// finished.
		SwingUtilities.invokeLater(() -> updateGui());	
				
	}

	// Cancel or close Gui
	
	public void cancelButtonPressed() {
				
		// With pending changes this reverts them and leaves the dialog open. It closes only when
		// nothing is changed, which matches the Cancel/Close label set in checkChanges.
		if (areThereChanges()) {
			
			cancelGuiChanges();
			
		} else {

			setVisible(false);
		}
		
	}

	/**
	 * Called by cancelButtonPressed only while areThereChanges is true; the dialog stays open
	 * afterwards.
	 */
	public abstract void cancelGuiChanges();
	
	/**
	 * Null and hidden components are ignored.
	 */
	public static void setFocusOn(JComponent comp) {
		
		if(comp != null && comp.isVisible()) {
			
			comp.requestFocusInWindow();
			
		}
		
	}

	/**
	 * The base version only flags the circuit as changed. Overrides can return false, which stops
	 * applyCloseButtonPressed from closing; applyButtonPressed ignores the result.
	 */
	protected boolean updateElementData() {
		
		Element.applicationController.markCircuitChanged();
		
		return true;
		
	}
	
	public DynamicGroupLayoutPanel getMainPanel() {
		
		return mainPanel;
		
	}
	
	protected Element getBaseElement() {
		
		return baseElement;
		
	}
	
	/**
	 * Showing the dialog refreshes the buttons and size first; hiding it skips the refresh.
	 */
	public void setVisible(boolean becomeVisible) {
		
		if(becomeVisible) updateGui();
		
		super.setVisible(becomeVisible);
		
	}
	
	/**
	 * Does nothing without the button bar. areThereChanges is called several times in one pass, so
	 * overrides should give the same answer on repeated calls.
	 */
	public void checkChanges() {
	
		if(hasApplyCancelPanel()) {

			// The whole bar is shown only when there are changes or in design mode.
			applyCancelPanel.setVisible(shouldApplyCancelPanelBeVisible());

			// Apply & close is offered only outside simulation mode; Apply is shown whenever
			// something has changed.
			applyCloseButton.setVisible(areThereChanges() && !Element.getApplicationController().isApplicationModeSimulation());

			applyButton.setVisible(areThereChanges());
			
			applyButton.setToolTipText("Apply changes and maintain dialog open");

			// Without changes, the button reads Close and is visible only in design mode.
			cancelButton.setVisible(areThereChanges() || Element.getApplicationController().isApplicationModeDesign());

			cancelButton.setText(areThereChanges() ? "Cancel" : "Close");
			
			cancelButton.setToolTipText(areThereChanges() ? "Cancel changes and maintain dialog open" : "Close dialog");

			// The enabled state is recomputed only when there are changes; without changes both
			// apply buttons are already hidden. Enabled apply buttons get the CHANGED_COLOR
			// background and disabled ones get NON_CHANGED_COLOR.
			if(areThereChanges()) {

				applyCloseButton.setEnabled(areThereChanges() && areChangesValid());

				checkChangedComponentColors(applyCloseButton, applyCloseButton.isEnabled());

				applyButton.setEnabled(areThereChanges() && areChangesValid());

				checkChangedComponentColors(applyButton, applyButton.isEnabled());

				applyCloseButton.setToolTipText(applyCloseButton.getToolTipText());
				
			} 

			pack();
		
		}

	}
	
	/**
	 * Default rule for the bar's visibility; overrides can keep the bar visible in other cases.
	 */
	protected boolean shouldApplyCancelPanelBeVisible() {
		
		return areThereChanges() || Element.getApplicationController().isApplicationModeDesign();
				
	}

	/**
	 * Hook; the base reports no changes, so a subclass that does not override it never shows the
	 * apply buttons.
	 */
	protected boolean areThereChanges() {

		return false;
		
	}
	
	/**
	 * Consulted only while there are changes; returning false keeps both apply buttons disabled.
	 */
	protected boolean areChangesValid() {
		
		return true;
		
	}
	
	/**
	 * Attaches a listener that reruns checkChanges on every insert, removal or attribute change.
	 * It then requests focus back on the same component, since checkChanges may repack the dialog.
	 * It returns the component it was given, so creation calls can be chained.
	 */
	public JTextComponent getCheckedTextComponent(JTextComponent textComponent) {
		
		textComponent.getDocument().addDocumentListener(new DocumentListener() {

			// gives notification that an attribute or set of attributes changed
			public void changedUpdate(DocumentEvent e) { 
		
				checkChanges();
				
				setFocusOn(textComponent);

			}

			// gives notification that there was a removal from the document
			public void removeUpdate(DocumentEvent e) {
				
				checkChanges();
				
				setFocusOn(textComponent);

			}

			// gives notification that there was an insert into the document
			public void insertUpdate(DocumentEvent e) {
				
				checkChanges();
				
				setFocusOn(textComponent);

			}

		});
		
		return textComponent;		
		
	}
	
	public JTextField getCheckedTextField(JTextField textField) {
		
		// The cast holds because getCheckedTextComponent returns its own argument.
		return (JTextField) getCheckedTextComponent(textField);
				
	}
	
	/**
	 * Plain text field registered for change checks.
	 */
	public JTextField createCheckedTextField(int alignment) {
		
		JTextField textField = new JTextField();
		
		textField.setHorizontalAlignment(alignment);
		
		return getCheckedTextField(textField);
		
	}

	/**
	 * NumberField built with radix 10; the hexadecimal variant below passes 16.
	 */
	public JTextField createCheckedDecimalField(int nDigits, int alignment) {
		
		return getCheckedTextField(new NumberField(0, 10, nDigits, alignment));
		
	}

	public JTextField createCheckedHexadecimalField(int nHexDigits, int alignment) {
		
		return getCheckedTextField(new NumberField(0, 16, nHexDigits, alignment));
		
	}

	public JScrollPane createCheckedScrollPane(java.awt.Component view, int verticalScrollBarPolicy, int horizontalScrollBarPolicy) {
		
		JScrollPane scrollPane = new JScrollPane(view, verticalScrollBarPolicy, horizontalScrollBarPolicy);
		
		// Any change in the viewport's view size or position repacks the dialog, so it grows or
		// shrinks with its scrolled content.
		scrollPane.getViewport().addChangeListener(event -> pack());
		
		return scrollPane;
		
	}
	
	public JScrollPane createCheckedScrollPane(java.awt.Component view) {
		
		return createCheckedScrollPane(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
	}
	
	/**
	 * Sets the background to one of the two colors, chosen by the condition.
	 */
	public static void checkComponentColors(JComponent component, boolean condition, Color conditionTrueColor, Color conditionFalseColor) {
		
		component.setBackground(condition ? conditionTrueColor : conditionFalseColor);
		
	}
	
	public static void checkValidComponentColors(JComponent component, boolean validCondition) {
		
		AbstractGui.checkComponentColors(component, validCondition, AbstractGui.VALID_COLOR, AbstractGui.INVALID_COLOR);

	}

	public static void checkChangedComponentColors(JComponent component, boolean changedCondition) {
		
		AbstractGui.checkComponentColors(component, changedCondition, AbstractGui.CHANGED_COLOR, AbstractGui.NON_CHANGED_COLOR);

	}

	/**
	 * Invalid wins over changed. An invalid value gets INVALID_COLOR whatever changedCondition is;
	 * a valid one is yellow when changed and white when not.
	 */
	public static void checkComponentColors(JComponent component, boolean changedCondition, boolean validCondition) {
		
		if(!validCondition) {
			
			component.setBackground(AbstractGui.INVALID_COLOR);
			
		} else {
			
			checkChangedComponentColors(component, changedCondition);
			
		}
		
	}

	/**
	 * Get integers in interval low, high
	 */
	public static Integer[] getIntegerArray(int low, int high, int step) {
		
		// The count is (high - low) / step + 1 with integer division, so high is included only
		// when it lies on the step grid; e.g. (2, 10, 3) gives three values: 2, 5, 8.
		int numberOfIntegers = (high - low) / step + 1;
		
		Integer array[] = new Integer[numberOfIntegers];
		
		for (int i = 0; i < numberOfIntegers; i++) {
			
			array[i] = low + i * step;
			
		}
		
		return array;
		
	}

	public static Integer[] getIntegerArray(int low, int high) {
		
		return getIntegerArray(low, high, 1);
		
	}

	/**
	 * Collects factor, 2·factor, 4·factor and so on while each is at most maxValue; e.g. (3, 20)
	 * counts 3, 6 and 12, stops at 24, and returns [3, 6, 12]. When factor already exceeds
	 * maxValue the count is zero and null is returned, not an empty array.
	 */
	public static Integer[] getIntegerPowerOf2ArrayFactor(int factor, int maxValue) {
		
		int count = 0;

		while ((1 << count) * factor <= maxValue) count++;

		if (count > 0) {
			
			Integer array[] = new Integer[count];
			
			for (int i = 0; i < count; i++) {
				
				array[i] = factor * Integer.valueOf(1 << i);
				
			}
			
			return array;

		} else {
			
			return null;
			
		}
	
	}

	/**
	 * Powers of two from 2^low to 2^high inclusive; e.g. (2, 4) gives [4, 8, 16].
	 */
	public static Integer[] getIntegerPowerOf2Array(int low, int high) {
		
		Integer array[] = new Integer[high - low + 1];
		
		for (int i = 0; i < high - low + 1; i++) {

			array[i] = (1 << (i + low));
			
		}
		
		return array;

	}

	/**
	 * Zero followed by 2^0 up to 2^maxExponent, so the array has maxExponent + 2 entries; e.g. 3
	 * gives [0, 1, 2, 4, 8].
	 */
	public static Integer[] getIntegerPowerOf2ArrayWithZero(int maxExponent) {
		
		Integer array[] = new Integer[maxExponent + 2];
		
		array[0] = 0;
		
		for(int i = 0; i <= maxExponent; i++) {
			
			array[i + 1] = 1 << i;
			
		}
		
		return array;
		
	}
	
	/**
	 * Four bits per hex digit, rounded up; e.g. 9 bits need ceil(2.25) = 3 digits.
	 */
	public static int getRequiredHexadecimalDigits(int nBits) {
		
		return (int) Math.ceil(nBits / 4.0);
		
	}

	// The Integer.toHexString() method return a string without the leading zeros, while the value stores allways all leading zeros.
	// For a 8-bit value, toHexString can return one or two characters, but the value has allways two hexadecimal characters,
	// one of them possibly being zero.

	public static String toHexString(int value) {

		// Uppercase. Negative values come out as all eight digits of their two's-complement form,
		// e.g. -1 gives "FFFFFFFF".
		return Integer.toHexString(value).toUpperCase();
	
	}	
	
	/**
	 * Appends an "H" suffix, except that when optionalH is set the values 0 to 9 get none; e.g. 7
	 * gives "7" and 10 gives "AH".
	 */
	public static String toHexString(int value, boolean optionalH) {
		
		if(optionalH && value >= 0 && value <= 9) {
			
			return toHexString(value);
			
		} else {

			return toHexString(value) + "H";
			
		}
		
	}
		
	/**
	 * Pads with leading zeros to the width needed for nBits, or keeps only the rightmost digits
	 * when the string is longer. For (-1, 8), "FFFFFFFF" has 8 digits and the width is 2, so
	 * substring(6) gives "FF"; (5, 12) gives "005".
	 */
	public static String toHexString(int value, int nBits) {
		
		int width = getRequiredHexadecimalDigits(nBits);

		String hexString = toHexString(value);
		
		int nLeadindZeroes = width - hexString.length();
		
		if(nLeadindZeroes < 0) {
			
			hexString = hexString.substring(-nLeadindZeroes);
			
		} else {

			for (int i = width - hexString.length(); i > 0; i--) {

				hexString = "0" + hexString;

			}
			
		}

		return hexString;
		
	}
	
	/**
	 * Same optional rule, but only for widths of one digit, and here the suffix is " H" with a
	 * space; e.g. (10, 8, true) gives "0A H" and (5, 4, true) gives "5".
	 */
	public static String toHexString(int value, int nBits, boolean optionalH) {
		
		if(optionalH && nBits <= 4 && value >= 0 && value <= 9) {
			
			return toHexString(value, nBits);
			
		} else {

			return toHexString(value, nBits) + " H";
			
		}
		
	}
		
	/**
	 * Adds a leading zero when the first character is a letter A to F, so the result never starts
	 * with a letter; e.g. 255 gives "FFH" and then "0FFH", while 18 gives "12H" unchanged.
	 */
	public static String toHexLiteralString(int value) {

		String hexLiteralString = toHexString(value, true);
				
		char c = hexLiteralString.charAt(0);
		
		if (c >= 'A' && c <= 'F') {

			return "0" + hexLiteralString;
			
		} else {
			
			return hexLiteralString;
			
		}
		
	}

	/**
	 * Same rule applied to the fixed-width form: (171, 8) gives "AB H" and then "0AB H", while
	 * (10, 8) already starts with a padding zero, "0A H".
	 */
	public static String toHexLiteralString(int value, int nBits) {

		String hexLiteralString = toHexString(value, nBits, true);
				
		char c = hexLiteralString.charAt(0);
		
		if (c >= 'A' && c <= 'F') {

			return "0" + hexLiteralString;
			
		} else {
			
			return hexLiteralString;
			
		}
		
	}

	/**
	 * Masks the value to its low maxBits bits before formatting; e.g. (-1, 8) masks to 255 and
	 * gives "0FFH".
	 */
	public static String toHexLiteralStringMaxBits(int value, int maxBits) {

		return toHexLiteralString(value & ((1 << maxBits) - 1));
			
	}
		
	/**
	 * "1 bit" is singular; any other count is plural, including "0 bits".
	 */
	public static String getNBitsString(int nBits) {
		
		return nBits + " bit" + (nBits == 1 ? "" : "s");
		
	}

	/**
	 * Decimal parse. Empty text, non-digits and values outside the int range all raise
	 * NumberFormatException and give false. This overload has no upper bound.
	 */
	public static boolean isValidIntTextField(JTextField textField, int minimumValue) {
		
		 try {
		
			 int value = Integer.parseInt(textField.getText());

			 if(value < minimumValue) return false;
			 
			 return true;
		
		 } catch (NumberFormatException e) {

			 return false;
			 
		 }
		
	}

	public static boolean isValidIntTextField(JTextField textField, int minimumValue, int maximumValue) {

		return isValidIntTextField(textField, minimumValue, maximumValue, 10);
		
	}

	/**
	 * Both bounds are inclusive; e.g. text "1F" with radix 16 is 31 and passes (0, 31, 16).
	 * Integer.parseInt rejects suffixes such as "H".
	 */
	public static boolean isValidIntTextField(JTextField textField, int minimumValue, int maximumValue, int radix) {
		
		 try {
				
			 int value = Integer.parseInt(textField.getText(), radix);

			 if(value < minimumValue || value > maximumValue) return false;
			 
			 return true;
		
		 } catch (NumberFormatException e) {

			 return false;
			 
		 }
		
	}

	public static int getIntTextField(JTextField textField) {

		return getIntTextField(textField, 10);

	}

	/**
	 * Unparsable text yields 0, which cannot be told apart from a real zero, so check with
	 * isValidIntTextField first when that matters.
	 */
	protected static int getIntTextField(JTextField textField, int radix) {
		
		 try {
				
			 return Integer.parseInt(textField.getText(), radix);
		
		 } catch (NumberFormatException e) {

			 return 0;
			 
		 }
			
	}
	
	/**
	 * A null model gives an empty box. Enter pressed while the box has focus runs the dialog's
	 * processENTERKey, which needs the button bar.
	 */
	public <E> JComboBox<E> getNewComboBox(E[] model) {

		JComboBox<E> comboBox = model == null ? new JComboBox<>() : new JComboBox<>(model);
		
		// Configure to handle ENTER key
		
		comboBox.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);

		comboBox.getActionMap().put(ENTER_ACTION, new AbstractAction() {
			
			public void actionPerformed(ActionEvent evt) {

				processENTERKey();
				
			}
			
		});

		return comboBox;
		
	}
	
	public <E> JComboBox<E> getNewCenteredComboBox(E[] model) {

		// The cast below assumes the renderer is a JLabel, which holds for Swing's default
		// combo-box renderer.
		JComboBox<E> comboBox = getNewComboBox(model);
		
		((JLabel) comboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		
		return comboBox;

	}
	
	/**
	 * Returns the bounds of the first screen device whose default-configuration bounds contain the
	 * point, or null when the point lies on no screen.
	 */
	public static Rectangle getScreenOf(int x, int y) {
		
		GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		
		for (int i = 0; i < graphicsDevices.length; i++) {
			
			Rectangle graphicsDeviceBounds = graphicsDevices[i].getDefaultConfiguration().getBounds();
			
			if (graphicsDeviceBounds.contains(x, y)) return graphicsDeviceBounds;
			
		}
		
		return null;
		
	}
	
	/**
	 * Window position relative to the screen that holds the application window;
	 * setAbsoluteLocation performs the reverse conversion.
	 */
	public static int getXRelative(Window window) {
		
		Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();

		return window.getX() - (int) currentScreenBounds.getX();
		
	}
	
	public static int getYRelative(Window window) {
		
		Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();

		return window.getY() - (int) currentScreenBounds.getY();
		
	}
	
	/**
	 * Converts a screen-relative position back to absolute coordinates on the application window's
	 * current screen.
	 */
	public void setAbsoluteLocation(int xRelative, int yRelative, boolean screenHasChanged) {
		
		Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();

		int screenWidth = (int) currentScreenBounds.getWidth();
		int screenHeight = (int) currentScreenBounds.getHeight();
		
		// The margin is three times the top inset, taken as the part of the window kept on screen.
		int minimumVisibleSide = 3 * getInsets().top;
		
		// x may run partly off either side but leaves at least the margin visible. y stays between
		// 0 and one margin above the bottom. For example, with screen width 1920, top inset 30 and
		// width 400, the margin is 90 and x is clamped to [-310, 1831].
		xRelative = Math.max(minimumVisibleSide - getWidth(), Math.min(xRelative, screenWidth - minimumVisibleSide + 1));
		yRelative = Math.max(0, Math.min(yRelative, screenHeight - minimumVisibleSide + 1));
		
		// After a screen change the window is clamped to lie wholly inside the new screen when it
		// fits; a larger window is placed at the left or top edge.
		if (screenHasChanged) {
		
			xRelative = Math.max(0, Math.min(xRelative, screenWidth - getWidth() + 1));
			yRelative = Math.max(0, Math.min(yRelative, screenHeight - getHeight() + 1));

		}
		
		setLocation((int) currentScreenBounds.getX() + xRelative, (int) currentScreenBounds.getY() + yRelative);
		
	}
	
	/**
	 * Dimension whose width and height are scaled through applicationGui.realComponentSize.
	 */
	public static class RealDimension extends Dimension {
		
		public RealDimension(int width, int height) {
			
			super(applicationGui.realComponentSize(width), applicationGui.realComponentSize(height));
			
		}
		
	}
	
	/**
	 * Inner class, so its listeners can call the enclosing dialog's checkChanges and
	 * processENTERKey.
	 */
	public class CheckedTextArea extends JTextArea {
		
		public CheckedTextArea(String text, int rows, int columns, boolean wrap, boolean wordWrap) {
			
			super(text, rows, columns);

			setLineWrap(wrap);
			
			setWrapStyleWord(wordWrap);
			
			// Each edit first runs the processTextAreaNewText hook, so a subclass can react to the
			// new text before checkChanges reads the change state. It then requests focus back on
			// the area.
			getDocument().addDocumentListener(new DocumentListener() {

				// gives notification that an attribute or set of attributes changed
				public void changedUpdate(DocumentEvent e) { 
					
					processTextAreaNewText();

					checkChanges();
					
					setFocusOn(CheckedTextArea.this);

				}

				// gives notification that there was a removal from the document
				public void removeUpdate(DocumentEvent e) {
					
					processTextAreaNewText();

					checkChanges();
					
					setFocusOn(CheckedTextArea.this);

				}

				// gives notification that there was an insert into the document
				public void insertUpdate(DocumentEvent e) {
					
					processTextAreaNewText();

					checkChanges();
					
					setFocusOn(CheckedTextArea.this);

				}

			});
			
			// Configure to handle ENTER key
			
			getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);

			// This binding in the area's own WHEN_FOCUSED map takes precedence over the text
			// area's default Enter handling. Enter therefore does not insert a line break; it goes
			// to processTextAreaENTERKey instead.
			getActionMap().put(ENTER_ACTION, new AbstractAction() {
				
				public void actionPerformed(ActionEvent evt) {

					processTextAreaENTERKey();
					
				}
				
			});

			// Calls the focus-lost hook, which is empty by default.
			addFocusListener(new FocusAdapter() {
				
				public void focusLost(FocusEvent e) {
					
					processTextAreaFocusLost();
					
				}
				
			});

		}
		
		/**
		 * Hook that does nothing unless a subclass of the area overrides it.
		 */
		public void processTextAreaNewText() {}
		
		public void processTextAreaENTERKey() {
		
			processENTERKey();
			
		}
		
		public void processTextAreaFocusLost() {}
		
		/**
		 * Makes the protected JTextArea.getColumnWidth callable from outside.
		 */
		public int getColumnWidth() {
			
			return super.getColumnWidth();
			
		}
				
	}
	
	/**
	 * Dialog title used when no filter is given.
	 */
	protected static final String SELECT_DIRECTORY_OR_FILE = "Select directory or file";

	/**
	 * Returns the text after the last dot, without the dot; e.g. "data.txt" gives "txt". A null
	 * path or one with no dot gives "".
	 */
	public static String getFileExtension(String pathname) {
		
		if(pathname == null) {
			
			return "";
			
		}

		int lastIndex = pathname.lastIndexOf('.');
		
		return lastIndex < 0 ? "" : pathname.substring(lastIndex + 1);
	
	}
	
	public static File selectFilteredFile(String startingDirectoryPathname, String filePathname, FileSelectionModes mode, 
			FileNameExtensionFilter filter) {
		
		// A null file name falls back to the starting directory; otherwise the name is resolved
		// against the directory and made absolute.
		if(filePathname == null) return selectFilteredFile(startingDirectoryPathname, mode, filter);

		return selectFilteredFile(new File(startingDirectoryPathname, filePathname).getAbsolutePath(), mode, filter);
	
	}

	/**
	 * Returns the chosen file, or null when the starting path is null, the user cancels, an opened
	 * file or directory does not exist, or, in the JFileChooser branch, an overwrite is declined.
	 * IS_WINDOWS selects a Swing JFileChooser; other systems use the native AWT FileDialog.
	 */
	public static File selectFilteredFile(String startingDirectoryOrFilePathname, FileSelectionModes mode, FileNameExtensionFilter filter) {

		if (startingDirectoryOrFilePathname == null) return null;
		
		File startingFile = new File(startingDirectoryOrFilePathname);
	
		int userOption;
		
		if (IS_WINDOWS) {
			
			JFileChooser fileChooser = new JFileChooser(startingFile);
		
			fileChooser.setMultiSelectionEnabled(false);
			
			// A filter restricts the listed files; without one only the title is set.
			if (filter != null) {
				
				fileChooser.setFileFilter(filter);

			} else {
				
				fileChooser.setDialogTitle(SELECT_DIRECTORY_OR_FILE);
				
			}
			
			if (startingFile.exists()) {
				
				fileChooser.ensureFileIsVisible(startingFile);
				
			}

			switch (mode) {
			
				case OPEN_FILE: {

					// If startingFile is a file, it is preselected
					
					if (startingFile.isFile()) {

						fileChooser.setSelectedFile(startingFile);

					}

					userOption = fileChooser.showOpenDialog(applicationGui);

					if (userOption != JFileChooser.APPROVE_OPTION) return null;

					File selectedFile = fileChooser.getSelectedFile();
					
					// The chooser accepts typed names, so existence is checked again.
					if (!selectedFile.exists()) {

						showErrorMessage("Selected file does not exist", "File system error");

						return null;

					}
					
					return selectedFile;

				}
				
				case SAVE_FILE: {
					
					// startingFile is always preselected
					
					fileChooser.setSelectedFile(startingFile);

					userOption = fileChooser.showSaveDialog(applicationGui);

					if (userOption != JFileChooser.APPROVE_OPTION) return null;

					File selectedFile = fileChooser.getSelectedFile();

					// Asks before overwriting an existing regular file; any answer but Yes returns
					// null.
					if (selectedFile != null && selectedFile.exists() && selectedFile.isFile()) {

						int userChoice = JOptionPane.showConfirmDialog(applicationGui, "The file already exists. Overwrite it?", "Warning", 
								JOptionPane.YES_NO_OPTION);

						if (userChoice != JOptionPane.YES_OPTION) return null;

					}

					return selectedFile;

				}
				
				case SELECT_DIRECTORY: {

					fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

					userOption = fileChooser.showOpenDialog(applicationGui);

					if (userOption != JFileChooser.APPROVE_OPTION) return null;

					File selectedFile = fileChooser.getSelectedFile();

					if (!selectedFile.exists()) {

						showErrorMessage("Selected directory does not exist", "File system error");

						return null;

					}
					
					return selectedFile;
				
				}

				default: return null;

			}

		}

		// FileDialog offers only LOAD and SAVE, so SELECT_DIRECTORY opens a LOAD dialog. When a
		// filter is given, the name filter below then lists only directories.
		FileDialog fileDialog = new FileDialog(applicationGui, (filter == null ? SELECT_DIRECTORY_OR_FILE : filter.getDescription()), 
				mode == AbstractGui.FileSelectionModes.SAVE_FILE ? FileDialog.SAVE : FileDialog.LOAD);
		
		// If startingFile is a directory, it is opened; otherwise, use the directory and preselects the file
		
		if (startingFile.isDirectory()) {
			
			fileDialog.setDirectory(startingDirectoryOrFilePathname);
		
		} else {
			
			fileDialog.setDirectory(startingFile.getParent());

			fileDialog.setFile(startingFile.getName());
			
		}
		
		if (filter != null) {

			// Extensions are compared case-insensitively with a leading dot; e.g. extension "txt"
			// accepts "NOTES.TXT".
			fileDialog.setFilenameFilter((dir, name) -> {
				
				if (mode == AbstractGui.FileSelectionModes.SELECT_DIRECTORY) {
					
					return new File(dir, name).isDirectory();

				} else {

					String[] extensions = filter.getExtensions();

					for (String ext : extensions) {

						if (name.toLowerCase().endsWith("." + ext.toLowerCase())) {

							return true;

						}

					}

				}
				
				return false;
				
			});
			
		}
		
		// FileDialog is modal, so this call blocks until the user closes it.
		fileDialog.setVisible(true);
		
		String fileName = fileDialog.getFile();
		
		// A null file name means the user cancelled.
		if (fileName == null) return null;

		File selectedFile = new File(fileDialog.getDirectory(), fileName);
	
		// Save may name a new file, so existence is checked only for open and directory modes. No
		// overwrite prompt is shown in this branch.
		if (mode != AbstractGui.FileSelectionModes.SAVE_FILE && !selectedFile.exists()) {

			showErrorMessage("Selected file or directory does not exist", "File system error");

			return null;

		}

		return selectedFile;

	}
	
	/**
	 * Beeps first when asked, then shows the message box on the event thread.
	 */
	private static void safeMessageDialog(String message, String title, int messageType, boolean beep) {
		
		if(beep) Toolkit.getDefaultToolkit().beep();
		
		// On the event dispatch thread, the dialog is shown from a new thread to avoid blocking on invokeAndWait
		
		 if (javax.swing.SwingUtilities.isEventDispatchThread()) {
				
			 // A caller on the event thread returns at once and does not wait for the box to be
			 // dismissed.
			 new Thread(() -> displayMessageDialog(message, title, messageType)).start();
				
		 } else {
				 
			 // From any other thread, the caller blocks until the user dismisses the box.
			 displayMessageDialog(message, title, messageType);
				
		 }
		
	}
	
	 /**
	  * Exceptions from invokeAndWait are only printed, so the message may never appear.
	  */
	 private static void displayMessageDialog(String message, String title, int messageType) {
		 
		 try {
			 
			javax.swing.SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(applicationGui, message, title, messageType));

		} catch (InvocationTargetException | InterruptedException e) {
			
			e.printStackTrace();
			
		}
		 
	 }
	
	public static void showInformationMessage(String message, String title) {

		safeMessageDialog(message, title, JOptionPane.INFORMATION_MESSAGE, false);
		
	}
	
	public static void showInformationMessageWithBeep(String message, String title) {

		safeMessageDialog(message, title, JOptionPane.INFORMATION_MESSAGE, true);
		
	}

	public static void showErrorMessage(String message, String title) {
		
		safeMessageDialog(message, title, JOptionPane.ERROR_MESSAGE, false);
		
	}
	
	public static void showErrorMessageWithBeep(String message, String title) {
		
		safeMessageDialog(message, title, JOptionPane.ERROR_MESSAGE, true);
		
	}
	
	/**
	 * Uses the fixed title "Internal error"; the WithBeep variants sound the system beep before
	 * the box appears.
	 */
	public static void showInternalErrorMessage(String message) {
		
		safeMessageDialog(message, "Internal error", JOptionPane.ERROR_MESSAGE, false);
		
	}
	
	public static void showInternalErrorMessageWithBeep(String message) {
		
		safeMessageDialog(message, "Internal error", JOptionPane.ERROR_MESSAGE, true);
		
	}
	
}
