/*
 * Specializes the hexadecimal display module for seven-segment digits: it passes 7 bits per digit
 * to ModuleHexaDisplays, supplies a SimGuiSevenSegments panel, and narrows getSimGui's return type
 * to that class.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

import simGuis.SimGuiSevenSegments;

public class ModuleSevenSegmentsDisplays extends ModuleHexaDisplays {
	
	
	
	private static final int N_BITS_SEVEN_SEGMENTS_DISPLAY = 7;
	private static final String MODULE_SEVEN_SEGMENTS_DISPLAYS_NAME = "7-segments displays";
	

	
	public ModuleSevenSegmentsDisplays(String moduleName, int hexaDigitsQuantity, String zColor, String oColor) {
		
		super(moduleName, hexaDigitsQuantity, N_BITS_SEVEN_SEGMENTS_DISPLAY, zColor, oColor);
		
	}
	
	
	
	public ModuleSevenSegmentsDisplays() {
		
		// The default is a single digit, with the given colour names passed on unchanged.
		this(MODULE_SEVEN_SEGMENTS_DISPLAYS_NAME, 1, "Black_White", "Red");
		
	}

	
	
	public ModuleSevenSegmentsDisplays(JsonObjectValue moduleJSON) throws SJsonParserException {
		
		super(moduleJSON);
		
	}
	
	
	
	@Override
	protected SimGuiSevenSegments getNewSimGui() {
		
		return new SimGuiSevenSegments(this);
		
	}
	
	
	
	@Override
	public SimGuiSevenSegments getSimGui() {
		
		// The cast relies on the GUI being the SimGuiSevenSegments built by getNewSimGui.
		return (SimGuiSevenSegments)super.getSimGui();
		
	}


	
	@Override
	public int getNBitsPerDigit() {
		
		return ModuleSevenSegmentsDisplays.N_BITS_SEVEN_SEGMENTS_DISPLAY;
		
	}
	
	
	
	@Override
	public String getNHexaDigitsName() {
		
		return "7-segment displays";
		
	}
	

}
