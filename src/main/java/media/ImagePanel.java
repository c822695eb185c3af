/*
 * Draws a BufferedImage scaled to the panel size, falling back to a blank transparent image with a
 * centred message when no image is given or a file cannot be read. setImage is the one place where
 * the image and message change; showImageFile feeds it from a file.
 */
package media;

import core.Element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 *	Panel displaying image from a {@link BufferedImage} object.
 */
public class ImagePanel extends GraphicsPanel {

	/** 
	 * Buffered image that will be rendered.
	 */
	protected BufferedImage bufferedImage;
	
	/**
	 * Message written if no image is found.
	 */
	protected String emptyMessage;
	
	
	/**
	 * Class constructor.
	 * @param image
	 * @param emptyImageMessage
	 * @param initialWidth
	 * @param initialHeight
	 * @param opaque
	 * @param drawBorder
	 * @param refComponent
	 */
	public ImagePanel(BufferedImage image, String emptyImageMessage, int initialWidth, int initialHeight, boolean opaque, boolean drawBorder, Component refComponent) {
		super(initialWidth, initialHeight, opaque, refComponent);
		setDoubleBuffered(true);
		setBorder((drawBorder) ? BorderFactory.createLineBorder(Color.BLACK) : null);
		setImage(image, emptyImageMessage);
	}


	/**
	 * @return current {@link #bufferedImage}
	 */
	public BufferedImage getImage() {
		return bufferedImage;
	}


	/**
	 * @param newImage to set
	 * @param emptyImageMessage
	 */
	public void setImage(BufferedImage newImage, String emptyImageMessage) {
		this.emptyMessage = emptyImageMessage;
		if (newImage == null) {
			// The blank image has the panel's size, so paintComponent and the size getters find an
			// image after any setImage call.
			this.bufferedImage = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
			if (emptyImageMessage != null) {
				writeEmptyImageMessage(this.bufferedImage, emptyImageMessage);				
			}
		} else {
			this.bufferedImage = newImage;
		}
		// The repaint is posted to the Swing event thread rather than run on the calling thread.
		SwingUtilities.invokeLater(()->repaint());
	}


	/**
	 * @param pathname
	 * @param emptyImageMessage
	 */
	public void showImageFile(String pathname, String emptyImageMessage) {
		if (pathname == null) {
			this.setImage(null, emptyImageMessage);
		} else {
			try {
				// ImageIO.read returns null when no reader handles the file, which leads to the
				// blank image with this message.
				this.setImage(ImageIO.read(new File(pathname)), "No adequate file reader");
			} catch (IOException e) {
				this.setImage(null, "Error while reading file");
			}
		}
	}
	
	
	/**
	 * @return {@link #bufferedImage} width
	 */
	public int getSourceImageWidth() {
		return (this.bufferedImage == null) ? 0 : this.bufferedImage.getWidth();
	}


	/**
	 * @return {@link #bufferedImage} height
	 */
	public int getSourceImageHeight() {
		return (this.bufferedImage == null) ? 0 : this.bufferedImage.getHeight();
	}


	/**
	 * @param image
	 * @param message
	 */
	protected void writeEmptyImageMessage(BufferedImage image, String message) {
		// The text is drawn later on the Swing thread, after setImage has stored the blank image;
		// drawCenteredText then repaints again.
		SwingUtilities.invokeLater(() -> {
			drawCenteredText(image, message, Color.RED, true, true, 18);
		});
	}
	
	protected void drawCenteredText(BufferedImage image, String text, Color color, boolean bold, boolean italic, int fontSize) {
		int style;
		if (!bold && !italic) {
			style = Font.PLAIN;
		} else {
			// The flags are ORed, so both true gives a bold italic font.
			style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
		}
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.setFont(new Font(image.getGraphics().getFont().getFontName(), style, Element.getApplicationController().getApplicationGui().getRealFontSize(fontSize)));
		FontMetrics fm = g.getFontMetrics();
		// For a 200x100 image, text 80 wide, ascent 14 and descent 4, x is 60 and the baseline y
		// is 14 + (100 - 18) / 2 = 55, centring the text box vertically.
		g.drawString(text, (image.getWidth() - fm.stringWidth(text)) / 2, 
				fm.getAscent() + (image.getHeight() - (fm.getAscent() + fm.getDescent())) / 2);
		g.dispose();
		repaint();
	}
	
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (this.bufferedImage != null) {
			// The whole source image is scaled into the panel's width and height without keeping
			// its ratio.
			g.drawImage(this.bufferedImage, 0, 0, this.width, this.height, 0, 0, this.bufferedImage.getWidth(), this.bufferedImage.getHeight(), null);
		}
	}

}
