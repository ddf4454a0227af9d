/*
 * Lists quotations in a date range for a read-only table. cargarDatos loads only exact
 * Cotizaciones instances. For each quotation it then queries the Ventas that reference it, fills
 * docVenta from the first sale and rewrites estado to PENDIENTE or OPERADO, leaving ANULADO
 * untouched. getValueAt turns that state into display text. On error the failure is only logged,
 * and cotizacionesList keeps whatever it last held, which is null before any load.
 */
package brimevel.rpt;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.com.DBM;
import brimevel.ent.Cotizaciones;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;

public class CotizacionesTM extends AbstractTableModel{
    protected String[] columnNames = new String[8];
    List<Cotizaciones> cotizacionesList;

    public CotizacionesTM(){
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
        columnNames[2] = "Cliente";
        columnNames[3] = "Empresa";
        columnNames[4] = "Observaciones";
        columnNames[5] = "Monto";
        columnNames[6] = "Estado";
        columnNames[7] = "Doc. Venta";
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
        switch(column) {
            case 0:
                return Date.class;
            case 5:
                return Double.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        Cotizaciones cotizacion = cotizacionesList.get(row);

        switch(column) {
            case 0:
                return cotizacion.getFecha();
            case 1:
                // The document label is whatever the entity's toString produces.
                return cotizacion.toString();
            case 2:
                // The client is optional. The name and company cells stay blank without one.
                if (cotizacion.getCliente() != null) {
                    return cotizacion.getCliente().getNombre();
                }
                return null;
            case 3:
                if (cotizacion.getCliente() != null) {
                    return cotizacion.getCliente().getEmpresa();
                }
                return null;
            case 4:
                return cotizacion.getObservaciones();
            case 5:
                return cotizacion.getMonto();
            case 6:
                // cargarDatos rewrites estado before display. OPERADO means a sale references the
                // quotation and shows as "FACTURADO". ANULADO shows as "ANULADO". Any other state
                // shows its enum name.
                if(cotizacion.getEstado() == TipoEstadoOpe.OPERADO)
                    return "FACTURADO";
                else if(cotizacion.getEstado() == TipoEstadoOpe.ANULADO)
                    return "ANULADO";
                // After cargarDatos, estado is never null, because a null state is not ANULADO and
                // so becomes PENDIENTE. PENDIENTE is the only state that reaches this line.
                return cotizacion.getEstado().toString();
            case 7:
                // Stays null when no sale references the quotation.
                return cotizacion.getDocVenta();
        }
        // Columns outside 0 to 7 give null.
        return null;
    }

    public void setValueAt(Object value, int row, int column) {

    }

    public int getRowCount() {
        return cotizacionesList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // TYPE(c) = :type keeps Cotizaciones itself and drops its subclasses. Rows are sorted
            // by document description, then number, then date, and both BETWEEN ends are
            // inclusive.
            qr = em.createQuery("SELECT c FROM Cotizaciones c WHERE TYPE(c) = :type AND "
                    + "c.fecha BETWEEN :fecha1 AND :fecha2 ORDER BY c.iddocumento.descripcion, c.numero,c.fecha", Cotizaciones.class);
            qr.setParameter("type", Cotizaciones.class);
            qr.setParameter("fecha1",fecha1);
            qr.setParameter("fecha2",fecha2);
            cotizacionesList = qr.getResultList();
            //se marca como operada cada cotizacion que ya tiene una venta asociada
            for(Cotizaciones cotizacion : cotizacionesList){
                // Every state except ANULADO is reset to PENDIENTE first, so only a sale found
                // below can turn it into OPERADO.
                if(cotizacion.getEstado() != TipoEstadoOpe.ANULADO)
                    cotizacion.setEstado(TipoEstadoOpe.PENDIENTE);
                // One extra query runs per quotation, reusing qr, so load time grows with the
                // number of quotations.
                qr = em.createQuery("SELECT v FROM Ventas v WHERE v.idcotizacion = :cotizacion", Ventas.class);
                qr.setParameter("cotizacion",cotizacion);
                List<Ventas> ventaslist = qr.getResultList();
                if(!ventaslist.isEmpty()){
                    // If several sales reference the quotation, only the first is shown, as its
                    // documento followed by " No. " and its numero. Annulled quotations still get
                    // this text.
                    cotizacion.setDocVenta(ventaslist.get(0).getDocumento() + " No. " + ventaslist.get(0).getNumero());
                    if(cotizacion.getEstado() != TipoEstadoOpe.ANULADO)
                        cotizacion.setEstado(TipoEstadoOpe.OPERADO);
                }
            }
        } catch (Exception ex) {
            // Rows processed before a failure keep their rewritten state and sale text.
            Logger.getLogger(CotizacionesTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
}
