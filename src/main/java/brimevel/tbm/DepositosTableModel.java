/*
 * Loads bank deposits (MovBanco rows whose tipo is the deposit value) through JPA queries filtered
 * by cash operation, cash box or bank account, and lets a Swing table edit them. Each row sits in
 * the inherited dataList as a StructTable wrapping the entity. Every edit updates the entity,
 * marks the row with setUpdate and fires a cell event. The document column returns a button that
 * opens a cheque dialog, and the deposit amount and the cheque amount are copied into each other
 * on each edit. Changing the account or number first checks for an earlier deposit with the same
 * pair, and the totals split deposits into cash and cheque.
 */
package brimevel.tbm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.frm.DialogSpanForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Bancos;
import brimevel.ent.Cajas;
import brimevel.ent.ChequesC;
import brimevel.ent.Clientes;
import brimevel.ent.DocumentosPago;
import brimevel.ent.MovBanco;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoMovBanco;
import brimevel.spm.DocPagoSpanModel;

public class DepositosTableModel extends DynamicTableModel {

    /**
     * Set only through setDescripcion and used only as the default "descripcion" parameter in
     * inicializarDatos, so it is null there unless it was set first.
     */
    private String descripcion;
    /**
     * Becomes the client of every new payment document created from a row's button.
     */
    private final Clientes cliente;

    public DepositosTableModel(Clientes cliente) {
        setVarList(MovBanco.class, DBM.getDataBaseManager(), false);

        columnNames = new String[5];
        columnNames[0] = "Fecha";
        columnNames[1] = "Cuenta";
        columnNames[2] = "Numero";
        columnNames[3] = "Monto";
        columnNames[4] = "Documento";
        // Headers and titles share one array, so a change to one shows in the other.
        columnTitles = columnNames;

        setIdKey("idmovbancopk");

        this.cliente = cliente;
    }

    @Override
    public Class getColumnClass(int column) {
        // Column 1 falls through to String even though it holds a Bancos. Column 4 reports JButton
        // to match the button that getValueAt returns when the model is editable.
        switch (column) {
            case 0:
                return Date.class;
            case 2:
                return Long.class;
            case 3:
                return Double.class;
            case 4:
                return JButton.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Declared final so the anonymous listener below can capture this row's entity.
        final MovBanco deposito = (MovBanco) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return deposito.getFecha();
            case 1:
                return deposito.getCuenta();
            case 2:
                return deposito.getNumero();
            case 3:
                return deposito.getIngreso();
            case 4:
                // In read-only mode the raw DocumentosPago (or null) is returned instead of a
                // button, so no dialog can be opened from it.
                if (isReadOnly()) {
                    return deposito.getDocPago();
                }
                // The label stays empty unless the attached document is a ChequesC, so any other
                // document type also shows a blank button.
                String text = "";
                if (deposito.getDocPago() != null) {
                    if (deposito.getDocPago() instanceof ChequesC) {
                        text = "CHEQUE";
                    }
                }
                // A new button and listener are built on every call, and the listener holds the
                // entity and row index that were current at that moment.
                JButton button = new JButton(text);
                final int fila = row;
                button.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Does nothing only when the model has become read-only and the deposit
                        // has no idmovbanco yet. In every other case the dialog opens.
                        if (isReadOnly() && deposito.getIdmovbanco() == null) {
                            return;
                        }
                        // The span model is built for ChequesC, so a document created from here is
                        // always a cheque.
                        DocPagoSpanModel model = new DocPagoSpanModel(ChequesC.class);
                        if (deposito.getDocPago() != null) {
                            model.setObject(deposito.getDocPago());
                        } else {
                            // The fresh document gets defaults: today's system date, the deposit's
                            // current amount, the constructor's client and state EN_COBRO.
                            DocumentosPago docpago = (DocumentosPago) model.getObject();
                            docpago.setFecha(Sistema.getInstance().getDate());
                            docpago.setMonto(deposito.getIngreso());
                            docpago.setCliente(cliente);
                            docpago.setEstado(TipoEstadoDoc.EN_COBRO);
                        }
                        DialogSpanForm docform = new DialogSpanForm("Documento de Pago", model);
                        docform.setLocationRelativeTo(null);
                        docform.setSize(800, 200);;
                        docform.setVisible(true);
                        // After confirmation the document's monto overwrites the deposit's
                        // ingreso, so the document amount wins. Column 3 is refreshed because that
                        // amount may have changed.
                        if (docform.isDone()) {
                            deposito.setDocPago((DocumentosPago) docform.getObject());
                            deposito.setIngreso(deposito.getDocPago().getMonto());
                            setUpdate(fila);
                            fireTableCellUpdated(fila, 3);
                        }
                        // Disposed whether or not the dialog was confirmed.
                        docform.dispose();
                    }
                });
                return button;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        MovBanco deposito = (MovBanco) ((StructTable) dataList.get(row)).getObject();
        // Only columns 0–3 are handled. The document column changes only through its button.
        switch (column) {
            case 0:
                deposito.setFecha((Date) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                Bancos cuenta = (Bancos) value;
                // The new account is checked together with the row's current number. If the user
                // declines, the break leaves the account unchanged and the row is not marked
                // updated.
                if(existeNumero(cuenta, deposito.getNumero())) break;
                deposito.setCuenta(cuenta);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                // Despite its name, this holds the deposit number parsed from the value's text.
                // Non-numeric text throws NumberFormatException before any change is made.
                Long monto = Long.parseLong(value.toString());
                if(existeNumero(deposito.getCuenta(), monto)) break;
                deposito.setNumero(monto);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                // Keeps an attached document in step with the deposit. Typing 150.5 sets both
                // ingreso and the document's monto to 150.5, which is the reverse of what the
                // dialog does.
                deposito.setIngreso(Double.parseDouble(value.toString()));
                if (deposito.getDocPago() != null) {
                    deposito.getDocPago().setMonto(deposito.getIngreso());
                }
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }

    /**
     * Deposits up to this operation's date with closure before this operation's fechaCr.
     */
    public void cargarDatos(OperacionesCaja operacion) {
        cargarDatos(operacion, null, null, null, operacion.getFecha(), null);
    }

    /**
     * Same query as the one-argument form, but with an explicit upper date in place of the
     * operation's own date.
     */
    public void cargarDatos(OperacionesCaja operacion, Date fecha) {
        cargarDatos(operacion, null, null, null, fecha, null);
    }

    /**
     * If fechacr is null, the private method goes to the branch that loads only this operation's
     * own deposits. If fechacr is set, it loads deposits dated from fechaini up to the operation's
     * date whose operation closed between fechacr and this operation's fechaCr.
     */
    public void cargarDatos(OperacionesCaja operacion, Date fechaini, Date fechacr) {
        cargarDatos(operacion, null, null, fechaini, operacion.getFecha(), fechacr);
    }

    public void cargarDatos(Cajas caja, Date fecha) {
        // The same date is passed as start and end, so only operations of that single day are
        // loaded.
        cargarDatos(null, caja, null, fecha, fecha, null);
    }

    public void cargarDatos(Cajas caja, Date fecha, Date fechacr) {
        cargarDatos(null, caja, null, fecha, fecha, fechacr);
    }

    public void cargarDatos(Bancos cuenta, Date fechaini, Date fechafin) {
        // Filters on the movement's own date rather than on the operation's date.
        cargarDatos(null, null, cuenta, fechaini, fechafin, null);
    }

    private void cargarDatos(OperacionesCaja operacion, Cajas caja, Bancos cuenta,
            Date fechaini, Date fechafin, Date fechacr) {
        // Cleared first, so a failed query leaves an empty table instead of stale rows.
        clearData();
        // A fresh EntityManager is used for each load and is closed in finally.
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            Query qr = null;
            if (operacion != null) {
                // Both closure bounds are exclusive, so an operation closed exactly at fechacr or
                // at this operation's fechaCr is left out.
                if (fechacr != null) {
                    qr = em.createQuery(
                            "SELECT m FROM MovBanco m"
                            + " WHERE m.tipo = :tipo"
                            + " AND m.fecha BETWEEN :fechaini AND :fechafin"
                            + " AND m.idoperacion.fechacr > :fechacr1"
                            + " AND m.idoperacion.fechacr < :fechacr2"
                            + " ORDER BY m.fecha, m.idoperacion.fechacr, m.idmovbancopk.orden", MovBanco.class);
                    qr.setParameter("fechaini", fechaini);
                    qr.setParameter("fechafin", fechafin);
                    qr.setParameter("fechacr1", fechacr);
                    qr.setParameter("fechacr2", operacion.getFechaCr());
                } else if (fechaini == null) {
                    qr = em.createQuery(
                            "SELECT m FROM MovBanco m"
                            + " WHERE m.tipo = :tipo"
                            + " AND m.idoperacion.fecha <= :fechafin"
                            + " AND m.idoperacion.fechacr < :fechacr"
                            + " ORDER BY m.fecha, m.idoperacion.fechacr, m.idmovbancopk.orden", MovBanco.class);
                    qr.setParameter("fechafin", fechafin);
                    qr.setParameter("fechacr", operacion.getFechaCr());
                } else {
                    qr = em.createQuery("SELECT m FROM MovBanco m WHERE m.idoperacion = :operacion AND m.tipo = :tipo ORDER BY m.idmovbancopk.orden", MovBanco.class);
                    qr.setParameter("operacion", operacion);
                }
            } else if (caja != null) {
                // Has a lower closure bound only, so later closures up to now are included.
                if (fechacr != null) {
                    qr = em.createQuery(
                            "SELECT m FROM MovBanco m"
                            + " WHERE m.tipo = :tipo"
                            + " AND m.idoperacion.idcaja = :caja"
                            + " AND m.idoperacion.fecha BETWEEN :fechaini AND :fechafin"
                            + " AND m.idoperacion.fechacr > :fechacr1"
                            + " ORDER BY m.idoperacion.fechacr, m.idmovbancopk.orden", MovBanco.class);
                    qr.setParameter("fechaini", fechaini);
                    qr.setParameter("fechacr1", fechacr);
                } else {
                    qr = em.createQuery(
                            "SELECT m FROM MovBanco m"
                            + " WHERE m.tipo = :tipo"
                            + " AND m.idoperacion.fecha BETWEEN :fechaini AND :fechafin"
                            + " AND m.idoperacion.idcaja = :caja"
                            + " ORDER BY m.idoperacion.fechacr, m.idmovbancopk.orden", MovBanco.class);
                    qr.setParameter("fechaini", fechaini);
                }
                // Both cash-box queries use these two parameters, so they are bound once after the
                // branch.
                qr.setParameter("fechafin", fechafin);
                qr.setParameter("caja", caja);
            } else if (cuenta != null) {
                qr = em.createQuery(
                        "SELECT m FROM MovBanco m"
                        + " WHERE m.tipo = :tipo"
                        + " AND m.idcuenta = :cuenta"
                        + " AND m.fecha BETWEEN :fechaini AND :fechafin"
                        + " ORDER BY m.fecha, m.idoperacion.fechacr, m.idmovbancopk.orden", MovBanco.class);
                qr.setParameter("cuenta", cuenta);
                qr.setParameter("fechaini", fechaini);
                qr.setParameter("fechafin", fechafin);
            }
            // qr stays null only when operacion, caja and cuenta are all null, which leaves the
            // table empty.
            if (qr != null) {
                // Every query declares :tipo, so it is bound once here.
                qr.setParameter("tipo", TipoMovBanco.DEPOSITO.getValue());
                List<MovBanco> depositoslist = qr.getResultList();
                for (MovBanco deposito : depositoslist) {
                    // Loaded rows enter as DataState.NONE, unlike the blank DataState.EMPTY row
                    // added by inicializarDatos.
                    addRow(deposito, DataState.NONE);
                }
            }
        } catch (Exception ex) {
            // Errors are only logged, so the caller gets an empty or partly filled table and no
            // exception.
            Logger.getLogger(DepositosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public void inicializarDatos() {
        // Sets the defaults estado COBRADO, deposit tipo, system date and the stored descripcion,
        // then starts the table with one blank MovBanco.
        this.clearData();
        this.setParameterField("estado", TipoEstadoDoc.COBRADO.getValue());
        this.setParameterField("tipo", TipoMovBanco.DEPOSITO.getValue());
        this.setParameterField("fecha", Sistema.getInstance().getDate());
        this.setParameterField("descripcion", descripcion);
        addRow(new MovBanco(), DataState.EMPTY);
    }

    /**
     * Sums ingreso over all rows. For a 100 cash deposit and a 250 cheque deposit it returns 350,
     * getMontoEfectivo returns 100 and getMontoCheques returns 250.
     */
    public double getMonto() {
        double monto = 0;
        List<MovBanco> depositoslist = getDataList();
        for (MovBanco deposito : depositoslist) {
            monto += deposito.getIngreso();
        }
        return monto;
    }

    /**
     * Counts only rows with no payment document attached.
     */
    public Double getMontoEfectivo() {
        Double monto = 0D;
        List<MovBanco> depositoslist = getDataList();
        for (MovBanco deposito : depositoslist) {
            if (deposito.getDocPago() == null) {
                monto = monto + deposito.getIngreso();
            }
        }
        return monto;
    }

    /**
     * Reads the document's monto rather than ingreso. The two match only because setValueAt and
     * the dialog copy one into the other.
     */
    public double getMontoCheques() {
        double monto = 0;
        List<MovBanco> depositoslist = getDataList();
        for (MovBanco deposito : depositoslist) {
            if (deposito.getDocPago() != null) {
                monto += deposito.getDocPago().getMonto();
            }
        }
        return monto;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
    
    //devuelve true si el número ya existe y el usuario decide no continuar
    private boolean existeNumero(Bancos cuenta, Long numero) {
        // Starts false, so a missing account or number, or a failed lookup, never blocks the edit.
        boolean existe = false;
        EntityManager em = null;
        try {
            if (cuenta != null 
                && numero != null) {
                em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
                // Selects operation ids only to test whether a matching deposit exists, across
                // every operation and cash box.
                Query qr = em.createQuery("SELECT m.idoperacion.idoperacion"
                        + " FROM MovBanco m"
                        + " WHERE m.idcuenta = :cuenta"
                        + " AND m.numero = :numero"
                        + " AND m.tipo = :tipo", String.class);
                qr.setParameter("cuenta", cuenta);
                qr.setParameter("numero", numero);
                qr.setParameter("tipo", TipoMovBanco.DEPOSITO.getValue());
                List<String> resultlist = qr.getResultList();
                if (!resultlist.isEmpty()) {
                    // Only an explicit No blocks the edit. Choosing Yes or closing the dialog lets
                    // the change go ahead.
                    if (JOptionPane.showConfirmDialog(null, "El número de depósito " + numero + ", ya fue ingresado.\n ¿Desea Continuar?",
                            "Depósito", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                        existe = true;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(DepositosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // em stays null when the lookup was skipped.
            if (em != null) {
                em.close();
            }
        }
        return existe;
    }
}
