package simGuis;

import core.AbstractGui;
import core.ApplicationGui;
import core.Globals;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * This class implements a one-digit hexadecimal display.
 * <p>
 */
 
public class HexaDisplay extends JPanel implements Globals {

   /**
    * Segment radio buttons, indexed by their bit in the segments code.
    */
   private JRadioButton[] segments;
   private JRadioButton top, topRight, bottomRight, bottom, bottomLeft, topLeft, middle;

   /** These values are binary associated with each hexadecimal digits segments. */
   private int[] hexaDisplaySegments;

   /** 
    * Creates a HexaDisplay with the specified colors.
    * </p>
    * @param zColor digits zero off color
    * @param onColor digits on color
    */   
   public HexaDisplay( String zColor, String onColor) {
      // Absolute layout: each segment is placed by the bounds given in createSegment.
      setLayout( null);
      // Small screens use slightly larger base sizes. createSegment still scales every number
      // through realComponentSize.
      if ( ApplicationGui.isScreenSmall()) {
         // for small screens points, widths and heights must be corrected
         top = createSegment( "top", 0, 0, 65, 10);
         topRight = createSegment( "right", 55, 0, 10, 65);
         bottomRight = createSegment( "right", 55, 65, 10, 65);
         bottom = createSegment( "bottom", 0, 120, 65, 10);
         bottomLeft = createSegment( "left", 0, 65, 10, 65);
         topLeft = createSegment( "left", 0, 0, 10, 65);
         middle = createSegment( "middle", 0, 57, 65, 14);
         setPreferredSize( new AbstractGui.RealDimension( 66, 131));
      }
      else {
         top = createSegment( "top", 0, 0, 64, 10);
         topRight = createSegment( "right", 54, 0, 10, 64);
         bottomRight = createSegment( "right", 54, 64, 10, 64);
         bottom = createSegment( "bottom", 0, 118, 64, 10);
         bottomLeft = createSegment( "left", 0, 64, 10, 64);
         topLeft = createSegment( "left", 0, 0, 10, 64);
         middle = createSegment( "middle", 0, 57, 64, 14);
         setPreferredSize( new AbstractGui.RealDimension( 65, 129));
      }
      add( top);
      add( topRight);
      add( bottomRight);
      add( bottom);
      add( bottomLeft);
      add( topLeft);
      add( middle);
   
      // 7-segment and hexadecimal segments
      hexaDisplaySegments = new int[] { 0b1111110, 0b0110000, 0b1101101, 0b1111001, 0b0110011, 0b1011011, 0b1011111, 0b1110000,
                                        0b1111111, 0b1111011, 0b1110111, 0b0011111, 0b1001110, 0b0111101, 0b1001111, 0b1000111};
         
      // the HexaDisplay 7-segments are the opposite as the radio button order
      segments = new JRadioButton[ 7];
      // Index equals bit position, so setSegmentsState can shift off the lowest bit (middle)
      // first.
      segments[6] = top;
      segments[5] = topRight;
      segments[4] = bottomRight;
      segments[3] = bottom;
      segments[2] = bottomLeft;
      segments[1] = topLeft;
      segments[0] = middle; 
      // Colors are set first; clearSegments then disables every segment so each one shows the
      // zColor icon.
      reset( zColor, onColor);
   }
   
   /** 
    * Creates a HexaDisplay with a default color configuration.
    */   
   public HexaDisplay() {
      this( "Black_White", "Red");
   }

   /**
    * Changes the colors and blanks the display; the current digit is not kept.
    */
   public void reset( String zColor, String onColor) {
      changeColor( zColor, onColor);
      clearSegments();
   }

   /** Turns off all segments. */
   public void clearSegments() {
      for ( int i = 0; i < segments.length; i++) {
         segments[i].setSelected( false);
         // Disabled segments show the disabled (zColor) icon whether or not they are selected.
         segments[i].setEnabled( false);
      }
   }

   /**
    * Sets the HexaDisplay current value. 
    * <p>
    * @param value value to be set in hexadecimal
    */
   public void setState( int value) {
      // Only the low 4 bits are used, so any int is safe as an index: 0x1A shows digit A
      // (0b1110111).
      setSegmentsState( hexaDisplaySegments[value & 0b1111]);
   }
   
   /**
    * Turns on the specified segment code.
    * <p>
    * @param sevenSegmentsValue segments binary code
    */
   public void setSegmentsState( int sevenSegmentsValue) {
      for ( int i = 0; i < segments.length; i++) {
         // Enabling makes the selected icon show for lit segments and the plain icon for unlit
         // ones.
         segments[i].setEnabled( true);
         segments[i].setSelected( (sevenSegmentsValue & 1) == 1);
         // An unsigned shift, so a negative code does not fill in with ones.
         sevenSegmentsValue >>>= 1;
      }
   }

   /**
    * Creates an HexaDisplay segment.
    * <p>
    * @param position segment position (top, right, bottom, left or middle)
    * @param x segment x position
    * @param y segment y position
    * @param width segment width
    * @param height segment height
    * <p>
    * @return a new HexaDisplay segment
    */
   private JRadioButton createSegment( String position, int x, int y, int width, int height) {
      JRadioButton segment;
      
      segment = new JRadioButton();
      segment.setModel( new DefaultButtonModel());
      segment.setBounds( AbstractGui.applicationGui.realComponentSize( x),
                         AbstractGui.applicationGui.realComponentSize( y),
                         AbstractGui.applicationGui.realComponentSize( width),
                         AbstractGui.applicationGui.realComponentSize( height));
      segment.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0));
      segment.setContentAreaFilled( false);
      segment.setFocusPainted( false);
      segment.setFocusable( false);
      segment.setHorizontalAlignment( SwingConstants.CENTER);
      segment.setMargin( new Insets( 0, 0, 0, 0));
      segment.setRequestFocusEnabled( false);
      segment.setVerifyInputWhenFocusTarget( false);
      segment.setIcon( AbstractGui.applicationGui.getImageIcon( AbstractGui.BarColorIcons.getImageIconFileName( "neutral", position), true));
      segment.addMouseListener( new MouseAdapter() {
         @Override
         public void mousePressed( MouseEvent evt) {
            // Sets the pressed icon to the current look, so a click does not visibly change an
            // enabled segment.
            if ( segment.isEnabled()) {
               if ( segment.isSelected())
                  segment.setPressedIcon( segment.getSelectedIcon());
               else 
                  segment.setPressedIcon( segment.getIcon());   
            }
         }
      });
      return segment; 
   }
   
   /** 
    * Changes the segments color.
    * </p>
    * @param zColor digits zero off color
    * @param onColor digits on color
    */
   public void changeColor( String zColor, String onColor) {
      changeSegmentColor( top, "top", zColor, onColor);
      changeSegmentColor( topRight, "right", zColor, onColor);
      changeSegmentColor( bottomRight, "right", zColor, onColor);
      changeSegmentColor( bottom, "bottom", zColor, onColor);
      changeSegmentColor( bottomLeft, "left", zColor, onColor);
      changeSegmentColor( topLeft, "left", zColor, onColor);
      changeSegmentColor( middle, "middle", zColor, onColor);
   }

   private void changeSegmentColor( JRadioButton segment, String position, String zColor, String onColor) {
      segment.setDisabledIcon( AbstractGui.applicationGui.getImageIcon( AbstractGui.BarColorIcons.getImageIconFileName( zColor, position)));
      segment.setSelectedIcon( AbstractGui.applicationGui.getImageIcon( AbstractGui.BarColorIcons.getImageIconFileName( onColor, position)));
   }
}
