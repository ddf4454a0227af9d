/*
 * Backs a Swing table of credit accounts, one CuentasCredito per row, with thirteen fixed columns
 * of which only due date, this payment and selection can be edited. Subclasses fill cuentasList in
 * cargarDatos and must call inicializarDatos before the table asks for columns. clearData resets
 * the lists, the read-only flag and the linked operation. Edits in setValueAt change the row
 * objects in place. The summary methods then total money fields with BigDecimal over the filtered
 * rows, all rows, or the rows marked for payment.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nescer.tools.utl.NsrTools;

import brimevel.bns.CuentasCredito;
import brimevel.ent.OperacionesCaja;

public abstract class CuentasCreditoModel extends AbstractTableModel {

    /**
     * Rows shown by the table; getRowCount, getValueAt and every edit index into this list.
     */
    protected List<CuentasCredito> cuentasList;
    /**
     * Subset built with clearFilterList and addRowFilter; when it is empty, getTotal, getPagos,
     * getEnCobro and getSaldo fall back to all rows.
     */
    protected List<CuentasCredito> filterList;
    protected String[] columnNames;
    protected OperacionesCaja operacion;
    protected boolean readOnly;

    /**
     * The column indexes set here are the ones getValueAt, getColumnClass, isCellEditable and
     * setValueAt switch on, so all four must change together.
     */
    protected void inicializarDatos() {
        columnNames = new String[13];
        columnNames[0] = "Fecha Operaci\u00f3n";
        columnNames[1] = "Almacen";
        columnNames[2] = "Documento";
        columnNames[3] = "Numero";
        columnNames[4] = "Monto";
        columnNames[5] = "Pagos";
        columnNames[6] = "En Cobro";
        columnNames[7] = "Saldo";
        columnNames[8] = "Fecha Vencimiento";
        columnNames[9] = "Dias Restantes";
        columnNames[10] = "Estado";
        columnNames[11] = "Este Pago";
        columnNames[12] = "Seleccion";
    }

    @Override
    public String getColumnName(int column) {
        // A negative index yields an empty title; an index past 12 throws
        // ArrayIndexOutOfBoundsException.
        if (column >= 0) {
            return columnNames[column];
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Rows carrying a payment document are locked in every column, even when the model is not
        // read-only.
        CuentasCredito cuenta = cuentasList.get(row);
        if (cuenta.getDocPago() != null) {
            return false;
        }
        return !readOnly && (column == 8 || column == 11 || column == 12);
    }

    @Override
    public Class getColumnClass(int column) {
        // These classes let JTable choose renderers and editors; column 11 reports Double, and
        // setValueAt parses the toString of whatever value the editor hands it.
        switch (column) {
            case 0:
            case 8:
                return Date.class;
            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
                return Double.class;
            case 3:
                return Long.class;
            case 9:
                return Integer.class;
            case 12:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        CuentasCredito cuenta = cuentasList.get(row);
        switch (column) {
            case 0:
                return cuenta.getFechaOpe();
            case 1:
                return cuenta.getAlmacen();
            case 2:
                return cuenta.getDocumento();
            case 3:
                return cuenta.getNumero();
            case 4:
                return cuenta.getMonto();
            case 5:
                return cuenta.getPagos();
            case 6:
                return cuenta.getEnCobro();
            case 7:
                return cuenta.getSaldo();
            case 8:
                return cuenta.getFechaVen();
            case 9:
                return cuenta.getDias();
            case 10:
                return cuenta.getEstado();
            case 11:
                return cuenta.getPago();
            case 12:
                return cuenta.isCheck();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        switch (column) {
            // Changing the due date also recomputes column 9 from NsrTools.getDaysDiff with its
            // sign flipped, and fires updates for both cells so the view repaints the derived
            // value.
            case 8:
                cuentasList.get(row).setFechaVen((Date) value);
                fireTableCellUpdated(row, column);
                // remaining days until the new due date
                int dias = NsrTools.getDaysDiff(cuentasList.get(row).getFechaVen());
                cuentasList.get(row).setDias(dias * -1);
                fireTableCellUpdated(row, 9);
                break;
            case 11:
                // A null or empty entry clears the payment rather than storing zero, so getPago
                // and getSelectDataList then ignore the row.
                if (value == null || value.toString().isEmpty()) {
                    cuentasList.get(row).setPago(null);
                    fireTableCellUpdated(row, column);
                    break;
                }

                // A non-numeric string makes parseDouble throw NumberFormatException out of this
                // method.
                double monto = Double.parseDouble(value.toString());
                // The payment may equal but not exceed the balance: with saldo 150.00, entering
                // 150 is stored, while entering 200 shows a dialog and leaves the previous payment
                // untouched.
                if (monto <= cuentasList.get(row).getSaldo()) {
                    cuentasList.get(row).setPago(monto);
                    fireTableCellUpdated(row, column);
                } else {
                    JOptionPane.showMessageDialog(null, "Pago mayor a Saldo.", "Pago Cuenta", JOptionPane.INFORMATION_MESSAGE);
                }
                break;
            case 12:
                // The selection is cast without a null check, so value must be a Boolean, as
                // getColumnClass declares for column 12.
                cuentasList.get(row).setCheck((Boolean) value);
                fireTableCellUpdated(row, column);
                break;
            default:
                break;
        }
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return cuentasList.size();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean value) {
        readOnly = value;
    }

    public OperacionesCaja getOperacion() {
        return operacion;
    }

    public void setOperacion(OperacionesCaja operacion) {
        this.operacion = operacion;
    }

    /**
     * Each value passes through its string form into BigDecimal, so a sum like 0.1 plus 0.2 comes
     * out as 0.30 rather than a binary double approximation; the 0.00 start keeps at least two
     * decimals.
     */
    public Double getTotal() {
        // With no filter, filterList is pointed at cuentasList itself and stays so until
        // clearFilterList or clearData assigns a fresh list.
        if (filterList.isEmpty()) {
            filterList = cuentasList;
        }
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);
        for (int i = 0; i < filterList.size(); i++) {
            CuentasCredito cuenta = filterList.get(i);
            BigDecimal bigmonto = new BigDecimal(cuenta.getMonto().toString());
            bigtotal = bigtotal.add(bigmonto);
        }
        return bigtotal.doubleValue();
    }

    public Double getPagos() {
        if (filterList.isEmpty()) {
            filterList = cuentasList;
        }
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);
        for (CuentasCredito cuenta : filterList) {
            BigDecimal bigmonto = new BigDecimal(cuenta.getPagos().toString());
            bigtotal = bigtotal.add(bigmonto);
        }
        return bigtotal.doubleValue();
    }

    public Double getEnCobro() {
        if (filterList.isEmpty()) {
            filterList = cuentasList;
        }
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);
        for (CuentasCredito cuenta : filterList) {
            BigDecimal bigmonto = new BigDecimal(cuenta.getEnCobro().toString());
            bigtotal = bigtotal.add(bigmonto);
        }
        return bigtotal.doubleValue();
    }

    public Double getSaldo() {
        if (filterList.isEmpty()) {
            filterList = cuentasList;
        }
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);

        for (CuentasCredito cuenta : filterList) {
            BigDecimal bigmonto = new BigDecimal(cuenta.getSaldo().toString());
            bigtotal = bigtotal.add(bigmonto);
        }
        return bigtotal.doubleValue();
    }

    /**
     * Sums only the amounts typed in column 11 over all rows, regardless of filter or selection;
     * rows with no payment are skipped.
     */
    public Double getPago() {
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);

        for (CuentasCredito cuenta : cuentasList) {
            if (cuenta.getPago() != null) {
                BigDecimal bigmonto = new BigDecimal(cuenta.getPago().toString());
                bigtotal = bigtotal.add(bigmonto);
            }
        }
        return bigtotal.doubleValue();
    }

    /**
     * Adds each qualifying row's full balance, not its typed payment; a row qualifies when checked
     * or when it has a positive payment. A checked row with saldo 100 plus an unchecked row with
     * saldo 50 and payment 20 gives 150.
     */
    public Double getMontoPagar() {
        BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);

        for (CuentasCredito cuenta : cuentasList) {
            if (cuenta.isCheck() || (cuenta.getPago() != null && cuenta.getPago() > 0)) {
                BigDecimal bigmonto = new BigDecimal(cuenta.getSaldo().toString());
                bigtotal = bigtotal.add(bigmonto);
            }
        }
        return bigtotal.doubleValue();
    }

    public Object getObject(int row) {
        return cuentasList.get(row);
    }

    /**
     * Looks at the check flag only, so a row with a typed payment but no check does not count
     * here, unlike in getSelectDataList.
     */
    public boolean isSelectDataList() {
        for (CuentasCredito cuenta : cuentasList) {
            if (cuenta.isCheck()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list holding the same row objects, chosen by the same rule as getMontoPagar.
     */
    public List<CuentasCredito> getSelectDataList() {
        List<CuentasCredito> cuentalist = new ArrayList<>();

        for (CuentasCredito cuenta : cuentasList) {
            if (cuenta.isCheck() || (cuenta.getPago() != null && cuenta.getPago() > 0)) {
                cuentalist.add(cuenta);
            }
        }
        return cuentalist;
    }

    /**
     * Rows with a payment document keep their flag, matching isCellEditable. No table event is
     * fired, so the caller must repaint.
     */
    public void setSelectDataList(boolean value) {
        for (CuentasCredito cuenta : cuentasList) {
            if (cuenta.getDocPago() == null) {
                cuenta.setCheck(value);
            }
        }
    }

    public void addRow(CuentasCredito cuenta) {
        cuentasList.add(cuenta);
    }

    public void clearFilterList() {
        filterList = new ArrayList<>();

    }

    /**
     * row is an index into cuentasList in the model's own order, not a view index after sorting.
     */
    public void addRowFilter(int row) {
        filterList.add(cuentasList.get(row));
    }

    /**
     * Replacing both lists also ends any sharing between them left by the total methods.
     */
    public void clearData() {
        readOnly = false;
        cuentasList = new ArrayList<>();
        filterList = new ArrayList<>();
        operacion = null;
        fireTableDataChanged();
    }

    public abstract String getNombre();

    public abstract Object getCuenta(int row);

    public abstract String getDescripcion();

    public abstract void cargarDatos(Object object);
}
