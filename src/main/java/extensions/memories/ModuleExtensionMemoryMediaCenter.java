package extensions.memories;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Globals;

import simGuis.MemoryTablePanel;
import simGuis.SimGuiMediaCenter;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

/**
 * Pixel memory of the media center: several pixel screens of the same size, one word per pixel in
 * line order. The bus and the memory table reach the screen selected in the module; the pixel
 * commands name their screen. Every pixel change is drawn in the simulation window.
 */
public class ModuleExtensionMemoryMediaCenter extends ModuleExtensionMemory {

	////////////////////////////////////////////////
	//// LOAD GRAPH COMPONENT CUSTOM PROPERTIES ////
	////////////////////////////////////////////////
	
	private static final String FIELD_N_PIXEL_SCREENS = "nPixelScreens";
	
	/////////////////////
	//// PERSISTENCE ////
	/////////////////////
	
	// Parts of each pixel screen. Screen 0 is the memoryParts of the memory, so it is the one saved.
	protected int[][] pixelScreens;
	
	// TRANSIENT DATA
	
	protected SimGuiMediaCenter simGuiMediaCenter;
	
	////////////////
	//// BUILDS ////
	////////////////
	
	public ModuleExtensionMemoryMediaCenter(ModuleMediaCenter container, String name, int capacityNBits, int nPixelScreens, boolean subwordAddressingSupport, int nParts, int minWordPartNBits, String endianness) {
		// Address bits come from capacity divided by the part width, rounded down to a power of
		// two. Example: 8192 bits, 32-bit words, subword support with 4 parts gives 8-bit parts,
		// 1024 addresses, 10 bits.
		super(container, name, Globals.log2floor(capacityNBits / (container.getElementNBits() / (subwordAddressingSupport ? nParts : 1))),
				subwordAddressingSupport, nParts, minWordPartNBits, endianness);
		createPixelScreens(nPixelScreens);
	}
	
	//////////////////
	//// JSON I/O ////
	//////////////////
	
	public ModuleExtensionMemoryMediaCenter(ModuleMediaCenter container, JsonObjectValue jsonObjectValue, int capacityNBits, boolean subwordAddressingSupport, int minWordPartNBits) throws SJsonParserException {
		// The part width is known only once loaded, so the contents are read into the largest size
		// and then cut to the real one.
		super(container, jsonObjectValue, Globals.log2floor(capacityNBits / minWordPartNBits), subwordAddressingSupport, minWordPartNBits);
		// Now that the real part width is loaded, the array is cut to its size. This must happen
		// before createPixelScreens, which takes memoryParts as screen 0.
		changeAddressNBits(Globals.log2floor(capacityNBits / getWordPartNBits()));
		// Circuits saved without the field get the module's default count.
		createPixelScreens(jsonObjectValue.getIntFieldValue(FIELD_N_PIXEL_SCREENS, ModuleMediaCenter.DEFAULT_NUMBER_PIXEL_SCREENS));
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_N_PIXEL_SCREENS, pixelScreens.length);
	}
	
	// Screens that remain keep their contents, cut to the current size
	private void createPixelScreens(int nPixelScreens) {
		int[][] newPixelScreens = new int[nPixelScreens][];
		// Screen 0 shares the memory's array, so this must run after any changeAddressNBits, which
		// replaces that array.
		newPixelScreens[0] = memoryParts;
		for (int screen = 1; screen < nPixelScreens; screen++)
			newPixelScreens[screen] = (pixelScreens != null && screen < pixelScreens.length) ?
					Arrays.copyOf(pixelScreens[screen], memoryParts.length) : new int[memoryParts.length];
		pixelScreens = newPixelScreens;
	}
	
	//////////////////
	//// ACCESSORS ////
	///////////////////
	
	public void setSimGuiMediaCenter(SimGuiMediaCenter simGui) {
		simGuiMediaCenter = simGui;
	}
	
	public int getNumberOfPixelScreens() {
		return pixelScreens.length;
	}
	
	// Number of pixels of one screen
	public int getNumberOfWords() {
		// Example: 1024 parts with 4 parts per word gives 256 pixels.
		return memoryParts.length / nWordParts;
	}
	
	// No dialog edits the word parts, so they are the current ones
	public int getCurrentNWordParts() {
		return nWordParts;
	}
	
	private ModuleMediaCenter getMediaCenter() {
		return (ModuleMediaCenter) getContainerModule();
	}
	
	////////////////
	//// CHANGE ////
	////////////////
	
	public void updateCapacity(int nPixelScreens, int capacityNBits) {
		changeAddressNBits(Globals.log2floor(capacityNBits / getWordPartNBits()));
		createPixelScreens(nPixelScreens);
		refreshMemoryTable();
	}
	
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// The superclass masks only memoryParts, so every screen is masked here. Screen 0 is
		// masked twice without effect.
		for (int[] parts : pixelScreens)
			for (int address = 0; address < parts.length; address++)
				parts[address] &= getPartMask();
	}
	
	public void clearMemory() {
		for (int[] parts : pixelScreens)
			Arrays.fill(parts, 0);
		refreshMemoryTable();
	}
	
	public void clearMemory(int pixelScreenIndex) {
		Arrays.fill(pixelScreens[pixelScreenIndex], 0);
		refreshMemoryTable();
	}
	
	private void refreshMemoryTable() {
		if (memoryTablePanel != null) SwingUtilities.invokeLater(() -> memoryTablePanel.refresh());
	}
	
	////////////////
	//// ACCESS ////
	////////////////
	
	/**
	 * Bus and table accesses reach the selected pixel screen.
	 */
	@Override
	public int getValue(int address, int nParts, boolean directAccess) {
		return getPartsValue(pixelScreens[getMediaCenter().getSelectedPixelScreenIndex()], address, nParts);
	}
	
	@Override
	public void setValue(int address, int nParts, int value, boolean directAccess) {
		int screen = getMediaCenter().getSelectedPixelScreenIndex();
		// The start is wrapped here so that the pixel indexes below stay inside the screen.
		int firstAddress = (address - address % nParts) & getHighestAddress();
		setPartsValue(pixelScreens[screen], firstAddress, nParts, value);
		
		// A slave bus being read drives the new contents
		if (directAccess && slaveBus != null) slaveBus.addressableWordsHasChanged(firstAddress);
		// Each pixel overlapped by the written parts is redrawn. Example: nWordParts 2, 4 parts
		// written at address 5 start at 4 and cover pixels 2 and 3.
		for (int pixel = firstAddress / nWordParts; pixel <= (firstAddress + nParts - 1) / nWordParts; pixel++)
			pixelHasChanged(screen, pixel);
	}
	
	// Shows a changed pixel in the memory table (if its screen is the one shown) and on its screen
	private void pixelHasChanged(int pixelScreenIndex, int pixelIndex) {
		// The table shows only the selected screen.
		if (memoryTablePanel != null && pixelScreenIndex == getMediaCenter().getSelectedPixelScreenIndex()) {
			int row = pixelIndex * nWordParts / MemoryTablePanel.DATA_N_COLUMNS;
			SwingUtilities.invokeLater(() -> memoryTablePanel.refreshRow(row));
		}
		if (simGuiMediaCenter != null) {
			int nColumns = getMediaCenter().getNColumns();
			// Pixels run in line order, for example 10 columns and pixel 23 give row 2, column 3.
			simGuiMediaCenter.writePixelInScreen(pixelScreenIndex, pixelIndex / nColumns, pixelIndex % nColumns,
					getPixelIndexColor(pixelScreenIndex, pixelIndex));
		}
	}
	
	//////////////////
	//// PIXELS ////
	//////////////////
	
	/**
	 * Returns the word of a pixel, or 0 for a pixel index out of the screen (such as -1).
	 */
	public int getPixelIndexColor(int pixelScreenIndex, int pixelIndex) {
		if (pixelIndex < 0 || pixelIndex >= getNumberOfWords()) return 0;
		return getPartsValue(pixelScreens[pixelScreenIndex], pixelIndex * nWordParts, nWordParts);
	}
	
	/**
	 * Sets the word of a pixel; a pixel index out of the screen (such as -1) is ignored.
	 */
	public void setPixelIndexColor(int pixelScreenIndex, int pixelIndex, int color) {
		if (pixelIndex < 0 || pixelIndex >= getNumberOfWords()) return;
		setPartsValue(pixelScreens[pixelScreenIndex], pixelIndex * nWordParts, nWordParts, color);
		pixelHasChanged(pixelScreenIndex, pixelIndex);
	}
	
	public int[] getPixelArray(int pixelScreenIndex) {
		// An unknown screen gives null rather than an exception.
		if (pixelScreenIndex < 0 || pixelScreenIndex >= pixelScreens.length) return null;
		int[] pixelArray = new int[getNumberOfWords()];
		for (int pixel = 0; pixel < pixelArray.length; pixel++)
			pixelArray[pixel] = getPixelIndexColor(pixelScreenIndex, pixel);
		return pixelArray;
	}
	
	/**
	 * Color status of nBits pixels from pixelIndex on, one bit per pixel with the first pixel in the
	 * most significant bit: 1 for a pixel with a color, 0 for a clear one (or one past the end).
	 */
	private int getColorStatus(int pixelScreenIndex, int pixelIndex, int nBits) {
		int status = 0;
		// A negative start gives 0. Pixels past the end read as 0, so they set no bit.
		for (int i = 0; i < nBits && pixelIndex >= 0; i++)
			status = (status << 1) | (getPixelIndexColor(pixelScreenIndex, pixelIndex + i) == 0 ? 0 : 1);
		return status;
	}
	
	// Pixels whose bit is 1 take the pen color, the others are cleared
	private void setColorStatus(int pixelScreenIndex, int pixelIndex, int nBits, int status) {
		for (int i = 0; i < nBits && pixelIndex >= 0; i++)
			setPixelIndexColor(pixelScreenIndex, pixelIndex + i,
					((status >>> (nBits - 1 - i)) & 1) == 0 ? 0 : getMediaCenter().getPenColor());
	}
	
	public int getWordPartColorStatus(int pixelScreenIndex, int pixelIndex) {
		return getColorStatus(pixelScreenIndex, pixelIndex, getWordPartNBits());
	}
	
	public int getWordColorStatus(int pixelScreenIndex, int pixelIndex) {
		return getColorStatus(pixelScreenIndex, pixelIndex, getWordNBits());
	}
	
	public void setWordPartColorStatus(int pixelScreenIndex, int pixelIndex, int status) {
		setColorStatus(pixelScreenIndex, pixelIndex, getWordPartNBits(), status);
	}
	
	public void setWordColorStatus(int pixelScreenIndex, int pixelIndex, int status) {
		setColorStatus(pixelScreenIndex, pixelIndex, getWordNBits(), status);
	}
}
