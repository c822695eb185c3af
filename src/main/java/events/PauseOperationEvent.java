package events;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation.SimulationStatus;

/**
 * A request to pause the execution of a module with a toolbar. On success the module becomes
 * PAUSED.
 */
public class PauseOperationEvent extends MessageEvent {

	/**
	 * Constructs a pause request.
	 *
	 * @param target
	 *            The module to pause.
	 * @param reaction
	 *            The action run when the request finishes, or null.
	 */
	public PauseOperationEvent(final ModuleWithToolBar target, final SenderReactionWhenRequestFinishes reaction) {
		super(target, reaction);
	}

	@Override
	protected void beginRequest() {
		getTarget().beginPauseRequest(this);
	}

	@Override
	protected void requestHasFinished(final boolean success) {
		// The status is set before the module hook runs, so the hook already sees PAUSED. On
		// failure the status is left as it was.
		if (success) {
			getTarget().setSimulationStatus(SimulationStatus.PAUSED);
		}
		getTarget().whenPauseRequestFinishes(this, success);
	}

}
