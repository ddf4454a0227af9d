/*
 * Lists card payment documents of a cash box and totals their amounts, optionally with a selection
 * column. Rows come from one of three loaders: cards with balance left in a box, cards already
 * tied to an operation, or a single empty row for new input. The total and selection methods then
 * read the loaded rows. Every edit marks the row as changed, and isCheck records whether the
 * latest edit was a selection toggle.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Cajas;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.TarjetasC;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoTarjeta;

public class TarjetasCTableModel extends DynamicTableModel {

    /**
     * When true, a fifth "Seleccion" column is added and becomes the only editable one.
     */
    boolean check;
    /**
     * Reset at the start of every setValueAt and set only by a column 4 edit, so it describes the
     * latest edit alone.
     */
    boolean isCheck;

    public TarjetasCTableModel(boolean check) {
        super();
        setVarList(TarjetasC.class, DBM.getDataBaseManager(), false);
        this.check = check;
        isCheck = false;
        if (check) {
            columnNames = new String[5];
            columnNames[4] = "Seleccion";
        } else {
            columnNames = new String[4];
        }
        columnNames[0] = "Tipo";
        columnNames[1] = "No.Operacion";
        columnNames[2] = "Referencia";
        columnNames[3] = "Monto";
        columnTitles = columnNames;
        setIdKey("iddocpago");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Read-only blocks all edits. Otherwise selection mode allows only column 4 and plain mode
        // allows every column; for example, column 3 is editable when check is false but not when
        // it is true.
        return (!isReadOnly() && (!check || (check && column == 4)));
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 1:
                return Long.class;
            case 3:
                return Double.class;
            case 4:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        TarjetasC tarjeta = (TarjetasC) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return tarjeta.getTipo();
            case 1:
                return tarjeta.getNumero();
            case 2:
                return tarjeta.getDescripcion();
            case 3:
                return tarjeta.getMonto();
            case 4:
                return tarjeta.isSelect();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        TarjetasC tarjeta = (TarjetasC) ((StructTable) dataList.get(row)).getObject();
        isCheck = false;
        switch (column) {
            case 0:
                tarjeta.setTipo((TipoTarjeta) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                // The value's text must parse as a long here and as a double in column 3;
                // otherwise the parse throws before the row is changed.
                tarjeta.setNumero(Long.parseLong(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                tarjeta.setDescripcion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                tarjeta.setMonto(Double.parseDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 4:
                tarjeta.setSelect((Boolean) value);
                setUpdate(row);
                isCheck = true;
                fireTableCellUpdated(row, column);
                break;
        }
    }

    public void cargarDatos(Cajas caja) {
        clearData();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Groups the box's movements by payment document and keeps those whose ingreso minus
            // egreso sums above zero. For example, +100 and -40 give 60 and stay, while +100 and
            // -100 give 0 and drop out.
            Query qr = em.createQuery("SELECT m.iddocpago FROM MovCaja m WHERE m.iddocpago IS NOT NULL AND m.idcaja = :caja "
                    + "AND TYPE(m.iddocpago) = :type GROUP BY m.iddocpago "
                    + "HAVING SUM(m.ingreso - m.egreso) > 0", TarjetasC.class);
            qr.setParameter("caja", caja);
            qr.setParameter("type", TarjetasC.class);
            final List<TarjetasC> tarjetaslist = qr.getResultList();
            for (TarjetasC tarjeta : tarjetaslist) {
                // Box balances load unselected, while an operation's own cards load selected.
                tarjeta.setSelect(false);
                addRow(tarjeta, DataState.NONE);
            }
        } catch (Exception ex) {
            // A failure is only logged, leaving the model with whatever rows were added before it.
            Logger.getLogger(TarjetasCTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public void cargarDatos(OperacionesCaja operacion) {
        clearData();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Cards moved by this operation in its own box, kept in movement order.
            Query qr = em.createQuery("SELECT m.iddocpago FROM MovCaja m WHERE m.iddocpago IS NOT NULL AND m.idoperacion = :operacion "
                        + "AND m.idcaja = :caja AND TYPE(m.iddocpago) = :type "
                        + "ORDER BY m.idmovcajapk.orden", TarjetasC.class);
            qr.setParameter("operacion", operacion);
            qr.setParameter("caja", operacion.getCaja());
            qr.setParameter("type", TarjetasC.class);
            final List<TarjetasC> tarjetaslist = qr.getResultList();
            for (TarjetasC tarjeta : tarjetaslist) {
                tarjeta.setSelect(true);
                addRow(tarjeta, DataState.NONE);
            }
        } catch (Exception ex) {
            Logger.getLogger(TarjetasCTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public void inicializarDatos() {
        clearData();
        // Sets the "estado" parameter field to the COBRADO value and "fecha" to the system date,
        // then adds a single EMPTY row.
        setParameterField("estado", TipoEstadoDoc.COBRADO.getValue());
        setParameterField("fecha", Sistema.getInstance().getDate());
        addRow(new TarjetasC(), DataState.EMPTY);
    }

    /**
     * Sums every loaded row, selected or not; returns 0.0 when there are no rows.
     */
    public double getMonto() {
        double monto = 0.0;
        List<TarjetasC> tarjetaslist = getDataList();
        for (TarjetasC tarjetas : tarjetaslist) {
            monto = monto + tarjetas.getMonto();
        }
        return monto;
    }

    /**
     * Sums only selected rows, so after the box loader it stays 0.0 until rows are ticked.
     */
    public double getMontoCheck() {
        double monto = 0.0;
        List<TarjetasC> tarjetaslist = getDataList();
        for (final TarjetasC tarjeta : tarjetaslist) {
            if (tarjeta.isSelect()) {
                monto = monto + tarjeta.getMonto();
            }
        }
        return monto;
    }

    /**
     * Builds a new list of the selected rows in table order.
     */
    public List<TarjetasC> getTarjetasSelect() {
        List<TarjetasC> resultlist = new ArrayList<>();
        List<TarjetasC> tarjetaslist = getDataList();
        for (final TarjetasC tarjeta : tarjetaslist) {
            if (tarjeta.isSelect()) {
                resultlist.add(tarjeta);
            }
        }
        return resultlist;
    }

    public boolean isCheck() {
        return isCheck;
    }
}
