package simGuis;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field for a number in a given radix. The user may only type digits of that radix, shown in
 * upper case, and at most as many of them as the field has columns.
 */
@SuppressWarnings("serial")
public class NumberField extends JTextField {

   private final int radix;

   /**
    * True while the program sets the text, which may then hold anything (for example spaces and a
    * "Z" for a high-impedance value) and be longer than the digit limit.
    */
   private boolean settingText;

   /**
    * The digit limit is the number of columns, so a later setColumns also changes it.
    */
   public NumberField(int value, int radix, int nDigits, int horizontalAlignment) {
      // The initial text is set before the filter is installed, so it is not checked against the
      // radix or the digit limit.
      super(Integer.toString(value, radix).toUpperCase(), nDigits);
      this.radix = radix;
      setHorizontalAlignment(horizontalAlignment);
      ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {

         @Override
         public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
            // Inserts go through replace, so typing and pasting face the same checks.
            replace(fb, offset, 0, text, attrs);
         }

         @Override
         public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // Null text is a plain removal and is never rejected.
            if (!settingText && text != null) {
               text = text.toUpperCase();
               // The whole edit is rejected when it would give too many digits or holds a
               // character that is not a digit of the radix.
               boolean accepted = fb.getDocument().getLength() - length + text.length() <= getColumns();
               for (int i = 0; accepted && i < text.length(); i++) {
                  accepted = Character.digit(text.charAt(i), NumberField.this.radix) >= 0;
               }
               if (!accepted) {
                  UIManager.getLookAndFeel().provideErrorFeedback(NumberField.this);
                  return;
               }
            }
            super.replace(fb, offset, length, text, attrs);
         }
      });
   }

   @Override
   public void setText(String text) {
      settingText = true;
      // finally clears the flag even if setText throws, so later typing is still filtered.
      try {
         super.setText(text);
      } finally {
         settingText = false;
      }
   }
}
