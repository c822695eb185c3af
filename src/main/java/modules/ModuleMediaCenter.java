/*
 * Simulates a memory-mapped media device that holds one or more pixel screens, a set of images and
 * a set of sounds or videos. A bus interface serves two address spaces: pixel words in
 * addressableData and numbered command registers in addressableControl. Reads and writes on a
 * command code run the lambdas registered in createReadCommands and createWriteCommands. Those
 * lambdas share a cursor (line, column, index and auto-increment), a pen color and the selected
 * screen, image and media indexes. Colors are packed ARGB values whose component width follows the
 * word width. Settings are saved to and loaded from JSON, and a master suspend or stop pauses or
 * stops all media after a 100 ms debounce.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confGuis.ConfGuiMediaCenter;
import confGuis.ConfGuiModule;

import core.AbstractGui;
import core.Globals;
import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionMemoryMediaCenter;
import extensions.modules.ModuleExtensionMediaCenter;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadWriteDataControl;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import media.MediaPanel;
import media.PlayableMediaPanel;
import media.PlayableMediaSettings;

import pins.Pin;

import simGuis.SimGuiMediaCenter;
import simGuis.SimGuiPixelMemory;

/**
 * The bus interface reaches both extensions, and each extension points back to it, so the three
 * must stay wired together whenever any of them is rebuilt.
 */
public class ModuleMediaCenter extends ModuleWithSimGui {

	/**
	 * Number of pixel screens the no-argument constructor asks addressableData to create.
	 */
	public static final int DEFAULT_NUMBER_PIXEL_SCREENS = 1;
	
	/**
	 * With these defaults the screen is 2^6 = 64 columns by 2^5 = 32 lines, so 2048 pixels per
	 * screen.
	 */
	private static final int DEFAULT_COLUMN_ADDRESS_N_BITS = 6;
	private static final int DEFAULT_LINE_ADDRESS_N_BITS = 5;

	/**
	 * Size of the media window in screen pixels, kept apart from the pixel grid size set by the
	 * address bit counts.
	 */
	private static final int DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS = 1024;
	private static final int DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS = 512;

	/**
	 * Legacy keys that are only read when FIELD_PEN_COLOR is absent. Each holds an 8-bit
	 * component, and saving always writes the packed pen color under FIELD_PEN_COLOR instead.
	 */
	private static final String FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT = "defaultPixelAlphaComponent";
	private static final String FIELD_DEFAULT_PIXEL_RED_COMPONENT = "defaultPixelRedComponent";
	private static final String FIELD_DEFAULT_PIXEL_GREEN_COMPONENT = "defaultPixelGreenComponent";
	private static final String FIELD_DEFAULT_PIXEL_BLUE_COMPONENT = "defaultPixelBlueComponent";
	private static final String FIELD_PEN_COLOR = "defaultPenColor";

	/**
	 * These keys are used both for loading and for saving, so they must stay as they are for
	 * stored circuits to load.
	 */
	private static final String FIELD_COLUMN_ADDRESS_N_BITS = "columnAddressNBits";
	private static final String FIELD_LINE_ADDRESS_N_BITS = "lineAddressNBits";

	private static final String FIELD_WINDOW_SCREEN_WIDTH_PIXELS = "windowScreenWidthPixels";
	private static final String FIELD_WINDOW_SCREEN_HEIGHT_PIXELS = "windowScreenHeightixels";

	/**
	 * FIELD_SOUND_PATHS is the legacy list of plain sound files and is read only when
	 * FIELD_PLAYABLE_MEDIA_SETTINGS is missing.
	 */
	private static final String FIELD_IMAGE_PATHS = "image paths";
	private static final String FIELD_PLAYABLE_MEDIA_SETTINGS = "sounds/videos settings";
	private static final String FIELD_SOUND_PATHS = "sound paths";

	/**
	 * The pixel memory window's position is saved and loaded only while the window is set to be
	 * visible in simulation.
	 */
	private static final String FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION = "simGuiPixelMemoryVisibleInSimulation";
	private static final String FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE = "simGuiPixelMemoryXRelative";
	private static final String FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE = "simGuiPixelMemoryYRelative";

	private static final String MODULE_MEDIA_CENTER_NAME = "MediaCenter";

	/**
	 * Smallest word part width in bits. getNumberOfBitsIntegerArray multiplies it by the part
	 * count, so 2 parts need at least 8-bit words.
	 */
	private static final int MIN_PIXEL_WORD_PART_WIDTH = 4;

	/**
	 * Passed to ModuleExtensionMediaCenter when it is built. Every command code below, up to 52,
	 * fits within the 256 values of an 8-bit field.
	 */
	private static final int ADRRESS_CONTROL_N_BITS = 8;
	
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;

	/**
	 * Read command codes, registered with setReadCommand. They form a numbering space separate
	 * from the write codes, so the same number can mean different things: 3 reads visibility, but
	 * writing 3 shows a screen.
	 */
	private static final int GET_SCREEN_WIDTH_COMMAND = 0;
	private static final int GET_SCREEN_HEIGHT_COMMAND = 1;
	private static final int GET_SELECTED_PIXEL_SCREEN_COMMAND = 2;
	private static final int IS_SELECTED_PIXEL_SCREEN_VISIBLE_COMMAND = 3;
	
	private static final int GET_PIXEL_LINE_COMMAND = 4;
	private static final int GET_PIXEL_COLUMN_COMMAND = 5;
	private static final int GET_PIXEL_INDEX_COMMAND = 6;
	private static final int GET_AUTO_INCREMENT_COMMAND = 7;
	private static final int GET_CURRENT_PIXEL_COLOR_COMMAND = 8;
	private static final int GET_PEN_COLOR_COMMAND = 9;
	private static final int GET_PIXEL_COLOR_STATUS_COMMAND = 10;
	private static final int GET_WORD_PART_COLOR_STATUS_COMMAND = 11;
	private static final int GET_FULL_WORD_COLOR_STATUS_COMMAND = 12;
	
	private static final int GET_N_BACKGROUND_IMAGES_COMMAND = 32;
	private static final int GET_SELECTED_BACKGROUND_IMAGE_COMMAND = 33;
	private static final int GET_SELECTED_FOREGROUND_IMAGE_COMMAND = 34;

	private static final int GET_N_PLAYABLE_MEDIA_DEFINED_COMMAND = 35;
	private static final int GET_SELECTED_PLAYABLE_MEDIA_COMMAND = 36;

	private static final int GET_VOLUME_COMMAND = 37;
	private static final int GET_MUTE_STATUS_COMMAND = 38;
	private static final int GET_BRIGHTNESS_COMMAND = 39;
	private static final int GET_TRANSITION_COMMAND = 40;

	private static final int GET_PLAYABLE_MEDIA_STATUS_COMMAND = 41;
	private static final int GET_N_PLAYABLE_MEDIA_PLAYING_COMMAND = 42;
	private static final int GET_PLAY_N_TIMES_COMMAND = 43;

	/**
	 * Write command codes, registered with setWriteCommand. The value written to the register is
	 * passed to the command as its argument.
	 */
	private static final int CLEAR_PIXEL_SCREEN_COMMAND = 0;
	private static final int CLEAR_PIXEL_SCREENS_ALL_COMMAND = 1;
	private static final int SELECT_PIXEL_SCREEN_COMMAND = 2;
	private static final int SHOW_PIXEL_SCREEN_COMMAND = 3;
	private static final int HIDE_PIXEL_SCREEN_COMMAND = 4;

	private static final int SET_PIXEL_LINE_COMMAND = 5;
	private static final int SET_PIXEL_COLUMN_COMMAND = 6;
	private static final int SET_PIXEL_INDEX_COMMAND = 7;
	private static final int SET_AUTO_INCREMENT_COMMAND = 8;
	private static final int SET_CURRENT_PIXEL_COLOR_COMMAND = 9;
	private static final int SET_PEN_COLOR_COMMAND = 10;
	private static final int SET_PIXEL_WITH_PEN_COLOR_COMMAND = 11;
	private static final int CLEAR_PIXEL_COLOR_COMMAND = 12;
	private static final int SET_PIXEL_COLOR_STATUS_COMMAND = 13;
	private static final int SET_WORD_PART_COLOR_STATUS_COMMAND = 14;
	private static final int SET_FULL_WORD_COLOR_STATUS_COMMAND = 15;
	private static final int DRAW_PIXEL_PATTERN_COMMAND = 16;
	private static final int DRAW_PIXEL_PATTERN_GRADIENT_COMMAND = 17;
	private static final int CLEAR_BACKGROUND_IMAGE_COMMAND = 32;
	private static final int SELECT_BACKGROUND_IMAGE_COMMAND = 33;
	private static final int CLEAR_FOREGROUND_IMAGE_COMMAND = 34;
	private static final int SELECT_FOREGROUND_IMAGE_COMMAND = 35;
	private static final int SELECT_PLAYABLE_MEDIA_COMMAND = 36;

	private static final int SET_VOLUME_COMMAND = 37;
	private static final int MUTE_COMMAND = 38;
	private static final int UNMUTE_COMMAND = 39;
	private static final int MUTE_ALL_COMMAND = 40;
	private static final int UNMUTE_ALL_COMMAND = 41;

	private static final int SET_BRIGHTNESS_COMMAND = 42;
	private static final int SET_TRANSITION_COMMAND = 43;

	private static final int SET_PLAY_N_TIMES_COMMAND = 44;

	private static final int PLAY_COMMAND = 45;
	private static final int PLAY_LOOP_COMMAND = 46;
	private static final int PAUSE_COMMAND = 47;
	private static final int RESUME_COMMAND = 48;
	private static final int PAUSE_ALL_COMMAND = 49;
	private static final int RESUME_ALL_COMMAND = 50;
	private static final int STOP_COMMAND = 51;
	private static final int STOP_ALL_COMMAND = 52;

	/**
	 * The column and line counts are stored as powers of two. getNColumns and getNLines derive the
	 * real counts, for example 6 bits give 64 columns.
	 */
	protected int columnAddressNBits;
	protected int lineAddressNBits;
	protected int windowScreenWidthPixels, windowScreenHeightPixels;
	/**
	 * Packed ARGB pen color with colorComponentNBits bits per component. It fills pixels in
	 * pen-based writes and sets the color of pattern drawing.
	 */
	protected int penColor;

	// Array length 'n'. Image index in range 0,...,n-1.
	protected String[] imageFilePathsArray;
	
	// Array length 'n'. Playable resource index in range 0,...,n-1.
	protected PlayableMediaSettings[] playableMediaSettingsArray;

	/**
	 * Built last in each constructor because it takes both extensions. Each update call drives it.
	 */
	protected ModuleExtensionSlaveBusReadWriteDataControl busInterface;
	protected ModuleExtensionMediaCenter addressableControl;
	protected ModuleExtensionMemoryMediaCenter addressableData;

	/**
	 * The visibility flag and relative position persist. The window object itself is transient and
	 * is created lazily by getSimGuiPixelMemory.
	 */
	protected boolean simGuiPixelMemoryVisibleInSimulation;
	protected int simGuiPixelMemoryXRelative, simGuiPixelMemoryYRelative;
	protected SimGuiPixelMemory simGuiPixelMemory;

	/**
	 * The pixel screen that every pixel read and write command works on. It stays within 0 and the
	 * screen count minus 1.
	 */
	protected int selectedPixelScreenIndex;

	/**
	 * The cursor is kept consistent as index = line * columns + column. A value of -1 in any of
	 * the three marks an invalid position set by an out-of-range command.
	 */
	protected int currentPixelIndex;
	protected int currentPixelLine;
	protected int currentPixelColumn;
	/**
	 * When true, pixel and color status accesses move the cursor forward after each access through
	 * autoIncrementCurrentPixelIndex.
	 */
	protected boolean autoIncrement;

	/**
	 * Field initializers run after the superclass constructor, so getElementNBits already holds
	 * the word width. Subtraction binds tighter than the shift, giving 1 << (log2floor(nBits) -
	 * 2). If log2floor(16) is 4, 16-bit words give 4 bits per component, so ARGB4444.
	 */
	protected int colorComponentNBits = (1 << Globals.log2floor(getElementNBits()) - 2);
	/**
	 * All ones in one component, for example 15 for 4-bit components. It masks each component in
	 * the pack and unpack methods.
	 */
	protected int maxColorComponentValue = (1 << colorComponentNBits) - 1;

	protected int currentPenColor;

	/**
	 * -1 means nothing selected. These indexes always hold either -1 or a valid array index,
	 * because the setters reset any invalid index to -1.
	 */
	protected int selectedBackgroundImageIndex;
	protected int selectedForegroundImageIndex;
	protected int selectedPlayableMediaIndex;

	/**
	 * currentMasterRequest is the request still inside its 100 ms window. pendingMasterRequest
	 * holds only the latest request that arrived during that window.
	 */
	protected MasterRequests currentMasterRequest;
	protected MasterRequests pendingMasterRequest;
	/**
	 * Daemon timer (second argument true), so it does not keep the application alive. It ends each
	 * master request's debounce window.
	 */
	protected Timer startSuspendTimer;

	/**
	 * Master events that executeMasterRequest maps onto the media panel. NONE means no request is
	 * in progress.
	 */
	private enum MasterRequests {
		NONE, SUSPEND, RESUME, STOP;
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// Constructors and other object life-cycle methods
	// -------------------------------------------------

	public ModuleMediaCenter(String name, int dataNBits, int nParts, 
			String endian, int nPixelScreens, int colAddrNBits, int lineAddrNBits, 
			int wScreenWidthPixels, int wScreenHeightPixels, Color initialPenColor) {

		// The superclass constructor sets the element width first, so colorComponentNBits is valid
		// before getARGBFrom32BitColorObject uses it below.
		super(name, dataNBits);

		this.columnAddressNBits = colAddrNBits;
		this.lineAddressNBits = lineAddrNBits;
		this.windowScreenWidthPixels = wScreenWidthPixels;
		this.windowScreenHeightPixels = wScreenHeightPixels;
		// Converts the 8-bit-per-channel Color to the packed format. For example, Color.RED with
		// 4-bit components becomes 0xFF00.
		this.penColor = getARGBFrom32BitColorObject(initialPenColor);
		this.imageFilePathsArray = null;
		this.playableMediaSettingsArray = null;

		// Used internally (not config data).
		int capacityInPixels = (1 << this.columnAddressNBits)*(1 << this.lineAddressNBits);
		// Total bits over the whole pixel grid, for example 2048 pixels * 16 bits = 32768 bits
		// with the defaults.
		int capacityInDataBits = capacityInPixels*dataNBits;
		// The pixel memory is built before the bus interface, which needs it. Its setSlaveBus link
		// is added afterwards.
		this.addressableData = new ModuleExtensionMemoryMediaCenter(this, 
				null, capacityInDataBits, nPixelScreens, true,
				nParts, MIN_PIXEL_WORD_PART_WIDTH, endian);

		this.addressableControl = new ModuleExtensionMediaCenter(this, null, 
				ADRRESS_CONTROL_N_BITS, true, nParts, 
				MIN_PIXEL_WORD_PART_WIDTH, endian);
		// Hides subword components for the control registers. The pixel data extension keeps the
		// default.
		this.addressableControl.setShowSubwordComponents(false);

		// Both addressable extensions must exist here. setSlaveBus then links each extension back
		// to this same interface.
		this.busInterface = new ModuleExtensionSlaveBusReadWriteDataControl(this, 
				addressableData, addressableControl, DATA_BUS_SIDE);
		this.addressableData.setSlaveBus(busInterface);
		this.addressableControl.setSlaveBus(busInterface);

		// Config params
		this.simGuiPixelMemoryVisibleInSimulation = false; 
		this.simGuiPixelMemoryXRelative = this.simGuiPixelMemoryYRelative = 0;

		// Runs last because the commands are registered on addressableControl, which must already
		// exist.
		createReadCommands();
		createWriteCommands();
	}
	
	/**
	 * Default device: 16-bit words in 2 parts, big-endian, one 64 x 32 screen, a 1024 x 512 window
	 * and a red pen.
	 */
	public ModuleMediaCenter() {
		this(MODULE_MEDIA_CENTER_NAME, 16, 
				2, 
				"Big-Endian",
				DEFAULT_NUMBER_PIXEL_SCREENS, 
				DEFAULT_COLUMN_ADDRESS_N_BITS, DEFAULT_LINE_ADDRESS_N_BITS, 
				DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS, 
				DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS,
				Color.RED);
	}

	/**
	 * Loads a saved module. Missing fields fall back to the same defaults as the no-argument
	 * constructor. The word width comes from the superclass, and the extensions restore their own
	 * state from their sub-objects.
	 */
	public ModuleMediaCenter(JsonObjectValue jsonObjectValue) throws SJsonParserException {

		super(jsonObjectValue);

		// Only the bit counts are stored. Capacity and the column and line counts are derived from
		// them below.
		this.columnAddressNBits = jsonObjectValue.getIntFieldValue(FIELD_COLUMN_ADDRESS_N_BITS, 
				DEFAULT_COLUMN_ADDRESS_N_BITS);
		this.lineAddressNBits = jsonObjectValue.getIntFieldValue(FIELD_LINE_ADDRESS_N_BITS, 
				DEFAULT_LINE_ADDRESS_N_BITS);
		
		this.windowScreenWidthPixels = jsonObjectValue.getIntFieldValue(
				FIELD_WINDOW_SCREEN_WIDTH_PIXELS, 
				DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS);
		this.windowScreenHeightPixels = jsonObjectValue.getIntFieldValue(
				FIELD_WINDOW_SCREEN_HEIGHT_PIXELS, 
				DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS);
		
		// New format:
		this.penColor = jsonObjectValue.getIntFieldValue(FIELD_PEN_COLOR, -1);
		// -1 marks the packed field as missing. The separate legacy components are then read,
		// defaulting to opaque red (255, 255, 0, 0), which packs to 0xFF00 with 4-bit components.
		if (this.penColor == -1) {
			// Legacy format with separate color components
			final int MAX_COLOR_COMPONENT_VALUE = 0xff;
			// Each 8-bit legacy component keeps only its top colorComponentNBits bits. This
			// depends on the superclass having set the word width.
			this.penColor = getARGBFrom8BitComponents(
					jsonObjectValue.getIntFieldValue(
							FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT, 
							MAX_COLOR_COMPONENT_VALUE), 
					jsonObjectValue.getIntFieldValue(
							FIELD_DEFAULT_PIXEL_RED_COMPONENT, 
							MAX_COLOR_COMPONENT_VALUE), 
					jsonObjectValue.getIntFieldValue(
							FIELD_DEFAULT_PIXEL_GREEN_COMPONENT, 0), 
					jsonObjectValue.getIntFieldValue(
							FIELD_DEFAULT_PIXEL_BLUE_COMPONENT, 0));
		}
		
		// A missing or empty list leaves the array null, which the getters report as zero images
		// and index -1.
		this.imageFilePathsArray = null;
		JsonArrayValue fieldImagePathsArray = jsonObjectValue.getArrayFieldValue(
				FIELD_IMAGE_PATHS, null);
		if (fieldImagePathsArray != null) {
			int nImageFilePaths = fieldImagePathsArray.getSize();
			// Stored paths are portable and are expanded with getFullFilePathName.
			// savePersistentData converts them back with getPortableFilePathName.
			if (nImageFilePaths > 0) {
				this.imageFilePathsArray = new String[nImageFilePaths];
				for (int i = 0; i < nImageFilePaths; i++)
					this.imageFilePathsArray[i] = getFullFilePathName(
							fieldImagePathsArray.getStringItemValue(i));
			}
		}
		
		// The new format takes priority. If it is present, a legacy sound list in the same object
		// is ignored.
		this.playableMediaSettingsArray = null;
		JsonArrayValue fieldPlayableMediaArray = jsonObjectValue.getArrayFieldValue(
				FIELD_PLAYABLE_MEDIA_SETTINGS, null);
		// Each item is a full settings object that PlayableMediaSettings parses on its own.
		if (fieldPlayableMediaArray != null) {
			// The new format:
			int nPlayableMedia = fieldPlayableMediaArray.getSize();
			if (nPlayableMedia > 0) {
				this.playableMediaSettingsArray = new PlayableMediaSettings[nPlayableMedia];
				for (int i = 0; i < nPlayableMedia; i++)
					this.playableMediaSettingsArray[i] = new PlayableMediaSettings(
							fieldPlayableMediaArray.getObjectItemValue(i));
			}
		}
		else {
			// Legacy format: plain sound file paths.
			JsonArrayValue fieldSoundPathsArray = jsonObjectValue.getArrayFieldValue(
					FIELD_SOUND_PATHS, null);
			// Legacy files hold only sound paths. Each becomes a settings object built from its
			// full path. Because saving writes only the new format, such files are converted on
			// their next save.
			if (fieldSoundPathsArray != null) {
				int nSoundFilePaths = fieldSoundPathsArray.getSize();
				if (nSoundFilePaths > 0) {
					this.playableMediaSettingsArray = new PlayableMediaSettings[nSoundFilePaths];
					for (int i = 0; i < nSoundFilePaths; i++)
						this.playableMediaSettingsArray[i] = new PlayableMediaSettings(
								getFullFilePathName(fieldSoundPathsArray.getStringItemValue(i)));
				}
			}
		}
		
		// Same sizing as the other constructor, but the width comes from the superclass via
		// getElementNBits.
		int capacityInPixels = (1 << this.columnAddressNBits)*(1 << this.lineAddressNBits);
		int capacityInDataBits = capacityInPixels * getElementNBits();
		// Part count and endianness are not passed here. The extension reads them along with its
		// contents from the "addressable data" sub-object.
		this.addressableData = new ModuleExtensionMemoryMediaCenter(this, 
				jsonObjectValue.getObjectFieldValue("addressable data"), 
				capacityInDataBits, 
				true, MIN_PIXEL_WORD_PART_WIDTH);

		this.addressableControl = new ModuleExtensionMediaCenter(this, 
				jsonObjectValue.getObjectFieldValue("addressable control"), 
				ADRRESS_CONTROL_N_BITS, 
				true, MIN_PIXEL_WORD_PART_WIDTH);
		this.addressableControl.setShowSubwordComponents(false);

		// Restores its own state from "bus interface". The setSlaveBus calls below still have to
		// link the extensions to it.
		this.busInterface = new ModuleExtensionSlaveBusReadWriteDataControl(this, 
				addressableData, addressableControl, DATA_BUS_SIDE,
				jsonObjectValue.getObjectFieldValue("bus interface"));
		this.addressableData.setSlaveBus(this.busInterface);
		this.addressableControl.setSlaveBus(this.busInterface);

		// Config param(s)
		this.simGuiPixelMemoryVisibleInSimulation = jsonObjectValue.getBooleanFieldValue(
				FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION, false); 
		// Position fields are read only with the flag set, matching savePersistentData. Otherwise
		// the position stays 0, 0.
		if (this.simGuiPixelMemoryVisibleInSimulation) {
			this.simGuiPixelMemoryXRelative = jsonObjectValue.getIntFieldValue(
					FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE, 0);
			this.simGuiPixelMemoryYRelative = jsonObjectValue.getIntFieldValue(
					FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE, 0);
		}

		createReadCommands();
		createWriteCommands();
	}
	
	/**
	 * Writes the fields in the format the JSON constructor reads. The image and media arrays are
	 * written only when non-empty, so an empty list loads back as null.
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {

		super.savePersistentData(jGen);
		
		// Only the bit counts are saved. A column count that is not a power of two, set through
		// updateConfigData, is saved as its floor in bits.
		jGen.writeNumberField(FIELD_COLUMN_ADDRESS_N_BITS, getNColumnAddressBits());
		jGen.writeNumberField(FIELD_LINE_ADDRESS_N_BITS, getNLineAddressBits());
		jGen.writeNumberField(FIELD_WINDOW_SCREEN_WIDTH_PIXELS, getWindowScreenWidth());
		jGen.writeNumberField(FIELD_WINDOW_SCREEN_HEIGHT_PIXELS, getWindowScreenHeight());
		jGen.writeNumberField(FIELD_PEN_COLOR, getPenColor());
		
		// Paths are written in portable form so the file can be opened from another location.
		int nImageFilePaths = getNumberOfBackgroundImages();
		if (nImageFilePaths > 0) {
			jGen.writeFieldName(FIELD_IMAGE_PATHS);
			jGen.writeStartArray();

			for (int i = 0; i < nImageFilePaths; i++) {
				// The array is indexed directly. It is non-null here because a positive count
				// comes only from a non-null array.
				jGen.writeString(getPortableFilePathName(
						this.imageFilePathsArray[i]));
			}
			
			jGen.writeEndArray();
		}
		
		// Always saved under the new key, never as legacy sound paths.
		int nPlayableMedia = getNumberOfPlayableMedia();
		if (nPlayableMedia > 0) {
			jGen.writeFieldName(FIELD_PLAYABLE_MEDIA_SETTINGS);
			jGen.writeStartArray();

			for (int i = 0; i < nPlayableMedia; i++) {
				this.playableMediaSettingsArray[i].save(jGen);
			}
			
			jGen.writeEndArray();
		}
		
		// The sub-object names must match the ones the JSON constructor looks up.
		this.addressableData.save(jGen, "addressable data");
		this.addressableControl.save(jGen, "addressable control");
		this.busInterface.save(jGen, "bus interface");

		// The flag is always written. The position follows only when the flag is true.
		jGen.writeBooleanField(FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION, 
				this.simGuiPixelMemoryVisibleInSimulation);

		if (this.simGuiPixelMemoryVisibleInSimulation) {
			
			// If the window exists, the saved position is taken from it, so the latest drag is
			// kept even without a move event.
			if (this.simGuiPixelMemory != null) {
				this.simGuiPixelMemoryXRelative = AbstractGui.getXRelative(this.simGuiPixelMemory);
				this.simGuiPixelMemoryYRelative = AbstractGui.getYRelative(this.simGuiPixelMemory);
			}
			
			jGen.writeNumberField(FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE, 
					this.simGuiPixelMemoryXRelative);

			jGen.writeNumberField(FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE, 
					this.simGuiPixelMemoryYRelative);
		}
	}

	/**
	 * Resets the state that is not saved: no image or media selected, screen 0, cursor at 0 with
	 * auto-increment off, and no pixel memory window yet.
	 */
	@Override
	protected void initTransientData() {
		
		super.initTransientData();
		
		// -1 is the "nothing selected" value used by every image and media getter.
		this.selectedBackgroundImageIndex = -1;
		this.selectedForegroundImageIndex = -1;
		this.selectedPlayableMediaIndex = -1;
		this.selectedPixelScreenIndex = 0;

		this.currentPixelIndex = 0;
		this.currentPixelLine = 0;
		this.currentPixelColumn = 0;
		this.autoIncrement = false;

		this.simGuiPixelMemory = null;

		this.currentMasterRequest = MasterRequests.NONE;
		// A new debounce timer for master requests. It is started here and not in the constructor,
		// so it belongs to the transient state.
		this.startSuspendTimer = new Timer("startSuspendTimer", true);
	}

	/**
	 * Returns the device to its power-on state for a new simulation run, including erasing every
	 * pixel screen.
	 */
	@Override
	public void resetSim() {
		
		super.resetSim();

		// Clears memory and, if the media window exists, its images, and also resets the cursor.
		// The cursor assignments below repeat that.
		clearAllPixelScreens();

		this.selectedBackgroundImageIndex = -1;
		this.selectedForegroundImageIndex = -1;
		this.selectedPlayableMediaIndex = -1;
		this.selectedPixelScreenIndex = 0;
		
		this.currentPixelIndex = 0;
		this.currentPixelLine = 0;
		this.currentPixelColumn = 0;
		this.autoIncrement = false;

		this.currentMasterRequest = MasterRequests.NONE;
	}
	
	/**
	 * Resets the pixel memory window only if it was already created. getTrueSimGuiPixelMemory is
	 * checked first, so the window is not created just to reset it.
	 */
	@Override
	public void resetElement() {
		
		super.resetElement();
		
		// getTrueSimGuiPixelMemory returns the field without creating anything, unlike
		// getSimGuiPixelMemory.
		if (getTrueSimGuiPixelMemory() != null) {
			getSimGuiPixelMemory().resetSimGui();
		}
	}
	
	/**
	 * Opens the pixel memory window before the superclass prepares and starts the element, if it
	 * is set to be visible in simulation.
	 */
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {

		if (this.simGuiPixelMemoryVisibleInSimulation) {
			// Deferred to the Swing event thread, where window creation and display belong.
			SwingUtilities.invokeLater(() -> getSimGuiPixelMemory().setVisible(true));
		}

		super.prepareAndStartElement(startWhenPrepared);
	}

	/**
	 * Factory for the configuration dialog. getConfigGui casts the superclass's cached instance
	 * back to this type.
	 */
	@Override
	protected ConfGuiMediaCenter getNewConfigGui() {
		return new ConfGuiMediaCenter(this);
	}

	@Override
	public ConfGuiMediaCenter getConfigGui() {
		return (ConfGuiMediaCenter) super.getConfigGui();
	}

	/**
	 * The simulation window shares addressableData with this module, so it shows the same pixel
	 * memory the bus writes to.
	 */
	@Override
	protected SimGuiMediaCenter getNewSimGui() {
		return new SimGuiMediaCenter(this, this.addressableData);
	}

	@Override
	public SimGuiMediaCenter getSimGui() {
		return (SimGuiMediaCenter) super.getSimGui();
	}
	
	/**
	 * Every media operation goes through the simulation window's panel, so callers reach the panel
	 * through getSimGui.
	 */
	public MediaPanel getMediaPanel() {
		return getSimGui().getMediaPanel();
	}

	/**
	 * Creates the window lazily on first use. On every call it moves the window to the stored
	 * relative position.
	 */
	public SimGuiPixelMemory getSimGuiPixelMemory() {

		if (this.simGuiPixelMemory == null) {
			
			this.simGuiPixelMemory = new SimGuiPixelMemory(this);
			
			// Keeps the stored relative position in step with the window while the user drags it,
			// so a later save or screen change uses the latest place.
			this.simGuiPixelMemory.addComponentListener(new ComponentAdapter() {
				
				@Override 
				public void componentMoved(ComponentEvent e) {
					ModuleMediaCenter.this.simGuiPixelMemoryXRelative = 
							AbstractGui.getXRelative(ModuleMediaCenter.this.simGuiPixelMemory);
					ModuleMediaCenter.this.simGuiPixelMemoryYRelative = 
							AbstractGui.getYRelative(ModuleMediaCenter.this.simGuiPixelMemory);
				}
			});
			
		}

		// Runs on every call, not only at creation, so reopening the window puts it back where it
		// was last saved or moved.
		this.simGuiPixelMemory.setAbsoluteLocation(this.simGuiPixelMemoryXRelative, 
				this.simGuiPixelMemoryYRelative, false);

		return this.simGuiPixelMemory;
	}

	/**
	 * Returns the window without creating it. Callers use it for null checks before touching the
	 * window.
	 */
	public final SimGuiPixelMemory getTrueSimGuiPixelMemory() {
		return this.simGuiPixelMemory;
	}

	/**
	 * Marks the circuit as changed only on an actual change, so setting the same value twice adds
	 * no unsaved change.
	 */
	public void setSimGuiPixelMemoryVisibleInSimulation(boolean simVisible) {
		
		if (simVisible != this.simGuiPixelMemoryVisibleInSimulation) {
			this.simGuiPixelMemoryVisibleInSimulation = simVisible;
			// The flag is saved to JSON, so changing it counts as a circuit change.
			this.applicationController.markCircuitChanged();
		}
	}

	/**
	 * Stores the position without moving any window. The next getSimGuiPixelMemory call applies
	 * it.
	 */
	public final void updateSimGuiPixelMemoryPosition(int x, int y) {
		this.simGuiPixelMemoryXRelative = x;
		this.simGuiPixelMemoryYRelative = y;
	}
	
	public int getSimGuiPixelMemoryXRelative() {
		return this.simGuiPixelMemoryXRelative;
	}
	
	public int getSimGuiPixelMemoryYRelative() {
		return this.simGuiPixelMemoryYRelative;
	}
	
	/**
	 * In simulation, a double-click opens the pixel memory window and sets the flag directly.
	 * Unlike setSimGuiPixelMemoryVisibleInSimulation, it does not mark the circuit as changed.
	 */
	@Override
	public void showGui(Globals.ApplicationMode applicationMode, boolean clickOnGui, int nClicks) {
		
		switch (applicationMode) {
		case SIMULATION:
			if (clickOnGui && nClicks == 2) {
				getSimGuiPixelMemory().setVisible(true);
				// Keeping the flag set reopens the window on the next switch into simulation and
				// saves its position.
				this.simGuiPixelMemoryVisibleInSimulation = true;
			} 
			break;

		case DESIGN:
		case HELP:
		default:
			break;		
		}
		
		super.showGui(applicationMode, clickOnGui, nClicks);
	}
	
	/**
	 * Switching to design or help closes the pixel memory window if it exists. Switching to
	 * simulation reopens it when the flag is set.
	 */
	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
		
		super.applicationModeChanged(newApplicationMode);
		
		switch (newApplicationMode) {
		case DESIGN:
			// The window is closed but the flag is kept, so it comes back in the next simulation.
			if (getTrueSimGuiPixelMemory() != null) {
				getSimGuiPixelMemory().closeSimGui();
			}
			break;

		case SIMULATION:
			// getSimGuiPixelMemory creates the window if needed and moves it to the stored
			// position.
			if (this.simGuiPixelMemoryVisibleInSimulation) {
				getSimGuiPixelMemory().setVisible(true);
			}
			break;

		case HELP:
			if (getTrueSimGuiPixelMemory() != null) {
				getSimGuiPixelMemory().closeSimGui();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Moves an existing pixel memory window back to its stored relative position after the
	 * application screen changes. Here true is passed where getSimGuiPixelMemory passes false.
	 */
	@Override
	public void applicationScreenHasChanged() {
		
		super.applicationScreenHasChanged();

		if (getTrueSimGuiPixelMemory() != null) {
			getTrueSimGuiPixelMemory().setAbsoluteLocation(this.simGuiPixelMemoryXRelative, 
					this.simGuiPixelMemoryYRelative, true);
		}
	}

	/**
	 * Maps a master suspend to SUSPEND and a resume to RESUME before the superclass handles the
	 * event.
	 */
	@Override
	public void masterHasSuspended(boolean suspend) {
		executeMasterRequest(suspend ? MasterRequests.SUSPEND : MasterRequests.RESUME);
		super.masterHasSuspended(suspend);
	}

	/**
	 * A master stop stops all playable media through the STOP request.
	 */
	@Override
	public void masterHasStopped() {
		executeMasterRequest(MasterRequests.STOP);
		super.masterHasStopped();
	}

	/**
	 * Runs a request right away unless another is still in its 100 ms window. In that case it only
	 * keeps the request as pending. For example, SUSPEND then RESUME 30 ms apart pauses at once
	 * and resumes 100 ms after the pause. If SUSPEND, RESUME and STOP arrive in one window, only
	 * the STOP runs after the SUSPEND.
	 */
	public void executeMasterRequest(final MasterRequests request) {

		// While a request is in progress, only the latest further request is kept pending.
		if (this.currentMasterRequest != MasterRequests.NONE) {
			this.pendingMasterRequest = request; 
			return;
		}

		// Clearing pending here makes sure a request taken from the pending slot does not run a
		// second time.
		this.currentMasterRequest = request;
		this.pendingMasterRequest = MasterRequests.NONE;

		// When the window closes, the timer thread frees the slot and runs any pending request.
		// That request opens its own 100 ms window, so requests stay at least 100 ms apart.
		this.startSuspendTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs in a thread started by the timer.
				ModuleMediaCenter.this.currentMasterRequest = MasterRequests.NONE;
				// Requests that follow a pending one therefore run on the timer thread, not on the
				// caller's thread.
				if (ModuleMediaCenter.this.pendingMasterRequest != MasterRequests.NONE) {
					executeMasterRequest(ModuleMediaCenter.this.pendingMasterRequest);
				}
			}
		}, 100);

		// The media action runs after the timer is scheduled, so the debounce window is already
		// open when the panel call begins.
		switch (request) {
		case SUSPEND:
			getMediaPanel().pausePlayingAll();
			break;

		case RESUME:
			getMediaPanel().resumePlayingAll();
			break;

		case STOP:
			getMediaPanel().stopPlayingAll();
			break;

		default:
			break;
		}
	}

	/**
	 * Registers this module with addMasterListener before the superclass starts the simulation, so
	 * it can receive the master suspend and stop callbacks above.
	 */
	@Override
	public void simulationHasStarted() {
	
		// Without this registration, masterHasSuspended and masterHasStopped would not be called
		// for this module.
		this.applicationController.addMasterListener(this);
		
		super.simulationHasStarted();
	}

	/**
	 * Passes the stop on to the simulation window only if it was created, so no window is built
	 * just to be told the simulation stopped.
	 */
	@Override
	public void simulationHasStopped() {

		super.simulationHasStopped();

		if (getTrueSimGui() != null) {
			getSimGui().simulationHasStopped();
		}
	}

	public ModuleExtensionMemoryMediaCenter getAddressableData() {
		return this.addressableData;
	}

	/**
	 * Read by every pixel command as the target screen. It stays within 0 and the screen count
	 * minus 1.
	 */
	public int getSelectedPixelScreenIndex() {
		return this.selectedPixelScreenIndex;
	}

	/**
	 * Used by SELECT_PIXEL_SCREEN and clearPixelScreen. A negative index is ignored silently. A
	 * valid index is stored and shown in an open pixel memory window. An index that is too high
	 * prints an error message and leaves the selection unchanged.
	 */
	public void setSelectedPixelScreenIndex(int pixelScreenIndex) {
		
		if (pixelScreenIndex < 0) {
			// Negative indexes are ignored.
			return;
		}
		
		// The pixel memory window is updated only on an actual change of selection.
		if (pixelScreenIndex < this.addressableData.getNumberOfPixelScreens()) {
			if (pixelScreenIndex != this.selectedPixelScreenIndex) {
				this.selectedPixelScreenIndex = pixelScreenIndex;
				if (getTrueSimGuiPixelMemory() != null) {
					getSimGuiPixelMemory().showSelectedPixelScreenMemory(pixelScreenIndex);
				}
			}
		} else {
			// For example, with one screen, selecting 2 reports that the highest valid number is 0
			// and that at least 3 screens are needed.
			this.applicationController.getApplicationGui().printSimulationMessage(
					"ERROR: Pixel screen " + pixelScreenIndex 
					+ " selected, but the highest valid pixel screen number is currently " 
					+ (this.addressableData.getNumberOfPixelScreens() - 1)
					+ ". You may need to increase the number of defined pixel screens "
					+ "in the MediaCenter configuration panel to at least "
					+ (pixelScreenIndex + 1) + " (up to 16).");
		}
	}

	/**
	 * Sets the selection without updating any window and without a message. Out-of-range values,
	 * negative or too high, are ignored.
	 */
	public void updateSelectedPixelScreenIndex(int pixelScreenIndex) {
		if (pixelScreenIndex < 0 
				|| pixelScreenIndex >= this.addressableData.getNumberOfPixelScreens()) {
			return;
		}
		this.selectedPixelScreenIndex = pixelScreenIndex;
	}

	@Override
	public String getNBitsName() {
		return "bits per word";
	}

	/**
	 * Lists the word widths the configuration dialog offers. The minimum is 4 bits per part times
	 * the part count, so 2 parts give 8. The values come from getIntegerPowerOf2ArrayFactor with
	 * that minimum and 16.
	 */
	@Override
	public Integer[] getNumberOfBitsIntegerArray() {

		int nParts;
		ConfGuiModule configGui = getTrueConfigGui();
		// While the dialog is open, the part count it is editing (getCurrentNWordParts) is used
		// instead of the stored one (getNWordParts), so the list follows the edit.
		if (configGui != null && configGui.isVisible()) {
			nParts = this.addressableData.getCurrentNWordParts();
		} else {
			nParts = this.addressableData.getNWordParts();
		}
		// Each word part must hold at least MIN_PIXEL_WORD_PART_WIDTH bits.
		int minimumNumberOfBits = MIN_PIXEL_WORD_PART_WIDTH*nParts;
		return AbstractGui.getIntegerPowerOf2ArrayFactor(
				minimumNumberOfBits, 16);
	}

	/**
	 * Applies values from the configuration dialog: word width, grid size, window size, pen color,
	 * images and media. Then it resizes the media panels and the pixel memory to match.
	 */
	public void updateConfigData(int nPixelScreens, int nPixelMemoryDataWordBits, 
			int nColumns, int nLines, int wScreenWidth, int wScreenHeight, 
			int newPenColor, String[] newImageFilePathsArray, 
			PlayableMediaSettings[] newPlayableMediaSettingsArray) {
		
		// Runs first so the color component width is recalculated before any pixel or color use
		// under the new width.
		changeElementNBits(nPixelMemoryDataWordBits);
		// Only the floor of log2 is kept, so the column count read back later is a power of two.
		this.columnAddressNBits = Globals.log2floor(nColumns);
		this.lineAddressNBits = Globals.log2floor(nLines);

		this.windowScreenWidthPixels = wScreenWidth;
		this.windowScreenHeightPixels = wScreenHeight;
		
		this.penColor = newPenColor;
		
		this.imageFilePathsArray = newImageFilePathsArray;
		this.playableMediaSettingsArray = newPlayableMediaSettingsArray;
		
		// The media panel is rebuilt only if the simulation window exists.
		if (getTrueSimGui() != null) {
			getMediaPanel().setupPixelScreenAndPlayableMediaPanels(nPixelScreens, 
					nColumns, nLines, this.playableMediaSettingsArray);
		}
		
		// The capacity uses the counts passed in, for example 64 * 32 * 16 = 32768 bits.
		this.addressableData.updateCapacity(nPixelScreens, 
				nColumns*nLines*nPixelMemoryDataWordBits);
	}
	
	public int getNColumnAddressBits() {
		return this.columnAddressNBits;
	}

	public int getNLineAddressBits() {
		return this.lineAddressNBits;
	}

	/**
	 * Column count derived from the address bits, for example 1 << 6 = 64.
	 */
	public int getNColumns() {
		return (1 << this.columnAddressNBits);
	}

	public int getNLines() {
		return (1 << this.lineAddressNBits);
	}

	public int getCurrentPixelIndex() {
		return this.currentPixelIndex;
	}

	/**
	 * Used by every pixel and color status read or write after its access. The step is 1 for a
	 * single pixel, or the word part or word bit count for status accesses, where each bit is one
	 * pixel.
	 */
	public void autoIncrementCurrentPixelIndex(int indexStep) {

		// Steps by one pixel, or by a word part or word for color status access,
		// and wraps around to 0 past the end.
		if (this.autoIncrement && this.currentPixelIndex >= 0) {
			// A cursor marked invalid (-1) is never moved, because of the guard above. Only a set
			// command can make it valid again.
			this.currentPixelIndex += indexStep; 
			// Wraps to 0 on reaching getNumberOfWords(). Line and column are then derived again,
			// for example index 70 with 64 columns gives line 1, column 6.
			if (this.currentPixelIndex >= this.addressableData.getNumberOfWords()) 
				this.currentPixelIndex = 0;
			this.currentPixelLine = this.currentPixelIndex / getNColumns();
			this.currentPixelColumn = this.currentPixelIndex % getNColumns();
		}
	}

	public int getWindowScreenWidth() {
		return this.windowScreenWidthPixels;
	}

	public int getWindowScreenHeight() {
		return this.windowScreenHeightPixels;
	}

	/**
	 * Alpha sits in the top component, at 3 * colorComponentNBits. For 4-bit components and pen
	 * 0xFF00, this returns 15.
	 */
	public int getPenAlphaComponent() {
		return (this.penColor >>> 3*this.colorComponentNBits) 
				& this.maxColorComponentValue;
	}
	
	public int getPenRedComponent() {
		return (this.penColor >>> 2*this.colorComponentNBits) 
				& this.maxColorComponentValue;
	}
	
	public int getPenGreenComponent() {
		return (this.penColor >>> this.colorComponentNBits) 
				& this.maxColorComponentValue;
	}
	
	public int getPenBlueComponent() {
		// Blue sits in the lowest component, so masking alone extracts it. For pen 0xFF00 it is 0.
		return this.penColor & this.maxColorComponentValue;
	}
	
	public int getPenColor() {
		return this.penColor;
	}
	
	/**
	 * Takes the top colorComponentNBits bits of each 8-bit channel of the Color's 0xAARRGGBB value
	 * and packs them as A, R, G, B from high to low. Color.RED (0xFFFF0000) with 4-bit components
	 * gives 0xF000 | 0xF00 | 0 | 0 = 0xFF00.
	 */
	public int getARGBFrom32BitColorObject(
			Color color32sRGB) {
		
		int colorValue = color32sRGB.getRGB();
		// Each shift moves the top bits of one channel byte to the bottom. For example, shifting
		// by 24 - 4 = 20 takes the high nibble of the red byte.
		return (((colorValue >>> (32 - this.colorComponentNBits)) & this.maxColorComponentValue)	
					<< 3*this.colorComponentNBits)
				| (((colorValue >>> (24 - this.colorComponentNBits)) & this.maxColorComponentValue)	
					<< 2*this.colorComponentNBits)
				| (((colorValue >>> (16 - this.colorComponentNBits)) & this.maxColorComponentValue)	
					<< this.colorComponentNBits)
				| (((colorValue >>> (8 - this.colorComponentNBits)) & this.maxColorComponentValue));	
	}
	
	/**
	 * Same packing as getARGBFrom32BitColorObject, but from four separate 8-bit values. Only their
	 * top colorComponentNBits bits are kept, so (255, 255, 0, 0) packs to 0xFF00 with 4-bit
	 * components.
	 */
	public int getARGBFrom8BitComponents(int alpha8Bit, int red8Bit, int green8Bit, int blue8Bit) {
	
		return (((alpha8Bit >>> (8 - this.colorComponentNBits)) & this.maxColorComponentValue)	
					<< 3*this.colorComponentNBits)
				| (((red8Bit >>> (8 - this.colorComponentNBits)) & this.maxColorComponentValue)	
					<< 2*this.colorComponentNBits)
				| (((green8Bit >>> (8 - this.colorComponentNBits)) & this.maxColorComponentValue)	
					<< this.colorComponentNBits)
				| ((blue8Bit >>> (8 - this.colorComponentNBits)) & this.maxColorComponentValue);	
	}
	
	/**
	 * Expands each packed component to 8 bits by repeating its bits, then builds a 0xAARRGGBB
	 * value for drawing. For 4-bit components, 0xFF00 becomes 0xFFFF0000.
	 */
	public int get32sRGBColor(int colorARGB) {

		return (get8BitColorComponent(colorARGB >>> 3*this.colorComponentNBits, 
				this.colorComponentNBits) << 24)
				| (get8BitColorComponent(colorARGB >>> 2*this.colorComponentNBits, 
						this.colorComponentNBits) << 16)
				| (get8BitColorComponent(colorARGB >>> this.colorComponentNBits, 
						this.colorComponentNBits) << 8)
				| get8BitColorComponent(colorARGB, 
						this.colorComponentNBits);
	}
	
	/**
	 * Fills 8 bits by repeating the low nBits bits, so full and zero values map to 255 and 0. With
	 * nBits 4, value 0xA gives 0xAA. With nBits 2, value 3 gives 0xFF. With nBits 8, the loop does
	 * not run and the value is returned masked.
	 */
	public static int get8BitColorComponent(int nBitsColorComponent, int nBits) {
		
		int maxValue = (1 << nBits) - 1;
		int croppedColorComponent = nBitsColorComponent & maxValue;
		int eightBitColorComponent = croppedColorComponent;
		// Each pass appends one more copy of the component. The loop stops once 8 bits are
		// covered, so nBits should divide 8.
		for (int i = nBits; i < 8; i += nBits) {
			eightBitColorComponent <<= nBits;
			eightBitColorComponent |= croppedColorComponent;
		}
		return eightBitColorComponent;
	}
	
	public int getColorComponentNBits() {
		return this.colorComponentNBits;
	}
	
	public int getMaxColorComponentValue() {
		return this.maxColorComponentValue;
	}
	
	/**
	 * Propagates a word width change to both extensions, then recalculates the color component
	 * width from the new width.
	 */
	@Override
	public void changeElementNBits(int nBits) {

		super.changeElementNBits(nBits);

		this.addressableData.changeElementNBits(nBits);
		this.addressableControl.changeElementNBits(nBits);
		// Same formula as the field initializer. For example, going from 16 to 32 bits moves
		// components from 4 to 8 bits, and the maximum value from 15 to 255.
		this.colorComponentNBits = (1 << Globals.log2floor(getElementNBits()) - 2);
		this.maxColorComponentValue = (1 << this.colorComponentNBits) - 1;
	}

	/**
	 * Returns null both when no images are defined and for any index outside the array, including
	 * -1.
	 */
	public String getImagePath(int index) {
		
		if (this.imageFilePathsArray == null)
			return null;
		
		// Possible invalid index returns null.
		return index >= 0 && index < this.imageFilePathsArray.length ? 
					this.imageFilePathsArray[index] : null;
	}
	
	public String getBackgroundImagePath() {
		return getImagePath(this.selectedBackgroundImageIndex);
	}

	public String getForegroundImagePath() {
		return getImagePath(this.selectedForegroundImageIndex);
	}

	public String[] getImageFilePaths() {
		return this.imageFilePathsArray;
	}

	/**
	 * 0 both for a null array and for an empty one. The constructor never stores an empty array.
	 */
	public int getNumberOfBackgroundImages() {
		return this.imageFilePathsArray == null ? 0 : this.imageFilePathsArray.length;
	}
		
	/**
	 * Read by GET_SELECTED_BACKGROUND_IMAGE.
	 */
	public int getBackgroundImageIndex() {

		// -1 if no background to be displayed.
		if (this.imageFilePathsArray == null)
			return -1;
		
		return this.selectedBackgroundImageIndex;
	}
	
	/**
	 * For example, with 3 images, index 5 becomes -1, and the panel then gets a null path from
	 * getBackgroundImagePath.
	 */
	public void setBackgroundImageIndex(int index) {
		
		// An invalid index, like -1, deselects the background image.
		if (this.imageFilePathsArray == null 
				|| index < 0 
				|| index >= this.imageFilePathsArray.length) {
			this.selectedBackgroundImageIndex = -1;
		} else {
			this.selectedBackgroundImageIndex = index;
		}
		
		// The panel is called only if the simulation window exists. The selection is stored even
		// when it does not.
		if (getTrueSimGui() != null) {
			getMediaPanel().showBackgroundImageFile(getBackgroundImagePath());
		}
	}
	
	/**
	 * Deselects the image and clears it from the panel, instead of passing a null path as
	 * setBackgroundImageIndex does for an invalid index.
	 */
	public void clearBackgroundImageIndex() {
		this.selectedBackgroundImageIndex = -1;
		if (getTrueSimGui() != null) {
			getMediaPanel().clearBackgroundImage();
		}
	}

	public int getForegroundImageIndex() {

		// -1 if no foreground to be displayed.
		if (this.imageFilePathsArray == null)
			return -1;
		
		return this.selectedForegroundImageIndex;
	}
	
	public void setForegroundImageIndex(int index) {
		
		// An invalid index, like -1, deselects the foreground image.
		if (this.imageFilePathsArray == null 
				|| index < 0 
				|| index >= this.imageFilePathsArray.length) {
			this.selectedForegroundImageIndex = -1;
		} else {
			this.selectedForegroundImageIndex = index;
		}
		
		if (getTrueSimGui() != null) {
			getMediaPanel().showForegroundImageFile(getForegroundImagePath());
		}
	}
	
	public void clearForegroundImageIndex() {
		this.selectedForegroundImageIndex = -1;
		if (getTrueSimGui() != null) {
			getMediaPanel().clearForegroundImage();
		}
	}
	
	/**
	 * 0 when no media are defined. It is also the upper bound for valid media indexes.
	 */
	public int getNumberOfPlayableMedia() {
		return this.playableMediaSettingsArray == null ? 0 : this.playableMediaSettingsArray.length;
	}
		
	public int getSelectedPlayableMediaIndex() {

		// -1 if no playable media selected.
		if (this.playableMediaSettingsArray == null)
			return -1;
		
		return this.selectedPlayableMediaIndex;
	}
	
	/**
	 * Looks up the settings at the current selection. It is null when nothing is selected.
	 */
	public PlayableMediaSettings getSelectedPlayableMediaSettings() {
		
		// Possible invalid index returns null.
		return getPlayableMediaSettings(this.selectedPlayableMediaIndex); 
	}
	
	public PlayableMediaSettings getPlayableMediaSettings(int index) {
		
		if (this.playableMediaSettingsArray == null)
			return null;
		
		// Possible invalid index returns null.
		return index >= 0 && index < this.playableMediaSettingsArray.length ? 
						this.playableMediaSettingsArray[index] : null;
	}
	
	/**
	 * Used by SELECT_PLAYABLE_MEDIA and by each command that takes a media index. An invalid index
	 * deselects without calling the panel. A valid one also selects the matching panel.
	 */
	public void setSelectedPlayableMediaIndex(int index) {
		
		if (this.playableMediaSettingsArray == null 
				|| index < 0 
				|| index >= this.playableMediaSettingsArray.length) {
			this.selectedPlayableMediaIndex = -1;
		} else {
			this.selectedPlayableMediaIndex = index;
			// Unlike the image setters, this calls getMediaPanel without checking getTrueSimGui
			// first.
			getMediaPanel().selectPlayableMediaPanel(index);
		}
	}

	/**
	 * Returns the selected media's panel through selectPlayableMediaPanel, or null when the index
	 * is -1. Every per-media command checks for that null before acting.
	 */
	public PlayableMediaPanel getSelectedPlayableMedia() {
		return this.selectedPlayableMediaIndex >= 0 ? 
				getMediaPanel().selectPlayableMediaPanel(this.selectedPlayableMediaIndex) : null;
	}

	public PlayableMediaSettings[] getPlayableMediaSettingsArray() {
		return this.playableMediaSettingsArray;
	}
	
	/**
	 * Each settings object is copied with getDeepCopy, so the configuration dialog can edit copies
	 * without changing this module. A null array is returned as null.
	 */
	public PlayableMediaSettings[] getDeepCopyOfPlayableMediaSettingsArray() {
		
		if (this.playableMediaSettingsArray != null) {
			PlayableMediaSettings[] deepCopyArray = new PlayableMediaSettings[this.playableMediaSettingsArray.length];
			for (int i = 0; i < this.playableMediaSettingsArray.length; i++) {
				deepCopyArray[i] = this.playableMediaSettingsArray[i].getDeepCopy();
			}
			return deepCopyArray;
		} else {
			return this.playableMediaSettingsArray;
		}
	}
	
	/**
	 * Ignores an out-of-range index. Otherwise it selects that screen, which may update the pixel
	 * memory window, clears its memory and image, and moves the cursor to 0.
	 */
	public void clearPixelScreen(int pixelScreenIndex) {

		if (pixelScreenIndex < 0 
				|| pixelScreenIndex >= this.addressableData.getNumberOfPixelScreens()) {
			// Invalid index.
			return;
		}

		// Clearing a screen also makes it the selected screen for the pixel commands that follow.
		setSelectedPixelScreenIndex(pixelScreenIndex);

		this.addressableData.clearMemory(pixelScreenIndex);
		if (getTrueSimGui() != null) {
			getMediaPanel().clearPixelScreenImage(pixelScreenIndex);
		}
		// The cursor is reset even if it was marked invalid, so pixel access works again after a
		// clear.
		this.currentPixelIndex = 0;
		this.currentPixelLine = 0;
		this.currentPixelColumn = 0;
	}

	/**
	 * Synchronized like update, so a clear never runs in the middle of a bus update.
	 */
	public synchronized void clearAllPixelScreens() {

		this.addressableData.clearMemory();
		if (getTrueSimGui() != null) {
			getMediaPanel().clearAllPixelScreenImages();
		}
		this.currentPixelIndex = 0;
		this.currentPixelLine = 0;
		this.currentPixelColumn = 0;
	}

	/**
	 * Removes all playable media panels if the simulation window exists. Nothing is created just
	 * to dispose it.
	 */
	@Override
	public void dispose() {
		if (getTrueSimGui() != null) {
			getMediaPanel().deleteAllPlayableMediaPanels();
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// READING AND WRITING METHODS FOR THE ADDRESSABLE CONTROL
	// ---------------------------------------------------------

	public void createReadCommands() {
		
		// Each read lambda returns the register value for its code. The cursor-based ones also
		// move the cursor when auto-increment is on.
		this.addressableControl.setReadCommand(GET_SCREEN_WIDTH_COMMAND, 
				() -> {return getNColumns();});

		this.addressableControl.setReadCommand(GET_SCREEN_HEIGHT_COMMAND, 
				() -> {return getNLines();});

		this.addressableControl.setReadCommand(GET_SELECTED_PIXEL_SCREEN_COMMAND, 
				() -> {return getSelectedPixelScreenIndex();});

		// 1 if the selected screen is visible in the media panel, 0 if not.
		this.addressableControl.setReadCommand(IS_SELECTED_PIXEL_SCREEN_VISIBLE_COMMAND, 
				() -> {return (getMediaPanel().isPixelScreenVisible(getSelectedPixelScreenIndex())) ? 1 : 0;});

		this.addressableControl.setReadCommand(GET_PIXEL_LINE_COMMAND, 
				() -> {return this.currentPixelLine;});

		this.addressableControl.setReadCommand(GET_PIXEL_COLUMN_COMMAND, 
				() -> {return this.currentPixelColumn;});

		this.addressableControl.setReadCommand(GET_PIXEL_INDEX_COMMAND, 
				() -> {return this.currentPixelIndex;});

		this.addressableControl.setReadCommand(GET_AUTO_INCREMENT_COMMAND, 
				() -> {return this.autoIncrement ? 1 : 0;});

		// Reads the color at the cursor on the selected screen before moving the cursor.
		// Successive reads with auto-increment on therefore scan pixels in order.
		this.addressableControl.setReadCommand(GET_CURRENT_PIXEL_COLOR_COMMAND, 
				() -> {
					int pixelColor = this.addressableData.getPixelIndexColor(
							getSelectedPixelScreenIndex(), this.currentPixelIndex);
					// Moves by one pixel, since one pixel was read.
					autoIncrementCurrentPixelIndex(1);
					return pixelColor;
				});
		
		this.addressableControl.setReadCommand(GET_PEN_COLOR_COMMAND, 
				() -> {return getPenColor();});

		// Reports 1 for any non-zero color and 0 for black with zero alpha, which is packed value
		// 0.
		this.addressableControl.setReadCommand(GET_PIXEL_COLOR_STATUS_COMMAND, 
				() -> {
					int pixelColor = this.addressableData.getPixelIndexColor(
							getSelectedPixelScreenIndex(), this.currentPixelIndex);
					autoIncrementCurrentPixelIndex(1);
					return (pixelColor == 0) ? 0 : 1;
				});
		
		// Each bit of a word part is one pixel's status, so the cursor moves by the part's bit
		// count. For example, 8-bit parts move it 8 pixels.
		this.addressableControl.setReadCommand(GET_WORD_PART_COLOR_STATUS_COMMAND, 
				() -> {
					int wordPartValue = this.addressableData.getWordPartColorStatus(
							getSelectedPixelScreenIndex(), this.currentPixelIndex);
					// getWordPartNBits sets the step, so the next read starts at the first pixel
					// after this part.
					autoIncrementCurrentPixelIndex(this.addressableData.getWordPartNBits());
					return wordPartValue;
				});

		// Same as the word part read, but for a whole word. With 16-bit words, each read covers
		// and skips 16 pixels.
		this.addressableControl.setReadCommand(GET_FULL_WORD_COLOR_STATUS_COMMAND, 
				() -> {
					int wordValue = this.addressableData.getWordColorStatus(
							getSelectedPixelScreenIndex(), this.currentPixelIndex);
					autoIncrementCurrentPixelIndex(this.addressableData.getWordNBits());
					return wordValue;
				});

		// Images, sounds and videos
		this.addressableControl.setReadCommand(GET_N_BACKGROUND_IMAGES_COMMAND, 
				() -> {return getNumberOfBackgroundImages();});

		this.addressableControl.setReadCommand(GET_SELECTED_BACKGROUND_IMAGE_COMMAND, 
				() -> {return getBackgroundImageIndex();});

		this.addressableControl.setReadCommand(GET_SELECTED_FOREGROUND_IMAGE_COMMAND, 
				() -> {return getForegroundImageIndex();});
		
		this.addressableControl.setReadCommand(GET_N_PLAYABLE_MEDIA_DEFINED_COMMAND, 
				() -> {return getNumberOfPlayableMedia();});

		this.addressableControl.setReadCommand(GET_SELECTED_PLAYABLE_MEDIA_COMMAND, 
				() -> {return getSelectedPlayableMediaIndex();});

		// The panel volume is a fraction. It is scaled to a percentage and rounded, so 0.456 reads
		// as 46, with 100 as the cap. The value is 0 when no media is selected.
		this.addressableControl.setReadCommand(GET_VOLUME_COMMAND, 
				() -> {
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					// Each media read depends on the current selection, so a SELECT_PLAYABLE_MEDIA
					// write must come first.
					if (playableMediaPanel != null)
						return Math.min(100, Math.round(playableMediaPanel.getSoundVolume()*100f));
					else 
						return 0;
				});

		this.addressableControl.setReadCommand(GET_MUTE_STATUS_COMMAND, 
				() -> {
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						return playableMediaPanel.isMute() ? 1 : 0;
					else 
						return 0;
				});

		this.addressableControl.setReadCommand(GET_BRIGHTNESS_COMMAND, 
				() -> {return getMediaPanel().getCurrentBrightness();});

		this.addressableControl.setReadCommand(GET_TRANSITION_COMMAND, 
				() -> {return getMediaPanel().getCurrentFadePattern().getFadeNumber();});

		// Returns 1 when no media is selected.
		this.addressableControl.setReadCommand(GET_PLAY_N_TIMES_COMMAND, 
				() -> {
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						return playableMediaPanel.getCycleCount();
					else 
						return 1;
				});

		// Returns the status number of UNKNOWN when no media is selected, so software can tell
		// that case apart.
		this.addressableControl.setReadCommand(GET_PLAYABLE_MEDIA_STATUS_COMMAND, 
				() -> {
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						return playableMediaPanel.getStatus().getStatusNumber();
					else 
						return PlayableMediaPanel.PlayableMediaStatus.UNKNOWN.getStatusNumber();
				});

		this.addressableControl.setReadCommand(GET_N_PLAYABLE_MEDIA_PLAYING_COMMAND, 
				() -> {return getMediaPanel().getNPlayableMediaPlaying();});
	}

	/**
	 * Registers the lambdas that run when a command code is written. Each receives the written
	 * value as its argument.
	 */
	public void createWriteCommands() {

		// The written value is the screen to clear. It is also selected, and the cursor returns to
		// 0.
		this.addressableControl.setWriteCommand(CLEAR_PIXEL_SCREEN_COMMAND, 
				(value) -> {
					this.clearPixelScreen(value);
				});

		this.addressableControl.setWriteCommand(CLEAR_PIXEL_SCREENS_ALL_COMMAND, 
				(value) -> {
					this.clearAllPixelScreens();
				});
		
		this.addressableControl.setWriteCommand(SELECT_PIXEL_SCREEN_COMMAND, 
				(value) -> {
					this.setSelectedPixelScreenIndex(value);
				});
		
		// The value is the screen index. It is passed to the panel unchecked.
		this.addressableControl.setWriteCommand(SHOW_PIXEL_SCREEN_COMMAND, 
				(value) -> {
					getMediaPanel().showPixelScreen(value, true);
				});
		
		this.addressableControl.setWriteCommand(HIDE_PIXEL_SCREEN_COMMAND, 
				(value) -> {
					getMediaPanel().showPixelScreen(value, false);
				});
		
		this.addressableControl.setWriteCommand(SET_PIXEL_LINE_COMMAND, 
				(value) -> {
					// -1 marks an invalid line. A later valid write to either coordinate
					// recalculates the index from both.
					this.currentPixelLine = (value >= 0 && value < getNLines()) ? value : -1; 
					// The index is recalculated only when both coordinates are valid, which keeps
					// the cursor consistent.
					if (this.currentPixelLine >= 0 && this.currentPixelColumn >= 0)
						this.currentPixelIndex = this.currentPixelLine*getNColumns() + this.currentPixelColumn;
					else 
						this.currentPixelIndex = -1;
				});
		
		this.addressableControl.setWriteCommand(SET_PIXEL_COLUMN_COMMAND, 
				(value) -> {
					this.currentPixelColumn = (value >= 0 && value < getNColumns()) ? value : -1; 
					if (this.currentPixelLine >= 0 && this.currentPixelColumn >= 0)
						this.currentPixelIndex = this.currentPixelLine*getNColumns() + this.currentPixelColumn;
					else 
						this.currentPixelIndex = -1;
				});
		
		this.addressableControl.setWriteCommand(SET_PIXEL_INDEX_COMMAND, 
				(value) -> {
					// The upper bound is the pixel count per screen, for example 64 * 32 = 2048.
					this.currentPixelIndex = (value >= 0 && value < getNLines()*getNColumns()) ? value : -1; 
					if (this.currentPixelIndex >= 0) {
						this.currentPixelLine = this.currentPixelIndex / getNColumns();
						this.currentPixelColumn = this.currentPixelIndex % getNColumns();
					}
				});
		
		this.addressableControl.setWriteCommand(SET_AUTO_INCREMENT_COMMAND, 
				(value) -> {
					this.autoIncrement = (value != 0);
				});
		
		// Writes the value as the pixel's packed color at the cursor, then moves the cursor by one
		// pixel.
		this.addressableControl.setWriteCommand(SET_CURRENT_PIXEL_COLOR_COMMAND, 
				(value) -> {
					// The value is masked to the word width, for example to 0xFFFF for 16-bit
					// words.
					this.addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), 
							this.currentPixelIndex, value & ((1 << getElementNBits()) - 1));
					autoIncrementCurrentPixelIndex(1);
				});

		// The value is masked to the word width, like a pixel color, and becomes the color used by
		// every pen-based write.
		this.addressableControl.setWriteCommand(SET_PEN_COLOR_COMMAND, 
				(value) -> {
					this.penColor = value & ((1 << getElementNBits()) - 1);
				});

		// The value is a linear pixel index. This command does not move the cursor, and
		// auto-increment does not apply. An out-of-range index is passed on as -1.
		this.addressableControl.setWriteCommand(SET_PIXEL_WITH_PEN_COLOR_COMMAND, 
				(value) -> {
					int pixelIndex = (value >= 0 && value < getNLines()*getNColumns()) ? value : -1;
					this.addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), 
							pixelIndex, this.penColor);
				});

		this.addressableControl.setWriteCommand(CLEAR_PIXEL_COLOR_COMMAND, 
				(value) -> {
					int pixelIndex = (value >= 0 && value < getNLines()*getNColumns()) ? value : -1;
					this.addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), 
							pixelIndex, 0);
				});
		
		// Only bit 0 of the value counts. If it is 1, the pixel gets the pen color. If it is 0,
		// the pixel is cleared.
		this.addressableControl.setWriteCommand(SET_PIXEL_COLOR_STATUS_COMMAND, 
				(value) -> { 
					// For example, writing 3 sets the pen color and writing 2 clears the pixel.
					this.addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), 
							this.currentPixelIndex, ((value & 0x1) == 0) ? 0 : this.penColor);
					autoIncrementCurrentPixelIndex(1);
				});
		
		// Each bit of the value sets or clears one pixel of the word part at the cursor. The
		// cursor then moves past that part.
		this.addressableControl.setWriteCommand(SET_WORD_PART_COLOR_STATUS_COMMAND, 
				(value) -> { 
					this.addressableData.setWordPartColorStatus(getSelectedPixelScreenIndex(), 
							this.currentPixelIndex, value);
					autoIncrementCurrentPixelIndex(this.addressableData.getWordPartNBits());
				});
		
		this.addressableControl.setWriteCommand(SET_FULL_WORD_COLOR_STATUS_COMMAND, 
				(value) -> { 
					this.addressableData.setWordColorStatus(getSelectedPixelScreenIndex(), 
							this.currentPixelIndex, value);
					autoIncrementCurrentPixelIndex(this.addressableData.getWordNBits());
				});
		
		// The value selects a pattern by its position in PixelPatterns. Values outside that range
		// are ignored.
		this.addressableControl.setWriteCommand(DRAW_PIXEL_PATTERN_COMMAND, 
				(value) -> { 
					MediaPanel.PixelPatterns[] patternArray = MediaPanel.PixelPatterns.values();
					if (value >= 0 && value < patternArray.length) {
						// The panel draws in 8-bit channels, so the packed pen color is expanded
						// with get32sRGBColor first.
						getMediaPanel().drawPixelPattern(getSelectedPixelScreenIndex(),
								patternArray[value], false, get32sRGBColor(this.penColor));
					}
				});
		
		this.addressableControl.setWriteCommand(DRAW_PIXEL_PATTERN_GRADIENT_COMMAND, 
				(value) -> {
					MediaPanel.PixelPatterns[] patternArray = MediaPanel.PixelPatterns.values();
					if (value >= 0 && value < patternArray.length) {
						getMediaPanel().drawPixelPattern(getSelectedPixelScreenIndex(),
								patternArray[value], true, get32sRGBColor(this.penColor));
					}
				});

		// The value is ignored. Only the code matters for this command.
		this.addressableControl.setWriteCommand(CLEAR_BACKGROUND_IMAGE_COMMAND, (value) -> clearBackgroundImageIndex());

		this.addressableControl.setWriteCommand(SELECT_BACKGROUND_IMAGE_COMMAND, (value) -> setBackgroundImageIndex(value));

		this.addressableControl.setWriteCommand(CLEAR_FOREGROUND_IMAGE_COMMAND, (value) -> clearForegroundImageIndex());

		this.addressableControl.setWriteCommand(SELECT_FOREGROUND_IMAGE_COMMAND, (value) -> setForegroundImageIndex(value));

		this.addressableControl.setWriteCommand(SELECT_PLAYABLE_MEDIA_COMMAND, (value) -> setSelectedPlayableMediaIndex(value));
		
		// Accepts 0 to 100 as a percentage, for example 50 sets 0.5. Other values, or no selected
		// media, are ignored.
		this.addressableControl.setWriteCommand(SET_VOLUME_COMMAND, 
				(value) -> {
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null && value >= 0 && value <= 100)
						playableMediaPanel.setSoundVolume(value / 100f);
				});

		// The value is the media index. It becomes the selection, so it also changes what later
		// media reads report. An invalid index deselects, and nothing is muted.
		this.addressableControl.setWriteCommand(MUTE_COMMAND, 
				(value) -> {
					// Selecting first means that an invalid value leaves getSelectedPlayableMedia
					// returning null.
					setSelectedPlayableMediaIndex(value);
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						playableMediaPanel.setMute(true);
				});

		this.addressableControl.setWriteCommand(UNMUTE_COMMAND, 
				(value) -> {
					setSelectedPlayableMediaIndex(value);
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						playableMediaPanel.setMute(false);
				});

		this.addressableControl.setWriteCommand(MUTE_ALL_COMMAND, (value) -> getMediaPanel().setMuteStatusAll(true));

		this.addressableControl.setWriteCommand(UNMUTE_ALL_COMMAND, (value) -> getMediaPanel().setMuteStatusAll(false));

		this.addressableControl.setWriteCommand(SET_BRIGHTNESS_COMMAND, (value) -> getMediaPanel().setCurrentBrightness(value));
		
		this.addressableControl.setWriteCommand(SET_TRANSITION_COMMAND, 
				(value) -> {
					MediaPanel.FadePatterns[] patternArray = MediaPanel.FadePatterns.values();
					if (value >= 0 && value < patternArray.length) {
						getMediaPanel().setCurrentFadePattern(patternArray[value]);
					}
				});

		this.addressableControl.setWriteCommand(SET_PLAY_N_TIMES_COMMAND, 
				(value) -> {
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null && value >= 0)
						playableMediaPanel.setCycleCount(value);
				});

		// Like the other per-media commands, the value selects the media before playback starts.
		// An invalid index deselects and starts nothing.
		this.addressableControl.setWriteCommand(PLAY_COMMAND, 
				(value) -> {
					setSelectedPlayableMediaIndex(value);
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						getMediaPanel().startPlaying(playableMediaPanel);
				});
		
		// Selects the media, then sets its cycle count to 0 before starting. This overrides any
		// count set by SET_PLAY_N_TIMES.
		this.addressableControl.setWriteCommand(PLAY_LOOP_COMMAND, 
				(value) -> {
					setSelectedPlayableMediaIndex(value);
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null) {
						// Set before startPlaying, so playback starts with cycle count 0.
						playableMediaPanel.setCycleCount(0);
						getMediaPanel().startPlaying(playableMediaPanel);
					}
				});

		this.addressableControl.setWriteCommand(PAUSE_COMMAND, 
				(value) -> {
					setSelectedPlayableMediaIndex(value);
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						getMediaPanel().pausePlaying(playableMediaPanel);
				});

		this.addressableControl.setWriteCommand(RESUME_COMMAND, 
				(value) -> {
					setSelectedPlayableMediaIndex(value);
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						getMediaPanel().resumePlaying(playableMediaPanel);
				});

		// Affects every playable media, whatever the selection. The value is ignored.
		this.addressableControl.setWriteCommand(PAUSE_ALL_COMMAND, (value) -> getMediaPanel().pausePlayingAll());

		this.addressableControl.setWriteCommand(RESUME_ALL_COMMAND, (value) -> getMediaPanel().resumePlayingAll());
		
		// Selects the media, then stops it through the media panel.
		this.addressableControl.setWriteCommand(STOP_COMMAND, 
				(value) -> {
					setSelectedPlayableMediaIndex(value);
					PlayableMediaPanel playableMediaPanel = getSelectedPlayableMedia();
					if (playableMediaPanel != null)
						getMediaPanel().stopPlaying(playableMediaPanel); 
				});

		// Stops every playable media, as a master stop does through executeMasterRequest.
		this.addressableControl.setWriteCommand(STOP_ALL_COMMAND, (value) -> getMediaPanel().stopPlayingAll());
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// CLOCK CYCLE UPDATE METHOD
	// --------------------------

	@Override
	public synchronized void update() throws SException {
		// Each simulation update calls updateBus, which serves the bus accesses that run the pixel
		// memory operations and the command lambdas above.
		this.busInterface.updateBus();
	}
}
