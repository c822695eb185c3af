package simGuis;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ProgramBlock;
import compiler.ProgramBlock.ProgramCommandTypes;

import core.Globals;
import core.ModuleProcessor;
import core.ModuleProcessor.ProgramTableModel;
import core.ModuleProcessor.ProgramTableModel.ProgramViews;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import toolbars.SimulationToolBarProcessor;

/**
 * Simulation window of a processor. Below the toolbar it shows, on the left, the registers (built
 * by each processor) and the symbols of the loaded program and, in the centre, the program file and
 * the listing of the program in one of four views, with the next instruction highlighted and a
 * column where breakpoints are toggled. The program file shown is the current one, which Reload
 * loads again; it becomes the saved program file of the module only when the changes are applied,
 * in the same way as the auto start and external clock options.
 */
@SuppressWarnings("serial")
public abstract class SimGuiModuleProcessor extends SimGuiModuleToolBar {

	/** Highlights of a register field whose value has changed in the last refresh. */
	public static final int NO_HIGHLIGHT = 0;
	/**
	 * These values index HIGHLIGHT_COLORS, so they must stay 0, 1 and 2 in this order.
	 */
	public static final int WEAK_HIGHLIGHT = 1;
	public static final int STRONG_HIGHLIGHT = 2;
	/** Background of a changed register field, indexed by its highlight (none for NO_HIGHLIGHT). */
	protected static final Color[] HIGHLIGHT_COLORS = { null, new Color(235, 255, 235), SELECTED_ROW_COLOR };

	protected static final String PROGRAM_VIEW_TOOL_TIP = "View of the program listing";
	protected static final String TEXT_ENCODING_TOOL_TIP = "Text encoding with which the source program is read";
	protected static final String PROGRAM_VALID_TOOL_TIP = "Program file (loaded)";
	protected static final String PROGRAM_NOT_VALID_TOOL_TIP = "Program file (not loaded)";
	protected static final String NO_PROGRAM_FILE_TEXT = "None";

	/**
	 * Saved binaries get the same "cod" extension, so this filter also finds them for Load bin.
	 */
	protected static final FileNameExtensionFilter BINARY_CODE_FILE_FILTER = new FileNameExtensionFilter("Binary code files", "cod");

	/** Texts of the breakpoint column: code breakpoint and data breakpoints. */
	protected static final String CODE_BREAKPOINT_TEXT = "\u25CF";
	/**
	 * If an address has several kinds of breakpoint, getBreakpointText shows only one, checking
	 * code first, then RW, R and W.
	 */
	protected static final String DATA_READ_WRITE_BREAKPOINT_TEXT = "RW";
	protected static final String DATA_READ_BREAKPOINT_TEXT = "R";
	protected static final String DATA_WRITE_BREAKPOINT_TEXT = "W";

	/**
	 * Kind of the source column of the source only view. The other columns have as kind their
	 * index in the views with source and code.
	 */
	protected static final int SOURCE_COLUMN_KIND = 6;
	/** Preferred widths of the program listing columns, indexed by column kind. */
	protected static final int[] PROGRAM_COLUMN_WIDTHS = { 45, 60, 25, 100, 70, 160, 400 };

	// Preferred sizes of the views
	protected static final int PROGRAM_VIEW_WIDTH = 500;
	/**
	 * These sizes are passed through RealDimension rather than used as raw pixels.
	 */
	protected static final int PROGRAM_VIEW_HEIGHT = 400;
	protected static final int SYMBOLS_VIEW_WIDTH = 260;
	protected static final int SYMBOLS_VIEW_HEIGHT = 150;

	/*
	 * Fields are set in initComponents, which runs inside the superclass constructor, so they carry
	 * no initializers.
	 */

	/** Program file that (re)loads, shown in the window; the module keeps the saved one. */
	protected String currentProgramFilePathName;
	protected JLabel programFilePathLabel;
	protected JScrollPane programFilePathScrollPane;
	/** View and text encoding components, shown only with a valid program. */
	protected JPanel programInfoComponentsPanel;
	protected JComboBox<ProgramViews> programViewComboBox;
	protected JComboBox<String> textEncodingComboBox;
	/** True while the text encoding combo box is set from the program, not by the user. */
	protected boolean updatingTextEncodingComponents;
	protected JLabel loadingBannerLabel;
	protected ProgramTable programTable;
	protected JScrollPane programTableScrollPane;
	protected SortableTable symbolTable;

	/** The PC register field, made by the subclasses in getNewRegistersView. */
	protected JTextField registerPCTextField;
	protected List<RegisterTextField> registerTextFieldList;
	/** True while refreshing the registers that changed, which are then highlighted. */
	protected boolean highlightRegisterChanges;
	/** PC value last shown. */
	protected int guiRegisterPC;

	/** Timer that starts the next step in auto step mode. */
	protected Timer autoStepTimer;

	public SimGuiModuleProcessor(ModuleProcessor module) {
		super(module);
	}

	@Override
	public ModuleProcessor getBaseModule() {
		return (ModuleProcessor) super.getBaseModule();
	}

	@Override
	public SimulationToolBarProcessor getNewSimulationToolBar() {
		return new SimulationToolBarProcessor(this);
	}

	@Override
	public SimulationToolBarProcessor getSimulationToolBar() {
		return (SimulationToolBarProcessor) super.getSimulationToolBar();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		ModuleProcessor module = getBaseModule();

		// With a BorderLayout the program view takes the space the side panels leave, and
		// subclasses may add panels at the sides.
		getMainPanel().setLayout(new BorderLayout());
		// The current path starts equal to the saved one, so no change is reported until a load
		// changes it.
		currentProgramFilePathName = module.getProgramFilePathName();
		registerTextFieldList = new ArrayList<>();
		// The delay given here is never used: startAutoStepTimer sets the initial delay before
		// every restart. With repeats off, each start gives exactly one step.
		autoStepTimer = new Timer(0, event -> autoStepSimulation());
		autoStepTimer.setRepeats(false);

		JPanel registersSymbolsPanel = new JPanel(new BorderLayout());
		// The registers view must exist before any refresh, since it sets registerPCTextField.
		registersSymbolsPanel.add(getNewRegistersView(), BorderLayout.PAGE_START);
		registersSymbolsPanel.add(getNewSymbolsView(), BorderLayout.CENTER);
		getMainPanel().add(registersSymbolsPanel, BorderLayout.BEFORE_LINE_BEGINS);
		getMainPanel().add(getNewProgramView(), BorderLayout.CENTER);
	}

	/**
	 * Create the panel with the registers of the processor, shown at the top of the left side. It
	 * must set registerPCTextField.
	 */
	public abstract JPanel getNewRegistersView();

	/**
	 * Create the view of the symbols of the loaded program, shown below the registers.
	 */
	public JComponent getNewSymbolsView() {
		// Sortable, with no row selection; modelRow -> false means no symbol row is ever
		// highlighted.
		symbolTable = new SortableTable(getBaseModule().getSymbolModel(), true, false,
				new int[] { 70, 120, 60 },
				new String[] { "Value of the symbol", "Name of the symbol", "Type of the symbol" },
				new int[] { SwingConstants.CENTER, SwingConstants.LEADING, SwingConstants.CENTER },
				new int[] { SwingConstants.CENTER, SwingConstants.LEADING, SwingConstants.CENTER },
				modelRow -> false);
		JScrollPane symbolsScrollPane = new JScrollPane(symbolTable);
		symbolsScrollPane.setPreferredSize(new RealDimension(SYMBOLS_VIEW_WIDTH, SYMBOLS_VIEW_HEIGHT));
		symbolsScrollPane.setBorder(BorderFactory.createTitledBorder("Symbols"));
		return symbolsScrollPane;
	}

	/**
	 * Create the view of the program: program file, view and text encoding, and the listing.
	 */
	public JComponent getNewProgramView() {
		// Program file: a long path scrolls instead of widening the window
		programFilePathLabel = new JLabel(NO_PROGRAM_FILE_TEXT);
		// A JLabel paints its background only when opaque, so without this a change color set on
		// the path would not show.
		programFilePathLabel.setOpaque(true);
		programFilePathScrollPane = new JScrollPane(programFilePathLabel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		programFilePathScrollPane.setBorder(BorderFactory.createEmptyBorder());
		JPanel programFilePanel = new JPanel(new BorderLayout(5, 0));
		programFilePanel.add(new JLabel("Program file:"), BorderLayout.LINE_START);
		programFilePanel.add(programFilePathScrollPane, BorderLayout.CENTER);

		programViewComboBox = getNewCenteredComboBox(ProgramViews.values());
		programViewComboBox.setToolTipText(PROGRAM_VIEW_TOOL_TIP);
		// programTable is assigned further down; the listener only reads it when fired, after
		// construction.
		programViewComboBox.addActionListener(event -> programTable.refreshCurrentProgramView());
		textEncodingComboBox = getNewComboBox(Globals.JVM_CHARSETS.keySet().toArray(new String[0]));
		textEncodingComboBox.setToolTipText(TEXT_ENCODING_TOOL_TIP);
		// Events raised while the program sets the combo box are ignored inside
		// textEncodingAction.
		textEncodingComboBox.addActionListener(event -> textEncodingAction());
		programInfoComponentsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		programInfoComponentsPanel.add(new JLabel("View"));
		programInfoComponentsPanel.add(programViewComboBox);
		programInfoComponentsPanel.add(new JLabel("Text encoding"));
		programInfoComponentsPanel.add(textEncodingComboBox);

		loadingBannerLabel = new JLabel("Loading program...");
		loadingBannerLabel.setForeground(Color.RED);
		loadingBannerLabel.setVisible(false);

		JPanel programInfoPanel = new JPanel(new BorderLayout(5, 5));
		programInfoPanel.add(programFilePanel, BorderLayout.PAGE_START);
		programInfoPanel.add(programInfoComponentsPanel, BorderLayout.CENTER);
		programInfoPanel.add(loadingBannerLabel, BorderLayout.LINE_END);

		programTable = new ProgramTable(getBaseModule().getProgramTableModel());
		programTableScrollPane = new JScrollPane(programTable);
		programTableScrollPane.setPreferredSize(new RealDimension(PROGRAM_VIEW_WIDTH, PROGRAM_VIEW_HEIGHT));
		// Must come after programTableScrollPane is built, since the path pane's width is capped
		// by it.
		updateSizeProgramFilePathScrollPane();

		JPanel programViewPanel = new JPanel(new BorderLayout(0, 5));
		programViewPanel.setBorder(BorderFactory.createTitledBorder("Program"));
		programViewPanel.add(programInfoPanel, BorderLayout.PAGE_START);
		programViewPanel.add(programTableScrollPane, BorderLayout.CENTER);
		return programViewPanel;
	}

	/**
	 * Adds a register to a panel: a label with its name and a hexadecimal field. A value typed in
	 * the field is written to the processor through the setter when ENTER is pressed or the field
	 * loses the focus.
	 *
	 * @param highlight NO_HIGHLIGHT, WEAK_HIGHLIGHT or STRONG_HIGHLIGHT, for a field whose value
	 *        changes in a refresh
	 * @return the register field
	 */
	public JTextField addRegister(JPanel panel, String registerName, int highlight, int nDigits, String initialText,
			IntConsumer setter) {
		JLabel registerLabel = new JLabel(registerName + ":");
		registerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(registerLabel);

		RegisterTextField registerTextField = new RegisterTextField(nDigits, highlight);
		registerTextField.setText(initialText);
		// ENTER and focus loss both write. writeRegister skips unedited text, so once a refresh
		// has shown the register again, the next focus loss writes nothing.
		registerTextField.addActionListener(event -> writeRegister(registerTextField, nDigits, setter));
		registerTextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				writeRegister(registerTextField, nDigits, setter);
			}
		});
		panel.add(registerTextField);
		// Every field is kept here so each refresh can clear its highlight.
		registerTextFieldList.add(registerTextField);
		return registerTextField;
	}

	/**
	 * Writes the value typed in a register field, if it was edited. An invalid value is not
	 * written, and the fields then show the processor registers again.
	 */
	protected void writeRegister(RegisterTextField registerTextField, int nDigits, IntConsumer setter) {
		if (!registerTextField.isEdited())
			return;

		// The value may keep the H suffix that the field shows
		String text = registerTextField.getText().trim().toUpperCase();
		if (text.endsWith("H"))
			text = text.substring(0, text.length() - 1).trim();
		try {
			// parseInt accepts a sign, so "-1" parses and the range test rejects it. With nDigits
			// 4 the limit is 1L << 16 = 65536, so FFFF passes and 10000 does not. The long shift
			// keeps nDigits 8 valid, and values above 7FFFFFFF already fail in parseInt.
			int value = Integer.parseInt(text, 16);
			if (value < 0 || value >= 1L << (4 * nDigits))
				throw new NumberFormatException();
			// The processor thread changes the registers under this lock
			synchronized (getBaseModule().getProcessorStateLock()) {
				setter.accept(value);
			}
		} catch (NumberFormatException e) {
			UIManager.getLookAndFeel().provideErrorFeedback(registerTextField);
		}
		// Both paths end in a full refresh, which rewrites the fields without highlighting.
		refreshGuiComponents(true);
	}

	/**
	 * Shows the processor state, under the processor state lock.
	 */
	@Override
	public void refreshGuiComponents(boolean fullRefresh) {
		synchronized (getBaseModule().getProcessorStateLock()) {
			refreshGuiComponentsWithLock(fullRefresh);
		}
	}

	/**
	 * Shows the processor state; subclasses extend it with their registers. Only the registers
	 * that change in a refresh that is not full are highlighted, until the next refresh.
	 */
	protected void refreshGuiComponentsWithLock(boolean fullRefresh) {
		ModuleProcessor module = getBaseModule();

		// Highlights last exactly one refresh: all are cleared here, and only a partial refresh
		// sets new ones as fields change.
		highlightRegisterChanges = !fullRefresh;
		for (RegisterTextField registerTextField : registerTextFieldList)
			registerTextField.clearHighlight();

		int pc = module.getProgramCounter();
		// On a partial refresh the PC field and the scroll position change only when the PC moved,
		// so a listing the user scrolled away stays put until then.
		if (fullRefresh || guiRegisterPC != pc) {
			guiRegisterPC = pc;
			registerPCTextField.setText(toHexString(pc, module.getAddressNBits(), false));
			programTable.showAddress(pc);
		}
		// Always repainted, because breakpoints and the next instruction row are read when
		// painted.
		programTable.refresh();
	}

	@Override
	public void updateGui() {
		ModuleProcessor module = getBaseModule();

		// Shows the clock in use, which may differ from the saved setting that checkChanges
		// compares against.
		getSimulationToolBar().setExternalClockSelected(module.isCurrentClockExternal());
		getSimulationToolBar().checkEnableBreakpointComponents();
		updateProgramFilePathLabel(module.isLoadedProgramValid());
		setProgramInfoComponentsVisible(module.isLoadedProgramValid());
		super.updateGui();
	}

	@Override
	public void setSuspended(boolean suspend) {
		super.setSuspended(suspend);
		// The PC can be typed in only while the window is not suspended.
		registerPCTextField.setEditable(!suspend);
		// Leaving the suspension restores the toolbar from the status, which leaves out the
		// breakpoint components.
		if (!suspend)
			getSimulationToolBar().checkEnableBreakpointComponents();
	}

	@Override
	public void checkChanges() {
		JCheckBox externalClockCheckBox = getSimulationToolBar().getExternalClockCheckBox();
		// The comparison is with the saved setting, not the clock currently in use.
		boolean externalClockChanged = externalClockCheckBox.isSelected() != getBaseModule().isClockExternal();

		// Like the other toolbar options, the checkbox is drawn opaque and colored only while changed
		externalClockCheckBox.setOpaque(externalClockChanged);
		checkChangedComponentColors(externalClockCheckBox, externalClockChanged);
		checkChangedComponentColors(programFilePathLabel, hasProgramFilePathNameChanged());
		super.checkChanges();
	}

	@Override
	public boolean areThereChanges() {
		// Unsaved changes are a different clock choice, a different program path, or anything the
		// superclass or extensions report.
		return getSimulationToolBar().getExternalClockCheckBox().isSelected() != getBaseModule().isClockExternal()
				|| hasProgramFilePathNameChanged() || super.areThereChanges();
	}

	@Override
	public boolean updateElementData() {
		getBaseModule().setClockExternal(getSimulationToolBar().getExternalClockCheckBox().isSelected());
		// The current path becomes the saved program file only here, when the changes are applied.
		getBaseModule().setProgramFilePathName(currentProgramFilePathName);
		return super.updateElementData();
	}

	@Override
	public void cancelGuiChanges() {
		ModuleProcessor module = getBaseModule();

		// Cancelling puts the checkbox, the clock in use and the shown path back to the saved
		// values, so checkChanges then finds nothing changed.
		getSimulationToolBar().setExternalClockSelected(module.isClockExternal());
		module.setCurrentClockExternal(module.isClockExternal(), false);
		updateGuiLoadedProgramPathName(module.getProgramFilePathName());
		super.cancelGuiChanges();
	}

	protected boolean hasProgramFilePathNameChanged() {
		// An empty path stands for no program file and is shown as "None".
		return !currentProgramFilePathName.equals(getBaseModule().getProgramFilePathName());
	}

	// ----------------------------------------------------------------------------------------------
	// Program file and program information, also updated from the simulation thread
	// ----------------------------------------------------------------------------------------------

	/**
	 * Runs a change of the components in the Swing thread, now if called from it.
	 */
	protected static void runOnEventThread(Runnable action) {
		// Calls from the simulation thread are queued. On the Swing thread the action runs at
		// once, so it is finished before the caller's next line.
		if (SwingUtilities.isEventDispatchThread())
			action.run();
		else
			SwingUtilities.invokeLater(action);
	}

	public String getCurrentProgramFilePathName() {
		return currentProgramFilePathName;
	}

	public void updateGuiLoadedProgramPathName(String programFilePathName) {
		// The field is set on the caller's thread before the label update is queued, so
		// getCurrentProgramFilePathName returns the new path at once.
		currentProgramFilePathName = programFilePathName;
		runOnEventThread(() -> {
			programFilePathLabel.setText(getProgramFilePathText());
			updateSizeProgramFilePathScrollPane();
			checkChanges();
		});
	}

	/**
	 * Shows the current program file, in red when the program is not loaded.
	 */
	public void updateProgramFilePathLabel(boolean programValid) {
		runOnEventThread(() -> {
			programFilePathLabel.setText(getProgramFilePathText());
			programFilePathLabel.setForeground(programValid ? Color.BLACK : Color.RED);
			programFilePathLabel.setToolTipText(programValid ? PROGRAM_VALID_TOOL_TIP : PROGRAM_NOT_VALID_TOOL_TIP);
			updateSizeProgramFilePathScrollPane();
		});
	}

	protected String getProgramFilePathText() {
		return currentProgramFilePathName.isEmpty() ? NO_PROGRAM_FILE_TEXT : currentProgramFilePathName;
	}

	/**
	 * Sizes the program file pane to its path, but no wider than the listing, so a long path
	 * scrolls instead of widening the window.
	 */
	public void updateSizeProgramFilePathScrollPane() {
		Dimension labelSize = programFilePathLabel.getPreferredSize();
		// The height leaves room for the horizontal scroll bar so it does not cover the path.
		// Example: a 300 pixel path beside a 500 pixel listing gets 300; an 800 pixel one gets 500
		// and scrolls.
		int height = labelSize.height + programFilePathScrollPane.getHorizontalScrollBar().getPreferredSize().height;
		programFilePathScrollPane.setPreferredSize(
				new Dimension(Math.min(labelSize.width, programTableScrollPane.getPreferredSize().width), height));
		programFilePathScrollPane.revalidate();
	}

	public void setProgramInfoComponentsVisible(boolean visible) {
		runOnEventThread(() -> programInfoComponentsPanel.setVisible(visible));
	}

	/**
	 * Shows the text encoding of a loaded program, which becomes the current one of the module. Only a
	 * program read from its source file can be read again with another encoding.
	 */
	public void updateTextEncodingComponents(CompiledProgram compiledProgram) {
		// The module's encoding changes only when the program reports the encoding of its source;
		// otherwise the combo box shows the encoding already kept.
		if (compiledProgram != null && compiledProgram.getSourceTextEncoding() != null)
			getBaseModule().setTextEncoding(compiledProgram.getSourceTextEncoding());
		runOnEventThread(() -> {
			// setSelectedItem fires an action event, and this flag keeps textEncodingAction from
			// reading the source again.
			updatingTextEncodingComponents = true;
			textEncodingComboBox.setSelectedItem(getBaseModule().getTextEncoding());
			updatingTextEncodingComponents = false;
			// A program without a source file name, such as one loaded from binary code, cannot be
			// read with another encoding.
			textEncodingComboBox.setEnabled(compiledProgram != null && compiledProgram.getSourceFileName() != null);
		});
	}

	/**
	 * Reads the source program again with the text encoding selected. If it cannot be read with it,
	 * it is read again with the previous one.
	 */
	protected void textEncodingAction() {
		ModuleProcessor module = getBaseModule();
		CompiledProgram compiledProgram = module.getProgramTableModel().getCompiledProgram();
		String encoding = (String) textEncodingComboBox.getSelectedItem();

		// Also returns when the selection already equals the module's encoding, so selecting the
		// same item does nothing.
		if (updatingTextEncodingComponents || compiledProgram == null || encoding.equals(module.getTextEncoding()))
			return;
		if (compiledProgram.readSourceWithTextEncoding(encoding)) {
			module.setTextEncoding(encoding);
		} else {
			showErrorMessage("The source program cannot be read with the " + encoding + " text encoding.", "Text encoding error");
			// Reads the source back with the module's encoding, which is still the previous one,
			// and reselects it in the combo box.
			compiledProgram.readSourceWithTextEncoding(module.getTextEncoding());
			updateTextEncodingComponents(compiledProgram);
		}
		// The number of source lines may have changed
		programTable.getModel().fireTableDataChanged();
	}

	public void showLoadingBanner() {
		runOnEventThread(() -> loadingBannerLabel.setVisible(true));
	}

	public void hideLoadingBanner() {
		runOnEventThread(() -> loadingBannerLabel.setVisible(false));
	}

	/**
	 * The module keeps the same program table model all its life, the one the table shows, so the
	 * table is only refreshed.
	 */
	public void updateProgramTable(ModuleProcessor.ProgramTableModel programTableModel) {
		runOnEventThread(() -> programTable.refresh());
	}

	/**
	 * The module keeps the same symbol table model all its life, the one the table shows, so the
	 * table is only refreshed.
	 */
	public void updateSymbolTable(ModuleProcessor.SymbolTableModel symbolTableModel) {
		runOnEventThread(() -> symbolTable.refresh(false));
	}

	public ProgramTable getProgramTable() {
		return programTable;
	}

	// ----------------------------------------------------------------------------------------------
	// Toolbar actions
	// ----------------------------------------------------------------------------------------------

	public void loadSourceAction(ActionEvent event) {
		ModuleProcessor module = getBaseModule();
		File sourceFile = selectFilteredFile(module.getCurrentProgramFileDirectory(), FileSelectionModes.OPEN_FILE,
				module.getSourceFileNameExtensionFilter());
		// Null when the user cancels the dialog.
		if (sourceFile != null)
			loadProgram(sourceFile.getAbsolutePath());
	}

	public void reloadAction(ActionEvent event) {
		// A null path means the current program file is loaded again.
		loadProgram(null);
	}

	public void loadBinAction(ActionEvent event) {
		File binaryCodeFile = selectFilteredFile(getBaseModule().getCurrentProgramFileDirectory(), FileSelectionModes.OPEN_FILE,
				BINARY_CODE_FILE_FILTER);
		if (binaryCodeFile != null)
			loadProgram(binaryCodeFile.getAbsolutePath());
	}

	/**
	 * Loads a program file, or reloads the current one for a null path name. An executing processor
	 * is stopped first.
	 */
	protected void loadProgram(String programFilePathName) {
		ModuleProcessor module = getBaseModule();

		// While executing, a request is passed to stopAndPerform that repeats this call with the
		// same path.
		if (module.isExecuting())
			stopAndPerform(request -> loadProgram(programFilePathName));
		else if (programFilePathName == null)
			module.reloadProgram(false);
		else
			module.loadProgram(programFilePathName, false);
	}

	/**
	 * Compiles a source program without loading it. The compiler shows the errors; a program without
	 * errors may be saved as a binary code file, which Load bin loads.
	 */
	public void checkSourceAction(ActionEvent event) {
		ModuleProcessor module = getBaseModule();
		File sourceFile = selectFilteredFile(module.getCurrentProgramFileDirectory(), FileSelectionModes.OPEN_FILE,
				module.getSourceFileNameExtensionFilter());
		if (sourceFile == null)
			return;

		CompiledProgram compiledProgram = module.compileProgramFile(sourceFile);
		// A null result counts as a program with errors, and saving is not offered.
		if (compiledProgram != null && JOptionPane.showConfirmDialog(this,
				"The source program has no errors.\nSave its binary code to a file?", "Check source",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			saveBinaryCode(compiledProgram, sourceFile);
	}

	protected void saveBinaryCode(CompiledProgram compiledProgram, File sourceFile) {
		String sourceFilePathName = sourceFile.getAbsolutePath();
		// The suggested name swaps the source file's last extension for ".cod", e.g. /p/prog.asm
		// gives /p/prog.cod; the source path must contain a dot.
		File binaryCodeFile = selectFilteredFile(sourceFilePathName.substring(0, sourceFilePathName.lastIndexOf('.')) + ".cod",
				FileSelectionModes.SAVE_FILE, BINARY_CODE_FILE_FILTER);
		if (binaryCodeFile == null)
			return;

		try {
			// The binary code file is written as pretty-printed UTF-8 JSON.
			JsonGenerator jGen = new JsonFactory().createGenerator(binaryCodeFile, JsonEncoding.UTF8);
			jGen.useDefaultPrettyPrinter();
			compiledProgram.save(jGen);
			jGen.close();
		} catch (IOException e) {
			showErrorMessage(e.getMessage(), "File system error while saving a binary code file");
		}
	}

	public void refreshAction(ActionEvent event, boolean selected) {
		getBaseModule().setGuiRefreshEnabled(selected);
		// A full refresh, so the registers and listing catch up with any changes made while
		// refreshing was off.
		refreshGuiComponents(true);
	}

	public void deleteAllBreakpoints() {
		getBaseModule().deleteAllBreakpoints();
		// Repaints the listing so the removed breakpoints disappear from it.
		programTable.refresh();
	}

	// ----------------------------------------------------------------------------------------------
	// Auto step
	// ----------------------------------------------------------------------------------------------

	public boolean isAutoStep() {
		return getSimulationToolBar().isAutoStep();
	}

	public int getAutoStepDelay() {
		return getSimulationToolBar().getSelectedAutoStepPeriodMillis();
	}

	public boolean shouldIgnoreBreakpoints() {
		return getSimulationToolBar().shouldIgnoreBreakpoints();
	}

	/**
	 * Steps again after the delay; the processor calls it when a step of an auto step finishes.
	 */
	public void startAutoStepTimer(int delay) {
		autoStepTimer.setInitialDelay(delay);
		// With repeats off, restart fires once after delay milliseconds and cancels any step still
		// waiting.
		autoStepTimer.restart();
	}

	public void stopAutoStepTimer() {
		autoStepTimer.stop();
	}

	/**
	 * Next step of an auto step, while the processor is still stepping.
	 */
	public void autoStepSimulation() {
		// A timer tick that arrives after the processor has stopped stepping does nothing.
		if (getBaseModule().isStepping())
			stepSimulation();
	}

	/**
	 * Expands the tabs of a source line to the tab spaces of the processor.
	 */
	protected String expandTabs(String text) {
		// nTabSpaces must be at least 1. Stops are counted from the start of the line and a tab
		// always adds at least one space: with 4, "ab\tc" becomes "ab  c" and "abcd\tx" becomes
		// "abcd    x".
		int nTabSpaces = getBaseModule().getNTabSpaces();
		StringBuilder line = new StringBuilder();

		for (char c : text.toCharArray()) {
			if (c == '\t') {
				do
					line.append(' ');
				while (line.length() % nTabSpaces != 0);
			} else {
				line.append(c);
			}
		}
		return line.toString();
	}

	// ==============================================================================================

	/**
	 * Register field. In a refresh that is not full, a new value gets the highlight color of the
	 * register, which the next refresh clears.
	 */
	protected class RegisterTextField extends JTextField {

		private Color highlightColor;
		/** Text last set by the gui; any other text has been typed in. */
		private String shownText;

		public RegisterTextField(int nDigits, int highlight) {
			// Room for the H suffix after the digits
			super(nDigits + 2);
			setHorizontalAlignment(JTextField.CENTER);
			// highlight must be 0, 1 or 2. NO_HIGHLIGHT maps to null, so such a field is never
			// colored.
			highlightColor = HIGHLIGHT_COLORS[highlight];
		}

		@Override
		public void setText(String text) {
			// Highlights only text that differs from what the GUI last showed, and only during a
			// partial refresh.
			if (highlightRegisterChanges && highlightColor != null && !text.equals(shownText))
				setBackground(highlightColor);
			shownText = text;
			super.setText(text);
		}

		public boolean isEdited() {
			// Text typed back to the shown value counts as unedited and is not written.
			return !getText().equals(shownText);
		}

		public void clearHighlight() {
			// Restores the look and feel's default field background.
			setBackground(UIManager.getColor("TextField.background"));
		}
	}

	/**
	 * Table with the listing of the loaded program, in the view selected. Its cells are taken from
	 * the program table model of the processor when they are painted, so a repaint shows the
	 * current breakpoints and next instruction. A click in the breakpoint column toggles the
	 * breakpoint of the row.
	 */
	public class ProgramTable extends JTable {

		public ProgramTable(ProgramTableModel programTableModel) {
			super(programTableModel);
			// A fixed width font keeps the expanded tabs of the source lines aligned
			setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
			// The row height is the font height plus 2 pixels.
			setRowHeight(getFontMetrics(getFont()).getHeight() + 2);
			setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			setShowVerticalLines(false);
			setRowSelectionAllowed(false);
			getTableHeader().setReorderingAllowed(false);
			setDefaultRenderer(Object.class, new ProgramCellRenderer());
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent event) {
					int row = rowAtPoint(event.getPoint());
					// Comparing column kinds rather than indexes finds the breakpoint column in
					// every view; rowAtPoint gives -1 below the last row.
					if (row >= 0 && getColumnKind(columnAtPoint(event.getPoint())) == ProgramTableModel.SC_BREAKPOINT_COLUMN_INDEX)
						toggleBreakpoint(row);
				}
			});
		}

		@Override
		public ProgramTableModel getModel() {
			return (ProgramTableModel) super.getModel();
		}

		/** The values are read when painted. */
		public void refresh() {
			repaint();
		}

		/**
		 * Applies the view selected to the model, which rebuilds the columns; called also when a new
		 * program is loaded, whose model starts in the source only view.
		 */
		public void refreshCurrentProgramView() {
			// The model's view changes at once on the caller's thread; the new columns and the
			// scroll to the next instruction follow on the Swing thread.
			getModel().setCurrentProgramView((ProgramViews) programViewComboBox.getSelectedItem());
			runOnEventThread(() -> {
				getModel().fireTableStructureChanged();
				showAddress(getBaseModule().getAddressOfInstructionToExecuteNext());
			});
		}

		@Override
		public void tableChanged(TableModelEvent event) {
			super.tableChanged(event);
			// A new view gets new columns, which get their widths here
			if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
				for (int column = 0; column < getColumnCount(); column++)
					getColumnModel().getColumn(column).setPreferredWidth(
							applicationGui.realComponentSize(PROGRAM_COLUMN_WIDTHS[getColumnKind(column)]));
			}
		}

		/**
		 * Kind of a column of the current view: its index in the views with source and code, or
		 * SOURCE_COLUMN_KIND.
		 */
		protected int getColumnKind(int column) {
			switch (getModel().getCurrentProgramView()) {
			case SOURCE_ONLY_VIEW:
				// In the source only view the source column maps to SOURCE_COLUMN_KIND (6) and the
				// others keep their index. In the code only view column 0 is kind 1, and so on.
				return column == ProgramTableModel.SO_SOURCE_COLUMN_INDEX ? SOURCE_COLUMN_KIND : column;
			case CODE_ONLY_VIEW:
				return column + 1;
			default:
				return column;
			}
		}

		/**
		 * Index of the command of a row, among all the commands of the program, or -1 if the row shows
		 * only source. In the source only view, it is the first command of the line.
		 */
		protected int getCommandIndex(int row) {
			// The command arrays exist only once a program with commands is loaded
			return getModel().getAllCommandContainerBlocksArray() == null ? -1 : getModel().getAllCommandsIndexFromRow(row);
		}

		/**
		 * Type of the command of a row that can hold a breakpoint at the address of the row, or null
		 * if there is none.
		 */
		protected ProgramCommandTypes getBreakpointCommandType(int row) {
			int commandIndex = getCommandIndex(row);
			// A negative index marks a row with only source, which can hold no breakpoint.
			if (commandIndex < 0)
				return null;

			ProgramBlock block = getModel().getAllCommandContainerBlocksArray()[commandIndex];
			int indexInBlock = getModel().getAllCommandIndexInBlockArray()[commandIndex];
			// The command index picks, from parallel arrays, the block and the command's position
			// in it.
			return block.getFirstCommandSupportsBreakpoints(block.getAddressesArray()[indexInBlock],
					block.getSourceLineNumbersArray()[indexInBlock], indexInBlock);
		}

		protected void toggleBreakpoint(int row) {
			ProgramCommandTypes commandType = getBreakpointCommandType(row);
			if (commandType != null) {
				// The toolbar is checked again because a breakpoint may now exist or be gone.
				getBaseModule().toggleBreakpoint(getModel().getCommandAddress(getCommandIndex(row)), commandType.supportsCodeBreakpoints());
				getSimulationToolBar().checkEnableBreakpointComponents();
				refresh();
			}
		}

		/**
		 * Whether the next instruction is shown: while the processor is not running, or while its gui
		 * is refreshed.
		 */
		protected boolean isNextInstructionShown() {
			// While running with refresh off, the next instruction is neither highlighted nor
			// scrolled to.
			return getBaseModule().isGuiRefreshActive() || !getBaseModule().isRunningOrWaiting();
		}

		/** Scrolls the listing to the row of an address, while the next instruction is shown. */
		public void showAddress(int address) {
			int row = getModel().getRowFromAddress(address);
			// getRowFromAddress may give a row outside the table, e.g. -1, and such a row is
			// skipped.
			if (row >= 0 && row < getRowCount() && isNextInstructionShown())
				scrollRectToVisible(getCellRect(row, 0, true));
		}

		protected String getCellText(int row, int columnKind) {
			ProgramTableModel model = getModel();
			CompiledProgram compiledProgram = model.getCompiledProgram();
			// With no program loaded, every cell is empty.
			if (compiledProgram == null)
				return "";

			int commandIndex = getCommandIndex(row);
			switch (columnKind) {
			case ProgramTableModel.SC_LINE_COLUMN_INDEX:
				// The views with source and code number only their source rows
				return model.isCurrentViewSourceOnly() || commandIndex < 0 ? String.valueOf(model.getSourceLineFromRow(row)) : "";
			case SOURCE_COLUMN_KIND:
				return expandTabs(compiledProgram.getSourceTextLine(row + 1));
			case ProgramTableModel.SC_ADDRESS_COLUMN_INDEX:
				// Commands whose type hides the address show none.
				return commandIndex < 0 || model.getCommandType(commandIndex).shouldHideAddress() ? ""
						: getBaseModule().getAddressHexString(model.getCommandAddress(commandIndex));
			case ProgramTableModel.SC_BREAKPOINT_COLUMN_INDEX:
				return getBreakpointText(row);
			case ProgramTableModel.SC_LABEL_COLUMN_INDEX:
				// A source row has its whole line here, painted over the code columns
				if (commandIndex < 0)
					return expandTabs(compiledProgram.getSourceTextLine(model.getSourceLineFromRow(row)));
				int labelIndex = model.getCommandLabelIndex(commandIndex);
				// A label index outside the symbol table gives an empty label.
				return labelIndex >= 0 && labelIndex < compiledProgram.getNSymbols() ? compiledProgram.getSymbolNamesArray()[labelIndex] : "";
			case ProgramTableModel.SC_MNEMONIC_COLUMN_INDEX:
				return commandIndex < 0 ? "" : getBaseModule().getDisassembledMnemonic(model.getAllCommandContainerBlocksArray()[commandIndex],
						model.getAllCommandIndexInBlockArray()[commandIndex]);
			case ProgramTableModel.SC_OPERANDS_COLUMN_INDEX:
				return commandIndex < 0 ? "" : getBaseModule().getDisassembledOperands(model.getAllCommandContainerBlocksArray()[commandIndex],
						model.getAllCommandIndexInBlockArray()[commandIndex]);
			}
			return "";
		}

		protected String getBreakpointText(int row) {
			if (getBreakpointCommandType(row) == null)
				return "";

			ModuleProcessor module = getBaseModule();
			int address = getModel().getCommandAddress(getCommandIndex(row));
			if (module.isBreakpointCode(address))
				return CODE_BREAKPOINT_TEXT;
			if (module.isBreakpointDataReadWrite(address))
				return DATA_READ_WRITE_BREAKPOINT_TEXT;
			if (module.isBreakpointDataRead(address))
				return DATA_READ_BREAKPOINT_TEXT;
			if (module.isBreakpointDataWrite(address))
				return DATA_WRITE_BREAKPOINT_TEXT;
			return "";
		}

		/** A breakpoint is drawn red if it is in effect, gray if disabled or ignored. */
		protected boolean isBreakpointInEffect(int row) {
			return getBreakpointCommandType(row) != null && !shouldIgnoreBreakpoints()
					&& getBaseModule().isBreakpointEnabled(getModel().getCommandAddress(getCommandIndex(row)));
		}

		/**
		 * In the views with source and code, a source row shows its line across the label, mnemonic
		 * and operands columns, painted over them.
		 */
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			ProgramViews programView = getModel().getCurrentProgramView();
			// The source only and code only views have no source rows to span.
			if (programView == ProgramViews.SOURCE_ONLY_VIEW || programView == ProgramViews.CODE_ONLY_VIEW)
				return;

			Rectangle clip = g.getClipBounds();
			// firstRow is -1 when the clip starts below the rows, so nothing is drawn. lastRow is
			// -1 when the clip ends below them, so drawing runs to the last row.
			int firstRow = rowAtPoint(clip.getLocation());
			int lastRow = rowAtPoint(new Point(clip.x, clip.y + clip.height - 1));
			if (firstRow < 0)
				return;
			if (lastRow < 0)
				lastRow = getRowCount() - 1;
			for (int row = firstRow; row <= lastRow; row++) {
				if (getCommandIndex(row) < 0) {
					// Assumes the label, mnemonic and operands columns are adjacent with index
					// equal to kind, as in the views with source and code.
					Rectangle lineRect = getCellRect(row, ProgramTableModel.SC_LABEL_COLUMN_INDEX, false)
							.union(getCellRect(row, ProgramTableModel.SC_OPERANDS_COLUMN_INDEX, false));
					// The label cell of a source row already holds the whole line and the row's
					// background.
					Component renderer = prepareRenderer(getCellRenderer(row, ProgramTableModel.SC_LABEL_COLUMN_INDEX), row,
							ProgramTableModel.SC_LABEL_COLUMN_INDEX);
					Graphics lineGraphics = g.create(lineRect.x, lineRect.y, lineRect.width, lineRect.height);
					// The renderer is sized to the whole span so the line is not cut off at the
					// label column's width.
					renderer.setSize(lineRect.width, lineRect.height);
					renderer.paint(lineGraphics);
					// The graphics made by create must be disposed here.
					lineGraphics.dispose();
				}
			}
		}

		protected class ProgramCellRenderer extends DefaultTableCellRenderer {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				int columnKind = getColumnKind(column);
				boolean nextInstructionRow = isNextInstructionShown()
						&& row == getModel().getRowFromAddress(getBaseModule().getAddressOfInstructionToExecuteNext());

				// The renderer keeps the background set here for its unselected cells
				setBackground(nextInstructionRow ? SELECTED_ROW_COLOR : null);
				// The model value is replaced by getCellText, and selection and focus styling are
				// never applied.
				super.getTableCellRendererComponent(table, getCellText(row, columnKind), false, false, row, column);
				if (columnKind == ProgramTableModel.SC_BREAKPOINT_COLUMN_INDEX)
					setForeground(isBreakpointInEffect(row) ? Color.RED : Color.GRAY);
				else
					setForeground(table.getForeground());
				// Columns up to the breakpoint kind are centred and later ones aligned to the
				// leading edge, so this depends on the kind order.
				setHorizontalAlignment(columnKind <= ProgramTableModel.SC_BREAKPOINT_COLUMN_INDEX ? SwingConstants.CENTER : SwingConstants.LEADING);
				return this;
			}
		}
	}

	/**
	 * Table of a sortable table model of the processor, such as the symbols. Each column has a
	 * preferred width, a header tool tip and alignments of header and cells; the rows for which
	 * rowHighlight holds are highlighted. The models do not tell of their changes, so the table is
	 * refreshed by the gui.
	 */
	public class SortableTable extends JTable {

		public SortableTable(ModuleProcessor.SortableTableModel tableModel, boolean sortable, boolean rowSelectionAllowed,
				int[] columnWidths, String[] headerToolTips, int[] headerAlignments, int[] cellAlignments,
				ModuleProcessor.SortableTableRowHighlight rowHighlight) {
			super(tableModel);
			setAutoCreateRowSorter(sortable);
			setRowSelectionAllowed(rowSelectionAllowed);
			// Header tool tips are taken by view column, which matches the model column because
			// reordering is turned off.
			setTableHeader(new JTableHeader(getColumnModel()) {
				@Override
				public String getToolTipText(MouseEvent event) {
					int column = columnAtPoint(event.getPoint());
					return column < 0 ? null : headerToolTips[column];
				}
			});
			getTableHeader().setReorderingAllowed(false);

			TableCellRenderer headerRenderer = getTableHeader().getDefaultRenderer();
			DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {
					// The renderer keeps the background set here for its unselected cells
					setBackground(rowHighlight.shouldHighlightRow(table.convertRowIndexToModel(row)) ? SELECTED_ROW_COLOR : null);
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					setHorizontalAlignment(cellAlignments[column]);
					return this;
				}
			};
			// The width, tool tip and alignment arrays must have an entry for every model column.
			for (int column = 0; column < getColumnCount(); column++) {
				int headerAlignment = headerAlignments[column];
				TableColumn tableColumn = getColumnModel().getColumn(column);
				tableColumn.setPreferredWidth(applicationGui.realComponentSize(columnWidths[column]));
				tableColumn.setCellRenderer(cellRenderer);
				tableColumn.setHeaderRenderer((table, value, isSelected, hasFocus, row, viewColumn) -> {
					Component header = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, viewColumn);
					((JLabel) header).setHorizontalAlignment(headerAlignment);
					return header;
				});
			}
		}

		/** Column by which the rows are ordered when a sort is forced, or -1 for none. */
		public int getDefaultOrderingColumn() {
			// With -1 a forced sort does nothing; subclasses override it to sort.
			return -1;
		}

		/**
		 * Shows the current values. A new number of rows updates the whole table; otherwise the rows
		 * keep their order, unless a sort by the default ordering column is forced.
		 */
		public void refresh(boolean sort) {
			ModuleProcessor.SortableTableModel tableModel = (ModuleProcessor.SortableTableModel) getModel();

			// A changed row count needs a full data change. Otherwise rows are only marked
			// updated, which by the row sorter's default does not re-sort them.
			if (getRowCount() != tableModel.getRowCount())
				tableModel.fireTableDataChanged();
			else if (getRowCount() > 0)
				tableModel.fireTableRowsUpdated(0, getRowCount() - 1);
			if (sort && getRowSorter() != null && getDefaultOrderingColumn() >= 0)
				getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(getDefaultOrderingColumn(), SortOrder.ASCENDING)));
		}

		/**
		 * Refreshes the table, updating all of it for a full refresh, and scrolls to a row of the
		 * model.
		 */
		public void showModelRow(int modelRow, boolean fullRefresh, boolean sort) {
			if (fullRefresh)
				((ModuleProcessor.SortableTableModel) getModel()).fireTableDataChanged();
			refresh(sort);
			if (modelRow >= 0 && modelRow < getModel().getRowCount()) {
				// convertRowIndexToView gives -1 for a row the sorter does not show.
				int viewRow = convertRowIndexToView(modelRow);
				if (viewRow >= 0)
					scrollRectToVisible(getCellRect(viewRow, 0, true));
			}
		}
	}
}
