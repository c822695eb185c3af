package events;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation.SimulationStatus;

/**
 * A request to stop the execution of a module with a toolbar. On success the module becomes
 * STOPPED.
 */
public class StopOperationEvent extends MessageEvent {

	/**
	 * Constructs a stop request.
	 *
	 * @param target
	 *            The module to stop.
	 * @param reaction
	 *            The action run when the request finishes, or null.
	 */
	public StopOperationEvent(final ModuleWithToolBar target, final SenderReactionWhenRequestFinishes reaction) {
		super(target, reaction);
	}

	@Override
	protected void beginRequest() {
		getTarget().beginStopRequest(this);
	}

	@Override
	protected void requestHasFinished(final boolean success) {
		// The status is set before the module hook, whose GUI update reads it.
		if (success) {
			getTarget().setSimulationStatus(SimulationStatus.STOPPED);
		}
		// The hook is called on failure too, with success false, so the module can react to a stop
		// that did not happen.
		getTarget().whenStopRequestFinishes(this, success);
	}

}
