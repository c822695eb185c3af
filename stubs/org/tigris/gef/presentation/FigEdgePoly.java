// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * An edge drawn as a polyline in the line colour. It is hit when a segment meets the rectangle.
 */
public class FigEdgePoly extends FigEdge {

    protected Polygon poly = new Polygon();

    public void setPolygon(Polygon p) {
        poly = new Polygon(p.xpoints, p.ypoints, p.npoints);
        redraw();
    }

    public int getNumPoints() {
        return poly.npoints;
    }

    public Point getPoint(int i) {
        return new Point(poly.xpoints[i], poly.ypoints[i]);
    }

    public Point[] getPoints() {
        Point[] points = new Point[poly.npoints];
        for (int i = 0; i < points.length; i++)
            points[i] = getPoint(i);
        return points;
    }

    public void setPoints(Point[] points) {
        poly = new Polygon();
        for (Point p : points)
            poly.addPoint(p.x, p.y);
        redraw();
    }

    /** Inserts a vertex before index i. */
    public void insertPoint(int i, int px, int py) {
        Point[] old = getPoints();
        Point[] points = new Point[old.length + 1];
        System.arraycopy(old, 0, points, 0, i);
        points[i] = new Point(px, py);
        System.arraycopy(old, i, points, i + 1, old.length - i);
        setPoints(points);
    }

    /** The x coordinates; the array may be longer than getNumPoints(). */
    public int[] getXs() {
        return poly.xpoints;
    }

    public int[] getYs() {
        return poly.ypoints;
    }

    /** Called while the vertex of a selected edge is dragged to (x, y). */
    public void moveVertex(Handle h, int vx, int vy, boolean ov) {
        Point[] points = getPoints();
        points[h.index] = new Point(vx, vy);
        setPoints(points);
    }

    public Rectangle getBounds() {
        return poly.getBounds();
    }

    public void setBounds(int newX, int newY, int newW, int newH) {
        Rectangle r = getBounds();
        poly.translate(newX - r.x, newY - r.y);
    }

    /** The index of the first segment that meets the rectangle, or -1. */
    public int hitSegment(Rectangle r) {
        for (int i = 0; i < poly.npoints - 1; i++)
            if (new Line2D.Float(poly.xpoints[i], poly.ypoints[i], poly.xpoints[i + 1], poly.ypoints[i + 1]).intersects(r))
                return i;
        return -1;
    }

    public boolean hit(Rectangle r) {
        return hitSegment(r) >= 0;
    }

    public void paint(Graphics g) {
        g.setColor(lineColor);
        g.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
    }
}
