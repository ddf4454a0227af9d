/*
 * Shows a read-only table of expense records whose operation falls in a date range, each paid from
 * a cash box or a bank account. cargarDatos loads the MovGasto list in one query. getValueAt
 * resolves each row's source on demand. Cash rows read the cash box through the operation. Other
 * rows look up the paired bank or cash movement by the same operation id and line order, and each
 * lookup opens and closes its own EntityManager. No table change event is fired on load.
 */
package brimevel.rpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.MovGasto;
import brimevel.epk.MovBancoPK;
import brimevel.epk.MovCajaPK;

public class MovGastoTM extends AbstractTableModel {

    protected String[] columnNames = new String[6];
    /**
     * Loaded rows, replaced wholesale by cargarDatos.
     */
    List<MovGasto> detalleList;

    public MovGastoTM() {
        columnNames[0] = "Origen";
        columnNames[1] = "Fecha";
        columnNames[2] = "Documento";
        columnNames[3] = "Gasto";
        columnNames[4] = "Monto";
        columnNames[5] = "Descripcion";
        
        detalleList = new ArrayList();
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
            case 1 : return Date.class;
            case 4 : return Double.class;
            default : return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        MovGasto detalle = detalleList.get(row);
        switch (column) {
            case 0 : //origen
                    // The type string decides the source: "MovCaja" means cash, and any other
                    // value is handled as a bank movement.
                    if(detalle.getType().equals("MovCaja"))
                    {
                       return detalle.getOperacion().getCaja().getDescripcion();
                    }
                    // The expense line shares its key with the bank movement: same operation id
                    // and order, with the order narrowed to short so values outside -32768..32767
                    // wrap. If no movement is found the cell is empty.
                    MovBanco movbanco = getMovBanco(new MovBancoPK(detalle.getIdmovgasto().getIdoperacion(),detalle.getIdmovgasto().getOrden().shortValue()));
                    if(movbanco!=null)
                    {
                        return movbanco.getCuenta().getNombreCuenta() + " - " + movbanco.getCuenta().getNumero();
                    }
                     return null;
            case 1 : return detalle.getOperacion().getFecha();
            case 2 : //documento
                    if(detalle.getType().equals("MovCaja"))
                    {
                       // Cash rows have no payment document, so a fixed label is shown.
                       return "EFECTIVO";
                    }
                    MovBanco movbanco2 = getMovBanco(new MovBancoPK(detalle.getIdmovgasto().getIdoperacion(),detalle.getIdmovgasto().getOrden().shortValue()));
                    if(movbanco2!=null)
                    {
                        // Bank document type followed by its number.
                        return movbanco2.getTipo().toString() + " " + movbanco2.getNumero();
                    }
                    return null;
            case 3 : return detalle.getGasto().getDescripcion();
            case 4 : //Monto
                    if(detalle.getType().equals("MovCaja"))
                    {
                        // The amount is the paired movement's expense side: the cash movement
                        // here, the bank movement below.
                        MovCaja movcaja = getMovCaja(new MovCajaPK(detalle.getIdmovgasto().getIdoperacion(),detalle.getIdmovgasto().getOrden().shortValue()));
                        if(movcaja!=null)
                        {
                            return movcaja.getEgreso();
                        }
                        return null;
                    }
                    MovBanco movbanco3 = getMovBanco(new MovBancoPK(detalle.getIdmovgasto().getIdoperacion(),detalle.getIdmovgasto().getOrden().shortValue()));
                    if(movbanco3!=null)
                    {
                        return movbanco3.getEgreso();
                    }
                      return null;
            case 5 : return detalle.getDescripcion();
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


    public void cargarDatos(Date fecha1,Date fecha2)
    {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            Query qr;
            // Operation dates are inclusive at both ends; rows are ordered by operation date.
            qr = em.createQuery("SELECT m FROM MovGasto m WHERE m.idoperacion.fecha BETWEEN :fechaini AND :fechafin order by m.idoperacion.fecha", MovGasto.class);
            qr.setParameter("fechaini", fecha1);
            qr.setParameter("fechafin", fecha2);

            // Replaces the list only on success; on failure the previous rows stay and the error
            // is logged.
            detalleList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(MovGastoTM.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally{
            em.close();
        }
    }

    /**
     * Finds one bank movement by key with a short-lived manager and returns null when it is absent
     * or the lookup throws. It is called from getValueAt, so drawing one bank row can cost up to
     * three lookups.
     */
    private MovBanco getMovBanco(MovBancoPK idmovbancopk) {
        MovBanco movbanco = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
          try {
              movbanco = em.find(MovBanco.class, idmovbancopk);
          } catch (Exception ex) {
              Logger.getLogger(MovGastoTM.class.getName()).log(Level.SEVERE, null, ex);
          }
          finally{
              em.close();
          }
          return movbanco;
    }

    /**
     * Same pattern as getMovBanco, for cash movements.
     */
    private MovCaja getMovCaja(MovCajaPK idmovcajapk) {
         MovCaja movcaja = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
          try {
              movcaja = em.find(MovCaja.class, idmovcajapk);
          } catch (Exception ex) {
              Logger.getLogger(MovGastoTM.class.getName()).log(Level.SEVERE, null, ex);
          }
          finally{
              em.close();
          }
          return movcaja;
    }

}
