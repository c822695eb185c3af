package help;

import java.lang.reflect.Field;
import java.util.List;

import org.icepdf.core.pobjects.graphics.text.LineText;
import org.icepdf.core.search.SearchMode;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.search.DocumentSearchControllerImpl;
import org.icepdf.ri.common.search.DocumentSearchModelImpl;

/**
 * The HelpSearchController class is the search controller of the help manual reader.
 * It gives the search task access to the search model and to the word search of a single page.
 */
public class HelpSearchController extends DocumentSearchControllerImpl {

    /**
     * Constructor of the HelpSearchController class.
     * @param viewerController - The controller of the help manual pdf reader.
     */
    public HelpSearchController(SwingController viewerController) {
        super(viewerController);
    }

    /**
     * Give the search model the superclass searches with, so the page, line and word cursors set on it
     * are the ones the next and previous search hits start from.
     * @return The search model of this controller.
     */
    public DocumentSearchModelImpl getSearchModel() {
        // The superclass keeps its model in a private field without a getter.
        try {
            // The name must match the library's private field. If it differs, this throws
            // IllegalStateException at run time rather than failing to compile.
            Field searchModelField = DocumentSearchControllerImpl.class.getDeclaredField("searchModel");
            // Needed because the field is private.
            searchModelField.setAccessible(true);
            return (DocumentSearchModelImpl) searchModelField.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Search model of the help manual not available", e);
        }
    }

    /**
     * Searches and highlights the current search terms word by word in one page.
     * @param pageIndex - The index of the page to search.
     * @param wordPadding - The number of words kept around each hit in the returned lines.
     * @return The lines holding the hits of the page.
     */
    public List<LineText> searchHighlightWordPage(int pageIndex, int wordPadding) {
        // Word mode is set before the page search, so the hits are whole words.
        setSearchMode(SearchMode.WORD);
        return searchHighlightPage(pageIndex, wordPadding);
    }
}
