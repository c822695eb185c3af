package simGuis;

import core.AbstractGui;
import core.Element;
import core.Globals;

import extensions.memories.ModuleExtensionMemory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
* This class implements a table panel to show memories contents. 
 */

public class MemoryTablePanel extends JPanel {
   
   /** Number of columns for glued data columns of the memory table. */
   public static final int DATA_N_COLUMNS = 16;
   
   // addressableMemory which memory are being displayed
   protected ModuleExtensionMemory memory;

   // memory table components
   private JScrollPane jScrollPane;
   private MemoryTable memTable;

   /**
    * Builds GUI to view/edit addr memory.
    * <p>
    * @param addrMemory memory to be displayed in panel
    */
   public MemoryTablePanel( ModuleExtensionMemory addrMemory) {

      // The memory is given a link back to this panel before the table is built.
      addrMemory.setMemoryTablePanel( this);

      memory = addrMemory;

      jScrollPane = new JScrollPane();
      setLayout( new BorderLayout());
      memTable = new MemoryTable( addrMemory);
      jScrollPane.setViewportView( memTable);
      add( jScrollPane, BorderLayout.CENTER);
   }
   
   public void reset() {
      if ( memTable != null) 
         memTable.reset(); 
   }

   public void refresh() {
      if ( memTable != null) 
         memTable.refresh();
   }

   public void refreshRow( int row) {
      if ( memTable != null) 
         memTable.refreshRow( row);
   }

   /** Memory table class. It includes the table model. */
   @SuppressWarnings("serial")
   public class MemoryTable extends JTable {

      private ModuleExtensionMemory addressableMemory;

      /** Memory table model. */
      private MemoryTableModel memTableModel;

      /**
       * Creates a memory table panel with addr memory contents.
       * 
       * <p>
       * @param addrMemory memory to be displayed
       */
      public MemoryTable( ModuleExtensionMemory addrMemory) {
         addressableMemory = addrMemory;

         // With auto-resize off, column widths stay as setColumnsWidth sets them.
         setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
         getTableHeader().setReorderingAllowed( false);
         getTableHeader().setResizingAllowed( false);
         setCellSelectionEnabled( true);
         setIntercellSpacing( new Dimension( 0, 0));
         setShowGrid( false);
         setRowHeight( getFontMetrics( getFont()).getHeight());
         
         configureEnclosingScrollPane();
         
         reset();
      }

      /** Makes the table width follow the viewport width. */
      @Override
      public boolean getScrollableTracksViewportWidth() {
         // Together with AUTO_RESIZE_OFF, the table width still follows the viewport width.
         return true;
      }

      /** Resets memory table panel. */
      public void reset() {
         // A new model makes the table rebuild its columns, so widths, editors and renderers must
         // be applied again right after.
         memTableModel = new MemoryTableModel( addressableMemory);
         setModel( memTableModel);
         memTableModel.setColumnsWidth( this);
      }

      /** Refreshes memory table model. */
      public void refresh() {
         memTableModel.fireTableDataChanged();
      }

      /**
       * Refreshes the specified memory row.
       * <p>
       * @param row row to be refreshed
       */
      public void refreshRow( int row) {
         // Rows outside the model are ignored, so callers may pass any address-derived row.
         if ( row >= 0 && row < memTableModel.getRowCount())
            memTableModel.fireTableRowsUpdated( row, row);
      }
   }

   /**
    * Computed when the class is first loaded, so AbstractGui.applicationGui must already exist by
    * then.
    */
   protected static final int MIN_COLUMN_WIDTH_PIXELS = AbstractGui.applicationGui.realComponentSize( 10);

   /** Memory table model class. */
   @SuppressWarnings("serial")
   public class MemoryTableModel extends AbstractTableModel {

      /** Middle dot char, to be printed on non printable ASCII characters. */
      private static final String MIDDLE_DOT = "\u00b7";
      
      private static final int MAX_VISIBLE_LINES = 32;

      /** Memory associated with model. */
      private ModuleExtensionMemory addressableMemory;

      /** Table column names. */
      private String[] columnNames;

      /** Table model rows count. */
      private int nRows;

      /** Maximum memory address. */
      private int maxAddress;

      /** Number of bits in addressableMemory address. */
      private int addressNBits;
      
      /** Data number of bits. */
      private int dataColumnNBits;
      
      /** Data number of hexadecimal digits. */
      private int dataColumnNHexDigits;

      /** Data column number of characters. */
      private int dataColumnNChars;

      /**
       * Creates a memory table model associated to the specified memory.
       * <p>
       * @param addrMemory memory to be displayed
       */
      public MemoryTableModel( ModuleExtensionMemory addrMemory) {
         // Row count, address range and column widths are fixed here. After the memory's sizes
         // change, reset must be called to build a new model.
         addressNBits = addrMemory.getAddressNBits();
         
         // get the maximum address, according with the address bus width
         maxAddress = Globals.maxValueNBits( addressNBits);

         addressableMemory = addrMemory;
         dataColumnNBits = addrMemory.getWordPartNBits();
         dataColumnNHexDigits = AbstractGui.getRequiredHexadecimalDigits( dataColumnNBits);
         // Two hex digits per character. A 16-bit word is 4 digits and 2 characters; a 12-bit word
         // is 3 digits and still 2 characters.
         dataColumnNChars = (int) Math.ceil( dataColumnNHexDigits / 2d);

         // glued data is showed in 16 columns
         nRows = 1 << Math.max( 0, addressNBits - Globals.log2floor( DATA_N_COLUMNS));
         // Layout: address, 16 hex columns, 1 spacer, then 16 ASCII columns, for 34 columns.
         columnNames = new String[DATA_N_COLUMNS * 2 + 2];
         columnNames[0] = "Address";
         for ( int i = 1; i <= DATA_N_COLUMNS; i++)
            columnNames[i] = AbstractGui.toHexString( i - 1);
         columnNames[DATA_N_COLUMNS + 1] = " ";
         for ( int i = DATA_N_COLUMNS + 2; i < DATA_N_COLUMNS * 2 + 2; i++)
            columnNames[i] = AbstractGui.toHexString( i - DATA_N_COLUMNS - 2);
      }

      @Override
      public String getColumnName( int col) {
         return columnNames[col];
      }

      /** Returns the number of memory table rows. */
      @Override
      public int getRowCount() {
         return nRows;
      }

      /**
       * Returns the number of memory table columns.
       */
      @Override
      public int getColumnCount() {
         return DATA_N_COLUMNS * 2 + 2;
      }

      @Override
      public Object getValueAt( int row, int col) {
         int value;

         // first column shows the row address in hexadecimal
         if ( col == 0) 
            return AbstractGui.toHexString( row * DATA_N_COLUMNS, addressNBits, false);

         // remaining DATA_N_COLUMNS columns show the memory contents in hexadecimal format
         else if ( col <= DATA_N_COLUMNS) {
            // Cells past the top address show blank text and are never read from memory.
            if ( addressOf( row, col) > maxAddress)
               return " "; 
            value = addressableMemory.getValue( addressOf( row, col), 1, true);

            return AbstractGui.toHexString( value, dataColumnNBits);
         }
         // one column after memory data columns as space between ones
         else if ( col == DATA_N_COLUMNS + 1)
            return " ";
         else { // show the memory data as ascii chars
            // Moves an ASCII column onto the matching hex column: column 18 becomes 1, the same
            // address as data column 1.
            col -= ( DATA_N_COLUMNS + 1);
            if ( addressOf( row, col) > maxAddress)
               return " "; 
            value = addressableMemory.getValue( addressOf( row, col), 1, true);
            
            String str;
            
            str = "";
            // one char per data byte, the lowest byte is the rightmost char
            for ( int i = 0; i < dataColumnNChars ; i++) {
               // Characters are built from the low byte up and prepended. 0x4142 with 2 characters
               // gives "AB".
               char c = (char) (value & 0b11111111); 
               str = ( isPrintableAscii( c)? String.valueOf( c) : MIDDLE_DOT) + str;
               value >>>= 8;
            }
            
            return str;
         }
      }

      /** Computes an address from its position in memory table. */
      public int addressOf( int row, int col) {
         // Data columns start at 1, so row 2, column 5 is address 2 * 16 + 5 - 1 = 36.
         return (row * DATA_N_COLUMNS + col - 1);
      }

      /**
       * Checks if a cell is editable (only if it is data memory cells).
       * 
       * <p>
       * @param row table row
       * @param col table column
       */
      @Override
      public boolean isCellEditable( int row, int col) {
         // Only the address column and the spacer column are read-only; hex and ASCII cells can be
         // edited.
         return !(col == 0 || col == DATA_N_COLUMNS + 1);
      }

      /**
       * Sets a table cell.
       * <p>
       * @param value new cell value
       * @param row table row
       * @param col table column
       */
      @Override
      public void setValueAt( Object value, int row, int col) {
         if ( col <= DATA_N_COLUMNS) {
            if ( addressOf( row, col) > maxAddress)
               return;
            try {
                  // The text is read as hexadecimal. Text that cannot be parsed is ignored and
                  // memory stays unchanged.
                  addressableMemory.setValue( addressOf( row, col), 1, Integer.parseInt( value.toString(), 16), true);
                  Element.getApplicationController().notifyPollingOccurrence();
            }
            catch ( NumberFormatException e) {}
         }
         else {
            // Same address shift as in getValueAt for the ASCII columns.
            if ( addressOf( row, col - ( DATA_N_COLUMNS + 1)) > maxAddress)
               return;
            String str;
            int hexValue;
            
            str = value.toString();
            hexValue = 0;
            // pack the chars into one value, the first char in the highest byte
            for ( int i = 0; i < dataColumnNChars; i++) {
               hexValue <<= 8;
               hexValue += str.charAt( i);
            }
            addressableMemory.setValue( addressOf( row, col - ( DATA_N_COLUMNS + 1)), 1, hexValue, true);
         }
         // Both the edited cell and its twin column are refreshed, so the hex and ASCII views stay
         // in step.
         fireTableCellUpdated( row, col);
         fireTableCellUpdated( row, col <= DATA_N_COLUMNS ? col + ( DATA_N_COLUMNS + 1) : col - ( DATA_N_COLUMNS + 1));
      }

      /**
       * Returns data number of hexadecimal digits.
       * <p>
       * @return data number of hexadecimal digits
       */
      public int getDataColumnNHexDigits() {
         return dataColumnNHexDigits;
      }
      
      /**
       * Checks if the specified character is printable by the ascii protocol.
       * <p> 
       * @param c char to be checked
       * <p> 
       * @return true if is printable and false if not
       */
      protected boolean isPrintableAscii( char c) { 
         // control characters are not printable
         return !Character.isISOControl( c);
      }

      /**
       * Set up memory table model columns.
       * <p>
       * @param memTable table associated with memory table model
       * @param i column number
       * @param prefWidth column preferred width
       * @param aMinWidth column minimum width
       * @param aCellEditor column cell editor
       * @param aCellRenderer column cell renderer
       */
      public int setupColumn( MemoryTable memTable, int i, int prefWidth, int aMinWidth, TableCellEditor aCellEditor, 
                              TableCellRenderer aCellRenderer) {
         TableColumn column;

         column = memTable.getColumnModel().getColumn( i);
         column.setCellRenderer( aCellRenderer);
         column.setPreferredWidth( prefWidth);
         column.setMinWidth( aMinWidth);
         if ( aCellEditor != null)
            column.setCellEditor( aCellEditor);
            
         // The 5 extra pixels per column are added to the viewport width that setColumnsWidth adds
         // up.
         return ( prefWidth + 5);
      }

      /**
       * Sets memory table columns width.
       * <p>
       * @param memTable table associated with memory table model
       */
      public void setColumnsWidth( MemoryTable memTable) {
         NumberField addrFieldValue;
         CharField asciiFieldValue;
        
         // create the hexadecimal and ascii text fields used to edit the data columns
         addrFieldValue = new NumberField( 0, 16, dataColumnNHexDigits, SwingConstants.CENTER);
         asciiFieldValue = new CharField( dataColumnNChars, SwingConstants.CENTER);

         // create data used in JTable objects
         DefaultCellEditor hexCellEditor = new DefaultCellEditor( addrFieldValue);
         DefaultCellEditor asciiCellEditor = new DefaultCellEditor( asciiFieldValue);
         DefaultTableCellRenderer centerCellRenderer = new DefaultTableCellRenderer();
         centerCellRenderer.setHorizontalAlignment( SwingConstants.CENTER);
         int charWidth;

         // Widths use the width of 'W', a wide glyph, as one character cell.
         charWidth = getFontMetrics( getFont()).charWidth( 'W');

         // set up address column
         int viewWidth = 0;
         viewWidth += setupColumn( memTable, 0, 6 * charWidth, MIN_COLUMN_WIDTH_PIXELS, null, centerCellRenderer);
         // set up DATA_N_COLUMNS columns for displaying contents of memory
         for ( int i = 1; i <= DATA_N_COLUMNS; i++)
            viewWidth += setupColumn( memTable, i, dataColumnNHexDigits * charWidth, MIN_COLUMN_WIDTH_PIXELS, hexCellEditor,
                            centerCellRenderer);
         // set space between DATA_N_COLUMNS main columns
         viewWidth += setupColumn( memTable, DATA_N_COLUMNS + 1, 2 * charWidth, MIN_COLUMN_WIDTH_PIXELS, null, centerCellRenderer);
         // set up DATA_N_COLUMNS columns for the data displayed as ASCII chars
         for ( int i = DATA_N_COLUMNS + 2; i < DATA_N_COLUMNS * 2 + 2; i++)
            viewWidth += setupColumn( memTable, i, dataColumnNChars * charWidth, MIN_COLUMN_WIDTH_PIXELS, asciiCellEditor,
                            centerCellRenderer);
         // set up preferred scrollable JTable viewport size
         int viewHeight = AbstractGui.applicationGui.realComponentSize(
                             getFontMetrics( getFont()).getHeight()) * Math.min( MAX_VISIBLE_LINES, getRowCount());
         // limit the viewport height to a specified ratio of the screen height
         viewHeight = Math.min( viewHeight, 
               Math.round( 0.7f * (float) Element.getApplicationController().getApplicationGui().getApplicationGuiScreenBounds().getHeight()));
         memTable.setPreferredScrollableViewportSize( new Dimension( viewWidth, viewHeight));
      }
   }
}
