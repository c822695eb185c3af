package events;

/**
 * The action the sender of a request wants done once the request has finished. It runs on the
 * thread that finishes the request, usually the simulation thread.
 */
@FunctionalInterface
public interface SenderReactionWhenRequestFinishes {

	/**
	 * Called after the request has finished and its module is free for the next request.
	 *
	 * @param request
	 *            The finished request.
	 */
	void requestHasFinished(MessageEvent request);

}
