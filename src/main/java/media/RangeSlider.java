package media;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 *	Horizontal slider with two thumbs selecting a range. The lower thumb is the slider value and
 *	the upper thumb is value + extent of the model, so change listeners hear both thumbs.
 */
public class RangeSlider extends JSlider {

	/**
	 * Creates a range slider from 0 to 100 with both thumbs at 0.
	 */
	public RangeSlider() {
		// An extent of 0 puts the upper thumb on the lower one.
		super(0, 100, 0);
	}


	@Override
	public void updateUI() {
		// Installs the two-thumb UI instead of the look-and-feel's default slider UI, then
		// refreshes the label UIs.
		setUI(new RangeSliderUI(this));
		updateLabelUIs();
	}


	/**
	 * Sets the lower value. A value above the upper one also moves the upper value up, so the
	 * lower value may be set before the upper one in any order.
	 * @param lowerValue
	 */
	@Override
	public void setValue(int lowerValue) {
		int newLower = Math.max(getMinimum(), Math.min(lowerValue, getMaximum()));
		// For example, with the upper value at 30, setting the lower to 50 gives lower 50, extent
		// 0, upper 50.
		int newUpper = Math.max(getUpperValue(), newLower);
		// All properties are set in one call, so listeners get a single change.
		getModel().setRangeProperties(newLower, newUpper - newLower, getMinimum(), getMaximum(), getValueIsAdjusting());
	}


	/**
	 * @return the value of the upper thumb
	 */
	public int getUpperValue() {
		return getValue() + getExtent();
	}


	/**
	 * Sets the upper value, kept between the lower value and the maximum.
	 * @param upperValue
	 */
	public void setUpperValue(int upperValue) {
		// Clamped between the lower value and the maximum. With the lower value at 40, asking for
		// 20 gives an upper value of 40.
		int newUpper = Math.max(getValue(), Math.min(upperValue, getMaximum()));
		getModel().setRangeProperties(getValue(), newUpper - getValue(), getMinimum(), getMaximum(), getValueIsAdjusting());
	}


	/**
	 *	Slider UI drawing a second thumb for the upper value and the selected range on the track.
	 */
	protected static class RangeSliderUI extends BasicSliderUI {

		protected Rectangle upperThumbRect = new Rectangle();

		public RangeSliderUI(RangeSlider rangeSlider) {
			super(rangeSlider);
		}

		@Override
		protected void calculateThumbSize() {
			super.calculateThumbSize();
			// Both thumbs have the same size.
			upperThumbRect.setSize(thumbRect.width, thumbRect.height);
		}

		@Override
		protected void calculateThumbLocation() {
			super.calculateThumbLocation();
			// Centered on value + extent, on the same row as the lower thumb.
			upperThumbRect.setLocation(xPositionForValue(slider.getValue() + slider.getExtent()) - upperThumbRect.width / 2,
					thumbRect.y);
		}

		@Override
		protected TrackListener createTrackListener(JSlider slider) {
			return new RangeTrackListener();
		}

		@Override
		public void paintTrack(Graphics g) {
			super.paintTrack(g);
			// The selected range is drawn as a bar between the centers of the two thumbs.
			int lowerX = thumbRect.x + thumbRect.width / 2;
			int upperX = upperThumbRect.x + upperThumbRect.width / 2;
			g.setColor(slider.isEnabled() ? getFocusColor() : getShadowColor());
			g.fillRect(lowerX, trackRect.y + trackRect.height / 2 - 1, upperX - lowerX, 3);
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			super.paint(g, c);
			// The base paints the lower thumb; the upper one is painted by swapping the rectangles.
			Rectangle lowerThumbRect = thumbRect;
			// The rectangle is swapped back afterwards, so the base code keeps seeing the lower
			// thumb.
			thumbRect = upperThumbRect;
			paintThumb(g);
			thumbRect = lowerThumbRect;
		}

		/**
		 *	Drags the thumb nearest to the mouse press, the lower one never passing the upper one.
		 */
		protected class RangeTrackListener extends TrackListener {

			private boolean upperDragging;

			@Override
			public void mousePressed(MouseEvent e) {
				if (!slider.isEnabled()) {
					return;
				}
				int lowerDistance = Math.abs(e.getX() - (thumbRect.x + thumbRect.width / 2));
				int upperDistance = Math.abs(e.getX() - (upperThumbRect.x + upperThumbRect.width / 2));
				// With both thumbs at the same place, a press right of them takes the upper thumb.
				upperDragging = upperDistance < lowerDistance
						|| (upperDistance == lowerDistance && e.getX() >= upperThumbRect.x + upperThumbRect.width / 2);
				// Listeners see valueIsAdjusting as true until the mouse is released.
				slider.setValueIsAdjusting(true);
				moveThumbTo(e.getX());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// Drags count only after a press made while the slider was enabled.
				if (slider.isEnabled() && slider.getValueIsAdjusting()) {
					moveThumbTo(e.getX());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (slider.isEnabled()) {
					slider.setValueIsAdjusting(false);
				}
			}

			protected void moveThumbTo(int x) {
				RangeSlider rangeSlider = (RangeSlider) slider;
				int value = valueForXPosition(x);
				if (upperDragging) {
					rangeSlider.setUpperValue(value);
				} else {
					// The lower thumb stops at the upper one instead of pushing it.
					rangeSlider.setValue(Math.min(value, rangeSlider.getUpperValue()));
				}
			}
		}
	}

}
