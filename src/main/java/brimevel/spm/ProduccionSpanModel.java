/*
 * Backs an eight-column production form whose cells are either fixed labels or data keys, mapped
 * to the fields kept here and to the Produccion held by the base model. The production mode read
 * from Sistema at construction decides the labels, which warehouse feeds each product search, and
 * how warehouses are read from the operation and written back to it. setOperacion loads the
 * warehouses and asignarAlmacenes writes them back in the inverse arrangement. Choosing a movement
 * type or a warehouse rebuilds the search editors of rows 2 and 4. setCellEditor must run before
 * clearData, since clearData takes its default document from the list that setCellEditor loads.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicComboModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sistema;
import brimevel.bns.InventarioList;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Insumos;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Produccion;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.ent.SubProductos;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoMovProduccion;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoProduccion;
import brimevel.tbm.ListProductosTableModel;
import brimevel.tbm.SearchProductosTableModel;
import brimevel.utl.Tools;

public class ProduccionSpanModel extends SpanModel {

    /**
     * Row count reported by getRowCount; the last row (rows - 1) is where setEditorProductos
     * installs the product search.
     */
    protected int rows;
    /**
     * producto and cantidad fill row 4; productop and valorp fill row 2, where valorp is a base
     * quantity or a cost depending on the production mode.
     */
    protected Productos producto, productop;
    
    protected Double cantidad;
    protected BigDecimal valorp;
    /**
     * Enabled transfer documents sorted by description, loaded by setCellEditor; clearData takes
     * the first entry as the default document.
     */
    List<Documentos> documentosList;
    private TipoMovProduccion tipo;
    /**
     * When true, edits to the type cell (0,4) are ignored; it is set through setFlagTipo and reset
     * to false by clearData.
     */
    private boolean flag;
    private Almacenes almacen, almacenp;
    /**
     * True when the system produces by quantity (POR_CANTIDAD); fixed at construction and used
     * throughout to pick labels, editors and warehouse roles.
     */
    private boolean flags;
   
    /**
     * Takes the columns and data class directly and does none of the layout, editor or clearData
     * setup of the constructor below, so rows stays 0 and documentosList null unless a subclass
     * sets them.
     */
    public ProduccionSpanModel(String[] nomcols, Class dclass){
        super(nomcols, dclass);
    }

    public ProduccionSpanModel() {
        super(new String[] { "Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8" }, Produccion.class);

        this.addToLabelMap(0, 0, " Documento:");
        this.addToDataMap(0, 1, "documento");
        this.addToDataMap(0, 2, "numerodoc");
        this.addToLabelMap(0, 3, " Tipo:");
        this.addToDataMap(0, 4, "tipo");
        this.addToLabelMap(0, 5, "");
        this.addToLabelMap(0, 6, " Fecha:");
        this.addToDataMap(0, 7, "fecha");
        
        this.addToLabelMap(1, 0, " Almacen Produccion:");
        this.addToDataMap(1, 1, "almacenp");
        this.addToLabelMap(1, 2, " Almacen Origen:");
        this.addToDataMap(1, 3, "almacen");
        this.addToSpanMap(1, 3, 2);
        this.addToLabelMap(1, 5, "");
        this.addToSpanMap(1, 5, 3);
        
        // Read once here; the row 2 labels below and every later editor and warehouse choice
        // depend on it.
        flags = Sistema.getInstance().getProduccion() == TipoProduccion.POR_CANTIDAD;
        
        if(flags){
            this.addToLabelMap(2, 0, " Producto Base:");
            this.addToLabelMap(2, 3, " Cantidad Base:");
        }
        else{
            this.addToLabelMap(2, 0, " Producto Terminado:");
            this.addToLabelMap(2, 3, " Costo:");
            // Outside quantity mode the second warehouse becomes the destination, replacing the
            // label given to (1,2) above.
            this.addToLabelMap(1, 2, " Almacen Destino:");
        }
        
        this.addToDataMap(2, 4, "valorp");
        this.addToDataMap(2, 1, "productop");
        this.addToSpanMap(2, 1, 2);
        this.addToLabelMap(2, 5, "");
        this.addToSpanMap(2, 5, 3);
        
        this.addToLabelMap(3, 0, " Observaciones:");
        this.addToDataMap(3, 1, "observaciones");
        this.addToSpanMap(3, 1, 7);
        
        this.addToLabelMap(4, 0, " Producto:");
        this.addToDataMap(4, 1, "producto");
        this.addToSpanMap(4, 1, 2);
        this.addToLabelMap(4, 3, " Cantidad:");
        this.addToDataMap(4, 4, "cantidad");
        this.addToLabelMap(4, 5, "");
        this.addToSpanMap(4, 5, 3);

        // almacen and almacenp start empty; they are filled by the warehouse combos or by
        // setOperacion.
        rows = 5;
        almacen = null;
        almacenp = null;
        
        this.setCellEditor();
        
        //inicializar datos.
        this.clearData();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Cell (2,4) shows valorp, which changes only through setValorP, setOperacion or choosing
        // productop, never by direct editing.
        if(row == 2 && column == 4) return false;
        return super.isCellEditable(row, column);
    }
    
    @Override
    public int getRowCount() { return rows; }

    @Override
    public Object getValueAt(int row, int column) {
        OperacionesAlmacen operacion = this.getOperacion();
        
        if(isLabelCell(row, column)) return this.getLabelMap(row, column);
        
        String dato = this.getDataMap(row, column);
        
        if(dato == null) return null;
        
        switch (dato) {
            case "documento": 
                if(operacion.getDocumento() != null) return operacion.getDocumento().toString();
                else return null;
            case "numerodoc": return getOperacion().getNumero(); 
            case "tipo": return tipo;
            case "fecha": return getOperacion().getFecha();

            case "almacen": return almacen;
            case "almacenp": return almacenp;
            
            // Product cells show the description text, while setValueAt expects an InventarioList
            // (or a Productos for productop), so the shown and accepted values differ in type.
            case "producto": if(producto != null) return producto.getDescripcion(); else return null;
            case "cantidad": return cantidad;

            case "productop": if(productop != null) return productop.getDescripcion(); else return null;
            case "valorp":  return valorp;
            case "observaciones":  return getOperacion().getObservaciones();
        }
        
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = this.getDataMap(row, column);

        if(dato == null) return;

        switch (dato) {
            case "documento": 
                // setDocumento reloads the document number and refreshes both document cells
                // itself, so no update is fired here.
                if(value != null) setDocumento((Documentos) value);
                else setDocumento(null);
                break;
            // Text that is not a whole number throws NumberFormatException and leaves the number
            // unchanged.
            case "numerodoc": getOperacion().setNumero(Long.parseLong(value.toString())); fireTableCellUpdated(row, column); break;
            case "tipo": 
                // While flag is set the type is locked; otherwise setTipo relabels rows 1 and 2
                // and rebuilds both product editors.
                if(!flag){
                    setTipo((TipoMovProduccion) value);
                    fireTableCellUpdated(row, column);
                }
                
                break;
            case "fecha": 
                Date fecha = (Date) value;
                getOperacion().setFecha(fecha);
                fireTableCellUpdated(row, column);
                break;
                
            case "almacen": 
                almacen = (Almacenes) value;
          
                // The origin warehouse scopes the row 4 product search, so that editor is rebuilt
                // with the new warehouse.
                this.setEditorProductos();
                fireTableCellUpdated(row, column);
                break;
            case "almacenp":                
                almacenp = (Almacenes) value;
                
                // The production warehouse scopes the row 2 search in every case except the
                // finished-product list, so that editor is rebuilt.
                this.setEditorProducto();
                fireTableCellUpdated(row, column);
                break;
                
            case "producto": 
                // Only an InventarioList selection changes the product; any other value is ignored
                // with no update.
                if (value instanceof InventarioList) {
                    InventarioList existencia = (InventarioList) value;
                    producto = existencia.getProducto();
                    fireTableCellUpdated(row, column);
                }
                break;
                
            case "cantidad":
                // A quantity needs a chosen product, whose unit supplies the number of decimals
                // used in the conversion.
                if(producto == null) break;
                Double cant = Tools.convertirDecimal(value.toString(), producto.getUnidad().getDecimales());
                
                // Zero or negative results are dropped, so cantidad keeps its previous value;
                // entering 0 after 2.5 leaves 2.5.
                if(cant > 0.0){
                    cantidad = cant;
                    fireTableCellUpdated(row, column);
                }
                break;
                
            case "productop": 
                if (value instanceof InventarioList) {
                    InventarioList existencia = (InventarioList) value;
                    productop = existencia.getProducto();
                    fireTableCellUpdated(row, column);
                }else if(value instanceof Productos){
                    productop = (Productos)value;
                    fireTableCellUpdated(row, column);
                }
                // The test reads the current productop, so even a rejected value re-applies the
                // existing product's cost; the cost is copied only outside quantity mode and only
                // for in-process moves.
                if(productop != null && !flags && tipo == TipoMovProduccion.PRODUCTO_PROCESO)
                    this.setValorP(productop.getCosto());
                break;
                
            case "observaciones": 
                if(value != null) getOperacion().setObservaciones(value.toString()); 
                else getOperacion().setObservaciones(null);
                break;
        }
    }
    
    //limpiar datos //////////////////////////////
    @Override
    public void clearData(){
        super.clearData();
                
        // tipo, almacen and almacenp are not reset here, so they carry over to the next operation.
        producto = null;
        cantidad = null;
        productop = null;
        valorp = null;
        
        flag = false;
        
        this.getOperacion().setFecha(Sistema.getInstance().getDate());
        this.getOperacion().setTipo(TipoOperacion.SALIDA);
        
        // With documents sorted by description, the first by that order becomes the default and
        // its correlativo the number; an empty list leaves document and number untouched here.
        if(!documentosList.isEmpty()) {
            Documentos documento = documentosList.get(0);
            this.getOperacion().setDocumento(documento);
            this.getOperacion().setNumero(documento.getCorrelativo());
        }
        
        this.getOperacion().setTraslado(new Produccion());
    }

    public String getModelName(){ return "DatosProduccion"; }

    public Produccion getOperacion(){
        return (Produccion) super.getObject();
    }
    
    public void setOperacion(Produccion operacion){
        super.setObject(operacion);
        
        EntityManager em = null;
        
        try{
            // In quantity mode a SALIDA is an in-process move, and outside it an ENTRADA is. For
            // example, in quantity mode a SALIDA from A to B gives almacen = A, almacenp = B and
            // PRODUCTO_PROCESO. Every other case reads almacen from the destination and almacenp
            // from the origin as a finished-product move.
            if((operacion.getTipo() == TipoOperacion.SALIDA && flags) || (!flags && operacion.getTipo() == TipoOperacion.ENTRADA)){
                almacen = flags ? operacion.getAlmacen() : operacion.getAlmacenDestino();
                almacenp = flags ? operacion.getAlmacenDestino() : operacion.getAlmacen();
                // setTipo runs after both warehouses are set, because it rebuilds the product
                // editors with them.
                this.setTipo(TipoMovProduccion.PRODUCTO_PROCESO);
            }
            else{
                almacen = operacion.getAlmacenDestino();
                almacenp = operacion.getAlmacen();
                this.setTipo(TipoMovProduccion.PRODUCTO_TERMINADO);
            }
            
            // Only stored operations are searched for detail lines; the first line by orden
            // supplies productop and valorp, using its quantity in quantity mode and otherwise its
            // cost.
            if(operacion.getIdoperacion() != null){
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden", DetalleOperacion.class);
                qr.setParameter("operacion", operacion.getTraslado());

                List<DetalleOperacion> detallelist = qr.getResultList();

                if(!detallelist.isEmpty()) {
                    productop = detallelist.get(0).getProducto();
                    if(flags)
                        valorp = detallelist.get(0).getCantidad();
                    else valorp = new BigDecimal(detallelist.get(0).getCosto());
                }
            }
        }catch(Exception ex){
            Logger.getLogger(ProduccionSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            if(em != null) em.close();
        }
    }
    
    public Documentos getDocumento(){
        return getOperacion().getDocumento();
    }
    
    public Productos getProducto(){
        return producto;
    }
    
    public Productos getProductoP(){
        return productop;
    }
    
    public Double getCantidad(){
        return cantidad;
    }
    
    public void setValorP(BigDecimal value){
        valorp = value;
        this.fireTableCellUpdated(2, 4);
    }
    
    public void setValorP(Double value){
        // Going through the text form keeps the decimal as written, so 12.5 becomes exactly 12.5
        // and not the binary expansion of the double; a null value throws.
        valorp = new BigDecimal(value.toString());
        this.fireTableCellUpdated(2, 4);
    }
    
    /**
     * Clears only row 4; the row 2 product and value remain.
     */
    public void clearProducto(){
        this.producto = null;
        cantidad = null;
        this.fireTableCellUpdated(4, 1);
        this.fireTableCellUpdated(4, 4);
    }
    
    /**
     * Neither cambiarEtiqueta nor cambiarID fires an update, so callers must refresh the affected
     * cell themselves.
     */
    public void cambiarEtiqueta(int row, int col, String label){
        this.setLabelMap(row, col, label);
    }
    
    public void cambiarID(int row, int col, String iddato){
        this.setDataMap(row, col, iddato);
    }
    
    public TipoMovProduccion getTipo(){
        return tipo;
    }
    
    public void setFlagTipo(boolean value){
        this.flag = value;
    }
    
    /**
     * Inverse of the mapping in setOperacion: outside quantity mode almacenp is always the origin,
     * and in quantity mode it is the destination only for in-process moves.
     */
    public void asignarAlmacenes(){
        if(!flags){
            this.getOperacion().setAlmacen(almacenp);
            this.getOperacion().setAlmacenDestino(almacen);
        }
        else{
            if(tipo == TipoMovProduccion.PRODUCTO_PROCESO){
                this.getOperacion().setAlmacen(almacen);
                this.getOperacion().setAlmacenDestino(almacenp);
            }
            else {
                this.getOperacion().setAlmacen(almacenp);
                this.getOperacion().setAlmacenDestino(almacen);
            }
        }
    }
    
    @Override
    public void setCellEditor() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        try {
            // A new SpanCellEditor replaces any earlier one, so every per-cell editor is
            // registered again here.
            cellEditor = new SpanCellEditor();
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            qr.setParameter("tipo", TipoDocumento.TRASPASO.getValue());
            // The same query supplies documentosList and also backs the document combo at (0,1).
            documentosList = qr.getResultList();
            
            cellEditor.setEditor(0, 1, new DefaultCellEditor( new JComboBox(new DynamicComboModel(qr))) );
            cellEditor.setEditor(0, 7, new JDateChooserCellEditor());
            
            // Production warehouses feed (1,1) and all other enabled warehouses feed (1,3), so the
            // two combos never offer the same warehouse.
            qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.tipo = :tipo AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            qr.setParameter("tipo", TipoAlmacen.PRODUCCION.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            
            cellEditor.setEditor(1, 1, new DefaultCellEditor( new JComboBox(new DynamicComboModel(qr))) );
            
            qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.tipo != :tipo AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
            qr.setParameter("tipo", TipoAlmacen.PRODUCCION.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            
            cellEditor.setEditor(1, 3, new DefaultCellEditor( new JComboBox(new DynamicComboModel(qr))) );
            
            // The type combo lists every TipoMovProduccion constant in declaration order.
            cellEditor.setEditor(0, 4, new DefaultCellEditor(new JComboBox(TipoMovProduccion.class.getEnumConstants())));
        }catch(Exception ex){
            Logger.getLogger(ProduccionSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }

    public void setDocumento(Documentos documento) {
        EntityManager em = null;
        
        try{
            if (documento != null) {
                getOperacion().setDocumento(documento);

                em = DBM.getEntityManagerFactory().createEntityManager();
                // The document is read back through a new EntityManager so that the number comes
                // from its stored correlativo; if no row is found, the number is cleared.
                Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d = :documento");
                qr.setParameter("documento", documento);
                List<Documentos> resultlist = qr.getResultList();

                if (!resultlist.isEmpty()) {
                    getOperacion().setNumero(resultlist.get(0).getCorrelativo());
                }else getOperacion().setNumero(null);
            } else {
                getOperacion().setDocumento(null);
                getOperacion().setNumero(null);
            }

            this.fireTableCellUpdated(0, 1);
            this.fireTableCellUpdated(0, 2);
        }catch(Exception ex){
            Logger.getLogger(ProduccionSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            if(em != null) em.close();
        }
    }

    public void setFecha(Date fecha) {
        getOperacion().setFecha(fecha);
        this.fireTableCellUpdated(0, 7);
    }

    /**
     * In quantity mode the row 2 label changes only for in-process moves, and outside quantity
     * mode the warehouse label at (1,2) is left as it was.
     */
    private void setTipo(TipoMovProduccion tipo) {
        this.tipo = tipo;
        
        if(tipo == TipoMovProduccion.PRODUCTO_PROCESO) {
            if(flags) this.cambiarEtiqueta(1, 2, " Almacen Origen:");
            this.cambiarEtiqueta(2, 0, " Producto Base:");
        }
        else{
            if(flags) this.cambiarEtiqueta(1, 2, " Almacen Destino:");
            else this.cambiarEtiqueta(2, 0, " Producto Terminado:");
        }
        
        this.fireTableCellUpdated(1, 2);
        this.fireTableCellUpdated(2, 0);
        // Both search editors depend on tipo, so they are rebuilt after it changes.
        this.setEditorProducto();
        this.setEditorProductos();
    }
    
    private void setEditorProducto() {
        if(flags) this.setEditorSubProducto();
        else this.setEditorProductoT();
    }
    
    /**
     * Finished goods come from a Derivados list with no warehouse filter; any other type searches
     * Insumos held in the production warehouse.
     */
    private void setEditorProductoT() {    
        if(tipo == TipoMovProduccion.PRODUCTO_TERMINADO) {
            ListProductosTableModel modelo = new ListProductosTableModel(Derivados.class);
            cellEditor.setEditor(2, 1, new SearchCellEditor(modelo, 1, Sistema.getInstance().isAsterisco()));
            modelo.cargarDatos();
        }
        else {
            SearchProductosTableModel modelo = new SearchProductosTableModel(Insumos.class);
            cellEditor.setEditor(2, 1, new SearchCellEditor(modelo, 1, Sistema.getInstance().isAsterisco()));
            modelo.setAlmacen(almacenp);
            modelo.cargarDatos();
        }
    }
    
    /**
     * In quantity mode the row 2 search always lists SubProductos from the production warehouse,
     * whatever the type.
     */
    private void setEditorSubProducto() {
        SearchProductosTableModel modelo = new SearchProductosTableModel(SubProductos.class);     
        cellEditor.setEditor(2, 1, new SearchCellEditor(modelo, 1, Sistema.getInstance().isAsterisco()));
        modelo.setAlmacen(almacenp);
        modelo.cargarDatos();
    }
    
    /**
     * Quantity mode searches the model's dclass in the origin warehouse, an in-process move
     * searches Derivados there, and any other case searches Servicios in the production warehouse.
     * Before any type is set, tipo is null, so outside quantity mode the Servicios branch is
     * taken.
     */
    private void setEditorProductos() {     
        SearchProductosTableModel modelo;
        if(flags){
            modelo = new SearchProductosTableModel(dclass);
            modelo.setAlmacen(almacen);
        }
        else if(tipo == TipoMovProduccion.PRODUCTO_PROCESO) {
            modelo = new SearchProductosTableModel(Derivados.class);
            modelo.setAlmacen(almacen);
        }
        else{
            modelo = new SearchProductosTableModel(Servicios.class);
            modelo.setAlmacen(almacenp);
        } 
        modelo.cargarDatos();
        // With the default layout rows - 1 is 4, the Producto row.
        cellEditor.setEditor(rows - 1, 1, new SearchCellEditor(modelo, 1, Sistema.getInstance().isAsterisco()));
    }
    
}
