package media;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.AudioClip;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaPlayer.Status;
import javafx.scene.media.MediaView;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import javax.swing.SwingUtilities;

/** Panel for the display of sounds and videos. */
public class SoundVideoPanel extends PlayableMediaPanel {

	/** Sound or video to be played, or <code>null</code> for no sound. */
	protected Media media;

	/** Stores the sound or video data, ready to start playing. */
	protected MediaPlayer mediaPlayer;

	/** Shows the video image, or empty if this is a sound-only media. */
	protected MediaView mediaView;

	/** Object that contains the sound data to be played when {@link #isPlayAsClip() playAsClip} is <code>true</code>. */
	protected AudioClip audioClip;

	/** Indicates if the requested media was already opened successfully. */
	protected boolean mediaOK;

	/** Indicates if the call to {@link #startPlaying()} was previously called. */
	protected boolean startPlayingPreRequest;

	/** Indicates if this panel is mute or with sound on. */
	protected boolean mute = false;

	/** Object in charge of updating the {@link #currentTimeSeconds} field. */
	protected Thread currentTimeSecondsThread;

	/** Counts how many times the {@link #currentTimeSecondsThread} thread tried to start running. */
	protected int currentTimeSecondsThreadCounter;

	/** Indicates if this panel had just stopped playing and {@link #currentTimeSecondsThread} must finish running. */
	protected boolean stopRequested;

	/** Indicates if the sound volume is currently fading in or fading out. */
	protected boolean soundVolumeIsFading = false;

	/** When sound is fading, it indicates the current value for the sound volume, in percentages from 0 to 100. */
	protected int currentVolumeInFading;

	// =============================
	// CONSTRUCTOR
	// =============================

	/**
	 * Creates a sound or video panel.
	 * @param initialPlayableMediaSettings a {@linkplain PlayableMediaSettings} parsed object containing the initial settings of the panel
	 * @param initialWidth the initial width of the video
	 * @param initialHeight the initial height of the video
	 * @param drawBorder if this panel is to have a visible border or not
	 * @param mPanel indicates to which {@linkplain MediaPanel} this media panel belongs
	 * @param autoHide if this panel is to automatically hide when media is ready, to use normally when this panel has the visual feedback on its back image
	 */
	public SoundVideoPanel(PlayableMediaSettings initialPlayableMediaSettings, int initialWidth, int initialHeight, boolean drawBorder, MediaPanel mPanel, boolean autoHide) {

		super(initialPlayableMediaSettings, "Reading file...", initialWidth, initialHeight, drawBorder, mPanel, autoHide);

		// Verifies file existence
		currentTimeSecondsThread = null;
		currentTimeSecondsThreadCounter = 0;
		mediaOK = false;
		mediaView = null;
		startPlayingPreRequest = false;
		String soundVideoPathName = getFilePathName();
		if (soundVideoPathName == null)
			return;
		// A missing file is reported and no JavaFX scene is built, so the view stays null.
		if (!Files.exists(Paths.get(soundVideoPathName))) {
			showErrorMessage(true, "ERROR: File \"" + soundVideoPathName + "\" could not be found.");
			return;
		}

		// creates an scene and adds a media view
		Platform.runLater(() -> {
			try {
				Group root = new Group();
				Scene scene = new Scene(root, initialWidth, initialHeight, Color.TRANSPARENT);
				mediaView = new MediaView();
				mediaView.setSmooth(true);
				// The view stretches to the panel size without keeping the aspect ratio.
				mediaView.setPreserveRatio(false);
				mediaView.setFitHeight(initialHeight);
				mediaView.setFitWidth(initialWidth);
				((Group)scene.getRoot()).getChildren().add(mediaView);
				jFXPanel.setScene(scene);

				// Detects when mouse is double-clicked in the view
				scene.addEventFilter(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent mouseEvent) {
						// The filter fires on each release; only the second click of a double
						// click triggers the action.
						if (mouseEvent.getClickCount() == 2)
							mediaPanel.executeDoubleClickAction();
					}});

				// creates the media player
				initializePlayer(true);
			}
			catch (MediaException exception) {
				mediaView = null;
				showErrorMessage(false, "ERROR when creating a view for file \"" + getFilePathName() + "\" " + getErrorMessage(exception));
			}
		});
	}

	/**
	 * Sets the width and height of the visual content of this panel.
	 * @param newWidth the width to be set
	 * @param newHeight the height to be set
	 */
	@Override
	protected void setViewDimensions(int newWidth, int newHeight) {
		if (mediaView != null) {
			mediaView.setFitWidth(newWidth);
			mediaView.setFitHeight(newHeight);
		}
	}

	/**
	 * Opens the sound player. Only call this method inside <code>Platform.runLater(new Runnable() {...});</code>.<br>
	 * Once the player is ready, if a call to {@link #startPlaying()} was previously requested, it will be executed then.
	 * @param firstInitialization <code>true</code> if the player is being initialized for the first time, <code>false</code> if it is being initialized again
	 */
	public void initializePlayer(boolean firstInitialization) {
		// All media state is cleared first, so a missing file or a failed open leaves the panel
		// not ready, and later calls try again.
		mediaOK = false;
		duration = 0;
		mediaWidth = 0;
		mediaHeight = 0;
		media = null;
		if (mediaPlayer != null)
			mediaPlayer.dispose();
		mediaPlayer = null;
		audioClip = null;

		// verifies file existence
		String fName = getFilePathName();
		if (fName == null)
			return;
		if (!Files.exists(Paths.get(fName))) {
			showErrorMessage(firstInitialization, "ERROR: File \"" + fName + "\" could not be found.");
			return;
		}

		// creates the player
		String resourceURIFormat = new File(fName).toURI().toString();
		try {
			media = new Media(resourceURIFormat);
			media.setOnError(() -> {
				mediaOK = false;
				showErrorMessage(firstInitialization, "ERROR when opening file \"" + fName + "\" " + getErrorMessage(media.getError()));
			});
		}
		catch (MediaException exception) {
			showErrorMessage(firstInitialization, "ERROR when opening file \"" + fName + "\" " + getErrorMessage(exception));
			return;
		}
		// Nothing is created while the view is still null; the constructor calls this only after
		// the view exists.
		createNewMediaPlayer(firstInitialization);

		// creates the audio clip
		if (playableMediaSettings.isPlayAsClip())
			audioClip = new AudioClip(resourceURIFormat);
	}

	/**
	 * Opens the sound player.
	 * @see #initializePlayer(boolean)
	 */
	public void initializePlayerAgain() {
		Platform.runLater(() -> initializePlayer(false));
	}

	/**
	 * Creates a new media player linked to the current {@link #media} object.
	 * @param firstInitialization <code>true</code> if the player is being initialized for the first time, <code>false</code> if it is being initialized again
	 */
	private void createNewMediaPlayer(boolean firstInitialization) {

		try {
			// The player is attached to the view, so it needs both the media and the view.
			if (media == null || mediaView == null)
				return;

			// creates the media player
			mediaPlayer = new MediaPlayer(media);
			mediaView.setMediaPlayer(mediaPlayer);

			// defines the error action
			mediaPlayer.setOnError(() -> {
				setImage(null, "Error on file or unknown format");
				onStatusChanged(PlayableMediaStatus.MEDIA_ERROR);
				showErrorMessage(firstInitialization, "ERROR when opening or playing file \"" + getFilePathName() + "\" " + getErrorMessage(mediaPlayer.getError()));
			});

			// defines what should happen when media is ready
			mediaPlayer.setOnReady(() -> {
				if (isAudioOnly())
					setImage(null, "Audio only");
				mediaOK = true;
				// Duration and size become known only once the media is ready; until then they
				// stay 0.
				duration = (float) media.getDuration().toSeconds();
				mediaWidth = media.getWidth();
				mediaHeight = media.getHeight();
				if (autoHidePanel)
					SwingUtilities.invokeLater(() -> setVisible(false));
				setStatus(PlayableMediaStatus.READY);
				// A startPlaying() call made before the media was ready is carried out here,
				// through the owning panel.
				if (startPlayingPreRequest) {
					startPlayingPreRequest = false;
					mediaPanel.startPlaying(this);
				}
			});

			// defines what should happen when media starts playing
			mediaPlayer.setOnPlaying(() -> {
				// re-assures current time, stop time and volume:
				mediaPlayer.seek(Duration.seconds(getCurrentTimeSeconds()));
				mediaPlayer.setStopTime(Duration.seconds(getStopTimeSeconds()));
				mediaPlayer.setVolume(getSoundVolume());

				setStatus(PlayableMediaStatus.PLAYING);
			});

			// defines what should happen when media is paused
			mediaPlayer.setOnPaused(() -> setStatus(PlayableMediaStatus.PAUSED));

			// defines what should happen when media is stopped
			mediaPlayer.setOnStopped(() -> {
				// stop() is also called from the end-of-media handler; this check keeps an ENDED
				// status from being reported again as STOPPED.
				if (status != PlayableMediaStatus.ENDED)
					onFinishPlaying(PlayableMediaStatus.STOPPED, getCurrentTimeSeconds());
			});

			// defines what should happen when media is finished playing
			mediaPlayer.setOnEndOfMedia(() -> {
				// The end of each cycle triggers this handler; only after the last cycle is the
				// player stopped and the status set to ENDED, with the time set to the stop time.
				if (mediaPlayer.getCurrentCount() == mediaPlayer.getCycleCount()) {
					mediaPlayer.stop();
					onFinishPlaying(PlayableMediaStatus.ENDED, getStopTimeSeconds());
				}
			});

			// defines what should happen when media is halted
			mediaPlayer.setOnHalted(() -> {
				// A halted player cannot be reused, so a new one is built on the same media. It is
				// not a first initialization, so errors are reported as such.
				setStatus(PlayableMediaStatus.MEDIA_ERROR);
				createNewMediaPlayer(false);
			});
		}
		catch (MediaException exception) {
			showErrorMessage(firstInitialization, "ERROR when opening or playing file \"" + getFilePathName() + "\" " + getErrorMessage(exception));
		}
	}

	// =============================
	// GETTER & SETTER METHODS
	// =============================

	/**
	 * Sets a new sound volume for this panel. If a sound is being played at the moment, it will be assigned to this one in real time.
	 * @param soundVol a vaule between 0 and 1 indicating the requested volume for this media player
	 */
	@Override
	public void setSoundVolume(float soundVol) {
		// Before the media is ready, setters only start a new initialization and drop the value.
		if (mediaOK) {
			super.setSoundVolume(soundVol);
			if (status == PlayableMediaStatus.PLAYING)
				Platform.runLater(() -> {
					if (isPlayAsClip())
						audioClip.setVolume(soundVol);
					else
						mediaPlayer.setVolume(soundVol);
				});
		}
		else
			initializePlayerAgain();
	}

	/**
	 * Verifies if the mute mode is on or off for this panel.
	 * @return <code>true</code> if this panel is mute, or <code>false</code> if it has the sound on
	 */
	@Override
	public boolean isMute() {
		return mute;
	}

	/**
	 * Sets the mute mode for this panel.
	 * @param mute <code>true</code> for mute or <code>false</code> for sound on
	 */
	@Override
	public void setMute(boolean mute) {
		if (mediaOK) {
			this.mute = mute;
			// The flag is updated right away, and the player follows on the JavaFX thread.
			Platform.runLater(() -> mediaPlayer.setMute(mute));
		}
		else
			initializePlayerAgain();
	}

	/**
	 * Returns the width of the media, in pixels.
	 * @return the media width, or 0 if it is unavailable
	 */
	@Override
	public int getMediaWidth() {
		return mediaWidth;
	}

	/**
	 * Returns the height of the media, in pixels.
	 * @return the media height, or 0 if it is unavailable
	 */
	@Override
	public int getMediaHeight() {
		return mediaHeight;
	}

	/**
	 * Sets a new start time for this media, relative to the media duration. This method does not adjust the {@link #currentTimeSeconds} field.
	 * @param startT the value to be set, or 0 to start playing at the very beginning
	 */
	@Override
	public void setStartTime(float startT) {
		super.setStartTime(startT);
		if (mediaOK)
			Platform.runLater(() -> {
				setStatus(PlayableMediaStatus.READY);
				// Start and stop times are fractions of the duration: 0.25 on 200 s gives 50 s.
				mediaPlayer.setStartTime(Duration.seconds(duration*startT));
			});
		else
			initializePlayerAgain();
	}

	/**
	 * Sets a new stop time for this media, relative to the media duration.
	 * @param stopT the value to be set
	 */
	@Override
	public void setStopTime(float stopT) {
		super.setStopTime(stopT);
		if (mediaOK)
			Platform.runLater(() -> {
				setStatus(PlayableMediaStatus.READY);
				mediaPlayer.setStopTime(Duration.seconds(duration*stopT));
			});
		else
			initializePlayerAgain();
	}

	@Override
	public int getCycleCount() {
		if (mediaOK) {
			// Player getters run on the JavaFX thread; this blocks the caller until the result is
			// ready. It must not be called from the FX thread, or runLater would never run while
			// get() waits. An indefinite count (-1) is reported as 0.
			FutureTask<Integer> query = new FutureTask<>(() -> mediaPlayer.getCycleCount() == -1 ? 0 : mediaPlayer.getCycleCount());
			Platform.runLater(query);
			try {
				return query.get();
			} catch (InterruptedException | ExecutionException e) {
				// If the query fails, the count falls back to a single play.
				return 1;
			}
		}
		else {
			initializePlayerAgain();
			return 1;
		}
	}

	@Override
	public void setCycleCount(int cycleCount) {
		if (mediaOK)
			Platform.runLater(() -> mediaPlayer.setCycleCount(cycleCount == 0 ? MediaPlayer.INDEFINITE : cycleCount));
		else
			initializePlayerAgain();
	}

	/**
	 * Informs whether the requested sound or video is played as a {@link AudioClip} or as a {@link MediaPlayer}.
	 * @return <code>false</code> if played as a {@link MediaPlayer}, <code>true</code> if played as a {@link AudioClip}
	 */
	@Override
	public boolean isPlayAsClip() {
		return playableMediaSettings.isPlayAsClip();
	}

	/**
	 * Sets if the requested sound or video should be played as a {@link AudioClip} or as a {@link MediaPlayer}.
	 * @param clip <code>false</code> if you wish to play the requested media as a {@link MediaPlayer}, or <code>true</code> to play as a {@link AudioClip}
	 */
	@Override
	public void setPlayAsClip(boolean clip) {
		if (mediaOK) {
			playableMediaSettings.setPlayAsClip(clip);
			// A clip is only created on first use and is then kept, even if clip mode is switched
			// off later.
			if (audioClip == null) {
				String resourceURIFormat = new File(getFilePathName()).toURI().toString();
				Platform.runLater(() -> audioClip = new AudioClip(resourceURIFormat));
			}
		}
		else
			initializePlayerAgain();
	}

	// =============================
	// EXECUTION
	// =============================

	/** Starts the thread in charge of updating {@link #currentTimeSeconds}. */
	public void startCurrentTimeSecondsThread() {
		// The counter is above 0 while a thread is running, so further calls return without
		// starting another. It is only decremented when the thread finishes, so a halted thread
		// frees the slot once its loop exits.
		if (currentTimeSecondsThreadCounter > 0) // avoids to create more than one thread running simultaneously
			return;
		currentTimeSecondsThreadCounter++;
		currentTimeSecondsThread = new Thread(() -> {
			try {
				// Stops when the counted time reaches the end point (full duration for a clip, the
				// stop time otherwise) or when a second start has raised the counter above 1. The
				// time is advanced by steps of 0.1 s, so after 25 loops it reads about 2.5 s, with
				// drift from sleep timing.
				while (currentTimeSeconds < (isPlayAsClip() ? duration : getStopTimeSeconds()) && currentTimeSecondsThreadCounter == 1) {
					Thread.sleep(100);
					currentTimeSeconds += 0.1;
					onCurrentTimeSecondsUpdate(currentTimeSeconds);
				}
				if (isPlayAsClip() && audioClip != null)
					setStatus(PlayableMediaStatus.READY);
				// Pins the time to the exact end point, since the 0.1 s steps can stop short of it
				// or go past it.
				currentTimeSeconds = (isPlayAsClip() ? duration : getStopTimeSeconds());
			}
			catch (InterruptedException e) {
				// An interrupt comes from haltCurrentTimeSecondsThread(); the stop flag is only
				// consumed here, so it is reset once per halt.
				currentTimeSecondsThread = null;
				if (stopRequested)
					stopRequested = false;
			}
			onCurrentTimeSecondsUpdate(currentTimeSeconds);
			if (currentTimeSecondsThreadCounter > 0)
				currentTimeSecondsThreadCounter--;
		});
		currentTimeSecondsThread.setDaemon(true);
		currentTimeSecondsThread.start();
	}

	/**
	 * Stops prematurely the {@link #currentTimeSeconds} thread before it reaches the stopping time, which might be needed due to several reasons.
	 * @param stopReq if the {@link #currentTimeSeconds} thread was stopped due to a {@link #stopPlaying()} request, or in another circumstance
	 */
	public void haltCurrentTimeSecondsThread(boolean stopReq) {
		stopRequested = stopReq;
		if (currentTimeSecondsThread != null) {
			currentTimeSecondsThread.interrupt();
			currentTimeSecondsThread = null;
		}
	}

	/**
	 * Continues playing the media from the point it was previously stopped with {@link #pausePlaying()}, or starts playing if the call to this method is subsequent to a {@link #stopPlaying()} request.
	 */
	@Override
	public void resumePlaying() {
		if (mediaOK)
			Platform.runLater(() -> {
				try {
					if (isPlayAsClip()) {
						// A clip copies the player's cycle count, so repeats behave the same in
						// both modes.
						audioClip.setCycleCount(mediaPlayer.getCycleCount());
						// Mute is applied to a clip through its play volume, since only the player
						// receives setMute.
						audioClip.play(mute? 0 : getSoundVolume());
					}
					else if (mediaPlayer != null) {
						if (mediaPlayer.getStatus() != Status.PLAYING)
							mediaPlayer.play();
						else {
							// re-assures current time, stop time and volume:
							mediaPlayer.seek(Duration.seconds(getCurrentTimeSeconds()));
							mediaPlayer.setStopTime(Duration.seconds(getStopTimeSeconds()));
							mediaPlayer.setVolume(getSoundVolume());
						}
					}

					setStatus(PlayableMediaStatus.PLAYING);
				}
				catch (MediaException exception) {
					showErrorMessage(false, "ERROR when playing file \"" + getFilePathName() + "\" " + getErrorMessage(exception));
				}
				startCurrentTimeSecondsThread();
			});
		else
			initializePlayerAgain();
	}

	/**
	 * Plays this media from the specified time.
	 * @param relativeTime the time at which the media will start playing, relative to the duration of this media: for instance, <code>0.5f</code> to play from the medium of the video
	 */
	@Override
	public void startPlayingFromTime(float relativeTime) {
		if (mediaOK) {
			// The relative position is turned into seconds: 0.5 on a 120 s media gives 60 s.
			updateCurrentTimeSeconds(duration*relativeTime);
			resumePlaying();
		}
		else
			initializePlayerAgain();
	}

	/**
	 * Plays this media from its start time.<br>
	 * If the media is not ready yet, playing is requested to start once it is ready.
	 */
	@Override
	public void startPlaying() {
		if (mediaOK) {
			// Clips always start from the beginning; players start from the configured start time.
			startPlayingFromTime(isPlayAsClip() ? 0f : getStartTime());

			// enables the fade in effect if this media is an audio with fade in
			MediaPanel.FadePatterns currentFadePattern = mediaPanel.getCurrentFadePattern();
			// No fade in is started while a fade is already running, because both threads would
			// share currentVolumeInFading.
			if (!isPlayAsClip() && !soundVolumeIsFading && currentFadePattern != MediaPanel.FadePatterns.NO_FADE)
				soundFadeIn(currentFadePattern.getFadeStep());
		}
		else if (mediaPlayer != null && mediaPlayer.getStatus() == Status.UNKNOWN)
			startPlayingPreRequest = true;
		else
			initializePlayerAgain();
	}

	/** Pauses the play of this media. */
	@Override
	public void pausePlaying() {
		if (mediaOK)
			Platform.runLater(() -> {
				try {
					// Clips cannot be paused here; only a playing or stalled player is paused, and
					// then the time counter stops.
					if (!isPlayAsClip() && mediaPlayer != null && (mediaPlayer.getStatus() == Status.PLAYING || mediaPlayer.getStatus() == Status.STALLED)) {
						mediaPlayer.pause();
						haltCurrentTimeSecondsThread(false);
					}
				} catch (MediaException exception) {
					showErrorMessage(false, "ERROR when pausing file \"" + getFilePathName() + "\" " + getErrorMessage(exception));
				}
			});
		else
			initializePlayerAgain();
	}

	/** Stops playing the current media (if any). */
	@Override
	public void stopPlaying() {
		if (mediaOK)
			Platform.runLater(() -> {
				if (isPlayAsClip() && audioClip != null)
					audioClip.stop();
				else if (mediaPlayer != null && (mediaPlayer.getStatus() == Status.PLAYING || mediaPlayer.getStatus() == Status.PAUSED || mediaPlayer.getStatus() == Status.STALLED))
					mediaPlayer.stop();
				// Halting with true marks the stop as requested, so the counter thread clears the
				// flag when it is interrupted.
				if (currentTimeSecondsThread != null)
					haltCurrentTimeSecondsThread(true);
			});
	}

	/**
	 * Executed each time the <code>currentTimeSeconds</code> is updated; starts the fade out effect when the end of the media is near.
	 * @param newCurrentTimeSeconds the value set for {@link #currentTimeSeconds}
	 */
	@Override
	public void onCurrentTimeSecondsUpdate(float newCurrentTimeSeconds) {
		// enables the fade out effect if this media is an audio with fade out and its "Time" just before the end of the file is exceeded.
		// 100% in the fading process will last around 50(ms) * (100/fadeStep) milliseconds (0.05 seconds per each step).
		MediaPanel.FadePatterns currentFadePattern = mediaPanel.getCurrentFadePattern();
		// Fade out starts this many seconds before the end: 100/fadeStep steps of 50 ms each. With
		// a step of 5, that is 20 steps, or 1.0 s, so on a 60 s media it starts at 59 s.
		if (!playableMediaSettings.isPlayAsClip() && !soundVolumeIsFading && currentFadePattern != MediaPanel.FadePatterns.NO_FADE && newCurrentTimeSeconds >= getDuration() - 100.0f/currentFadePattern.getFadeStep()*50/1000)
			soundFadeOut(currentFadePattern.getFadeStep());

		super.onCurrentTimeSecondsUpdate(newCurrentTimeSeconds);
	}

	/**
	 * Increases the sound volume of this panel from 0% to the currently set sound volume.
	 * @param soundVolumeStep the % of the sound volume that should be added per step
	 */
	public void soundFadeIn(int soundVolumeStep) {
		if (mediaOK) {
			soundVolumeIsFading = true;
			currentVolumeInFading = 0;
			Platform.runLater(() -> mediaPlayer.setVolume(0));
			Thread soundThread = new Thread(() -> {
				try {
					// The volume is compared in percent (0 to 100) against the 0..1 setting. With
					// a step of 10 and a volume of 0.75, the levels are 10, 20 ... 80; the final
					// set below brings it back to exactly 75%.
					while (currentVolumeInFading < getSoundVolume()*100) {
						Thread.sleep(50);
						currentVolumeInFading += soundVolumeStep;
						Platform.runLater(() -> mediaPlayer.setVolume(currentVolumeInFading/100.0f));
					}
				}
				catch (InterruptedException e) {}
				// Always restores the configured volume, so an overshoot or interrupt never leaves
				// the player at a fade level.
				Platform.runLater(() -> mediaPlayer.setVolume(getSoundVolume()));
				soundVolumeIsFading = false;
			});
			soundThread.setDaemon(true);
			soundThread.start();
		}
		else
			initializePlayerAgain();
	}

	/**
	 * Decreases the sound volume of this panel from the currently set sound volume to a minimum of 0%.
	 * @param soundVolumeStep the % of the sound volume that should be removed per step
	 */
	public void soundFadeOut(int soundVolumeStep) {
		if (mediaOK) {
			soundVolumeIsFading = true;
			// The fade starts from the current volume in percent. With 0.8 and a step of 30, the
			// levels are 80, 50, 20, -10; the final set below pins the volume to 0.
			currentVolumeInFading = Math.round(getSoundVolume()*100);
			Thread soundThread = new Thread(() -> {
				try {
					while (currentVolumeInFading > 0) {
						Thread.sleep(50);
						currentVolumeInFading -= soundVolumeStep;
						Platform.runLater(() -> mediaPlayer.setVolume(currentVolumeInFading/100.0f));
					}
				}
				catch (InterruptedException e) {}
				Platform.runLater(() -> mediaPlayer.setVolume(0));
				soundVolumeIsFading = false;
			});
			soundThread.setDaemon(true);
			soundThread.start();
		}
		else
			initializePlayerAgain();
	}

	/** Disposes the allocated resources for this panel. */
	@Override
	public void dispose() {
		Platform.runLater(() -> {
			if (mediaPlayer != null) {
				mediaPlayer.dispose();
				mediaPlayer = null;
			}
		});
	}
}
