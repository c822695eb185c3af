package toolbars;

import core.AbstractGui;

import help.HelpPdfReader;
import help.HelpSearchController;
import help.SearchHelpManualTask;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.icepdf.ri.common.PersistentJCheckBoxMenuItem;
import org.icepdf.ri.common.views.DocumentView;

import simGuis.NumberField;

public class HelpToolBar extends AbstractToolBar {

	protected static final float[] DEFAULT_ZOOM_LEVELS = { 0.1f, 0.25f, 0.50f, 0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f,
			8.0f, 16.0f, 24.0f };

	protected HelpPdfReader helpPdfReader;

	protected ToolBarButton saveAsButton;
	protected ToolBarButton printButton;
	protected ToolBarButton firstPageButton;
	protected ToolBarButton previousPageButton;
	protected JTextField pageNumberTextField;
	protected JLabel numberOfPagesLabel;
	protected ToolBarButton nextPageButton;
	protected ToolBarButton lastPageButton;
	protected ToolBarButton zoomInButton;
	protected JComboBox<String> zoomComboBox;
	protected ToolBarButton zoomOutButton;
	protected ToggleButton fitActualSizeButton;
	protected ToggleButton fitPageButton;
	protected ToggleButton fitWidthButton;
	protected ToggleButton singlePageButton;
	protected ToggleButton singlePageContinuousButton;
	protected ToggleButton doublePageButton;
	protected ToggleButton doublePageContinuousButton;
	protected JTextField searchTextField;
	protected ToolBarButton searchButton;
	protected ToolBarButton clearSearchButton;
	protected ToolBarButton searchFilterButton;
	protected ToolBarButton findNextButton;
	protected ToolBarButton findPreviousButton;
	protected JLabel searchMatchesLabel;

	protected SearchHelpManualTask searchTextTask;
	protected boolean searchInProgress;
	protected boolean searchCleared;
	protected String lastSearchPattern;
	protected int searchMatchIndex;
	protected int totalMatches;

	protected JPopupMenu searchFilterPopupMenu;
	protected PersistentJCheckBoxMenuItem wholeWordCheckbox;
	protected PersistentJCheckBoxMenuItem caseSensitiveCheckbox;
	protected PersistentJCheckBoxMenuItem regexCheckbox;
	protected boolean caseSensitive;
	protected boolean wholeWord;
	protected boolean regex;
	protected boolean contextualHelpSearch;

	public HelpToolBar(HelpPdfReader helpPdfReader) {
		super("Help toolbar");
		this.helpPdfReader = helpPdfReader;
		this.helpPdfReader.setHelpToolBar(this);

		searchInProgress = false;
		searchCleared = true;
		lastSearchPattern = "";
		totalMatches = 0;
		caseSensitive = false;
		wholeWord = false;
		regex = false;
		contextualHelpSearch = false;

		// Save current help manual as a PDF file
		saveAsButton = new ToolBarButton(null, "saveAs.png", "saveAsDisabled.png", "Save help manual as", true);
		saveAsButton.addActionListener(event -> {
			this.helpPdfReader.saveHelpManualAs();
		});
		addComponent(saveAsButton);

		// Print the help manual
		printButton = new ToolBarButton(null, "print.png", "printDisabled.png", "Print help manual", true);
		printButton.addActionListener(event -> {
			this.helpPdfReader.print(true);
		});
		addComponent(printButton);

		addHorizontalGap(20);

		// Go to the first page of help manual
		firstPageButton = new ToolBarButton(null, "firstPage.png", "firstPageDisabled.png", "First page", true);
		firstPageButton.addActionListener(event -> {
			this.helpPdfReader.setFirstPage();
			checkToolBarChanges();
		});
		addComponent(firstPageButton);

		addHorizontalGap(2);

		// Go to the previous page of help manual
		previousPageButton = new ToolBarButton(null, "previousPage.png", "previousPageDisabled.png", "Previous page",
				true);
		previousPageButton.addActionListener(event -> {
			// The step size comes from the current view mode, so a two-page view may move by more
			// than one page.
			DocumentView documentView = this.helpPdfReader.getDocumentViewController().getDocumentView();
			this.helpPdfReader.goToDeltaPage(-documentView.getPreviousPageIncrement());
			checkToolBarChanges();
		});
		addComponent(previousPageButton);

		addHorizontalGap(5);

		// Display current page and allow user to jump to a specific help manual page
		pageNumberTextField = new NumberField(AbstractGui.applicationGui.getApplicationController().getZoomScale(), 10,
				3, JTextField.RIGHT);
		pageNumberTextField.setToolTipText("Current page");
		// Every edit recolours the field at once, and Enter below repeats the check.
		pageNumberTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent de) {
				checkToolBarChanges();
			}

			@Override
			public void removeUpdate(DocumentEvent de) {
				checkToolBarChanges();
			}

			@Override
			public void insertUpdate(DocumentEvent de) {
				checkToolBarChanges();
			}
		});
		pageNumberTextField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				if ((event.getKeyCode() == KeyEvent.VK_ENTER))
					checkToolBarChanges();
			}
		});
		this.helpPdfReader.setCurrentPageNumberTextField(pageNumberTextField);
		addComponent(pageNumberTextField);

		addHorizontalGap(5);

		// Display the total number of pages of help manual
		numberOfPagesLabel = new JLabel();
		numberOfPagesLabel.setToolTipText("Number of pages");
		this.helpPdfReader.setNumberOfPagesLabel(numberOfPagesLabel);
		addComponent(numberOfPagesLabel);

		addHorizontalGap(5);

		// Go to the next page of help manual
		nextPageButton = new ToolBarButton(null, "nextPage.png", "nextPageDisabled.png", "Next page", true);
		nextPageButton.addActionListener(event -> {
			DocumentView documentView = this.helpPdfReader.getDocumentViewController().getDocumentView();
			this.helpPdfReader.goToDeltaPage(documentView.getNextPageIncrement());
			checkToolBarChanges();
		});
		addComponent(nextPageButton);

		addHorizontalGap(2);

		// Go to the last page of help manual
		lastPageButton = new ToolBarButton(null, "lastPage.png", "lastPageDisabled.png", "Last page", true);
		lastPageButton.addActionListener(event -> {
			// showPage takes a 0-based index, hence the minus one. A 10-page manual goes to index
			// 9, which displays as page 10.
			this.helpPdfReader.showPage(this.helpPdfReader.getNumberOfPages() - 1);
			checkToolBarChanges();
		});
		addComponent(lastPageButton);

		addHorizontalGap(20);

		// Increase the help manual page zoom
		zoomInButton = new ToolBarButton(null, "zoomIn.png", "zoomInDisabled.png", "Zoom in", true);
		zoomInButton.addActionListener(event -> {
			this.helpPdfReader.zoomIn();
			checkToolBarChanges();
		});
		addComponent(zoomInButton);

		addHorizontalGap(2);

		// Select the help manual page zoom by a drop down list
		zoomComboBox = new JComboBox<>();
		zoomComboBox.setToolTipText("Zoom lavel");
		zoomComboBox.setPreferredSize(new Dimension(70, 24));
		for (float zoomLevel : DEFAULT_ZOOM_LEVELS) {
			// Labels use the default locale's percent format, so 0.25f shows as "25%" in an
			// English locale. The same array is handed to the reader together with the combo box.
			zoomComboBox.addItem(NumberFormat.getPercentInstance().format(zoomLevel));
		}
		// The box is editable, so the user can type a zoom value that is not in the list.
		zoomComboBox.setEditable(true);
		((JLabel) zoomComboBox.getRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
		((JTextField) zoomComboBox.getEditor().getEditorComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
		this.helpPdfReader.setZoomComboBox(zoomComboBox, DEFAULT_ZOOM_LEVELS);
		addComponent(zoomComboBox);

		addHorizontalGap(2);

		// Decrease the help manual page zoom
		zoomOutButton = new ToolBarButton(null, "zoomOut.png", "zoomOutDisabled.png", "Zoom out", true);
		zoomOutButton.addActionListener(event -> {
			this.helpPdfReader.zoomOut();
			checkToolBarChanges();
		});
		addComponent(zoomOutButton);

		addHorizontalGap(20);

		// Display actual size of the help manual page
		fitActualSizeButton = new ToggleButton(null, "fitActualSize.png", "fitActualSizeDisabled.png",
				"fitActualSize.png", "Actual size", true);
		this.helpPdfReader.setFitActualSizeButton(fitActualSizeButton);
		fitActualSizeButton.addActionListener(event -> {
			this.helpPdfReader.setPageFitMode(2, false);
			checkToolBarChanges();
		});
		addComponent(fitActualSizeButton);

		addHorizontalGap(2);

		// Fit the entire help manual page within window
		fitPageButton = new ToggleButton(null, "fitHeight.png", "fitHeightDisabled.png", "fitHeight.png", "Fit page",
				true);
		this.helpPdfReader.setFitHeightButton(fitPageButton);
		fitPageButton.addActionListener(event -> {
			this.helpPdfReader.setPageFitMode(3, false);
			checkToolBarChanges();
		});
		addComponent(fitPageButton);

		addHorizontalGap(2);

		// Fit the width of the help manual page within window
		fitWidthButton = new ToggleButton(null, "fitWidth.png", "fitWidthDisabled.png", "fitWidth.png", "Fit width",
				true);
		this.helpPdfReader.setFitWidthButton(fitWidthButton);
		fitWidthButton.addActionListener(event -> {
			this.helpPdfReader.setPageFitMode(4, false);
			checkToolBarChanges();
		});

		addComponent(fitWidthButton);

		addHorizontalGap(20);

		// Display help manual pages one at a time
		singlePageButton = new ToggleButton(null, "singlePage.png", "singlePageDisabled.png", "singlePage.png", "Single page",
				true);
		this.helpPdfReader.setPageViewSinglePageNonConButton(singlePageButton);
		singlePageButton.addActionListener(event -> {
			this.helpPdfReader.setPageViewMode(1, false);
			checkToolBarChanges();
		});
		addComponent(singlePageButton);

		addHorizontalGap(2);

		// Display help manual pages continuously one top of each other
		singlePageContinuousButton = new ToggleButton(null, "singlePageContinuous.png",
				"singlePageContinuousDisabled.png", "singlePageContinuous.png", "Single page continuous", true);
		this.helpPdfReader.setPageViewSinglePageConButton(singlePageContinuousButton);
		singlePageContinuousButton.addActionListener(event -> {
			this.helpPdfReader.setPageViewMode(2, false);
			checkToolBarChanges();
		});
		addComponent(singlePageContinuousButton);

		addHorizontalGap(3);

		// Display help manual pages two at a time
		doublePageButton = new ToggleButton(null, "doublePage.png", "doublePageDisabled.png", "doublePage.png", "Double page",
				true);
		this.helpPdfReader.setPageViewFacingPageNonConButton(doublePageButton);
		doublePageButton.addActionListener(event -> {
			this.helpPdfReader.setPageViewMode(5, false);
			checkToolBarChanges();
		});
		addComponent(doublePageButton);

		addHorizontalGap(5);

		// Display two help manual pages continuously under each other
		doublePageContinuousButton = new ToggleButton(null, "doublePageContinuous.png",
				"doublePageContinuousDisabled.png", "doublePageContinuous.png", "Double page continuous", true);
		this.helpPdfReader.setPageViewFacingPageConButton(doublePageContinuousButton);
		doublePageContinuousButton.addActionListener(event -> {
			this.helpPdfReader.setPageViewMode(6, false);
			checkToolBarChanges();
		});
		addComponent(doublePageContinuousButton);

		addHorizontalGap(20);

		// Search the whole help manual
		searchTextField = new JTextField("", 10);
		searchTextField.setToolTipText("Text to search");
		searchTextField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent de) {
				checkToolBarChanges();
			}

			@Override
			public void removeUpdate(DocumentEvent de) {
				checkToolBarChanges();
			}

			@Override
			public void insertUpdate(DocumentEvent de) {
				checkToolBarChanges();
			}
		});
		searchTextField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				// Enter is ignored while a search runs. A blank or whitespace-only field clears
				// the current search instead of searching.
				if ((event.getKeyCode() == KeyEvent.VK_ENTER) && !searchInProgress) {
					if (isSearchPatternEmpty()) {
						doClearSearch();
					} else {
						doSearchPattern();
					}
				}
			}
		});
		addComponent(searchTextField);

		addHorizontalGap(2);

		// To start the search
		searchButton = new ToolBarButton(null, "search.png", "searchDisabled.png", "Search", true);
		searchButton.addActionListener(event -> {
			doSearchPattern();
		});
		addComponent(searchButton);

		addHorizontalGap(2);

		// To clear the current search
		clearSearchButton = new ToolBarButton(null, "clearSearch.png", "clearSearchDisabled.png", "Clear search", true);
		clearSearchButton.addActionListener(event -> {
			doClearSearch();
		});
		addComponent(clearSearchButton);

		addHorizontalGap(2);

		// Search options check boxes
		searchFilterPopupMenu = new JPopupMenu();
		caseSensitiveCheckbox = new PersistentJCheckBoxMenuItem("Case sensitive", caseSensitive);
		caseSensitiveCheckbox.addActionListener(actionEvent -> {
			caseSensitive = caseSensitiveCheckbox.isSelected();
			// Update the search filter button according to the selection
			updateFilterButton();
		});
		searchFilterPopupMenu.add(caseSensitiveCheckbox);
		wholeWordCheckbox = new PersistentJCheckBoxMenuItem("Whole word", wholeWord);
		wholeWordCheckbox.addActionListener(actionEvent -> {
			wholeWord = wholeWordCheckbox.isSelected();
			// Whole word and regular expression exclude each other. Selecting one disables the
			// other checkbox, and the stored flag of the disabled one is left as it was.
			regexCheckbox.setEnabled(!wholeWord);
			// Update the search filter button according to the selection
			updateFilterButton();
		});
		searchFilterPopupMenu.add(wholeWordCheckbox);
		regexCheckbox = new PersistentJCheckBoxMenuItem("Regular expression", regex);
		regexCheckbox.addActionListener(actionEvent -> {
			regex = regexCheckbox.isSelected();
			wholeWordCheckbox.setEnabled(!regex);
			// Update the search filter button according to the selection
			updateFilterButton();
		});
		searchFilterPopupMenu.add(regexCheckbox);
		searchFilterButton = new ToolBarButton(null, "searchFilter.png", "searchFilterDisabled.png", "Search filter",
				true);
		searchFilterButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				if (SwingUtilities.isLeftMouseButton(event)) {
					// The popup opens on left press rather than on click, just below the button
					// and starting at its horizontal centre.
					searchFilterPopupMenu.show(searchFilterButton, (searchFilterButton.getWidth() / 2),
							searchFilterButton.getHeight());
				}
			}
		});
		addComponent(searchFilterButton);

		addHorizontalGap(5);

		// Go to the next search match
		findNextButton = new ToolBarButton(null, "findNext.png", "findNextDisabled.png", "Next match", false);
		findNextButton.addActionListener(event -> {
			// Steps two hits forward and one back, each step on a later event cycle
			HelpSearchController searchController = this.helpPdfReader.getDocumentSearchController();
			Container viewContainer = this.helpPdfReader.getDocumentViewController().getViewContainer();
			searchController.nextSearchHit();
			// Each step is queued behind the previous one, so the controller sees them one at a
			// time. The repaint and validate run last, after the net move of one hit forward.
			SwingUtilities.invokeLater(() -> {
				searchController.nextSearchHit();
				SwingUtilities.invokeLater(() -> {
					searchController.previousSearchHit();
					SwingUtilities.invokeLater(() -> {
						viewContainer.repaint();
						viewContainer.validate();
					});
				});
			});
			// This index only drives the "n (total)" label and is tracked apart from the
			// controller's own hit position. It wraps to 0 after the last match, so with 3 matches
			// it runs 0, 1, 2, 0.
			searchMatchIndex++;
			if (searchMatchIndex >= totalMatches) {
				searchMatchIndex = 0;
			}
			updateSearchMatchesLabel();
		});
		addComponent(findNextButton);

		addHorizontalGap(2);

		// Go to the previous search match
		findPreviousButton = new ToolBarButton(null, "findPrevious.png", "findPreviousDisabled.png", "Previous match",
				false);
		findPreviousButton.addActionListener(event -> {
			// Steps two hits back and one forward, each step on a later event cycle
			HelpSearchController searchController = this.helpPdfReader.getDocumentSearchController();
			Container viewContainer = this.helpPdfReader.getDocumentViewController().getViewContainer();
			searchController.previousSearchHit();
			// Each step is queued behind the previous one, so the net move of one hit back is
			// finished before the view is validated and repainted.
			SwingUtilities.invokeLater(() -> {
				searchController.previousSearchHit();
				SwingUtilities.invokeLater(() -> {
					searchController.nextSearchHit();
					SwingUtilities.invokeLater(() -> {
						viewContainer.validate();
						viewContainer.repaint();
					});
				});
			});
			// The index wraps from 0 to the last match, so with 3 matches it runs 0, 2, 1, 0.
			searchMatchIndex--;
			if (searchMatchIndex < 0) {
				searchMatchIndex = totalMatches - 1;
			}
			updateSearchMatchesLabel();
		});
		addComponent(findPreviousButton);

		addHorizontalGap(2);

		// Display number of current match and total number of search matches
		searchMatchesLabel = new JLabel();
		searchMatchesLabel.setToolTipText("Number of current and of total matches");
		addComponent(searchMatchesLabel);

	}

	/**
	 * Initializes the help toolbar.
	 */
	public void initToolbar() {
		// Every control starts disabled and the match label hidden until a document is opened.
		saveAsButton.setEnabled(false);
		printButton.setEnabled(false);
		firstPageButton.setEnabled(false);
		previousPageButton.setEnabled(false);
		pageNumberTextField.setEnabled(false);
		numberOfPagesLabel.setEnabled(false);
		nextPageButton.setEnabled(false);
		lastPageButton.setEnabled(false);
		zoomInButton.setEnabled(false);
		zoomComboBox.setEnabled(false);
		zoomOutButton.setEnabled(false);
		fitActualSizeButton.setEnabled(false);
		fitPageButton.setEnabled(false);
		fitWidthButton.setEnabled(false);
		singlePageButton.setEnabled(false);
		singlePageContinuousButton.setEnabled(false);
		doublePageButton.setEnabled(false);
		doublePageContinuousButton.setEnabled(false);
		searchTextField.setEnabled(false);
		searchButton.setEnabled(false);
		clearSearchButton.setEnabled(false);
		searchFilterButton.setEnabled(false);
		findNextButton.setEnabled(false);
		findPreviousButton.setEnabled(false);
		searchMatchesLabel.setVisible(false);
	}

	/**
	 * Activates the help toolbar components to enable help manual navigation.
	 */
	public void documentOpened() {
		// Page navigation, search, clear and match buttons are not enabled here.
		// checkToolBarChanges sets them from the current page and search state.
		saveAsButton.setEnabled(true);
		printButton.setEnabled(true);
		pageNumberTextField.setEnabled(true);
		numberOfPagesLabel.setEnabled(true);
		zoomInButton.setEnabled(true);
		zoomComboBox.setEnabled(true);
		zoomOutButton.setEnabled(true);
		fitActualSizeButton.setEnabled(true);
		fitPageButton.setEnabled(true);
		fitWidthButton.setEnabled(true);
		singlePageButton.setEnabled(true);
		singlePageContinuousButton.setEnabled(true);
		doublePageButton.setEnabled(true);
		doublePageContinuousButton.setEnabled(true);
		searchTextField.setEnabled(true);
	}

	/**
	 * Updates the search filter button icon according to the search options
	 * selections.
	 */
	public void updateFilterButton() {
		if (caseSensitive || wholeWord || regex) {
			searchFilterButton.setIcon(
					AbstractGui.applicationGui.getImageIcon("toolbarButtons", "searchFilterActive.png"));
		} else {
			searchFilterButton.setIcon(AbstractGui.applicationGui.getImageIcon("toolbarButtons", "searchFilter.png"));
		}
	}

	/**
	 * Verifies if the pattern to search is valid and do the search if it is, and
	 * then updates the help toolbar accordingly.
	 */
	public void doSearchPattern() {
		// An invalid or blank pattern leaves lastSearchPattern unchanged, so the field stays
		// marked as modified.
		if (isSearchPatternValid()) {
			lastSearchPattern = searchTextField.getText();
			doSearch(lastSearchPattern, caseSensitive, wholeWord, regex);
		}
		checkToolBarChanges();
	}

	/**
	 * Removes the search highlights, resets the number of search matches and
	 * empties the search pattern text field, and then updates the help toolbar
	 * accordingly.
	 */
	public void doClearSearch() {
		// Highlights are cleared and the view repainted before the text is reset.
		helpPdfReader.getDocumentSearchController().clearAllSearchHighlight();
		helpPdfReader.getDocumentViewController().getViewContainer().repaint();
		searchCleared = true;
		searchTextField.setText("");
		// The pattern is reset together with the text, so the emptied field does not show as
		// modified.
		lastSearchPattern = "";
		setSearchMatchesCount(0);
		checkToolBarChanges();
	}

	/**
	 * Checks for changes in the help toolbar components and updates them
	 * accordingly.
	 */
	@Override
	public void checkToolBarChanges() {
		int currentPageDisplayNumber = helpPdfReader.getDocumentViewController().getCurrentPageDisplayValue();
		int lastPageDisplayNumber = helpPdfReader.getNumberOfPages();

		// Page navigation buttons
		firstPageButton.setEnabled(currentPageDisplayNumber > 1);
		previousPageButton.setEnabled(currentPageDisplayNumber > 1);
		nextPageButton.setEnabled(currentPageDisplayNumber < lastPageDisplayNumber);
		lastPageButton.setEnabled(currentPageDisplayNumber < lastPageDisplayNumber);

		// Changing current page number
		int newPageNumber = AbstractGui.getIntTextField(pageNumberTextField);
		// The field is flagged as changed when it differs from the current page, and as invalid
		// when it lies outside 1 to the page count. For example, 0 or 11 in a 10-page manual is
		// invalid.
		AbstractGui.checkComponentColors(pageNumberTextField,
				newPageNumber != currentPageDisplayNumber,
				(newPageNumber >= 1) && (newPageNumber <= lastPageDisplayNumber));

		// Search components
		if (searchInProgress) {
			setSearchTextFieldColor(Color.LIGHT_GRAY);
		} else {
			// The field is marked as modified when it no longer matches the last pattern searched.
			// It is marked invalid only when regex mode is on and the text does not compile.
			AbstractGui.checkComponentColors(searchTextField,
					(!searchTextField.getText().equals(lastSearchPattern)),
					isRegexSearchPatternValid());
		}
		searchButton.setEnabled(!searchInProgress && isSearchPatternValid());
		clearSearchButton.setEnabled(!searchInProgress && !searchCleared);
		searchFilterButton.setEnabled(!searchInProgress);
		// With a single match there is nothing to step to, so both navigation buttons need at
		// least two matches.
		findNextButton.setEnabled(!searchInProgress && totalMatches > 1);
		findPreviousButton.setEnabled(!searchInProgress && totalMatches > 1);
		// The label is hidden while a search runs and after a clear. doClearSearch sets
		// searchCleared and searchHasFinished resets it.
		searchMatchesLabel.setVisible(!searchInProgress && !searchCleared);
	}

	/**
	 * Defines if the print button of the help toolbar is enabled or not according
	 * to the given parameter.
	 * 
	 * @param enabled If the print button of the help toolbar should be enabled
	 */
	public void setPrintButtonEnabled(boolean enabled) {
		printButton.setEnabled(enabled);
	}

	/**
	 * Runs a search task.
	 * 
	 * @param searchPattern
	 * @param caseSensitiveSearch
	 * @param wholeWordSearch
	 * @param regexSearch
	 */
	public void doSearch(String searchPattern, boolean caseSensitiveSearch, boolean wholeWordSearch,
			boolean regexSearch) {
		// A search that is still running is cancelled before the new one starts, so only one task
		// at a time updates the toolbar; a task that is already done or cancelled is left alone.
		if (searchTextTask != null && !searchTextTask.isCancelled() && !searchTextTask.isDone()) {
			searchTextTask.cancel(true);
		}
		helpPdfReader.getDocumentSearchController().clearAllSearchHighlight();
		helpPdfReader.getDocumentViewController().getViewContainer().repaint();
		// This flag stays true until searchHasFinished is called. While it is set, the search,
		// clear, filter and match navigation controls stay disabled and the text field turns light
		// gray.
		searchInProgress = true;
		searchTextTask = new SearchHelpManualTask(helpPdfReader, searchPattern, caseSensitiveSearch, wholeWordSearch,
				regexSearch);
		searchTextTask.execute();
	}

	/**
	 * Launches a search with the given word.
	 * 
	 * @param contextualHelpWord
	 */
	public void doContextualSearch(String contextualHelpWord) {
		// The flag is read only in searchHasFinished, so it is set only when a search is started
		// here; a null word leaves the user's next search alone.
		if (contextualHelpWord != null) {
			contextualHelpSearch = true;
			// Contextual searches always run case sensitive and whole word, with no regular
			// expression, whatever the filter checkboxes say.
			doSearch(contextualHelpWord, true, true, false);
		}
	}

	/**
	 * Defines the given number of search matches.
	 * 
	 * @param matchCount
	 */
	public void setSearchMatchesCount(int matchCount) {
		totalMatches = matchCount;
		searchMatchIndex = 0;
		updateSearchMatchesLabel();
	}

	/**
	 * Sets the given number of search matches and update the GUI accordingly.
	 * 
	 * @param matchCount
	 */
	public void searchHasFinished(int matchCount) {
		searchInProgress = false;
		searchCleared = false;
		// The count is stored before a possible clear. doClearSearch then overwrites it with 0, so
		// a contextual search never leaves a visible count.
		setSearchMatchesCount(matchCount);
		// A contextual search clears itself as soon as it finishes. The highlights go, the field
		// empties and the counts return to zero, leaving only the page the search moved to. The
		// flag is reset before doClearSearch so that later searches are kept.
		if (contextualHelpSearch) {
			contextualHelpSearch = false;
			doClearSearch();
		}
	}

	/**
	 * Updates the number of current and total search matches labels.
	 */
	public void updateSearchMatchesLabel() {
		// The controls are refreshed before the text is set. The label shows a 1-based index, so
		// index 0 of 5 matches reads "1 (5)", and no matches reads "0 (0)".
		checkToolBarChanges();
		if (totalMatches > 0) {
			searchMatchesLabel.setText(String.valueOf(searchMatchIndex + 1) + " (" + String.valueOf(totalMatches) + ")");
		} else {
			searchMatchesLabel.setText("0 (0)");
		}
	}

	/**
	 * Tests if the search pattern is a valid regular expression if it is specified
	 * as such.
	 * 
	 * @return If the search pattern is a valid regular expression
	 */
	public boolean isRegexSearchPatternValid() {
		// With regex off or a blank field this always returns true, so plain text patterns are
		// never marked invalid here.
		if (regex && !isSearchPatternEmpty()) {
			try {
				Pattern.compile(searchTextField.getText());
			} catch (PatternSyntaxException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests if the search pattern is empty or contains only whitespace.
	 * 
	 * @return If the search pattern is empty
	 */
	public boolean isSearchPatternEmpty() {
		// isBlank treats whitespace-only text as empty, so "   " cannot be searched.
		return searchTextField.getText().isBlank();
	}

	/**
	 * Tests if the search pattern is not empty and a valid regular expression if it
	 * is specified as such.
	 * 
	 * @return If the search pattern is valid
	 */
	public boolean isSearchPatternValid() {
		return (!isSearchPatternEmpty() && isRegexSearchPatternValid());
	}
	
	/**
	 * Sets the given color as the search text field background color.
	 * 
	 * @param backgroundColor
	 */
	public void setSearchTextFieldColor(Color backgroundColor) {
		searchTextField.setBackground(backgroundColor);
		
	}

}
