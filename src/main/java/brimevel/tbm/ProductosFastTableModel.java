/*
 * Lists enabled products for entering quantities, filtered by a free-text search and by the
 * document class passed at construction. The constructor fixes the column set once.
 * setTextoBusqueda followed by cargarDatos reloads the rows and resets each quantity to zero.
 * Quantities typed in Cantidad are kept in each product's valorTemp, and getProductosList returns
 * the products above zero. Columns are looked up by lowercased name rather than by index, so every
 * accessor follows whichever column set was chosen.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.ListTableModel;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Combos;
import brimevel.ent.Compras;
import brimevel.ent.Derivados;
import brimevel.ent.Insumos;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.ent.Ventas;
import brimevel.enu.TipoUsuario;

public class ProductosFastTableModel extends ListTableModel {

    /**
     * Search text; null means cargarDatos applies no text filter.
     */
    private String textoBusqueda;
    /**
     * Set true by cargarDatos when at least one product is loaded; isData reports it.
     */
    private boolean flagData;
    private final Class dClass;
    /**
     * Lowercased column names that getColumnClass reports as Double.
     */
    protected String[] tipodouble;
    /**
     * Display name of the packs column from Sistema. It is an empty string when none is
     * configured, and then no packs column exists.
     */
    private String packs;

    public ProductosFastTableModel(Class dclass) {
        super();
        setVarList(Productos.class, DBM.getDataBaseManager());
        flagData = false;
        packs=Sistema.getInstance().getPacksDescrip();
        if(packs==null){
            packs="";
            tipodouble=new String[]{"cantidad","costo"};
        }else{
            tipodouble = new String[]{"cantidad", "costo", packs.toLowerCase()};
        }
        // && binds tighter than ||, so Costo is hidden for Ventas always. It is also hidden for
        // any other class when there is no logged user or the group is not ADMINISTRADOR, except
        // for Compras. Example: a non-admin with Compras sees Costo, while an admin with Ventas
        // does not. With packs set, Marca gives way to the packs column.
        if (dclass.equals(Ventas.class) || (Sesion.getInstance().getUsuario() == null
                || Sesion.getInstance().getUsuario().getGrupo().getTipo() != TipoUsuario.ADMINISTRADOR)
                && !dclass.equals(Compras.class)) {
            if (packs.isEmpty()) {
                columnNames = new String[]{"Código", "Descripción", "Marca", "Detalle", "Cantidad"};
            } else {
                columnNames = new String[]{"Código", "Descripción", "Detalle", packs, "Cantidad"};
            }
        } else {
            if (packs.isEmpty()) {
                columnNames = new String[]{"Código", "Descripción", "Marca", "Detalle", "Costo", "Cantidad"};
            } else {
                columnNames = new String[]{"Código", "Descripción", "Detalle", "Costo", packs, "Cantidad"};
            }
        }
        columnTitles = columnNames;
        dClass = dclass;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        String colname = getColumnName(columnIndex).toLowerCase();
        // Only Cantidad accepts input; the computed packs column is read-only.
        return colname.equals("cantidad");
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        String colname = getColumnName(columnIndex).toLowerCase();
        // The packs name is stored lowercased in tipodouble so that the lowercased column name
        // matches it.
        if (Arrays.asList(tipodouble).contains(colname)) {
            return Double.class;
        } else {
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Productos producto = (Productos) dataList.get(rowIndex);
        String colname = getColumnName(columnIndex).toLowerCase();
        switch (colname) {
            case "código":
                return producto.getCodigo();
            case "descripción":
                return producto.getDescripcion();
            case "detalle":
                return producto.getDetalle();
            case "marca":
                return producto.getMarca();
            case "costo":
                return producto.getCosto();
            case "cantidad":
                return producto.getValorTemp();
            default:
                // The packs column shows the entered quantity divided by the product's pack size,
                // for example 24 units with packs 12 shows 2.0. It is null when either value is
                // null.
                if (colname.equals(packs.toLowerCase())) {
                    if (producto.getValorTemp() != null && producto.getPacks() != null) {
                        return producto.getValorTemp() / producto.getPacks();
                    }
                }
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Productos producto = (Productos) dataList.get(rowIndex);
        String colname = getColumnName(columnIndex).toLowerCase();
        if (colname.equals("cantidad")) {
            // A null value stores 0.0; any other value is parsed from its text, so non-numeric
            // input throws NumberFormatException.
            producto.setValorTemp(aValue == null ? 0.0 : Double.parseDouble(aValue.toString()));
            this.fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public void setTextoBusqueda(String texto) {
        textoBusqueda = texto;
    }

    public List<Productos> getProductosList() {
        // Builds a new list, in table order, of products whose entered quantity is above zero.
        List<Productos> productoslist = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            Productos producto = (Productos) dataList.get(i);
            if (producto.getValorTemp() > 0) {
                productoslist.add(producto);
            }
        }
        return productoslist;
    }

    @Override
    public void cargarDatos() {
        //cargar los productos
        EntityManager em = this.getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            clearData();
            String like = "";
            String[] textarray = null;
            flagData = false;
            // Each space-separated word adds its own LIKE condition over code, description and
            // detail joined by spaces, with nulls read as empty text, so every word must appear.
            // Example: "tornillo 3mm" binds :descrip to %tornillo% and :descrip1 to %3mm%.
            // Consecutive spaces give an empty word, whose %% pattern matches everything.
            if (textoBusqueda != null) {
                textarray = textoBusqueda.toLowerCase().split(" ");
                like = "AND CONCAT(lower(coalesce(p.codigo, '')),' ',lower(coalesce(p.descripcion, '')),' ',lower(coalesce(p.detalle,''))) LIKE :descrip";
                for (int i = 1; i < textarray.length; i++) {
                    like += " AND CONCAT(lower(coalesce(p.codigo, '')),' ',lower(coalesce(p.descripcion, '')),' ',lower(coalesce(p.detalle,''))) LIKE :descrip" + i;
                }
            }
            Query qr;
            em.clear();
            // The document class picks the product subtypes. Ventas offers Articulos, Servicios,
            // Derivados and Combos; Compras offers Articulos and Insumos; any other class offers
            // Articulos, Insumos and Derivados. Every branch keeps only enabled products ordered
            // by description.
            if (dClass.equals(Ventas.class)) {
                String query = "SELECT p FROM Productos p WHERE (TYPE(p) = :type1 OR TYPE(p) = :type2 OR TYPE(p) = :type3 OR TYPE(p) = :type4) " + like + " AND p.estado = :estado ORDER BY p.descripcion";
                qr = em.createQuery(query, Productos.class);
                qr.setParameter("type1", Articulos.class);
                qr.setParameter("type2", Servicios.class);
                qr.setParameter("type3", Derivados.class);
                qr.setParameter("type4", Combos.class);
            } else if (dClass.equals(Compras.class)) {
                String query = "SELECT p FROM Productos p WHERE (TYPE(p) = :type1 OR TYPE(p) = :type2) " + like + " AND p.estado = :estado ORDER BY p.descripcion";
                qr = em.createQuery(query, Productos.class);
                qr.setParameter("type1", Articulos.class);
                qr.setParameter("type2", Insumos.class);
            } else {
                String query = "SELECT p FROM Productos p WHERE (TYPE(p) = :type1 OR TYPE(p) = :type2 OR TYPE(p) = :type3) " + like + " AND p.estado = :estado ORDER BY p.descripcion";
                qr = em.createQuery(query, Productos.class);
                qr.setParameter("type1", Articulos.class);
                qr.setParameter("type2", Insumos.class);
                qr.setParameter("type3", Derivados.class);
            }
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            // These parameter names must match the ones generated into the query text above.
            if (textarray != null) {
                qr.setParameter("descrip", "%" + textarray[0] + "%");
                for (int i = 1; i < textarray.length; i++) {
                    qr.setParameter("descrip" + i, "%" + textarray[i] + "%");
                }
            }
            // The result replaces dataList, and every quantity starts at 0.0, so earlier input is
            // discarded.
            dataList = qr.getResultList();
            for (int index = 0; index < dataList.size(); index++) {
                ((Productos) dataList.get(index)).setValorTemp(0.0);
                flagData = true;
            }
            this.fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(ProductosFastTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    @Override
    public String getModelName() {
        // Ventas gets its own model name; every other class shares the second.
        if (dClass.equals(Ventas.class)) {
            return "sgProductos";
        } else {
            return "scProductos";
        }
    }

    @Override
    public boolean isData() {
        return flagData;
    }
}
