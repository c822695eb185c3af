package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confGuis.ConfGuiModuleWithToolBar;

import core.SimulationStatusInformation.SimulationStatus;

import events.MessageEvent;
import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import simGuis.SimGuiModuleToolBar;

/**
 * This is an extension of {@link ModuleWithInternalClock}, to which control buttons and other
 * elements have been added in order to regulate the execution of the module.
 * <p>
 * It uses the configGui {@link ConfGuiModuleWithToolBar} and implements the interface
 * {@link SimulationStatusEntity}.
 * <p>
 * Execution is controlled through requests (pause, suspend, stop), of which only one is handled
 * at a time.
 */
public abstract class ModuleWithToolBar extends ModuleWithInternalClock implements SimulationStatusEntity {

	private final static String FIELD_AUTO_START = "startAutomatically";
	private final static String FIELD_SIMULATION_MASTER = "simulationMaster";

	/**
	 * Delay in milliseconds before a stepping module is shown as paused.
	 */
	private final static int FLASH_STEPPING_TIME = 100;

	/**
	 * Denotes whether the module is started automatically when the simulation starts.
	 */
	protected boolean autoStart;

	/**
	 * It states whether the module is the simulation master.
	 */
	protected boolean simulationMaster;

	/**
	 * Represents the last setting of the autoStart.
	 */
	protected boolean currentAutoStart;

	/**
	 * Represents the last setting of the simulationMaster.
	 */
	protected boolean currentSimulationMaster;

	/**
	 * Denotes the current state of the module, for example running or paused.
	 */
	protected SimulationStatus moduleStatus;

	/**
	 * Denotes whether the execution was suspended.
	 */
	protected boolean suspended;

	/**
	 * Denotes whether the module is in single step mode.
	 */
	protected boolean stepMode;

	/**
	 * An object which is used to synchronise the access to the request being executed.
	 */
	public Object requestLock;

	/**
	 * The request which is currently being executed.
	 */
	private MessageEvent requestBeingExecuted;

	/**
	 * Constructs a new ModuleWithToolBar with the specified parameters.
	 * 
	 * @param name
	 *            The name of the module.
	 * @param nBits
	 *            It says how many bits are available to encode the ID of the modules.
	 * @param autoSimul
	 *            The initial value of autoStart.
	 * @param master
	 *            The initial value of simulationMaster.
	 * @param period
	 *            The period of the internal clock.
	 */
	public ModuleWithToolBar(final String name, final int nBits, final boolean autoSimul, final boolean master,
			final int period) {
		super(name, nBits, period);
		setAutoStart(autoSimul);
		setSimulationMaster(master);
	}

	/**
	 * Reads the autoStart and simulationMaster fields from the parameter jsonObjectValue.
	 * 
	 * @param jsonObjectValue
	 *            A json value of the root module.
	 * @throws SJsonParserException
	 *             An exception on the a SJsonValue.
	 */
	public ModuleWithToolBar(final JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// Missing fields fall back to the defaults, which subclasses can override.
		setAutoStart(jsonObjectValue.getBooleanFieldValue(FIELD_AUTO_START, getDefaultAutoStart()));
		setSimulationMaster(jsonObjectValue.getBooleanFieldValue(FIELD_SIMULATION_MASTER, getDefaultSimulationMaster()));
	}

	/**
	 * Writes the options autoStart and simulation master of the module in JSON format.
	 * 
	 * @param jGen
	 *            The JSON generator.
	 * @throws IOException
	 *             An IO exception.
	 */
	@Override
	public void savePersistentData(final JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeBooleanField(FIELD_AUTO_START, isAutoStart());
		jGen.writeBooleanField(FIELD_SIMULATION_MASTER, isSimulationMaster());
	}

	/**
	 * Creates the request lock, clears the request being executed and sets the module to
	 * NOT_READY and not suspended.
	 */
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// A new lock is made each time transient data is initialised, so no request can be held
		// over from earlier state.
		requestLock = new Object();
		requestBeingExecuted = null;
		moduleStatus = SimulationStatus.NOT_READY;
		suspended = false;
	}

	/**
	 * The module becomes NOT_READY again. The variable suspended will be set to false and the
	 * stepMode to false.
	 */
	@Override
	public void resetSim() {
		super.resetSim();
		setSimulationStatus(SimulationStatus.NOT_READY);
		suspended = false;
		stepMode = false;
	}

	/**
	 * The module is set to READY before being prepared.
	 * 
	 * @param startWhenPrepared
	 *            true if simulation can be started.
	 */
	@Override
	public void prepareAndStartElement(final boolean startWhenPrepared) {
		// The status is set to READY before the superclass prepares the module, so preparation and
		// any automatic start see a ready module.
		setSimulationStatus(SimulationStatus.READY);
		super.prepareAndStartElement(startWhenPrepared);
	}

	/**
	 * The module is prepared for the next execution, with the possibility of starting it
	 * automatically, depending on the variable startWhenPrepared. If the module is executing, it
	 * cannot be restarted, so a STOP request is sent before restartElement is called again. If the
	 * module is ready, paused or suspended and startWhenPrepared is true, it is started.
	 * 
	 * @param startWhenPrepared
	 *            Denotes if the module has to be started when ready or not.
	 */
	@Override
	public void restartElement(final boolean startWhenPrepared) {
		// Ready, paused and suspended modules need no reset and can only be started; anything else
		// is reset first, unless it is still executing.
		if (!(isReady() || isPaused() || isSuspended())) {
			if (isExecuting()) {
				// An executing module cannot be restarted directly, so it is stopped first and the
				// stop request's callback calls restartElement again, by which time the status is
				// no longer executing.
				sendRequest(new StopOperationEvent(this, request -> restartElement(startWhenPrepared)));
			} else {
				super.restartElement(startWhenPrepared);
			}
		} else {
			if (startWhenPrepared) {
				startElement();
			}
		}
	}

	/**
	 * If the module is suspended and not executing, only the suspension is cleared. Otherwise the
	 * module is started, resuming it if it was paused, suspended or stepping.
	 */
	@Override
	public void startElement() {
		// A suspended module that is not executing was paused before it was suspended, so lifting
		// the suspension leaves it paused instead of starting it.
		if (isSuspended() && !isExecuting()) {
			setSuspended(false);
		} else {
			// The resume flag tells the start logic to continue from the current state rather than
			// begin a fresh run.
			startModuleWithToolBar(isPaused() || isSuspended() || isStepping());
		}
	}

	/**
	 * It starts the module with a toolbar. If stepMode equals to true, then the simulation status
	 * is set to STEPPING, otherwise to RUNNING.
	 * 
	 * @param resume
	 *            Denotes if the module has to be started or resumed.
	 */
	public void startModuleWithToolBar(final boolean resume) {
		// Step mode is read here, so setSingleStepMode must be called before starting for the
		// status to become STEPPING.
		setSimulationStatus(stepMode ? SimulationStatus.STEPPING : SimulationStatus.RUNNING);
		// Starting always lifts a suspension, so a started module is never left marked as
		// suspended.
		setSuspended(false);
	}

	/**
	 * Gets a new {@link confGuis.ConfGuiModuleWithToolBar}.
	 * 
	 * @return A graphical user interface that lets the user configure these elements.
	 */

	@Override
	protected ConfGuiModuleWithToolBar getNewConfigGui() {
		return new ConfGuiModuleWithToolBar(this);
	}

	/**
	 * Gets the configuration graphical user interface, cast to its type.
	 * 
	 * @return the type of graphical user interface
	 */
	@Override
	public ConfGuiModuleWithToolBar getConfigGui() {
		return (ConfGuiModuleWithToolBar) super.getConfigGui();
	}

	/**
	 * This method gets the simulation graphical user interface
	 * {@link simGuis.SimGuiModuleToolBar} for the simulation window. The cast is done.
	 * 
	 * @return the type of graphical user interface
	 */
	@Override
	public SimGuiModuleToolBar getSimGui() {
		return (SimGuiModuleToolBar) super.getSimGui();
	}

	/**
	 * Denotes whether the auto Start field variable is true or false.
	 * 
	 * @return If autoStart is true or false.
	 */
	public boolean isAutoStart() {
		return autoStart;
	}

	/**
	 * Sets the auto Start and the current auto Start with a new value. The button in the
	 * SimGuiModuleToolBar is set to true or false.
	 * 
	 * @param autoSimul
	 *            The new value of the field auto Start.
	 */
	public void setAutoStart(final boolean autoSimul) {
		autoStart = autoSimul;
		currentAutoStart = autoSimul;
		if (getTrueSimGui() != null) {
			getSimGui().getSimulationToolBar().setAutoStartSelected(autoSimul);
		}
	}

	/**
	 * Sets a new value to the currentAutoStart field variable.
	 * 
	 * @param autoSimul
	 *            The new value of the field currentAutoStart.
	 */
	public void setCurrentAutoStart(final boolean autoSimul) {
		currentAutoStart = autoSimul;
	}

	/**
	 * Gets the default auto start status.
	 * 
	 * @return The default autoStart.
	 */
	public boolean getDefaultAutoStart() {
		return false;
	}

	/**
	 * Gets the default simulation master status.
	 * 
	 * @return true if the module is the simulation master by default.
	 */
	public boolean getDefaultSimulationMaster() {
		return false;
	}

	/**
	 * Denotes whether the simulation master field variable is true or false.
	 * 
	 * @return If simulationMaster is true or false.
	 */
	public boolean isSimulationMaster() {
		return simulationMaster;
	}

	/**
	 * Sets the simulation master and the current simulation master with a new value. The button in
	 * the SimGuiModuleToolBar is set to true or false.
	 * 
	 * @param master
	 *            The new value of the simulation master field.
	 */
	public void setSimulationMaster(final boolean master) {
		simulationMaster = master;
		currentSimulationMaster = master;
		if (getTrueSimGui() != null) {
			getSimGui().getSimulationToolBar().setSimulationMasterSelected(master);
		}
	}

	/**
	 * Sets a new value to the currentSimulationMaster field variable.
	 * 
	 * @param master
	 *            The new value of the field.
	 */
	public void setCurrentSimulationMaster(final boolean master) {
		currentSimulationMaster = master;
	}

	/**
	 * In addition to the superclass behaviour, the module is added to the list of modules with
	 * toolbar in the application controller.
	 */

	@Override
	public void addToSimulationModel() {
		super.addToSimulationModel();
		applicationController.addModuleWithToolBar(this);
	}

	/**
	 * In addition to the superclass behaviour, the module is removed from the list of modules with
	 * toolbar in the application controller.
	 */
	@Override
	public void deleteFromSimulationModel() {
		super.deleteFromSimulationModel();
		applicationController.deleteModuleWithToolBar(this);
	}

	/**
	 * It sets the stepMode variable, denoting that the simulation is in single step mode.
	 * 
	 * @param step
	 *            This denotes the new value of stepMode.
	 */
	public void setSingleStepMode(final boolean step) {
		stepMode = step;
	}

	/**
	 * It gets the stepMode variable.
	 * 
	 * @return the current step mode of the simulation.
	 */
	public boolean isStepMode() {
		return stepMode;
	}

	/**
	 * A timer is started to set the status to {@link SimulationStatus#PAUSED} shortly after
	 * stepping.
	 */
	public void flashSteppingToPaused() {
		// A daemon timer is used so a pending flash never keeps the JVM alive; the module shows
		// STEPPING for about FLASH_STEPPING_TIME ms and then PAUSED.
		new Timer("stopSteppingTimer", true).schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the timer thread, not on the Swing thread; setSimulationStatus
				// hands the GUI update to the Swing thread itself.
				setSimulationStatus(SimulationStatus.PAUSED);
			}
		}, FLASH_STEPPING_TIME);
	}

	/**
	 * If the application is in simulation mode, the status of the module is also added to the
	 * description of the module.
	 * 
	 * @return A String that describes this object.
	 */
	@Override
	public String getModuleDescription() {
		return super.getModuleDescription() + (applicationController.isApplicationModeSimulation()
				? ", status = " + getSimulationStatus().getText() : "");
	}

	/**
	 * Restarts the module when the simulation has started, starting it if auto start is set.
	 */
	@Override
	public void simulationHasStarted() {
		// The current auto-start value is used, so a toggle made in the toolbar during this
		// session takes effect without changing the saved setting.
		restartElement(isCurrentAutoStart());
	}

	/**
	 * The super method is called and the module becomes NOT_READY.
	 */
	@Override
	public void simulationHasStopped() {
		super.simulationHasStopped();
		setSimulationStatus(SimulationStatus.NOT_READY);
	}

	/**
	 * The request is added as an event and later processed.
	 * 
	 * @param request
	 *            A request to the module.
	 */
	public void sendRequest(final MessageEvent request) {
		// Requests go through the event queue and are not run at once, so their effect comes after
		// the events already queued.
		addEvent(request);
	}

	/**
	 * It accepts a request if no other request is being executed at the moment.
	 * 
	 * @param request
	 *            A request to the module.
	 * @return true if the request is accepted or is already the request being executed.
	 */
	public boolean acceptRequestIfNotBusy(final MessageEvent request) {
		synchronized (requestLock) {
			// Only one request runs at a time; any other request is refused until
			// requestExecutionHasFinished clears the slot.
			if (requestBeingExecuted == null) {
				requestBeingExecuted = request;
				return true;
			} else {
				// Offering the request that is already running again counts as accepted, so a
				// repeated check by the same request does not block it.
				return requestBeingExecuted == request;
			}
		}
	}

	/**
	 * It finishes the request which is currently being executed, if any.
	 * 
	 * @param success
	 *            This denotes whether everything went smoothly or not.
	 */
	public void finishRequestBeingExecuted(final boolean success) {
		// The request is read under the lock, but finishRequest runs outside it, so the request's
		// own completion code can take the lock without deadlocking.
		final MessageEvent request = getRequestBeingExecuted();
		if (request != null) {
			request.finishRequest(success);
		}
	}

	/**
	 * Clears the request being executed, so that a new request can be accepted.
	 * 
	 * @param request
	 *            The request that has finished.
	 */
	public void requestExecutionHasFinished(final MessageEvent request) {
		synchronized (requestLock) {
			// The argument is not compared with the running request; whichever request is running
			// is cleared.
			requestBeingExecuted = null;
		}
	}

	/**
	 * It gets the request which is currently being executed.
	 * 
	 * @return the request which is currently being executed.
	 */
	public MessageEvent getRequestBeingExecuted() {
		synchronized (requestLock) {
			return requestBeingExecuted;
		}
	}

	/**
	 * It counts the number of requests which are currently being executed.
	 * 
	 * @return The number requests which are currently being executed.
	 */
	public int getNumberOfRequestsInExecution() {
		synchronized (requestLock) {
			// The single request slot means the count is only ever 0 or 1.
			return requestBeingExecuted == null ? 0 : 1;
		}
	}

	/**
	 * This method returns true when the variable module status is set to NOT_READY.
	 * 
	 * @return true if the module status at the moment is NOT READY.
	 */
	public boolean isNotReady() {
		return moduleStatus == SimulationStatus.NOT_READY;
	}

	/**
	 * This method returns true if the module status is STEPPING.
	 * 
	 * @return true if the simulation is in single step mode.
	 */
	public boolean isStepping() {
		return moduleStatus == SimulationStatus.STEPPING;
	}

	/**
	 * This method returns true when the variable moduleStatus is in paused state.
	 * 
	 * @return true if the simulation is paused.
	 */
	public boolean isPaused() {
		return moduleStatus == SimulationStatus.PAUSED;
	}

	/**
	 * This method returns whether the module is suspended.
	 * 
	 * @return true if the module is suspended.
	 */
	public boolean isSuspended() {
		return suspended;
	}

	/**
	 * Sets the suspended state. If it changes, the background colour is set to red when suspended,
	 * or to the status colour otherwise, and the simGui is notified.
	 * 
	 * @param suspend
	 *            The new value of the suspended field.
	 */
	public void setSuspended(final boolean suspend) {
		// Setting the same value again does nothing, so repeated calls do not refresh the module
		// or redraw it.
		if (suspend != suspended) {
			suspended = suspend;
			applicationController.refreshModule(this);
			// Red takes precedence while suspended; once the suspension is lifted the colour of
			// the current status is used again.
			setBackgroundColor(suspend ? SimulationStatusInformation.STATUS_RED : getSimulationStatus().getColor());
			if (getTrueSimGui() != null) {
				// suspend is captured by the lambda, so the GUI gets this call's value even if the
				// field has changed again before the task runs.
				SwingUtilities.invokeLater(() -> getSimGui().setSuspended(suspend));
			}
		}
	}

	/**
	 * This method returns the actual status of the module.
	 * 
	 * @return The actual status of the simulation.
	 */

	@Override
	public SimulationStatus getSimulationStatus() {
		return moduleStatus;
	}

	/**
	 * This method sets the status of the module. If the status changes the old status is saved in
	 * oldStatus and the simGuiModuleToolBar is notified.
	 * 
	 * @param status
	 *            The new module status.
	 */
	@Override
	public void setSimulationStatus(final SimulationStatus status) {
		// Setting the status it already has does nothing, so the GUI listener is only told about
		// real transitions.
		if (status != moduleStatus) {
			final SimulationStatus oldStatus = moduleStatus;
			moduleStatus = status;
			applicationController.refreshModule(this);
			setBackgroundColor(status.getColor());
			if (getTrueSimGui() != null) {
				// oldStatus is captured locally but moduleStatus is read only when the task runs,
				// so a later change may already show as the new status.
				SwingUtilities.invokeLater(() -> getSimGui().statusHasChanged(oldStatus, moduleStatus));
			}
		}
	}

	/**
	 * This method returns true when the variable moduleStatus is in ready state.
	 * 
	 * @return true if the simulation is ready.
	 */

	@Override
	public boolean isReady() {
		return moduleStatus == SimulationStatus.READY;
	}

	/**
	 * This method returns true when the variable moduleStatus is in stopped state.
	 * 
	 * @return true if the simulation is stopped.
	 */

	@Override
	public boolean isStopped() {
		return moduleStatus == SimulationStatus.STOPPED;
	}

	/**
	 * This method returns true when the variable moduleStatus is in ready or stopped state.
	 * 
	 * @return true if the simulation is ready or stopped.
	 */

	@Override
	public boolean isReadyOrStopped() {
		return moduleStatus == SimulationStatus.READY || moduleStatus == SimulationStatus.STOPPED;
	}

	/**
	 * This method returns true when the variable moduleStatus is in ready or not ready state.
	 * 
	 * @return true if the simulation is ready or has not been run yet.
	 */
	public boolean hasNotRunYet() {
		return moduleStatus == SimulationStatus.READY || moduleStatus == SimulationStatus.NOT_READY;
	}

	/**
	 * This method returns true when the variable {@link #moduleStatus} is in ready, stopped or not
	 * ready state.
	 * 
	 * @return true if the simulation is ready, stopped or not ready.
	 */

	@Override
	public boolean isStandby() {
		return isReadyOrStopped() || moduleStatus == SimulationStatus.NOT_READY;
	}

	/**
	 * This method returns true when the variable moduleStatus is in running state.
	 * 
	 * @return true if the simulation is running.
	 */

	@Override
	public boolean isRunning() {
		return moduleStatus == SimulationStatus.RUNNING;
	}

	/**
	 * This method returns true when the variable moduleStatus is in running, stepping or waiting
	 * state.
	 * 
	 * @return true if the simulation is executing.
	 */

	@Override
	public boolean isExecuting() {
		return moduleStatus == SimulationStatus.RUNNING || moduleStatus == SimulationStatus.STEPPING
				|| moduleStatus == SimulationStatus.WAITING;
	}

	/**
	 * This method returns true when the variable moduleStatus is in waiting state.
	 * 
	 * @return true if the simulation is waiting.
	 */

	@Override
	public boolean isWaiting() {
		return moduleStatus == SimulationStatus.WAITING;
	}

	/**
	 * This method returns true when the variable moduleStatus is in running or waiting state.
	 * 
	 * @return true if the simulation is running or waiting.
	 */
	public boolean isRunningOrWaiting() {
		return moduleStatus == SimulationStatus.RUNNING || moduleStatus == SimulationStatus.WAITING;
	}

	/**
	 * Returns the current auto start setting if there is a simGui, otherwise autoStart.
	 * 
	 * @return true if the module is started automatically.
	 */

	public boolean isCurrentAutoStart() {
		// Without a sim GUI the toolbar cannot have changed the current value, so the persisted
		// autoStart is used.
		return getTrueSimGui() != null ? currentAutoStart : autoStart;
	}

	/**
	 * Returns the current simulation master setting if there is a simGui, otherwise
	 * simulationMaster.
	 * 
	 * @return true if the module is the simulation master.
	 */
	public boolean isCurrentSimulationMaster() {
		// Without a sim GUI the toolbar cannot have changed the current value, so the persisted
		// simulationMaster is used.
		return getTrueSimGui() != null ? currentSimulationMaster : simulationMaster;
	}

	/**
	 * The pause request is finished with a success signal.
	 * 
	 * @param request
	 *            A pause request of a simulation.
	 */
	public void beginPauseRequest(final PauseOperationEvent request) {
		request.finishRequest(true);
	}

	/**
	 * This method is invoked when a pause request finishes. It updates the simGui through the
	 * method {@link simGuis.SimGuiModuleToolBar#refreshGuiComponents(boolean)} on the Swing
	 * thread. If the current module is the simulation master, the modules with toolbar are
	 * suspended.
	 *
	 * @param request
	 *            A pause request of a simulation.
	 * @param success
	 *            It shows whether the request was sucessful or not.
	 */
	public void whenPauseRequestFinishes(final PauseOperationEvent request, final boolean success) {
		// The GUI refresh is queued on the Swing thread and visibility is checked there, because
		// the request may finish on another thread.
		SwingUtilities.invokeLater(() -> {
			if (isSimGuiVisible()) {
				getSimGui().refreshGuiComponents(false);
			}
		});
		// Only the simulation master spreads its pause to the other modules with a toolbar, by
		// suspending them.
		if (isCurrentSimulationMaster()) {
			applicationController.suspendModulesWithToolBar(this);
		}
	}

	/**
	 * The suspend request is finished with a success signal.
	 *
	 * @param request
	 *            A suspend request of a simulation.
	 */

	public void beginSuspendRequest(final SuspendOperationEvent request) {
		request.finishRequest(true);
	}

	/**
	 * Invoked when a suspend request finishes. Does nothing by default.
	 *
	 * @param request
	 *            A suspend request of a simulation.
	 * @param success
	 *            It shows whether the request was sucessful or not.
	 */
	public void whenSuspendRequestFinishes(final SuspendOperationEvent request, final boolean success) {

	}

	/**
	 * The stop request is finished with a success signal.
	 *
	 * @param request
	 *            A stop request of a simulation.
	 */
	public void beginStopRequest(final StopOperationEvent request) {
		request.finishRequest(true);
	}

	/**
	 * This method is invoked when a stop request finishes. If the simGui is visible, the step mode
	 * is ended and the simGui is updated with the method
	 * {@link simGuis.SimGuiModuleToolBar#updateGui()}.
	 *
	 * @param request
	 *            A stop request of a simulation.
	 * @param success
	 *            It says whether the request was stopped correctly or not.
	 */
	public void whenStopRequestFinishes(final StopOperationEvent request, final boolean success) {
		// Step mode is only turned off when the sim GUI is visible; otherwise stepMode is kept
		// until resetSim.
		if (isSimGuiVisible()) {
			setSingleStepMode(false);
			SwingUtilities.invokeLater(() -> getSimGui().updateGui());
		}

	}

}
