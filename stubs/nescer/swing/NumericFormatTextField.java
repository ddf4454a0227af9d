// Stand-in for the maker's library nescer.swing (not served by any registry): only the members brimevel calls.
package nescer.swing;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Campo de texto para numeros enteros con un patron de DecimalFormat.
 */
public class NumericFormatTextField extends javax.swing.JFormattedTextField {

    private DecimalFormat formato = new DecimalFormat("#");

    public void setFormat(String pattern) {
        formato = new DecimalFormat(pattern);
    }

    /**
     * El texto como entero largo, o null si no es un numero completo.
     */
    public Long getLngValue() {
        String texto = getText().trim();
        ParsePosition pos = new ParsePosition(0);
        Number n = formato.parse(texto, pos);
        return n == null || texto.isEmpty() || pos.getIndex() != texto.length() ? null : n.longValue();
    }
}
