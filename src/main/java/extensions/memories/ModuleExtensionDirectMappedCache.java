package extensions.memories;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.ModuleExtension;
import core.ModuleMultiClockCycleProcessor;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * Direct-mapped cache of a processor bus interface. Each of its lines holds a block of consecutive
 * words, a tag and a valid bit; word address a (in parts) maps to block a / (nParts * blockNWords),
 * which goes in line block % nLines with tag block / nLines. Writes update a cached block (write
 * through, no allocation on write). A cache with no lines is disabled. The counts of accesses and
 * hits are shown in the cache panel of the processor window.
 */
public class ModuleExtensionDirectMappedCache extends ModuleExtension {

	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	private static final String FIELD_N_LINES = "nLines";
	/**
	 * Read and written with the same key, so a rename breaks loading of saved circuits.
	 */
	private static final String FIELD_BLOCK_N_WORDS = "blockNWords";
	
	private static final int PANEL_UPDATE_PERIOD_MILLIS = 500;
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	protected int nLines;
	protected int blockNWords;
	
	// AUXILIAR DATA
	
	protected int nWordParts;
	
	// TRANSIENT DATA
	
	private boolean[] validArray;
	private int[] tagArray;
	private int[][] blockArray;
	private long nAccesses;
	private long nHits;
	private DynamicGroupLayoutPanel simCachePanel;
	private JLabel accessesLabel;
	private AbstractTableModel linesTableModel;
	private Timer panelUpdateTimer;
	
	////////////////
	//// BUILDS ////
	////////////////
	
	public ModuleExtensionDirectMappedCache(ModuleMultiClockCycleProcessor container, int nLines, int blockNWords, int nParts) {
		// The element width of the processor is used as the word width to format the cached words
		// in the table.
		super(container, container.getElementNBits());
		this.nLines = nLines;
		this.blockNWords = blockNWords;
		this.nWordParts = nParts;
		reset();
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionDirectMappedCache(ModuleMultiClockCycleProcessor container, JsonObjectValue jsonObjectValue, int nParts) throws SJsonParserException {
		super(container, jsonObjectValue, container.getElementNBits());
		this.nLines = jsonObjectValue.getIntFieldValue(FIELD_N_LINES);
		this.blockNWords = jsonObjectValue.getIntFieldValue(FIELD_BLOCK_N_WORDS);
		this.nWordParts = nParts;
		reset();
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_N_LINES, nLines);
		jGen.writeNumberField(FIELD_BLOCK_N_WORDS, blockNWords);
	}
	
	///////////////////////
	//// SIMULATION UI ////
	///////////////////////
	
	@Override
	public void resetSim() {
		super.resetSim();
		reset();
	}
	
	// Invalidates every line and clears the counts
	public void reset() {
		validArray = new boolean[nLines];
		tagArray = new int[nLines];
		blockArray = new int[nLines][blockNWords];
		nAccesses = 0;
		nHits = 0;
		// Deferred to the Swing event thread, as a reset can come from the simulation. When called
		// from a constructor the panel is not built yet, so the refresh does nothing.
		SwingUtilities.invokeLater(() -> refreshSimCachePanel());
	}
	
	////////////////
	//// ACCESS ////
	////////////////
	
	public boolean isEnabled() {
		// The access methods divide by nLines, so with no lines they throw ArithmeticException;
		// call them only when this returns true.
		return nLines > 0;
	}
	
	public int getBlockNWords() {
		return blockNWords;
	}
	
	public int getBlockAddress(int address) {
		// Example: nWordParts 4, blockNWords 2, address 13 gives 13 - 13 % 8 = 8.
		return address - address % (nWordParts * blockNWords);
	}
	
	// Returns the cached word at the word address, or -1 on a miss
	public int readWord(int wordAddress) {
		int block = wordAddress / (nWordParts * blockNWords);
		int line = block % nLines;
		// Every read is counted, and hits only when the line is valid with a matching tag. Writes
		// are never counted.
		nAccesses++;
		if (validArray[line] && tagArray[line] == block / nLines) {
			nHits++;
			return blockArray[line][wordAddress / nWordParts % blockNWords];
		}
		return -1;
	}
	
	// Replaces the masked bits of the word, if its block is cached
	public void writeWord(int wordAddress, int mask, int value) {
		int block = wordAddress / (nWordParts * blockNWords);
		int line = block % nLines;
		// A write miss leaves the cache unchanged.
		if (validArray[line] && tagArray[line] == block / nLines) {
			int[] words = blockArray[line];
			int index = wordAddress / nWordParts % blockNWords;
			// Example: word 0x1234, mask 0x00FF, value 0xAB gives 0x12AB.
			words[index] = (words[index] & ~mask) | (value & mask);
		}
	}
	
	public void fillBlock(int blockAddress, int[] words) {
		int block = blockAddress / (nWordParts * blockNWords);
		int line = block % nLines;
		validArray[line] = true;
		tagArray[line] = block / nLines;
		// The array is cloned, so later changes to the caller's array do not reach the line. The
		// table expects blockNWords entries per line.
		blockArray[line] = words.clone();
	}
	
	/////////////////////
	//// CACHE PANEL ////
	/////////////////////
	
	// Access counts, then one table row per line: valid bit, tag and the words of the block
	public DynamicGroupLayoutPanel getSimCachePanel() {
		if (simCachePanel == null) {
			simCachePanel = new DynamicGroupLayoutPanel(false, false, "Direct-mapped cache: " + nLines + " lines of " + blockNWords + " words");
			accessesLabel = new JLabel();
			simCachePanel.addComponent(accessesLabel);
			simCachePanel.gotoNextLine();
			linesTableModel = new AbstractTableModel() {
				@Override
				public int getRowCount() {
					return nLines;
				}
				
				@Override
				public int getColumnCount() {
					return 3 + blockNWords;
				}
				
				@Override
				public String getColumnName(int col) {
					return col == 0 ? "Line" : col == 1 ? "V" : col == 2 ? "Tag" : "W" + (col - 3);
				}
				
				@Override
				public Object getValueAt(int row, int col) {
					return col == 0 ? Integer.toString(row) : col == 1 ? (validArray[row] ? "1" : "0") : col == 2 ? AbstractGui.toHexString(tagArray[row])
							: AbstractGui.toHexString(blockArray[row][col - 3], getElementNBits());
				}
			};
			simCachePanel.addComponent(new JScrollPane(new JTable(linesTableModel)));
			// Built stopped; controlAccessesUpdateTimer starts and stops it. A Swing timer fires
			// on the event thread.
			panelUpdateTimer = new Timer(PANEL_UPDATE_PERIOD_MILLIS, event -> refreshSimCachePanel());
			refreshSimCachePanel();
		}
		return simCachePanel;
	}
	
	private void refreshSimCachePanel() {
		if (simCachePanel != null) {
			// This is an integer percentage rounded down, for example 2 hits in 3 accesses gives
			// 66. It is 0 with no accesses, which also avoids dividing by zero.
			long hitRate = nAccesses == 0 ? 0 : 100 * nHits / nAccesses;
			accessesLabel.setText("Accesses: " + nAccesses + "   Hits: " + nHits + "   Misses: " + (nAccesses - nHits) + "   Hit rate: " + hitRate + "%");
			linesTableModel.fireTableDataChanged();
		}
	}
	
	// The panel follows the accesses while the processor runs with the panel shown
	public void controlAccessesUpdateTimer(boolean running, boolean refreshNow, boolean panelVisible) {
		// The timer exists only once the panel has been built.
		if (panelUpdateTimer == null) return;
		if (running && panelVisible) {
			panelUpdateTimer.start();
		}
		else {
			panelUpdateTimer.stop();
		}
		if (refreshNow && panelVisible) refreshSimCachePanel();
	}
	
	public void cachePanelVisibilityChanged(boolean running, boolean suspended, boolean panelVisible) {
		controlAccessesUpdateTimer(running && !suspended, true, panelVisible);
	}
	
	public void setSuspended(boolean suspend) {
		// The panel is treated as shown, so resuming starts the timer and both cases refresh it.
		controlAccessesUpdateTimer(!suspend, true, true);
	}
}
