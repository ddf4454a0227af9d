/*
 * Drives the header grid of a sale form. It is a three-row, eight-column span table whose cells
 * either show fixed labels or read and write fields of the current Ventas object held by the
 * parent model. The constructor lays out the cells, then in order loads the assignment mode, the
 * cell editors with their warehouse, cash box and seller defaults, clears the data, and builds the
 * document list, because each step reads state the one before it set. Edits arrive through
 * setValueAt, which looks up clients and products through EntityManagers opened and closed per
 * call, and opens a new-client form or a warning when nothing matches. Warehouse, cash box and
 * document choices feed one another, so changing the warehouse recomputes the cash box and then
 * the document list.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.Color;
import java.math.BigDecimal;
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
import nescer.table.enu.TipoOpcion;
import nescer.table.frm.DialogSpanForm;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.Cotizaciones;
import brimevel.ent.CuentaClientes;
import brimevel.ent.DatosClientes;
import brimevel.ent.Documentos;
import brimevel.ent.Insumos;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Productos;
import brimevel.ent.Resoluciones;
import brimevel.ent.Usuarios;
import brimevel.ent.Vendedores;
import brimevel.ent.Ventas;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoBusqueda;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoC;
import brimevel.enu.TipoResolucion;
import brimevel.enu.TipoUsuario;
import brimevel.tbm.SearchClientesTableModel;
import brimevel.tbm.SearchProductosTableModel;

/**
 * Adds sale-specific state: cash box, seller, client flags and payment data. clearData resets the
 * payment total, client account, forced-edit cell and lists, but leaves the cash box, default
 * seller and flags untouched.
 */
public class VentaSpanModel extends OperacionesSpanModel{

    /**
     * Default seller: the first enabled seller linked to the session user, found by setCellEditor,
     * or the last one chosen in the seller cell. clearData copies it onto each new sale, and
     * getVendedor falls back to it.
     */
    private Vendedores vendedor;
    private Cajas caja;
    /**
     * Placeholder document with a null id and the text VENTA, built by setDocsEditor only for a
     * cash box that is not INDEPENDIENTE; null otherwise.
     */
    private Documentos docencaja;
    private CuentaClientes cuentac;
    /**
     * When true, clearData keeps the current client on the cleared sale; setMDCliente also colours
     * the client cell.
     */
    private boolean flagCliente;
    /**
     * Cell forced editable by habilitarEdicion and checked before every other rule in
     * isCellEditable; -1 means none, and clearData resets both.
     */
    private int rowedit, coledit;
    /**
     * Set by setCellEditor: true when the seller combo got at least one seller.
     */
    private boolean isVendedores;
    /**
     * True when any listed seller has enDetalle set to SI.
     */
    private boolean isVenDetalle;
    /**
     * True when at least one listed seller has codigo 0; the constructor then adds the seller
     * label and cell in row 2.
     */
    private boolean isVerVendedores;
    /**
     * True when some, but not all, listed sellers have codigo 0.
     */
    private boolean isPedirVendedor;
    /**
     * True when AsignacionClientes has any row; then choosing a seller clears the client and
     * reloads the client search with that seller.
     */
    private boolean isAsignacion;
    /**
     * True when the document combo was filled from documents assigned to the cash box rather than
     * from the general fallback.
     */
    private boolean isDocos;
    /**
     * Stored for callers and reset to zero by clearData; nothing here computes it.
     */
    private double montoPagos;

    /**
     * Set by callers and reset to null by clearData.
     */
    List <OperacionesAlmacen> ventasList;
    /**
     * Extra data rows of the selected client, reloaded by setDatosVarios and replaced by an empty
     * list in clearData.
     */
    List <DatosClientes> datoscliList;

    public VentaSpanModel(){
        // Eight generic column names; what each cell means comes from the label and data maps
        // below.
        super(new String[]{"Col1","Col2","Col3","Col4",
                    "Col5","Col6","Col7","Col8"}, Ventas.class);
        addToLabelMap(0, 0, " Documento:");
        addToDataMap(0, 1, "documento");
        addToDataMap(0, 2, "numerodoc");
        addToLabelMap(0, 3, "");
        // The empty label at row 0, column 3 covers columns 3 to 5, up to the date label.
        addToSpanMap(0, 3, 3);
        addToLabelMap(0, 6, " Fecha:");
        addToDataMap(0, 7, "fecha");

        addToLabelMap(1, 0, " NIT:");
        addToDataMap(1, 1, "nit");
        addToLabelMap(1, 2, " Cliente:");
        addToDataMap(1, 3, "cliente");
        addToSpanMap(1, 3, 3);
        addToLabelMap(1, 6, " Almacen:");
        addToDataMap(1, 7, "almacen");

        addToSpanMap(2, 1, 2);
        addToLabelMap(2, 3, " Cantidad:");
        addToDataMap(2, 4, "cantidad");
        addToLabelMap(2, 5, "");
        rows = 3;
        // Cleared before setCellEditor so a user with no linked sellers starts with no default.
        vendedor = null;
        flagCliente = false;
        // Order matters: setCellEditor ends with setClientesEditor, which reads isAsignacion;
        // clearData reads the cash box that setCellEditor chose; and the row-2 layout below reads
        // isVerVendedores, also set by setCellEditor.
        setIsAsignacion();
        setCellEditor();
        clearData();
        // Builds the document combo and default document from the cash box and warehouse chosen
        // during setCellEditor.
        setDocsEditor();
        // Without any codigo-0 seller no seller cell is shown, and the label at column 5 spans the
        // rest of the row instead.
        if(isVerVendedores){
            addToLabelMap(2, 6, " Vendedor:");
            addToDataMap(2, 7, "vendedor");
        }else{
            addToSpanMap(2, 5, 3);
        }
    }
    @Override
    public boolean isCellEditable(int row, int column) {
        boolean flag = false;
        // With no session user, the checks below treat the caller as an administrator.
        TipoUsuario tipou = TipoUsuario.ADMINISTRADOR;
        if(Sesion.getInstance().getUsuario() != null){
            tipou = Sesion.getInstance().getUsuario().getGrupo().getTipo();
        }
        // The cell opened by habilitarEdicion wins over every lock below.
        if(row == rowedit && column == coledit){
            return true;
        }
        // The document number cell at row 0, column 2 is locked when the document is a
        // Resoluciones or the user is a plain USUARIO.
        if((getDocumento() instanceof Resoluciones || tipou == TipoUsuario.USUARIO) 
                && row == 0 && column == 2){
            return false;
        }

        // flag locks the date cell at row 0, column 7 for any logged-in non-administrator, and for
        // a logged-in administrator only under POR_CAJA. Example: an administrator under POR_CAJA
        // cannot edit the date; under any other resolution type the parent decides.
        if(Sesion.getInstance().getUsuario() != null 
                && (tipou != TipoUsuario.ADMINISTRADOR || Sistema.getInstance().getTipoResolucion() == TipoResolucion.POR_CAJA)){
            flag = true;
        }
        if(row == 0 && column == 7 && flag){
            return false;
        }
        return super.isCellEditable(row, column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        Ventas venta = getVenta();
        // Label cells return their fixed text. Client, warehouse and seller keys are resolved from
        // related objects, and any other key goes to the parent.
        if(isLabelCell(row, column)){
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if(dato == null){
            return null;
        }
        switch(dato){
            case "nit":
                if(venta.getCliente() != null && venta.getCliente().getNit() != null){
                    return venta.getCliente().getNit();
                }
                return null;
            case "cliente":
                if(venta.getCliente() != null){
                    return venta.getCliente().getNombre();
                }
                return null;
            case "almacen":
                if(venta.getAlmacen() != null){
                    return venta.getAlmacen().getDescripcion();
                }
                return null;
            // The codigo cell shows the found product's description, not the code that was typed.
            case "codigo":
                if(producto != null){
                    return producto.getDescripcion();
                }
                return null;
            case "vendedor":
                return getVendedor();
            default:
                return super.getValueAt(row, column);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if(dato == null){
            return;
        }
        switch (dato) {
            case "nit":
                // The text is matched against both NIT and client code, and a new-client form
                // opens when nothing matches; a cancelled form leaves the sale with no client.
                // Columns 1 and 3 both show this client, so both are refreshed.
                getVenta().setCliente(getClienteNit(value.toString()));
                fireTableCellUpdated(row, 1);
                fireTableCellUpdated(row, 3);
            break;
            case "cliente":
                // A Clientes object comes from the search editor. Plain text is matched on the
                // exact name, with the same new-client fallback.
                if(value instanceof Clientes){
                    getVenta().setCliente((Clientes)value);
                }else{
                    getVenta().setCliente(getClienteNombre(value.toString()));
                }
                if(getVenta().getCliente() != null){
                    // Extra client data is reloaded only when a client was actually set.
                    setDatosVarios(getVenta().getCliente());
                }
                fireTableCellUpdated(row, 1);
                fireTableCellUpdated(row, 3);
            break;
            case "almacen":
                // Order matters: the sale's warehouse is set before setDocsEditor, whose
                // INDEPENDIENTE-box query reads it. setCaja runs before it so that query sees the
                // box for the new warehouse, and setDocumento then applies the default that
                // setDocsEditor picked.
                almacen = (Almacenes)value;
                getVenta().setAlmacen(almacen);
                actualizarExistencias();
                setCaja(getVenta().getAlmacen());
                setDocsEditor();
                setDocumento(documento);
                fireTableCellUpdated(row, column);
            break;
            case "cantidad":
                // Only numbers above zero are kept. Entering "2.5" stores 2.5 and refreshes the
                // cell, "0" or "-1" sets the quantity to null, and non-numeric text leaves the
                // previous quantity unchanged.
                if(NsrTools.isDouble(value.toString())){
                    cantidad = new BigDecimal(value.toString());
                    if(cantidad.doubleValue() > 0){
                        fireTableCellUpdated(row, column);
                    }else{
                        cantidad = null;
                    }
                }
            break;
            case "codigo":
            case "codbar":
                // The code and barcode cells share one lookup; empty input is ignored, and an
                // unknown code keeps the previous product.
                if(value != null && !value.toString().isEmpty()){
                    findProducto(value.toString());
                    fireTableCellUpdated(row, column);
                }
            break;
            case "vendedor":
                // The choice also becomes the default that clearData restores. It is copied onto
                // an attached quotation, because getVendedor prefers the quotation's seller.
                vendedor = (Vendedores)value;
                getVenta().setVendedor(vendedor);
                if(getVenta().getCotizacion() != null){
                    getVenta().getCotizacion().setVendedor(vendedor);
                }
                fireTableCellUpdated(row, column);
                // In assignment mode the current client may belong to another seller, so the
                // client is cleared and the search editor is reloaded for this seller.
                if(isAsignacion){
                    getVenta().setCliente(null);
                    fireTableCellUpdated(1, 3);
                    fireTableCellUpdated(1, 1);
                    setClientesEditor();
                }
            break;
            case "documento":
                documento = (Documentos)value;
                setDocumento(documento);
            break;
            default:
                super.setValueAt(value, row, column);
            break;
    }
    }
    @Override
    public void clearData(){
        // Captured before the parent clears the sale, so it can be put back when isMDCliente is
        // set.
        Clientes cliente = getVenta().getCliente();
        getVenta().setCotizacion(null);
        getVenta().setOperacionCaja(null);
        getVenta().setUsuario(null);
        super.clearData();
        ventasList = null;
        getVenta().setCotizacion(null);
        datoscliList = new ArrayList<>();
        // With a CENTRAL cash box, the placeholder document becomes the default.
        if(caja != null && caja.getTipo() == TipoCaja.CENTRAL){
            setDocumento(docencaja);
        }
        montoPagos = 0;
        cuentac = null;
        // Removes any cell opened by habilitarEdicion.
        rowedit = -1;
        coledit = -1;
        // Each new sale starts with the default seller.
        getVenta().setVendedor(vendedor);
        if(isMDCliente()){
            getVenta().setCliente(cliente);
        }
    }
    // Getters y Setters
    @Override
    public String getModelName(){
        return "DatosVenta";
    }
    public Ventas getVenta(){
        return (Ventas)super.getObject();
    }
    public List<OperacionesAlmacen> getVentasList(){
        return ventasList;
    }
    public void setVentasList(List <OperacionesAlmacen> ventaslist){
        ventasList = ventaslist;
    }
    public List<DatosClientes> getDatosList(){
        return datoscliList;
    }
    public Cotizaciones getCotizacion(){
        return getVenta().getCotizacion();
    }
    public void setCotizacion(Cotizaciones cotizacion){
        EntityManager em = null;
        try{
            getVenta().setCotizacion(cotizacion);
            // usuariop is reset first, so a quotation that is null, has no id, or has no Bitacora
            // entry leaves it null.
            usuariop = null;
            if(cotizacion != null && cotizacion.getIdcotizacion() != null){
                em = DBM.getEntityManagerFactory().createEntityManager();
                // Takes the name of the first user that Bitacora logs for this quotation's id and
                // class name; a query error is only logged.
                Query qr = em.createQuery("SELECT b.idusuario FROM Bitacora b WHERE b.identidad = :identidad AND b.ctype = :type",Usuarios.class);
                qr.setParameter("identidad", cotizacion.getIdcotizacion());
                qr.setParameter("type", Cotizaciones.class.getSimpleName());
                List <Usuarios> usuarioslist = qr.getResultList();
                if(!usuarioslist.isEmpty()){
                    usuariop = usuarioslist.get(0).getNombre();
                }
            }
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            if(em != null) em.close();
        }
    }
    public Cajas getCaja(){
        return caja;
    }
    public Vendedores getVendedor(){
        // Precedence is the quotation's seller, then the sale's own seller, then the default.
        // While a quotation is attached, its seller is returned even when it is null.
        if(getVenta().getCotizacion() != null){
            return getVenta().getCotizacion().getVendedor();
        }
        if(getVenta().getVendedor() != null){
            return getVenta().getVendedor();
        }
        return vendedor;
    }
    public boolean isVendedores(){
        return isVendedores;
    }
    public boolean isVerVendedores(){
        return isVerVendedores;
    }
    public boolean isPedirVendedor(){
        return isPedirVendedor;
    }
    public boolean isVendedorDetalle(){
        return isVenDetalle;
    }
    public void setVendedor(Vendedores vendedor){
        // Unlike the seller cell in setValueAt, this leaves the default seller and any quotation
        // untouched, so clearData restores the default and getVendedor keeps preferring a
        // quotation's seller.
        getVenta().setVendedor(vendedor);
        fireTableCellUpdated(2, 7);
    }
    public void setMontoPagos(double monto){
        montoPagos = monto;
    }
    public double getMontoPagos(){
        return montoPagos;
    }
    public void setCuentaC(CuentaClientes cuenta){
        cuentac = cuenta;
    }
    public CuentaClientes getCuentaC(){
        return cuentac;
    }
    public boolean isAsignacionDocos(){
        return isDocos;
    }
    public void habilitarEdicion(int row, int col){
        // Opens one cell regardless of the other locks, until clearData resets it or another call
        // replaces it.
        rowedit = row;
        coledit = col;
    }
    public void setMDCliente(boolean value){
        flagCliente = value;
        // Colours the client cell at row 1, column 3 while the client is kept across clears.
        if(value){
            getCellRenderer().setCellBackColor(1, 3, Color.ORANGE);
        }else{
            getCellRenderer().removeCellBackColor(1, 3);
        }
    }
    public boolean isMDCliente(){
        return flagCliente;
    }
    public void setDocCaja(){
        // Only for a CENTRAL box does this put the placeholder document on the parent's operation
        // object; other box types leave it unchanged.
        if(caja != null && caja.getTipo() == TipoCaja.CENTRAL){
            getOperacion().setDocumento(docencaja);
        }
    }
    @Override
    public void setCellEditor(){
        // One EntityManager serves the seller queries and is closed in finally. An exception is
        // logged, and the editors built up to that point are kept.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try{
            cellEditor = new SpanCellEditor();
            editorp = null;
            modeloProductos = null;            
            TipoBusqueda tipob = Sistema.getInstance().getTipoBusqueda();
            // The product search editor exists only for search types other than DESCRIPCION,
            // DESCRIPCION_VENTA and CODIGO_VENTA; for those types editorp and modeloProductos stay
            // null.
            if(tipob != TipoBusqueda.DESCRIPCION && tipob != TipoBusqueda.DESCRIPCION_VENTA 
                   && tipob != TipoBusqueda.CODIGO_VENTA){
                modeloProductos = new SearchProductosTableModel(Ventas.class);
                editorp = new SearchCellEditor(modeloProductos, 1, Sistema.getInstance().isAsterisco(), Sistema.getInstance().isLimpiarFiltro());
            }
            // CODIGO_VENTA forces the codigo search key; every other type uses the sales setting
            // from the form settings.
            if(tipob == TipoBusqueda.CODIGO_VENTA){
                asignarTipoBusqueda("codigo");
            }else{
                asignarTipoBusqueda(Sesion.getInstance().getFormSettings().getVentasProd());
            }
            cellEditor.setEditor(0, 7, new JDateChooserCellEditor());
            JComboBox comboa = new JComboBox();
            // Starts from the session cash box. setCaja then recomputes it from the first
            // sales-floor warehouse, which also becomes the default warehouse.
            caja = Sesion.getInstance().getCaja();
            List<Almacenes> almaceneslist = getAlmacenenes(TipoAlmacen.SALA_DE_VENTAS);
            for(Almacenes itema : almaceneslist){
                comboa.addItem(itema);
            }
            cellEditor.setEditor(1, 7, new DefaultCellEditor(comboa));
            almacen = null;
            if(almaceneslist != null && !almaceneslist.isEmpty()){
                almacen = almaceneslist.get(0);
                setCaja(almacen);
            }
            isVendedores = false;
            isVerVendedores = false;
            isVenDetalle = false;
            isPedirVendedor = false;
            List<Vendedores> vendedoreslist = new ArrayList<>();
            Usuarios user = Sesion.getInstance().getUsuario();
            JComboBox combov = new JComboBox();
            // The user's own enabled sellers are listed, and the first by name becomes the default
            // seller.
            if(user != null){
                Query qr = em.createQuery("SELECT v FROM Vendedores v WHERE v.idusuario = :usuario AND v.estado = :estado ORDER BY v.nombre",Vendedores.class);
                qr.setParameter("usuario", user);
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                vendedoreslist = qr.getResultList();
                if(!vendedoreslist.isEmpty()){
                    vendedor = vendedoreslist.get(0);
                }
            }
            // With no linked sellers, every enabled seller is listed after a null entry, so the
            // combo allows choosing none and no default is set.
            if(vendedoreslist.isEmpty()){
                Query qr = em.createQuery("SELECT v FROM Vendedores v WHERE v.estado = :estado ORDER BY v.nombre",Vendedores.class);
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                vendedoreslist = qr.getResultList();
                combov.addItem(null);
            }
            // Example: three sellers with one codigo 0 give count 1, so isVerVendedores and
            // isPedirVendedor are both true. If all three have codigo 0, only isVerVendedores is
            // true; with none, both stay false.
            int count = 0;
            for(Vendedores item : vendedoreslist){
                isVendedores = true;
                if(item.getEnDetalle() == TipoOpcion.SI){
                    isVenDetalle = true;
                }
                if(item.getCodigo() == 0){
                    count++;
                }
                combov.addItem(item);
            }
            if(count > 0){
                isVerVendedores = true;
                if(count < vendedoreslist.size()){
                    isPedirVendedor = true;
                }
            }
            cellEditor.setEditor(2, 7, new DefaultCellEditor(combov));
            // Relies on isAsignacion, which the constructor sets before calling this method.
            setClientesEditor();
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }
    private Clientes getClienteNit(String nit){
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Clientes cliente = null;
        try{
            // Only enabled clients match. The same text is compared with both NIT and client code,
            // and the first result wins.
            Query qr = em.createQuery("SELECT c FROM Clientes c WHERE (c.nit = :nit OR c.codigo = :codigo) AND c.estado = :estado",Clientes.class);
            qr.setParameter("nit", nit);
            qr.setParameter("codigo", nit);
            qr.setParameter("estado", TipoEstadoC.HABILITADO.getValue());
            List<Clientes> clientesList = qr.getResultList();
            if(!clientesList.isEmpty()){
                cliente = clientesList.get(0);
            }else{
                // No match opens a new-client form prefilled with the typed NIT and enabled state.
                // The created client is returned only when the form reports done; otherwise the
                // result is null.
                ClienteSpanModel modelo = new ClienteSpanModel();
                modelo.getCliente().setNit(nit);
                modelo.getCliente().setEstado(TipoEstadoC.HABILITADO);
                DialogSpanForm newcliente = new DialogSpanForm("Nuevo Cliente", modelo);
                newcliente.setLocationRelativeTo(null);
                newcliente.setSize(700, 200);
                newcliente.setVisible(true);
                if(newcliente.isDone()){
                    cliente = (Clientes)newcliente.getObject();
                }
                newcliente.dispose();
            }
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
        return cliente;
    }
    private Clientes getClienteNombre(String nombre){
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Clientes cliente = null;
        try{
            // Matches the exact name with no state filter, unlike the NIT lookup. It falls back to
            // the same new-client form, prefilled with the name.
            Query qr = em.createQuery("SELECT c FROM Clientes c WHERE c.nombre = :nombre",Clientes.class);
            qr.setParameter("nombre", nombre);
            List<Clientes> clientesList = qr.getResultList();
            if(!clientesList.isEmpty()){
                cliente = clientesList.get(0);
            }else{
                ClienteSpanModel modelo = new ClienteSpanModel();
                modelo.getCliente().setNombre(nombre);
                modelo.getCliente().setEstado(TipoEstadoC.HABILITADO);
                DialogSpanForm newcliente = new DialogSpanForm("Nuevo Cliente", modelo);
                newcliente.setLocationRelativeTo(null);
                newcliente.setSize(700, 200);
                newcliente.setVisible(true);
                if(newcliente.isDone()){
                    cliente = (Clientes)newcliente.getObject();
                }
                newcliente.dispose();
            }
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
        return cliente;
    }
    private void setClientesEditor(){
        // Replaces the client search editor at row 1, column 3. In assignment mode it loads data
        // for the seller that getVendedor returns.
        SearchClientesTableModel modeloClientes = new SearchClientesTableModel();
        SearchCellEditor editorc = new SearchCellEditor(modeloClientes, 1, Sistema.getInstance().isAsterisco());
        editorc.setSize(800, 200);
        cellEditor.setEditor(1, 3, editorc);
        if(isAsignacion){
            modeloClientes.cargarDatos(getVendedor());
        }else{
            modeloClientes.cargarDatos();
        }
    }
    private void setIsAsignacion(){
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        isAsignacion = false;
        try{
            // MAX over AsignacionClientes is null when the table has no rows, so any row at all
            // turns assignment mode on; a query error leaves it off.
            Query qr = em.createQuery("SELECT MAX(a.idcliente.idcliente) FROM AsignacionClientes a");
            if(qr.getSingleResult() != null){
                isAsignacion = true;
            }
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }
    public void setDatosVarios(Clientes cliente){
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try{
            // On a query error, datoscliList keeps its previous content.
            Query qr = em.createQuery("SELECT d FROM DatosClientes d WHERE d.idcliente = :cliente", DatosClientes.class);
            qr.setParameter("cliente",cliente);
            datoscliList = qr.getResultList();
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }
    private void setDocsEditor(){
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try{
            // Rebuilds the document combo at row 0, column 1 and picks the default document;
            // docencaja and isDocos are recomputed on every call.
            docencaja = null;
            isDocos = false;
            JComboBox combo = new JComboBox();
            boolean flag = false;
            List <Documentos> resultlist = new ArrayList<>();
            List <Documentos> doclist = new ArrayList<>();
            // doclist holds the enabled sale-type documents granted to the session user. When it
            // is empty, no per-user filter is applied below.
            if(Sesion.getInstance().getUsuario() != null){
                Query qr = em.createQuery("SELECT a.iddocumento FROM UsuariosDocs a WHERE a.idusuario = :usuario AND (a.iddocumento.tipo = :tipo1 OR a.iddocumento.tipo = :tipo2 OR a.iddocumento.tipo = :tipo3 OR a.iddocumento.tipo = :tipo4 OR a.iddocumento.tipo = :tipo5) AND a.iddocumento.estado = :estado ORDER BY a.iddocumento.descripcion",Documentos.class);
                qr.setParameter("usuario", Sesion.getInstance().getUsuario());
                qr.setParameter("tipo1", TipoDocumento.VENTA.getValue());
                qr.setParameter("tipo2", TipoDocumento.CONSIGNACION.getValue());
                qr.setParameter("tipo3", TipoDocumento.COTIZACION.getValue());
                qr.setParameter("tipo4", TipoDocumento.VENTA_CREDITO.getValue());
                qr.setParameter("tipo5", TipoDocumento.VENTA_CUENTA.getValue());
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                doclist = qr.getResultList();
            }
            // Without a cash box no documents are queried, so the combo stays empty and documento
            // ends up null.
            if(caja != null){
                Query qr;
                // An INDEPENDIENTE box first looks for documents assigned to it for the sale's
                // warehouse, then for its assignments with no warehouse. Both queries order by
                // preo, descending.
                if(caja.getTipo() == TipoCaja.INDEPENDIENTE){
                    qr = em.createQuery("SELECT a.iddocumento FROM AsignacionDocs a WHERE a.idcaja = :caja AND a.idalmacen = :almacen AND (a.iddocumento.tipo = :tipo1 OR a.iddocumento.tipo = :tipo2 OR a.iddocumento.tipo = :tipo3 OR a.iddocumento.tipo = :tipo4 OR a.iddocumento.tipo = :tipo5) AND a.iddocumento.estado = :estado ORDER BY a.preo DESC",Documentos.class);
                    qr.setParameter("almacen", getVenta().getAlmacen());
                    qr.setParameter("tipo1", TipoDocumento.VENTA.getValue());
                    qr.setParameter("tipo2", TipoDocumento.CONSIGNACION.getValue());
                    qr.setParameter("tipo3", TipoDocumento.COTIZACION.getValue());
                    qr.setParameter("tipo4", TipoDocumento.VENTA_CREDITO.getValue());
                    qr.setParameter("tipo5", TipoDocumento.VENTA_CUENTA.getValue());
                    qr.setParameter("caja", caja);
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    resultlist = qr.getResultList();
                    if(resultlist.isEmpty()){
                        // Only tipo1 is bound here; setting flag makes the shared block below bind
                        // the remaining parameters.
                        qr = em.createQuery("SELECT a.iddocumento FROM AsignacionDocs a WHERE a.idcaja = :caja AND a.idalmacen IS NULL AND (a.iddocumento.tipo = :tipo1 OR a.iddocumento.tipo = :tipo2 OR a.iddocumento.tipo = :tipo3 OR a.iddocumento.tipo = :tipo4 OR a.iddocumento.tipo = :tipo5) AND a.iddocumento.estado = :estado ORDER BY a.preo DESC",Documentos.class);
                        qr.setParameter("tipo1", TipoDocumento.VENTA.getValue());
                        flag = true;
                    }
                }else{
                    // Other box types never get VENTA-type documents from this query; the
                    // placeholder VENTA document with a null id heads the combo instead.
                    qr = em.createQuery("SELECT a.iddocumento FROM AsignacionDocs a WHERE a.idcaja = :caja AND (a.iddocumento.tipo = :tipo2 OR a.iddocumento.tipo = :tipo3 OR a.iddocumento.tipo = :tipo4 OR a.iddocumento.tipo = :tipo5) AND a.iddocumento.estado = :estado ORDER BY a.preo DESC",Documentos.class);
                    docencaja = new Documentos(null,"VENTA");
                    combo.addItem(docencaja);
                    flag = true;
                }
                if(flag){
                    qr.setParameter("tipo2", TipoDocumento.CONSIGNACION.getValue());
                    qr.setParameter("tipo3", TipoDocumento.COTIZACION.getValue());
                    qr.setParameter("tipo4", TipoDocumento.VENTA_CREDITO.getValue());
                    qr.setParameter("tipo5", TipoDocumento.VENTA_CUENTA.getValue());
                    qr.setParameter("caja", caja);
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    resultlist = qr.getResultList();
                }
                // With no assigned documents, the combo is rebuilt from all enabled documents of
                // the same types, again led by the placeholder for boxes that are not
                // INDEPENDIENTE; isDocos stays false.
                if(resultlist.isEmpty()){
                    combo = new JComboBox();
                    if(caja.getTipo() == TipoCaja.INDEPENDIENTE){
                        qr = em.createQuery("SELECT d FROM Documentos d WHERE (d.tipo = :tipo1 OR d.tipo = :tipo2 OR d.tipo = :tipo3 OR d.tipo = :tipo4 OR d.tipo = :tipo5) AND d.estado = :estado ORDER BY d.descripcion",Documentos.class);
                        qr.setParameter("tipo1", TipoDocumento.VENTA.getValue());
                    }else{
                        qr = em.createQuery("SELECT d FROM Documentos d WHERE (d.tipo = :tipo2 OR d.tipo = :tipo3 OR d.tipo = :tipo4 OR d.tipo = :tipo5) AND d.estado = :estado ORDER BY d.descripcion",Documentos.class);
                        docencaja = new Documentos(null,"VENTA");
                        combo.addItem(docencaja);
                    }
                    qr.setParameter("tipo2", TipoDocumento.CONSIGNACION.getValue());
                    qr.setParameter("tipo3", TipoDocumento.COTIZACION.getValue());
                    qr.setParameter("tipo4", TipoDocumento.VENTA_CREDITO.getValue());
                    qr.setParameter("tipo5", TipoDocumento.VENTA_CUENTA.getValue());
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    resultlist = qr.getResultList();
                }else{
                    isDocos = true;
                }
            }
            // Example: doclist {A, B} and results [C, B, A] put B and then A in the combo; with an
            // empty doclist, all three go in.
            for(Documentos doc : resultlist){
                if(doclist.isEmpty()){
                    flag = true;
                }else{
                    flag = false;
                    for(int index=0;index<doclist.size();index++){
                        if(doc.equals(doclist.get(index))){
                            flag = true;
                        }
                    }
                }
                if(flag){
                    combo.addItem(doc);
                }
            }
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));
            // The default is the first query result allowed into the combo, never the placeholder,
            // even though the placeholder is listed first in the combo.
            documento = null;
            for(Documentos doc : resultlist){
                if(doclist.isEmpty() || doclist.contains(doc)){
                    documento = doc;
                    break;
                }
            }
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }
    private void setCaja(Almacenes almacen){
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        caja = null;
        try{
            // Only when the session has no cash box: take the first box with document assignments
            // for this warehouse, otherwise the first enabled box with no assignments at all.
            if(Sesion.getInstance().getCaja() == null){
                Query qr = em.createQuery("SELECT a.idcaja FROM AsignacionDocs a WHERE a.idalmacen = :almacen GROUP BY a.idcaja",Cajas.class);
                qr.setParameter("almacen", almacen);
                List<Cajas> resultlist = qr.getResultList();
                if(!resultlist.isEmpty()){
                    caja = resultlist.get(0);
                }else{
                    qr = em.createQuery("SELECT c FROM Cajas c WHERE c NOT IN (SELECT a.idcaja FROM AsignacionDocs a) AND c.estado = :estado",Cajas.class);
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    resultlist = qr.getResultList();
                    if(!resultlist.isEmpty()){
                        caja = resultlist.get(0);
                    }
                }
            }
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
        // With a session box, or when nothing was found, the session box is used, and it may
        // itself be null.
        if(caja == null){
            caja = Sesion.getInstance().getCaja();
        }
    }
    private void findProducto(String codigo){
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try{
            // The code is first matched against products that are not Insumos, then against
            // article barcodes. An unknown code shows a warning and leaves producto unchanged.
            Query qr = em.createQuery("SELECT p FROM Productos p WHERE p.codigo = :codigo AND TYPE(p) != :tipo",Productos.class);
            qr.setParameter("codigo", codigo);
            qr.setParameter("tipo",Insumos.class);
            List<Productos> productoslist = qr.getResultList();
            if(!productoslist.isEmpty()){
                producto = productoslist.get(0);
            }else{
                qr = em.createQuery("SELECT a FROM Articulos a WHERE a.codbar = :codbar",Articulos.class);
                qr.setParameter("codbar", codigo);
                List<Articulos> artlist = qr.getResultList();
                if(!artlist.isEmpty()){
                    producto = artlist.get(0);
                }else{
                    JOptionPane.showMessageDialog(null, "Código no válido", "Productos", JOptionPane.WARNING_MESSAGE);
                }
            }
        }catch(Exception ex){
            Logger.getLogger(VentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }
}
