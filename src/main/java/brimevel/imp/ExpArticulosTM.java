/*
 * Read-only Swing table model that lists each article with its values from up to three price
 * lists, for export. The constructor queries the Precios entities once, ordered by description,
 * and uses the first three descriptions as the headers of columns 9 to 11. cargarDatos must be
 * called before the table asks for rows, since dataList stays null until then. For price columns,
 * getValueAt passes the column header to ListaPrecios.getPrecio, so the headers double as lookup
 * keys into each row's prices.
 */
package brimevel.imp;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.TipoOpcion;

import brimevel.bns.ListaPrecios;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Precios;

public class ExpArticulosTM extends AbstractTableModel {

    /**
     * Fifteen headers; slots 9 to 11 come from the database, the rest are fixed.
     */
    protected String[] columnNames;
    /**
     * One ListaPrecios per article, in query order; null until cargarDatos runs.
     */
    List<ListaPrecios> dataList;

    public ExpArticulosTM() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT p FROM Precios p ORDER BY p.descripcion", Precios.class);
            List<Precios> precioslist = qr.getResultList();

            columnNames = new String[15];
            columnNames[0] = "codigo";
            columnNames[1] = "codbar";
            columnNames[2] = "descripcion";
            columnNames[3] = "familia";
            columnNames[4] = "marca";
            columnNames[5] = "categoria";
            columnNames[6] = "detalle";
            columnNames[7] = "serie";
            columnNames[8] = "costo";
            // Fewer than three price lists fall back to generic names. With two Precios rows,
            // columns 9 and 10 get their descriptions and column 11 reads "precio3".
            if (precioslist.size() > 0) {
                columnNames[9] = precioslist.get(0).getDescripcion();
            } else {
                columnNames[9] = "precio1";
            }
            if (precioslist.size() > 1) {
                columnNames[10] = precioslist.get(1).getDescripcion();
            } else {
                columnNames[10] = "precio2";
            }
            if (precioslist.size() > 2) {
                columnNames[11] = precioslist.get(2).getDescripcion();
            } else {
                columnNames[11] = "precio3";
            }
            columnNames[12] = "umedida";
            columnNames[13] = "paquetes";
            columnNames[14] = "existencia";
        } catch (Exception ex) {
            Logger.getLogger(ExpArticulosTM.class.getName()).log(Level.SEVERE, null, ex);
            // When the failure happens before the array exists, a 15-slot array of null headers
            // still gives getColumnCount its 15 columns.
            if (columnNames == null) {
                columnNames = new String[15];
            }
        } finally {
            em.close();
        }
    }

    @Override
    public String getColumnName(int column) {
        // Negative indexes yield an empty header; indexes of 15 or more throw from the array
        // access.
        if (column >= 0) {
            return columnNames[column];
        } else {
            return "";
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // Costo, the three price columns and paquetes are reported as Double so the table renders
        // and sorts them as numbers.
        switch (column) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The row index must be below the size of dataList, which exists only after cargarDatos.
        ListaPrecios precios = dataList.get(row);
        // The cast holds because cargarDatos keeps only assignments whose product TYPE is
        // Articulos.
        Articulos articulo = (Articulos) precios.getProducto();
        switch (column) {
            case 0:
                return articulo.getCodigo();
            case 1:
                return articulo.getCodBar();
            case 2:
                return articulo.getDescripcion();
            case 3:
                if (articulo.getFamilia() != null) {
                    return articulo.getFamilia().getDescripcion();
                } else {
                    return null;
                }
            case 4:
                if (articulo.getMarca() != null) {
                    return articulo.getMarca().getDescripcion();
                } else {
                    return null;
                }
            case 5:
                if (articulo.getCategoria() != null) {
                    return articulo.getCategoria().getDescripcion();
                } else {
                    return null;
                }
            case 6:
                return articulo.getDetalle();
            case 7:
                if (articulo.isSerie()) {
                    return TipoOpcion.SI.toString();
                } else {
                    return TipoOpcion.NO.toString();
                }
            case 8:
                return articulo.getCosto();
            case 12:
                if (articulo.getUnidad() != null) {
                    return articulo.getUnidad().getDescripcion();
                } else {
                    return null;
                }
            case 13:
                return articulo.getPacks();
            case 14:
                // The existencia column is always empty in this model.
                return null;
            default:
                // Columns 9 to 11 reach here; the header text is the key used to find this row's
                // price for that list.
                return precios.getPrecio(this.getColumnName(column));
        }
    }

    /**
     * Edits are ignored, matching isCellEditable returning false.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    }

    @Override
    public int getRowCount() {
        return dataList.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Rebuilds dataList from every price assignment whose product is an Articulos, one row per
     * product.
     */
    public void cargarDatos() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            dataList = new ArrayList<>();
            // Grouping below depends on each product's assignments arriving one after another. The
            // ordering by description and then by product id is what keeps them together.
            Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE TYPE(a.idproducto) = :type ORDER BY a.idproducto.descripcion, a.idproducto.idproducto");
            qr.setParameter("type", Articulos.class);
            List<AsignacionPrecios> asignacionlist = qr.getResultList();
            // The first assignment opens a new row unless its product id equals this starting 0.
            int idproducto = 0;
            ListaPrecios precios = new ListaPrecios();
            // consecutive assignments of the same product are collected into one row
            for (AsignacionPrecios asignacion : asignacionlist) {
                // A change of product id starts a new row. For assignments of products 7, 7, 9,
                // this gives two rows, the first holding two prices.
                if (idproducto != asignacion.getProducto().getIdproducto()) {
                    precios = new ListaPrecios();
                    precios.setProducto(asignacion.getProducto());
                    dataList.add(precios);
                }
                precios.addPrecio(asignacion.getPrecio(), asignacion.getValorPrecio(), asignacion.isPredeterminado());
                idproducto = asignacion.getProducto().getIdproducto();
            }
        } catch (Exception ex) {
            // The list was replaced before the query, so a failure leaves only the rows added
            // before the error.
            Logger.getLogger(ExpArticulosTM.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
