/*
 * Read-only table model listing bank movements of one direction, income or expense, fixed at
 * construction by TipoPago. The no-argument cargarDatos defaults the inherited date to Sistema's
 * date and delegates to cargarDatos(fecha1, fecha2) with a one-month window. That overload picks
 * the JPQL by direction, binds order 0 and the OPERADO state, and replaces dataList. getValueAt
 * shows the date, the movement's text form, the summed amounts and the description.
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
import brimevel.ent.MovBanco;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoPago;

public class SearchMovBancoTableModel extends ListTableModel {

    /**
     * Direction of the movements listed: EGRESO selects rows where egreso exceeds ingreso, and any
     * other value, including null, selects rows where ingreso exceeds egreso.
     */
    private final TipoPago tipo;

    public SearchMovBancoTableModel(TipoPago tipo) {
        super();
        this.setVarList(MovBanco.class, DBM.getDataBaseManager());
        columnNames = new String[4];
        columnNames[0] = "Fecha";
        columnNames[1] = "Documento";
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
            case 0: return Date.class;
            case 2: return Double.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        MovBanco movbanco = (MovBanco) dataList.get(row);
        switch (column) {
            case 0: return movbanco.getFecha();
            case 1: return movbanco.toString();
            // Sum of both amounts; for example, ingreso 0 and egreso 150 shows 150, and a row with
            // both amounts nonzero shows their total, not their difference.
            case 2: return movbanco.getIngreso() + movbanco.getEgreso();
            case 3: return movbanco.getDescripcion();
            default: return null;
        }
    }

    @Override
    public void cargarDatos() {
        // Only a missing date is replaced; a date already set is reused.
        if (date == null) {
            date = Sistema.getInstance().getDate();
        }
        GregorianCalendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // One calendar month past the start, with the day clamped to the length of the next month.
        fecha2.add(GregorianCalendar.MONTH, 1);
        cargarDatos(date, fecha2.getTime());
    }

    /**
     * Both bounds are inclusive through BETWEEN; this overload can be called directly for a custom
     * range without touching the stored date.
     */
    public void cargarDatos(Date fecha1, Date fecha2) {
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // The two queries differ only in which amount must be larger, so rows with equal
            // amounts appear in neither.
            if(tipo == TipoPago.EGRESO)
                qr = em.createQuery("SELECT m FROM MovBanco m "
                        + "WHERE m.idmovbancopk.orden = :orden "
                        + "AND m.egreso > m.ingreso "
                        + "AND m.fecha BETWEEN :fecha1 AND :fecha2 "
                        + "AND m.idoperacion.estado = :estado "
                        + "ORDER BY m.fecha",
                        MovBanco.class);
            else
                qr = em.createQuery("SELECT m FROM MovBanco m "
                        + "WHERE m.idmovbancopk.orden = :orden "
                        + "AND m.ingreso > m.egreso "
                        + "AND m.fecha BETWEEN :fecha1 AND :fecha2 "
                        + "AND m.idoperacion.estado = :estado "
                        + "ORDER BY m.fecha",
                        MovBanco.class);
            // Only movements whose key order is 0 are listed.
            qr.setParameter("orden", 0);
            qr.setParameter("fecha1", fecha1);
            qr.setParameter("fecha2", fecha2);
            // The enum's stored value is bound and compared with the state column of the
            // movement's operation.
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());

            // The list is replaced without a prior clear, so on failure the earlier rows stay.
            dataList = qr.getResultList();

            this.fireTableDataChanged();
        } catch (Exception ex) {
            // Errors are logged and swallowed; the entity manager is still closed in finally.
            Logger.getLogger(SearchMovBancoTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
}
