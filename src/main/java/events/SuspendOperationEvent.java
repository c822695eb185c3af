package events;

import core.ModuleWithToolBar;

/**
 * A request to suspend a module with a toolbar while the simulation master is paused. On success
 * the module is marked suspended and keeps its status, so that it can be resumed later.
 */
public class SuspendOperationEvent extends MessageEvent {

	/**
	 * Constructs a suspend request.
	 *
	 * @param target
	 *            The module to suspend.
	 * @param reaction
	 *            The action run when the request finishes, or null.
	 */
	public SuspendOperationEvent(final ModuleWithToolBar target, final SenderReactionWhenRequestFinishes reaction) {
		super(target, reaction);
	}

	@Override
	protected void beginRequest() {
		getTarget().beginSuspendRequest(this);
	}

	@Override
	protected void requestHasFinished(final boolean success) {
		if (success) {
			getTarget().setSuspended(true);
		}
		// The hook runs whatever the result. On success the suspended flag is already set when it
		// runs, and the simulation status is left unchanged.
		getTarget().whenSuspendRequestFinishes(this, success);
	}

}
