// Stand-in for the maker's licence server, which cannot be reached from here: it always refuses an activation.
package licencia;

import java.io.File;

/**
 * Servidor de licencias al que ActivacionForm pide la activacion del producto.
 */
public final class ServidorLicencias {

    private ServidorLicencias() {
    }

    /**
     * Pide la licencia de la empresa con el codigo de activacion; el servidor real la deja en
     * destino. Esta replica la rechaza siempre y no escribe nada.
     *
     * @return true si la licencia fue concedida
     */
    public static boolean activar(String empresa, String codigo, File destino) {
        return false;
    }
}
