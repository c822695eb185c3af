// Stand-in for the graph-editing library org.tigris.gef (written for this project, only what it uses).
package org.tigris.gef.base;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.tigris.gef.presentation.Fig;

/**
 * Prints the figures of the current editor's active layer (no grid, no selection) on one page,
 * scaled to fit it, after the print dialog.
 */
public class PrintAction extends AbstractAction {

    public PrintAction() {
        super("Print");
    }

    public void actionPerformed(ActionEvent e) {
        Layer layer = Editor.current().getLayerManager().getActiveLayer();
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable((g, pageFormat, page) -> {
            List<Fig> figs = layer.getContents();
            if (page > 0 || figs.isEmpty())
                return Printable.NO_SUCH_PAGE;
            Rectangle bounds = figs.get(0).getBounds();
            for (Fig f : figs)
                bounds.add(f.getBounds());
            double s = Math.min(pageFormat.getImageableWidth() / (bounds.width + 1),
                pageFormat.getImageableHeight() / (bounds.height + 1));
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            g2.scale(s, s);
            g2.translate(-bounds.x, -bounds.y);
            layer.paint(g2);
            return Printable.PAGE_EXISTS;
        });
        if (job.printDialog()) {
            try {
                job.print();
            }
            catch (PrinterException ex) {
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
