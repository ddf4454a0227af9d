/*
 * Shows a read-only history of the purchase lines for one product, newest purchase first, with
 * date, document, supplier, quantity and cost. The constructor looks up the first enabled
 * value-type data item in the purchases group. If one exists, its description becomes a sixth
 * column. `cargarDatos` then takes one of two paths. Without the extra column, the query result is
 * handed straight to the base loader. With it, each purchase line is added by hand after the
 * matching value for its purchase is looked up and parsed into the line's `valorTemp`, which
 * column 5 shows.
 */
package brimevel.tbm;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Compras;
import brimevel.ent.DatosOperacion;
import brimevel.ent.DatosVarios;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Productos;
import brimevel.enu.TipoDatos;
import brimevel.enu.TipoGrupo;

public class ComprasTableModel extends DynamicTableModel {
    
    /**
     * Description of the extra data column, or null when none is enabled. It decides both the
     * column count and which loading path `cargarDatos` takes.
     */
    String descrip;
    
    public ComprasTableModel() {
        setVarList(DetalleOperacion.class, DBM.getDataBaseManager(), false);
        
        descrip = null;
        DatosVarios datos;
        List<DatosVarios> datoslist;
        Query qr;
        
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        
        try {
            
            // Only the first result by `orden` is used, so when several items are enabled, the
            // lowest-ordered one names the column.
            qr = em.createQuery("SELECT d FROM DatosVarios d WHERE d.grupo = :grupo "
                    + "AND d.tipo = :tipo AND d.estado = :estado ORDER BY d.orden", DatosVarios.class);
            qr.setParameter("grupo", TipoGrupo.COMPRAS.getValue());
            qr.setParameter("tipo", TipoDatos.VALOR.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            
            datoslist = (List<DatosVarios>) qr.getResultList();
            
            if (!datoslist.isEmpty()) {
                
                datos = datoslist.get(0);
                descrip = datos.getDescripcion();
                // The array is sized 6 and slot 5 filled first; the five fixed names are written
                // below for both sizes.
                columnNames = new String[6];
                columnNames[5] = descrip;
                
            } else {
                columnNames = new String[5];
            }
            
            columnNames[0] = "Fecha";
            columnNames[1] = "Documento";
            columnNames[2] = "Proveedor";
            columnNames[3] = "Cantidad";
            columnNames[4] = "Costo";
            
            // This runs only after the query succeeds.
            setReadOnly(true);
            
        } catch (Exception ex) {
            Logger.getLogger(ComprasTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
    
    @Override
    public String getColumnName(int column) {
        
        // A negative index yields an empty name; any other index must be below the column count.
        if (column >= 0) {
            
            return columnNames[column];
            
        } else {
            
            return "";
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int columna) {
        
        return false;
    }
    
    @Override
    public Class getColumnClass(int column) {
        
        switch (column) {
            case 0:
                return Date.class;
            case 3:
            case 4:
            case 5:
                return Double.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        
        DetalleOperacion detalle = (DetalleOperacion) ((StructTable) dataList.get(row)).getObject();
        // The cast holds because `cargarDatos` only selects lines whose operation is of type
        // Compras.
        Compras compra = (Compras) detalle.getOperacion();
        
        switch (column) {
            case 0:
                return compra.getFecha();
            case 1:
                if (compra.getDocumento() != null) {
                    // Combines the document type and the number, e.g. a document "FAC" with number
                    // 15 shows as "FAC No. 15"; a purchase with no document type shows blank.
                    return compra.getDocumento() + " No. " + compra.getNumero();
                } else {
                    return null;
                }
            case 2:
                return compra.getProveedor().getNombre();
            case 3:
                return detalle.getCantidad();
            case 4:
                return detalle.getPrecio();
            case 5:
                // Filled only on the extra-column path of `cargarDatos`; otherwise column 5 does
                // not exist.
                return detalle.getValorTemp();
            default:
                return null;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        
        // Edits are ignored, in line with the model being read-only.
        return;
    }
    
    public void cargarDatos(Productos producto) {
        
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        Query qr;
        
        try {
            // `TYPE` restricts the lines to operations that are purchases; the newest purchase
            // comes first.
            qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE TYPE(d.idoperacion) = :type "
                    + "AND d.idproducto = :producto ORDER BY d.idoperacion.fecha DESC", DetalleOperacion.class);
            qr.setParameter("type", Compras.class);
            qr.setParameter("producto", producto);
            
            if (descrip == null) {
                
                List detallelist = qr.getResultList();
                
                super.cargarDatos(detallelist);
                
            } else {
                
                DatosOperacion datos;
                List<DetalleOperacion> detallelist;
                List<DatosOperacion> datoslist;
                
                // On this path the rows are added by hand, so the old ones are cleared first.
                clearData();
                
                detallelist = qr.getResultList();
                
                for (DetalleOperacion detalle : detallelist) {
                    
                    // One query per purchase line, matching the data item by description rather
                    // than by id.
                    qr = em.createQuery("SELECT d FROM DatosOperacion d WHERE d.idoperacion = :compra "
                            + "AND d.iddato.descripcion = :descrip", DatosOperacion.class);
                    qr.setParameter("compra", detalle.getOperacion());
                    qr.setParameter("descrip", descrip);
                    
                    datoslist = qr.getResultList();
                    
                    if (!datoslist.isEmpty()) {
                        
                        datos = datoslist.get(0);
                        
                        // Only the first match is used, and a null value leaves `valorTemp` as it
                        // was.
                        if (datos.getValor() != null) {
                            
                            // A value that is not numeric makes `parseDouble` throw. The catch
                            // below logs it, and loading stops with only the earlier lines added.
                            detalle.setValorTemp(Double.parseDouble(datos.getValor()));
                        }
                    }
                    
                    super.addRow(detalle, DataState.NONE);
                }
            }
            
        } catch (Exception ex) {
            Logger.getLogger(ComprasTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
