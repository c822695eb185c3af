package core;

import core.SimulationStatusInformation.SimulationStatus;

/**
 * Something that has a simulation status: the application controller and every module with a
 * toolbar.
 */
public interface SimulationStatusEntity {

	/**
	 * Returns the current status.
	 *
	 * @return the current status.
	 */
	SimulationStatus getSimulationStatus();

	/**
	 * Sets the current status.
	 *
	 * @param status
	 *            The new status.
	 */
	void setSimulationStatus(SimulationStatus status);

	/**
	 * @return true if the status is READY.
	 */
	boolean isReady();

	/**
	 * @return true if the status is STOPPED.
	 */
	boolean isStopped();

	/**
	 * @return true if the status is READY or STOPPED.
	 */
	boolean isReadyOrStopped();

	/**
	 * @return true if the status is READY, STOPPED or NOT_READY.
	 */
	boolean isStandby();

	/**
	 * @return true if the entity is running.
	 */
	boolean isRunning();

	/**
	 * @return true if the entity is executing.
	 */
	boolean isExecuting();

	/**
	 * @return true if the status is WAITING.
	 */
	boolean isWaiting();

}
