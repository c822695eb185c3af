// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

/**
 * A single line of text. Setting the text or a margin resizes the figure to the text plus its
 * margins, so the size is known before the first paint. There is no in-place editing.
 */
public class FigText extends Fig {

    public static final int JUSTIFY_LEFT = 0;
    public static final int JUSTIFY_RIGHT = 1;

    /** The same metrics are used to measure and to paint (see Editor.paint). */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    protected String text = "";
    protected Color textColor;
    protected Font font;
    protected int leftMargin;
    protected int rightMargin;
    protected int justification = JUSTIFY_LEFT;

    public FigText(int x, int y, int w, int h, Color textColor, Font font) {
        super(x, y, w, h);
        this.textColor = textColor;
        this.font = font;
    }

    public void setText(String s) {
        text = s == null ? "" : s;
        calcBounds();
        redraw();
    }

    public void setLeftMargin(int m) {
        leftMargin = m;
        calcBounds();
    }

    public void setRightMargin(int m) {
        rightMargin = m;
        calcBounds();
    }

    public void setJustification(int j) {
        justification = j;
    }

    public void setJustificationByName(String name) {
        justification = "Right".equalsIgnoreCase(name) ? JUSTIFY_RIGHT : JUSTIFY_LEFT;
    }

    private int textWidth() {
        return (int) Math.ceil(font.getStringBounds(text, FRC).getWidth());
    }

    protected void calcBounds() {
        LineMetrics lm = font.getLineMetrics(text, FRC);
        w = textWidth() + leftMargin + rightMargin;
        h = (int) Math.ceil(lm.getAscent() + lm.getDescent());
    }

    public void paint(Graphics g) {
        if (fillColor.getAlpha() > 0) {
            g.setColor(fillColor);
            g.fillRect(x, y, w, h);
        }
        if (lineWidth > 0) {
            g.setColor(lineColor);
            g.drawRect(x, y, w, h);
        }
        int tx = justification == JUSTIFY_RIGHT ? x + w - rightMargin - textWidth() : x + leftMargin;
        g.setFont(font);
        g.setColor(textColor);
        g.drawString(text, tx, y + Math.round(font.getLineMetrics(text, FRC).getAscent()));
    }
}
