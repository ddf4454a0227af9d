/*
 * Presents one Derivados entity, held as the base model's object, as a five-row, six-column
 * label/value form. Each data cell carries a key that getValueAt and setValueAt map to entity
 * getters and setters. Family and brand are read-only views of the chosen base article. Choosing a
 * base article copies its description and code with a trailing question mark and refreshes the
 * dependent cells. The constructor sets up the editors before clearData, which leaves a blank
 * derivative enabled, and Save creates or updates it depending on whether it has an id.
 */
package brimevel.spm;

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
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Derivados;
import brimevel.ent.Unidades;
import brimevel.tbm.ReadArticulosTableModel;

public class DerivadoSpanModel extends SpanModel {

    /**
     * Fixed at 5 by the constructor.
     */
    protected int rows;

    public DerivadoSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6"}, Derivados.class);
        addToLabelMap(0, 0, " Producto Base:");
        addToDataMap(0, 1, "pbase");
        addToLabelMap(0, 2, " Codigo:");
        addToDataMap(0, 3, "codigo");
        addToLabelMap(0, 4, " Codigo Barras:");
        addToDataMap(0, 5, "codbar");
        addToLabelMap(1, 0, " Descripcion:");
        addToDataMap(1, 1, "descrip");
        // Description and detail each span columns 1-5 of their rows.
        addToSpanMap(1, 1, 5);
        addToLabelMap(2, 0, " " + Sistema.getInstance().getFamiliaDescrip() + ":");
        addToDataMap(2, 1, "familia");
        // Family and brand come from the base article, so they have no setter case and are kept
        // non-editable.
        addToNoEditableList(2, 1);
        addToLabelMap(2, 2, " Marca:");
        addToDataMap(2, 3, "marca");
        addToNoEditableList(2, 3);
        addToLabelMap(2, 4, " Unidad Medida:");
        addToDataMap(2, 5, "umedida");
        addToLabelMap(3, 0, " Detalle:");
        addToDataMap(3, 1, "detalle");
        addToSpanMap(3, 1, 5);
        addToLabelMap(4, 0, " Costo:");
        addToDataMap(4, 1, "costo");
        addToLabelMap(4, 2, " %Costo:");
        addToDataMap(4, 3, "pcosto");
        addToLabelMap(4, 4, " Estado:");
        addToDataMap(4, 5, "estado");
        rows = 5;
        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Fetched before the label check, but label cells still return only their text.
        Derivados derivado = getDerivado();
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        switch (dato) {
            case "pbase":
                return derivado.getArticulo();
            case "codigo":
                return derivado.getCodigo();
            case "codbar":
                return derivado.getCodBar();
            case "descrip":
                return derivado.getDescripcion();
            case "familia":
                // With no base article, or one without a family or brand, the cell shows nothing.
                if (derivado.getArticulo() == null || derivado.getArticulo().getFamilia() == null) {
                    return null;
                }
                return derivado.getArticulo().getFamilia().getDescripcion();
            case "marca":
                if (derivado.getArticulo() == null || derivado.getArticulo().getMarca() == null) {
                    return null;
                }
                return derivado.getArticulo().getMarca().getDescripcion();
            case "detalle":
                return derivado.getDetalle();
            case "umedida":
                // A unit with an empty description counts as no selection, so the cell is blank.
                return !derivado.getUnidad().getDescripcion().isEmpty() ? derivado.getUnidad() : null;
            case "costo":
                return derivado.getCosto();
            case "pcosto":
                return derivado.getPorcentaje();
            case "estado":
                return derivado.getEstado();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Derivados derivado = getDerivado();
        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "pbase":
                    // The value is the Articulos picked in the search editor; setBase then reads
                    // its description and code.
                    derivado.setArticulo((Articulos) value);
                    setBase(derivado);
                    break;
                case "codigo":
                    derivado.setCodigo(value.toString());
                    break;
                case "codbar":
                    derivado.setCodBar(value.toString());
                    break;
                case "descrip":
                    derivado.setDescripcion(value.toString());
                    break;
                case "detalle":
                    derivado.setDetalle(value.toString());
                    break;
                case "umedida":
                    derivado.setUnidad((Unidades) value);
                    break;
                case "costo":
                    // Cost and percentage are stored from the value's text, which must parse as a
                    // double.
                    derivado.setCosto(Double.parseDouble(value.toString()));
                    break;
                case "pcosto":
                    derivado.setPorcentaje(Double.parseDouble(value.toString()));
                    break;
                case "estado":
                    derivado.setEstado((TipoEstado) value);
                    break;
                default:
                    break;
            }
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        // A cleared derivative starts enabled, and that is what the estado combo shows.
        getDerivado().setEstado(TipoEstado.HABILITADO);
    }

    public Derivados getDerivado() {
        return (Derivados) super.getObject();
    }

    public void Save() {
        // With no id the entity has not been persisted yet, so it is created; otherwise it is
        // updated through edit.
        if (getDerivado().getIdproducto() == null) {
            DBM.getDataBaseManager().getJpaController(Derivados.class).create(getDerivado());
        } else {
            DBM.getDataBaseManager().getJpaController(Derivados.class).edit(getDerivado());
        }
    }

    /**
     * Installs an article search editor at (0,1), a units combo fed by a query sorted by
     * description at (2,5), and a TipoEstado combo at (4,5). A failure is logged and leaves
     * whichever editors had already been set.
     */
    @Override
    public void setCellEditor() {
        cellEditor = new SpanCellEditor();

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;

            ReadArticulosTableModel artic = new ReadArticulosTableModel();
            SearchCellEditor editorArt = new SearchCellEditor(artic, 1);
            editorArt.setSize(400, 200);
            artic.cargarDatos();
            cellEditor.setEditor(0, 1, editorArt);

            qr = em.createQuery("SELECT u FROM Unidades u ORDER BY u.descripcion", Unidades.class);
            cellEditor.setEditor(2, 5, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));
            cellEditor.setEditor(4, 5, new DefaultCellEditor(new JComboBox(TipoEstado.values())));

        } catch (Exception ex) {
            Logger.getLogger(DerivadoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Requires the derivative's article to be set. Example: an article with code A1 gives codigo
     * "A1?". The fired cells are code, description, family and brand, all of which depend on the
     * article; setValueAt refreshes the base-product cell itself.
     */
    private void setBase(Derivados derivado) {
        derivado.setDescripcion(derivado.getArticulo().getDescripcion() + "?");
        derivado.setCodigo(derivado.getArticulo().getCodigo() + "?");
        fireTableCellUpdated(0, 3);
        fireTableCellUpdated(1, 1);
        fireTableCellUpdated(2, 1);
        fireTableCellUpdated(2, 3);
    }

}
