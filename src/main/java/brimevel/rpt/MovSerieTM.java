/*
 * Traces a serial number through the operations that moved it, shown as a read-only table.
 * cargarDatos queries MovSerie rows for the number in date and creation order and records the
 * article from the first row. It shows a dialog when nothing matches and fires a table refresh.
 * getArticulo then returns that article. clearData, also run by the constructor, resets both the
 * list and the article without notifying listeners.
 */
package brimevel.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Compras;
import brimevel.ent.MovSerie;
import brimevel.ent.Ventas;

public class MovSerieTM extends AbstractTableModel {

    protected String[] columnNames = new String[4];
    /**
     * One row per movement of the searched serial, in operation date then creation order.
     */
    private List<MovSerie> detalleList;
    /**
     * Article of the searched serial; null before any load, after clearData, or when the number
     * matched nothing.
     */
    private Articulos articulo;
    public MovSerieTM() {
        columnNames[0] = "Fecha";
        columnNames[1] = "Operacion";
        columnNames[2] = "Documento";
        columnNames[3] = "Almacen";

        clearData();
    }

    @Override
    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0 : return Date.class;
            default : return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        MovSerie movserie = detalleList.get(row);
        switch (column) {
            case 0 : return movserie.getOperacion().getFecha();
            // Purchases name the supplier and sales name the customer; other operations show their
            // type, followed by ", <observaciones>" when observations are present.
            case 1 : if(movserie.getOperacion() instanceof Compras)
                     {
                        return "Compra a " + ((Compras)movserie.getOperacion()).getProveedor().getNombre();
                     }
                     else if(movserie.getOperacion() instanceof Ventas)
                     {
                        return "Venta a " + ((Ventas)movserie.getOperacion()).getCliente().getNombre();
                     }
                     else if(movserie.getOperacion().getObservaciones()!=null&&!movserie.getOperacion().getObservaciones().isEmpty())
                     {
                            return movserie.getOperacion().getTipo().toString() + ", " + movserie.getOperacion().getObservaciones();
                     }
                     return movserie.getOperacion().getTipo().toString();
            case 2 : if(movserie.getOperacion().getDocumento()!=null)
                     {
                        // "<documento> No. <numero>" when the operation has a document, otherwise
                        // an empty cell.
                        return movserie.getOperacion().getDocumento() + " No. " + movserie.getOperacion().getNumero();
                     }
                    return null;
            case 3 : return movserie.getOperacion().getAlmacen().getDescripcion();
            
            default : return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

    }

    @Override
    public int getRowCount() {
        return detalleList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(String numero) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            
            Query qr = em.createQuery("SELECT m FROM MovSerie m WHERE m.idserie.numero = :numero ORDER BY m.idoperacion.fecha, m.idoperacion.fechacr", MovSerie.class);
            qr.setParameter("numero", numero);

            detalleList = qr.getResultList();
            // Reset before the check so an empty result clears a previously found article.
            articulo = null;
            if(!detalleList.isEmpty())
            {
            // All rows share the searched number, so the first row's product stands for all. A
            // product that is not Articulos throws; this is logged, leaving the list loaded, the
            // article null and no refresh fired.
            articulo = (Articulos)detalleList.get(0).getSerie().getProducto();
            }
            else
            {
                // showMessageDialog blocks until dismissed; with a null parent it is not tied to
                // any window.
                JOptionPane.showMessageDialog(null,"Número de Serie no válido.","Número de Serie",JOptionPane.INFORMATION_MESSAGE);
            }
            // Fired for both outcomes, so the table shows the new rows or becomes empty.
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(MovSerieTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public String getModelName() {
        return "MovSerie";
    }

    public void clearData() {
        detalleList = new ArrayList();
        articulo = null;
    }

    public Articulos getArticulo() {
        return articulo;
    }

}
