/*
 * Stands in for the remote branch web service that brimevel.utl.WebServiceData calls (property
 * serveremoto = host[,webservice[,codigotab]]). It answers GET /<webservice>/egreso?documento=&numero=
 * with the outgoing operation (tipo SALIDA) of that document description and number and its lines,
 * read by JDBC from a StarBusiness database of its own, as XStream XML; 404 when there is none.
 * Start: java -cp <classes>:<dependencies> remoto.ServicioRemoto <port> <jdbc url> <user> <password> [webservice]
 */
package remoto;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import brimevel.bns.DetallePedido;
import brimevel.bns.PedidosWS;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;
import brimevel.utl.WebServiceData;

public class ServicioRemoto {

    public static void main(String[] args) throws IOException {
        iniciar(Integer.parseInt(args[0]), args[1], args[2], args.length > 3 ? args[3] : "", args.length > 4 ? args[4] : "wsstarbusiness");
    }

    /** Starts the service on the given port (0 picks a free one). */
    public static HttpServer iniciar(int puerto, String url, String usuario, String clave, String webservice) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(puerto), 0);
        server.createContext("/" + webservice + "/egreso", intercambio -> {
            Map<String, String> parametros = new HashMap<>();
            String consulta = intercambio.getRequestURI().getRawQuery();
            for (String par : consulta == null ? new String[0] : consulta.split("&")) {
                String[] valor = par.split("=", 2);
                parametros.put(valor[0], valor.length > 1 ? URLDecoder.decode(valor[1], StandardCharsets.UTF_8) : "");
            }
            int codigo = 404;
            byte[] respuesta = null;
            try (Connection cn = DriverManager.getConnection(url, usuario, clave)) {
                PedidosWS egreso = getEgreso(cn, parametros.get("documento"), Long.valueOf(parametros.get("numero")));
                if (egreso != null) {
                    respuesta = WebServiceData.getXStream().toXML(egreso).getBytes(StandardCharsets.UTF_8);
                    codigo = 200;
                }
            } catch (SQLException | RuntimeException ex) {
                Logger.getLogger(ServicioRemoto.class.getName()).log(Level.SEVERE, null, ex);
                codigo = 500;
            }
            intercambio.sendResponseHeaders(codigo, respuesta == null ? -1 : respuesta.length);
            if (respuesta != null) {
                try (OutputStream os = intercambio.getResponseBody()) {
                    os.write(respuesta);
                }
            }
            intercambio.close();
        });
        server.start();
        return server;
    }

    private static PedidosWS getEgreso(Connection cn, String documento, Long numero) throws SQLException {
        PedidosWS egreso = null;
        try (PreparedStatement ps = cn.prepareStatement("SELECT o.idoperacion, o.fecha, o.idalmacen, o.iddocumento, o.observaciones, o.estado "
                + "FROM operacionesalmacen o JOIN documentos d ON d.iddocumento = o.iddocumento WHERE d.descripcion = ? AND o.numero = ? AND o.tipo = ?")) {
            ps.setString(1, documento);
            ps.setLong(2, numero);
            ps.setInt(3, TipoOperacion.SALIDA.getValue());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                egreso = new PedidosWS(rs.getInt("idoperacion"), null, numero);
                egreso.setFecha(rs.getDate("fecha"));
                egreso.setIdalmacen(rs.getInt("idalmacen"));
                egreso.setIddocumento(rs.getInt("iddocumento"));
                egreso.setObservaciones(rs.getString("observaciones"));
                egreso.setEstado(TipoEstadoOpe.getEnum(rs.getInt("estado")));
            }
        }
        List<DetallePedido> detalleList = new ArrayList<>();
        try (PreparedStatement ps = cn.prepareStatement("SELECT idproducto, orden, salida, costo, precio, descuento, observaciones "
                + "FROM detalleoperacion WHERE idoperacion = ? ORDER BY orden")) {
            ps.setInt(1, egreso.getIdpedido());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DetallePedido detalle = new DetallePedido();
                    detalle.setIdproducto(rs.getInt("idproducto"));
                    detalle.setOrden(rs.getShort("orden"));
                    detalle.setCantidad(rs.getDouble("salida"));
                    detalle.setCosto(rs.getObject("costo", Double.class));
                    detalle.setPrecio(rs.getDouble("precio"));
                    detalle.setDescuento(rs.getDouble("descuento"));
                    detalle.setObservaciones(rs.getString("observaciones"));
                    detalleList.add(detalle);
                }
            }
        }
        egreso.setDetalleList(detalleList);
        return egreso;
    }
}
