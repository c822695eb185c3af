package core;

import java.awt.Color;

/**
 * The simulation statuses of the application and of the modules with a toolbar, with the text and
 * the colour each one is shown with.
 */
public interface SimulationStatusInformation {

	/**
	 * Colour of a module that is not taking part in a running simulation.
	 */
	Color STATUS_GRAY = new Color(192, 192, 192);

	/**
	 * Colour of a suspended module.
	 */
	Color STATUS_RED = new Color(255, 96, 96);

	/**
	 * Colours of the statuses below. STATUS_RED is not used by any of them.
	 */
	Color STATUS_YELLOW = new Color(255, 255, 128);
	Color STATUS_GREEN = new Color(128, 255, 128);
	Color STATUS_CYAN = new Color(128, 255, 255);
	Color STATUS_BLUE = new Color(160, 200, 255);
	Color STATUS_ORANGE = new Color(255, 200, 96);
	Color STATUS_PINK = new Color(255, 176, 176);

	/**
	 * The statuses of a simulation entity.
	 */
	enum SimulationStatus {
		/**
		 * Declaration order sets ordinal() and values(), so reordering changes them.
		 */
		NOT_READY("Not ready", STATUS_GRAY),
		READY("Ready", STATUS_YELLOW),
		RUNNING("Running", STATUS_GREEN),
		STEPPING("Stepping", STATUS_CYAN),
		WAITING("Waiting", STATUS_BLUE),
		PAUSED("Paused", STATUS_ORANGE),
		STOPPED("Stopped", STATUS_PINK);

		private final String text;
		private final Color color;

		private SimulationStatus(final String statusText, final Color statusColor) {
			text = statusText;
			color = statusColor;
		}

		/**
		 * Returns the text shown for the status.
		 *
		 * @return the status text.
		 */
		public String getText() {
			return text;
		}

		/**
		 * Returns the background colour shown for the status.
		 *
		 * @return the status colour.
		 */
		public Color getColor() {
			return color;
		}
	}

}
