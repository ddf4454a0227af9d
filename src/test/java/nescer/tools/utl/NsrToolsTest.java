package nescer.tools.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The NsrTools rules the printed documents, prices and credit terms rest on.
 */
public class NsrToolsTest {

    @Test
    public void montoEnLetrasLlevaLaMonedaTalCual() {
        // CajaVentaForm swaps the currency by replacing "quetzales" in the text.
        assertEquals("mil quinientos veintiún quetzales con 50/100", NsrTools.getLetterOfNumber(1521.5, "quetzales"));
        assertEquals("dos millones trescientos uno con 07/100", NsrTools.getLetterOfNumber(2000301.07));
    }

    @Test
    public void redondeoADecimales() {
        assertEquals(33.33, NsrTools.getDoubleValue(Double.toString(100.0 / 3), 2), 0);
        assertEquals(-4.0, NsrTools.getDoubleValue("-3.5", 0), 0);
        assertEquals(1.0E-4, NsrTools.getDoubleValue("1.0E-4", 4), 0);
        assertEquals(12.25, NsrTools.roundMultiple(12.26, 0.25), 1e-9);
    }

    @Test
    public void nitConDigitoVerificador() {
        assertTrue(NsrTools.isValidNit("1234567-9"));
        assertTrue(NsrTools.isValidNit("6-K"));
        assertTrue(NsrTools.isValidNit("CF"));
        assertFalse(NsrTools.isValidNit("12345678"));
        assertFalse(NsrTools.isValidNit(""));
    }

    @Test
    public void diferenciaDeDiasDeCalendario() {
        Calendar venta = new GregorianCalendar(2024, Calendar.FEBRUARY, 27, 23, 0);
        Calendar vence = new GregorianCalendar(2024, Calendar.MARCH, 2, 1, 0);
        assertEquals(4, NsrTools.getDaysDiff(venta.getTime(), vence.getTime()));
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        // An overdue date gives a positive value.
        assertEquals(1, NsrTools.getDaysDiff(ayer.getTime()));
    }
}
