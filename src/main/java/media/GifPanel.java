/*
 * Shows an animated GIF in the JavaFX panel of its parent and drives it from the caller's thread.
 * The constructor first draws the file as a still image, then on the JavaFX thread builds a scene
 * around a GifAnimation, which reports time and the end of play back to this panel. Each playback
 * call posts its work to the JavaFX thread and does nothing while gifAnimation is null: for a
 * non-GIF or missing file, and until the posted setup has run.
 */
package media;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import javax.swing.SwingUtilities;

/**
 * Panel that contains an animated GIF image.
 */
public class GifPanel extends PlayableMediaPanel {
	
	protected GifAnimation gifAnimation;
	
	boolean isGif;


	/**
	 * Creates instance of this class.
	 * @param initialPlayableMediaSettings
	 * @param initialWidth
	 * @param initialHeight
	 * @param drawBorder
	 * @param mPanel
	 * @param autoHide
	 */
	public GifPanel(PlayableMediaSettings initialPlayableMediaSettings, int initialWidth, int initialHeight, boolean drawBorder, MediaPanel mPanel, boolean autoHide) {
		super(initialPlayableMediaSettings, "GIF image not available", initialWidth, initialHeight, drawBorder, mPanel, autoHide);
		gifAnimation = null;
		if (!initialPlayableMediaSettings.isGif()) {
			return;
		}
		String gifPathName = getFilePathName();
		if (!Files.exists(Paths.get(gifPathName))) {
			// Impossible to show animated GIF file
			showErrorMessage(true, "ERROR: File \"" + gifPathName + "\" could not be found.");
			return;
		}
		// The still image is drawn at once, so the panel shows the file before the animation below
		// exists.
		showImageFile(gifPathName, null);
		Platform.runLater(() -> {
			Group root = new Group();
			Scene scene = new Scene(root, initialWidth, initialHeight, Color.TRANSPARENT);
			gifAnimation = new GifAnimation(gifPathName, initialWidth, initialHeight, this);
			if (!gifAnimation.isError()) {
				// The sum of the frame delays in milliseconds becomes the duration in seconds,
				// e.g. 1250 ms gives 1.25 s.
				duration = gifAnimation.getDurationMillis() / 1000f;
				setStatus(PlayableMediaStatus.READY);
				((Group) scene.getRoot()).getChildren().add(gifAnimation.getView());
				jFXPanel.setScene(scene);
				if (autoHidePanel) {
					SwingUtilities.invokeLater(() -> setVisible(false));
				}
			}
		});
	}

	@Override
	protected void setViewDimensions(int newWidth, int newHeight) {
		if (gifAnimation != null) {
			ImageView imageView = gifAnimation.getView();
			if (imageView != null) {
				imageView.setFitWidth(newWidth);
				imageView.setFitHeight(newHeight);
			}
		}
	}

	@Override
	public boolean isMute() {
		return false;
	}

	@Override
	public void setMute(boolean mute) {
		// Do nothing
	}

	@Override
	public int getMediaWidth() {
		// The GIF is stretched to the panel, so the panel size is the media size, and isAudioOnly
		// is true only while the panel has a zero width or height.
		return getWidth();
	}

	@Override
	public int getMediaHeight() {
		return getHeight();
	}

	@Override
	public void setStartTime(float startT) {
		super.setStartTime(startT);
		if (gifAnimation != null) {
			if (!gifAnimation.isError()) {
				setStatus(PlayableMediaStatus.READY);
			}
			// The relative start time becomes seconds of animation, e.g. 0.4 of a 2.5 s GIF jumps
			// to 1 s.
			Platform.runLater(() -> gifAnimation.jumpTo(Duration.seconds(duration * startT)));
		}
	}

	@Override
	public void setStopTime(float stopT) {
		super.setStopTime(stopT);
		if (gifAnimation != null) {
			if (!gifAnimation.isError()) {
				setStatus(PlayableMediaStatus.READY);
			}
		}
	}

	@Override
	public int getCycleCount() {
		if (gifAnimation != null) {
			// The query runs on the JavaFX thread while this thread blocks on get; an indefinite
			// count (-1) is reported as 0, and an interrupt or failure gives 1.
			FutureTask<Integer> query = new FutureTask<>(() -> gifAnimation.getCycleCount() == -1 ? 0 : gifAnimation.getCycleCount());
			Platform.runLater(query);
			try {
				return query.get();
			} catch (InterruptedException | ExecutionException e) {
				return 1;
			}
		}
		return 1;
	}

	@Override
	public void setCycleCount(int cycleCount) {
		if (gifAnimation != null) {
			// 0 means repeat forever here and is turned into Animation.INDEFINITE (-1).
			Platform.runLater(() -> gifAnimation.setCycleCount(cycleCount == 0 ? -1 :cycleCount));
		}
	}

	@Override
	public boolean isPlayAsClip() {
		return false;
	}

	@Override
	public void setPlayAsClip(boolean clip) {
		// Do nothing
	}

	@Override
	public void resumePlaying() {
		if (gifAnimation != null) {
			Platform.runLater(() -> {
				gifAnimation.play();
				setStatus(PlayableMediaStatus.PLAYING);
			});
		}
	}

	@Override
	public void startPlayingFromTime(float relativeTime) {
		if (gifAnimation != null) {
			// The time is updated at once, before the animation starts on the JavaFX thread, where
			// playFrom also resets its frame index and elapsed time.
			updateCurrentTimeSeconds(duration * relativeTime);
			Platform.runLater(() -> {
				gifAnimation.playFrom(Duration.seconds(duration * relativeTime));
				setStatus(PlayableMediaStatus.PLAYING);
			});
		}
	}

	@Override
	public void startPlaying() {
		startPlayingFromTime(getStartTime());
	}

	@Override
	public void pausePlaying() {
		if (gifAnimation != null) {
			Platform.runLater(() -> {
				gifAnimation.pause();
				setStatus(PlayableMediaStatus.PAUSED);
			});
		}
	}

	@Override
	public void stopPlaying() {
		if (gifAnimation != null) {
			Platform.runLater(() -> {
				// No status is set here: GifAnimation.stop itself reports STOPPED with the current
				// time through onFinishPlaying.
				gifAnimation.stop();
			});
		}
	}

}
