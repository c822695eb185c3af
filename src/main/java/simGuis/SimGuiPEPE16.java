package simGuis;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;

import extensions.memories.ModuleExtensionDirectMappedCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import modules.ModulePEPE16;
import modules.ModulePEPE16.ProcessContext;
import modules.ModulePEPE16.ProcessDefinitionTableModel;
import modules.ModulePEPE16.ProcessStateTableModel;
import modules.ModulePEPE16.ProcessSummaryTableModel;

/**
 * Swing view of a ModulePEPE16. It adds a current-process panel, a registers and flags view, and a
 * tabbed panel for processes, cache and auxiliary registers. Fields named gui* hold the values
 * last drawn, so a refresh only touches widgets whose value changed unless a full refresh is asked
 * for.
 */
public class SimGuiPEPE16 extends SimGuiModuleMultiCycleProcessor {

	/** Preferred width for Process-related tables. */
	protected static final int PROCESS_TABLE_PREFERRED_WIDTH = 300;
	/** Preferred height for Process-related tables. */
	protected static final int PROCESS_TABLE_PREFERRED_HEIGHT = 260;

    // Tabs
    protected static final String TAB_PROCESSES = "Processes";
    protected static final String TAB_CACHE = "Cache";
    protected static final String TAB_AUX = "Aux";

    protected static final String SYSTEM = "System";
    protected static final String USER = "User";

    // Flags and interrupts names
	protected static final String[] FLAG_NAMES = { "Z", "N", "C", "V", "A", "B", "TV", "TD", "IE", "IE0", "IE1", "IE2", "IE3", "DE", "NP", "R" };
	/**
	 * Must equal the length of INTERRUPT_NAMES, because the pending-interrupt loops index that
	 * array from 0 to N_INTERRUPTS - 1.
	 */
	protected static final int N_INTERRUPTS = 4;
	protected static final String[] INTERRUPT_NAMES = { "INT0", "INT1", "INT2", "INT3" };

    // Registers
    protected static final String[] BANK_REGISTER_NAMES = { "R0", "R1", "R2",
            "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10", "R11", "SP", "RE", "BTE", "TEMP"};
    /**
     * Only index 0 (RCN) is left enabled in the auxiliary panel; the other five fields are shown
     * disabled.
     */
    protected static final String[] AUXILIARY_REGISTER_NAMES = { "RCN", "RCCD",
            "RCCI", "RCMV", "RTP", "RPID" };

    // Parameters for GUI components size
    protected static final int REGISTER_N_DIGITS = 4;
    protected static final String INITIAL_REGISTER_TEXT = "0000";


    /** Tab panel (left side, under Registers). */
    protected JTabbedPane addtionalPanelTabbedPane;
    /** Panel for all tables controlling processes (left side, under Registers). */
    protected JPanel processesDetailPanel;

    /** Cache panel (left side, under Registers). */
    protected DynamicGroupLayoutPanel cachePanel;

    protected JPanel auxiliaryPanel;


    /** Panel with process summary. */
    protected DynamicGroupLayoutPanel processesSummaryPanel;
    /** Number of processes with RUNNABLE state. */
    protected JLabel nProcessesRunnableLabel;
    /** Number of processes with WAITING state. */
    protected JLabel nProcessesWaitingLabel;
    /** Number of processes with LOCKED state. */
    protected JLabel nProcessesLockedLabel;
    /** Table with summary of process states. */
    protected ProcessSummaryTable processSummaryTable;
    /** Table with defined processes. */
    protected ProcessDefinitionTable processDefinitionTable;
    /** Table with state of processes having started. */
    protected ProcessStateTable processStateTable;
    /** Pane for the process state table. */
    JScrollPane processStateListScrollPane;
    /** Panel to show current process context. */
    protected DynamicGroupLayoutPanel currentProcessPanel;
    /** Context snapshot for refreshing GUI. */
    protected ProcessContext currentProcessContextGuiRefresh;
    /** Labels showing current process context. */
    protected JLabel currentProcessPIDLabel, currentProcessStartLabel, currentProcessStateLabel;

    // GUI elements
    protected JLabel priviledgeModeLabel;
    protected JTextField[] bankRegistersTextFieldArray;
    protected JTextField registerSSPTextField;
    protected JTextField registerUSPTextField;
	protected JRadioButton[] flagsRadioButtonArray;
	protected JRadioButton[] pendingInterruptsRadioButtonArray;
    protected JTextField[] auxiliaryRegistersTextFieldArray;

    // GUI refresh cache
    protected boolean guiSystemProtectionLevel;
	/**
	 * Sixteen entries, one per name in BANK_REGISTER_NAMES. The refresh and suspend loops run to
	 * the same N_REGS.
	 */
	protected int[] guiRegisterBank = new int[ModulePEPE16.N_REGS];
	/**
	 * Six entries, one per name in AUXILIARY_REGISTER_NAMES. The loops over auxiliary registers
	 * run to the same N_AUX_REGS.
	 */
	protected int[] guiAuxiliaryRegisterBank = new int[ModulePEPE16.N_AUX_REGS];
	/**
	 * This array is sized from the module's element width, while flagsRadioButtonArray is sized
	 * from the same call in getNewFlagsPanel. The refresh loop walks flagsRadioButtonArray and
	 * indexes this array, so both sizes must stay equal.
	 */
	protected boolean[] guiFlagsRadioButtonArray = new boolean[getBaseModule().getElementNBits()];
    protected boolean[] guiPendingInterruptsRadioButtonArray = new boolean[N_INTERRUPTS];
    protected int guiRegisterSSP = 0;
    protected int guiRegisterUSP = 0;



    /**
	 * A standard Constructor. Creates the GUI for the given module.
	 *
	 * @param module
	 *        specific module: The Module to which this GUI relates
	 */
	public SimGuiPEPE16(ModulePEPE16 module) {
        super(module);

        currentProcessContextGuiRefresh = null;
	}

    /**
     * Create the panel that will be shown in the Program View. Extends the super implementation by adding a panel showing current process.
     */
    @Override
    public JComponent getNewProgramView() {
        JPanel programProcessesPanel = new JPanel(new BorderLayout());

        // Current process panel (top)
        currentProcessPanel = new DynamicGroupLayoutPanel(false, false, false, true);
        currentProcessPanel.setBorder(BorderFactory.createTitledBorder("Current process"));
        // PID
        JLabel currentProcessPIDLabel = new JLabel("PID:");
        currentProcessPIDLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        currentProcessPanel.addComponent(currentProcessPIDLabel);
        currentProcessPIDLabel = new JLabel();
        currentProcessPIDLabel.setHorizontalAlignment(SwingConstants.LEFT);
        currentProcessPanel.addComponent(currentProcessPIDLabel);
        // Start
        JLabel currentProcessStartLabelText = new JLabel("Starts at:");
        currentProcessStartLabelText.setHorizontalAlignment(SwingConstants.RIGHT);
        currentProcessPanel.addComponent(currentProcessStartLabelText);
        currentProcessStartLabel = new JLabel();
        currentProcessStartLabel.setHorizontalAlignment(SwingConstants.LEFT);
        currentProcessPanel.addComponent(currentProcessStartLabel);
        // State
        JLabel currentProcessStateLabelText = new JLabel("State:");
        currentProcessStateLabelText.setHorizontalAlignment(SwingConstants.RIGHT);
        currentProcessPanel.addComponent(currentProcessStateLabelText);
        currentProcessStateLabel = new JLabel();
        currentProcessStateLabel.setHorizontalAlignment(SwingConstants.LEFT);
        currentProcessPanel.addComponent(currentProcessStateLabel);
        // Add current process panel to program - processes panel.
        programProcessesPanel.add(currentProcessPanel, BorderLayout.PAGE_START);

        // Add main program panel
        programProcessesPanel.add(super.getNewProgramView(), BorderLayout.CENTER);

        return programProcessesPanel;
    }

    /**
     * Refresh GUI processes fields to current module state.
     * @param fullRefresh if true the GUI is being refreshed for sure, even if fields in this method
     *         are set to values they already have
     * @param sortTables signal sorting of process tables
     */
    public void updateProcessInformation(
            boolean fullRefresh,
            boolean sortTables
    ) {
        ModulePEPE16 module = getBaseModule();
        int nProcesses = module.getNumberOfProcesses();

        /*
         * Make a snapshot copy of global data related to current process to show coherent data in the GUI,
         * avoiding parallel modifications in Interpreter thread that could mix values of processes.
         */
        currentProcessContextGuiRefresh = module.makeProcessContextSnapshots();

        /* Update Program View */

        // Signal visibility of current process panel, based on number of processes.
        // Show only for multiple processes, and only when GUI refresh is active or the module is not running.
        boolean currentProcessPanelVisible = (nProcesses > 1) && (currentProcessContextGuiRefresh != null) &&
            (module.isGuiRefreshActive() || (! module.isRunningOrWaiting()));
        // Visibility is changed only when it differs, which avoids needless relayout on every
        // refresh.
        if (currentProcessPanel.isVisible() != currentProcessPanelVisible) {
            currentProcessPanel.setVisible(currentProcessPanelVisible);
        }
        if (currentProcessPanelVisible) {
            // Specific current process information
            currentProcessPIDLabel.setText(String.valueOf(currentProcessContextGuiRefresh.getPID()));
            String processLabel = currentProcessContextGuiRefresh.getProcessLabel();
            int processStartAddress = currentProcessContextGuiRefresh.getProcessStartAddress();
            // A label, when one exists, is shown in quotes; otherwise the start address is shown
            // in hex at the module's element width.
            currentProcessStartLabel.setText(
                (processLabel != null) ? ("\"" + processLabel + "\"") : toHexString(processStartAddress, module.getElementNBits(), false)
            );
            currentProcessStateLabel.setText(
                currentProcessContextGuiRefresh.getProcessState().getStateDisplayName()
            );
        }

        /* Update Tabs View */
        if (isAdditionalPanelVisible() && isTabSelected(TAB_PROCESSES)) {
            // Summary table
            if (processSummaryTable != null) {
                processSummaryTable.refresh(false);
            }
            // Update tables with current process highlighted, only if obtained a valid context copy
            if (currentProcessContextGuiRefresh != null) {
                    // For current process getting the row number of this process in processes list. Set as "currentRowNumber" in related table
                int modelRow = module.getIndexOfPIDInProcessList(currentProcessContextGuiRefresh.getPID());
                if (processDefinitionTable != null) {
                    processDefinitionTable.showModelRow(modelRow, fullRefresh, sortTables);
                }
                if (processStateTable != null) {
                    // Process state section is visible only if processes have started and if current process in linked module is running or stopped
                    boolean processStateTableVisible = (! module.hasNotRunYet()) &&
                        (module.isGuiRefreshActive() || (! module.isRunningOrWaiting()));
                    if (processStateListScrollPane.isVisible() != processStateTableVisible) {
                        processStateListScrollPane.setVisible(processStateTableVisible);
                    }
                    if (processStateTableVisible) {
                        processStateTable.showModelRow(modelRow, fullRefresh, sortTables);
                    }
                }
            }
        }
    }

    /**
     * Return the snapshot of current process context for refreshing GUI.
     *
     * @return the snapshot of current process context for refreshing GUI
     */
    public ProcessContext getCurrentProcessContextGuiRefresh() {
        return currentProcessContextGuiRefresh;
    }

    /**
     * Create the panel that will be shown in the Left Side view.
     */
    @Override
    public JPanel getNewRegistersView() {
        JPanel registersFlagsPanel = new JPanel(new BorderLayout());

        registersFlagsPanel.add(getNewRegistersPanel(), BorderLayout.PAGE_START);
        registersFlagsPanel.add(getNewFlagsPanel(), BorderLayout.CENTER);

        return registersFlagsPanel;
    }

    /**
     * Create the panel that will be shown in the Left Side view, showing
     * registers.
     */
    public JPanel getNewRegistersPanel() {
		final DynamicGroupLayoutPanel registersPanel = new DynamicGroupLayoutPanel(true,
                false, false, false);
		registersPanel.setBorder(BorderFactory.createTitledBorder("Main registers"));

		// Panels that will be shown in the registersPanel:
		JPanel topPanel = new JPanel(new GridLayout(1, 1, 5, 0));
		JPanel bottomPanel = new JPanel(new GridLayout(1, 1, 5, 0));

		// PC register panel
		registerPCTextField = addRegister(topPanel, "PC", WEAK_HIGHLIGHT,
                    REGISTER_N_DIGITS, INITIAL_REGISTER_TEXT,
                    value -> getBaseModule().setProgramCounter(value));

        // Level register panel
        JLabel modeLabel = new JLabel("Level:");
        modeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        topPanel.add(modeLabel);

        // Level value
        priviledgeModeLabel = new JLabel(SYSTEM);
        priviledgeModeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        topPanel.add(priviledgeModeLabel);

        // Two registers per row. 16 / 2 gives 8 grid rows; the GridLayout column count of 1 is
        // overridden by the row count, because Swing gives rows precedence when rows is non-zero.
        final int minN1 = 2; // 2 registers per row.
		// Bank registers panel
        bankRegistersTextFieldArray = new JTextField[ModulePEPE16.N_REGS];
        // Math.ceil keeps a last partial row if the register count were odd, for example 15 / 2
        // giving 7.5, which rounds up to 8.
        JPanel bankRegistersPanel = new JPanel(new GridLayout((int) Math.ceil(ModulePEPE16.N_REGS / (double) minN1), 1, 5, 0));
        for (int i = 0; i < ModulePEPE16.N_REGS; i++) {
            bankRegistersTextFieldArray[i] = addBankRegister(bankRegistersPanel, i);
        }

        // Stack pointers panel
        registerSSPTextField = addRegister(bottomPanel, "SSP", NO_HIGHLIGHT,
                    REGISTER_N_DIGITS, INITIAL_REGISTER_TEXT,
                    value -> getBaseModule().setSSP(value));
        registerUSPTextField = addRegister(bottomPanel, "USP", NO_HIGHLIGHT,
                    REGISTER_N_DIGITS, INITIAL_REGISTER_TEXT,
                    value -> getBaseModule().setUSP(value));

        // Sizers
        int topPanelGap = 10;
        int bankPanelGap = 10;
        int bottomPanelGap = 10;

        // Assembly
		registersPanel.addHorizontalSeparator();
		registersPanel.gotoNextLine(topPanelGap);
        registersPanel.addComponent(topPanel);

        registersPanel.gotoNextLine(bankPanelGap);
        registersPanel.addComponent(bankRegistersPanel);

        registersPanel.gotoNextLine(bottomPanelGap);
        registersPanel.addComponent(bottomPanel);

        registersPanel.gotoNextLine(10);

        return registersPanel;
	}

	/**
	 * Create the panel that will be shown in the Registers view, with control
     * and status flags.
	 */
	public JPanel getNewFlagsPanel() {
		// Flags

        int nFlags = getBaseModule().getElementNBits();

		flagsRadioButtonArray = new JRadioButton[nFlags];
		final DynamicGroupLayoutPanel flagsPanel = new DynamicGroupLayoutPanel(true, false, "Flags and pending interrupts");
        flagsPanel.setBorderPadding(false);

        // Two rows of flags. With 16 flags this gives ceil(16 / 2) = 8 columns. The RIGHT_TO_LEFT
        // orientation places bit 0 in the rightmost cell, matching bit order in the register.
        JPanel flagsGridPanel = new JPanel(new GridLayout(2, (int) Math.ceil(nFlags / (double) 2), 8, 0));
        flagsGridPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		for (int i = 0; i < nFlags; i++)
			flagsRadioButtonArray[i] = addFlag(flagsGridPanel, FLAG_NAMES[i], i);

        // Arrange flags
        flagsPanel.addComponent(flagsGridPanel);

        // Pending interrupts
        pendingInterruptsRadioButtonArray = new JRadioButton[N_INTERRUPTS];
        JPanel pendingInterruptsGridPanel = new JPanel(new GridLayout(1, N_INTERRUPTS, 5, 0));
        // Right to left, so INT0 sits at the right end, the same way flag bit 0 does.
        pendingInterruptsGridPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        for (int i = 0; i < N_INTERRUPTS; i++) {
            pendingInterruptsRadioButtonArray[i] = addPendingInterruptFlag(pendingInterruptsGridPanel, INTERRUPT_NAMES[i], i);
        }

		// Arrange pending interrupts
		flagsPanel.gotoNextLine(0);
        flagsPanel.addComponent(pendingInterruptsGridPanel);

		return flagsPanel;
	}

	/**
	 * Create the panel that will be shown in the Auxiliary Registers view,
     * with all the auxiliary registers.
	 */
	public JPanel getNewAuxiliaryRegistersPanel() {
		final DynamicGroupLayoutPanel auxRegistersPanel = new DynamicGroupLayoutPanel(true,
                false, "Auxiliary registers");
        auxRegistersPanel.setBorderPadding(false);

        int nAuxRegisters = ModulePEPE16.N_AUX_REGS;
        // Three grid rows. With 6 registers and one nominal column, this gives two registers per
        // row.
        final int minN1 = 3; // 3 rows minimum.
		// Auxiliary registers section
        auxiliaryRegistersTextFieldArray = new JTextField[nAuxRegisters];
        JPanel auxiliaryRegistersPanel  = new JPanel(new GridLayout(minN1, 1, 5, 0));
        for (int i = 0; i < nAuxRegisters; i++) {
            auxiliaryRegistersTextFieldArray[i] = addAuxiliaryRegister(auxiliaryRegistersPanel, i);
            // Only the first auxiliary register (RCN) is enabled
            auxiliaryRegistersTextFieldArray[i].setEnabled(i == 0);
        }

        auxRegistersPanel.addHorizontalSeparator();
        auxRegistersPanel.gotoNextLine(10);
        auxRegistersPanel.addComponent(auxiliaryRegistersPanel);

        auxRegistersPanel.gotoNextLine(10);

        return auxRegistersPanel;
	}

    /**
     * Return the visual for process summary table, to be shown on side panel below instructions and data holes.
     * @return the visual for process summary table, to be shown on side panel below instructions and data holes
     */
    public JComponent getNewProcessSummaryView() {
        ProcessSummaryTableModel processSummaryTableModel = getBaseModule().getProcessSummaryModel();
        processSummaryTable = new ProcessSummaryTable(processSummaryTableModel);
        JScrollPane processSummaryScrollPane = new JScrollPane(processSummaryTable);
        processSummaryScrollPane.setMinimumSize(new AbstractGui.RealDimension(50, 50));
        processSummaryScrollPane.setPreferredSize(
            new AbstractGui.RealDimension(PROCESS_TABLE_PREFERRED_WIDTH, 4 * processSummaryTable.getRowHeight())
        );
        processSummaryScrollPane.setBorder(BorderFactory.createTitledBorder("Process summary"));

        return processSummaryScrollPane;
    }

    /**
     * Return the visual for process definition table, to be shown on side panel below instructions and data holes.
     * @return the visual for process definition table, to be shown on side panel below instructions and data holes
     */
    public JComponent getNewProcessDefinitionListView() {
        ProcessDefinitionTableModel processDefinitionTableModel = getBaseModule().getProcessDefinitionModel();
        processDefinitionTable = new ProcessDefinitionTable(processDefinitionTableModel);
        JScrollPane processDefinitionListScrollPane = new JScrollPane(processDefinitionTable);
        processDefinitionListScrollPane.setMinimumSize(new AbstractGui.RealDimension(50, 50));
        processDefinitionListScrollPane.setPreferredSize(new AbstractGui.RealDimension(PROCESS_TABLE_PREFERRED_WIDTH, PROCESS_TABLE_PREFERRED_HEIGHT));
        processDefinitionListScrollPane.setBorder(BorderFactory.createTitledBorder("Process definitions"));

        return processDefinitionListScrollPane;
    }

    /**
     * Return the visual for process state table, to be shown on side panel below instructions and data holes.
     * @return the visual for process state table, to be shown on side panel below instructions and data holes
     */
    public JComponent getNewProcessStateListView() {
        ProcessStateTableModel processStateTableModel = getBaseModule().getProcessStateModel();
        processStateTable = new ProcessStateTable(processStateTableModel);
        processStateListScrollPane = new JScrollPane(processStateTable);
        processStateListScrollPane.setMinimumSize(new AbstractGui.RealDimension(50, 50));
        processStateListScrollPane.setPreferredSize(new AbstractGui.RealDimension(PROCESS_TABLE_PREFERRED_WIDTH, PROCESS_TABLE_PREFERRED_HEIGHT));
        processStateListScrollPane.setBorder(BorderFactory.createTitledBorder("Process states"));

        return processStateListScrollPane;
    }

    /**
     * Return the panels for all tables related to processes.
     * @return the panels for all tables related to processes
     */
    public JPanel getNewProcessesDetailPanel() {
        // This stores the table fields that updateProcessInformation tests for null. Until this
        // method has run, that method skips the process tables.
        processesDetailPanel = new JPanel(new BorderLayout());

        // Process summary table
        processesDetailPanel.add(getNewProcessSummaryView(), BorderLayout.PAGE_START);

        // Process definition table
        processesDetailPanel.add(getNewProcessDefinitionListView(), BorderLayout.CENTER);

        // Process state table
        processesDetailPanel.add(getNewProcessStateListView(), BorderLayout.PAGE_END);

        return processesDetailPanel;
    }

    /**
     * Create the panel that will be shown in the Additional view, for processes using PEPE16 module.
     *
     * @return the panel that will be shown in the Additional view.
     */
    @Override
    public JPanel getNewAdditionalPanelView() {
        JPanel newAdditionalPanel = new JPanel(new BorderLayout());

        // The Tab Bar:
        addtionalPanelTabbedPane = new JTabbedPane();
        // Process panel Tab
        addtionalPanelTabbedPane.addTab(TAB_PROCESSES, getNewProcessesDetailPanel());
        // Cache panel Tab
        ModuleExtensionDirectMappedCache cache = getBaseModule().getCache();
        if (cache != null) {
            // The cache tab is added only when the module has a cache. cachePanel stays null
            // otherwise, and TAB_CACHE then has no index.
            addtionalPanelTabbedPane.addTab(TAB_CACHE, cache.getSimCachePanel());
            cachePanel = cache.getSimCachePanel();
        }
        // Auxiliary panel Tab
        addtionalPanelTabbedPane.addTab(TAB_AUX, getNewAuxiliaryRegistersPanel());
        // Set Panel Tab colour
        addtionalPanelTabbedPane.setOpaque(true);
        // Activate selected tab (or show a pane when clicking on a tab)
        addtionalPanelTabbedPane.addChangeListener((ChangeEvent event) -> {
            JTabbedPane tabSource = (JTabbedPane) event.getSource();
            int selectedIndex = tabSource.getSelectedIndex();
            // getSelectedIndex returns -1 when no tab is selected, for example after all tabs are
            // removed; getTitleAt would throw on that index.
            if (selectedIndex == -1) return;   // No active tab
            String tab = tabSource.getTitleAt(selectedIndex);
            changeAdditionalPanelTab(tab);
        });

        newAdditionalPanel.add(addtionalPanelTabbedPane, BorderLayout.CENTER);
        // Hidden at creation; something else decides when the additional panel is shown.
        newAdditionalPanel.setVisible(false);

        return newAdditionalPanel;
    }

    /**
     * Shows the selected additional panel tab.
     *
     * @param tab One of the tab titles:
     *         <ul>
     *         <li>TAB_PROCESSES, or
     *         <li>TAB_CACHE, or
     *         <li>TAB_AUX.
     *         </ul>
     */
    protected void changeAdditionalPanelTab(String tab) {
        // An unknown title is ignored. Each activate method also recolours the tab text, so this
        // is reached again after the programmatic setSelectedIndex fires the change listener. The
        // guard in each activate method keeps that second pass from reselecting.
        switch (tab) {
            case TAB_PROCESSES:
                activateProcessesTab();
                break;
            case TAB_CACHE:
                activateCacheTab();
                break;
            case TAB_AUX:
                activateAuxTab();
                break;
        }
    }

    /**
     * Is the given tab opened?
     *
     * @param tab the tab title
     * @return true if it is
     */
    protected boolean isTabSelected(String tab) {
        // If the tab is absent, indexOfTab returns -1. This could only match an empty selection,
        // which an empty pane would give.
        return addtionalPanelTabbedPane != null && addtionalPanelTabbedPane.getSelectedIndex() == addtionalPanelTabbedPane.indexOfTab(tab);
    }

    /** Select Process Tab*/
    public void activateProcessesTab() {
        // Selecting only when different prevents a change event loop through the listener added in
        // getNewAdditionalPanelView.
        if (addtionalPanelTabbedPane.getSelectedIndex() != addtionalPanelTabbedPane.indexOfTab(TAB_PROCESSES)) {
            addtionalPanelTabbedPane.setSelectedIndex(addtionalPanelTabbedPane.indexOfTab(TAB_PROCESSES));
        }
        setTabsTextColor();
    }

    /** Select Cache Tab*/
    private void activateCacheTab() {
        if (addtionalPanelTabbedPane.getSelectedIndex() != addtionalPanelTabbedPane.indexOfTab(TAB_CACHE))
            addtionalPanelTabbedPane.setSelectedIndex(addtionalPanelTabbedPane.indexOfTab(TAB_CACHE));
        setTabsTextColor();
    }

    /** Select Auxiliary Tab*/
    private void activateAuxTab() {
        if (addtionalPanelTabbedPane.getSelectedIndex() != addtionalPanelTabbedPane.indexOfTab(TAB_AUX)) {
            addtionalPanelTabbedPane.setSelectedIndex(addtionalPanelTabbedPane.indexOfTab(TAB_AUX));
        }
        setTabsTextColor();
    }

    /**
     * Change the text color in the active tab.
     */
    public void setTabsTextColor() {
        int selectedTabIndex = addtionalPanelTabbedPane.getSelectedIndex();
        for (int i = 0; i < addtionalPanelTabbedPane.getTabCount(); i++) {
            addtionalPanelTabbedPane.setForegroundAt(i,
                (selectedTabIndex == i) ? Color.RED : Color.BLACK
            );
        }
    }

    /**
     * Adds a registerPanel for a bank register, in the Left Side view.
     */
    public JTextField addBankRegister(JPanel panel, int registerNumber) {
        // R0-R11 strongly highlighted, SP and RE weakly, BTE and TEMP not highlighted
        return addRegister(panel, BANK_REGISTER_NAMES[registerNumber],
                (registerNumber < 12) ? STRONG_HIGHLIGHT : ((registerNumber < 14) ? WEAK_HIGHLIGHT : NO_HIGHLIGHT),
                REGISTER_N_DIGITS, INITIAL_REGISTER_TEXT,
                value -> getBaseModule().setRegisterUnchecked(registerNumber, value));
    }

    /**
     * Adds a text field for an auxiliary register.
     */
    public JTextField addAuxiliaryRegister(JPanel panel, int auxiliaryRegisterNumber) {
        JTextField auxiliaryRegisterTextField = addRegister(panel, AUXILIARY_REGISTER_NAMES[auxiliaryRegisterNumber],
                NO_HIGHLIGHT,
                REGISTER_N_DIGITS, INITIAL_REGISTER_TEXT,
                value -> getBaseModule().setAuxiliaryRegister(auxiliaryRegisterNumber, value));

        return auxiliaryRegisterTextField;
    }

    /**
     * Adds a flag to the Flags registerPanel, in the Left Side view.
     */
	public JRadioButton addFlag(JPanel panel, final String flagName, int flagBitNumber) {
		final JRadioButton flag = new JRadioButton(flagName);

		// Setting Flag properties:
        flag.setHorizontalAlignment(SwingConstants.CENTER);
        flag.setHorizontalTextPosition(SwingConstants.CENTER);
        flag.setVerticalTextPosition(SwingConstants.TOP);
        flag.setIconTextGap(0);

        flag.addActionListener((ActionEvent event) -> {
            // Only a user's click or key fires here: the refresh code uses setSelected, which fires
            // no action event, so it does not write back to the module.
            if (flag.isSelected()) {
                getBaseModule().setUncheckedREBit(flagBitNumber);
            } else {
                getBaseModule().clearUncheckedREBit(flagBitNumber);
            }
            // The full GUI refresh after a flag change redraws everything that depends on the
            // flags.
            updateGui();
        });

		// Adding flag:
		panel.add(flag);
		return flag;
	}

    /**
     * Adds flag for pending interrupt, in the Pending Interrupt panel, in the Left Side view.
     * Group management is like that for flag in flags panel.
     */
    public JRadioButton addPendingInterruptFlag(JPanel panel, String pendingInterruptName, int pendingInterruptNumber) {
        final JRadioButton flag = new JRadioButton(pendingInterruptName);

        // Setting Flag properties:
        flag.setHorizontalAlignment(SwingConstants.CENTER);
        flag.setHorizontalTextPosition(SwingConstants.CENTER);
        flag.setVerticalTextPosition(SwingConstants.TOP);
        flag.setIconTextGap(0);

        flag.addActionListener((ActionEvent event) -> {
            // As in addFlag, only user actions fire here, and no GUI refresh follows.
            if (flag.isSelected()) {
                getBaseModule().setInterrupt(pendingInterruptNumber);
            } else {
                getBaseModule().clearInterrupt(pendingInterruptNumber);
            }
        });

		// Adding flag:
		panel.add(flag);
		return flag;
	}

    /** Set interrupt flag for a given interrupt number. */
    public void setPendingInterruptFlag(boolean isInterruptPending, int interruptNumber) {
        // This may be called from the interpreter thread, so the widget change is posted to the
        // Swing event thread. interruptNumber must be in 0..N_INTERRUPTS - 1.
        SwingUtilities.invokeLater(() -> {
            if (pendingInterruptsRadioButtonArray[interruptNumber].isSelected() != isInterruptPending) {
                pendingInterruptsRadioButtonArray[interruptNumber].setSelected(isInterruptPending);
            }
        });
    }

    @Override
    public ModulePEPE16 getBaseModule() {
        return (ModulePEPE16) super.getBaseModule();
    }

    @Override
	public void startAction() {
        ModulePEPE16 module = getBaseModule();
        // Posted before super.startAction so the process view is filled with a full refresh,
        // without sorting, once the event thread runs it.
        SwingUtilities.invokeLater(() -> {
            if (module.isSimGuiVisible()) {
                module.getSimGui().updateProcessInformation(true, false);
            }
		});

        super.startAction();
	}

    /**
     * Updates this GUI to be coherent to the current module state.
     */
    @Override
    public void updateGui() {
        // Updates process information
        updateProcessInformation(true, true);   // force sort
        super.updateGui();
    }

    @Override
    protected void refreshGuiComponentsWithLock(boolean fullRefresh) {
        ModulePEPE16 module = getBaseModule();

        int nBits = module.getElementNBits();

        // The superclass refresh runs first, then process information, then the PEPE16-specific
        // registers.
        super.refreshGuiComponentsWithLock(fullRefresh);

        // Process table
        updateProcessInformation(fullRefresh, false);   // do not force sort at each PC update

        // PEPE16
        if (fullRefresh || guiSystemProtectionLevel != module.isSystemProtectionLevel()) {
            guiSystemProtectionLevel = module.isSystemProtectionLevel();
            priviledgeModeLabel.setText(module.isSystemProtectionLevel() ? SYSTEM : USER);
        }
        int flags = module.getFlags();
        for (int i = 0; i < flagsRadioButtonArray.length; i++) {
            // Bit i of the flags word maps to FLAG_NAMES[i]. For example, flags 0x0005 sets Z (bit
            // 0) and C (bit 2).
            boolean flagIsSet = (flags & (0x01 << i)) != 0;
            if ((fullRefresh || guiFlagsRadioButtonArray[i] != flagIsSet)) {
                guiFlagsRadioButtonArray[i] = flagIsSet;
                flagsRadioButtonArray[i].setSelected(flagIsSet);
            }
        }
        for (int i = 0; i < ModulePEPE16.N_REGS; i++) {
            int registerValue = module.getRegister(i);
            if ((fullRefresh || guiRegisterBank[i] != registerValue)) {
                guiRegisterBank[i] = registerValue;
                bankRegistersTextFieldArray[i].setText(toHexString(registerValue, nBits, false));
            }
        }
        // The SSP and USP shown come from the GUI-specific getters, not from register 12 (SP) of
        // the bank.
        if (fullRefresh || guiRegisterSSP != module.getGuiSSP()) {
            guiRegisterSSP = module.getGuiSSP();
            registerSSPTextField.setText(toHexString(guiRegisterSSP, nBits, false));
        }
        if (fullRefresh || guiRegisterUSP != module.getGuiUSP()) {
            guiRegisterUSP = module.getGuiUSP();
            registerUSPTextField.setText(toHexString(guiRegisterUSP, nBits, false));
        }
        for (int i = 0; i < ModulePEPE16.N_AUX_REGS; i++) {
            int registerValue = module.getAuxiliaryRegister(i);
            if ((fullRefresh || guiAuxiliaryRegisterBank[i] != registerValue)) {
                guiAuxiliaryRegisterBank[i] = registerValue;
                auxiliaryRegistersTextFieldArray[i].setText(toHexString(registerValue, nBits, false));
            }
        }
        for (int i = 0; i < N_INTERRUPTS; i++) {
            boolean flagIsSet = module.isInterruptPending(i);
            if ((fullRefresh || guiPendingInterruptsRadioButtonArray[i] != flagIsSet)) {
                guiPendingInterruptsRadioButtonArray[i] = flagIsSet;
                pendingInterruptsRadioButtonArray[i].setSelected(flagIsSet);
            }
        }
    }

    /**
     * Extends parent to suspend/unsuspend flags.
     *
     * @param suspend true to suspend the GUI, false to unsuspend
     */
    @Override
    public void setSuspended(boolean suspend) {
        super.setSuspended(suspend);
        // Suspending disables the flag and interrupt buttons and makes the text fields read-only;
        // unsuspending reverses this.
        for (int i = 0; i < flagsRadioButtonArray.length; i++) {
            flagsRadioButtonArray[i].setEnabled(!suspend);
        }
        for (int i = 0; i < ModulePEPE16.N_REGS; i++) {
            bankRegistersTextFieldArray[i].setEditable(!suspend);
        }
        registerSSPTextField.setEditable(!suspend);
        registerUSPTextField.setEditable(!suspend);
        for (int i = 0; i < ModulePEPE16.N_AUX_REGS; i++) {
            auxiliaryRegistersTextFieldArray[i].setEditable(!suspend);
        }
        for (int i = 0; i < N_INTERRUPTS; i++) {
            pendingInterruptsRadioButtonArray[i].setEnabled(!suspend);
        }
    }

    //=========================================================================


    /**
     * Table showing summary of process states.
     */
    public class ProcessSummaryTable extends SimGuiModuleProcessor.SortableTable {

        private static final int TOTAL_WIDTH_PIXELS = 50;
        private static final int RUNNABLE_WIDTH_PIXELS = 60;
        private static final int LOCKED_WIDTH_PIXELS = 60;
        private static final int WAITING_WIDTH_PIXELS = 60;

        public static final String TOTAL_TOOL_TIP = "Total number of processes";
        public static final String RUNNABLE_TOOL_TIP = "Number of runnable processes";
        public static final String LOCKED_TOOL_TIP = "Number of processes blocked while reading a LOCK";
        public static final String WAITING_TOOL_TIP = "Number of processes blocked at a WAIT";

        /**
         * Builds the table summarizing process states.
         */
        public ProcessSummaryTable(ProcessSummaryTableModel procSummaryTableModel) {
            super(
                procSummaryTableModel,
                false, false,
                // Columns pixels
                new int[]       { TOTAL_WIDTH_PIXELS, RUNNABLE_WIDTH_PIXELS, LOCKED_WIDTH_PIXELS, WAITING_WIDTH_PIXELS },
                // Header tool tip
                new String[]    { TOTAL_TOOL_TIP, RUNNABLE_TOOL_TIP, LOCKED_TOOL_TIP, WAITING_TOOL_TIP },
                new int[]       { 0, 0, 0, 0 },
                new int[]       { 0, 0, 0, 0 },
                (modelRow -> false)
            );
        }
    }

    /**
     * Table showing process definitions.
     */
    public class ProcessDefinitionTable extends SimGuiModuleProcessor.SortableTable {

        private static final int PID_WIDTH_PIXELS = 40;
        private static final int LABEL_WIDTH_PIXELS = 160;
        private static final int ADDRESS_WIDTH_PIXELS = 40;

        public static final String PID_TOOL_TIP = "Process IDentifier";
        public static final String LABEL_TOOL_TIP = "Label at which the process code starts";
        public static final String ADDRESS_TOOL_TIP = "Address at which the process code starts";

        /**
         * Builds the table to define processes.
         */
        public ProcessDefinitionTable(ProcessDefinitionTableModel procDefTableModel) {
            super(
                procDefTableModel,
                true, false,
                // Columns pixels
                new int[]       { PID_WIDTH_PIXELS, LABEL_WIDTH_PIXELS, ADDRESS_WIDTH_PIXELS },
                // Header tool tip
                new String[]    { PID_TOOL_TIP, LABEL_TOOL_TIP, ADDRESS_TOOL_TIP },
                new int[]       { 0, 10, 0 },
                new int[]       { 0, 10, 0 },
                (modelRow -> {
                    ModulePEPE16 module = getBaseModule();
                    // Synchronized (on processes list) verification if row is that of current process.
                    synchronized (module.getProcessesListLock()) {
                        boolean rowHighlight = (! module.hasNotRunYet()) &&
                        (module.isGuiRefreshActive() || (! module.isRunningOrWaiting()));
                        List<ProcessContext> processesList = module.getProcessesList();
                        // The size check guards against a model row that the list no longer has.
                        // getCurrentProcessContextGuiRefresh is called without a null check. It is
                        // reached only when highlighting is on, and only for a row within the
                        // list.
                        return rowHighlight && (modelRow < processesList.size()) &&
                            (processesList.get(modelRow).getPID() == getCurrentProcessContextGuiRefresh().getPID());
                    }
                })
            );
        }

        @Override
        public int getDefaultOrderingColumn() {
            return 0;   // PID column
        }
    }

    /**
     * Table showing process states.
     */
    public class ProcessStateTable extends SimGuiModuleProcessor.SortableTable {

        private static final int PID_WIDTH_PIXELS = 40;
        private static final int PC_WIDTH_PIXELS = 50;
        private static final int SP_WIDTH_PIXELS = 50;
        private static final int STATE_WIDTH_PIXELS = 80;

        public static final String PID_TOOL_TIP = "Process IDentifier";
        public static final String PC_TOOL_TIP = "Program counter of this process";
        public static final String SP_TOOL_TIP = "Stack pointer of this process";
        public static final String STATE_TOOL_TIP = "State of this process";

        /**
         * Builds the table showing process states.
         */
        public ProcessStateTable(ProcessStateTableModel procStateTableModel) {
            super(
                procStateTableModel,
                true, false,
                // Columns pixels
                new int[]       { PID_WIDTH_PIXELS, PC_WIDTH_PIXELS, SP_WIDTH_PIXELS, STATE_WIDTH_PIXELS },
                // Header tool tip
                new String[]    { PID_TOOL_TIP, PC_TOOL_TIP, SP_TOOL_TIP, STATE_TOOL_TIP },
                new int[]       { 0, 0, 0, 0 },
                new int[]       { 0, 0, 0, 10 },
                (modelRow -> {
                    ModulePEPE16 module = getBaseModule();
                    // Synchronized (on processes list) verification if row is that of current process.
                    synchronized (module.getProcessesListLock()) {
                        boolean rowHighlight = (! module.hasNotRunYet()) &&
                        (module.isGuiRefreshActive() || (! module.isRunningOrWaiting()));
                        List<ProcessContext> processesList = module.getProcessesList();
                        // Same highlight rule and lock as the definitions table. Both must stay in
                        // step with the visibility test in updateProcessInformation.
                        return rowHighlight && (modelRow < processesList.size()) &&
                            (processesList.get(modelRow).getPID() == getCurrentProcessContextGuiRefresh().getPID());
                    }
                })
            );
        }

        @Override
        public int getDefaultOrderingColumn() {
            return 0;   // PID column
        }
    }

}
