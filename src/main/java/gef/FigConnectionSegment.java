/*
 * Draws one wire segment between two pins as a polyline. computeRouteImpl rebuilds the route from
 * the two GraphPin anchor points plus the current interior points, then snaps nearly straight end
 * legs. moveVertex lets the user drag interior points and drops a point that sits close to a
 * neighbour. correctCoordinates rescales segments that were created from stored coordinates.
 */
package gef;

import core.Element;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;

import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.Handle;

public class FigConnectionSegment extends FigEdgePoly {

    private GraphConnectionSegment graphConnectionSegment;
    /**
     * Non-null only when the segment was built from explicit coordinates; correctCoordinates uses
     * this to decide whether to rescale.
     */
    private Polygon points;

    public FigConnectionSegment(GraphConnectionSegment graphConnSegment) {
        graphConnectionSegment = graphConnSegment;
        points = null;
    }

    public FigConnectionSegment(GraphConnectionSegment graphConnSegment, int[] xPoints, int[] yPoints, int numPoints) {
        this(graphConnSegment);
        points = new Polygon(xPoints, yPoints, numPoints);
        setPolygon(points);
    }

    public GraphConnectionSegment getGraphConnectionSegment() {
        return graphConnectionSegment;
    }

    /**
     * Rescales the route of a segment built from explicit coordinates, as it stands now.
     */
    public void correctCoordinates() {
        if (points != null) {
            // Taken from the route as it is now, so vertices moved since construction are kept;
            // each x and y is then mapped separately through getCorrectedComponentSize.
            points = new Polygon(getXs(), getYs(), getNumPoints());
			for (int i = 0; i < points.npoints; i++) {
				points.xpoints[i] = Element.getApplicationController().getCorrectedComponentSize(points.xpoints[i]);
				points.ypoints[i] = Element.getApplicationController().getCorrectedComponentSize(points.ypoints[i]);
			}
			setPolygon(points);
        }
    }

    public void setColor(Color color) {
        setLineColor(color);
    }

    public void moveVertex(Handle h, int x, int y, boolean ov)  {
        // The first and last points are the pin anchors that computeRouteImpl sets, so dragging
        // them is ignored.
        if (h.index == 0 || h.index == getNumPoints() - 1)
            return;

        Point[] points = getPoints();

        // A vertex already within 6 pixels of either neighbour is removed instead of moved. The
        // test uses its stored position, not the new x and y.
        if ((points[h.index].distance(points[h.index - 1]) < 6) ||
                (points[h.index].distance(points[h.index + 1]) < 6)) {

            Point[] newPoints = new Point[points.length - 1];
            // j walks the old array and i the new one; when j reaches the dropped index, i is held
            // back one step so the next old point fills that slot. Example: 5 points and index 2
            // keep old points 0, 1, 3 and 4.
            for (int i = 0, j = 0; i < points.length - 1; i++, j++) {
                if (j == h.index)
                    i--;
                else
                    newPoints[i] = points[j];
            }
            setPoints(newPoints);
            return;
        }
        points[h.index].x = x;
        points[h.index].y = y;
        setPoints(points);
        Element.getApplicationController().markCircuitChanged();
    }

    public void computeRouteImpl()  {
        Polygon points = new Polygon();
        GraphPin srcPin = (GraphPin) graphConnectionSegment.getSourcePort();
        GraphPin destPin = (GraphPin) graphConnectionSegment.getDestPort();
        Point srcAnchorPoint = srcPin.getFigPin().getAnchorPoint();
        Point destAnchorPoint = destPin.getFigPin().getAnchorPoint();
        points.addPoint(srcAnchorPoint.x, srcAnchorPoint.y);
        // Interior points 1 to n-2 of the current route are kept, and the old end points are
        // replaced by the anchors.
        if (getNumPoints() > 2) {
            for (int i = 1; i < getNumPoints() - 1; i++)
                points.addPoint(getPoint(i).x, getPoint(i).y);
        }
        points.addPoint(destAnchorPoint.x, destAnchorPoint.y);

        // straighten the end segments when their points are nearly aligned
        if (Math.abs(points.ypoints[0] - points.ypoints[1]) < 6)
            points.ypoints[1] = points.ypoints[0];
        else if (Math.abs(points.xpoints[0] - points.xpoints[1]) < 6)
            points.xpoints[1] = points.xpoints[0];
        // Same snapping at the destination end. Example: anchor (300, 80) and previous point (260,
        // 84) differ by 4 in y, so that point becomes (260, 80); y is tested first and only one
        // axis is snapped per end.
        if (Math.abs(points.ypoints[points.npoints - 1] - points.ypoints[points.npoints - 2]) < 6)
            points.ypoints[points.npoints - 2] = points.ypoints[points.npoints - 1];
        else if (Math.abs(points.xpoints[points.npoints - 1] - points.xpoints[points.npoints - 2]) < 6)
            points.xpoints[points.npoints - 2] = points.xpoints[points.npoints - 1];

        setPolygon(points);
    }

    /**
     * Overridden with an empty body; the route is set only by computeRouteImpl, moveVertex and
     * correctCoordinates.
     */
    protected void layoutEdge() {

    }
}
