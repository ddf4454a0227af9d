/*
 * Presents a purchase header as a 3-row by 8-column grid of label cells and data cells, where each
 * data cell is keyed by a field name such as "proveedor" or "almacen". getValueAt and setValueAt
 * switch on that key: the supplier, NIT, series, warehouse, document and product keys are handled
 * here, and the rest are passed to the superclass. setCellEditor runs JPA queries to build each
 * cell's editor and default choices, and the constructor calls it before clearData. Typing an
 * unknown NIT or supplier name can open a form to create the supplier. Typing an unknown product
 * opens a form to create it only when a product search model exists and the user confirms.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nescer.table.enu.TipoEstado;
import nescer.table.frm.DataForm;
import nescer.table.frm.ObjectForm;
import nescer.table.mod.DynamicComboModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.InventarioList;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Compras;
import brimevel.ent.Documentos;
import brimevel.ent.Inventario;
import brimevel.ent.OrdenesCompra;
import brimevel.ent.Precios;
import brimevel.ent.Productos;
import brimevel.ent.Proveedores;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoBusqueda;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoProduccion;
import brimevel.tbm.AsignacionPreciosTableModel;
import brimevel.tbm.SearchProductosTableModel;
import brimevel.tbm.SearchProveedoresTableModel;

/**
 * Grid model for a purchase, using an optional linked purchase order and a flag that reopens a few
 * header cells when the model is read-only.
 */
public class CompraSpanModel extends OperacionesSpanModel
{
    /**
     * Set through setOrdenCompra and cleared by clearData; when non-null, a document without a
     * correlative is placed straight on the operation.
     */
    private OrdenesCompra ordencompra;
    /**
     * Lets row 0 be partly edited while the model is read-only; see isCellEditable.
     */
    private boolean editable;

    public CompraSpanModel ()
    {
        // The eight column names are placeholders; the layout comes from the label, data and span
        // maps added below.
        super(new String[]{"Col1","Col2","Col3","Col4","Col5","Col6","Col7","Col8"},Compras.class);

        addToLabelMap(0, 0," Documento:");
        addToDataMap (0, 1,"documento");
        addToDataMap (0, 2,"numerodoc");

        addToLabelMap(0, 3," Serie:");
        addToDataMap (0, 4,"serie");

        addToLabelMap(0, 5,"");

        addToLabelMap(0, 6," Fecha:");
        addToDataMap (0, 7,"fecha");

        addToLabelMap(1, 0," NIT:");
        addToDataMap (1, 1,"nit");

        addToLabelMap(1, 2," Proveedor:");
        addToDataMap (1, 3,"proveedor");
        // The supplier name spans columns 3 to 5, which is why the "Almacen" label sits at column
        // 6.
        addToSpanMap(1, 3, 3);

        addToLabelMap(1, 6," Almacen:");
        addToDataMap (1, 7,"almacen");

        addToLabelMap(2, 0," Producto:");
        addToDataMap (2, 1,"producto");
        addToSpanMap (2, 1, 2);

        addToLabelMap(2, 3," Cantidad:");
        addToDataMap (2, 4,"cantidad");

        addToLabelMap(2, 5,"");
        // This empty label spans columns 5 to 7 so that row 2 fills all eight columns.
        addToSpanMap (2, 5, 3);

        rows = 3;
        datamapdescrip = "producto";

        // The editors are built first; this also picks the default documento and almacen.
        // clearData then resets the order link and the editable flag.
        setCellEditor();
        clearData();
    }

    /**
     * Because && binds tighter than ||, this reads as "not read-only, or (editable and row 0 and
     * column 1, 2, 4 or 7)". For example, a read-only model with editable=true allows (0,4) for
     * the series but not (1,7) for the warehouse.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        //Para ver datos en Compras
        return !isReadOnly() || editable && row == 0 && (column == 1 || column == 2 || column == 4 || column == 7);
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Compras compra = getCompra();

        // Label cells return their fixed text before any data key is looked up.
        if(isLabelCell(row, column))
            return getLabelMap(row, column);

        String dato = getDataMap(row, column);

        // Cells that are neither labels nor mapped data return null.
        if(dato == null)
            return null;

        switch(dato)
        {
            case "serie":
                return getCompra().getSerie();
            // The NIT is read through the supplier, so it is null when no supplier is set or the
            // supplier has no NIT.
            case "nit":
                if(getCompra().getProveedor() != null && getCompra().getProveedor().getNit() != null)
                    return getCompra().getProveedor().getNit();
                else
                    return null;
            case "proveedor":
                if(compra.getProveedor() != null)
                    return compra.getProveedor().getNombre();
                else
                    return null;
            case "almacen":
                if(compra.getAlmacen() != null)
                    return compra.getAlmacen().getDescripcion();
                else
                    return null;
        }
        // Every other key, such as documento, numerodoc, fecha, producto and cantidad, is resolved
        // by the superclass.
        return super.getValueAt(row, column);
    }    

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        String dato = getDataMap(row, column);
        if(dato != null)switch (dato)
        {
            case "producto":
                // A null modeloProductos means the configured search type is DESCRIPCION, so the
                // value is kept only as description text.
                if(modeloProductos == null)
                {
                    productodescrip = value.toString();
                    fireTableCellUpdated(row, column);
                }
                else if(value instanceof InventarioList)
                {
                    InventarioList existencia = (InventarioList)value;
                    producto = existencia.getProducto();

                    fireTableCellUpdated(row, column);
                }
                else if(value instanceof Inventario)
                {
                    Inventario existencia = (Inventario)value;
                    producto = existencia.getProducto();

                    fireTableCellUpdated(row, column);
                }
                else if(value instanceof Productos)
                {
                    producto = (Productos)value;
                    fireTableCellUpdated(row, column);
                }
                else if(JOptionPane.showConfirmDialog(null, "¿Desea crear el Producto " + value.toString() + "?", "Nuevo Producto", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                {
                    // The new article starts enabled, and its price assignments are edited in a
                    // detail table rooted on "idproducto".
                    ArticuloSpanModel modelo = new ArticuloSpanModel();
                    Articulos articulo = modelo.getArticulo();
                    articulo.setDescripcion(value.toString());
                    articulo.setEstado(TipoEstado.HABILITADO);

                    AsignacionPreciosTableModel modelopre = new AsignacionPreciosTableModel(Articulos.class);
                    modelopre.setParameterField("preo", false);

                    ObjectForm objectform = new ObjectForm(modelo, modelopre, null, Sistema.getInstance().getPathImgPro());
                    objectform.setDetailTitle("Precios");
                    objectform.setDetailRoot("idproducto");

                    objectform.setTitle("Nuevo Producto");
                    objectform.setIconImage(new ImageIcon(getClass().getResource("/img/Articulos.png")).getImage());
                    objectform.setLocationRelativeTo(null);

                    EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

                    try
                    {
                        // Every price list is loaded and ordered by description to fill the form's
                        // combo. If loading fails, the error is logged and the form still opens.
                        Query qr = em.createQuery("SELECT p FROM Precios p ORDER BY p.descripcion", Precios.class);
                        int size = qr.getResultList().size();

                        Object objectslist[] = new Object[size];

                        for(int i=0; i<size; i++)
                            objectslist[i] = qr.getResultList().get(i);

                        objectform.setComboBox(objectslist, "Descripción");
                    }
                    catch(Exception ex)
                    {
                        Logger.getLogger(CompraSpanModel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    finally
                    {
                        em.close();
                    }

                    objectform.setVisible(true);

                    // producto changes only if the form reports completion; otherwise the cell
                    // keeps its previous product.
                    if(objectform.isDone())
                    {
                        producto = (Articulos)objectform.getObject();
                        fireTableCellUpdated(row, column);
                    }
                    objectform.dispose();
                }
                break;
            case "serie":
                getCompra().setSerie(value.toString());
                fireTableCellUpdated(row, column);
                break;
            case "nit":
                // The supplier is looked up by NIT, which may open a creation form. The whole row
                // is refreshed because the NIT and the supplier name both sit in row 1.
                getCompra().setProveedor(getProveedorNit(value.toString()));
                fireTableRowsUpdated(row, row);
                break;
            case "proveedor":
                // A Proveedores chosen in the search editor is used directly; typed text is
                // matched against supplier names.
                if(value instanceof Proveedores)
                    getCompra().setProveedor((Proveedores)value);
                else
                    getCompra().setProveedor(getProveedorNombre(value.toString()));
                // Columns 1 and 3 are refreshed so that the NIT and the name shown stay consistent
                // with the new supplier.
                fireTableCellUpdated(row, 1);
                fireTableCellUpdated(row, 3);
                break;
            case "almacen":
                getCompra().setAlmacen((Almacenes)value);
                // actualizarExistencias is called after the warehouse is stored and before the
                // cell is repainted.
                actualizarExistencias();
                fireTableCellUpdated(row, column);
                break;
            case "documento":
                documento = (Documentos)value;

                //Si el documento no lleva correlativo
                //y viene desde alguna Orden de Compra:
                if(documento.getCorrelativo() <= 0L && ordencompra != null)
                {
                    getOperacion().setDocumento(documento);
                    fireTableCellUpdated(row, column);
                }
                else
                    setDocumento(documento);
                break;
            default:
                super.setValueAt(value, row, column);
                break;
        }
    }

    @Override
    public void clearData()
    {
        super.clearData();
        // Resetting these fields means a cleared model has no linked order and allows no read-only
        // edits.
        ordencompra = null;
        editable = false;
    }

    @Override
    public String getModelName ()
    { return "DatosCompra"; }

    /**
     * The cast holds because the constructor registers Compras.class as the object type.
     */
    public Compras getCompra()
    { return (Compras)super.getObject(); }

    public OrdenesCompra getOrdenCompra()
    { return ordencompra; }

    public void setOrdenCompra(OrdenesCompra orden)
    { ordencompra = orden; }

    public void setEditable(boolean value)
    { editable = value; }

    public boolean isEditable()
    { return editable; }

    @Override
    public void setCellEditor()
    {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        try
        {
            // The editors and the product search model are rebuilt on each call. modeloProductos
            // stays null when the search type is DESCRIPCION, which setValueAt treats as
            // plain-text product entry.
            cellEditor = new SpanCellEditor();
            editorp = null;
            modeloProductos = null;

            if(Sistema.getInstance().getTipoBusqueda() != TipoBusqueda.DESCRIPCION)
            {
                modeloProductos = new SearchProductosTableModel(Compras.class);
                editorp = new SearchCellEditor(modeloProductos, 1, Sistema.getInstance().isAsterisco(), Sistema.getInstance().isLimpiarFiltro());
            }

            asignarTipoBusqueda(Sesion.getInstance().getFormSettings().getComprasProd());

            SearchProveedoresTableModel modeloProveedores = new SearchProveedoresTableModel();
            // The supplier list is loaded once, when the editor is built, and is then used by the
            // search editor in the supplier cell.
            modeloProveedores.cargarDatos();
            cellEditor.setEditor(1, 3, new SearchCellEditor(modeloProveedores, 1));

            // The document combo offers only enabled documents of type COMPRA or ORDEN_COMPRA. The
            // same query feeds both the default choice and the combo model.
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE (d.tipo = :tipo1 " +
                                      "OR d.tipo = :tipo2) AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
            qr.setParameter("tipo1", TipoDocumento.COMPRA.getValue());
            qr.setParameter("tipo2", TipoDocumento.ORDEN_COMPRA.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            List<Documentos> doclist = qr.getResultList();
            cellEditor.setEditor(0, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));

            // The default document is the first one by description, or null when none match.
            documento = null;
            if(!doclist.isEmpty())
                documento = doclist.get(0);

            cellEditor.setEditor(0, 7, new JDateChooserCellEditor());

            // In POR_CANTIDAD production mode, production warehouses are excluded from purchases.
            // Otherwise every enabled warehouse is offered.
            if(Sistema.getInstance().getProduccion() == TipoProduccion.POR_CANTIDAD)
            {
                qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.tipo != :tipo AND a.estado = :estado ORDER BY a.descripcion", Almacenes.class);
                qr.setParameter("tipo", TipoAlmacen.PRODUCCION.getValue());
            }
            else
                qr = em.createQuery("SELECT a FROM Almacenes a WHERE a.estado = :estado ORDER BY a.descripcion", Almacenes.class);

            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            List<Almacenes> resultlist = qr.getResultList();

            // When no warehouse matches, almacen keeps whatever value it already had.
            if(!resultlist.isEmpty())
                almacen = resultlist.get(0);

            cellEditor.setEditor(1, 7, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));
        }
        catch(Exception ex)
        {
            // Any failure is logged, and the editors set before the failure stay in place.
            Logger.getLogger(CompraSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }
    }

    /**
     * Returns the first supplier with this exact NIT. If there is none, it opens a creation form
     * prefilled with the NIT and the enabled state and returns that form's selected object. It
     * returns null if an exception occurs.
     */
    private Proveedores getProveedorNit(String nit)
    {
        Proveedores proveedor = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            Query qr = em.createQuery("SELECT p FROM Proveedores p WHERE p.nit = :nit",Proveedores.class);
            qr.setParameter("nit", nit);

            List<Proveedores> proveedoresList = qr.getResultList();
            if(!proveedoresList.isEmpty())
                proveedor = proveedoresList.get(0);
            else
            {
                DataForm newproveedor = new DataForm("Nuevo Proveedor", Proveedores.class, DBM.getDataBaseManager(), "estado");
                newproveedor.setFieldValue("nit", nit);
                newproveedor.setParameterField("estado", TipoEstado.HABILITADO.getValue());
                newproveedor.setVisible(true);

                proveedor = (Proveedores)newproveedor.getSelectObject();
                newproveedor.dispose();
            }
        }
        catch(Exception ex)
        {
            Logger.getLogger(CompraSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }
        return proveedor;
    }

    /**
     * Same flow as getProveedorNit, but the exact match and the prefilled field are the supplier
     * name.
     */
    private Proveedores getProveedorNombre(String nombre)
    {
        Proveedores proveedor = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            Query qr = em.createQuery("SELECT p FROM Proveedores p WHERE p.nombre = :nombre", Proveedores.class);
            qr.setParameter("nombre", nombre);

            List<Proveedores> proveedoreslist = qr.getResultList();
            if(!proveedoreslist.isEmpty())
                proveedor = proveedoreslist.get(0);
            else
            {
                DataForm newproveedor = new DataForm("Nuevo Proveedor", Proveedores.class, DBM.getDataBaseManager(), "estado", 100);
                newproveedor.setFieldValue("nombre", nombre);
                newproveedor.setParameterField("estado", TipoEstado.HABILITADO.getValue());
                newproveedor.setVisible(true);

                proveedor = (Proveedores)newproveedor.getSelectObject();
                newproveedor.dispose();
            }
        }
        catch(Exception ex)
        {
            Logger.getLogger(CompraSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }
        return proveedor;
    }
}
