/*
 * Drives a cash-register cut form laid out as a 9-row, 4-column grid. Row 0 picks the register and
 * date, and rows 2 to 6 compare the system balance, the amount to withdraw and the difference for
 * cash, checks, credit cards and credit notes. Row 7 picks the operation type, and row 8 picks its
 * destination and document number. Cells read and write an OperacionesCaja and a DetalleCorteCaja:
 * clearData creates fresh ones, and cargarDatos rebuilds the detail from the stored MovCaja and
 * MovBanco rows of an existing operation. Editing the cash amount runs updateTotal, and validar
 * confirms the entries through dialogs and leaves the ajuste answer for isAjuste.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nescer.table.mod.DynamicComboModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DetalleCorteCaja;
import brimevel.com.DBM;
import brimevel.ent.Bancos;
import brimevel.ent.Cajas;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoCorteCaja;
import brimevel.utl.Tools;

public class CorteCajaSpanModel extends SpanModel {

    /**
     * Operation being cut; supplies the register and date cells, and its register is the origin
     * checked in validar.
     */
    private OperacionesCaja operacion;//entidad
    /**
     * Amounts, operation type and destination shown in the grid; getValueAt returns null for every
     * data cell while this is null.
     */
    DetalleCorteCaja detalleCorte;
    /**
     * Unlocks row 8 (destination and document number); setValueAt sets it to true only when a
     * transfer operation is chosen.
     */
    private boolean editable;
    /**
     * True when the user accepted adjusting a surplus or shortage in validar; clearData and the
     * start of validar reset it.
     */
    private boolean ajuste;

    public CorteCajaSpanModel() {

        super(new String[]{"Col1", "Col2", "Col3", "Col4"}, OperacionesCaja.class);

        // Label entries are fixed text; data entries map a cell to the key that getValueAt and
        // setValueAt switch on.
        addToLabelMap(0, 0, " Caja:");
        addToDataMap(0, 1, "caja");
        addToLabelMap(0, 2, " Fecha:");
        addToDataMap(0, 3, "fecha");

        addToLabelMap(1, 0, "");
        // Column 1 holds the system figures, column 2 the amounts to withdraw and column 3 their
        // difference.
        addToLabelMap(1, 1, "~Según Sistema~");
        addToLabelMap(1, 2, "~A Egresar~");
        addToLabelMap(1, 3, "~Diferencia~");

        addToLabelMap(2, 0, " Efectivo:");
        addToDataMap(2, 1, "efectivo");
        addToDataMap(2, 2, "efectivo2");
        addToDataMap(2, 3, "efectivo3");

        addToLabelMap(3, 0, " Cheques:");
        addToDataMap(3, 1, "cheques");
        addToDataMap(3, 2, "cheques2");
        addToDataMap(3, 3, "cheques3");

        addToLabelMap(4, 0, " Tarjetas Credito:");
        addToDataMap(4, 1, "tarjetas");
        addToDataMap(4, 2, "tarjetas2");
        addToDataMap(4, 3, "tarjetas3");

        addToLabelMap(5, 0, " Notas Credito:");
        addToDataMap(5, 1, "notas");
        addToDataMap(5, 2, "notas2");
        addToDataMap(5, 3, "notas3");

        // The totals row holds the system balance, the sum of column 2 (set by updateTotal) and
        // that sum minus the balance.
        addToLabelMap(6, 0, "~Totales:~");
        addToDataMap(6, 1, "saldo");
        addToDataMap(6, 2, "total");
        addToDataMap(6, 3, "diferencia");

        addToLabelMap(7, 0, " Operación:");
        addToDataMap(7, 1, "operacion");

        // Blank label spanning the last two cells of the operation row.
        addToLabelMap(7, 2, "");
        addToSpanMap(7, 2, 2);

        addToLabelMap(8, 0, " Destino:");
        addToDataMap(8, 1, "destino");
        addToLabelMap(8, 2, " Numero Doc:");
        addToDataMap(8, 3, "numero");


        // Installs the register, date and operation editors; the destination editor at (8,1) is
        // installed later by setCajaD or setCuentaD.
        setCellEditor();

        editable = false;
        ajuste = false;

    }

    @Override
    public int getRowCount() {
        // Fixed at rows 0 to 8, matching the label and data maps built above.
        return 9;
    }

    @Override
    public boolean isCellEditable(int row, int column) {

        // On top of the base check, only the register and date row, the operation row, the cash
        // amount at (2,2) and, while editable, row 8 can be edited. The check, card and note
        // amounts are not editable here.
        if (super.isCellEditable(row, column)) {
            return (row == 0 || row == 7
                    || (row == 2 && column == 2)
                    || (editable && row == 8));
        } else {
            return false;
        }

    }

    @Override
    public Object getValueAt(int row, int column) {
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }

        String dato = getDataMap(row, column);
        if (dato != null && detalleCorte != null) {
            switch (dato) {
                case "caja":
                    return operacion.getCaja();

                case "fecha":
                    return operacion.getFecha();

                //Saldo total en caja
                case "saldo":
                    return detalleCorte.getSaldo();

                case "arqueo":
                    return detalleCorte.getArqueo();

                case "efectivo":
                    return detalleCorte.getEfectivo();
                case "efectivo2":
                    return detalleCorte.getEfectivo2();
                case "efectivo3":
                    return detalleCorte.getEfectivo3();

                case "cheques":
                    return detalleCorte.getCheques();
                case "cheques2":
                    return detalleCorte.getCheques2();
                case "cheques3":
                    return detalleCorte.getCheques3();

                case "notas":
                    return detalleCorte.getNotas();
                case "notas2":
                    return detalleCorte.getNotas2();
                case "notas3":
                    return detalleCorte.getNotas3();

                case "tarjetas":
                    return detalleCorte.getTarjetas();
                case "tarjetas2":
                    return detalleCorte.getTarjetas2();
                case "tarjetas3":
                    return detalleCorte.getTarjetas3();

                case "depositos":
                    return detalleCorte.getDepositos();

                //Monto total de corte de caja
                case "total":
                    return detalleCorte.getTotal();

                //Diferencia total
                case "diferencia":
                    return detalleCorte.getDiferencia();

                case "operacion":
                    return detalleCorte.getTipoCorte();
                case "destino":
                    // The destination cell shows the target register when one is set, otherwise
                    // the bank account, which may also be null.
                    if (detalleCorte.getCaja() != null) {
                        return detalleCorte.getCaja();
                    } else {
                        return detalleCorte.getCuenta();
                    }

                case "numero":
                    return detalleCorte.getNumero();
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

        String dato = getDataMap(row, column);
        switch (dato) {
            case "caja":
                // Changing register or date recomputes the system balance from Tools.getSaldoCaja
                // for that register and date.
                operacion.setCaja((Cajas) value);
                this.setSaldoCaja(null);
                break;

            case "fecha":
                operacion.setFecha((Date) value);
                this.setSaldoCaja(null);
                break;

            case "efectivo2":
                // Parsed from the value's text, so both numeric and string editor values work.
                // Text that is not a number throws NumberFormatException. updateDetalle and
                // updateTotal then refresh the derived cells.
                detalleCorte.setEfectivo2(Double.valueOf(value.toString()));
                detalleCorte.updateDetalle();
                this.updateTotal();
                break;

            case "operacion":
                // Choosing an operation drops any earlier destination and relocks row 8. A
                // transfer type unlocks it and swaps the destination editor for a register or
                // bank-account combo.
                detalleCorte.setTipoCorte((TipoCorteCaja) value);
                //limpiar destino
                detalleCorte.setCaja(null);
                detalleCorte.setCuenta(null);

                editable = false;
                if (detalleCorte.getTipoCorte() == TipoCorteCaja.TRASLADAR_A_CAJA) {
                    this.setCajaD();
                    editable = true;
                } else if (detalleCorte.getTipoCorte() == TipoCorteCaja.TRASLADAR_A_CUENTA) {
                    this.setCuentaD();
                    editable = true;
                }
                break;

            case "destino":
                // The destination type follows the selected item: a Cajas goes to the register
                // field, anything else is cast to Bancos.
                if (value instanceof Cajas) {
                    detalleCorte.setCaja((Cajas) value);
                } else {
                    detalleCorte.setCuenta((Bancos) value);
                }
                break;
            case "numero":
                // The document number is parsed as a Long from the value's text.
                detalleCorte.setNumero(Long.valueOf(value.toString()));
                break;
            default:
                break;
        }

        // Fires for every cell, including keys the switch ignores.
        this.fireTableCellUpdated(row, column);
    }

    public DetalleCorteCaja getDetalleCorte() {
        return detalleCorte;
    }

    public void setDetalleCorte(DetalleCorteCaja detalle) {
        this.detalleCorte = detalle;
    }

    public boolean isAjuste() {
        return ajuste;
    }

    public TipoCorteCaja getTipoCorte() {
        return detalleCorte.getTipoCorte();
    }

    /**
     * Besides clearing the base data, this starts a fresh detail and operation. The new operation
     * is dated with the system date from Sistema.
     */
    @Override
    public void clearData() {
        super.clearData();
        ajuste = false;
        detalleCorte = new DetalleCorteCaja();
        operacion = new OperacionesCaja();
        operacion.setFecha(Sistema.getInstance().getDate());
        this.fireTableDataChanged();

    }

    /**
     * Repaints every cell after callers change the detail directly.
     */
    public void Update() {
        this.fireTableDataChanged();
    }

    /**
     * Sums the four column-2 amounts into total and sets diferencia to total minus the system
     * balance. Both go through decimal strings and are rounded to 2 places HALF_EVEN. For example,
     * 150.0 withdrawn against a balance of 120.5 gives a difference of 29.50 (a surplus), and a
     * sum of 0.30000000000000004 against 0.3 gives 0.00 instead of a tiny residue.
     */
    public void updateTotal() {
        Double monto = detalleCorte.getEfectivo2() + detalleCorte.getCheques2() + detalleCorte.getNotas2() + detalleCorte.getTarjetas2();
        detalleCorte.setTotal(monto);

        BigDecimal saldo = new BigDecimal(String.valueOf(detalleCorte.getSaldo()));

        saldo = new BigDecimal(monto.toString()).subtract(saldo).setScale(2, RoundingMode.HALF_EVEN);

        detalleCorte.setDiferencia(saldo.doubleValue());

        this.fireTableDataChanged();
    }

    /**
     * Hands the operation to the base model through setObject before returning it.
     */
    public OperacionesCaja getOperacion() {
        super.setObject(operacion);
        return operacion;
    }

    /**
     * Loads an existing operation. It assumes EGRESAR, then switches to a transfer type if the
     * stored movements show one. Totals are not recomputed here.
     */
    public void cargarDatos(OperacionesCaja operacion) {
        this.clearData();
        this.operacion = operacion;

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            //obtener forma de egreso = operacion
            detalleCorte.setTipoCorte(TipoCorteCaja.EGRESAR);

            // Obtener movimiento de caja
            Query qr;
            // Movements are ordered by primary key so that index 0 is the first one recorded,
            // which is the one the balance is taken from.
            qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.idoperacion = :operacion ORDER BY m.idmovcajapk", MovCaja.class);
            qr.setParameter("operacion", operacion);
            List<MovCaja> movcajalist = qr.getResultList();
            //Obtener el saldo y corte de caja
            for (int index = 0; index < movcajalist.size(); index++) {
                MovCaja movcaja = movcajalist.get(index);

                //obtener el saldo
                if (index == 0) {
                    this.setSaldoCaja(movcaja);
                }

                //obtener el corte
                if (movcaja.getDescripcion().contains("Corte de Caja") && movcaja.getDocPago() == null) {
                    detalleCorte.setEfectivo2(movcaja.getEgreso());
                }

                //mirar si hay destino caja
                if (!operacion.getCaja().equals(movcajalist.get(index).getCaja())) {
                    detalleCorte.setTipoCorte(TipoCorteCaja.TRASLADAR_A_CAJA);
                    detalleCorte.setCaja(movcajalist.get(index).getCaja());
                }

            }

            //mirar si hay movimiento en banco
            qr = em.createQuery("SELECT m FROM MovBanco m WHERE m.idoperacion = :operacion ORDER BY m.idmovbancopk", MovBanco.class);
            qr.setParameter("operacion", operacion);
            List<MovBanco> movbancolist = qr.getResultList();
            // A bank movement overrides a register transfer; the account and number come from the
            // first bank row.
            if (!movbancolist.isEmpty()) {
                detalleCorte.setTipoCorte(TipoCorteCaja.TRASLADAR_A_CUENTA);
                detalleCorte.setCuenta(movbancolist.get(0).getCuenta());
                detalleCorte.setNumero(movbancolist.get(0).getNumero());
            }

        } catch (Exception ex) {
            Logger.getLogger(CorteCajaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Recomputes totals, then checks the entries through dialogs. It returns false when no type or
     * destination is chosen, when origin and destination are the same, when the user cancels, or when the amount
     * is not positive. ajuste is reset first so an earlier answer does not carry over.
     */
    public boolean validar() {

        this.updateTotal();
        ajuste = false;

        // The same four amounts as in updateTotal, checked after the adjustment prompts.
        double monto = detalleCorte.getEfectivo2() + detalleCorte.getCheques2() + detalleCorte.getTarjetas2() + detalleCorte.getNotas2();

        if (detalleCorte.getTipoCorte() == null) {
            JOptionPane.showMessageDialog(null, "Debe elegir un tipo de operación.", "Corte de Caja", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if ((detalleCorte.getTipoCorte() == TipoCorteCaja.TRASLADAR_A_CAJA && detalleCorte.getCaja() == null)
                || (detalleCorte.getTipoCorte() == TipoCorteCaja.TRASLADAR_A_CUENTA && detalleCorte.getCuenta() == null)) {
            JOptionPane.showMessageDialog(null, "Debe elegir un destino.", "Corte de Caja", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // EGRESAR is skipped; otherwise the operation's register must differ from the detail's
        // destination register.
        if (detalleCorte.getTipoCorte() != TipoCorteCaja.EGRESAR && operacion.getCaja().equals(detalleCorte.getCaja())) {
            JOptionPane.showMessageDialog(null, "El origen y el destino no puede ser el mismo.", "Corte de Caja", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // A positive difference means more is withdrawn than the system holds. Cancel aborts, Yes
        // sets ajuste, and No or closing the dialog continues without an adjustment.
        if (detalleCorte.getDiferencia() > 0) {
            double valor = detalleCorte.getDiferencia();
            int result = JOptionPane.showConfirmDialog(null, "Hay un sobrante de: " + valor + "\n¿Desea hacer el ajuste correspondiente?", "Corte de Caja",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.CANCEL_OPTION) {
                return false;
            }
            if (result == JOptionPane.YES_OPTION) {
                ajuste = true;
            }
        }

        if (detalleCorte.getDiferencia() < 0) {
            // Negated so that the shortage is shown as a positive amount, e.g. -12.5 is shown as
            // 12.5.
            double valor = detalleCorte.getDiferencia() * -1;
            int result = JOptionPane.showConfirmDialog(null, "Hay un faltante de: " + valor + "\n¿Desea hacer el ajuste correspondiente?", "Corte de Caja",
                    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.CANCEL_OPTION) {
                return false;
            }
            if (result == JOptionPane.YES_OPTION) {
                ajuste = true;
            }
        }

        //verificar monto > 0
        if (monto <= 0) {
            JOptionPane.showMessageDialog(null, "Monto invalido para la transacción.", "Corte de Caja", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * With a movement, the balance is derived from that movement; with null, it is computed for
     * the operation's register and date.
     */
    private void setSaldoCaja(MovCaja movcaja) {
        double monto;
        if (movcaja != null) {
            monto = Tools.getSaldoCaja(movcaja);
        } else {
            monto = Tools.getSaldoCaja(operacion.getCaja(), operacion.getFecha());
        }
        detalleCorte.setSaldo(monto);
    }

    // combo de cajas
    private void setCajaD() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            qr = em.createQuery("SELECT c FROM Cajas c ORDER BY c.descripcion", Cajas.class);
            cellEditor.setEditor(8, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

        } catch (Exception ex) {
            Logger.getLogger(CorteCajaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }

    }

    //Combo Bancos
    private void setCuentaD() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            qr = em.createQuery("SELECT b FROM Bancos b ORDER BY b.nombrecuenta", Bancos.class);
            cellEditor.setEditor(8, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

        } catch (Exception ex) {
            Logger.getLogger(CorteCajaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }

    }

    /**
     * Sets the system cash to the sum of ingreso minus egreso of the register's movements without
     * a payment document up to the operation date. A null sum, when no rows match, leaves the cash
     * unchanged.
     */
    public void setEfectivo() {

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT SUM(m.ingreso - m.egreso) FROM MovCaja m " + "WHERE m.idcaja = :caja AND m.iddocpago IS NULL AND m.fecha <= :fecha");
            qr.setParameter("caja", operacion.getCaja());
            qr.setParameter("fecha", operacion.getFecha());
            Object result = qr.getSingleResult();
            if (result != null) {
                detalleCorte.setEfectivo((Double) result);
            }
        } catch (Exception ex) {
            Logger.getLogger(CorteCajaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Builds a new SpanCellEditor each call. The register combo lists the session's registers
     * (empty if the session has none), and the operation combo lists every TipoCorteCaja value.
     */
    @Override
    public void setCellEditor() {

        //CellEditor
        cellEditor = new SpanCellEditor();
        JComboBox combo = new JComboBox();
        if (Sesion.getInstance().getCajas() != null) {
            List<Cajas> cajaslist = Sesion.getInstance().getCajas();
            for (Cajas caja : cajaslist) {
                combo.addItem(caja);
            }
        }
        cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));
        cellEditor.setEditor(0, 3, new JDateChooserCellEditor());
        JComboBox cmbOperacion = new JComboBox(TipoCorteCaja.values());
        cellEditor.setEditor(7, 1, new DefaultCellEditor(cmbOperacion));

    }
}
