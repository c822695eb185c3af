package events;

import core.Element;
import core.ModuleWithToolBar;

/**
 * A request sent to a module with a toolbar through the event queue. A module handles one request
 * at a time: when the module is busy, the request is queued again a little later.
 * <p>
 * A request begins in {@link #beginRequest()} and ends when {@link #finishRequest(boolean)} is
 * called, at once or later by the module.
 */
public abstract class MessageEvent extends SimulationEvent {

	/**
	 * Delay, in simulation time units, before a refused request is tried again. It must be at least
	 * 1, so that the retry does not keep the simulation time from advancing.
	 */
	private static final long RETRY_DELAY = 1;

	/**
	 * The action to run when the request finishes, or null.
	 */
	private final SenderReactionWhenRequestFinishes senderReaction;

	/**
	 * Constructs a request for the target module, to be run at the current simulation time.
	 *
	 * @param target
	 *            The module that receives the request.
	 * @param reaction
	 *            The action run when the request finishes, or null.
	 */
	public MessageEvent(final ModuleWithToolBar target, final SenderReactionWhenRequestFinishes reaction) {
		// Delay 0: the request runs at the current simulation time.
		super(target, 0);
		senderReaction = reaction;
	}

	@Override
	public ModuleWithToolBar getTarget() {
		// The constructor only takes a ModuleWithToolBar, so the cast holds.
		return (ModuleWithToolBar) super.getTarget();
	}

	/**
	 * Begins the request if the module accepts it. Otherwise the request is queued again with a
	 * later time and a new ID, because the same time would be tried again and again without the
	 * simulation time advancing.
	 */
	@Override
	public void execute() {
		if (getTarget().acceptRequestIfNotBusy(this)) {
			beginRequest();
		} else {
			// Example: a module busy for 5 time units sees the request tried again at each of
			// those units.
			executionTime = Element.getApplicationController().getSimulationTime() + RETRY_DELAY;
			simulationEventID = Element.getApplicationController().getNewSimulationEventID();
			getTarget().addEvent(this);
		}
	}

	/**
	 * Ends the request: the subclass records the result in the module, the module is freed for the
	 * next request, and then the sender's reaction runs.
	 *
	 * @param success
	 *            true if the request was carried out.
	 */
	public void finishRequest(final boolean success) {
		// The result is recorded before the module is freed, so a queued request cannot begin on
		// the old state. The reaction runs last, so it finds the module free.
		requestHasFinished(success);
		getTarget().requestExecutionHasFinished(this);
		// A request sent without a reaction ends here.
		if (senderReaction != null) {
			senderReaction.requestHasFinished(this);
		}
	}

	/**
	 * Starts the work of the request in the module, which has accepted it.
	 */
	protected abstract void beginRequest();

	/**
	 * Sets the state the request leads to, on success, and tells the module it has finished.
	 *
	 * @param success
	 *            true if the request was carried out.
	 */
	protected abstract void requestHasFinished(boolean success);

}
