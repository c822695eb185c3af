package help;

import java.awt.Container;

import javax.print.PrintService;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrintQuality;

import org.icepdf.core.pobjects.PageTree;
import org.icepdf.ri.common.print.PrintHelperImpl;

import core.AbstractGui;

/**
 * The PrintHelperNoAnnotations class prints the help manual pages without annotations and without
 * the highlights of the current search.
 */
public class PrintHelperNoAnnotations extends PrintHelperImpl {

    /**
     * Constructor for a first print, with the media size and quality to use.
     */
    public PrintHelperNoAnnotations(Container container, PageTree pageTree, float rotation,
            MediaSizeName paperSizeName, PrintQuality printQuality) {
        super(container, pageTree, rotation, paperSizeName, printQuality);
        // Both constructors turn these off, because either one may be used for printing.
        setPaintAnnotation(false);
        setPaintSearchHighlight(false);
    }

    /**
     * Constructor reusing the settings of a previous print.
     */
    public PrintHelperNoAnnotations(Container container, PageTree pageTree, float rotation,
            DocAttributeSet docAttributeSet, PrintRequestAttributeSet printRequestAttributeSet) {
        super(container, pageTree, rotation, docAttributeSet, printRequestAttributeSet);
        // This matches the first constructor, so a reprint with earlier settings also leaves out
        // annotations and highlights.
        setPaintAnnotation(false);
        setPaintSearchHighlight(false);
    }

    /**
     * Without any print service the print dialog cannot be shown, so the user is told and no printer is chosen.
     */
    @Override
    protected PrintService getSetupDialog() {
        // This check runs before the superclass dialog, which needs a print service.
        if (lookForPrintServices().length == 0) {
            AbstractGui.showErrorMessage("No printer is available.", "Print help manual");
            return null;
        }
        return super.getSetupDialog();
    }
}
