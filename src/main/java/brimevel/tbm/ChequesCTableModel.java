/*
 * Table model for received cheques, with two modes fixed by the constructor flag. In selection
 * mode a sixth Seleccion column is added and is the only editable one; otherwise all five data
 * columns can be edited. Rows are filled by one of three cargarDatos overloads, which read cheques
 * through cash-box or bank movements, or by inicializarDatos, which starts a blank entry row.
 * Totals of all or of selected rows, and the list of selected cheques, are computed from the
 * current rows. isCheck lets callers tell whether the latest edit was a selection toggle.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.Date;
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
import brimevel.ent.Bancos;
import brimevel.ent.Cajas;
import brimevel.ent.ChequesC;
import brimevel.ent.Entidades;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoEstadoDoc;

public class ChequesCTableModel extends DynamicTableModel {

    /**
     * True adds the Seleccion column and limits editing to it.
     */
    boolean check;
    /**
     * Changed only by setValueAt: true after an edit to the Seleccion column, false after any
     * other edit.
     */
    boolean isCheck;

    public ChequesCTableModel(boolean check) {
        super();
        super.setVarList(ChequesC.class, DBM.getDataBaseManager(), false);

        this.check = check;
        this.isCheck = false;
        if (check) {
            columnNames = new String[6];
            columnNames[5] = "Seleccion";
        } else {
            columnNames = new String[5];
        }
        columnNames[0] = "Fecha";
        columnNames[1] = "Banco";
        columnNames[2] = "Numero";
        columnNames[3] = "Monto";
        columnNames[4] = "Observaciones";
        columnTitles = columnNames;
        setIdKey("iddocpago");
    }

    @Override
    public boolean isCellEditable(int row, int column) {

        // A read-only model blocks every cell in either mode.
        if (isReadOnly()) {
            return false;
        } else {
            if (check) {
                return column == 5;
            } else {
                return true;
            }
        }
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return Date.class;
            case 2:
                return Long.class;
            case 3:
                return Double.class;
            case 5:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        ChequesC cheque = (ChequesC) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return cheque.getFecha();
            case 1:
                // A cheque with no bank entity shows an empty Banco cell.
                if (cheque.getEntidad() != null) {
                    return cheque.getEntidad().getDescripcion();
                } else {
                    return null;
                }
            case 2:
                return cheque.getNumero();
            case 3:
                return cheque.getMonto();
            case 4:
                return cheque.getDescripcion();
            case 5:
                return cheque.isSelect();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        ChequesC cheque = (ChequesC) ((StructTable) dataList.get(row)).getObject();
        // Reset before each edit so that an earlier toggle's true is not reported for an edit to
        // another column.
        isCheck = false;
        switch (column) {
            case 0:
                cheque.setFecha((Date) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                cheque.setEntidad((Entidades) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                // Parsing the string form accepts both Long values and numeric text; non-numeric
                // text throws NumberFormatException.
                cheque.setNumero(Long.parseLong(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                cheque.setMonto(Double.parseDouble(value.toString()));
                // Editing the amount also resets the balance to the full amount.
                cheque.setSaldo(cheque.getMonto());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 4:
                cheque.setDescripcion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 5:
                cheque.setSelect((Boolean) value);
                setUpdate(row);
                // Set before the change event fires, so listeners reacting to that event already
                // see isCheck as true.
                isCheck = true;
                fireTableCellUpdated(row, column);
                break;
        }
    }

    public void cargarDatos(Cajas caja) {
        List<ChequesC> chequeslist;
        // Rows are cleared before the query runs, so a failed query leaves the model empty.
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Movements are grouped per cheque, and a cheque is kept only if its ingresos exceed
            // its egresos in this box. For example, a cheque with an ingreso of 500 and a later
            // egreso of 500 sums to 0 and is left out.
            Query qr = em.createQuery("SELECT m.iddocpago FROM MovCaja m "
                    + "WHERE m.iddocpago IS NOT NULL AND m.idcaja = :caja AND TYPE(m.iddocpago) = :type "
                    + "GROUP BY m.iddocpago HAVING SUM(m.ingreso - m.egreso) > 0", ChequesC.class);
            qr.setParameter("caja", caja);
            qr.setParameter("type", ChequesC.class);
            chequeslist = qr.getResultList();
            for (ChequesC cheque : chequeslist) {
                // Cheques loaded this way start unselected.
                cheque.setSelect(false);
                addRow(cheque, DataState.NONE);
            }
        } catch (Exception ex) {
            // The failure is logged and then rethrown as an unchecked exception, so callers see it
            // instead of an empty table.
            Logger.getLogger(ChequesCTableModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } finally {
            em.close();
        }
    }

    public void cargarDatos(Bancos cuenta) {
        List<ChequesC> chequeslist;
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // Applies the same positive-balance rule as the box overload, to the movements of one
            // bank account.
            Query qr = em.createQuery("SELECT m.iddocpago FROM MovBanco m "
                    + "WHERE m.iddocpago IS NOT NULL AND m.idcuenta = :cuenta AND TYPE(m.iddocpago) = :type "
                    + "GROUP BY m.iddocpago HAVING SUM(m.ingreso - m.egreso) > 0", ChequesC.class);
            qr.setParameter("cuenta", cuenta);
            qr.setParameter("type", ChequesC.class);
            chequeslist = qr.getResultList();
            for (ChequesC cheque : chequeslist) {
                cheque.setSelect(false);
                addRow(cheque, DataState.NONE);
            }
        } catch (Exception ex) {
            Logger.getLogger(ChequesCTableModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } finally {
            em.close();
        }
    }

    public void cargarDatos(OperacionesCaja operacion) {
        List<ChequesC> chequeslist;
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            // No balance filter here: every cheque moved by this operation in the operation's own
            // box is listed in movement order.
            Query qr = em.createQuery("SELECT m.iddocpago FROM MovCaja m "
                    + "WHERE m.iddocpago IS NOT NULL AND m.idoperacion = :operacion AND m.idcaja = :caja AND TYPE(m.iddocpago) = :type "
                    + "ORDER BY m.idmovcajapk.orden", ChequesC.class);
            qr.setParameter("operacion", operacion);
            qr.setParameter("caja", operacion.getCaja());
            qr.setParameter("type", ChequesC.class);
            chequeslist = qr.getResultList();
            for (ChequesC cheque : chequeslist) {
                // Cheques of an existing operation start selected.
                cheque.setSelect(true);
                addRow(cheque, DataState.NONE);
            }
        } catch (Exception ex) {
            Logger.getLogger(ChequesCTableModel.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        } finally {
            em.close();
        }
    }

    public void inicializarDatos() {
        clearData();
        // Estado and fecha are set as parameter fields, the date taken from Sistema, before one
        // blank cheque is added as an EMPTY row.
        setParameterField("estado", TipoEstadoDoc.EN_COBRO.getValue());
        setParameterField("fecha", Sistema.getInstance().getDate());
        addRow(new ChequesC(), DataState.EMPTY);
    }

    /**
     * Sums the amount of every row, while getMontoCheck counts only selected rows. For example,
     * cheques of 100 and 250 with only the second selected give 350 here and 250 there.
     */
    public double getMonto() {
        double monto = 0;
        List<ChequesC> chequeslist = getDataList();
        for (ChequesC cheque : chequeslist) {
            monto += cheque.getMonto();
        }
        return monto;
    }

    public double getMontoCheck() {
        double monto = 0;
        List<ChequesC> chequeslist = getDataList();
        for (ChequesC cheque : chequeslist) {
            if (cheque.isSelect()) {
                monto += cheque.getMonto();
            }
        }
        return monto;
    }

    /**
     * Builds a new list on each call, so changing it adds or removes no model rows.
     */
    public List<ChequesC> getChequesSelect() {
        List<ChequesC> resultlist = new ArrayList<>();
        List<ChequesC> chequeslist = getDataList();
        for (ChequesC cheque : chequeslist) {
            if (cheque.isSelect()) {
                resultlist.add(cheque);
            }
        }
        return resultlist;
    }

    /**
     * @return the isCheck
     */
    public boolean isCheck() {
        return isCheck;
    }

}
