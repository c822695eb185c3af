package help;

import core.AbstractGui;
import core.ApplicationGui;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.io.SizeInputStream;
import org.icepdf.core.pobjects.Document;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.ViewModel;
import org.icepdf.ri.common.print.PrintHelper;
import org.icepdf.ri.common.print.PrinterTask;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;

import toolbars.HelpToolBar;

/**
 * The helpPdfReader class is the class used to read a pdf document corresponding to the help manual of the application.
 */
public class HelpPdfReader extends SwingController {
    /** The name of the pdf file dedicated to the help manual. */
    public static final String HELP_MANUAL_FILE_NAME = "helpManual.pdf";

    // The toolbar dedicated to the help manual.
    private HelpToolBar helpToolBar;

    //Outlines components.
    private JTree outlinesTree;
    private JScrollPane outlinesScrollPane;

    // Listeners for printing activity.
    private ProgressMonitor printProgressMonitor;
    private Timer printActivityMonitor;

    // Boolean to know if a document is opened or not.
    protected boolean helpDocumentOpened = false;
    
    /**
     * The constructor of the helpPdfReader class.
     * Creates, complete and initializes the different components of the help pdf document reader.
     */
    public HelpPdfReader() {
        // Call of the super class constructor.
        super();
        
        // Creates a view model and view controller add change listeners to messages.
        viewModel = new ViewModel();
        documentViewController = new DocumentViewControllerImpl(this);
        // getDocumentSearchController casts this field to HelpSearchController, so it must keep
        // being created as one here.
        documentSearchController = new HelpSearchController(this);
        documentViewController.addPropertyChangeListener(this);
        getDocumentViewController().setAnnotationCallback( 
                new MyAnnotationCallback(getDocumentViewController()));

        // Creates the outline components.
        outlinesTree = new HelpOutlinesTree();
        outlinesScrollPane = new JScrollPane(outlinesTree);
        // Registers the tree and its scroll pane as the controller's outline view.
        this.setOutlineComponents(outlinesTree, outlinesScrollPane);
    }

    //----------------------------------------------------- Getters and setters
    
    /**
     * Getter of the helpToolBar attribute.
     * @return A reference to the help toolbar of the help manual pdf reader.
     */
    public HelpToolBar getHelpToolBar(){
        return helpToolBar;
    }

    /**
     * Setter of the helpToolBar attribute.
     * @param toolbar - The help toolbar associated to the help manual pdf reader.
     */
    public void setHelpToolBar(HelpToolBar toolbar){
        helpToolBar = toolbar;
    }

    @Override
    public HelpSearchController getDocumentSearchController() {
        return (HelpSearchController) documentSearchController;
    }

   /**
    * True if a help document is opened, false otherwise.
    * @return True if a help document is opened, false otherwise.
    */
    public boolean isHelpDocumentOpened() {
        return helpDocumentOpened;
    }

    /**
     * Opens the PDF at the given location, or does nothing when it is null. Loading runs on a
     * SwingWorker and the view is set up on the event dispatch thread. On any failure the document
     * field is reset to null, so openHelpManual, which only opens when it is null, can try again.
     */
    public void openDocument(URL location, String contextualHelpWord){
        if (location != null){
            // The handling to open a document corresponds roughly to the method
            // with the same name in the SwingController class
            if (document!= null){
                // Any document already shown is closed before the field is replaced.
                closeDocument();
            }
            // Shows the wait cursor while the document is loading.
            setDisplayTool(51);
            document = new Document();
            try{
                URLConnection urlConnection = location.openConnection();
                // URLConnection returns -1 when the length is unknown; the value is only passed on
                // to SizeInputStream.
                int size = urlConnection.getContentLength();

                // Creates a swing worker to read the help manual in the background.
                SwingWorker<Object, Void> worker = new SwingWorker<Object, Void>() {
                    // Kept as a field so the error handling in done can close it.
                    InputStream in = null;

                    @Override
                    protected Object doInBackground() throws Exception {
                        // Opens the help manual pdf file.
                        in = new BufferedInputStream(new SizeInputStream(urlConnection.getInputStream(), size));
                        return null;
                    }

                    @Override
                    protected void done() {
                        try{
                            // Reads the help manual and display it.
                            String pathOrURL = location.toString();
                            in = new BufferedInputStream(new SizeInputStream(urlConnection.getInputStream(), size));
                            document.setInputStream(in, pathOrURL);
                            setupSecurityHandler(document, documentViewController.getSecurityCallback());

                            // done already runs on the event dispatch thread; invokeLater defers
                            // the view setup until the current event has finished.
                            SwingUtilities.invokeLater(() -> {
                                commonNewDocumentHandling(location.getPath());
                                setDisplayTool(1);
                                setPageViewMode(2, true);
                                setPageFitMode(4, true);

                                // Set only after a successful load, inside the event-thread task.
                                helpDocumentOpened = true;
                                // helpToolBar must have been set with setHelpToolBar before a
                                // document is opened, since it is used here, in showPage, in
                                // updateDocumentView and in print.
                                helpToolBar.documentOpened();

                                // Display the first page or go to the page corresponding to the contextual keyword search.
                                if (contextualHelpWord == null)
                                    setFirstPage();
                                else 
                                    helpToolBar.doContextualSearch(contextualHelpWord);
                            });
                            
                        } catch (IOException ex){
                            if (in != null){
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    AbstractGui.showErrorMessage(e.getMessage(), "IO error while opening the help manual");
                                }
                            }
                            // The document is closed and then cleared, so a later openHelpManual
                            // call opens it again.
                            closeDocument();
                            document = null;
                        } catch (PDFSecurityException e) {
                            document = null;
                            AbstractGui.showErrorMessage(e.getMessage(), "Security error while opening the help manual");
                        } catch (Exception e) {
                            document = null;
                            AbstractGui.showErrorMessage(e.getMessage(), "Exception while opening the help manual");
                        }
                    }
                };

                worker.execute();
            }
            catch (Exception e){
                document = null;
                AbstractGui.showErrorMessage(e.getMessage(), "Exception while opening the help manual");
            }
        }
    }

    /**
     * Open the help manual pdf file at the method location.
     * @param contextualHelpWord - The word used for a contextual help. It is set to null if no search has to take place.
     */
    public void openHelpManual(String contextualHelpWord){
        // If the document is already opened, do nothing.
        if (document == null){
            // Gets a URL to the help manual pdf file and open it.
            URL helpManualFilePath = ApplicationGui.class.getResource("/" + HelpPdfReader.HELP_MANUAL_FILE_NAME);
            // getResource returns null when the file is not on the class path, and openDocument
            // then does nothing.
            openDocument(helpManualFilePath, contextualHelpWord);
        }
    }

    @Override
    public void updateDocumentView() {
        // Common procedures to update the document view and check the toolbar aspect with the help toolbar.
        super.updateDocumentView();
        helpToolBar.checkToolBarChanges();
    }

    /**
     * Give the total number of pages of the help manual.
     * @return The total number of pages of the help manual
     */
    public int getNumberOfPages(){
        // Requires an open document.
        return getPageTree().getNumberOfPages();
    }

    @Override
    public void showPage(int nPage) {
        // Common procedures to show the nPage page plus checking the toolbar aspect with the help toolbar.
        super.showPage(nPage);
        helpToolBar.checkToolBarChanges();
    }

    /** 
     * Shows the first page of the help manual document.
     * It corresponds to the default case.
     */
    public void setFirstPage(){
        // Calls the super.show page for the number 0, then scrolls it to the top part of the page.
        showPage(0);
        JScrollBar verticalScrollBar = getHelpScrollPane().getVerticalScrollBar();
        // showPage(0) does not reset the vertical position, so the view is scrolled to the top of
        // the first page.
        verticalScrollBar.setValue(verticalScrollBar.getMinimum());
    }

    /**
     * Give a reference to the JScrollPane containing the help manual pages.
     * @return A reference to the JScrollPane containing the help manual pages.
     */
    public JScrollPane getHelpScrollPane(){
        // Assumes the view container is a JScrollPane.
        return (JScrollPane) getDocumentViewController().getViewContainer();
    }

    /**
     * Give a reference to the JScrollPane containing the contents tree of the help manual pdf file.
     * @return A reference to the JScrollPane containing the contents tree of the help manual pdf file.
     */
    public JScrollPane getOutlineScrollPane(){
        return this.outlinesScrollPane;
    }

    /**
     * Saves the help manual through a file dialog.
     * @return True if the help manual is saved, false otherwise.
     */
    public boolean saveHelpManualAs()  {
        // Chooses the file where to save the help manual.
        FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF Files", "pdf");
        File selectedFile = AbstractGui.selectFilteredFile(AbstractGui.applicationGui.getCircuitFileDirectory(), HELP_MANUAL_FILE_NAME, 
                AbstractGui.FileSelectionModes.SAVE_FILE, filter);
        
        // If no file is selected, just exit the method.
        if (selectedFile == null)
            return false;
        
        // Tries to save the help manual.
        try{
            // Save the file.
            try(OutputStream stream = new BufferedOutputStream(new FileOutputStream(selectedFile))){
                // Writes the document currently loaded in the reader.
                this.document.saveToOutputStream(stream);
                stream.flush();
            }
            
            return true;
        } catch (IOException ex) {
            AbstractGui.showErrorMessage(ex.getMessage(), "Exception while saving the help manual");
            return false;
        }  
    }

    @Override
    public void print(boolean withDialog) {
        // This method is the same than in the super class but disable the printing button
        // while printing to avoid starting a new printing while printing.

        // Disables the printing button.
        helpToolBar.setPrintButtonEnabled(false);

        // Use a new thread for the printing to avoid the main thread being blocked.
        Runnable runner = () -> initialisePrinting(withDialog, null);
        // Printing runs on its own thread; startBackgroundPrinting later treats this thread as the
        // printing thread it monitors.
        Thread t = new Thread(runner);
        t.setPriority(Thread.NORM_PRIORITY);
        t.start();
    }
    
    /**
     * Method used to initiate the printing from a new thread to avoid
     * tight Swing threading
     *
     * @param showDialog flag to display the print dialog menu
     * @param printerName The name of a printer installed on this machine.
     */
    private void initialisePrinting(boolean showDialog, String printerName) {
        boolean canPrint = havePermissionToPrint();

        // Do not go further if the user does not have the permission to print.
        if (!canPrint){
            // print disabled the button before starting this thread, so every early exit must
            // enable it again.
            helpToolBar.setPrintButtonEnabled(true);
            return;
        }

        // Stores the current icon for the pointer and change the pointer to a WAIT_CURSOR.
        int documentIcon = getDocumentViewToolMode();
        try {
            SwingUtilities.invokeLater (() -> setDisplayTool(51));

            // get print helper for settings
            PrintHelper printHelper = viewModel.getPrintHelper();

            // create a new PrintHelper if needed.
            if (printHelper == null) {
                // On the first print there are no earlier settings, so the media size is guessed
                // from the document.
                MediaSizeName mediaSizeName = PrintHelper.
                        guessMediaSizeName(document);
                printHelper = new PrintHelperNoAnnotations (
                        documentViewController.getViewContainer(),
                        getPageTree(),
                        documentViewController.getRotation(),
                        mediaSizeName,
                        PrintQuality.NORMAL);
                        
                        
            } 
            // reuse previous PrintHelper instance
            else { 
                // The previous helper's attribute sets are passed on so settings chosen in an
                // earlier print dialog are kept.
                printHelper = new PrintHelperNoAnnotations (
                        documentViewController.getViewContainer(),
                        getPageTree(),
                        documentViewController.getRotation(),
                        printHelper.getDocAttributeSet(),
                        printHelper.getPrintRequestAttributeSet());
            }
            viewModel.setPrintHelper(printHelper);

            // configure the print helper printer setting from user.
            // in other words, user clicks print icon then uses the dialog
            if (printerName != null) {
                // print always passes null, so on that path the printer comes from the dialog or
                // the defaults.
                printHelper.setPrinter(printerName);
            }

            // show the printer dialog
            canPrint = printHelper.setupPrintService(
                    0, document.getNumberOfPages() - 1,
                    viewModel.getPrintCopies(),
                    viewModel.isShrinkToPrintableArea(),
                    showDialog);

            // start the printer if needed.
            if (canPrint){
                // Start background printing.
                startBackgroundPrinting(printHelper);
            }
            else{
                // The print dialog was declined, so no printing starts and the button is enabled
                // again here.
                helpToolBar.setPrintButtonEnabled(true);
            }
        } finally {
            // Runs even if setup throws, so the pointer never stays as the wait cursor.
            SwingUtilities.invokeLater(() -> setDisplayTool(documentIcon));
        }
    }

    /**
     * To do the printing in background while having a progression window.
     * @param printHelper The PrintHelper object generated with the user's printing settings.
     */
    private void startBackgroundPrinting(PrintHelper printHelper){
        // Opens a new ProgressMonitor dialog.
        SwingUtilities.invokeLater(() -> 
            printProgressMonitor = new ProgressMonitor(AbstractGui.applicationGui,
                        messageBundle.getString("viewer.dialog.printing.status.start.msg"),
                        "", 1,  printHelper.getNumberOfPages())
        );
        
        // The current thread is the printing thread, monitored by the timer below.
        Thread printingThread =  Thread.currentThread();

	    final PrinterTask printerTask = new PrinterTask(printHelper, this);
        // javax.swing.Timer fires on the event dispatch thread, here every 250 ms, to poll the
        // print helper for progress.
        printActivityMonitor =  new Timer(250, event -> {
            int limit = printHelper.getNumberOfPages();
            int current = printHelper.getCurrentPage();
            // The page index is zero-based, so it is shown one-based. For example, current 0 with
            // limit 12 gives "1" and "12".
            Object[] messageArguments = {String.valueOf(current + 1), String.valueOf(limit)};
            MessageFormat formatter = new MessageFormat(messageBundle.getString(
                    "viewer.dialog.printing.status.progress.msg"));
            
            SwingUtilities.invokeLater(() -> {
                // The monitor is created by the task queued at the start of this method, which is
                // ahead of the one starting this timer, so it exists by the first tick.
                printProgressMonitor.setProgress(current);
                printProgressMonitor.setNote(formatter.format(messageArguments));
            });
            
            // We check if the printing has finished or if the operation has been cancelled.
            if (!printingThread.isAlive() || printProgressMonitor.isCanceled()) { // Printing finished or cancelled.
                // The same path runs when the user presses Cancel in the progress dialog and when
                // the printing thread has already ended.
                printerTask.cancel();
                printingThread.interrupt();
                
                SwingUtilities.invokeLater(() -> {
                    printProgressMonitor.close();
                    printActivityMonitor.stop();
                    
                    // Printing is finished, so we enable back the print button on a printActivityMonitor action 
                    // to avoid pressing several times the print button during printing.
                    helpToolBar.setPrintButtonEnabled(true);
                });
            }
        });

        //  Launches the printing thread and the progression monitor thread.
        SwingUtilities.invokeLater(() -> printActivityMonitor.start());
        // Printing blocks this thread until it ends; the timer detects that end through isAlive on
        // this thread.
        printerTask.run();
    }
}
