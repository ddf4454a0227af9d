/*
 * Shows an Articulos record read-only in a two-row, six-column grid of caption and value cells.
 * Code, family and brand sit on the first row, and description and a three-column detail sit on
 * the second. Values are pulled from the bound object on each read, and setArticulo swaps that
 * object and refreshes the whole grid.
 */
package brimevel.spm;

import nescer.table.spn.SpanModel;

import brimevel.Sistema;
import brimevel.ent.Articulos;

public class ReadArticuloSpanModel extends SpanModel {

    protected int rows;

    public ReadArticuloSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6"}, Articulos.class);
        addToLabelMap(0, 0, " Codigo:");
        addToDataMap(0, 1, "codigo");
        // The family caption uses the wording configured in Sistema when the model is built;
        // changing that setting later does not relabel an existing model.
        addToLabelMap(0, 2, " " + Sistema.getInstance().getFamiliaDescrip() + ":");
        addToDataMap(0, 3, "familia");
        addToLabelMap(0, 4, " Marca:");
        addToDataMap(0, 5, "marca");
        addToLabelMap(1, 0, " Descripcion:");
        addToDataMap(1, 1, "descrip");
        addToLabelMap(1, 2, " Detalle:");
        addToDataMap(1, 3, "detalle");
        addToSpanMap(1, 3, 3);
        rows = 2;

        clearData();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Articulos articulo = getArticulo();

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        switch (dato) {
            case "codigo":
                return articulo.getCodigo();
            case "codbar":
                return articulo.getCodBar();
            case "descrip":
                return articulo.getDescripcion();
            // Family and brand show their description, or null when the article has none.
            case "familia":
                if (articulo.getFamilia() != null) {
                    return articulo.getFamilia().getDescripcion();
                }
                return null;
            case "marca":
                if (articulo.getMarca() != null) {
                    return articulo.getMarca().getDescripcion();
                }
                return null;
            case "detalle":
                return articulo.getDetalle();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    public String getModelName() {
        return "DatReadArticulo";
    }

    public Articulos getArticulo() {
        return (Articulos) super.getObject();
    }

    public void setArticulo(Articulos articulo) {
        super.setObject(articulo);
        fireTableDataChanged();
    }
}
