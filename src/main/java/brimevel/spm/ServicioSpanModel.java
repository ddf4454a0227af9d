/*
 * Edits a Servicios record in a four-row, four-column form of caption and value cells: code and
 * family, description, detail, then cost and status. Reads and writes go through the bound object
 * from getServicio, chosen by each value cell's data key. The family cell uses a search editor
 * over the stored families. Given text that is not an existing family, it can create and persist a
 * new one after asking the user. Save inserts the service when it has no id yet and updates it
 * otherwise.
 */
package brimevel.spm;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Familias;
import brimevel.ent.Servicios;

public class ServicioSpanModel extends SpanModel {

    protected int rows;

    public ServicioSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4"}, Servicios.class);
        addToLabelMap(0, 0, " Codigo:");
        addToDataMap(0, 1, "codigo");
        // The family caption uses Sistema's configured wording as read when the model is built.
        addToLabelMap(0, 2, " " + Sistema.getInstance().getFamiliaDescrip() + ":");
        addToDataMap(0, 3, "familia");
        addToLabelMap(1, 0, " Descripcion:");
        addToDataMap(1, 1, "descrip");
        addToSpanMap(1, 1, 3);
        addToLabelMap(2, 0, " Detalle:");
        addToDataMap(2, 1, "detalle");
        addToSpanMap(2, 1, 3);
        addToLabelMap(3, 0, " Costo:");
        addToDataMap(3, 1, "costo");
        addToLabelMap(3, 2, " Estado:");
        addToDataMap(3, 3, "estado");

        rows = 4;

        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Servicios servicio = getServicio();

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        switch (dato) {
            case "codigo":
                return servicio.getCodigo();
            case "descrip":
                return servicio.getDescripcion();
            case "familia":
                if (servicio.getFamilia() != null) {
                    return servicio.getFamilia().getDescripcion();
                }
                return null;
            case "detalle":
                return servicio.getDetalle();
            case "costo":
                return servicio.getCosto();
            case "estado":
                return servicio.getEstado();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Servicios servicio = getServicio();
        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "codigo":
                    // Text fields store the value's string form as typed, without trimming.
                    servicio.setCodigo(value.toString());
                    break;
                case "descrip":
                    servicio.setDescripcion(value.toString());
                    break;
                case "familia":
                    int response;
                    // A null clears the family, and a Familias object picked from the search list
                    // is stored as is. Any other value is taken as the name of a new family.
                    if (value == null || value instanceof Familias) {
                        servicio.setFamilia((Familias) value);
                    } else {
                        response = JOptionPane.showConfirmDialog(null,
                                "¿Desea crear la Familia " + value.toString() + "?",
                                "Nueva Familia", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        // On yes, the family is created in the database before the service points
                        // to it; on no, the service keeps its previous family.
                        if (response == JOptionPane.YES_OPTION) {
                            Familias familia = new Familias();
                            familia.setDescripcion(value.toString());
                            DBM.getJpaController(Familias.class).create(familia);
                            servicio.setFamilia(familia);
                        }
                    }
                    break;
                case "detalle":
                    servicio.setDetalle(value.toString());
                    break;
                case "costo":
                    // Cost is parsed from the value's text, so "12.5" gives 12.5 and non-numeric
                    // text throws NumberFormatException.
                    servicio.setCosto(Double.parseDouble(value.toString()));
                    break;
                case "estado":
                    servicio.setEstado((TipoEstado) value);
                    break;
            }
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        // After the base reset, the service's status starts as HABILITADO.
        getServicio().setEstado(TipoEstado.HABILITADO);
    }

    public Servicios getServicio() {
        return (Servicios) super.getObject();
    }

    public void Save() {
        // A null idproducto marks a service not yet stored, so it is created; otherwise the
        // existing record is edited.
        if (getServicio().getIdproducto() == null) {
            DBM.getDataBaseManager().getJpaController(Servicios.class).create(getServicio());
        } else {
            DBM.getDataBaseManager().getJpaController(Servicios.class).edit(getServicio());
        }
    }

    @Override
    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
        ListTableModel listmodelfam;
        listmodelfam = new ListTableModel(Familias.class, DBM.getDataBaseManager());
        listmodelfam.setModelName("SearchFamilias");
        SearchCellEditor editorFam = new SearchCellEditor(listmodelfam, 1);
        editorFam.setSize(250, 200);
        // The family list is loaded once, when the editor is built.
        listmodelfam.cargarDatos();
        cellEditor.setEditor(0, 3, editorFam);

        // Status is chosen from all TipoEstado constants.
        cellEditor.setEditor(3, 3, new DefaultCellEditor(new JComboBox(TipoEstado.values())));
    }
}
