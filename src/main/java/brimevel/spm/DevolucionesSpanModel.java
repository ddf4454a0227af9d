/*
 * Backs a three-row, eight-column form for a customer sales return. The first row holds the
 * credit-note document, number and date; the second holds the originating sale's document, number
 * and date; the third holds the customer's NIT and name plus the warehouse. getValueAt and
 * setValueAt switch on the data key mapped to each cell and read most values through the
 * DevolucionC in devolucion and its linked Ventas. Picking a sale document and then typing a sale
 * number runs buscarVenta, which resets the form and loads that sale, its customer data rows and
 * the product search model. setCellEditor runs once from the constructor and reads the combo
 * contents, the default cash box and the default warehouse from the database.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicComboModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sesion;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.DatosClientes;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.DevolucionC;
import brimevel.ent.Documentos;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.tbm.SearchDetalleVentaTableModel;

public class DevolucionesSpanModel extends OperacionesSpanModel {

    /**
     * Search model behind the editor installed at (3,1); setCellEditor creates it, and it is
     * reloaded whenever the sale changes or the form is cleared.
     */
    private SearchDetalleVentaTableModel modeloProd;
    private List<OperacionesAlmacen> ventasList;
    private List<DatosClientes> datoscliList;
    /**
     * Cash box chosen in setCellEditor; it stays null when the session has no terminal or no cash
     * box matches.
     */
    private Cajas caja;
    private DevolucionC devolucion;
    private DetalleOperacion detalle;
    /**
     * Sale document picked in cell (1,1) while no sale is loaded; buscarVenta uses it as the
     * query's document, and clearData resets it to null.
     */
    Documentos docventa;

    public DevolucionesSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8"}, OperacionesAlmacen.class);

        addToLabelMap(0, 0, " Documento:");
        addToDataMap(0, 1, "documento");
        addToDataMap(0, 2, "numerodoc");
        addToLabelMap(0, 3, "");
        addToSpanMap(0, 3, 3);
        addToLabelMap(0, 6, " Fecha:");
        addToDataMap(0, 7, "fecha");

        addToLabelMap(1, 0, " Documento Venta:");
        addToDataMap(1, 1, "docventa");
        addToDataMap(1, 2, "numdocventa");
        addToLabelMap(1, 3, "");
        addToSpanMap(1, 3, 3);
        addToLabelMap(1, 6, " Fecha Venta:");
        addToDataMap(1, 7, "fechaventa");

        addToLabelMap(2, 0, " NIT:");
        addToDataMap(2, 1, "nit");
        addToLabelMap(2, 2, " Cliente:");
        addToDataMap(2, 3, "cliente");
        addToSpanMap(2, 3, 2);
        addToLabelMap(2, 5, "");
        addToLabelMap(2, 6, " Almacen:");
        addToDataMap(2, 7, "almacen");

        rows = 3;
        // setCellEditor must run before clearData, because clearData calls into modeloProd, which
        // setCellEditor creates.
        setCellEditor();
        clearData();
    }

    @Override
    public boolean isCellEditable(int row, int column) {

        if (isReadOnly()) {
            return false;
        }

        // The sale date and every cell of the customer row except the warehouse are read-only
        if ((row == 1 && column == 7)
                || (row == 2 && column != 7)) {
            return false;
        }

        return super.isCellEditable(row, column);
    }

    @Override
    public Object getValueAt(int row, int column) {

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }

        // A cell with neither a label nor a data key yields null.
        String dato = (String) getDataMap(row, column);
        if (dato == null) {
            return null;
        }

        switch (dato) {
            case "fechaventa":

                // Sale-derived cells stay empty until buscarVenta has attached a sale to
                // devolucion.
                if (devolucion.getVenta() != null) {
                    return devolucion.getVenta().getFecha();
                }

                return null;
            case "docventa":
                if (devolucion.getVenta() != null) {
                    return devolucion.getVenta().getDocumento();
                }
                // With no sale loaded, the cell shows the document the user picked but has not yet
                // searched with.
                return docventa;
            case "numdocventa":
                if (devolucion.getVenta() != null) {
                    return devolucion.getVenta().getNumero();
                }
                return null;
            case "nit":
                if (devolucion.getVenta() != null) {
                    // Both the sale and its customer must be present; a sale without a customer
                    // shows an empty NIT.
                    if (devolucion.getVenta().getCliente() != null) {
                        return devolucion.getVenta().getCliente().getNit();
                    }
                }
                return null;
            case "cliente":
                if (devolucion.getVenta() != null) {
                    if (devolucion.getVenta().getCliente() != null) {
                        return devolucion.getVenta().getCliente().getNombre();
                    }
                }
                return null;
            case "almacen":
                // The warehouse is stored on the underlying operation rather than on the return,
                // so setVenta and this cell edit the same value.
                return getOperacion().getAlmacen();
            default:
                return super.getValueAt(row, column);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = (String) getDataMap(row, column);
        if (dato == null) {
            return;
        }

        switch (dato) {
            case "documento":
                documento = (Documentos) value;
                setDocumento(documento);
                fireTableCellUpdated(row, column);
                break;
            case "docventa":

                // Once a sale is attached the sale document is locked: edits are dropped silently
                // and no update event fires.
                if (getDevolucion().getVenta() == null) {
                    docventa = (Documentos) value;
                    fireTableCellUpdated(row, column);
                }
                break;
            case "numdocventa":

                // The lookup uses the document chosen in the cell to the left, so that cell has to
                // be set first. Non-numeric text is logged and ignored, and no query runs.
                if (getDevolucion().getVenta() == null) {
                    try {
                        buscarVenta(Long.parseLong(value.toString()));
                    } catch (NumberFormatException ex) {
                        Logger.getLogger(DevolucionesSpanModel.class.getName()).log(Level.WARNING, null, ex);
                    }
                    fireTableCellUpdated(row, column);
                }

                break;
            case "almacen":
                // A warehouse edit overwrites the one that setVenta copied from the sale.
                getOperacion().setAlmacen((Almacenes) value);
                fireTableCellUpdated(row, column);
                break;
            default:
                super.setValueAt(value, row, column);
                break;
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        // Resets every return-specific field and starts a fresh DevolucionC, so any previously
        // attached sale is discarded.
        detalle = null;
        ventasList = null;
        docventa = null;
        devolucion = new DevolucionC();
        datoscliList = new ArrayList<>();
        // Clearing the sale and then reloading empties the product search list.
        modeloProd.setVenta(null);
        modeloProd.cargarDatos();
    }

    @Override
    public String getModelName() {
        return "DatosDev";
    }

    public DevolucionC getDevolucion() {
        return devolucion;
    }

    public void setDevolucion(DevolucionC devolucion) {
        // The base model's object is pointed at the return's operation, so inherited cells and the
        // warehouse cell read the same operation the return carries.
        super.setObject(devolucion.getOperacion());
        this.devolucion = devolucion;
    }

    public List<DatosClientes> getDatosList() {
        return datoscliList;
    }

    public Cajas getCaja() {
        return caja;
    }

    public DetalleOperacion getDetalle() {
        return detalle;
    }

    @Override
    public void setCellEditor() {

        // A new SpanCellEditor replaces any previous one, so every editor below is reinstalled on
        // each call.
        cellEditor = new SpanCellEditor();

        caja = null;

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {

            // The cash box is the first one assigned to the session's terminal, or failing that
            // the first enabled box by description; with no terminal the lookup is skipped.
            if (Sesion.getInstance().getTerminal() != null) {

                Query qrCaja = em.createQuery("SELECT a.idcaja FROM AsignacionCajas a WHERE a.idterminal = :terminal", Cajas.class);
                qrCaja.setParameter("terminal", Sesion.getInstance().getTerminal());
                List<Cajas> cajaslist = qrCaja.getResultList();

                if (cajaslist.isEmpty()) {
                    qrCaja = em.createQuery("SELECT c FROM Cajas c WHERE c.estado = :estado ORDER BY C.descripcion", Cajas.class);
                    qrCaja.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    cajaslist = qrCaja.getResultList();
                }

                if (!cajaslist.isEmpty()) {
                    caja = cajaslist.get(0);
                }
            }

            JComboBox combo = new JComboBox<>();
            // Enabled credit-note documents feed the combo for the return document cell.
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
            qr.setParameter("tipo", TipoDocumento.NOTA_CREDITO_CL.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            List<Documentos> doclist = qr.getResultList();
            for (Documentos doc : doclist) {
                combo.addItem(doc);
            }

            cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));

            // The sale document combo offers only enabled cash-sale and credit-sale documents,
            // which limits which sales buscarVenta can find.
            qr = em.createQuery("SELECT d FROM Documentos d WHERE (d.tipo = :tipo1 OR d.tipo = :tipo2) AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
            qr.setParameter("tipo1", TipoDocumento.VENTA.getValue());
            qr.setParameter("tipo2", TipoDocumento.VENTA_CREDITO.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            doclist = qr.getResultList();
            JComboBox combodoc = new JComboBox<>();
            for (Documentos doc : doclist) {
                combodoc.addItem(doc);
            }

            cellEditor.setEditor(1, 1, new DefaultCellEditor(combodoc));

            modeloProd = new SearchDetalleVentaTableModel();
            editorp = new SearchCellEditor(modeloProd);
            editorp.setSize(650, 200);
            cellEditor.setEditor(3, 1, editorp);

            cellEditor.setEditor(0, 7, new JDateChooserCellEditor());

            // The first enabled sales-floor warehouse becomes the default almacen, and the same
            // query backs the warehouse combo at (2,7).
            qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.tipo = :tipo AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            qr.setParameter("tipo", TipoAlmacen.SALA_DE_VENTAS.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            List<Almacenes> resultlist = qr.getResultList();
            if (!resultlist.isEmpty()) {
                almacen = resultlist.get(0);
            }

            cellEditor.setEditor(2, 7, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

        } catch (Exception ex) {
            Logger.getLogger(DevolucionesSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    private void setVenta(Ventas venta) {
        // Copies the sale's customer data and warehouse into the form, then reloads the product
        // search model so it works from that sale.
        devolucion.setVenta(venta);
        setDatosVarios(venta.getCliente());
        getOperacion().setAlmacen(venta.getAlmacen());

        modeloProd.setVenta(venta);
        modeloProd.cargarDatos();

    }

    private void setDatosVarios(Clientes cliente) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {

            // Replaces datoscliList with the customer's data rows; if the query fails the error is
            // logged and the list keeps its previous contents.
            Query qr = em.createQuery("SELECT d FROM DatosClientes d WHERE d.idcliente = :cliente", DatosClientes.class);
            qr.setParameter("cliente", cliente);
            datoscliList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(DevolucionesSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    private void buscarVenta(Long numero) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {

            // Only sales in the OPERADO state that match both the chosen document and the number
            // qualify; when several match, the first is taken.
            Query qr = em.createQuery("SELECT v From Ventas v WHERE v.iddocumento = :documento AND v.numero = :numero AND v.estado = :estado", Ventas.class);
            qr.setParameter("documento", docventa);
            qr.setParameter("numero", numero);
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            List<Ventas> ventaslist = qr.getResultList();

            if (!ventaslist.isEmpty()) {
                // clearData must run before setVenta because it replaces devolucion, and a sale
                // attached first would be lost. It also resets docventa, after which the document
                // cell reads from the attached sale.
                clearData();
                setVenta(ventaslist.get(0));

            } else {

                // A miss leaves the form unchanged and only shows a message; for example, typing
                // 125 with no such sale reports the chosen document and No. 125.
                JOptionPane.showMessageDialog(null, "No se encontró " + docventa + " No. " + numero,
                        "Devolución Venta", JOptionPane.INFORMATION_MESSAGE);

            }
        } catch (Exception ex) {
            Logger.getLogger(DevolucionesSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

}
