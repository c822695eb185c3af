package media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

/**
 *	Decodes the frames of an animated GIF file with the ImageIO GIF reader, composing each frame
 *	over the previous ones as the disposal method of each frame says.
 */
public class GifDecoder {

	/**
	 * Status codes returned by read; any value other than STATUS_OK means the frame lists may be
	 * partial or empty.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * Delay given to frames whose file delay is 0, as usual viewers do.
	 */
	private static final int DEFAULT_DELAY_MILLIS = 100;

	private static final String IMAGE_METADATA_FORMAT = "javax_imageio_gif_image_1.0";
	private static final String STREAM_METADATA_FORMAT = "javax_imageio_gif_stream_1.0";

	/**
	 * Parallel lists: frames.get(i) is shown for delays.get(i) milliseconds, and both always hold
	 * the same number of entries.
	 */
	protected ArrayList<BufferedImage> frames = new ArrayList<BufferedImage>();
	protected ArrayList<Integer> delays = new ArrayList<Integer>();


	/**
	 * Reads all frames of a GIF file. Frames decoded before a format error are kept.
	 * @param path GIF file path name
	 * @return {@link #STATUS_OK}, {@link #STATUS_FORMAT_ERROR} or {@link #STATUS_OPEN_ERROR}
	 */
	public int read(String path) {
		frames.clear();
		delays.clear();
		// Iterator.next throws NoSuchElementException if the runtime has no GIF reader.
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream input = ImageIO.createImageInputStream(new File(path))) {
			// ImageIO gives null when it can build no stream for the file.
			if (input == null) {
				return STATUS_OPEN_ERROR;
			}
			// Random access must stay allowed, because getNumImages(true) and reading by index
			// throw IllegalStateException on a forward-only input.
			reader.setInput(input, false);
			// The logical screen holds every frame; each frame covers a part of it.
			IIOMetadataNode screen = getChild((IIOMetadataNode) reader.getStreamMetadata()
					.getAsTree(STREAM_METADATA_FORMAT), "LogicalScreenDescriptor");
			BufferedImage canvas = null;
			int nFrames = reader.getNumImages(true);
			for (int i = 0; i < nFrames; i++) {
				BufferedImage frame = reader.read(i);
				IIOMetadataNode metadata = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree(IMAGE_METADATA_FORMAT);
				IIOMetadataNode descriptor = getChild(metadata, "ImageDescriptor");
				IIOMetadataNode control = getChild(metadata, "GraphicControlExtension");
				int x = getIntAttribute(descriptor, "imageLeftPosition", 0);
				int y = getIntAttribute(descriptor, "imageTopPosition", 0);
				// The canvas is made once, at the first frame, big enough for the logical screen
				// and that frame. For example, a 100x80 screen and a 20-wide frame at x=90 give a
				// 110x80 canvas. Later frames reaching past it are clipped.
				if (canvas == null) {
					canvas = new BufferedImage(
							Math.max(getIntAttribute(screen, "logicalScreenWidth", 0), x + frame.getWidth()),
							Math.max(getIntAttribute(screen, "logicalScreenHeight", 0), y + frame.getHeight()),
							BufferedImage.TYPE_INT_ARGB);
				}
				String disposal = (control == null) ? "none" : control.getAttribute("disposalMethod");
				// Copied before this frame is drawn, so that restoreToPrevious brings back the
				// canvas as it was before the frame.
				BufferedImage previous = disposal.equals("restoreToPrevious") ? copyOf(canvas) : null;

				Graphics2D g = canvas.createGraphics();
				g.drawImage(frame, x, y, null);
				g.dispose();
				// A copy, because the canvas keeps changing for the next frames.
				frames.add(copyOf(canvas));
				// GIF delays are in hundredths of a second.
				int delay = 10 * getIntAttribute(control, "delayTime", 0);
				delays.add(delay > 0 ? delay : DEFAULT_DELAY_MILLIS);

				// Prepare the canvas for the next frame.
				if (disposal.equals("restoreToBackgroundColor")) {
					g = canvas.createGraphics();
					g.setBackground(new Color(0, 0, 0, 0));
					// Only the frame's own rectangle is cleared to transparent, not the whole
					// canvas.
					g.clearRect(x, y, frame.getWidth(), frame.getHeight());
					g.dispose();
				} else if (previous != null) {
					canvas = previous;
				}
			}
			return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
		} catch (IOException e) {
			// An error before any frame counts as an open error. After some frames it counts as a
			// format error, and those frames are kept.
			return frames.isEmpty() ? STATUS_OPEN_ERROR : STATUS_FORMAT_ERROR;
		} finally {
			reader.dispose();
		}
	}


	/**
	 * @return number of frames read
	 */
	public int getFrameCount() {
		return frames.size();
	}


	/**
	 * @param index frame index (0..n-1)
	 * @return the whole composed image at that frame
	 */
	public BufferedImage getFrame(int index) {
		return frames.get(index);
	}


	/**
	 * @param index frame index (0..n-1)
	 * @return time the frame is shown, in milliseconds
	 */
	public int getDelay(int index) {
		return delays.get(index);
	}


	private static BufferedImage copyOf(BufferedImage image) {
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}


	/**
	 * Returns the first descendant with that name at any depth, or null if there is none.
	 */
	private static IIOMetadataNode getChild(IIOMetadataNode node, String name) {
		NodeList children = node.getElementsByTagName(name);
		return (children.getLength() > 0) ? (IIOMetadataNode) children.item(0) : null;
	}


	/**
	 * A missing node or an empty attribute gives the default. Text that is not a number throws
	 * NumberFormatException.
	 */
	private static int getIntAttribute(IIOMetadataNode node, String name, int defaultValue) {
		if (node == null || node.getAttribute(name).isEmpty()) {
			return defaultValue;
		}
		return Integer.parseInt(node.getAttribute(name));
	}

}
