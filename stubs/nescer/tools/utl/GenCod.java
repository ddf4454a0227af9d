// Stand-in for the maker's library nescer.tools (not served by any registry): only the members brimevel calls.
package nescer.tools.utl;

import java.nio.charset.StandardCharsets;

/**
 * Codificacion reversible propia (no es cifrado publicado) para claves de usuario, credenciales de la
 * base de datos y las lineas de lic.nsr.
 * <p>
 * {@code Code} mezcla cada byte UTF-8 del texto con una clave interna y su posicion, y lo escribe en
 * hexadecimal; {@code Deco} hace lo inverso.
 * <p>
 * Formato de una linea de lic.nsr leida con {@code getValor}: {@code Code(clave + ":" + valor, false)},
 * donde clave es la fijada con {@code setKeyGen} (p. ej. "STBS:" + driver JDBC).
 */
public final class GenCod {

    private static final byte[] CLAVE = "nsr-GenCod".getBytes(StandardCharsets.UTF_8);
    private static String keyGen = "";

    private GenCod() {
    }

    /**
     * Codifica el texto; el indicador no cambia el resultado (los llamadores pasan false).
     */
    public static String Code(String texto, boolean flag) {
        if (texto == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        byte[] b = texto.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02x", (b[i] ^ mezcla(i)) & 0xff));
        }
        return sb.toString();
    }

    /**
     * Inverso de Code; null si el texto es null o no es un codigo valido.
     */
    public static String Deco(String codigo, boolean flag) {
        if (codigo == null || codigo.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] b = new byte[codigo.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) (Integer.parseInt(codigo.substring(2 * i, 2 * i + 2), 16) ^ mezcla(i));
            }
            return new String(b, StandardCharsets.UTF_8);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static int mezcla(int i) {
        return CLAVE[i % CLAVE.length] ^ (i * 37);
    }

    /**
     * Fija la clave que deben llevar las lineas leidas despues con getValor.
     */
    public static void setKeyGen(String key) {
        keyGen = key;
    }

    /**
     * El valor de una linea de lic.nsr (ver el formato arriba), o null si la linea no lleva la clave fijada.
     */
    public static String getValor(String linea) {
        String texto = Deco(linea, false);
        String prefijo = keyGen + ":";
        return texto != null && texto.startsWith(prefijo) ? texto.substring(prefijo.length()) : null;
    }
}
