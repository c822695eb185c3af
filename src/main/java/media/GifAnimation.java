package media;

import core.AbstractGui;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

/**
 * Animated GIF image, played as a {@link Transition} over its decoded frames.
 */
public class GifAnimation extends Transition {
	
	/**
	 * The ImageView that shows the current frame; it is null when loading fails for lack of
	 * memory.
	 */
	protected ImageView imageView;
	protected int count;
	protected int durationMillis;
	protected long currentTimeMillis;
	protected int lastIndex;
	protected Image[] imageSequence;
	protected int[] delaySequence;
	protected boolean error;
	protected GifPanel gifPanel;


	/**
	 * Create instance of this class.
	 * @param filename
	 * @param initialWidth
	 * @param initialHeight
	 * @param panel
	 */
	public GifAnimation(String filename, int initialWidth, int initialHeight, GifPanel panel) {
		this.gifPanel = panel;
		this.error = false;
		
		GifDecoder gifDecoder;
		try {
		    gifDecoder =  new GifDecoder();
		    gifDecoder.read(filename);
		    // Total play time is the sum of all frame delays. For example, three frames of 100,
		    // 100 and 50 ms give 250 ms.
		    durationMillis = 0;
		    count =  gifDecoder.getFrameCount();
		    imageSequence = new Image[count];
		    delaySequence = new int[count];
		    for (int i = 0; i < count; i++) {
		    	imageSequence[i] = SwingFXUtils.toFXImage(gifDecoder.getFrame(i),null);
		    	delaySequence[i] = gifDecoder.getDelay(i);
		    	durationMillis += delaySequence[i];
		    }
		} catch (OutOfMemoryError e) {
			imageView = null;
		    count = 0;
		    error = true;
	   	    AbstractGui.showErrorMessageWithBeep("Remaining free memory is not enough to load GIF file \"" + filename + "\"! It is recommended to restart the simulator.", "Out of memory");
	   	    return;
		}
		gifDecoder = null;
		// A file with no readable frame is an error, as there is nothing to show.
		if (count == 0) {
			error = true;
			return;
		}
		imageView = new ImageView(imageSequence[0]);
		count = imageSequence.length;
		// The animation is a single linear pass over the summed delays. Looping is set later
		// through setCycleCount.
		setCycleCount(1);
		setCycleDuration(Duration.millis(durationMillis));
		setInterpolator(Interpolator.LINEAR);
		
		imageView.setSmooth(true);
		imageView.setPreserveRatio(false);
		imageView.setFitHeight(initialHeight);
		imageView.setFitWidth(initialWidth);
		
		// When playback reaches its natural end, the panel is told on the FX thread, with the full
		// duration in seconds.
		this.setOnFinished(e -> Platform.runLater(() -> {
			this.gifPanel.onFinishPlaying(PlayableMediaPanel.PlayableMediaStatus.ENDED, durationMillis / 1000f);
		}));
	}


	@Override
	protected void interpolate(double animationFraction) {
		if (error) {
			return;
		}
		// Each frame gets an equal share of the fraction, whatever its own delay. The clamp covers
		// a fraction of 1.0, which would otherwise index one past the end. For example, a fraction
		// of 0.5 with 4 frames selects index 2.
		int index = Math.min((int) Math.floor(animationFraction * count), count - 1);
		if (index != lastIndex) {
			this.imageView.setImage(imageSequence[index]);
			// The time moves forward by the delay of the frame now shown. Frames skipped between
			// two calls are not added. A lower index starts a new cycle, whose time restarts at 0.
			currentTimeMillis = index < lastIndex ? 0 : currentTimeMillis + delaySequence[index];
			lastIndex = index;
			float currentTimeSeconds = currentTimeMillis / 1000f;
			// Playback stops early at the stop time the panel sets. super.stop() skips the STOPPED
			// report in this class, so the panel gets only ENDED.
			if (currentTimeSeconds >= this.gifPanel.getStopTimeSeconds()) {
				super.stop();
				this.gifPanel.onFinishPlaying(PlayableMediaPanel.PlayableMediaStatus.ENDED, this.gifPanel.getStopTimeSeconds());
			} else {
				this.gifPanel.updateCurrentTimeSeconds(currentTimeSeconds);
			}
		}
	}

	
	/**
	 * @return {@link #imageView}
	 */
	public ImageView getView() {
		return imageView;
	}


	/**
	 * @return {@link #error}
	 */
	public boolean isError() {
		return error;
	}


	public int getDurationMillis() {
		return durationMillis;
	}


	@Override
	public void playFrom(Duration time) {
		if (error) {
			return;
		}
		// lastIndex is reset so that the first frame change after the seek is noticed.
		lastIndex = 0;
		currentTimeMillis = Math.round(time.toMillis());
		super.playFrom(time);
	}


	@Override
	public void playFromStart() {
		if (error) {
			return;
		}
		lastIndex = 0;
		currentTimeMillis = 0l;
		super.playFromStart();
	}


	@Override
	public void stop() {
		if (error) {
			return;
		}
		// The panel is told before the transition halts, using the panel's last known time.
		this.gifPanel.onFinishPlaying(PlayableMediaPanel.PlayableMediaStatus.STOPPED, this.gifPanel.getCurrentTimeSeconds());
		super.stop();
	}

}
