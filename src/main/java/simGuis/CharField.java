package simGuis;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field for a fixed number of characters, for example the ASCII view of a memory word. At
 * most that many characters can be typed, and the text read back always has exactly that length.
 */
@SuppressWarnings("serial")
public class CharField extends JTextField {

   public CharField(int nChars, int horizontalAlignment) {
      // The column count is also the character limit used by the filter and by getText.
      super(nChars);
      setHorizontalAlignment(horizontalAlignment);
      ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {

         @Override
         public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
            // Inserts go through replace, so the length check lives in one place.
            replace(fb, offset, 0, text, attrs);
         }

         @Override
         public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // The length after the edit is the current length, minus the replaced span, plus the
            // new text. With 2 columns holding "AB", replacing one character with "C" gives 2 - 1
            // + 1 = 2, which is allowed. Null text is a pure removal and always passes.
            if (text != null && fb.getDocument().getLength() - length + text.length() > getColumns()) {
               UIManager.getLookAndFeel().provideErrorFeedback(CharField.this);
               return;
            }
            super.replace(fb, offset, length, text, attrs);
         }
      });
   }

   /**
    * Pads the text with spaces up to the number of characters, so "A" in a 2-character field
    * reads as "A ".
    */
   @Override
   public String getText() {
      StringBuilder text = new StringBuilder(super.getText());
      while (text.length() < getColumns()) {
         text.append(' ');
      }
      return text.toString();
   }
}
