package events;

import core.ModuleProcessor;

import java.io.File;

/**
 * A request to load a compiled program file (.cod) into a processor. The request finishes when
 * the program has been loaded into memory, or has failed; on success the processor is started if
 * so asked.
 */
public class LoadBinaryOperationEvent extends MessageEvent {

	protected final File file;
	private final boolean startWhenPrepared;

	/**
	 * Constructs a load request.
	 *
	 * @param target
	 *            The processor that loads the program.
	 * @param file
	 *            The compiled program file.
	 * @param startWhenPrepared
	 *            true to start the processor once the program is loaded.
	 */
	public LoadBinaryOperationEvent(final ModuleProcessor target, final File file, final boolean startWhenPrepared) {
		// No sender reaction. The optional start happens in requestHasFinished instead.
		super(target, null);
		this.file = file;
		this.startWhenPrepared = startWhenPrepared;
	}

	@Override
	public ModuleProcessor getTarget() {
		// The constructor only takes a ModuleProcessor, so the cast holds.
		return (ModuleProcessor) super.getTarget();
	}

	@Override
	protected void beginRequest() {
		// Loading may end later; the processor then calls finishRequest.
		getTarget().loadBinaryCodeFile(file);
	}

	@Override
	protected void requestHasFinished(final boolean success) {
		// On failure, or when no start was asked for, the processor is left as loaded.
		if (success && startWhenPrepared) {
			getTarget().startElement();
		}
	}

}
