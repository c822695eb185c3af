/*
 * Draws a module as a rounded box with its name in the bottom band and its pins stacked down the
 * left and right edges. numLeftPins and numRightPins count the pins on each side, and each
 * placeFigPin call takes the next free slot on its pin's side, so slot order follows call order.
 * removeFigPin closes the gap a pin leaves. adjustDimensions then resizes the box to fit the pin
 * names, the module name and the taller pin column. Mouse releases copy the box position into the
 * module model and ask the model to show its GUI.
 */
package gef;

import core.AbstractGui;
import core.Element;
import core.Globals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigRRect;
import org.tigris.gef.presentation.FigText;

import pins.Pin;

public class FigModule extends FigNode {

    protected static Color MODULE_NAME_COLOR = new Color(50, 50, 250);
    protected static String LEFT_JUSTIFICATION = "Left";

    protected GraphModule graphModule;
    protected FigRRect graphFigure;
    protected Color backgroundColor;
    protected FigText moduleNameFigure;

    protected int numLeftPins;
    protected int numRightPins;

    protected final int TOP_SPACING = AbstractGui.applicationGui.realComponentSize(10);
    protected final int BOTTOM_SPACING = AbstractGui.applicationGui.realComponentSize(25);
    protected final int PIN_SPACING = AbstractGui.applicationGui.realComponentSize(10);
    protected final int TEXT_SPACING = AbstractGui.applicationGui.realComponentSize(8);
    protected final int CORNER_RADIUS = AbstractGui.applicationGui.realComponentSize(16);

    public static final int MINIMUM_MODULE_WIDTH = AbstractGui.applicationGui.realComponentSize(30);

    public FigModule(GraphModule graphModule, String moduleName, int x, int y) {
        this.graphModule = graphModule;
        this.setX(x);
        this.setY(y);
        this.setOwner(graphModule);
        this.setResizable(false);

        backgroundColor = Color.WHITE;
        // Starts at the minimum width and at the height of a module with no pins; adjustDimensions
        // grows it once pins and name are known.
        graphFigure = new FigRRect(x, y, MINIMUM_MODULE_WIDTH, TOP_SPACING + BOTTOM_SPACING) {

            public void paint(Graphics g) {
                // In design mode the stored background is reset to white on every paint, so
                // colours set with setBackgroundColor show only in other modes.
                if (Element.getApplicationController().isApplicationModeDesign())
                    FigModule.this.backgroundColor = Color.WHITE;
                g.setColor(FigModule.this.backgroundColor);
                g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), CORNER_RADIUS, CORNER_RADIUS);
                g.setColor(Color.BLACK);
                g.drawRoundRect(getX(), getY(), getWidth(), getHeight(), CORNER_RADIUS, CORNER_RADIUS);
            }
        };
        graphFigure.setResizable(false);
        addFig(graphFigure);

        resetFigPinData();

        moduleNameFigure = new FigText(x + TEXT_SPACING, y, 0, 0,
            MODULE_NAME_COLOR, new Font("helvetica", Font.BOLD, AbstractGui.applicationGui.getRealFontSize(12)));
        moduleNameFigure.setFillColor(Globals.TRANSPARENT);
        moduleNameFigure.setText(moduleName);
        moduleNameFigure.setLineWidth(0);
        moduleNameFigure.setJustificationByName(LEFT_JUSTIFICATION);
        addFig(moduleNameFigure);

        Element.getApplicationController().getEditor().getSelectionManager().select(this);
    }

    public void resetFigPinData() {
		numLeftPins = 0;
		numRightPins = 0;
    }

    public void setBackgroundColor(Color newColor) {
		// Repaint is skipped when the colour is unchanged; otherwise it is queued on the Swing
		// event thread.
		if (!backgroundColor.equals(newColor)) {
			backgroundColor = newColor;
			SwingUtilities.invokeLater(() -> graphFigure.redraw());
		}
    }

    public GraphModule getGraphModule() {
        return graphModule;
    }

    public void addFigPin(FigPin figPin) {
		placeFigPin(figPin);
        addFig(figPin);
        addFig(figPin.getPinNameFigure());
    }

    public void placeFigPin(FigPin figPin) {
        FigText pinNameFigure = figPin.getPinNameFigure();
        int figPinX;
        int figPinY;
        int pinNameFigureX;

        if (figPin.getGraphPin().getSide() == Pin.Side.LEFT) {
			// Left pins sit just outside the left edge. Slot y is the box top plus TOP_SPACING
			// plus count times (PIN_HEIGHT + PIN_SPACING); with example values 10, 10 and 10, the
			// third left pin (count 2) lands 50 below the box top.
			figPinX = graphFigure.getX() - figPin.PIN_WIDTH;
			figPinY = graphFigure.getY() + TOP_SPACING + numLeftPins * (figPin.PIN_HEIGHT + PIN_SPACING);
			pinNameFigureX = graphFigure.getX() + 1;
			++numLeftPins;
		}
        else {
			figPinX = graphFigure.getX() + graphFigure.getWidth();
			if (figPin.getGraphPin().getShape() == Pin.Shape.CIRCLE) {
				++figPinX;
			}
			figPinY = graphFigure.getY() + TOP_SPACING + numRightPins * (figPin.PIN_HEIGHT + PIN_SPACING);
			// Right pin names are right-aligned inside the box, 2 pixels from its right edge, so
			// the name's current width is needed here.
			pinNameFigureX = graphFigure.getX() + graphFigure.getWidth() - pinNameFigure.getWidth() - 2;
			++numRightPins;
		}
		figPin.setLocation(figPinX, figPinY);

		int pinNameFigureY = figPinY - 2;
		pinNameFigure.setLocation(pinNameFigureX, pinNameFigureY);
	}

    public void removeFigPin(FigPin figPin) {
		int figPinY = figPin.getY();

		Pin.Side side = figPin.getGraphPin().getSide();
		// The counter drops first. Pins below on the same side then move up one slot, so the slots
		// stay contiguous and the next placeFigPin lands after the last pin.
		if (side == Pin.Side.LEFT)
            --numLeftPins;
		else
            --numRightPins;

        removeFig(figPin);
        removeFig(figPin.getPinNameFigure());

		for (Fig fig : getFigs()) {
			if ((fig instanceof FigPin)) {
				FigPin otherFigPin = (FigPin)fig;
				// Only pins lower than the removed one move, together with their name text; this
				// relies on the pins of one side being stacked by y in slot order.
				if ((otherFigPin.getGraphPin().getSide() == side) && (otherFigPin.getY() > figPinY)) {
					otherFigPin.setY(otherFigPin.getY() - (otherFigPin.PIN_HEIGHT + PIN_SPACING));
					FigText pinName = otherFigPin.getPinNameFigure();
					pinName.setY(pinName.getY() - (otherFigPin.PIN_HEIGHT + PIN_SPACING));
				}
			}
		}
	}

    public void adjustDimensions() {
		// Stays 0 when the module has no ports, so the height is then just the top and bottom
		// spacing.
		int pinHeight = 0;

		int previousWidth = graphFigure.getWidth();
		int maxLeftPinNameWidth = 0;
		int maxRightPinNameWidth = 0;
		List<GraphPin> graphPins = graphModule.getPorts();
		for (GraphPin graphPin: graphPins) {
			FigPin figPin = graphPin.getFigPin();
			pinHeight = figPin.PIN_HEIGHT;
			int pinNameWidth = figPin.getPinNameFigure().getWidth();
			if (figPin.getGraphPin().getSide() == Pin.Side.LEFT) {
                if (pinNameWidth > maxLeftPinNameWidth)
                    maxLeftPinNameWidth = pinNameWidth;
            }
			else {
                if (pinNameWidth > maxRightPinNameWidth)
                    maxRightPinNameWidth = pinNameWidth;
            }
		}

		// Width is the largest of the minimum, the two widest pin names plus TEXT_SPACING, and the
		// module name with TEXT_SPACING on each side. Example: names 40 and 30 with spacing 8 give
		// 78, and a 50-wide module name gives 66, so the width is 78.
		int adjustedWidth = Math.max(MINIMUM_MODULE_WIDTH, Math.max(maxLeftPinNameWidth + maxRightPinNameWidth + TEXT_SPACING,
		    moduleNameFigure.getWidth() + 2 * TEXT_SPACING));
        if (adjustedWidth != previousWidth) {
			for (GraphPin graphPin: graphPins) {
				if (graphPin.getSide() == Pin.Side.RIGHT) {
					FigPin figPin = graphPin.getFigPin();
					// Right pins and their names shift by the width change so they stay on the
					// right edge.
					figPin.setX(figPin.getX() + adjustedWidth - previousWidth);
					figPin.getPinNameFigure().setX(figPin.getPinNameFigure().getX() + adjustedWidth - previousWidth);
				}
			}
			graphFigure.setWidth(adjustedWidth);
		}

		// Height follows the taller pin column and is taken from the counters, not from the ports
		// list.
		int maxNumPins = Math.max(numLeftPins, numRightPins);
		graphFigure.setHeight(TOP_SPACING + BOTTOM_SPACING + maxNumPins * (pinHeight + PIN_SPACING));

		// Puts the module name at the top of the bottom band, below the last pin slot.
		moduleNameFigure.setY(graphFigure.getY() + graphFigure.getHeight() - BOTTOM_SPACING);
		redraw();
	}

    public FigPin getFigPinByCoordinates(Rectangle r) {
		// Returns the first pin child, in child order, whose hit test matches r, or null when none
		// does.
		for (Fig fig: getFigs())
            if ((fig instanceof FigPin) && (fig.hit(r)))
                return (FigPin)fig;
		return null;
	}

    public void changeName(String name) {
		// Resized afterwards because the name width feeds into the box width.
		moduleNameFigure.setText(name);
		adjustDimensions();
	}

    public boolean isDragConnectable() {
        return Element.getApplicationController().isApplicationModeDesign();
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }

        // Stores the box position in the module model, so any drag is recorded.
        getGraphModule().getSModule().setPosition(graphFigure.getX(), graphFigure.getY());

        // A double click in design mode consumes the event, yet showGui is still called with the
        // click count.
        if (e.getClickCount() == 2 && Element.getApplicationController().isApplicationModeDesign()) {
            e.consume();
        }

        getGraphModule().getSModule().showGui(Element.getApplicationController().getApplicationMode(),
                false, e.getClickCount());
    }
}
