/*
 * Backs a searchable product table. The constructor picks the visible columns from the operation
 * type, the logged-in user's group and the optional barcode, pack and category labels held by
 * Sistema. cargarDatos fills the rows with enabled Articulos whose code, barcode or description
 * contain every word set through setTextoBusqueda. Cells are looked up by lowercased column name
 * rather than by index, so getValueAt, setValueAt, isCellEditable and getColumnClass follow
 * whichever layout was chosen. Only Cantidad is editable: the typed amount is kept in each
 * article's temporary value, and getArticulosList returns the articles whose amount is above zero.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoUsuario;

public class SearchArticulosTableModel extends DynamicTableModel
{
    /**
     * Search words separated by single spaces; it must be set before cargarDatos, which splits it.
     */
    private String textoBusqueda;
    /**
     * Operation mode. ENTRADA and SALIDA add an editable Cantidad column, ENTRADA also shows Costo
     * to administrators, and null or any other value gives a layout without Cantidad.
     */
    private TipoOperacion tipo;
    /**
     * True once cargarDatos has added at least one row; reset to false at the start of each load.
     */
    private boolean isData;
    /**
     * Lowercased names of the columns that getColumnClass reports as Double; the pack label is
     * included only when it is configured.
     */
    protected String tipodouble[];
    /**
     * Labels from Sistema, each possibly null; a null label drops its column. The category column
     * appears only when neither the barcode nor the pack label is set.
     */
    private String packs;
    private String codbar;
    private String categoria;

    public SearchArticulosTableModel()
    {
        // Delegates with no operation type, which gives the layout without Cantidad.
        this(null);
    }
    
    public SearchArticulosTableModel(TipoOperacion tipo) 
    {
        setVarList(Articulos.class, DBM.getDataBaseManager(), false);       
        this.tipo = tipo; 
        isData = false;
        
        // These labels double as column titles, so getValueAt matches them after lowercasing.
        codbar = Sistema.getInstance().getCodBarDescrip();
        packs = Sistema.getInstance().getPacksDescrip();
        categoria = Sistema.getInstance().getCategoriaDescrip();
        
        if (packs!=null)        
            tipodouble = new String []{"cantidad", "costo", packs.toLowerCase()};
        else
            tipodouble = new String []{"cantidad", "costo"};
        
        // Costo is shown only when a user is logged in and that user's group is of administrator
        // type.
        boolean iscosto = Sesion.getInstance().getUsuario()!=null && Sesion.getInstance().getUsuario().getGrupo().getTipo() == TipoUsuario.ADMINISTRADOR;
        if (tipo!=null && tipo==TipoOperacion.ENTRADA)
        {
            // Example: with a barcode label and no pack label, an administrator gets Código, the
            // barcode label, Descripción, Marca, Costo and Cantidad.
            if (iscosto)
                if (codbar!=null && packs!=null)
                    columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Detalle", "Costo", packs, "Cantidad"};
                else if (codbar!=null && packs==null)
                    columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Costo", "Cantidad"};                
                else if (codbar==null && packs!=null)
                    columnNames = new String[] {"Código", "Descripción", "Marca", "Detalle", "Costo", packs, "Cantidad"};                
                else 
                    columnNames = new String[] {"Código", "Descripción", "Marca", categoria, "Costo", "Cantidad"};                
            else 
                if (codbar!=null && packs!=null)
                    columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Detalle", packs, "Cantidad"};
                else if (codbar!=null && packs==null)
                    columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Cantidad"};                
                else if (codbar==null && packs!=null)
                    columnNames = new String[] {"Código", "Descripción", "Marca", "Detalle", packs, "Cantidad"};                
                else 
                    columnNames = new String[] {"Código", "Descripción", "Marca", categoria, "Cantidad"};                
        }
        else if (tipo!=null && tipo==TipoOperacion.SALIDA)
        {
            if (codbar!=null && packs!=null)
                columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Detalle", packs, "Cantidad"};
            else if (codbar!=null && packs==null)
                columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Cantidad"};                
            else if (codbar==null && packs!=null)
                columnNames = new String[] {"Código", "Descripción", "Marca", "Detalle", packs, "Cantidad"};                
            else 
                columnNames = new String[] {"Código", "Descripción", "Marca", categoria, "Cantidad"};               
        }
        else 
        {
            if (iscosto)
                if (codbar!=null && packs!=null)
                    columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Detalle", "Costo", packs};
                else if (codbar!=null && packs==null)
                    columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Costo"};                
                else if (codbar==null && packs!=null)
                    columnNames = new String[] {"Código", "Descripción", "Marca", "Detalle", "Costo", packs};                
                else 
                    columnNames = new String[] {"Código", "Descripción", "Marca", categoria, "Costo"};                
            else 
                if (codbar!=null && packs!=null)
                    columnNames = new String[] {"Código", codbar, "Descripción", "Marca", "Detalle", packs};
                else if (codbar!=null && packs==null)
                    columnNames = new String[] {"Código", codbar, "Descripción", "Marca"};                
                else if (codbar==null && packs!=null)
                    columnNames = new String[] {"Código", "Descripción", "Marca", "Detalle", packs};
                else 
                    columnNames = new String[] {"Código", "Descripción", "Marca", categoria};
        }
        // The last branch of each mode inserts the category label, which can be null; removing
        // nulls here keeps the titles free of empty columns, e.g. Código, Descripción, Marca,
        // null, Cantidad becomes four columns.
        List<String> names = new ArrayList<>(Arrays.asList(columnNames));
        names.removeAll(Collections.singleton(null));
        columnNames = names.toArray(new String[0]);
        // Titles and names share one array, so the displayed header is also the key used by the
        // name-based lookups.
        columnTitles = columnNames;
        setIdKey("idproducto");
    }

    @Override
    public boolean isCellEditable(int row, int column) 
    {
        // Editing is decided by name, so Cantidad stays editable whatever its position in the
        // chosen layout.
        String colname = getColumnName(column).toLowerCase();
        return colname.equals("cantidad");
    }

    @Override
    public Class getColumnClass(int column) 
    {
        String colname = getColumnName(column).toLowerCase();
        if (Arrays.asList(tipodouble).contains(colname))
            return Double.class;
        else 
            return String.class;
    }
    
    @Override
    public Object getValueAt(int row, int column) 
    {
        // Each row holds a StructTable wrapper whose object is the article.
        Articulos articulo = (Articulos)((StructTable) dataList.get(row)).getObject();
        String colname = getColumnName(column).toLowerCase();        
        switch (colname)
        {
            case "código": return articulo.getCodigo();
            case "descripción": return articulo.getDescripcion();
            // A missing brand yields an empty cell rather than an exception.
            case "marca": return articulo.getMarca()!=null ? articulo.getMarca().getDescripcion() : null;
            case "costo": return articulo.getCosto();
            // Cantidad shows the per-row temporary value, which cargarDatos resets to 0.0.
            case "cantidad": return articulo.getValorTemp();
            case "detalle": return articulo.getDetalle();
            default: 
                    // Configurable labels cannot be switch cases, so they are compared here after
                    // lowercasing; a name matching none of them falls through to null.
                    if (codbar!=null && colname.equals(codbar.toLowerCase()))
                        return articulo.getCodBar();
                    else if (categoria!=null && colname.equals(categoria.toLowerCase()))
                        return articulo.getCategoria();
                    else if (packs!=null && colname.equals(packs.toLowerCase()))
                        if (articulo.getValorTemp()!=null && articulo.getPacks()!=null)
                            return articulo.getValorTemp()/articulo.getPacks();
        }
        return null;       
    }

    @Override
    public void setValueAt(Object value, int row, int column) 
    {
        Articulos articulo = (Articulos)((StructTable) dataList.get(row)).getObject();       
        String colname = getColumnName(column).toLowerCase();
        switch (colname)
        {  
            // The amount is parsed from the value's text, so non-numeric text throws
            // NumberFormatException, which is not caught here; edits to other columns are ignored.
            case "cantidad": articulo.setValorTemp(Double.parseDouble(value.toString()));
                fireTableCellUpdated(row, column);
            break; 
        }
    }
    
    public void setTextoBusqueda(String texto)
    {
        this.textoBusqueda = texto;
    }
    
     public List<Articulos> getArticulosList()
    {
        // Collects the articles given a positive amount, in row order; rows still at the 0.0 set
        // by cargarDatos are skipped.
        List<Articulos> articuloslist = new ArrayList<>();        
        for (int i = 0; i < dataList.size(); i++) 
        {  
            Articulos articulo = (Articulos)((StructTable) dataList.get(i)).getObject();
            if (articulo.getValorTemp()>0)
                articuloslist.add(articulo);            
        }
        return articuloslist;
    }
    
    @Override    
    public void cargarDatos() 
    {
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try 
        {  
            isData = false;
            // Splitting on single spaces means doubled spaces produce empty words whose pattern %%
            // matches anything, and an empty search text likewise matches every enabled article.
            String textarray[] = textoBusqueda.toLowerCase().split(" ");            
            // every word of the search text must appear in the code, barcode or description
            String like = "CONCAT(lower(coalesce(a.codigo, '')),' ',lower(coalesce(a.codbar, '')),' ',lower(coalesce(a.descripcion,''))) LIKE :descrip";
            
            // One extra condition per further word, named descrip1, descrip2 and so on to match
            // the parameters bound below; e.g. "perno 3/8" gives %perno% and %3/8%, and both must
            // match.
            for (int i = 1; i < textarray.length; i++) 
                like+= " AND CONCAT(lower(coalesce(a.codigo, '')),' ',lower(coalesce(a.codbar, '')),' ',lower(coalesce(a.descripcion,''))) LIKE :descrip"+i;
            
            // Only enabled articles are returned, ordered by description.
            String query = "SELECT a FROM Articulos a "
                         + "WHERE "+ like +" AND a.estado = :estado "                         
                         + "ORDER BY a.descripcion";           
            
            Query qr = em.createQuery(query, Articulos.class);
            qr.setParameter("descrip", "%"+textarray[0]+"%");
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            for (int i = 1; i < textarray.length; i++) 
                qr.setParameter("descrip"+i, "%"+textarray[i]+"%");            
            
            List<Articulos> articuloslist = qr.getResultList();
            for (Articulos articulo : articuloslist) 
            {
                // Amounts start at zero, so getArticulosList returns nothing until the user types
                // quantities.
                articulo.setValorTemp(0.0);
                addRow(articulo, DataState.NONE);
                isData = true;
            }
            
        } 
        catch (Exception ex) 
        {
            // Errors, including a search text that was never set, are only logged; the table keeps
            // whatever rows were added before the failure.
            Logger.getLogger(SearchArticulosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            // The entity manager is opened for each load and closed here whether or not the query
            // succeeded.
            em.close();
        }
    }
   
    public String getImageName(int row)
    {
        Articulos articulo = (Articulos)((StructTable) dataList.get(row)).getObject();
        // The image file name comes from the article code, e.g. code A10 gives A10.jpg.
        return articulo.getCodigo()+".jpg";
    }
    
    public byte[] getImage(int row)
    {
        Articulos articulo = (Articulos)((StructTable) dataList.get(row)).getObject();
        return articulo.getImagen();
    }
    
    /**
     * Replaces the picture on the row's article and then flags that row through setUpdate; nothing
     * is written to the database here.
     */
    public void setImage(byte [] image, int row)
    {
        Articulos articulo = (Articulos)((StructTable) dataList.get(row)).getObject();
        articulo.setImagen(image);
        setUpdate(row);
    }
    
    @Override
    public String getModelName() 
    {
        // Entry mode gets its own model name; every other mode, including null, shares the second
        // one.
        if (tipo!=null && tipo==TipoOperacion.ENTRADA)
            return "scArticulos";
        else
            return "sgArticulos";
    }

    /**
     * Lets callers tell an empty search result from a filled one after cargarDatos.
     */
    public boolean isData() 
    {
        return isData;
    }

}
