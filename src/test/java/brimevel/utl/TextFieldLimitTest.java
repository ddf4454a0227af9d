/*
 * With a limit of 5, "abc" fits, "def" (6 in all) is dropped whole, and "de" fills exactly 5.
 */
package brimevel.utl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextFieldLimitTest {

    @Test
    public void anInsertionPastTheLimitIsDroppedWhole() throws Exception {
        TextFieldLimit doc = new TextFieldLimit(5);
        doc.insertString(0, "abc", null);
        doc.insertString(3, "def", null);
        doc.insertString(3, "de", null);
        assertEquals("abcde", doc.getText(0, doc.getLength()));
    }
}
