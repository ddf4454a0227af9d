/*
 * Edits derived products (Derivados), each tied to a base article, in an eleven-column table whose
 * family and brand columns are read from that article. Each edit writes to the entity, marks the
 * row updated and fires a cell event. Picking a base article rewrites the product's code and
 * description from it. Each row also stores an image as bytes.
 */
package brimevel.tbm;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Derivados;
import brimevel.ent.Unidades;

public class DerivadosTableModel extends DynamicTableModel {

    public DerivadosTableModel() {
        setVarList(Derivados.class, DBM.getDataBaseManager(), false);

        columnNames = new String[11];
        columnNames[0] = "Producto Base";
        columnNames[1] = "Código";
        columnNames[2] = "Código Barras";
        columnNames[3] = "Descripción";
        // This header comes from the system setting instead of a fixed label.
        columnNames[4] = Sistema.getInstance().getFamiliaDescrip();
        columnNames[5] = "Marca";
        columnNames[6] = "Detalle";
        columnNames[7] = "Unidad Medida";
        columnNames[8] = "Costo";
        columnNames[9] = "% Costo";
        columnNames[10] = "Estado";
        columnTitles = columnNames;

        setIdKey("idproducto");
    }

    /**
     * Family and brand belong to the base article, so they cannot be edited here.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        switch (column) {
            case 4:
            case 5:
                return false;
            default:
                return true;
        }
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 8:
            case 9:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Derivados derivado = (Derivados) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return derivado.getArticulo();
            case 1:
                return derivado.getCodigo();
            case 2:
                return derivado.getCodBar();
            case 3:
                return derivado.getDescripcion();
            case 4:
                // Returns null when either the article or its family is missing, instead of
                // throwing.
                return derivado.getArticulo() != null && derivado.getArticulo().getFamilia() != null
                        ? derivado.getArticulo().getFamilia().getDescripcion() : null;
            case 5:
                return derivado.getArticulo() != null && derivado.getArticulo().getMarca() != null
                        ? derivado.getArticulo().getMarca().getDescripcion() : null;
            case 6:
                return derivado.getDetalle();
            case 7:
                // Shown as text, while setValueAt expects a Unidades object for the same column.
                return derivado.getUnidad() != null ? derivado.getUnidad().toString() : null;
            case 8:
                return derivado.getCosto();
            case 9:
                return derivado.getPorcentaje();
            case 10:
                return derivado.getEstado();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Derivados derivado = (Derivados) ((StructTable) dataList.get(row)).getObject();

        switch (column) {
            case 0:
                derivado.setArticulo((Articulos) value);
                // Overwrites any code or description typed before. A null article throws
                // NullPointerException inside setDerivado.
                setDerivado(derivado);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 1:
                // A null value throws here, as it does for the other text columns.
                derivado.setCodigo(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                derivado.setCodBar(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 3:
                derivado.setDescripcion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 6:
                derivado.setDetalle(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 7:
                derivado.setUnidad((Unidades) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 8:
                // Parsed from the value's text, so non-numeric input throws NumberFormatException
                // and the cost is left unchanged.
                derivado.setCosto(Double.parseDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 9:
                derivado.setPorcentaje(Double.parseDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 10:
                derivado.setEstado((TipoEstado) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
        }
    }

    /**
     * Built from the current code. A code of A10? gives "A10?.jpg", so changing the code changes
     * the name.
     */
    public String getImageName(int row) {
        Derivados derivado = (Derivados) ((StructTable) dataList.get(row)).getObject();
        return derivado.getCodigo() + ".jpg";
    }

    public byte[] getImage(int row) {
        Derivados derivado = (Derivados) ((StructTable) dataList.get(row)).getObject();
        return derivado.getImagen();
    }

    /**
     * Marks the row updated but fires no table event, since no column shows the image.
     */
    public void setImage(byte[] image, int row) {
        Derivados derivado = (Derivados) ((StructTable) dataList.get(row)).getObject();
        derivado.setImagen(image);
        setUpdate(row);
    }

    /**
     * Appends "?" to the article's description and code. An article coded A10 yields A10? for the
     * derived product.
     */
    private void setDerivado(Derivados derivado) {
        derivado.setDescripcion(derivado.getArticulo().getDescripcion() + "?");
        derivado.setCodigo(derivado.getArticulo().getCodigo() + "?");
    }
}
