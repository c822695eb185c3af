/*
 * Gives a Module a separate simulation window, created lazily by getSimGui through the subclass's
 * getNewSimGui and kept only in a transient field. Its position and size sit in fields that
 * listeners keep in step with the window. These fields are saved and loaded only while the window
 * is flagged visible in simulation. Mode changes reopen a flagged window in simulation and close
 * it in design or help. A position of -1,-1 marks a window never placed.
 */
package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;

import javax.swing.SwingUtilities;

import simGuis.SimGuiModule;

public abstract class ModuleWithSimGui extends Module {

	private static final String FIELD_SIM_GUI_VISIBLE_IN_SIMULATION = "simGuiVisibleInSimulation";
	private static final String FIELD_SIM_GUI_X_RELATIVE = "simGuiXRelative";
	private static final String FIELD_SIM_GUI_Y_RELATIVE = "simGuiYRelative";
	private static final String FIELD_SIM_GUI_WIDTH = "simGuiWidth";
	private static final String FIELD_SIM_GUI_HEIGHT = "simGuiHeight";
	private static final int DEFAULT_SIM_GUI_WIDTH = 200;
	private static final int DEFAULT_SIM_GUI_HEIGHT = 100;
	/**
	 * Vertical gap, before screen scaling, between windows placed one below another.
	 */
	private static final int Y_STEP = 30;

	protected boolean simGuiVisibleInSimulation;
	protected int simGuiXRelative;
	protected int simGuiYRelative;
	protected int simGuiWidth;
	protected int simGuiHeight;

	private SimGuiModule simGui;

	/**
	 * Shared by all instances: y of the next unplaced window, advanced on each such placement.
	 */
	private static int newSimGuiY = 0;

	public ModuleWithSimGui(String name, int nBits) {
		super(name, nBits);
		simGuiVisibleInSimulation = false; 
		simGuiXRelative = -1;
		simGuiYRelative = -1;
		simGuiWidth = AbstractGui.applicationGui.realComponentSize(DEFAULT_SIM_GUI_WIDTH);
		simGuiHeight = AbstractGui.applicationGui.realComponentSize(DEFAULT_SIM_GUI_HEIGHT);
	}

	public ModuleWithSimGui(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		simGuiVisibleInSimulation = jsonObjectValue.getBooleanFieldValue(FIELD_SIM_GUI_VISIBLE_IN_SIMULATION, false);
		if (simGuiVisibleInSimulation) {
			// Saved values pass through screen correction so a layout saved on one screen fits the
			// current one.
			simGuiXRelative = applicationController.getCorrectedSizeForScreen(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_X_RELATIVE, 0));
			simGuiYRelative = applicationController.getCorrectedSizeForScreen(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_Y_RELATIVE, 0));
			simGuiWidth = applicationController.getCorrectedComponentSize(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_WIDTH, DEFAULT_SIM_GUI_WIDTH));
			simGuiHeight = applicationController.getCorrectedComponentSize(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_HEIGHT, DEFAULT_SIM_GUI_HEIGHT));
		} else {
			// Not placed yet, as in a new module, so getSimGui picks the default position
			simGuiXRelative = -1;
			simGuiYRelative = -1;
		}
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeBooleanField(FIELD_SIM_GUI_VISIBLE_IN_SIMULATION, simGuiVisibleInSimulation);
		// An open window's live geometry overrides the fields before writing; when the flag is
		// false no position is stored, so loading gives -1,-1 again.
		if (simGuiVisibleInSimulation) {
			if (simGui != null) {
				simGuiXRelative = AbstractGui.getXRelative(simGui);
				simGuiYRelative = AbstractGui.getYRelative(simGui);
				simGuiWidth = simGui.getWidth();
				simGuiHeight = simGui.getHeight();
			}
			jGen.writeNumberField(FIELD_SIM_GUI_X_RELATIVE, simGuiXRelative);
			jGen.writeNumberField(FIELD_SIM_GUI_Y_RELATIVE, simGuiYRelative);
			jGen.writeNumberField(FIELD_SIM_GUI_WIDTH, simGuiWidth);
			jGen.writeNumberField(FIELD_SIM_GUI_HEIGHT, simGuiHeight);
		}
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		simGui = null;
	}

	@Override
	public void resetElement() {
		super.resetElement();
		// getTrueSimGui avoids building a window only to reset it.
		if (getTrueSimGui() != null) {
			getSimGui().resetSimGui();
		}
	}

	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		if (simGuiVisibleInSimulation) {
			// Deferred to the Swing event thread with invokeLater; the call to super below does
			// not wait for it.
			SwingUtilities.invokeLater(() -> getSimGui().setVisible(true));
		}
		super.prepareAndStartElement(startWhenPrepared);
	}

	@Override
	public void showGui(Globals.ApplicationMode applicationMode, boolean clickOnGui, int nClicks) {
		switch (applicationMode) {
			case DESIGN:
				break;
			case SIMULATION:
				// A click on the window itself changes nothing here; otherwise the window opens
				// and the flag is set directly, so unlike setSimGuiVisibleInSimulation the circuit
				// is not marked changed.
				if (!clickOnGui) {
					getSimGui().setVisible(true);
					simGuiVisibleInSimulation = true;
				}
				break;
			default:
		}
		super.showGui(applicationMode, clickOnGui, nClicks);
	}

	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
		switch (newApplicationMode) {
			case DESIGN:
				// isSimGuiVisible also checks that a window exists, so none is created only to be
				// closed.
				if (isSimGuiVisible()) {
					getSimGui().closeSimGui();
				}
				break;
			case SIMULATION:
				if (simGuiVisibleInSimulation) {
					getSimGui().setVisible(true);
				}
				break;
			case HELP:
				if (isSimGuiVisible()) {
					getSimGui().closeSimGui();
				}
				break;
		}
		super.applicationModeChanged(newApplicationMode);
	}

	@Override
	public boolean canChangeModuleDelay() {
		return false;
	}

	protected abstract SimGuiModule getNewSimGui();

	public SimGuiModule getSimGui() {
		if (simGui == null) {
			// Both -1 means never placed: x becomes the main window's right edge, y the shared
			// counter, which then grows by one scaled step but stops one step above the screen
			// bottom. With a step of 30 and a screen height of 800, windows go to y 0, 30, 60 and
			// so on up to 770, after which all stack at 770.
			if ((simGuiXRelative == -1) && (simGuiYRelative == -1)) {
				simGuiXRelative = AbstractGui.getXRelative(AbstractGui.applicationGui) + AbstractGui.applicationGui.getWidth();
				simGuiYRelative = newSimGuiY;
				newSimGuiY = Math.min(newSimGuiY + AbstractGui.applicationGui.realSizeForScreen(Y_STEP), (int)AbstractGui.applicationGui.getApplicationGuiScreenBounds().getHeight() - AbstractGui.applicationGui.realSizeForScreen(Y_STEP));
			}
			simGui = getNewSimGui();
			// Keeping the fields in step lets a later save, invalidateSimGui or screen change use
			// the place the user left the window.
			simGui.addComponentListener(new ComponentAdapter() {
													@Override public void componentMoved(ComponentEvent e) {
														simGuiXRelative = AbstractGui.getXRelative(simGui);
														simGuiYRelative = AbstractGui.getYRelative(simGui);
													}
												});
			simGui.addComponentListener(new ComponentAdapter() {
													@Override public void componentResized(ComponentEvent e) {
														simGuiXRelative = AbstractGui.getXRelative(simGui);
														simGuiYRelative = AbstractGui.getYRelative(simGui);
														simGuiWidth = simGui.getWidth();
														simGuiHeight = simGui.getHeight();
													}
												});
			simGui.setAbsoluteLocation(simGuiXRelative, simGuiYRelative, false);
		}
		return simGui;
	}

	/**
	 * Returns the window without creating one; null when none exists.
	 */
	public final SimGuiModule getTrueSimGui() {
		return simGui;
	}

	@Override
	public void disposeGui() {
		super.disposeGui();
		if (simGui != null) {
			simGui.dispose();
			simGui = null;
		}
	}

	public boolean isSimGuiVisible() {
		return (simGui != null) && (simGui.isVisible());
	}

	/**
	 * Marks the circuit changed only when the flag really flips.
	 */
	public void setSimGuiVisibleInSimulation(boolean simVisible) {
		if (simVisible != simGuiVisibleInSimulation) {
			simGuiVisibleInSimulation = simVisible;
			applicationController.markCircuitChanged();
		}
	}

	/**
	 * Drops the reference without disposing; the next getSimGui builds a fresh window at the
	 * stored position.
	 */
	public final void invalidateSimGui() {
		simGui = null;
	}

	public int getSimGuiXRelative() {
		return simGuiXRelative;
	}

	public int getSimGuiYRelative() {
		return simGuiYRelative;
	}

	@Override
	public void applicationScreenHasChanged() {
		if (simGui != null) {
			simGui.setAbsoluteLocation(simGuiXRelative, simGuiYRelative, true);
		}
	}
}
