/*
 * Backs a read-only three-row table that summarises an article's history from a HistorialProducto
 * object. It shows location and notes, the supplier, date and document of the article's last
 * purchase, and the customer, date and document of its last sale. cargarDatos fills that object
 * from the article and two JPQL queries, then refreshes the whole table. getValueAt maps each data
 * key to one of the object's getters. No cell can be edited, and setValueAt ignores input.
 */
package brimevel.spm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.spn.SpanModel;

import brimevel.bns.HistorialProducto;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Compras;
import brimevel.ent.Ventas;

public class HistorialArticuloSpanModel extends SpanModel
{
    /**
     * Row count returned by getRowCount, set to 3 by the constructor to match the three rows laid
     * out there. It is protected, so a subclass can change it.
     */
    protected int rows;
    
    public HistorialArticuloSpanModel()
    {
        super(new String[]
        { "Col1","Col2","Col3","Col4","Col5","Col6" },HistorialProducto.class);
        
        addToLabelMap(0,0," Ubicacion:");
        addToDataMap(0,1,"ubicacion");
        addToLabelMap(0,2," Observaciones:");
        addToDataMap(0,3,"observaciones");
        // The observations cell is given a span of 3, covering the rest of row 0 after its label.
        addToSpanMap(0,3,3);
        
        addToLabelMap(1,0," Ultimo Proveeedor:");
        addToDataMap(1,1,"proveeedor");
        addToLabelMap(1,2," Fecha Entrada:");
        addToDataMap(1,3,"fechaent");
        addToLabelMap(1,4," Documento:");
        addToDataMap(1,5,"docentrada");
        
        addToLabelMap(2,0," Ultimo Cliente:");
        addToDataMap(2,1,"cliente");
        addToLabelMap(2,2," Fecha Salida:");
        addToDataMap(2,3,"fechasal");
        addToLabelMap(2,4," Documento:");
        addToDataMap(2,5,"docsalida");
        
        rows = 3;
        clearData();
    }
    
    public int getRowCount()
    {
        return rows;
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
    
    @Override
    public Object getValueAt(int row, int column)
    {
        HistorialProducto historial = getHistorial();
        if(isLabelCell(row,column))
            return getLabelMap(row,column);
        
        String dato = getDataMap(row,column);
        if(dato == null)
            return null;
        
        switch(dato)
        {
            case "ubicacion":
                return historial.getUbicacion();
            case "observaciones":
                return historial.getObservaciones();
            case "proveeedor":
                return historial.getProveedor();
            case "cliente":
                return historial.getCliente();
            case "fechaent":
                return historial.getFechaEnt();
            case "fechasal":
                return historial.getFechaSal();
            case "docentrada":
                return historial.getDocEntrada();
            case "docsalida":
                return historial.getDocSalida();
            default:
                return null;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column){ }
    
    @Override
    public void clearData()
    {
        super.clearData();
    }
    
    public HistorialProducto getHistorial()
    {
        return (HistorialProducto) super.getObject();
    }
    
    public void Save(){ }
    
    public void cargarDatos(Articulos articulo)
    {
        // Clearing first means that any field the queries do not fill, such as a supplier for an
        // article never purchased, keeps what clearData leaves in it.
        clearData();
        getHistorial().setObservaciones(articulo.getDetalle());
        
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            // latest purchase and latest sale containing the article
            Query qr = em.createQuery("SELECT c FROM Compras c WHERE c.idoperacion = " +
                    "(SELECT MAX(d.idoperacion.idoperacion) FROM DetalleOperacion d "+
                    "WHERE d.idproducto = :articulo AND TYPE(d.idoperacion) = :type)",Compras.class);
            // The subquery keeps the highest operation id among this article's detail lines whose
            // operation is a Compras, so "latest" means highest id. The outer query returns that
            // purchase, or nothing.
            qr.setParameter("articulo",articulo);
            qr.setParameter("type",Compras.class);
            List<Compras> compraslist = qr.getResultList();
            for(Compras compra : compraslist)
            {
                // For each purchase returned, the supplier name, document text and date are
                // copied. A document described as X with number 125 is shown as "X No. 125".
                getHistorial().setProveedor(compra.getProveedor().getNombre());
                getHistorial().setDocEntrada(compra.getDocumento().getDescripcion()+" No. "+compra.getNumero());
                getHistorial().setFechaEnt(compra.getFecha());
            }
            
            qr = em.createQuery("SELECT v FROM Ventas v WHERE v.idoperacion = " +
                    "(SELECT MAX(d.idoperacion.idoperacion) FROM DetalleOperacion d "+
                    "WHERE d.idproducto = :articulo AND TYPE(d.idoperacion) = :type)",Ventas.class);
            qr.setParameter("articulo",articulo);
            // The same highest-id rule applies here, restricted to operations of type Ventas.
            qr.setParameter("type",Ventas.class);
            List<Ventas> ventaslist = qr.getResultList();
            for(Ventas venta : ventaslist)
            {
                getHistorial().setCliente(venta.getCliente().getNombre());
                getHistorial().setDocSalida(venta.getDocumento().getDescripcion()+" No. "+venta.getNumero());
                getHistorial().setFechaSal(venta.getFecha());
            }
            
            // A full data change is fired because the notes and several cells in rows 1 and 2 may
            // change together.
            fireTableDataChanged();
        }
        catch(Exception ex)
        {
            // Errors are logged and not rethrown, so the table may show a partly loaded history.
            // The EntityManager is still closed in finally.
            Logger.getLogger(HistorialArticuloSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }
    }
}
