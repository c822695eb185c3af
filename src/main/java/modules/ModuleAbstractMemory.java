package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import simGuis.SimGuiMemory;

import events.SimulationEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionAddressableWords;
import extensions.memories.ModuleExtensionMemory;
import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import javax.swing.JComboBox;

import pins.Pin;

import confGuis.ConfGuiModule;

/**
 * A memory of 2^P addressable parts reached through a slave bus. Its words have N bits and may be
 * split into parts with their own addresses. The contents are kept across simulation resets and
 * saved with the circuit; the simulation window shows and edits them.
 */
public abstract class ModuleAbstractMemory extends ModuleWithSimGui {

	private static final String FIELD_ADDRESS_N_BITS = "addressNBits";
	
	protected static final int DEFAULT_MEMORY_N_BITS = 8;
	protected static final int DEFAULT_ADDRESS_N_BITS = 8;
	protected static final int DEFAULT_N_WORD_PARTS = 1;
	protected static final int MIN_WORD_PART_N_BITS = 1;
	/**
	 * The dialog offers 2^0 to 2^2 parts per word, that is 1, 2 or 4.
	 */
	protected static final int MAX_N_WORD_PARTS_LOG2 = 2;
	protected static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;

	protected ModuleExtensionMemory addressableData;
	protected ModuleExtensionAbstractSlaveBus busInterface;

	// Transient data
	// Data file last loaded or saved from the simulation window (null if none)
	private String lastFilePath;

	public ModuleAbstractMemory(String name) {
		super(name, DEFAULT_MEMORY_N_BITS);
		this.addressableData = new ModuleExtensionMemory(this, null, DEFAULT_ADDRESS_N_BITS, true, DEFAULT_N_WORD_PARTS,
				MIN_WORD_PART_N_BITS, ModuleExtensionAddressableWords.BIG_ENDIAN);
		// Called during construction, before the subclass's field initializers run, so
		// implementations must not rely on their own fields. The bus is made after the data, then
		// linked to it.
		this.busInterface = getNewBusInterface();
		this.addressableData.setSlaveBus(this.busInterface);
	}

	public ModuleAbstractMemory(JsonObjectValue moduleJSON) throws SJsonParserException {
		super(moduleJSON);
		this.addressableData = new ModuleExtensionMemory(this, moduleJSON.getObjectFieldValue(FIELD_ADDRESSABLE_DATA),
				moduleJSON.getIntFieldValue(FIELD_ADDRESS_N_BITS), true, MIN_WORD_PART_N_BITS);
		this.busInterface = getNewBusInterface(moduleJSON.getObjectFieldValue(FIELD_BUS_INTERFACE));
		this.addressableData.setSlaveBus(this.busInterface);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_ADDRESS_N_BITS, this.addressableData.getAddressNBits());
		this.addressableData.save(jGen, FIELD_ADDRESSABLE_DATA);
		this.busInterface.save(jGen, FIELD_BUS_INTERFACE);
	}

	// The bus over the addressable data, built by each memory with its own pins
	protected abstract ModuleExtensionAbstractSlaveBus getNewBusInterface();

	protected abstract ModuleExtensionAbstractSlaveBus getNewBusInterface(JsonObjectValue busJSON) throws SJsonParserException;

	public ModuleExtensionMemory getAddressableData() {
		return this.addressableData;
	}

	public String getLastFilePath() {
		return this.lastFilePath;
	}

	public void setLastFilePath(String filePath) {
		this.lastFilePath = filePath;
	}

	@Override
	public String getNBitsName() {
		return "bits per word";
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// The stored words follow the module width.
		this.addressableData.changeElementNBits(nBits);
	}

	// The dialog adds the address width, the parts per word and their order to the name, width and delay
	@Override
	protected ConfGuiModule getNewConfigGui() {
		return new ConfGuiModule(this) {
			private JComboBox<Integer> addressNBitsComboBox;
			private JComboBox<Integer> nWordPartsComboBox;
			private JComboBox<String> endiannessComboBox;

			@Override
			protected void initComponents() {
				super.initComponents();
				// Address widths from 1 to MAX_ELEMENT_N_BITS.
				addressNBitsComboBox = getNewCenteredComboBox(getIntegerArray(1, MAX_ELEMENT_N_BITS));
				nWordPartsComboBox = getNewCenteredComboBox(getIntegerPowerOf2Array(0, MAX_N_WORD_PARTS_LOG2));
				endiannessComboBox = getNewCenteredComboBox(new String[] {ModuleExtensionAddressableWords.BIG_ENDIAN, ModuleExtensionAddressableWords.LITTLE_ENDIAN});
				String[] labels = {"Number of address bits", "Addressable parts per word", "Endianness"};
				JComboBox<?>[] comboBoxes = {addressNBitsComboBox, nWordPartsComboBox, endiannessComboBox};
				for (int i = 0; i < comboBoxes.length; i++) {
					// Every selection recolors the changed and invalid fields.
					comboBoxes[i].addActionListener(event -> checkChanges());
					getModuleGroup().gotoNextLine();
					getModuleGroup().addLabel(labels[i]);
					getModuleGroup().addComponent(comboBoxes[i]);
				}
			}

			@Override
			public void updateGui() {
				addressNBitsComboBox.setSelectedItem(addressableData.getAddressNBits());
				nWordPartsComboBox.setSelectedItem(addressableData.getNWordParts());
				endiannessComboBox.setSelectedItem(addressableData.getEndianness());
				super.updateGui();
			}

			// The word width is changed first, so that widening the words and splitting them keeps the contents
			@Override
			protected boolean updateElementData() {
				boolean updated = super.updateElementData();
				// Applied only after super.updateElementData has set the word width; this call's
				// own result is not part of the returned flag.
				addressableData.changeAddressNBits((Integer) addressNBitsComboBox.getSelectedItem());
				addressableData.changeNWordParts((Integer) nWordPartsComboBox.getSelectedItem());
				addressableData.setEndianness((String) endiannessComboBox.getSelectedItem());
				getGraphModule().refreshGraphPins();
				return updated;
			}

			@Override
			public void checkChanges() {
				checkChangedComponentColors(addressNBitsComboBox, !addressNBitsComboBox.getSelectedItem().equals(addressableData.getAddressNBits()));
				// The parts combo is marked invalid unless the word width divides evenly. 8 bits
				// in 4 parts gives 2-bit parts; 6 bits in 4 parts is rejected.
				checkComponentColors(nWordPartsComboBox, !nWordPartsComboBox.getSelectedItem().equals(addressableData.getNWordParts()),
						getSelectedNumberOfBits() % (Integer) nWordPartsComboBox.getSelectedItem() == 0);
				checkChangedComponentColors(endiannessComboBox, !endiannessComboBox.getSelectedItem().equals(addressableData.getEndianness()));
				super.checkChanges();
			}

			@Override
			protected boolean areThereChanges() {
				return !addressNBitsComboBox.getSelectedItem().equals(addressableData.getAddressNBits())
						|| !nWordPartsComboBox.getSelectedItem().equals(addressableData.getNWordParts())
						|| !endiannessComboBox.getSelectedItem().equals(addressableData.getEndianness()) || super.areThereChanges();
			}

			// Every part of a word has the same width
			@Override
			protected boolean areChangesValid() {
				return getSelectedNumberOfBits() % (Integer) nWordPartsComboBox.getSelectedItem() == 0 && super.areChangesValid();
			}
		};
	}

	@Override
	protected SimGuiMemory getNewSimGui() {
		return new SimGuiMemory(this);
	}

	@Override
	public SimGuiMemory getSimGui() {
		return (SimGuiMemory) super.getSimGui();
	}

	// Updates the memory after the delay, from the simulation thread
	public void addUpdateEvent(long delay) {
		addEvent(new SimulationEvent(this, delay) {
			@Override
			public void execute() {
				setModified();
			}
		});
	}

	@Override
	public void update() throws SException {
		// All memory behavior on update goes through the bus interface.
		this.busInterface.updateBus();
	}
}
