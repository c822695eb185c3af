package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Globals;
import core.ModuleNInputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadOnly;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pins.InPin;
import pins.Pin;

import confGuis.ConfGuiInputPeripheral;

/**
 * Input peripheral with 2^P input ports IN0.. of N bits, read from a read-only slave bus: while CS
 * and RD are 0, DATA_OUT drives the port selected by ADDRESS (P bits, no pin for a single port).
 */
public class ModuleInputPeripheral extends ModuleNInputs {

	private static final String MODULE_INPUT_PERIPHERAL_NAME = "Input peripheral";
	private static final int DEFAULT_INPUT_PERIPHERAL_N_BITS = 8;
	private static final int DEFAULT_INPUT_PERIPHERAL_N_PORTS = 1;

	protected ModuleExtensionAddressableWords ports;
	protected ModuleExtensionSlaveBusReadOnly busInterface;

	public ModuleInputPeripheral() {
		// One port by default, so ADDRESS has 0 bits and no pin.
		super(MODULE_INPUT_PERIPHERAL_NAME, DEFAULT_INPUT_PERIPHERAL_N_BITS, Pin.Side.LEFT, DEFAULT_INPUT_PERIPHERAL_N_PORTS);
		this.ports = getNewPorts();
		this.busInterface = new ModuleExtensionSlaveBusReadOnly(this, this.ports, Pin.Side.RIGHT);
		// The ports are built first and linked to the bus afterwards, because each of them refers
		// to the other.
		this.ports.setSlaveBus(this.busInterface);
	}

	public ModuleInputPeripheral(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.ports = getNewPorts();
		this.busInterface = new ModuleExtensionSlaveBusReadOnly(this, this.ports, Pin.Side.RIGHT, moduleJSON.getObjectFieldValue(FIELD_BUS_INTERFACE));
		this.ports.setSlaveBus(this.busInterface);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		this.busInterface.save(jGen, FIELD_BUS_INTERFACE);
	}

	// The ports as the bus sees them: one word per input port, read from its pin.
	private ModuleExtensionAddressableWords getNewPorts() {
		return new ModuleExtensionAddressableWords(this, null, 0, false, 1, getElementNBits(), ModuleExtensionAddressableWords.BIG_ENDIAN) {
			@Override
			public int getAddressNBits() {
				// Derived from the current input count: 4 ports give 2 address bits.
				return Globals.log2floor(getNInputs());
			}

			@Override
			public int getValue(int address, int nParts, boolean directAccess) {
				// The address is the input index, so address k reads input port k.
				return readInput(address);
			}

			@Override
			public void setValue(int address, int nParts, int value, boolean directAccess) {
			}
		};
	}

	@Override
	public String getInPinNamePrefix() {
		return IN_PIN_NAME;
	}

	// New ports come after the bus pins in the pins' order, so the bus pins are moved back below them.
	@Override
	public void changeNInputs(int newNInputs) {
		// The address width follows the new port count: 8 ports give 3 bits.
		this.busInterface.changeAddressBusNBits(Globals.log2floor(newNInputs));
		super.changeNInputs(newNInputs);
		// The bus pins are all pins that are not input ports; removing and appending them keeps
		// their relative order.
		List<Pin> busPins = new ArrayList<>(this.pinVector);
		busPins.removeAll(Arrays.asList(this.nInputPinsArray));
		this.pinVector.removeAll(busPins);
		this.pinVector.addAll(busPins);
		getGraphModule().refreshGraphPins();
	}

	@Override
	public void update() throws SException {
		this.busInterface.updateBus();
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		for (InPin inPin: this.nInputPinsArray) {
			inPin.changeElementNBits(nBits);
		}
		// The port words take the new width as well, so bus reads match the input pins.
		this.ports.changeElementNBits(nBits);
	}

	@Override
	protected ConfGuiInputPeripheral getNewConfigGui() {
		return new ConfGuiInputPeripheral(this);
	}
}
