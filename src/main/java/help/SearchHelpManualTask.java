package help;

import java.awt.Container;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.graphics.text.LineText;
import org.icepdf.core.search.SearchMode;
import org.icepdf.ri.common.search.DocumentSearchModelImpl;

import toolbars.HelpToolBar;

/**
 * The SearchHelpManualTask class is a SwingWorker in charge of searching a pattern in the help manual.
 * Its main advantage is to execute the search task in background to avoid blocking the GUI.
 */
public class SearchHelpManualTask extends SwingWorker<Void, Void>{
    /** The default word padding for the search algorithm. The higher the value, the bigger the sequence of words put for a search hit. */
    protected static final int WORD_PADDING = 6;

    // Search parameters.
    protected int totalHitCount;
    protected int firstHitPage;
    protected String pattern;
    protected boolean caseSensitive;
    protected boolean wholeWord;
    protected boolean regex;

    // Swing helps manual pdf reader components.
    protected HelpPdfReader reader;
    protected HelpSearchController searchController;
    protected DocumentSearchModelImpl searchModel;
    protected Container viewContainer;
    
    /**
     * Constructor of the SearchHelpManualTask class.
     * @param reader - A reference to the help manual pdf reader where the search has to take place.
     * @param pattern - The pattern to search.
     * @param caseSensitive - True if case sensitive search, false otherwise.
     * @param wholeWord - True if whole words only search, false otherwise.
     * @param regex - True if regex activated, false otherwise.
     */
    public SearchHelpManualTask(HelpPdfReader reader, String pattern, boolean caseSensitive, boolean wholeWord, boolean regex){
        // Initializes attributes with the values given in parameters.
        this.reader = reader;
        this.pattern = pattern;
        this.caseSensitive = caseSensitive;
        this.wholeWord = wholeWord;
        this.regex = regex;

        // Initializes attributes corresponding to help manual components.
        this.searchController = reader.getDocumentSearchController();
        this.searchModel = searchController.getSearchModel();
        this.viewContainer = reader.getDocumentViewController().getViewContainer();
    }

    @Override
    protected Void doInBackground() {
        // Do not try to search a pattern if the pattern field is blank.
        if (!pattern.isBlank()){
            // Initializes parameters for a new search.
            this.totalHitCount = 0;
            // Minus one means no page with a hit has been found yet.
            this.firstHitPage = -1;
            searchController.clearAllSearchHighlight();

            // Builds the search engine.
            searchController.setSearchMode(SearchMode.WORD);
            searchController.addSearchTerm(pattern, caseSensitive, wholeWord, regex);

            // Parse the document page by page.
            Document document = this.reader.getDocument();
            // Stops early when cancelled, and the counts then cover only the pages already
            // searched.
            for (int i = 0; i < document.getNumberOfPages() && !isCancelled(); i++) {
                // Gets all the word search hit for a single page.
                List<LineText> matchLineItems = searchController.searchHighlightWordPage(i, WORD_PADDING);
                int hitCount = matchLineItems.size();

                // Updates the first hit page. + update the total number of hits.
                if (this.firstHitPage < 0 && hitCount > 0)
                    this.firstHitPage = i;
                this.totalHitCount += hitCount;
            }
        }
        
        return null;
    }

    @Override
    protected void done() {
        // done runs on the event dispatch thread after doInBackground returns.
        HelpToolBar helpToolBar = this.reader.getHelpToolBar();

        if (this.firstHitPage >= 0) { // Indicates we have at least one search hit.
            // Set the first hit by default.
            this.searchModel.setSearchPageCursor(this.firstHitPage);
            this.searchModel.setSearchLineCursor(0);
            // The word cursor starts before the first word, so the following nextSearchHit lands
            // on the first hit of that page.
            this.searchModel.setSearchWordCursor(-1);
            this.searchController.nextSearchHit();

            // Goes once more to the next search hit, then back to the previous one.
            SwingUtilities.invokeLater(() -> {
                // Each step is queued separately so it runs after the events the previous step
                // queued; the next and then previous pair leaves the cursor on the first hit.
                this.searchController.nextSearchHit();
                SwingUtilities.invokeLater(() -> {
                    this.searchController.previousSearchHit();
                    SwingUtilities.invokeLater(() -> {
                        // Re-validate the container view.
                        this.viewContainer.validate();
                        this.viewContainer.repaint();
                        // Search has finished, display the found matches count.
                        helpToolBar.searchHasFinished(this.totalHitCount);
                    });
                });
            });
        }
        else {// Indicate to the tool bar the search has finished with 0 match.
            helpToolBar.searchHasFinished(0);
        }
    }
}
