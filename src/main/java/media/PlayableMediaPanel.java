package media;

import core.AbstractGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.media.MediaException;

import javax.swing.SwingUtilities;

/**
 *	Panel that contains a {@link JFXPanel} where the playable media is shown
 */
public abstract class PlayableMediaPanel extends ImagePanel {
	
	/**
	 * statusNumber is a fixed code from 0 to 7, in declaration order.
	 */
	public enum PlayableMediaStatus {

		UNKNOWN("Unknown", 0),
		READY("Ready", 1),
		PLAYING("Playing", 2), 
		PAUSED("Paused", 3),
		STOPPED("Stopped", 4),
		ENDED("Ended", 5),
		STALLED("Stalled", 6),
		MEDIA_ERROR("Error", 7);

		private String enumStatus;
		private int statusNumber;
		
		PlayableMediaStatus(String status, int statusNum) {
			this.enumStatus = status;
			this.statusNumber = statusNum;
		}
		
		public int getStatusNumber() {
			return statusNumber;
		}
		
		@Override
	    public String toString() {
	        return this.enumStatus;
	    }
		
	}

	public static final String	UNKNOWN_TEXT	= "Unknown";
	public static final String	READY_TEXT		= "Ready";
	public static final String	PLAYING_TEXT	= "Playing";
	public static final String	PAUSED_TEXT		= "Paused";
	public static final String	STOPPED_TEXT	= "Stopped";
	public static final String	ENDED_TEXT		= "Ended";
	public static final String	STALLED_TEXT	= "Stalled";
	public static final String	MEDIA_ERROR_TEXT= "Error";

	protected PlayableMediaSettings playableMediaSettings;

	protected MediaPanel mediaPanel;
	
	/**
	 * JavaFX panel where the player media is shown
	 */
	protected JFXPanel jFXPanel;
	
	/**
	 * Playable media total duration
	 */
	protected float duration;
	
	protected int mediaWidth;
	protected int mediaHeight;

    /**
     * Current playback status, e.g. READY, PLAYING, ENDED...
     */
    protected PlayableMediaStatus status;

    /**
     * Whether to hide this panel automatically when it reaches the end of playback
     */
    protected boolean autoHidePanel;

    /**
     * Current playback time in seconds
     */
    protected float currentTimeSeconds;


    /**
     * Creates instance of this class.
     * @param initialPlayableMediaSettings
     * @param emptyImageMessage
     * @param initialWidth
     * @param initialHeight
     * @param drawBorder
     * @param mPanel
     * @param autoHide
     */
    public PlayableMediaPanel(PlayableMediaSettings initialPlayableMediaSettings, String emptyImageMessage, int initialWidth, int initialHeight, boolean drawBorder, MediaPanel mPanel, boolean autoHide) {
			// The panel starts with no image; subclasses show an image or an error text over it.
			super(null, emptyImageMessage, initialWidth, initialHeight, true, drawBorder, mPanel);
			this.mediaPanel = mPanel;
			this.playableMediaSettings = initialPlayableMediaSettings;
			this.autoHidePanel = autoHide;
			this.status = PlayableMediaStatus.UNKNOWN;

			// Show player media panel
			jFXPanel = new JFXPanel();
			// A first node is made here, on the Swing thread, so the JavaFX scene graph classes are
			// loaded before the subclasses post their nodes to the FX thread. Loaded at once by the
			// FX thread (a new node) and the Swing thread (addNotify of this panel) they wait on
			// each other forever, and both threads hang.
			new Group();
			jFXPanel.setOpaque(false);
			this.add(jFXPanel, BorderLayout.CENTER);
			this.addComponentListener(
				new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						// The JavaFX panel, a Swing component, is resized here on the Swing thread;
						// the media view is resized on the FX thread.
						jFXPanel.setPreferredSize(new Dimension(width, height));
						jFXPanel.setBounds(0, 0, width, height);
						Platform.runLater(() -> setViewDimensions(width, height));
					}
				});

			// Without this, JavaFX would shut down once its last window closes, and later
			// JFXPanels could not be used.
			Platform.setImplicitExit(false);	// So that JavaFX Platform is not closed when window is closed
	   }

    /**
     * Sets the view dimensions of media content (Audio and Video are encapsulated in MediaView, but GIF
     * is shown as ImageView)
     * @param newWidth
     * @param newHeight
     */
    protected abstract void setViewDimensions(int newWidth, int newHeight);
    
	/**
	 * @return {@link #playableMediaSettings}
	 */
	public PlayableMediaSettings getPlayableMediaSettings() {
		return this.playableMediaSettings;
	}

	/**
	 * Tells whether this panel shows an animated GIF image.
	 * @return {@code true} if the media file is a GIF image
	 */
	public boolean isGif() {
		return this.playableMediaSettings.isGif();
	}

	public boolean isAudioOnly() {
		// A size of zero in either direction is taken to mean there is no visual content.
		return (this.getMediaWidth() == 0 || this.getMediaHeight() == 0);
	}

	public String getFilePathName() {
		return playableMediaSettings.getFilePathName();
	}
	
	public MediaPanel getMediaPanel() {
		return mediaPanel;
	}

	public float getSoundVolume() {
		return playableMediaSettings.getSoundVolume();
	}

	public void setSoundVolume(float soundVol) {
		playableMediaSettings.setSoundVolume(soundVol);
	}
	
	/**
	 * @see javafx.scene.media.MediaPlayer#isMute()
	 * @return {@code true} if the audio signal is muted, and {@code false} otherwise.
	 */
	public abstract boolean isMute();

	/**
	 * @see javafx.scene.media.MediaPlayer#setMute(boolean)
	 * @param mute the muted status to set
	 */
	public abstract void setMute(boolean mute);

	public abstract int getMediaWidth();
	public abstract int getMediaHeight();

	/**
	 * @return media duration, in seconds
	 */
	public float getDuration() {
		return duration;
	}

	/**
	 * @return relative time indicated by the status of the player media [seconds]
	 */
	public float getCurrentTimeSeconds() {
		return this.currentTimeSeconds;
	}
	
	
	/**
	 * Every time update is passed on to the owning MediaPanel.
	 */
	public void updateCurrentTimeSeconds(float newCurrentTimeSeconds) {
		this.currentTimeSeconds = newCurrentTimeSeconds;
		onCurrentTimeSecondsUpdate(currentTimeSeconds);
	}	
	

	/**
	 * Shorthand for {@code PlayableMediaSettings.getStartTime()}
	 * @return audio segment start time, relative to the whole duration
	 */
	public float getStartTime() {
		return playableMediaSettings.getStartTime();
	}
	
	/**
	 * @return audio segment start time [seconds], taking the whole audio duration as reference
	 */
	public float getStartTimeSeconds() {
		// The relative start is converted to seconds. For example, a duration of 10 s and a start
		// of 0.2 give 2 s.
		return this.duration * this.getStartTime();
	}
	
	/**
	 * Shorthand for {@code PlayableMediaSettings.setStartTime(float)}
	 * @param startT audio segment start time, relative to the whole duration, to set
	 */
	public void setStartTime(float startT) {
		playableMediaSettings.setStartTime(startT);
		// The current time moves to the new start, expressed in seconds.
		updateCurrentTimeSeconds(this.duration * startT);
	}


	/**
	 * Shorthand for {@code PlayableMediaSettings.getStopTime()}
	 * @return audio segment stop time, relative to the whole duration
	 */
	public float getStopTime() {
		return playableMediaSettings.getStopTime();
	}
	
	
	/**
	 * @return audio segment stop time [seconds], taking the whole audio duration as reference
	 */
	public float getStopTimeSeconds() {
		// For example, a duration of 10 s and a relative stop of 0.9 give 9 s. While the duration
		// is still 0, this is 0.
		return this.duration * this.getStopTime();
	}


	/**
	 * Shorthand for {@code PlayableMediaSettings.setStopTime(float)}
	 * @param stopT stop time, relative to the whole duration, to set
	 */
	public void setStopTime(float stopT) {
		playableMediaSettings.setStopTime(stopT);
	}

	public abstract int getCycleCount();

	public abstract void setCycleCount(int cycleCount);


	public abstract boolean isPlayAsClip();

	public abstract void setPlayAsClip(boolean clip);


	/**
	 * Restart playing from where the media was paused.
	 */
	public abstract void resumePlaying();

	/**
	 * @param relativeTime relative time to start playing from [starting point = 0, end=1]
	 */
	public abstract void startPlayingFromTime(float relativeTime);

	/**
	 * Start playing from the first instant time of the audio segment.
	 */
	public abstract void startPlaying();

	public abstract void pausePlaying();

	public abstract void stopPlaying();



	public PlayableMediaStatus getStatus() {
		return status;
	}

	protected void setStatus(PlayableMediaStatus newStatus) {
		this.status = newStatus;
		// status is read inside the lambda, so two quick changes can both report the later value.
		SwingUtilities.invokeLater(() -> this.onStatusChanged(status));
	}

	public void onStatusChanged(PlayableMediaStatus newStatus) {
		this.mediaPanel.onStatusChanged(this, newStatus);
	}

	/**
	 * The time is updated before the status, so listeners of the status change see the finishing
	 * time.
	 */
	public void onFinishPlaying(PlayableMediaStatus finishedStatus, float finishTimeSeconds) {
		updateCurrentTimeSeconds(finishTimeSeconds);
		if (autoHidePanel) {
			SwingUtilities.invokeLater(()-> setVisible(false));
		}
		setStatus(finishedStatus);
	}
	
	public void onCurrentTimeSecondsUpdate(float newCurrentTimeSeconds) {
		this.mediaPanel.onCurrentTimeSecondsUpdate(this, newCurrentTimeSeconds);
	}
	
	protected String getErrorMessage(MediaException exception) {
		return "(" + exception.getType() + ": " + exception.getMessage() + ")"; // TODO more clear format
	}

	protected void showErrorMessage(boolean firstInitialization, String message) {
		// In simulation mode, errors go to the simulation log. Otherwise a popup is shown, but
		// never on first initialization.
		if (AbstractGui.applicationGui.getApplicationController().isApplicationModeSimulation()) {
			AbstractGui.applicationGui.printSimulationMessage(message);
		} else if (!firstInitialization) {
			AbstractGui.showErrorMessageWithBeep(message, "Error");
		}
	}

	/**
	 * Disposes media player resources.
	 */
	public void dispose() {
		// Nothing to do
	}

}
