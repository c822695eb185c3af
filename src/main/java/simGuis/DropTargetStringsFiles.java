package simGuis;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class represents a drop target which accept both Strings and Files drag
 * and drops. To drop Strings the class uses the DataFlavor.stringFlavor and to
 * Files it uses the DataFlavors.javaFileListFlavor.
 *
 */
@SuppressWarnings("serial")

public abstract class DropTargetStringsFiles extends DropTarget {

   /**
    * Null when built without a filter; filterAccepts then accepts every file.
    */
   private FileNameExtensionFilter fileFilter;
   private File fileDropped;
   private String stringDropped;
   /**
    * Set only by dragEnter. dragOver and drop read it, so both follow the decision made when the
    * drag entered.
    */
   private boolean dragAccepted;

   /**
    * Accepts and processes copy drag and drops Files which extension is accepted by
    * {@code filter}.
    * <p>
    * @param filter valid Files extensions filter, or null to accept any File
    */
   public DropTargetStringsFiles( FileNameExtensionFilter filter) {
      fileFilter = filter;
      stringDropped = null;
      // The target is switched on as soon as it is built, so it receives drag events without a
      // separate setActive call.
      setActive( true);
   }

   /**
    * Accepts and processes copy drag and drops of any Files type.
    */
   public DropTargetStringsFiles() {
      // The cast picks the filter constructor; null means every file passes filterAccepts.
      this( (FileNameExtensionFilter) null);
   }

   /** Processes a new drag operation. */
   @Override
   public synchronized void dragEnter( DropTargetDragEvent evt) {
      Point dropPosition;
      Transferable transferable;

      dropPosition = evt.getLocation();
      transferable = evt.getTransferable();
      try {
         // A string is tried before a file list. If the string is refused, the drag is rejected
         // and the file list is not tried.
         if ( transferable.isDataFlavorSupported( DataFlavor.stringFlavor)) {
            Object transferObject;

            transferObject = transferable.getTransferData( DataFlavor.stringFlavor);
            if ( transferObject != null && transferObject instanceof String) {
               stringDropped = (String) transferObject;
               if ( isDragAcceptable( stringDropped, dropPosition)) {
                  evt.acceptDrag( DnDConstants.ACTION_COPY);
                  dragAccepted = true;
                  
                  return;
               }
            }
         }
         else if ( transferable.isDataFlavorSupported( DataFlavor.javaFileListFlavor)) {
            Object transferObject;

            transferObject = transferable.getTransferData( DataFlavor.javaFileListFlavor);
            if ( transferObject != null && transferObject instanceof List<?>) {
               List<?> filesList;

               filesList = (List<?>) transferObject;
               if ( !filesList.isEmpty() && filesList.get( 0) instanceof File) {
                  // Only the first file of a multi-file drag is kept and checked; the others are
                  // ignored.
                  fileDropped =  (File) filesList.get( 0);
                  // Directories and other non-regular files fail isFile() and are rejected before
                  // the subclass is asked.
                  if ( fileDropped != null && fileDropped.isFile() && filterAccepts( fileDropped) && isDragAcceptable( fileDropped, dropPosition)) {
                     evt.acceptDrag( DnDConstants.ACTION_COPY);
                     dragAccepted = true;

                     return;
                  }
               }
            }
         }
      }
      catch ( UnsupportedFlavorException | IOException e) {}
      // Reached when no flavor matches, the data is null or of another type, a check refuses it,
      // or reading the data throws.
      evt.rejectDrag();
      dragAccepted = false;
   }
   
   /**
    * The match ignores case and needs the extension after a dot, so filter "txt" accepts "A.TXT"
    * but not "atxt".
    */
   public boolean filterAccepts( File file) {
      if ( fileFilter == null)
         return true;
      else {
      String[] extensions; 
         extensions = fileFilter.getExtensions();
         for ( String ext: extensions) {
               if ( file.getName().toLowerCase().endsWith( "." + ext.toLowerCase()))
                  return true;
         }
         
         return false;
      }
   }

   /** This method is called while the drag operation goes on over the target. */
   @Override
   public synchronized void dragOver( DropTargetDragEvent evt) {
      if ( dragAccepted)
         evt.acceptDrag( DnDConstants.ACTION_COPY);
      else
         evt.rejectDrag();
   }

   /** This method is invoked when the drop action is performed. */
   @Override
   public synchronized void drop( DropTargetDropEvent evt) {
      if ( dragAccepted) {
         Transferable transferable;
         Point dropPosition;

         transferable = evt.getTransferable();
         dropPosition = evt.getLocation();
         // The flavors are tested in the same order as in dragEnter, so the value passed on is the
         // one that was checked there.
         if ( transferable.isDataFlavorSupported( DataFlavor.stringFlavor))
            processString( stringDropped, dropPosition);
         else if ( transferable.isDataFlavorSupported( DataFlavor.javaFileListFlavor))
            processFile( fileDropped, dropPosition);
      }
   }
   

   /**
    * Do nothing. It must be overriden in sub-classes.
    * <p>
    * @param string string dropped
    * @param position drop position
    */
   protected synchronized void processString( String string, Point position) {
   }

   /**
    * Do nothing. It must be overriden in sub-classes.
    * <p>
    * @param file file dropped
    * @param position drop position
    */
   protected synchronized void processFile( File file, Point position) {
   }

   /**
    * Sub-classes should override this method to set if a dropped String is accepted.
    * <p>
    * @param string string dropped
    * @param position drop position
    * <p>
    * @return always false
    */
   protected synchronized boolean isDragAcceptable( String string, Point position) {
      return false;
   }

   /**
    * Sub-classes should override this method to set if a dropped File is accepted.
    * <p>
    * @param file file dropped
    * @param position drop position
    * <p>
    * @return always false
    */
   protected synchronized boolean isDragAcceptable( File file, Point position) {
      return false;
   }
}
