/*
 * Table model for the lines of a purchase, built on DetalleOperacionTableModel. The constructor
 * chooses the visible columns, the editable field names and the numeric field names from the
 * system settings: units, the pack description, series per line and expiry dates. Cells are
 * resolved by their lower-cased column title rather than by index, so one getValueAt and one
 * setValueAt serve every layout. Monto and Costo Real are read here, and every other title goes to
 * the inherited getValue. Edits to price, discount and amount keep the line's costo in step with
 * its net price, and a series is checked against stored operations by existeSerie before it is
 * accepted.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Productos;
import brimevel.enu.TipoSerie;

public class DetalleCompraTableModel extends DetalleOperacionTableModel {

    public DetalleCompraTableModel() {
        // Field names are in lower case, the same form in which getValueAt and setValueAt compare
        // column titles.
        editables = new String[]{"serie", "cantidad", "costo", "precio", "descuento", "monto", "fechaven"};
        tipodouble = new String[]{"cantidad", "costo", "precio", "monto", "costo real"};

        // A null pack description becomes "" so the isEmpty checks below work; a non-empty one is
        // added, lower-cased, to the numeric names so its column is treated as a number.
        packs = Sistema.getInstance().getPacksDescrip();
        if (packs == null) {
            packs = "";
        } else {
            tipodouble = new String[]{"cantidad", "costo", "precio", "monto", "costo real", packs.toLowerCase()};
        }

        // Layout depends on the settings. With packs set, neither branch shows FechaVen. With
        // series per line, no pack column appears, and Serie comes first. For example, with units
        // off, series per line and expiry on, there are 9 columns from Serie to FechaVen.
        if (Sistema.getInstance().isUnidades()) {

            if (packs.isEmpty()) {
                if (Sistema.getInstance().isFechaVen()) {
                    columnNames = new String[]{
                        "Cantidad",
                        "UMedida",
                        "Código",
                        "Descripción",
                        "Precio",
                        "Descuento",
                        "Monto",
                        "Costo Real",
                        "FechaVen"
                    };
                } else {
                    columnNames = new String[]{
                        "Cantidad",
                        "UMedida",
                        "Código",
                        "Descripción",
                        "Precio",
                        "Descuento",
                        "Monto",
                        "Costo Real"
                    };
                }
            } else {
                columnNames = new String[]{
                    "Cantidad",
                    "UMedida",
                    packs,
                    "Código",
                    "Descripción",
                    "Precio",
                    "Descuento",
                    "Monto",
                    "Costo Real"
                };
            }

        } else {
            if (Sistema.getInstance().getSeries() == TipoSerie.POR_DETALLE) {

                if (Sistema.getInstance().isFechaVen()) {
                    columnNames = new String[]{
                        "Serie",
                        "Cantidad",
                        "Código",
                        "Descripción",
                        "Precio",
                        "Descuento",
                        "Monto",
                        "Costo Real",
                        "FechaVen"
                    };
                } else {
                    columnNames = new String[]{
                        "Serie",
                        "Cantidad",
                        "Código",
                        "Descripción",
                        "Precio",
                        "Descuento",
                        "Monto",
                        "Costo Real"
                    };
                }
            } else {

                if (packs.isEmpty()) {
                    if (Sistema.getInstance().isFechaVen()) {
                        columnNames = new String[]{
                            "Cantidad",
                            "Código",
                            "Descripción",
                            "Precio",
                            "Descuento",
                            "Monto",
                            "Costo Real",
                            "FechaVen"
                        };
                    } else {
                        columnNames = new String[]{
                            "Cantidad",
                            "Código",
                            "Descripción",
                            "Precio",
                            "Descuento",
                            "Monto",
                            "Costo Real"
                        };
                    }
                } else {
                    columnNames = new String[]{
                        "Cantidad",
                        packs,
                        "Código",
                        "Descripción",
                        "Precio",
                        "Descuento",
                        "Monto",
                        "Costo Real"
                    };
                }
            }
        }

        // The model starts with no rows.
        clearData();
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);

        // For example, the title "Costo Real" becomes "costo real" for the switch.
        final String colname = getColumnName(column).toLowerCase();

        switch (colname) {
            case "monto":
                return detalle.getMontoPrecio();
            case "costo real":
                return detalle.getCosto();
            default:
                return getValue(detalle, colname);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

        DetalleOperacion detalle = detalleList.get(row);

        final String colname = getColumnName(column).toLowerCase();
        // Rows without a product ignore every edit.
        if (detalle.getProducto() != null) {

            switch (colname) {
                case "cantidad":
                    // The quantity is stored through setEntrada; non-numeric text throws
                    // NumberFormatException.
                    detalle.setEntrada(Double.parseDouble(value.toString()));
                    fireTableRowsUpdated(row, row);
                    break;
                case "precio":
                    // Invalid text is ignored. After setPrecioCosto, costo is recomputed as
                    // getPrecio minus getDescuento.
                    if (NsrTools.isDouble(value.toString())) {
                        detalle.setPrecioCosto(Double.parseDouble(value.toString()));
                        detalle.setCosto(detalle.getPrecio() - detalle.getDescuento());
                        fireTableRowsUpdated(row, row);
                    }
                    break;
                case "descuento": {
                    // a negative value is a percentage of the price, a positive one a fixed amount
                    BigDecimal newprecio;
                    try {
                        newprecio = new BigDecimal(value.toString());
                    } catch (NumberFormatException ex) {
                        break;
                    }
                    // Going through toString avoids the long binary expansion that new
                    // BigDecimal(double) would produce.
                    BigDecimal precio = new BigDecimal(detalle.getPrecio().toString());
                    BigDecimal descuento;

                    // Worked numbers with precio 200: an entry of -10 gives a 10% discount, so
                    // descuento is 20 and precio and costo become 180. An entry of 15 gives
                    // descuento 15 and precio 185. Zero takes the fixed branch and leaves the
                    // price unchanged.
                    if (newprecio.doubleValue() < 0) {
                        newprecio = newprecio.negate();
                        // Dividing by 100 always terminates, so the exact divide cannot throw
                        // ArithmeticException.
                        descuento = precio.multiply(newprecio).divide(new BigDecimal("100"));
                        newprecio = precio.subtract(descuento);
                    } else {
                        descuento = newprecio;
                        newprecio = precio.subtract(descuento);
                    }

                    detalle.setDescuento(descuento.doubleValue());
                    detalle.setPrecio(newprecio.doubleValue());
                    detalle.setCosto(newprecio.doubleValue());

                    fireTableRowsUpdated(row, row);
                    break;
                }
                case "monto":
                    // Invalid text is ignored; costo then takes whatever precio setMontoPrecio
                    // leaves on the line.
                    if (NsrTools.isDouble(value.toString())) {
                        detalle.setMontoPrecio(Double.parseDouble(value.toString()));
                        detalle.setCosto(detalle.getPrecio());
                        fireTableRowsUpdated(row, row);
                    }
                    break;
                case "fechaven":
                    // The value must be a Date, as supplied by a date editor; any other type fails
                    // the cast.
                    detalle.setFechaVen((Date) value);
                    fireTableCellUpdated(row, column);
                    break;
                case "serie":
                    // A series is accepted only for products flagged isSerie and only if it is not
                    // already stored; otherwise a dialog is shown and the row keeps its old
                    // series.
                    if (detalle.getProducto().isSerie()) {
                        if (!existeSerie(detalle.getProducto(), value.toString())) {
                            detalle.setSerie(value.toString());
                            fireTableCellUpdated(row, column);
                        } else {
                            JOptionPane.showMessageDialog(null, "El número de serie ya existe.", "Aviso", JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, "Producto sin numero de serie.", "Aviso", JOptionPane.ERROR_MESSAGE);
                    }
                    break;
            }
        }
    }

    /**
     * Reports whether any stored DetalleOperacion has the same product and series. If the query
     * fails, the error is logged and false is returned, so the series is accepted.
     */
    private boolean existeSerie(Productos producto, String serie) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();

        boolean result = false;
        try {
            Query qr = em.createQuery("SELECT d.serie From DetalleOperacion d WHERE d.idproducto = :producto AND d.serie = :serie");
            qr.setParameter("producto", producto);
            qr.setParameter("serie", serie);
            // Only existence matters, so one row is enough.
            qr.setMaxResults(1);

            List<String> resultlist = qr.getResultList();

            if (!resultlist.isEmpty()) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.getLogger(DetalleCompraTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return result;
    }
}
