package brimevel.utl;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.converters.javabean.JavaBeanConverter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import brimevel.Sistema;
import brimevel.bns.DetallePedido;
import brimevel.bns.PedidosWS;

/**
 * @descripcion: Cliente del servicio web de la sucursal remota, definido por la propiedad
 * serveremoto (host[,webservice[,codigotab]]). Las consultas van por HTTP a
 * http://host/webservice/... y la respuesta es el objeto en XML de XStream.
 */
public class WebServiceData {

    /**
     * Busca en la sucursal remota el egreso con ese documento y número.
     *
     * @return el egreso con su detalle, o null si no existe o el servicio no responde
     */
    public PedidosWS getEgreso(String documento, Long numero) {
        Sistema sistema = Sistema.getInstance();
        String consulta = "documento=" + URLEncoder.encode(documento, StandardCharsets.UTF_8) + "&numero=" + numero;
        if (sistema.getCodigoTab() != null) {
            consulta += "&codigotab=" + URLEncoder.encode(sistema.getCodigoTab(), StandardCharsets.UTF_8);
        }
        try {
            URL url = new URL("http://" + sistema.getRemoteHost() + "/" + sistema.getWebService() + "/egreso?" + consulta);
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            conexion.setConnectTimeout(10000);
            conexion.setReadTimeout(30000);
            try {
                if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream respuesta = conexion.getInputStream()) {
                        return (PedidosWS) getXStream().fromXML(respuesta);
                    }
                }
            } finally {
                conexion.disconnect();
            }
        } catch (IOException | XStreamException ex) {
            Logger.getLogger(WebServiceData.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Formato de los mensajes del servicio. PedidosWS viaja por sus propiedades (get/set), porque
     * su formato de fecha no se restaura al leer los campos.
     */
    public static XStream getXStream() {
        XStream xs = new XStream();
        xs.allowTypes(new Class[]{PedidosWS.class, DetallePedido.class});
        xs.registerConverter(new JavaBeanConverter(xs.getMapper(), PedidosWS.class));
        return xs;
    }
}
