package events;

import core.ModuleProcessor;

import java.io.File;

/**
 * A request to compile a source program file and load it into a processor. The request finishes
 * when the program has been loaded into memory, or has failed; on success the processor is
 * started if so asked.
 */
public class CompileAndLoadProgramOperationEvent extends LoadBinaryOperationEvent {

	/**
	 * Constructs a compile and load request.
	 *
	 * @param target
	 *            The processor that loads the program.
	 * @param file
	 *            The source program file.
	 * @param startWhenPrepared
	 *            true to start the processor once the program is loaded.
	 */
	public CompileAndLoadProgramOperationEvent(final ModuleProcessor target, final File file, final boolean startWhenPrepared) {
		// Only the way the request begins differs. Finishing and the optional start are inherited.
		super(target, file, startWhenPrepared);
	}

	@Override
	protected void beginRequest() {
		// Compiles instead of loading a binary. The processor must still call finishRequest.
		getTarget().compileAndLoadProgramFile(file);
	}

}
