/*
 * Swing table model for the lines of a sale, extending the shared operation-detail model with sale
 * rules: a column layout picked from system settings, edits of quantity, price, amount, series and
 * salesperson, and totals over the rows. Each edit goes through setValueAt, which resolves the
 * column by its lowercase name, changes the DetalleOperacion and fires a row or cell update. Price
 * or amount cuts below set limits need a confirmation or a user check, whose result is kept in
 * validar for later edits. Combo component lines sit in comboList, apart from the visible rows;
 * getDetalleList appends them and sumDetalleCombo rescales them when a combo's quantity changes.
 */
package brimevel.tbm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Combos;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.ent.TiposClientes;
import brimevel.ent.Vendedores;
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoPrecio;
import brimevel.enu.TipoSerie;
import brimevel.enu.TipoValidacion;
import brimevel.utl.Tools;

public class DetalleVentaTableModel extends DetalleOperacionTableModel {

    /**
     * Component lines of combos, kept out of the visible rows; null until the first
     * addDetalleCombo and matched to their combo through idRaiz.
     */
    private List<DetalleOperacion> comboList;

    /**
     * True once a user check through Tools.validarUsuario has passed, so later price or amount
     * cuts do not ask again; after a price edit it stays true only under per-operation validation.
     */
    protected boolean validar;
    /**
     * When true, a quantity of 0 is accepted in the cantidad column; otherwise only positive
     * quantities are.
     */
    private boolean iszero;

    public DetalleVentaTableModel() {
        this(false);
    }

    /**
     * isvendedor puts a leading "Servicio" column first so each line can be given a salesperson.
     */
    public DetalleVentaTableModel(boolean isvendedor) {
        // Columns are named by their lowercase header, the same key getValueAt and setValueAt
        // switch on.
        editables = new String[]{"serie", "servicio", "cantidad", "precio", "monto"};
        tipodouble = new String[]{"cantidad", "precio", "descuento", "monto"};

        // A configured pack description adds its own column and is also listed as numeric under
        // its lowercase name; null becomes "" so the isEmpty checks below work.
        packs = Sistema.getInstance().getPacksDescrip();
        if (packs == null) {
            packs = "";
        } else {
            tipodouble = new String[]{"cantidad", "precio", "descuento", "monto", packs.toLowerCase()};
        }

        validar = false;
        // Unit mode adds UMedida; a Serie column appears only without a salesperson column,
        // without units and with series per line, and that layout never has a pack column.
        // Example: isvendedor false, units off, series POR_DETALLE gives 7 columns starting with
        // Serie.
        if (isvendedor) {
            if (Sistema.getInstance().isUnidades()) {
                if (packs.isEmpty()) {
                    columnNames = new String[]{"Servicio", "Cantidad", "UMedida", "Código", "Descripción", "Precio", "Descuento", "Monto"};
                } else {
                    columnNames = new String[]{"Servicio", "Cantidad", "UMedida", packs, "Código", "Descripción", "Precio", "Descuento", "Monto"};
                }
            } else if (packs.isEmpty()) {
                columnNames = new String[]{"Servicio", "Cantidad", "Código", "Descripción", "Precio", "Descuento", "Monto"};
            } else {
                columnNames = new String[]{"Servicio", "Cantidad", packs, "Código", "Descripción", "Precio", "Descuento", "Monto"};
            }
        } else {
            if (Sistema.getInstance().isUnidades()) {
                if (packs.isEmpty()) {
                    columnNames = new String[]{"Cantidad", "UMedida", "Código", "Descripción", "Precio", "Descuento", "Monto"};
                } else {
                    columnNames = new String[]{"Cantidad", "UMedida", packs, "Código", "Descripción", "Precio", "Descuento", "Monto"};
                }
            } else if (Sistema.getInstance().getSeries() == TipoSerie.POR_DETALLE) {
                columnNames = new String[]{"Serie", "Cantidad", "Código", "Descripción", "Precio", "Descuento", "Monto"};
            } else {
                if (packs.isEmpty()) {
                    columnNames = new String[]{"Cantidad", "Código", "Descripción", "Precio", "Descuento", "Monto"};
                } else {
                    columnNames = new String[]{"Cantidad", packs, "Código", "Descripción", "Precio", "Descuento", "Monto"};
                }
            }
        }
        // Called last so the fields of this subclass start reset along with the parent's.
        clearData();
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (detalleList != null) {
            DetalleOperacion detalle = detalleList.get(row);
            // Resolving by name rather than index lets one switch serve every column layout built
            // in the constructor.
            String colname = getColumnName(column).toLowerCase();
            switch (colname) {
                case "servicio":
                    // Shows the salesperson's name, or an empty cell when none is assigned.
                    if (detalle.getVendedor() != null) {
                        return detalle.getVendedor().getNombre();
                    }
                    return null;
                case "monto":
                    // Amount comes from the line's price total rather than the generic lookup.
                    return detalle.getMontoPrecio();
                default:
                    return getValue(detalle, colname);
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DetalleOperacion detalle = detalleList.get(row);
        String colname = getColumnName(column).toLowerCase();
        // Rows with no product ignore every edit.
        if (detalle.getProducto() != null) {
            switch (colname) {
                case "servicio":
                    detalle.setVendedor((Vendedores) value);
                    fireTableCellUpdated(row, column);
                    break;
                case "cantidad":
                    // Text that is not a number is ignored without any message.
                    if (NsrTools.isDouble(value.toString())) {
                        double cantidad = Double.parseDouble(value.toString());
                        if (cantidad > 0 || (cantidad == 0 && iszero)) {
                            // A combo takes the quantity directly and rescales its component
                            // lines; no stock check is made for it.
                            if (detalle.getProducto() instanceof Combos) {
                                detalle.setSalida(cantidad);
                                sumDetalleCombo(detalle);
                            } else {
                                boolean flag = true;
                                // Stock is checked only with existence control on and for
                                // documents other than quotations and account sales; a derived
                                // item is checked instead of its base product. When the check
                                // fails the quantity stays as it was, but the row update still
                                // fires.
                                if (Sistema.getInstance().isExistencia() && (getOperacion().getDocumento().getTipo() != TipoDocumento.COTIZACION
                                        && getOperacion().getDocumento().getTipo() != TipoDocumento.VENTA_CUENTA)) {
                                    if (detalle.getDerivado() != null) {
                                        flag = Tools.verificarExistencia(getOperacion().getAlmacen(), detalle.getDerivado(), cantidad);
                                    } else {
                                        flag = Tools.verificarExistencia(getOperacion().getAlmacen(), detalle.getProducto(), cantidad);
                                    }
                                }
                                if (flag) {
                                    // The client's type, or null when the sale has no client, is
                                    // passed with the quantity so Tools.asignarCantidad can set
                                    // the line from both.
                                    TiposClientes tipoc = null;
                                    if (((Ventas) getOperacion()).getCliente() != null) {
                                        tipoc = ((Ventas) getOperacion()).getCliente().getTipo();
                                    }
                                    Tools.asignarCantidad(detalle, cantidad, tipoc);
                                }
                            }
                            fireTableRowsUpdated(row, row);
                        }
                    }
                    break;
                case "precio":
                    // Combo prices cannot be edited here.
                    if (!(detalle.getProducto() instanceof Combos)) {
                        BigDecimal newprecio = new BigDecimal(value.toString());
                        BigDecimal precio = BigDecimal.ZERO;
                        BigDecimal preciodes = BigDecimal.ZERO;

                        boolean flag = false;
                        // The assigned price gives the reference price; preciodes is the lowest
                        // price allowed without a check, that price less its own discount percent,
                        // or 0 when it has no discount. Example: price 200 with discount 10 gives
                        // 20 off and a floor of 180.
                        if (detalle.getAsgPrecio() != null) {
                            precio = new BigDecimal(detalle.getAsgPrecio().getValorPrecio().toString());
                            preciodes = precio;
                            if (detalle.getAsgPrecio().getPrecio().getDescuento() != null) {
                                BigDecimal descuento = new BigDecimal(detalle.getAsgPrecio().getPrecio().getDescuento().toString());
                                if (descuento.doubleValue() < 0) {
                                    descuento = descuento.negate();
                                }
                                descuento = precio.multiply(descuento).divide(new BigDecimal("100"));
                                preciodes = precio.subtract(descuento);
                            } else {
                                preciodes = BigDecimal.ZERO;
                            }
                        }
                        BigDecimal descuento = BigDecimal.ZERO;
                        // un precio negativo se interpreta como porcentaje de descuento
                        if (newprecio.doubleValue() < 0) {
                            newprecio = newprecio.negate();
                            descuento = precio.multiply(newprecio).divide(new BigDecimal("100"));
                            newprecio = precio.subtract(descuento);
                        } else {
                            // A plain price stores the discount as the gap to the reference, e.g.
                            // 200 - 190 = 10, or a negative value when the price is raised. For a
                            // percentage, entry -15 on 200 gives 30 off and a new price of 170;
                            // with no assigned price the reference is 0, so the percentage gives
                            // 0.
                            descuento = precio.subtract(newprecio);
                        }

                        // Below product cost the user must confirm, and answering No leaves the
                        // line unchanged; then a user check is asked unless one already passed.
                        if (newprecio.doubleValue() < detalle.getProducto().getCosto()) {
                            if (JOptionPane.showConfirmDialog(null, "Precio por debajo del costo, ¿desea aplicar el descuento?", "Venta", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                                return;
                            }
                            if (!validar) {
                                validar = Tools.validarUsuario("Usuario sin privilegio para modificar precio.");
                            }
                        } else if (newprecio.doubleValue() < preciodes.doubleValue()) {
                            if (detalle.getAsgPrecio().getPrecio().getTipo() == TipoPrecio.DESCUENTO
                                    || detalle.getAsgPrecio().getPrecio().getRaiz() != null) {
                                JOptionPane.showMessageDialog(null, "Precio con descuento, no se puede aplicar otro descuento", "Venta", JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            if (!validar) {
                                validar = Tools.validarUsuario("Usuario sin privilegio para modificar precio.");
                            }
                        } else {
                            flag = true;
                        }
                        // Applied when at or above the floor, or once a user check has passed.
                        if (flag || validar) {
                            // Outside per-operation validation the flag is cleared, so the next
                            // cut asks again.
                            validar = validar && Sistema.getInstance().getValidacion() == TipoValidacion.POR_OPERACION;
                            detalle.setDescuento(descuento.doubleValue());
                            detalle.setPrecio(newprecio.doubleValue());
                            fireTableRowsUpdated(row, row);
                        }
                    }
                    break;
                case "monto":
                    // A negative amount is ignored; a lower amount needs a user check; applying it
                    // clears the discount and sets the line total directly.
                    if (!(detalle.getProducto() instanceof Combos)) {
                        if (NsrTools.isDouble(value.toString())) {
                            double newmonto = Double.parseDouble(value.toString());
                            boolean flag = false;
                            if (newmonto < 0) {
                                return;
                            }
                            if (newmonto < detalle.getMontoPrecio()) {
                                if (!validar) {
                                    validar = Tools.validarUsuario("Usuario sin privilegio para modificar monto.");
                                }
                            } else {
                                flag = true;
                            }
                            if (flag || validar) {
                                detalle.setDescuento(0.00);
                                detalle.setMontoPrecio(newmonto);
                                fireTableRowsUpdated(row, row);
                            }
                        }
                    }
                    break;
                case "serie":
                    // The series must match an entry operation of this product; its cost becomes
                    // the line cost, and an unknown series only shows an error.
                    if (detalle.getProducto().isSerie()) {
                        Double costo = this.getCostoSerie(detalle.getProducto(), value.toString());
                        if (costo != null) {
                            detalle.setSerie(value.toString());
                            detalle.setCosto(costo);
                            fireTableCellUpdated(row, column);
                        } else {
                            JOptionPane.showMessageDialog(null, "Número de serie no válido.", "Aviso", JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, "Producto sin numero de serie.", "Aviso", JOptionPane.ERROR_MESSAGE);
                    }
                    break;
            }
        }
    }

    @Override
    public void addRow(DetalleOperacion detalle, boolean agrupar) {
        if (detalleList == null) {
            detalleList = new ArrayList<>();
        }
        int row;
        boolean newrow = true;
        if (agrupar) {
            if (detalle.getDerivado() != null) {
                row = this.getDetalleRow(detalle.getDerivado());
            } else {
                row = this.getDetalleRow(detalle.getProducto());
            }
            if (row != -1) {
                Double cantidad = detalleList.get(row).getSalida() + detalle.getSalida();
                Double monto = detalleList.get(row).getMontoPrecio() + detalle.getMontoPrecio();
                detalleList.get(row).setSalida(cantidad);
                detalleList.get(row).setMontoPrecio(monto);
                fireTableRowsUpdated(row, row);
                newrow = false;
            }
        }
        if (newrow) {
            row = detalleList.size();
            // A maxrows of 0 or less means no limit. Example: maxrows 20 with 20 rows shows the
            // message and adds nothing.
            if (maxrows > 0 && row >= maxrows) {
                JOptionPane.showMessageDialog(null, "Ha llegado al máximo(" + maxrows + " filas) del detalle.", "Detalle Venta", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            detalleList.add(detalle);
            fireTableRowsInserted(row, row);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        validar = false;
        comboList = null;
        iszero = false;
    }

    @Override
    public List<DetalleOperacion> getDetalleList() {
        // A new list on each call: visible rows first, then combo lines; empty when detalleList is
        // null, even if combo lines exist.
        List<DetalleOperacion> detallelist = new ArrayList<>();
        if (detalleList != null) {
            for (DetalleOperacion detalle : detalleList) {
                detallelist.add(detalle);
            }
            if (comboList != null) {
                for (DetalleOperacion detalle : comboList) {
                    detallelist.add(detalle);
                }
            }
        }
        return detallelist;
    }

    /**
     * Combo lines added here fire no table event and never appear as rows.
     */
    public void addDetalleCombo(DetalleOperacion detalle) {
        if (comboList == null) {
            comboList = new ArrayList<>();
        }
        comboList.add(detalle);
    }

    /**
     * Each component line whose idRaiz equals the combo's product id gets salida = combo cantidad
     * × valorTemp. Example: cantidad 3 and valorTemp 2 give 6.
     */
    public void sumDetalleCombo(DetalleOperacion dcombo) {
        if (comboList != null) {
            for (DetalleOperacion detalle : comboList) {
                if (Objects.equals(detalle.getIdRaiz(), dcombo.getProducto().getIdproducto())) {
                    Double salida = dcombo.getCantidad().doubleValue() * detalle.getValorTemp();
                    detalle.setSalida(salida);
                }
            }
        }
    }

    /**
     * Profit is the sum of montoPrecio less the sum of montoCosto over the visible rows, rounded
     * half-even to 2 decimals through the Double's string form. Example: 150.0 - 99.996 = 50.004
     * gives 50.00.
     */
    public double getUtilidadVenta() {
        if (detalleList != null) {
            Double utilidad;
            Double costo = 0.00;
            Double precio = 0.00;
            for (DetalleOperacion detalle : detalleList) {
                costo += detalle.getMontoCosto();
                precio += detalle.getMontoPrecio();
            }
            utilidad = precio - costo;
            BigDecimal utl = new BigDecimal(utilidad.toString());
            utl = utl.setScale(2, RoundingMode.HALF_EVEN);
            return utl.doubleValue();
        }
        return 0.00;
    }

    /**
     * Same rounding as getUtilidadVenta, summing getMontoCostoProducto over the visible rows.
     */
    public Double getCostoVenta() {
        if (detalleList != null) {
            Double tcosto = 0.00;
            for (DetalleOperacion detalle : detalleList) {
                tcosto += detalle.getMontoCostoProducto();
            }
            BigDecimal total = new BigDecimal(tcosto.toString());
            total = total.setScale(2, RoundingMode.HALF_EVEN);
            return total.doubleValue();
        }
        return 0.00;
    }

    /**
     * Scales every unit price by newmonto / monto. Example: 100 to 90 gives factor 0.9, so a price
     * of 50 becomes 45; a monto of 0 makes the factor infinite or NaN.
     */
    public void distribuirPrecios(Double monto, Double newmonto) {
        if (detalleList != null) {
            Double desc = newmonto / monto;
            for (DetalleOperacion detalle : detalleList) {
                Double newprecio = detalle.getPrecio() * desc;
                detalle.setPrecio(newprecio);
            }
            fireTableDataChanged();
        }
    }

    public Double getTotalBono() {
        if (detalleList != null) {
            // Starting at scale 2 keeps at least two decimals in the sum, since BigDecimal
            // addition keeps the larger scale.
            BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);
            for (int i = 0; i < detalleList.size(); i++) {
                DetalleOperacion detalle = detalleList.get(i);
                BigDecimal bigmonto = new BigDecimal(detalle.getMontoBono().toString());
                bigtotal = bigtotal.add(bigmonto);
            }
            return bigtotal.doubleValue();
        }
        return 0.00;
    }

    public Double getTotalSer() {
        if (detalleList != null) {
            BigDecimal bigtotal = new BigDecimal("0.00").setScale(2, RoundingMode.HALF_EVEN);
            for (int i = 0; i < detalleList.size(); i++) {
                DetalleOperacion detalle = detalleList.get(i);
                // Only lines whose product is a Servicios count toward this total.
                if (detalle.getProducto() instanceof Servicios) {
                    BigDecimal bigmonto = new BigDecimal(detalle.getMontoPrecio().toString());
                    bigtotal = bigtotal.add(bigmonto);
                }
            }
            return bigtotal.doubleValue();
        }
        return 0.00;
    }

    public boolean isValidar() {
        return validar;
    }

    public void setValidar(boolean value) {
        validar = value;
    }

    public boolean isZero() {
        return iszero;
    }

    public void setZero(boolean value) {
        iszero = value;
    }

    /**
     * Opens its own EntityManager and closes it in finally; it takes the cost of one line with
     * this product and series in an entry-type operation. A query error is logged and gives null,
     * the same as no match.
     */
    private Double getCostoSerie(Productos producto, String serie) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        List<Double> serieslist = null;
        try {
            Query qr = em.createQuery("SELECT d.costo From DetalleOperacion d "
                    + "WHERE d.idproducto = :producto AND d.serie = :serie AND d.idoperacion.tipo = :tipo");
            qr.setParameter("producto", producto);
            qr.setParameter("serie", serie);
            qr.setParameter("tipo", TipoOperacion.ENTRADA.getValue());
            qr.setMaxResults(1);

            serieslist = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(DetalleVentaTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        if (serieslist != null && !serieslist.isEmpty()) {
            return serieslist.get(0);
        }
        return null;
    }
}
