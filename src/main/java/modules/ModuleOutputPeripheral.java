package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Globals;
import core.Module;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;
import extensions.slaveBuses.ModuleExtensionSlaveBusWriteOnly;

import java.io.IOException;
import java.util.Arrays;

import pins.OutPin;
import pins.Pin;

import confGuis.ConfGuiOutputPeripheral;

/**
 * Output peripheral with 2^P output ports OUT0.. of N bits, written through a write-only slave
 * bus: while CS is 0, the rising edge of WR latches DATA_IN into the port selected by ADDRESS (P
 * bits, no pin for a single port), which drives it after the module delay.
 */
public class ModuleOutputPeripheral extends Module {

	private static final String MODULE_OUTPUT_PERIPHERAL_NAME = "Output peripheral";
	private static final String FIELD_OUT_PINS_ARRAY = "outPinsArray";
	private static final int DEFAULT_OUTPUT_PERIPHERAL_N_BITS = 8;
	private static final int DEFAULT_OUTPUT_PERIPHERAL_N_PORTS = 1;
	// The edge is not saved by the bus, so it is the same for every output peripheral.
	private static final boolean WRITE_ON_WR_RISING_EDGE = true;

	protected OutPin[] outPinsArray;
	protected ModuleExtensionAddressableWords ports;
	protected ModuleExtensionSlaveBusWriteOnly busInterface;

	public ModuleOutputPeripheral() {
		super(MODULE_OUTPUT_PERIPHERAL_NAME, DEFAULT_OUTPUT_PERIPHERAL_N_BITS);
		// An empty array lets resizeOutputs create every port from scratch, since its loops and
		// Arrays.copyOf need an array, not null.
		this.outPinsArray = new OutPin[0];
		resizeOutputs(DEFAULT_OUTPUT_PERIPHERAL_N_PORTS);
		// The ports are built after the pins they read and write. The bus is built after the ports
		// it is given, and setSlaveBus then links the ports back to the bus.
		this.ports = getNewPorts();
		this.busInterface = new ModuleExtensionSlaveBusWriteOnly(this, this.ports, Pin.Side.LEFT, WRITE_ON_WR_RISING_EDGE);
		this.ports.setSlaveBus(this.busInterface);
	}

	public ModuleOutputPeripheral(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		JsonArrayValue outPinsJSON = moduleJSON.getArrayFieldValue(FIELD_OUT_PINS_ARRAY);
		this.outPinsArray = new OutPin[outPinsJSON.getSize()];
		for (int i = 0; i < this.outPinsArray.length; i++) {
			this.outPinsArray[i] = new OutPin(this, outPinsJSON.getObjectItemValue(i));
		}
		this.ports = getNewPorts();
		this.busInterface = new ModuleExtensionSlaveBusWriteOnly(this, this.ports, Pin.Side.LEFT, WRITE_ON_WR_RISING_EDGE,
				moduleJSON.getObjectFieldValue(FIELD_BUS_INTERFACE));
		this.ports.setSlaveBus(this.busInterface);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeFieldName(FIELD_OUT_PINS_ARRAY);
		jGen.writeStartArray();
		for (OutPin outPin: this.outPinsArray) {
			outPin.save(jGen);
		}
		jGen.writeEndArray();
		this.busInterface.save(jGen, FIELD_BUS_INTERFACE);
	}

	// The ports as the bus sees them: one word per output port, held by its pin.
	private ModuleExtensionAddressableWords getNewPorts() {
		return new ModuleExtensionAddressableWords(this, null, 0, false, 1, getElementNBits(), ModuleExtensionAddressableWords.BIG_ENDIAN) {
			@Override
			public int getAddressNBits() {
				// The address width follows the port count: 1 port gives 0 bits (no ADDRESS pin),
				// and 4 ports give 2 bits.
				return Globals.log2floor(getNPorts());
			}

			@Override
			public int getValue(int address, int nParts, boolean directAccess) {
				// The address indexes the pins directly, so it must be below getNPorts().
				return outPinsArray[address].getPinValue();
			}

			@Override
			public void setValue(int address, int nParts, int value, boolean directAccess) {
				// A bus write reaches the port pin only after the module delay.
				outPinsArray[address].setPinValueAfterDelay(value, getSimulationModuleDelay(), null);
			}
		};
	}

	public int getNPorts() {
		return this.outPinsArray.length;
	}

	// Deletes the ports beyond the given number or adds new ones, each as wide as the module.
	private void resizeOutputs(int nPorts) {
		// Pins beyond the new count are deleted before Arrays.copyOf drops them from the array.
		for (int i = nPorts; i < this.outPinsArray.length; i++) {
			this.outPinsArray[i].delete();
		}
		// For example, 4 ports cut to 2 keeps 2, and 1 port grown to 4 keeps 1 and creates 3.
		int nKeptPorts = Math.min(nPorts, this.outPinsArray.length);
		this.outPinsArray = Arrays.copyOf(this.outPinsArray, nPorts);
		for (int i = nKeptPorts; i < nPorts; i++) {
			this.outPinsArray[i] = new OutPin(this, OUT_PIN_NAME + i, getElementNBits());
		}
	}

	public void changeNPorts(int nPorts) {
		if (nPorts != getNPorts()) {
			// The address bus is resized to the new count before the pins change, for example 8
			// ports give 3 bits.
			this.busInterface.changeAddressBusNBits(Globals.log2floor(nPorts));
			resizeOutputs(nPorts);
			getGraphModule().refreshGraphPins();
		}
	}

	@Override
	public void update() throws SException {
		this.busInterface.updateBus();
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		for (OutPin outPin: this.outPinsArray) {
			outPin.changeElementNBits(nBits);
		}
		// The bus words take the new width together with the pins that hold them.
		this.ports.changeElementNBits(nBits);
	}

	@Override
	protected ConfGuiOutputPeripheral getNewConfigGui() {
		return new ConfGuiOutputPeripheral(this);
	}
}
