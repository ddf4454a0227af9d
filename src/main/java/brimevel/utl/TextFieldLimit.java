/*
 * A text document that caps its total length and can turn inserted text into upper case first; an
 * insertion that would pass the cap is dropped as a whole.
 */
package brimevel.utl;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TextFieldLimit extends PlainDocument {

    private int limit;
    private boolean toUppercase = false;

// constructor
    public TextFieldLimit(int limit) {
        super();
        this.limit = limit;
    }

// constructor
    public TextFieldLimit(int limit, boolean upper) {
        super();
        this.limit = limit;
        toUppercase = upper;
    }

// inserts the text only if the document stays within the limit
    @Override
    public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException {
        // Converting before the length check means the check counts the converted text, because
        // toUpperCase can lengthen it, as with "ß" becoming "SS".
        if (toUppercase) {
            str = str.toUpperCase();
        }
        // With a limit of 5 and "abc" present, inserting "xyz" gives 6 and is rejected, while "xy"
        // gives exactly 5 and is kept.
        if (getLength() + str.length() > limit) {
            return;
        }

        super.insertString(offs, str, a);
    }
}
