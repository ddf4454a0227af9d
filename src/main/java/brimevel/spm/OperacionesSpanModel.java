/*
 * Presents the header of an inventory operation as a Swing table of 3 rows by 8 columns: document
 * and number, date, warehouse or origin and destination, and product with quantity. getValueAt and
 * setValueAt turn each cell into a data-map key, then read or write either the operation object
 * held by the superclass or the local producto and cantidad fields. setCellEditor builds the cell
 * editors: a date chooser, a document combo, a warehouse combo that depends on the chosen
 * document, and a product search editor. Choosing a document rebuilds the warehouse combo and
 * selects its first entry; for outgoing operations, choosing a warehouse reloads the stock shown
 * by the product search. Each database lookup runs through its own EntityManager, which is closed
 * in a finally block.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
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
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.InventarioList;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Bitacora;
import brimevel.ent.Cajas;
import brimevel.ent.Compras;
import brimevel.ent.Cotizaciones;
import brimevel.ent.Documentos;
import brimevel.ent.Inventario;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.ent.Terminales;
import brimevel.ent.Traspasos;
import brimevel.ent.Usuarios;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoBusqueda;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoUsuario;
import brimevel.tbm.SearchProductosTableModel;
import brimevel.utl.Tools;

public class OperacionesSpanModel extends SpanModel {

    /**
     * Row count reported to the table. Only the second constructor assigns it (3); the first
     * constructor leaves it at the int default of 0.
     */
    protected int rows;
    protected Productos producto;
    /**
     * Quantity for the current product. It is set only by setValueAt, when the parsed value is
     * positive, or by setCantidad, scaled to the unit's decimals.
     */
    protected BigDecimal cantidad;
    /**
     * Default warehouse. setAlmacenesEditor resets it to the first warehouse offered, "almacen1"
     * edits overwrite it, and clearData puts it back on the fresh operation.
     */
    protected Almacenes almacen;
    /**
     * Stays null when the system search type is DESCRIPCION; the "producto" cell then stores the
     * typed text in productodescrip instead of resolving a product.
     */
    protected SearchProductosTableModel modeloProductos;
    /**
     * Decides which document type setDocsEditor offers and whether picking a warehouse reloads
     * stock (SALIDA only).
     */
    protected TipoOperacion tipo;
    /**
     * Date of the operation as loaded by setOperacion, kept separately from the editable date
     * cell.
     */
    protected Date fechaoperada;
    /**
     * Time and user of the first log entry found by setOperacion; both stay null for operations
     * without an id.
     */
    protected Date horaop;
    protected String usuariop;
    /**
     * Data key currently mapped to cell (2,1): "producto", "codigo" or "codbar".
     * cambiarTipoBusqueda rotates through these values.
     */
    protected String datamapdescrip;
    protected SearchCellEditor editorp;
    protected String productodescrip;
    /**
     * True once a document is chosen while the operation already has an id.
     */
    private boolean isCambioDoc;
    /**
     * Selected document. setDocsEditor sets it to the first document offered, and clearData
     * applies it again to each fresh operation.
     */
    protected Documentos documento;
    // pedidos asociados a la operacion
    private List<Cotizaciones> pedidosList;
    private boolean isNumDoc;//determina si se ingresó el numerodoc manualmente

    /**
     * Uses SALIDA for Ventas and ENTRADA for every other class. Adds no label or data mappings,
     * builds no editors and leaves rows at 0.
     */
    public OperacionesSpanModel(String[] nomcols, Class dclass) {
        super(nomcols, dclass);
        tipo = TipoOperacion.ENTRADA;
        if (dclass == Ventas.class) {
            tipo = TipoOperacion.SALIDA;
        }
    }

    public OperacionesSpanModel(Class operacionclass, TipoOperacion tipo) {
        //Son 3 filas, cada fila tiene 8 columnas
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8"}, operacionclass);
        // Row 0: label, document combo (col 1), number (col 2), a blank label spanning cols 3–5,
        // the date label (col 6) and the date (col 7), which fills the 8 columns.
        addToLabelMap(0, 0, " Documento:");
        addToDataMap(0, 1, "documento");
        addToDataMap(0, 2, "numerodoc");
        addToLabelMap(0, 3, "");
        addToSpanMap(0, 3, 3);
        addToLabelMap(0, 6, " Fecha:");
        addToDataMap(0, 7, "fecha");
        addToLabelMap(1, 0, " Almacen:");
        addToDataMap(1, 1, "almacen1");
        // Transfers need two warehouses: origin in col 1 and destination spanning cols 3–4,
        // followed by a blank spanning 5–7. Any other operation has a single warehouse plus a
        // blank spanning cols 2–7.
        if (operacionclass.equals(Traspasos.class)) {
            // Replaces the " Almacen:" label set just above.
            addToLabelMap(1, 0, " Origen:");
            addToLabelMap(1, 2, " Destino:");
            addToDataMap(1, 3, "almacen2");
            addToSpanMap(1, 3, 2);
            addToLabelMap(1, 5, "");
            addToSpanMap(1, 5, 3);
        } else {
            addToLabelMap(1, 2, "");
            addToSpanMap(1, 2, 6);
        }
        // Row 2: the product cell spans cols 1–2, the quantity sits in col 4 and a blank spans
        // cols 5–7.
        addToLabelMap(2, 0, " Producto:");
        addToDataMap(2, 1, "producto");
        addToSpanMap(2, 1, 2);
        addToLabelMap(2, 3, " Cantidad:");
        addToDataMap(2, 4, "cantidad");
        addToLabelMap(2, 5, "");
        addToSpanMap(2, 5, 3);
        datamapdescrip = "producto";
        almacen = null;
        // Must be assigned before setCellEditor, because the product search model and the document
        // type filter both read tipo.
        this.tipo = tipo;
        rows = 3;
        setCellEditor();
        // Runs after the editors have chosen the default document and warehouse, so that clearData
        // can apply them with today's date.
        clearData();
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {
        OperacionesAlmacen operacion = getOperacion();
        // Label cells return their fixed text; data cells go through the key switch, where any
        // unlisted key yields null.
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        switch (dato) {
            case "documento":
                if (operacion.getDocumento() != null) {
                    return operacion.getDocumento().toString();
                }
                break;
            case "numerodoc":
                return getOperacion().getNumero();
            case "fecha":
                return getOperacion().getFecha();
            case "almacen1":
                if (operacion.getAlmacen() != null) {
                    return operacion.getAlmacen().getDescripcion();
                }
                break;
            case "almacen2":
                // The cast works because "almacen2" is mapped only when the operation class is
                // Traspasos.
                Traspasos traspaso = (Traspasos) operacion;
                if (traspaso.getAlmacenDestino() != null) {
                    return traspaso.getAlmacenDestino().getDescripcion();
                }
                break;
            // In code mode the cell still shows the resolved product's description, not the code
            // that was typed.
            case "codigo":
                if (producto != null) {
                    return producto.getDescripcion();
                }
                break;
            case "producto":
                if (producto != null) {
                    return producto.getDescripcion();
                }
                break;
            case "cantidad":
                return cantidad;
            default:
                return null;
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if (dato == null) {
            return;
        }
        switch (dato) {
            case "documento":
                // The field must be set first, because setAlmacenesEditor builds the warehouse
                // list from it.
                documento = (Documentos) value;
                setDocumento(documento);
                // A document change on an already persisted operation (one with an id) is flagged
                // so callers can detect it through isCambioDoc.
                if (getOperacion().getIdoperacion() != null) {
                    isCambioDoc = true;
                }
                // Rebuilds the warehouse combo for the new document. This also resets almacen and
                // writes it to cell (1,1) through setValueAt.
                setAlmacenesEditor();
                break;
            case "numerodoc":
                // Long.parseLong throws NumberFormatException on non-numeric text; nothing here
                // catches it. The flag records that the number was typed rather than taken from
                // the document's counter.
                getOperacion().setNumero(Long.parseLong(value.toString()));
                isNumDoc = true;
                fireTableCellUpdated(row, column);
                break;
            case "fecha":
                Date fecha = (Date) value;
                getOperacion().setFecha(fecha);
                fireTableCellUpdated(row, column);
                break;
            case "almacen1":
                almacen = (Almacenes) value;
                getOperacion().setAlmacen(almacen);
                // Only outgoing operations refresh the search model's stock for the new warehouse.
                // Passing true forces the reload even when the system stock option is off.
                if (tipo == TipoOperacion.SALIDA) {
                    actualizarExistencias(true);
                }
                fireTableCellUpdated(row, column);
                break;
            case "almacen2":
                Traspasos traspaso = (Traspasos) getOperacion();
                traspaso.setAlmacenDestino((Almacenes) value);
                fireTableCellUpdated(row, column);
                break;
            case "producto":
                // Without a search model, which is description mode, the text is kept only as
                // productodescrip and producto is not changed.
                if (modeloProductos == null) {
                    productodescrip = value.toString();
                    fireTableCellUpdated(row, column);
                    break;
                }
                // The search editor may deliver a stock row (InventarioList or Inventario) or a
                // product. Any other type leaves producto unchanged.
                if (value instanceof InventarioList) {
                    InventarioList existencia = (InventarioList) value;
                    producto = existencia.getProducto();
                    fireTableCellUpdated(row, column);
                } else if (value instanceof Inventario) {
                    Inventario existencia = (Inventario) value;
                    producto = existencia.getProducto();
                    fireTableCellUpdated(row, column);
                } else if (value instanceof Productos) {
                    producto = (Productos) value;
                    fireTableCellUpdated(row, column);
                }
                break;
            case "codigo":
                // Empty input is ignored. findProducto looks for an exact code match and shows a
                // warning if none exists.
                if (value != null && !value.toString().isEmpty()) {
                    findProducto(value.toString());
                    fireTableCellUpdated(row, column);
                }
                break;
            case "cantidad":
                // Quantity needs a product, because the number of decimals comes from its unit.
                if (producto == null) {
                    break;
                }
                Double cant = Tools.convertirDecimal(
                        value.toString(), producto.getUnidad().getDecimales());
                // Zero or negative results keep the previous quantity. Building the BigDecimal
                // from the Double's string keeps e.g. 2.5 as "2.5" rather than its binary
                // expansion.
                if (cant > 0) {
                    cantidad = new BigDecimal(cant.toString());
                    fireTableCellUpdated(row, column);
                }
                break;
        }
    }

    @Override
    public void clearData() {
        // Resets the form for a new operation with the system date and the current tipo. The
        // remembered document and warehouse are applied again, so consecutive entries keep them.
        super.clearData();
        producto = null;
        cantidad = null;
        fechaoperada = null;
        horaop = null;
        usuariop = null;
        productodescrip = null;
        isCambioDoc = false;
        isNumDoc = false;
        pedidosList = null;
        getOperacion().setFecha(Sistema.getInstance().getDate());
        getOperacion().setTipo(tipo);
        if (documento != null) {
            // Goes through setDocumento so the number is reloaded from the document's current
            // counter.
            setDocumento(documento);
        }
        if (almacen != null) {
            getOperacion().setAlmacen(almacen);
        }
        // Each transfer gets a new Traspasos assigned through setTraslado.
        if (getOperacion() instanceof Traspasos) {
            Traspasos traspaso = (Traspasos) getOperacion();
            traspaso.setTraslado(new Traspasos());
        }
    }

    public String getModelName() {
        return "DatosOperacion";
    }

    public OperacionesAlmacen getOperacion() {
        return (OperacionesAlmacen) super.getObject();
    }

    /**
     * Remembers the date; for a persisted operation it also looks up its log entry to fill
     * usuariop and horaop. A null operation throws at getFecha, which the catch block logs.
     */
    public void setOperacion(OperacionesAlmacen operacion) {
        EntityManager em = null;
        try {
            super.setObject(operacion);
            fechaoperada = operacion.getFecha();
            usuariop = null;
            horaop = null;
            if (operacion.getIdoperacion() != null) {
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT b FROM Bitacora b " 
                        + "WHERE b.identidad = :identidad AND b.ctype = :type", Bitacora.class);
                qr.setParameter("identidad", operacion.getIdoperacion());
                // The log type is the simple class name: "Compras", "Ventas", or
                // "OperacionesAlmacen" for every other subclass, Traspasos included.
                if (operacion instanceof Compras) {
                    qr.setParameter("type", Compras.class.getSimpleName());
                } else if (operacion instanceof Ventas) {
                    qr.setParameter("type", Ventas.class.getSimpleName());
                } else {
                    qr.setParameter("type", OperacionesAlmacen.class.getSimpleName());
                }
                List<Bitacora> resultlist = qr.getResultList();
                // The query has no ORDER BY, so "first" is whatever order the database returns.
                // With no entries, user and time stay null.
                if (!resultlist.isEmpty()) {
                    usuariop = resultlist.get(0).getUsuario().getNombre();
                    horaop = resultlist.get(0).getHora();
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionesSpanModel.class.getName())
                    .log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public List<Cotizaciones> getPedidosList() {
        return pedidosList;
    }

    public void setPedidosList(List<Cotizaciones> pedidoslist) {
        this.pedidosList = pedidoslist;
    }

    /**
     * Returns a single order only; it gives null when there are none or more than one.
     */
    public Cotizaciones getPedido() {
        if (pedidosList != null && pedidosList.size() == 1) {
            return pedidosList.get(0);
        }
        return null;
    }

    /**
     * Wraps the order in a new one-element list; null clears the list.
     */
    public void setPedido(Cotizaciones pedido) {
        if (pedido != null) {
            pedidosList = new ArrayList<>();
            pedidosList.add(pedido);
        } else {
            pedidosList = null;
        }
    }

    public Documentos getDocumento() {
        return getOperacion().getDocumento();
    }

    public Productos getProducto() {
        return producto;
    }
    
    public void setProducto(Productos producto) {
        this.producto = producto;
    }

    public Date getFechaOperada() {
        return fechaoperada;
    }

    public Double getCantidad() {
        if (cantidad != null) {
            return cantidad.doubleValue();
        }
        return null;
    }

    /**
     * Ignored while no product is set. The value is scaled with HALF_EVEN, e.g. 2.345 with 2
     * decimals becomes 2.34. A null argument with a product set throws at toString.
     */
    public void setCantidad(Double cantidad) {
        if (producto != null) {
            this.cantidad = new BigDecimal(cantidad.toString())
                    .setScale(producto.getUnidad().getDecimales(), RoundingMode.HALF_EVEN);
        }
    }

    public String getProductoDescrip() {
        return productodescrip;
    }

    /**
     * Fires updates for the product (2,1) and quantity (2,4) cells so the table redraws them
     * empty.
     */
    public void clearProducto() {
        producto = null;
        cantidad = null;
        productodescrip = null;
        fireTableCellUpdated(2, 1);
        fireTableCellUpdated(2, 4);
    }

    public void actualizarExistencias() {
        actualizarExistencias(false);
    }

    /**
     * Does nothing without a search model. Otherwise it reloads the search rows for the
     * operation's warehouse when forced or when the system stock option is on.
     */
    public void actualizarExistencias(boolean value) {
        if (modeloProductos != null) {
            if (value || Sistema.getInstance().isExistencia()) {
                modeloProductos.setAlmacen(getOperacion().getAlmacen());
                modeloProductos.cargarDatos();
            }
        }
    }

    public void cambiarEtiqueta(int row, int col, String label) {
        setLabelMap(row, col, label);
    }

    public void cambiarID(int row, int col, String iddato) {
        setDataMap(row, col, iddato);
    }

    /**
     * The parameter hides the tipo field; here it is the search key, and null falls back to
     * "producto".
     */
    public void asignarTipoBusqueda(String tipo) {
        datamapdescrip = tipo;
        if (datamapdescrip == null) {
            datamapdescrip = "producto";
        }
        switch (datamapdescrip) {
            // Code and barcode modes remove the search editor from (2,1), leaving default text
            // editing. Any other value installs editorp, which is null in description mode.
            case "codigo":
                addToLabelMap(2, 0, " Codigo:");
                cellEditor.setEditor(2, 1, null);
                break;
            case "codbar":
                addToLabelMap(2, 0, " CodBar:");
                cellEditor.setEditor(2, 1, null);
                break;
            default:
                addToLabelMap(2, 0, " Producto:");
                cellEditor.setEditor(2, 1, editorp);
                break;
        }
        // Remaps cell (2,1) to the new key, then clears the product because it came from the
        // previous mode.
        addToDataMap(2, 1, datamapdescrip);
        // actualiza titulo
        fireTableCellUpdated(2, 0);
        clearProducto();
    }

    /**
     * Rotates producto → codigo → codbar → producto. The default branch catches "codigo" and any
     * unknown key, e.g. "codigo" becomes "codbar".
     */
    public void cambiarTipoBusqueda() {
        String tipob;
        switch (datamapdescrip) {
            case "codbar":
                tipob = "producto";
                break;
            case "producto":
                tipob = "codigo";
                break;
            default:
                tipob = "codbar";
                break;
        }
        asignarTipoBusqueda(tipob);
    }

    // indica si se cambio el documento de una operacion ya existente
    public boolean isCambioDoc() {
        return isCambioDoc;
    }

    public boolean isNumDoc() {
        return isNumDoc;
    }

    public void setNumDoc(boolean value) {
        isNumDoc = value;
    }

    @Override
    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
        editorp = null;
        // The search model and editor are built only when the search type is not DESCRIPCION. They
        // must exist before asignarTipoBusqueda installs editorp.
        if ((Sistema.getInstance().getTipoBusqueda() != TipoBusqueda.DESCRIPCION)) {
            modeloProductos = new SearchProductosTableModel(dclass, tipo);
            editorp = new SearchCellEditor(modeloProductos, 1, Sistema.getInstance().isAsterisco(),
                    Sistema.getInstance().isLimpiarFiltro());
        }
        asignarTipoBusqueda((Sesion.getInstance().getFormSettings().getOperacionesProd()));
        cellEditor.setEditor(0, 7, new JDateChooserCellEditor());
        // The document editor must run before the warehouse editor, which queries warehouses by
        // the document just chosen.
        setDocsEditor();
        setAlmacenesEditor();
    }
    
    /**
     * A non-null document is queried again, so the operation number comes from the database row's
     * correlativo rather than from the instance passed in; no row gives a null number. A null
     * document clears both document and number.
     */
    public void setDocumento(Documentos documento) {
        EntityManager em = null;
        try {
            if(documento != null) {
                em = DBM.getEntityManagerFactory().createEntityManager();
                getOperacion().setDocumento(documento);
                em.clear();
                Query qr = em.createQuery("SELECT d FROM Documentos d "
                        + "WHERE d = :documento");
                qr.setParameter("documento", documento);
                List<Documentos> resultlist = qr.getResultList();
                if (!resultlist.isEmpty()) {//asigna el numerodoc
                    getOperacion().setNumero(resultlist.get(0).getCorrelativo());
                } else {
                    getOperacion().setNumero(null);
                }
            }
            else {
                getOperacion().setDocumento(null);
                getOperacion().setNumero(null);
            }
            fireTableCellUpdated(0, 1);
            fireTableCellUpdated(0, 2);
        } catch (Exception ex) {
            Logger.getLogger(OperacionesSpanModel.class.getName())
                    .log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }
    
    public void setFecha(Date fecha) {
        getOperacion().setFecha(fecha);
        fireTableCellUpdated(0, 7);
    }

    /**
     * When there is no log entry, such as for new operations, it falls back to the session user.
     * It returns null if neither exists.
     */
    public String getUsuarioOperacion() {
        if (usuariop == null && Sesion.getInstance().getUsuario() != null) {
            return Sesion.getInstance().getUsuario().getNombre();
        }
        return usuariop;
    }

    public Date getHoraOperacion() {
        return horaop;
    }

    public List<Almacenes> getAlmacenenes() {
        return getAlmacenenes(null);
    }

    /**
     * Non-admin users with a terminal get the warehouses assigned to that terminal, optionally
     * filtered by type and by user name. If that yields none, or there is no terminal, they get
     * the enabled warehouses never assigned to any terminal. Admins and sessions without a user
     * get all enabled warehouses.
     */
    public List<Almacenes> getAlmacenenes(TipoAlmacen tipoa) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        List<Almacenes> resultlist = null;
        try {
            Usuarios usuario = Sesion.getInstance().getUsuario();
            String user = Sesion.getInstance().getUser();
            Terminales terminal = Sesion.getInstance().getTerminal();
            // A null user takes the else branch, which means the unrestricted enabled list.
            if (usuario != null && usuario.getGrupo().getTipo() != TipoUsuario.ADMINISTRADOR) {
                if (terminal != null) {
                    Query qr;
                    if (tipoa != null) {
                        if (user != null) {
                            qr = em.createQuery("SELECT a.idalmacen FROM AsignacionCajas a "
                                    + "WHERE a.idterminal = :terminal AND a.idalmacen.tipo = :tipo AND " 
                                    + "a.usernm = :user GROUP BY a.idalmacen", Almacenes.class);
                            qr.setParameter("user", user);
                        } else {
                            qr = em.createQuery("SELECT a.idalmacen FROM AsignacionCajas a "
                                    + "WHERE a.idterminal = :terminal AND a.idalmacen.tipo = :tipo "
                                    + "GROUP BY a.idalmacen", Almacenes.class);
                        }
                        qr.setParameter("tipo", tipoa.getValue());
                    } else {
                        if (user != null) {
                            qr = em.createQuery("SELECT a.idalmacen FROM AsignacionCajas a "
                                    + "WHERE a.idterminal = :terminal AND "
                                    + "a.usernm = :user GROUP BY a.idalmacen", Almacenes.class);
                            qr.setParameter("user", user);
                        } else {
                            qr = em.createQuery("SELECT a.idalmacen FROM AsignacionCajas a "
                                    + "WHERE a.idterminal = :terminal GROUP BY a.idalmacen", Almacenes.class);
                        }
                    }
                    qr.setParameter("terminal", terminal);
                    resultlist = qr.getResultList();
                }
                // Reached with a null list when there is no terminal, and with an empty one when
                // the terminal has no assignments.
                if (resultlist == null || resultlist.isEmpty()) {
                    Query qr;
                    if (tipoa != null) {
                        qr = em.createQuery("SELECT a FROM Almacenes a "
                                + "WHERE a NOT IN (SELECT a.idalmacen FROM AsignacionCajas a) AND "
                                + "a.tipo = :tipo AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
                        qr.setParameter("tipo", tipoa.getValue());
                    } else {
                        qr = em.createQuery("SELECT a FROM Almacenes a "
                                + "WHERE a NOT IN (SELECT a.idalmacen FROM AsignacionCajas a) AND "
                                + "a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
                    }
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    resultlist = qr.getResultList();
                }
            } else {
                Query qr2;
                if (tipoa != null) {
                    qr2 = em.createQuery("SELECT a FROM Almacenes a "
                            + "WHERE a.tipo = :tipo AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
                    qr2.setParameter("tipo", tipoa.getValue());
                } else {
                    qr2 = em.createQuery("SELECT a FROM Almacenes a "
                            + "WHERE a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
                }
                qr2.setParameter("estado", TipoEstado.HABILITADO.getValue());
                resultlist = qr2.getResultList();
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionesSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return resultlist;
    }

    private void setDocsEditor() {
        //Aqui selecciona solo los documentos del tipo segun la operacion que se realiza
        //y que sean docs no deshabilitados
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // The document type follows the operation: TRASPASO for transfers, EGRESO for SALIDA,
            // CONCILIACION for reconciliations, and INGRESO otherwise. The instanceof check comes
            // first, so transfers always use TRASPASO.
            int tipodoc = TipoDocumento.INGRESO.getValue();
            if (getOperacion() instanceof Traspasos) {
                tipodoc = TipoDocumento.TRASPASO.getValue();
            } else if (tipo == TipoOperacion.SALIDA) {
                tipodoc = TipoDocumento.EGRESO.getValue();
            } else if (tipo == TipoOperacion.CONCILIACION) {
                tipodoc = TipoDocumento.CONCILIACION.getValue();
            }
            List<Cajas> cajaslist = Sesion.getInstance().getCajas();
            List<Documentos> doclist = new ArrayList<Documentos>();
            if (Sesion.getInstance().getUsuario() != null) {
                Query qr;
                // With the isPrecioInEg option, every operation except reconciliation also offers
                // COTIZACION documents.
                if (Sistema.getInstance().isPrecioInEg() && tipo != TipoOperacion.CONCILIACION) {
                    qr = em.createQuery("SELECT a.iddocumento FROM UsuariosDocs a "
                            + "WHERE a.idusuario = :usuario AND (a.iddocumento.tipo = :tipo OR a.iddocumento.tipo = :tipo2) AND "
                            + "a.iddocumento.estado = :estado ORDER BY a.iddocumento.descripcion", Documentos.class);
                   qr.setParameter("tipo2", TipoDocumento.COTIZACION.getValue()); 
                } else {
                    qr = em.createQuery("SELECT a.iddocumento FROM UsuariosDocs a "
                            + "WHERE a.idusuario = :usuario AND a.iddocumento.tipo = :tipo AND "
                            + "a.iddocumento.estado = :estado ORDER BY a.iddocumento.descripcion", Documentos.class);
                }
                qr.setParameter("usuario", Sesion.getInstance().getUsuario());
                qr.setParameter("tipo", tipodoc);
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                doclist = qr.getResultList();
            }
            // Three tiers: the user's own documents, then documents assigned to the session's cash
            // desks, then every enabled document of the type. A tier is used only when the
            // previous one is empty.
            if (doclist.isEmpty()) {
                for (Cajas caja : cajaslist) {
                    Query qr;
                    if (Sistema.getInstance().isPrecioInEg() && tipo != TipoOperacion.CONCILIACION) {
                        qr = em.createQuery("SELECT a.iddocumento FROM AsignacionDocs a "
                                + "WHERE a.idcaja = :caja AND (a.iddocumento.tipo = :tipo OR a.iddocumento.tipo = :tipo2) AND "
                                + "a.iddocumento.estado = :estado ORDER BY a.preo DESC", Documentos.class);
                        qr.setParameter("tipo2", TipoDocumento.COTIZACION.getValue());
                    } else {
                        qr = em.createQuery("SELECT a.iddocumento FROM AsignacionDocs a "
                                + "WHERE a.idcaja = :caja AND a.iddocumento.tipo = :tipo AND "
                                + "a.iddocumento.estado = :estado ORDER BY a.preo DESC", Documentos.class);
                    }
                    qr.setParameter("caja", caja);
                    qr.setParameter("tipo", tipodoc);
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    List<Documentos> resultlist = qr.getResultList();
                    // Desk results are merged in desk order without repeats, e.g. two desks both
                    // assigned document X list X once.
                    for (Documentos doc : resultlist) {
                        if (!doclist.contains(doc)) {
                            doclist.add(doc);
                        }
                    }
                }
                if (doclist.isEmpty()) {
                    Query qr;
                    if (Sistema.getInstance().isPrecioInEg() && tipo != TipoOperacion.CONCILIACION) {
                        qr = em.createQuery("SELECT d FROM Documentos d "
                                + "WHERE (d.tipo = :tipo OR d.tipo = :tipo2) AND d.estado = :estado "
                                + "ORDER BY d.descripcion", Documentos.class);
                        qr.setParameter("tipo2", TipoDocumento.COTIZACION.getValue());
                    } else {
                        qr = em.createQuery("SELECT d FROM Documentos d "
                                + "WHERE d.tipo = :tipo AND d.estado = :estado "
                                + "ORDER BY d.descripcion", Documentos.class);
                    }
                    qr.setParameter("tipo", tipodoc);
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    doclist = qr.getResultList();
                }
            }
            JComboBox combo = new JComboBox();
            for (Documentos doc : doclist) {
                combo.addItem(doc);
            }
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));
            // The first document offered becomes the default, or null when there are none.
            documento = null;
            if (!doclist.isEmpty()) {
                documento = doclist.get(0);
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionesSpanModel.class.getName())
                    .log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    private void setAlmacenesEditor() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            JComboBox comboa = new JComboBox();
            almacen = null;
            // Warehouses linked to the current document, highest preo first; if the document has
            // none, all enabled warehouses are listed.
            Query qr = em.createQuery("SELECT a.idalmacen FROM AsignacionDocs a "
                    + "WHERE a.iddocumento = :documento ORDER BY a.preo DESC", Almacenes.class);
            qr.setParameter("documento", documento);
            List<Almacenes> resultlist = qr.getResultList();
            if (resultlist.isEmpty()) {
                qr = em.createQuery("SELECT a FROM Almacenes a "
                        + "WHERE a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                resultlist = qr.getResultList();
            }
            if (!resultlist.isEmpty()) {
                almacen = resultlist.get(0);
            }
            for (Almacenes itema : resultlist) {
                comboa.addItem(itema);
            }
            cellEditor.setEditor(1, 1, new DefaultCellEditor(comboa));
            // The destination combo for transfers lists all enabled warehouses through a
            // DynamicComboModel built on this query.
            if (getOperacion() instanceof Traspasos) {
                qr = em.createQuery("SELECT a FROM Almacenes a WHERE "
                        + "a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                cellEditor.setEditor(1, 3,
                        new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));
            }
            // Writes the default warehouse into the operation through the normal cell path, so
            // outgoing operations also reload stock.
            setValueAt(almacen, 1, 1);            
        } catch (Exception ex) {
            Logger.getLogger(OperacionesSpanModel.class.getName())
                    .log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    private void findProducto(String codigo) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // Matches the exact code and excludes Servicios entities. The first match wins, and no
            // match leaves producto unchanged after the warning.
            Query qr = em.createQuery("SELECT p FROM Productos p "
                    + "WHERE p.codigo = :codigo AND TYPE(p) != :type", Productos.class);
            qr.setParameter("codigo", codigo);
            qr.setParameter("type", Servicios.class);
            List<Productos> productoslist = qr.getResultList();
            if (!productoslist.isEmpty()) {
                producto = productoslist.get(0);
            } else {
                JOptionPane.showMessageDialog(null, "Código no válido", "Productos",
                        JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception ex) {
            Logger.getLogger(OperacionesSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
