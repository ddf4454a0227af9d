/*
 * Read-only table model listing cash-box movements (MovCaja) of one side, income or expense,
 * chosen once by the TipoPago given to the constructor. cargarDatos() resolves a start date from
 * the inherited date field, or else from Sistema's date. It then passes a one-month range to
 * cargarDatos(fecha1, fecha2), which runs the matching query and replaces dataList. Each row shows
 * the date, the cash box description, the combined amount and the description.
 */
package brimevel.tbm;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.MovCaja;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoPago;

public class SearchMovCajaTableModel extends ListTableModel {

    /**
     * Fixed for the model's life: EGRESO lists movements with egreso above ingreso, and every
     * other value lists those with ingreso above egreso.
     */
    private final TipoPago tipo;

    public SearchMovCajaTableModel(TipoPago tipo) {
        super();
        this.setVarList(MovCaja.class, DBM.getDataBaseManager());
        columnNames = new String[4];
        columnNames[0] = "Fecha";
        columnNames[1] = "Caja";
        columnNames[2] = "Monto";
        columnNames[3] = "Descripción";
        columnTitles = columnNames;
        this.tipo = tipo;
        this.setReadOnly(true);

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            // Date and amount columns carry their own types; cash box and description are text.
            case 0: return Date.class;
            case 2: return Double.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        MovCaja movcaja = (MovCaja) dataList.get(row);
        switch (column) {
            case 0: return movcaja.getFecha();
            case 1: return movcaja.getCaja().getDescripcion();
            // Adds both amounts; for example, ingreso 200 and egreso 0 gives 200.
            case 2: return movcaja.getIngreso() + movcaja.getEgreso();
            case 3: return movcaja.getDescripcion();
            default: return null;
        }
    }

    @Override
    public void cargarDatos() {
        // The date persists in the inherited field, so later reloads keep the same start.
        if (date == null) {
            date = Sistema.getInstance().getDate();
        }
        GregorianCalendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // Adds one calendar month; GregorianCalendar carries into the next year when needed and
        // clamps the day.
        fecha2.add(GregorianCalendar.MONTH, 1);
        cargarDatos(date, fecha2.getTime());
    }

    /**
     * The range is inclusive at both ends; callers can pass their own bounds directly.
     */
    public void cargarDatos(Date fecha1, Date fecha2) {
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // A movement with equal ingreso and egreso matches neither query.
            if(tipo == TipoPago.EGRESO)
                qr = em.createQuery("SELECT m FROM MovCaja m "
                        + "WHERE m.idmovcajapk.orden = :orden "
                        + "AND m.fecha BETWEEN :fecha1 AND :fecha2 "
                        + "AND m.egreso > m.ingreso "
                        + "AND m.idoperacion.estado = :estado "
                        + "ORDER BY m.fecha",
                        MovCaja.class);
            else
                qr = em.createQuery("SELECT m FROM MovCaja m "
                        + "WHERE m.idmovcajapk.orden = :orden "
                        + "AND m.fecha BETWEEN :fecha1 AND :fecha2 "
                        + "AND m.ingreso > m.egreso "
                        + "AND m.idoperacion.estado = :estado "
                        + "ORDER BY m.fecha",
                        MovCaja.class);
            // Restricts rows to key order 0 of each movement.
            qr.setParameter("orden", 0);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            // Only operations in the OPERADO state are listed, compared by the enum's stored
            // value.
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());

            // Previous rows are replaced only on success; this method makes no clearData call.
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            // Logged at SEVERE without rethrowing; the entity manager is closed in finally.
            Logger.getLogger(SearchMovCajaTableModel.class.getName()).log(Level.SEVERE,
                null, ex);
        } finally{
            em.close();
        }
    }
}
