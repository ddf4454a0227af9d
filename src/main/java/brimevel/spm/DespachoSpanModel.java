/*
 * Holds a dispatch header in a two-row, six-column form: document and number, date, client and
 * warehouse. Document, number, date and warehouse are kept in this model's own fields, while the
 * client sits on the Despachos entity held by the base model. setCellEditor collects the available
 * warehouses and makes the first one current. setDocsEditor then loads the outgoing documents for
 * that warehouse and selects the first, which takes the number from its correlativo. Changing the
 * warehouse repeats that document step, and setDespacho restores a dispatch's own document and
 * number instead.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.DatosClientes;
import brimevel.ent.Despachos;
import brimevel.ent.Documentos;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDocumento;

public class DespachoSpanModel extends SpanModel {

    /**
     * Client extra data. clearData resets it to an empty list, and only setDatosVarios fills it.
     */
    List<DatosClientes> datoscliList;
    private Documentos documento;
    /**
     * Document number shown beside the document. It defaults to the document's correlativo.
     */
    private Long numero;
    private Date fecha;
    private Cajas caja;
    private Almacenes almacen;

    public DespachoSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6"},
                Despachos.class);

        addToLabelMap(0, 0, " Documento:");
        addToDataMap(0, 1, "documento");
        // The number cell (0,2) has no label of its own, and (0,3) is an empty label filler.
        addToDataMap(0, 2, "numerodoc");
        addToLabelMap(0, 3, "");
        addToLabelMap(0, 4, " Fecha:");
        addToDataMap(0, 5, "fecha");
        addToLabelMap(1, 0, " Cliente:");
        addToDataMap(1, 1, "cliente");
        addToSpanMap(1, 1, 3);
        addToLabelMap(1, 4, " Almacen:");
        addToDataMap(1, 5, "almacen");
        // Cleared before setCellEditor, which then fills almacen and, through setDocsEditor,
        // documento and numero.
        documento = null;
        numero = null;
        almacen = null;
        // Editors must exist before clearData, so that the warehouse and its document are already
        // chosen when clearData reapplies the document.
        setCellEditor();
        clearData();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        boolean result = super.isCellEditable(row, column);
        // The client cell (1,1) is never editable from the table and is set through setCliente.
        // Every other cell keeps the base rule.
        if (result && (row != 1 || column != 1)) {
            return true;
        }
        return false;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Despachos despacho = getDespacho();
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        switch (dato) {
            case "documento":
                return documento;
            case "numerodoc":
                return numero;
            case "fecha":
                return fecha;
            case "cliente":
                return despacho.getCliente() != null ? despacho.getCliente() : null;
            case "almacen":
                return almacen;
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "documento":
                    // A null selection keeps the current document and number. Otherwise the number
                    // resets to the new document's correlativo.
                    if (value != null) {
                        setDocumento((Documentos) value);
                    }
                    break;
                case "numerodoc":
                    try {
                        numero = Long.parseLong(String.valueOf(value).trim());
                    } catch (NumberFormatException ex) {
                        // Empty or non-numeric input keeps the current number.
                    }
                    fireTableCellUpdated(row, column);
                    break;
                case "fecha":
                    fecha = (Date) value;
                    fireTableCellUpdated(row, column);
                    break;
                case "almacen":
                    // A new warehouse reloads the document choices and, if there are any, selects
                    // the first one, replacing documento and numero.
                    almacen = (Almacenes) value;
                    setDocsEditor();
                    fireTableCellUpdated(row, column);
                    break;
            }
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        // Reapplying the current document resets numero to its correlativo, discarding any number
        // typed in or restored from a dispatch.
        if (documento != null) {
            setDocumento(documento);
        }
        datoscliList = new ArrayList<>();
        // The date defaults to the current date given by Sistema.
        fecha = Sistema.getInstance().getDate();
    }

    public String getModelName() {
        return "DatosDespacho";
    }

    public Despachos getDespacho() {
        return (Despachos) super.getObject();
    }

    /**
     * Uses the dispatch's stored number rather than the document's correlativo. A null document
     * leaves both fields as they were.
     */
    public void setDespacho(Despachos despacho) {
        super.setObject(despacho);
        setDocumento(despacho.getDocumento(), despacho.getNumero());
    }

    public void setCliente(Clientes cliente) {
        getDespacho().setCliente(cliente);
    }

    public List<DatosClientes> getDatosList() {
        return datoscliList;
    }

    public Cajas getCaja() {
        return caja;
    }

    public Documentos getDocumento() {
        return documento;
    }

    public Long getNumero() {
        return numero;
    }

    public Date getFecha() {
        return fecha;
    }

    public Almacenes getAlmacen() {
        return almacen;
    }

    @Override
    public void setCellEditor() {
        cellEditor = new SpanCellEditor();

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;

            // With a session cash register, only warehouses assigned to it are offered, and GROUP
            // BY lists each one once even when it has several assignments. Without a register,
            // every warehouse qualifies. Both queries keep only enabled warehouses of type bodega
            // or sales floor.
            if (Sesion.getInstance().getCaja() != null) {
                qr = em.createQuery(
                        "SELECT a.idalmacen FROM AsignacionCajas a WHERE a.idcaja = :caja "
                        + "AND (a.idalmacen.tipo = :tipo1 OR a.idalmacen.tipo = :tipo2) AND a.idalmacen.estado = :estado "
                        + "GROUP BY a.idalmacen ORDER BY a.idalmacen.descripcion", Almacenes.class);
                qr.setParameter("caja", Sesion.getInstance().getCaja());
            } else {
                qr = em.createQuery(
                        "SELECT a FROM Almacenes a WHERE (a.tipo = :tipo1 OR a.tipo = :tipo2) "
                        + "AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            }
            qr.setParameter("tipo1", TipoAlmacen.BODEGA.getValue());
            qr.setParameter("tipo2", TipoAlmacen.SALA_DE_VENTAS.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Almacenes> almaceneslist = qr.getResultList();

            JComboBox comboa = new JComboBox();
            // The first warehouse in description order becomes the current one. If none is found,
            // almacen stays null.
            almacen = null;
            for (Almacenes alm : almaceneslist) {
                if (almacen == null) {
                    almacen = alm;
                }
                comboa.addItem(alm);
            }

            cellEditor.setEditor(0, 5, new JDateChooserCellEditor());
            cellEditor.setEditor(1, 5, new DefaultCellEditor(comboa));
        } catch (Exception ex) {
            Logger.getLogger(DespachoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }

        // Runs after the warehouse has been chosen, outside the try and with its own entity
        // manager.
        setDocsEditor();
    }

    /**
     * Offers the enabled EGRESO documents assigned to the current warehouse, or all enabled EGRESO
     * documents when none are assigned. The combo is rebuilt at (0,1), and the first document
     * becomes current, which resets the number to its correlativo. If there are no documents at
     * all, the current document is kept.
     */
    private void setDocsEditor() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;

            qr = em.createQuery(
                    "SELECT a.iddocumento FROM AsignacionDocs a WHERE a.idalmacen = :almacen AND a.iddocumento.tipo = :tipo "
                    + "AND a.iddocumento.estado = :estado ORDER BY a.iddocumento.descripcion", Documentos.class);
            qr.setParameter("almacen", almacen);
            qr.setParameter("tipo", TipoDocumento.EGRESO.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Documentos> documentoslist = qr.getResultList();
            if (documentoslist.isEmpty()) {
                qr = em.createQuery(
                        "SELECT d FROM Documentos d WHERE d.tipo = :tipo "
                        + "AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
                qr.setParameter("tipo", TipoDocumento.EGRESO.getValue());
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                documentoslist = qr.getResultList();
            }

            JComboBox combod = new JComboBox();
            for (Documentos doc : documentoslist) {
                combod.addItem(doc);
            }

            cellEditor.setEditor(0, 1, new DefaultCellEditor(combod));

            if (!documentoslist.isEmpty()) {
                setDocumento(documentoslist.get(0));
            }
        } catch (Exception ex) {
            Logger.getLogger(DespachoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    private void setDocumento(Documentos documento) {
        setDocumento(documento, null);
    }

    /**
     * A null document changes nothing. Example: a document with correlativo 120 and numero null
     * sets numero to 120, while setDespacho passing 57 keeps 57. The document and number cells are
     * both refreshed.
     */
    private void setDocumento(Documentos documento, Long numero) {
        if (documento != null) {
            this.documento = documento;
            if (numero != null) {
                this.numero = numero;
            } else {
                this.numero = documento.getCorrelativo();
            }
            fireTableCellUpdated(0, 1);
            fireTableCellUpdated(0, 2);
        }
    }

    /**
     * Replaces datoscliList with the client's DatosClientes rows. On failure the error is logged
     * and the previous list stays.
     */
    private void setDatosVarios(Clientes cliente) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr
                    = em.createQuery("SELECT d FROM DatosClientes d WHERE d.idcliente = :cliente",
                            DatosClientes.class);
            qr.setParameter("cliente", cliente);
            datoscliList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(DespachoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
