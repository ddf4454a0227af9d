// Stand-in for the maker's library nescer.tools (not served by any registry): only the members brimevel calls.
package nescer.tools.utl;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Map;
import javax.swing.JOptionPane;

/**
 * Utilidades estaticas: conversiones, redondeo, fechas, montos en letras y validacion de NIT.
 */
public final class NsrTools {

    private static final String[] UNIDADES = {"", "uno", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve", "diez",
        "once", "doce", "trece", "catorce", "quince", "dieciséis", "diecisiete", "dieciocho", "diecinueve", "veinte",
        "veintiuno", "veintidós", "veintitrés", "veinticuatro", "veinticinco", "veintiséis", "veintisiete", "veintiocho", "veintinueve"};
    private static final String[] DECENAS = {"", "", "", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta", "ochenta", "noventa"};
    private static final String[] CENTENAS = {"", "ciento", "doscientos", "trescientos", "cuatrocientos", "quinientos", "seiscientos",
        "setecientos", "ochocientos", "novecientos"};

    private NsrTools() {
    }

    /**
     * Entero del texto recortado; 0 para null, vacio o no numerico.
     */
    public static Integer convertInteger(String texto) {
        try {
            return Integer.valueOf(texto.trim());
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    /**
     * Como JOptionPane.showOptionDialog, pero devuelve la opcion elegida; cerrar el dialogo devuelve initial.
     */
    public static Object optionDialog(Component parent, String msg, String title, int optionType, int messageType, Object[] options, Object initial) {
        int r = JOptionPane.showOptionDialog(parent, msg, title, optionType, messageType, null, options, initial);
        return r >= 0 && options != null && r < options.length ? options[r] : initial;
    }

    /**
     * El numero del texto redondeado (HALF_EVEN) a los decimales indicados.
     */
    public static double getDoubleValue(String numero, int decimales) {
        return new BigDecimal(numero.trim()).setScale(decimales, RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * Monto en letras con la moneda tal como se recibe, p. ej. "ciento veintiún quetzales con 50/100"
     * o "un millón de quetzales con 00/100".
     */
    public static String getLetterOfNumber(double monto, String moneda) {
        BigDecimal m = BigDecimal.valueOf(monto).setScale(2, RoundingMode.HALF_UP).abs();
        long entero = m.longValue();
        int centavos = m.subtract(BigDecimal.valueOf(entero)).movePointRight(2).intValue();
        String texto = (monto < 0 ? "menos " : "") + (entero == 0 ? "cero" : enLetras(entero));
        if (moneda != null && !moneda.isEmpty()) {
            texto = apocope(texto) + (entero > 0 && entero % 1_000_000 == 0 ? " de " : " ") + moneda;
        }
        return texto + String.format(" con %02d/100", centavos);
    }

    /**
     * Monto en letras sin moneda, p. ej. "ciento veinte con 50/100".
     */
    public static String getLetterOfNumber(double monto) {
        return getLetterOfNumber(monto, null);
    }

    private static String enLetras(long n) {
        if (n >= 1_000_000) {
            long r = n % 1_000_000;
            String s = n / 1_000_000 == 1 ? "un millón" : apocope(enLetras(n / 1_000_000)) + " millones";
            return r == 0 ? s : s + " " + enLetras(r);
        }
        if (n >= 1000) {
            long r = n % 1000;
            String s = n / 1000 == 1 ? "mil" : apocope(enLetras(n / 1000)) + " mil";
            return r == 0 ? s : s + " " + enLetras(r);
        }
        if (n == 100) {
            return "cien";
        }
        if (n > 100) {
            return CENTENAS[(int) n / 100] + (n % 100 == 0 ? "" : " " + enLetras(n % 100));
        }
        if (n >= 30) {
            return DECENAS[(int) n / 10] + (n % 10 == 0 ? "" : " y " + UNIDADES[(int) n % 10]);
        }
        return UNIDADES[(int) n];
    }

    private static String apocope(String s) {
        return s.endsWith("veintiuno") ? s.substring(0, s.length() - 3) + "ún" : s.endsWith("uno") ? s.substring(0, s.length() - 1) : s;
    }

    private static LocalDate fecha(Date d) {
        return java.time.Instant.ofEpochMilli(d.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Dias de calendario desde d hasta hoy (hoy - d); 0 para null.
     */
    public static int getDaysDiff(Date d) {
        return getDaysDiff(d, new Date());
    }

    /**
     * Dias de calendario de desde a hasta (hasta - desde); 0 si falta una fecha.
     */
    public static int getDaysDiff(Date desde, Date hasta) {
        if (desde == null || hasta == null) {
            return 0;
        }
        return (int) ChronoUnit.DAYS.between(fecha(desde), fecha(hasta));
    }

    /**
     * Compara solo la parte de fecha: negativo, 0 o positivo si a es anterior, igual o posterior a b.
     */
    public static int compareDates(Date a, Date b) {
        return fecha(a).compareTo(fecha(b));
    }

    /**
     * Evalua una formula aritmetica (+ - * / parentesis) sobre las variables dadas; una variable nula vale 0.
     */
    public static double evaluateFormulates(String formula, Map<String, Object> variables) {
        return new Formula(formula.replace(" ", ""), variables).evaluar();
    }

    /**
     * El valor redondeado al multiplo mas cercano.
     */
    public static double roundMultiple(double valor, Double multiplo) {
        BigDecimal m = BigDecimal.valueOf(multiplo);
        return BigDecimal.valueOf(valor).divide(m, 0, RoundingMode.HALF_UP).multiply(m).doubleValue();
    }

    /**
     * true solo para un numero decimal simple (signo y exponente opcionales, sin espacios ni sufijos).
     */
    public static boolean isDouble(String texto) {
        return texto != null && texto.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    }

    /**
     * NIT de Guatemala: digitos y digito verificador modulo 11 (0-9 o K), guion opcional; "CF" es consumidor final.
     */
    public static boolean isValidNit(String nit) {
        if (nit == null) {
            return false;
        }
        String n = nit.trim().replace("-", "").toUpperCase();
        if (n.equals("CF")) {
            return true;
        }
        if (!n.matches("\\d+[0-9K]")) {
            return false;
        }
        int total = 0;
        int factor = n.length();
        for (int i = 0; i < n.length() - 1; i++) {
            total += (n.charAt(i) - '0') * factor--;
        }
        int modulo = (11 - total % 11) % 11;
        return n.charAt(n.length() - 1) == (modulo == 10 ? 'K' : (char) ('0' + modulo));
    }

    /**
     * Analizador descendente recursivo de expresiones.
     */
    private static class Formula {

        private final String texto;
        private final Map<String, Object> variables;
        private int pos;

        Formula(String texto, Map<String, Object> variables) {
            this.texto = texto;
            this.variables = variables;
        }

        double evaluar() {
            double v = suma();
            if (pos < texto.length()) {
                throw new IllegalArgumentException("Fórmula no válida: " + texto);
            }
            return v;
        }

        private boolean toma(char c) {
            if (pos < texto.length() && texto.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private double suma() {
            double v = producto();
            while (true) {
                if (toma('+')) {
                    v += producto();
                } else if (toma('-')) {
                    v -= producto();
                } else {
                    return v;
                }
            }
        }

        private double producto() {
            double v = factor();
            while (true) {
                if (toma('*')) {
                    v *= factor();
                } else if (toma('/')) {
                    v /= factor();
                } else {
                    return v;
                }
            }
        }

        private double factor() {
            if (toma('-')) {
                return -factor();
            }
            if (toma('+')) {
                return factor();
            }
            if (toma('(')) {
                double v = suma();
                if (!toma(')')) {
                    throw new IllegalArgumentException("Fórmula no válida: " + texto);
                }
                return v;
            }
            int inicio = pos;
            if (pos < texto.length() && Character.isLetter(texto.charAt(pos))) {
                while (pos < texto.length() && Character.isLetterOrDigit(texto.charAt(pos))) {
                    pos++;
                }
                String nombre = texto.substring(inicio, pos);
                Object valor = variables.containsKey(nombre) ? variables.get(nombre) : variables.get(nombre.toUpperCase());
                return valor == null ? 0 : Double.parseDouble(valor.toString());
            }
            while (pos < texto.length() && (Character.isDigit(texto.charAt(pos)) || texto.charAt(pos) == '.')) {
                pos++;
            }
            return Double.parseDouble(texto.substring(inicio, pos));
        }
    }
}
