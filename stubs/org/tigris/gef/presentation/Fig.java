// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.tigris.gef.base.Editor;

/**
 * A drawable figure with bounds in unscaled model coordinates, colours, an owner from the graph
 * model and a lock that keeps it from being selected or moved.
 */
public class Fig {

    protected int x;
    protected int y;
    protected int w;
    protected int h;
    protected Color fillColor = Color.WHITE;
    protected Color lineColor = Color.BLACK;
    protected int lineWidth = 1;
    protected boolean locked;
    protected Object owner;

    public Fig() {
    }

    public Fig(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    public Rectangle getBounds() {
        return new Rectangle(x, y, w, h);
    }

    /**
     * The single place where a figure changes position or size; groups and edges override it.
     */
    public void setBounds(int newX, int newY, int newW, int newH) {
        x = newX;
        y = newY;
        w = newW;
        h = newH;
    }

    public void translate(int dx, int dy) {
        Rectangle r = getBounds();
        setBounds(r.x + dx, r.y + dy, r.width, r.height);
    }

    public int getX() { return getBounds().x; }

    public int getY() { return getBounds().y; }

    public int getWidth() { return getBounds().width; }

    public int getHeight() { return getBounds().height; }

    public void setX(int newX) {
        Rectangle r = getBounds();
        setBounds(newX, r.y, r.width, r.height);
    }

    public void setY(int newY) {
        Rectangle r = getBounds();
        setBounds(r.x, newY, r.width, r.height);
    }

    public void setWidth(int newW) {
        Rectangle r = getBounds();
        setBounds(r.x, r.y, newW, r.height);
    }

    public void setHeight(int newH) {
        Rectangle r = getBounds();
        setBounds(r.x, r.y, r.width, newH);
    }

    public void setLocation(int newX, int newY) {
        Rectangle r = getBounds();
        setBounds(newX, newY, r.width, r.height);
    }

    /** A new point each time, so callers may change it. */
    public Point getLocation() {
        return getBounds().getLocation();
    }

    public Color getFillColor() { return fillColor; }

    public void setFillColor(Color color) {
        fillColor = color;
        redraw();
    }

    public Color getLineColor() { return lineColor; }

    public void setLineColor(Color color) {
        lineColor = color;
        redraw();
    }

    public void setLineWidth(int width) {
        lineWidth = width;
    }

    /** Figures are never resized with the mouse, so this changes nothing. */
    public void setResizable(boolean b) {
    }

    public boolean isLocked() { return locked; }

    public void setLocked(boolean b) {
        locked = b;
    }

    public Object getOwner() { return owner; }

    public void setOwner(Object o) {
        owner = o;
    }

    /** Does the figure meet the rectangle (model coordinates). */
    public boolean hit(Rectangle r) {
        return getBounds().intersects(r);
    }

    /** Asks for a repaint of the current editor; safe from any thread. */
    public void redraw() {
        Editor.damageCurrent();
    }

    /** Paints a filled, outlined rectangle; the Graphics is already in model coordinates. */
    public void paint(Graphics g) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        if (lineWidth > 0) {
            g.setColor(lineColor);
            g.drawRect(x, y, w, h);
        }
    }

    /** The tooltip: the description of the owner, if any. */
    public String getTipString(MouseEvent me) {
        return owner == null ? null : owner.toString();
    }
}
