/*
 * Edits a service order (OrdenesServicio), the SpanModel's object, in a three-row, eight-column
 * span form. A product and quantity pair is kept in this model and not on the order. The
 * constructor lays out the cells and then calls setCellEditor. That call loads documents,
 * warehouses, sellers, clients and products, and fills documentosList, almacenesList, vendedor and
 * both seller flags. Only after that does clearData default the document, number and warehouse
 * from those lists, and the end of row 2 is laid out last because it depends on isVerVendedores.
 * Client cells take either an entity or typed text; unmatched text opens a new-client form.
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

import nescer.table.enu.TipoEstado;
import nescer.table.frm.DataForm;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Clientes;
import brimevel.ent.Documentos;
import brimevel.ent.Inventario;
import brimevel.ent.OrdenesServicio;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.ent.Usuarios;
import brimevel.ent.Vendedores;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoUsuario;
import brimevel.tbm.ListProductosTableModel;
import brimevel.tbm.SearchClientesTableModel;
import brimevel.utl.Tools;

public class OrdenSpanModel extends SpanModel {

    /**
     * Enabled ORDEN_SERVICIO documents ordered by description, filled by setDocsEditor; clearData
     * uses the first one as the default.
     */
    List<Documentos> documentosList;
    /**
     * Enabled SALA_DE_VENTAS warehouses ordered by description, filled in setCellEditor; clearData
     * uses the first one as the default.
     */
    List<Almacenes> almacenesList;
    /**
     * Enabled seller whose usuario equals the session user, found in setCellEditor. getVendedor
     * falls back to it when the order has no seller.
     */
    private Vendedores vendedor;
    /**
     * Set when at least one enabled seller is loaded.
     */
    private boolean isVendedores;
    /**
     * Set when an enabled seller has codigo 0; it decides whether row 2 gets a seller column.
     */
    private boolean isVerVendedores;
    /**
     * Product chosen in row 2, kept outside the order; clearProducto resets it together with
     * cantidad.
     */
    protected Productos producto;
    /**
     * Positive quantity for the product; it stays null until set, so it is only valid after a
     * product is chosen.
     */
    protected BigDecimal cantidad;

    public OrdenSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8"}, OrdenesServicio.class);
        addToLabelMap(0, 0, " Documento:");
        addToDataMap(0, 1, "documento");
        addToDataMap(0, 2, "numerodoc");
        addToLabelMap(0, 3, " Almacen:");
        addToDataMap(0, 4, "almacen");
        addToLabelMap(0, 5, "");
        addToLabelMap(0, 6, " Fecha:");
        addToDataMap(0, 7, "fecha");
        addToLabelMap(1, 0, " NIT:");
        addToDataMap(1, 1, "nit");
        addToLabelMap(1, 2, " Cliente:");
        addToDataMap(1, 3, "cliente");
        // The client name spans columns 3–4.
        addToSpanMap(1, 3, 2);
        addToLabelMap(1, 5, "");
        addToLabelMap(1, 6, " Fecha Entrega:");
        addToDataMap(1, 7, "fechaent");
        addToLabelMap(2, 0, " Descripcion:");
        addToDataMap(2, 1, "producto");
        // The product description spans columns 1–2.
        addToSpanMap(2, 1, 2);
        addToLabelMap(2, 3, " Cantidad:");
        addToDataMap(2, 4, "cantidad");
        addToLabelMap(2, 5, "");
        // Reset before setCellEditor, which may assign the seller linked to the session user.
        vendedor = null;
        setCellEditor();
        clearData();
        // the vendedor column is shown only when setCellEditor found a vendedor with codigo 0
        if (isVerVendedores) {
            addToLabelMap(2, 6, " Vendedor:");
            addToDataMap(2, 7, "vendedor");
        } else {
            // Without a seller column, the blank label at column 5 spans the remaining columns
            // 5–7.
            addToSpanMap(2, 5, 3);
        }
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    /**
     * For a logged-in user whose group type is not ADMINISTRADOR, the fecha cell (0,7) is locked.
     * Administrators and sessions without a user defer to the superclass.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        boolean flag = false;
        if (Sesion.getInstance().getUsuario() != null
                && Sesion.getInstance().getUsuario().getGrupo().getTipo() != TipoUsuario.ADMINISTRADOR) {
            flag = true;
        }
        if (row == 0 && column == 7 && flag) {
            return false;
        }
        return super.isCellEditable(row, column);
    }

    /**
     * The vendedor cell returns the Vendedores entity itself, while the other entity cells return
     * text. Keys not listed fall back to super.getValueAt.
     */
    @Override
    public Object getValueAt(int row, int column) {
        OrdenesServicio orden = getOrden();
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        switch (dato) {
            case "almacen":
                if (orden.getAlmacen() != null) {
                    return orden.getAlmacen().getDescripcion();
                }
                return null;
            case "documento":
                if (orden.getDocumento() != null) {
                    return orden.getDocumento().toString();
                }
                return null;
            case "numerodoc":
                return orden.getNumero();
            case "fecha":
                return orden.getFecha();
            case "fechaent":
                return orden.getFechaEntrega();
            case "nit":
                if (orden.getCliente() != null && orden.getCliente().getNit() != null) {
                    return orden.getCliente().getNit();
                }
                return null;
            case "cliente":
                if (orden.getCliente() != null) {
                    return orden.getCliente().getNombre();
                }
                return null;
            case "vendedor":
                return getVendedor();
            case "producto":
                if (producto != null) {
                    return producto.getDescripcion();
                }
                return null;
            case "cantidad":
                return cantidad;
            default:
                return super.getValueAt(row, column);
        }
    }

    /**
     * Each branch fires its own update events, so unknown keys and rejected values fire nothing.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "almacen":
                    getOrden().setAlmacen((Almacenes) value);
                    fireTableCellUpdated(row, column);
                    break;
                case "documento":
                    Documentos documento = (Documentos) value;
                    getOrden().setDocumento(documento);
                    // Choosing a document replaces the order number with that document's
                    // correlativo and refreshes the number cell (0,2).
                    getOrden().setNumero(documento.getCorrelativo());
                    fireTableCellUpdated(row, column);
                    fireTableCellUpdated(0, 2);//numero
                    break;
                case "numerodoc":
                    getOrden().setNumero(Long.parseLong(value.toString()));
                    fireTableCellUpdated(row, column);
                    break;
                case "fecha":
                    Date fecha = (Date) value;
                    getOrden().setFecha(fecha);
                    fireTableCellUpdated(row, column);
                    break;
                case "fechaent":
                    Date fechaent = (Date) value;
                    getOrden().setFechaEntrega(fechaent);
                    fireTableCellUpdated(row, column);
                    break;
                case "nit":
                    // The typed text goes through getClienteNit, which may open a form and may
                    // return null. Both the NIT cell and the name cell are refreshed.
                    getOrden().setCliente(getClienteNit(value.toString()));
                    fireTableCellUpdated(row, 1);
                    fireTableCellUpdated(row, 3);
                    break;
                case "cliente":
                    // The search editor can deliver a Clientes entity directly; any other value is
                    // matched as text against the exact client name.
                    if (value instanceof Clientes) {
                        getOrden().setCliente((Clientes) value);
                    } else {
                        getOrden().setCliente(getClienteNombre(value.toString()));
                    }
                    fireTableCellUpdated(row, 1);
                    fireTableCellUpdated(row, 3);
                    break;
                case "vendedor":
                    getOrden().setVendedor((Vendedores) value);
                    fireTableCellUpdated(row, column);
                    break;
                case "producto":
                    // An Inventario value contributes its product, and a Productos value is taken
                    // as is. Other value types are ignored silently.
                    if (value instanceof Inventario) {
                        Inventario existencia = (Inventario) value;
                        producto = existencia.getProducto();
                        fireTableCellUpdated(row, column);
                    } else if (value instanceof Productos) {
                        producto = (Productos) value;
                        fireTableCellUpdated(row, column);
                    }
                    break;
                case "cantidad":
                    // A quantity is ignored until a product is chosen, because converting it needs
                    // the product unit's decimal count.
                    if (producto == null) {
                        break;
                    }
                    Double cant = Tools.convertirDecimal(value.toString(), producto.getUnidad().getDecimales());
                    // Only positive results are stored; zero or a negative value keeps the
                    // previous quantity.
                    if (cant > 0) {
                        // Building from the Double's string gives the short decimal form, so 2.5
                        // becomes 2.5 and not its binary expansion.
                        cantidad = new BigDecimal(cant.toString());
                        fireTableCellUpdated(row, column);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        getOrden().setFecha(Sistema.getInstance().getDate());
        getOrden().setFechaEntrega(null);
        // Takes the first enabled document by description along with its correlativo. An empty
        // or missing list leaves both untouched.
        if (documentosList != null && !documentosList.isEmpty()) {
            Documentos documento = documentosList.get(0);
            getOrden().setDocumento(documento);
            getOrden().setNumero(documento.getCorrelativo());
        }
        // The first warehouse by description becomes the default; an empty or missing list leaves
        // the warehouse unchanged.
        if (almacenesList != null && !almacenesList.isEmpty()) {
            getOrden().setAlmacen(almacenesList.get(0));
        }
    }

    @Override
    public String getModelName() {
        return "DatosOrdenSv";
    }

    public OrdenesServicio getOrden() {
        return (OrdenesServicio) super.getObject();
    }

    public void setOrden(OrdenesServicio orden) {
        super.setObject(orden);
    }

    /**
     * The order's own seller wins; otherwise this returns the session user's seller, which may be
     * null.
     */
    public Vendedores getVendedor() {
        if (getOrden().getVendedor() != null) {
            return getOrden().getVendedor();
        }
        return vendedor;
    }

    public Productos getProducto() {
        return producto;
    }

    /**
     * Requires a quantity to have been set; while cantidad is null, the call throws
     * NullPointerException.
     */
    public Double getCantidad() {
        return cantidad.doubleValue();
    }

    /**
     * Ignored while no product is chosen. Otherwise the value is scaled to the unit's decimals
     * with HALF_EVEN. For example, with 2 decimals, 1.005 becomes 1.00.
     */
    public void setCantidad(Double cantidad) {
        if (producto != null) {
            this.cantidad = new BigDecimal(cantidad.toString()).setScale(producto.getUnidad().getDecimales(), RoundingMode.HALF_EVEN);
        }
    }

    /**
     * Refreshes the product cell (2,1) and the quantity cell (2,4).
     */
    public void clearProducto() {
        producto = null;
        cantidad = null;
        fireTableCellUpdated(2, 1);
        fireTableCellUpdated(2, 4);
    }

    public boolean isVendedores() {
        return isVendedores;
    }

    public boolean isVerVendedores() {
        return isVerVendedores;
    }

    /**
     * Refreshes (2,7), which holds the seller only when the seller column was laid out.
     */
    public void setVendedor(Vendedores vendedor) {
        getOrden().setVendedor(vendedor);
        fireTableCellUpdated(2, 7);
    }

    /**
     * The clients and documents editors are built first, each with its own entity manager.
     * Products, dates, warehouses and sellers then share a single entity manager. An exception is
     * logged, and the steps after the failing one are skipped.
     */
    @Override
    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
        setClientesEditor();
        setDocsEditor();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            //producto
            ListProductosTableModel modeloProductos = new ListProductosTableModel(Servicios.class);
            // Searches Servicios products, using the system's asterisk and clear-filter settings;
            // data is loaded after the editor is created.
            SearchCellEditor editorp = new SearchCellEditor(modeloProductos, 1, Sistema.getInstance().isAsterisco(), Sistema.getInstance().isLimpiarFiltro());
            editorp.setSize(800, 200);
            modeloProductos.cargarDatos();
            cellEditor.setEditor(2, 1, editorp);
            cellEditor.setEditor(0, 7, new JDateChooserCellEditor());//fecha
            cellEditor.setEditor(1, 7, new JDateChooserCellEditor());
            //almacen
            Query qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.tipo = :tipo AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            qr.setParameter("tipo", TipoAlmacen.SALA_DE_VENTAS.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            almacenesList = qr.getResultList();
            JComboBox<Almacenes> comboa = new JComboBox<>();
            for (Almacenes itema : almacenesList) {
                comboa.addItem(itema);
            }
            cellEditor.setEditor(0, 4, new DefaultCellEditor(comboa));
            // Both flags are reset on each call before the sellers are scanned.
            isVendedores = false;
            isVerVendedores = false;
            Usuarios user = Sesion.getInstance().getUsuario();
            //vendedor
            qr = em.createQuery("SELECT v FROM Vendedores v WHERE v.estado = :estado ORDER BY v.nombre", Vendedores.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Vendedores> vendedoreslist = qr.getResultList();
            JComboBox<Vendedores> combov = new JComboBox<>();
            // The leading null item lets the user choose no seller.
            combov.addItem(null);
            for (Vendedores item : vendedoreslist) {
                isVendedores = true;
                // The seller is matched by equals on its usuario; if several sellers match, the
                // last one in name order wins.
                if (item.getUsuario() != null && user != null && item.getUsuario().equals(user)) {
                    vendedor = item;
                }
                if (item.getCodigo().intValue() == 0) {
                    isVerVendedores = true;
                }
                combov.addItem(item);
            }
            cellEditor.setEditor(2, 7, new DefaultCellEditor(combov));
        } catch (Exception ex) {
            Logger.getLogger(OrdenSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * The same text is bound to both nit and codigo, among enabled clients only, and the first
     * match is returned. When nothing matches, a "Nuevo Cliente" DataForm opens with the nit
     * prefilled and estado HABILITADO. Its selected object is read before the form is disposed.
     * Any exception is logged and null is returned.
     */
    private Clientes getClienteNit(String nit) {
        Clientes cliente = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // The input is tried both as nit and as codigo, among enabled clients.
            Query qr = em.createQuery("SELECT c FROM Clientes c WHERE (c.nit = :nit OR c.codigo = :codigo) AND c.estado = :estado", Clientes.class);
            qr.setParameter("nit", nit);
            qr.setParameter("codigo", nit);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Clientes> clientesList = qr.getResultList();
            if (!clientesList.isEmpty()) {
                cliente = clientesList.get(0);
            } else {
                DataForm newcliente = new DataForm("Nuevo Cliente", Clientes.class, DBM.getDataBaseManager(), "idlocalidad,limitec,maxventasc,diascredito,estado", 100);
                newcliente.setFieldValue("nit", nit);
                newcliente.setParameterField("estado", TipoEstado.HABILITADO.getValue());
                newcliente.setVisible(true);
                cliente = (Clientes) newcliente.getSelectObject();
                newcliente.dispose();
            }
        } catch (Exception ex) {
            Logger.getLogger(OrdenSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return cliente;
    }

    /**
     * Matches the exact name with no estado filter, unlike getClienteNit, so a disabled client can
     * also be returned. The fallback is the same new-client form, prefilled with the name.
     */
    private Clientes getClienteNombre(String nombre) {
        Clientes cliente = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT c FROM Clientes c WHERE c.nombre = :nombre", Clientes.class);
            qr.setParameter("nombre", nombre);
            List<Clientes> clientesList = qr.getResultList();
            if (!clientesList.isEmpty()) {
                cliente = clientesList.get(0);
            } else {
                DataForm newcliente = new DataForm("Nuevo Cliente", Clientes.class, DBM.getDataBaseManager(), "idlocalidad,limitec,maxventasc,diascredito,estado", 100);
                newcliente.setFieldValue("nombre", nombre);
                newcliente.setParameterField("estado", TipoEstado.HABILITADO.getValue());
                newcliente.setVisible(true);
                cliente = (Clientes) newcliente.getSelectObject();
                newcliente.dispose();
            }
        } catch (Exception ex) {
            Logger.getLogger(OrdenSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return cliente;
    }

    /**
     * Registers the client search editor on cell (1,3) and then loads its data.
     */
    private void setClientesEditor() {
        SearchClientesTableModel modeloClientes = new SearchClientesTableModel();
        SearchCellEditor editorc = new SearchCellEditor(modeloClientes, 1, Sistema.getInstance().isAsterisco());
        editorc.setSize(800, 200);
        cellEditor.setEditor(1, 3, editorc);//cliente
        modeloClientes.cargarDatos();
    }

    /**
     * If the query fails, documentosList keeps its prior value, which is null on the first call,
     * and clearData then sets no default document.
     */
    private void setDocsEditor() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            JComboBox<Documentos> combo = new JComboBox<>();

            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
            qr.setParameter("tipo", TipoDocumento.ORDEN_SERVICIO.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            documentosList = qr.getResultList();
            for (Documentos documento : documentosList) {
                combo.addItem(documento);
            }
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));
        } catch (Exception ex) {
            Logger.getLogger(OrdenSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
