/*
 * Draws one pin as a small circle or square, chosen from the pin's shape. The pin's name text is
 * held apart from the group; FigModule adds that text to the module and positions both.
 * getAnchorPoint gives the centre that FigConnectionSegment routes wires to, and tooltips and
 * toString come from the pin model.
 */
package gef;

import core.AbstractGui;
import core.Globals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigCircle;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

import pins.Pin;

public class FigPin extends FigGroup {

    private GraphPin graphPin;
    private Fig pinFigure;
    private FigText pinNameFigure;

    public final int PIN_WIDTH = AbstractGui.applicationGui.realComponentSize(10);
    public final int PIN_HEIGHT = AbstractGui.applicationGui.realComponentSize(10);
    private final Font PIN_TEXT_FONT = new Font("helvetica", Font.BOLD,
        AbstractGui.applicationGui.getRealFontSize(10));

    public FigPin(GraphPin graphPin) {
        this.graphPin = graphPin;

        if (graphPin.getShape() == Pin.Shape.CIRCLE)
            pinFigure = new FigCircle(0, 0, PIN_WIDTH, PIN_HEIGHT, false) {
				// The fill is drawn before the outline so the outline stays visible over the fill
				// colour.
				public void paint(Graphics g) {
					g.setColor(getFillColor());
					g.fillOval(getX(), getY(), getWidth(), getHeight());
					g.setColor(getLineColor());
					g.drawOval(getX(), getY(), getWidth(), getHeight());
				}

				public String getTipString(MouseEvent me) {
					return graphPin.getSPin().toString();
				}
			};
        else
            pinFigure = new FigRect(0, 0, PIN_WIDTH, PIN_HEIGHT, false);

        // Zero size at the origin; FigModule sets the location and reads the width of right pin
        // names.
        pinNameFigure = new FigText(0, 0, 0, 0, Color.BLACK, PIN_TEXT_FONT);
        pinNameFigure.setFillColor(Globals.TRANSPARENT);
        pinNameFigure.setLineWidth(0);
        pinNameFigure.setLeftMargin(AbstractGui.applicationGui.getRealFontSize(5));
        pinNameFigure.setRightMargin(AbstractGui.applicationGui.getRealFontSize(5));
        pinNameFigure.setText(graphPin.getName());
        if (graphPin.getSide() == Pin.Side.LEFT)
            pinNameFigure.setJustification(0);
        else
            pinNameFigure.setJustification(1);

        // Only the shape joins the group; the name text is left to the owning module.
        addFig(pinFigure);
    }

    public FigText getPinNameFigure() {
        // The text is refreshed from the pin model on every call, so a rename shows the next time
        // the module places or measures the pin.
        pinNameFigure.setText(graphPin.getName());
        return pinNameFigure;
    }

    public GraphPin getGraphPin() { return graphPin; }

    public Point getAnchorPoint() {
        // Centre of the shape: location (40, 60) with a 10 by 10 pin gives (45, 65).
        Point anchorPoint = pinFigure.getLocation();
        anchorPoint.x += PIN_WIDTH / 2;
        anchorPoint.y += PIN_HEIGHT / 2;
        return anchorPoint;
    }

    public void setColor(Color color) {
        pinFigure.setFillColor(color);
    }

    public String toString() { return graphPin.getSPin().toString(); }

    public String getTipString(MouseEvent me) {
        return graphPin.getSPin().toString();
    }

}
