package help;

import javax.swing.UIManager;

import org.icepdf.ri.common.utility.outline.OutlinesTree;

/**
 * The HelpOutlinesTree class is the tree showing the outline (index) of the help manual.
 * It uses the font of the other trees of the application instead of the fixed font of the PDF viewer.
 */
public class HelpOutlinesTree extends OutlinesTree {

    /**
     * Constructor of the HelpOutlinesTree class.
     */
    public HelpOutlinesTree() {
        super();
        // The font is read once, at build time; the zero row height below follows it.
        setFont(UIManager.getFont("Tree.font"));
        // A row height of zero lets each row follow the height of its text.
        setRowHeight(0);
    }
}
