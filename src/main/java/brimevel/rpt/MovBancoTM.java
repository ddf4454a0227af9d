/*
 * Builds a read-only Swing table of bank account movements over a date range, for one account or
 * for all of them, optionally limited to one document state. cargarDatos turns MovBanco records
 * into DetalleMovimiento rows, giving each account a "Saldo Anterior" row followed by its
 * movements with a running balance kept in BigDecimal and rounded to two decimals. detalleList
 * starts empty, so the table can be shown before any load. Errors are logged and swallowed,
 * leaving the rows built so far.
 */
package brimevel.rpt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import brimevel.bns.DetalleMovimiento;
import brimevel.com.DBM;
import brimevel.ent.Bancos;
import brimevel.ent.MovBanco;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoMovBanco;
import brimevel.utl.Tools;

public class MovBancoTM extends AbstractTableModel {

    protected String[] columnNames;
    List<DetalleMovimiento> detalleList;
    /**
     * Null shows every state and adds an Estado column; a value keeps only movements whose state,
     * and whose payment document's state, match it.
     */
    TipoEstadoDoc tipo;

    public MovBancoTM() {
        this(null);
    }

    public MovBancoTM(TipoEstadoDoc tipo) {
        this.tipo = tipo;
        // 10 columns with Estado when unfiltered, 9 otherwise.
        if (tipo == null) {
            columnNames = new String[10];
            columnNames[9] = "Estado";
        } else {
            columnNames = new String[9];
        }
        columnNames[0] = "Cuenta";
        columnNames[1] = "Fecha";
        columnNames[2] = "Documento Caja";
        columnNames[3] = "Descripcion";
        columnNames[4] = "Documento Banco";
        columnNames[5] = "Forma de Pago";
        columnNames[6] = "Ingreso";
        columnNames[7] = "Egreso";
        columnNames[8] = "Saldo";
        detalleList = new ArrayList();
    }

    public String getColumnName(int column) {
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Class getColumnClass(int column) {
        switch (column) {
            // Column 1 is the date; Ingreso, Egreso and Saldo are declared Double; the rest,
            // Estado included, are String.
            case 1:
                return Date.class;
            case 6:
            case 7:
            case 8:
                return Double.class;
            default:
                return String.class;
        }
    }

    public Object getValueAt(int row, int column) {
        DetalleMovimiento detalle = detalleList.get(row);
        switch (column) {
            case 0:
                return detalle.getCuenta();
            case 1:
                return detalle.getFecha();
            case 2:
                // The cash document text appears only when the operation supplied a number, as in
                // "FACTURA No. 120".
                if (detalle.getNumero() != null) {
                    return detalle.getDocumento() + " No. " + detalle.getNumero();
                } else {
                    return null;
                }
            case 3:
                return detalle.getDescripcion();
            case 4:
                return detalle.getDocumentoMov();
            case 5:
                return detalle.getFormaPago();
            case 6:
                return detalle.getIngreso();
            case 7:
                return detalle.getEgreso();
            case 8:
                return detalle.getSaldo();
            case 9:
                return detalle.getTipo();
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int column) {
    }

    public int getRowCount() {
        return detalleList.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public void cargarDatos(Date fecha1, Date fecha2) {
        // No account means all accounts, grouped per account.
        cargarDatos(fecha1, fecha2, null);
    }

    public void cargarDatos(Date fecha1, Date fecha2, Bancos cuenta) {
        int idanterior = 0;
        // The balance is kept in BigDecimal built from each value's string form, so sums stay
        // decimal-exact before rounding.
        BigDecimal saldo = new BigDecimal("0.00");
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            detalleList = new ArrayList();
            em.clear();
            if (cuenta == null) {
                // The all-accounts query orders by account first so each account's rows stay
                // together for its opening row and running balance.
                qr = em.createQuery("SELECT m FROM MovBanco m WHERE m.fecha BETWEEN :fechaini AND :fechafin ORDER BY m.idcuenta, m.fecha, m.idoperacion.fechacr, m.idmovbancopk.orden", MovBanco.class);
            } else {
                qr = em.createQuery("SELECT m FROM MovBanco m WHERE m.idcuenta = :cuenta AND m.fecha BETWEEN :fechaini AND :fechafin ORDER BY m.fecha, m.idoperacion.fechacr, m.idmovbancopk.orden", MovBanco.class);
                qr.setParameter("cuenta", cuenta);
            }
            qr.setParameter("fechaini", fecha1);
            qr.setParameter("fechafin", fecha2);
            List<MovBanco> resultList = qr.getResultList();
            if (!resultList.isEmpty()) {
                for (MovBanco movbanco : resultList) {
                    boolean flag = false;
                    String formapago = "EFECTIVO";
                    // Estado defaults to the movement's own state; a payment document's state
                    // replaces it.
                    String estado = movbanco.getEstado().toString();
                    // The opening row is added for each account even when every one of its
                    // movements is later filtered out.
                    if (idanterior != movbanco.getCuenta().getIdcuenta().intValue()) {
                        idanterior = movbanco.getCuenta().getIdcuenta();
                        saldo = new BigDecimal(Tools.getSaldoBancoAnt(movbanco.getCuenta(), movbanco.getFecha()).toString());
                        DetalleMovimiento detallemov = new DetalleMovimiento();
                        detallemov.setCuenta(movbanco.getCuenta().toString());
                        detallemov.setDescripcion("Saldo Anterior");
                        detallemov.setFecha(movbanco.getFecha());
                        detallemov.setSaldo(saldo.doubleValue());
                        detalleList.add(detallemov);
                    }
                    // A movement with state X and a payment document in state Y is dropped when
                    // tipo is X, because both states must match.
                    if (tipo == null || movbanco.getEstado() == tipo) {
                        flag = true;
                    }
                    if (movbanco.getDocPago() != null) {
                        // The payment method defaults to EFECTIVO and becomes the payment
                        // document's text when one exists.
                        formapago = movbanco.getDocPago().toString();
                        estado = movbanco.getDocPago().getEstado().toString();
                        if (tipo != null && movbanco.getDocPago().getEstado() != tipo) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        DetalleMovimiento detallemov = new DetalleMovimiento();
                        detallemov.setCuenta(movbanco.getCuenta().toString());
                        if (movbanco.getOperacion() != null && movbanco.getOperacion().getDocumento() != null) {
                            detallemov.setDocumento(movbanco.getOperacion().getDocumento().getDescripcion());
                            detallemov.setNumero(movbanco.getOperacion().getNumero());
                        }
                        detallemov.setFormaPago(formapago);
                        // Any type other than DEPOSITO shows its type name as the payment method,
                        // so EFECTIVO or the document text appear only on deposits.
                        if (movbanco.getTipo() != TipoMovBanco.DEPOSITO) {
                            detallemov.setFormaPago(movbanco.getTipo().toString());
                        }
                        detallemov.setDocumentoMov(movbanco.getTipo().toString() + " No. " + movbanco.getNumero());
                        detallemov.setDescripcion(movbanco.getDescripcion());
                        detallemov.setFecha(movbanco.getFecha());
                        detallemov.setIngreso(movbanco.getIngreso());
                        detallemov.setEgreso(movbanco.getEgreso());
                        // Only rows that pass the filter change the balance: opening 100.00,
                        // ingreso 50.5 and egreso 20 give 130.50.
                        saldo = saldo.add(new BigDecimal(movbanco.getIngreso().toString()));
                        // Rounded half-even to two decimals after every row, so rounding does not
                        // pile up across rows.
                        saldo = saldo.subtract(new BigDecimal(movbanco.getEgreso().toString())).setScale(2, RoundingMode.HALF_EVEN);
                        detallemov.setSaldo(saldo.doubleValue());
                        detallemov.setTipo(estado);
                        detalleList.add(detallemov);
                    }
                }
            }
        } catch (Exception ex) {
            // Only logged: detalleList keeps the rows added before the failure and the method
            // returns normally.
            Logger.getLogger(MovBancoTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
