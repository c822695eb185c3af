package media;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 *	Panel with a known drawing size that follows the size of a reference component.
 */
public class GraphicsPanel extends JPanel {

	/**
	 * Current drawing size, kept equal to the panel bounds.
	 */
	protected int width, height;


	/**
	 * Class constructor.
	 * @param initialWidth
	 * @param initialHeight
	 * @param opaque
	 * @param refComponent component whose size this panel follows (null for a fixed size)
	 */
	public GraphicsPanel(int initialWidth, int initialHeight, boolean opaque, Component refComponent) {
		super(new BorderLayout());
		setOpaque(opaque);
		// Panels inside a layered pane get no bounds from a layout manager, so they are set here.
		resizeTo(initialWidth, initialHeight);
		// The listener stays for the life of the reference component and copies its size on every
		// resize.
		if (refComponent != null) {
			refComponent.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					resizeTo(refComponent.getWidth(), refComponent.getHeight());
				}
			});
		}
	}


	/**
	 * Fits the panel into maxWidth x maxHeight, keeping the aspect ratio of windowSize.
	 * @param windowSize
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void updateSize(Dimension windowSize, int maxWidth, int maxHeight) {
		// The smaller ratio makes both sides fit. For example, an 800x600 window with a 400x400
		// limit gives a scale of 0.5 and a 400x300 panel.
		double scale = Math.min((double) maxWidth / windowSize.width, (double) maxHeight / windowSize.height);
		resizeTo((int) Math.round(windowSize.width * scale), (int) Math.round(windowSize.height * scale));
	}


	/**
	 * Sets the preferred size and the bounds, then asks the container to lay out again.
	 * @param newWidth
	 * @param newHeight
	 */
	protected void resizeTo(int newWidth, int newHeight) {
		// A component not yet shown reports a zero size, which no image could be made for.
		if (newWidth <= 0 || newHeight <= 0) {
			return;
		}
		setPreferredSize(new Dimension(newWidth, newHeight));
		// Keeps the current location and changes only the size.
		setBounds(getX(), getY(), newWidth, newHeight);
		revalidate();
	}


	@Override
	public void setBounds(int x, int y, int newWidth, int newHeight) {
		super.setBounds(x, y, newWidth, newHeight);
		// Layout managers, setSize and setBounds all end here, so width and height are up to date
		// before any component listener runs.
		this.width = newWidth;
		this.height = newHeight;
	}

}
