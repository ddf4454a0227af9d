/*
 * Presents the system-wide settings as a 15-row, four-column form: columns 0 and 2 hold caption
 * text, columns 1 and 3 hold values, and each value cell carries a key that names one setting.
 * Reads and edits go straight to the Sistema singleton through that key, so the grid keeps no copy
 * of the settings, and a key with no matching case falls back to the base SpanModel. Combo-box
 * editors supply enum constants for the choice settings. The other cells take typed text, which
 * setValueAt trims and converts. Save asks Sistema to persist and then resets the grid's own base
 * data.
 */
package brimevel.spm;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoOpcion;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sistema;
import brimevel.ent.Propiedades;
import brimevel.enu.TipoBusqueda;
import brimevel.enu.TipoDespacho;
import brimevel.enu.TipoMetodoCosto;
import brimevel.enu.TipoOrdenDet;
import brimevel.enu.TipoProduccion;
import brimevel.enu.TipoResolucion;
import brimevel.enu.TipoSerie;
import brimevel.enu.TipoValidacion;

public class PropiedadesSpanModel extends SpanModel {
    public PropiedadesSpanModel() {
        // The generic column names carry no meaning; captions come from the label map, and the
        // layout comes entirely from the label, data and span maps built below.
        super(new String[]{"Col1","Col2","Col3","Col4"},Propiedades.class);
        addToLabelMap(0, 0, " Nombre Empresa:");
        addToDataMap(0, 1, "empresa");
        // Rows 0 to 3 hold long text (company name, paths, server), so their value cell spans
        // columns 1 to 3. From row 4 on, the right half of each row gets its own caption/value
        // pair.
        addToSpanMap(0, 1, 3);
        addToLabelMap(1, 0, " Ubicación Imagenes:");
        addToDataMap(1, 1, "pathimgpro");
        addToSpanMap(1, 1, 3);
        addToLabelMap(2, 0, " Ubicación Informes:");
        addToDataMap(2, 1, "pathinformes");
        addToSpanMap(2, 1, 3);
        addToLabelMap(3, 0, " Server Remoto:");
        addToDataMap(3, 1, "serveremoto");
        addToSpanMap(3, 1, 3);
        addToLabelMap(4, 0, " Resoluciones SAT:");
        addToDataMap(4, 1, "resoluciones");
        addToLabelMap(5, 0, " % IVA:");
        addToDataMap(5, 1, "iva");
        addToLabelMap(6, 0, " Decimales en Cantidad:");
        addToDataMap(6, 1, "decimalesc");
        addToLabelMap(7, 0, " Decimales en Precios:");
        addToDataMap(7, 1, "decimalesp");
        addToLabelMap(8, 0, " Redondeo en Precios:");
        addToDataMap(8, 1, "redondeop");
        addToLabelMap(9, 0, " Metodo Costo Inventario:");
        addToDataMap(9, 1, "metodocosto");
        addToLabelMap(10, 0, " Agrupar Detalle Productos:");
        addToDataMap(10, 1, "agruparp");
        addToLabelMap(11, 0, " Tipo de busqueda:");
        addToDataMap(11, 1, "busqueda");
        addToLabelMap(12, 0, " Operar con Existencia:");
        addToDataMap(12, 1, "existencia");
        addToLabelMap(13, 0, " Fechas de Vencimiento:");
        addToDataMap(13, 1, "fechaven");
        addToLabelMap(14, 0, " Orden Detalle:");
        addToDataMap(14, 1, "ordendet");
        
        // Right-hand half of rows 4 to 13: caption in column 2, value in column 3.
        addToLabelMap(4, 2, " Descripción CodBar:");
        addToDataMap(4, 3, "codbdescrip");
        addToLabelMap(5, 2, " Descripción Categoria:");
        addToDataMap(5, 3, "catdescrip");
        addToLabelMap(6, 2, " Descripción Familia:");
        addToDataMap(6, 3, "famdescrip");
        addToLabelMap(7, 2, " Descripción Paquetes:");
        addToDataMap(7, 3, "packdescrip");
        addToLabelMap(8, 2, " Tipo Despacho:");
        addToDataMap(8, 3, "despacho");
        addToLabelMap(9, 2, " Utilizar Series:");
        addToDataMap(9, 3, "series");
        addToLabelMap(10, 2, " Utilizar Bonificacion:");
        addToDataMap(10, 3, "bonificacion");
        addToLabelMap(11, 2, " Precio en Egresos:");
        addToDataMap(11, 3, "precioineg");
        addToLabelMap(12, 2, " Tipo Produccion:");
        addToDataMap(12, 3, "produccion");
        addToLabelMap(13, 2, " Tipo Validación:");
        addToDataMap(13, 3, "validacion");
        // Row 14 has no right-hand setting, so an empty caption spanning columns 2 and 3 fills
        // that half of the row.
        addToLabelMap(14, 2, "");
        addToSpanMap(14, 2, 2);
        
        // Builds the combo-box editors for the enum cells; see setCellEditor.
        setCellEditor();
        setCellRenderer();
        clearData();
    }
    @Override
    public int getRowCount() {
        // Fixed at 15 to match rows 0 to 14 laid out in the constructor; a new setting row needs
        // this count raised as well.
        return 15;
    }
    @Override
    public Object getValueAt(int row, int column) {
        // Caption cells return their text from the label map before any key lookup.
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        // Cells with no data key, such as the columns covered by a span in rows 0 to 3, read as
        // null.
        String dato = getDataMap(row, column);
        if (dato == null) return null;
        // Each key reads the current value from Sistema on every call, so the grid shows the live
        // setting rather than a cached one.
        switch (dato) {
            case "empresa":
                return Sistema.getInstance().getNombreEmpresa();
            case "decimalesp":
                return Sistema.getInstance().getDecimalesPre();
            case "decimalesc":
                return Sistema.getInstance().getDecimalesCan();
            case "redondeop":
                return Sistema.getInstance().getRedondeoPrecio();
            case "metodocosto":
                return Sistema.getInstance().getMetodoCosto();
            case "pathimgpro":
                return Sistema.getInstance().getPathImgPro();
            case "pathinformes":
                return Sistema.getInstance().getPathInformes();
            case "agruparp":
                return Sistema.getInstance().getAgrupar();
            case "busqueda":
                return Sistema.getInstance().getTipoBusqueda();
            case "famdescrip":
                return Sistema.getInstance().getFamiliaDescrip();
            case "codbdescrip":
                return Sistema.getInstance().getCodBarDescrip();
            case "catdescrip":
                return Sistema.getInstance().getCategoriaDescrip();
            case "packdescrip":
                return Sistema.getInstance().getPacksDescrip();
            case "existencia":
                return Sistema.getInstance().getExistencia();
            case "series":
                return Sistema.getInstance().getSeries();
            case "resoluciones":
                return Sistema.getInstance().getTipoResolucion();
            case "despacho":
                return Sistema.getInstance().getDespacho();
            case "bonificacion":
                return Sistema.getInstance().getBonificacion();
            case "iva":
                return Sistema.getInstance().getIVA();
            case "serveremoto":
                return Sistema.getInstance().getServerRemoto();
            case "precioineg":
                return Sistema.getInstance().getPrecioInEg();
            case "fechaven":
                return Sistema.getInstance().getFechaVen();
            case "ordendet":
                return Sistema.getInstance().getOrdenDetalle();
            case "produccion":
                return Sistema.getInstance().getProduccion();
            case "validacion":
                return Sistema.getInstance().getValidacion();
        }
        // Reached only by a key with no case above; delegates to the base model.
        return super.getValueAt(row, column);
    }
    @Override
    public void setValueAt(Object value, int row, int column) {
        // Only cells that carry a data key are written and repainted; any other cell is ignored.
        String dato = getDataMap(row, column);
        if (dato != null) {
            // Text settings get the trimmed string form of the value, so " 3 " becomes "3" before
            // Integer.parseInt yields 3; a null value stays null.
            String data = null;
            if (value != null)
                data = value.toString().trim();
            switch (dato) {
                case "empresa":
                    Sistema.getInstance().setNombreEmpresa(data);
                    break;
                case "decimalesp":
                    Sistema.getInstance().setDecimalesPre(Integer.parseInt(data));
                    break;
                case "decimalesc":
                    Sistema.getInstance().setDecimalesCan(Integer.parseInt(data));
                    break;
                case "redondeop":
                    Sistema.getInstance().setRedondeoPrecio(Double.parseDouble(data));
                    break;
                case "metodocosto":
                    // Enum settings take the value itself, which is the constant picked in the
                    // matching combo box from setCellEditor.
                    Sistema.getInstance().setMetodoCosto((TipoMetodoCosto) value);
                    break;
                case "pathimgpro":
                    Sistema.getInstance().setPathImgPro(data);
                    break;
                case "pathinformes":
                    Sistema.getInstance().setPathInformes(data);
                    break;
                case "agruparp":
                    Sistema.getInstance().setAgrupar((TipoOpcion) value);
                    break;
                case "busqueda":
                    Sistema.getInstance().setTipoBusqueda((TipoBusqueda) value);
                    break;
                case "famdescrip":
                    Sistema.getInstance().setFamiliaDescrip(data);
                    break;
                case "codbdescrip":
                    Sistema.getInstance().setCodBarDescrip(data);
                    break;
                case "catdescrip":
                    Sistema.getInstance().setCategoriaDescrip(data);
                    break;
                case "packdescrip":
                    Sistema.getInstance().setPacksDescrip(data);
                    break;
                case "existencia":
                    Sistema.getInstance().setExistencia((TipoOpcion) value);
                    break;
                case "series":
                    Sistema.getInstance().setSeries((TipoSerie) value);
                    break;
                case "resoluciones":
                    Sistema.getInstance().setTipoResolucion((TipoResolucion) value);
                    break;
                case "despacho":
                    Sistema.getInstance().setDespacho((TipoDespacho) value);
                    break;
                case "bonificacion":
                    Sistema.getInstance().setBonificacion((TipoOpcion) value);
                    break;
                case "iva":
                    // IVA parses the untrimmed text, unlike the other numeric keys;
                    // Double.parseDouble itself ignores leading and trailing whitespace.
                    Sistema.getInstance().setIVA(Double.parseDouble(value.toString()));
                    break;
                case "serveremoto":
                    Sistema.getInstance().setServerRemoto(data);
                    break;
                case "precioineg":
                    Sistema.getInstance().setPrecioInEg((TipoOpcion) value);
                    break;
                case "fechaven":
                    Sistema.getInstance().setFechaVen((TipoOpcion) value);
                    break;
                case "ordendet":
                    Sistema.getInstance().setOrdenDetalle((TipoOrdenDet) value);
                    break;
                case "produccion":
                    Sistema.getInstance().setProduccion((TipoProduccion) value);
                    break;
                case "validacion":
                    Sistema.getInstance().setValidacion((TipoValidacion) value);
                    break;
                default:
                    super.setValueAt(value, row, column);
                    break;
            }
            // Repaints just the edited cell, so it now shows what Sistema returns.
            fireTableCellUpdated(row, column);
        }
    }
    @Override
    public void clearData() {
        // Resets only the base model; the settings themselves live in Sistema and are left
        // untouched.
        super.clearData();
    }
    public void cargarDatos() {
        // Reloading is just a clear, since getValueAt reads Sistema directly rather than a loaded
        // copy.
        clearData();
    }
    public void Save() {
        // Persists the settings held by Sistema, then resets the base model through cargarDatos.
        Sistema.getInstance().saveData();
        cargarDatos();
    }
    @Override
    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
        // One combo box of TipoOpcion constants serves the five cells (10,1), (12,1), (13,1),
        // (10,3) and (11,3). Each DefaultCellEditor wraps that same component, so they share its
        // selection state.
        final JComboBox cmbTipoOp = new JComboBox(TipoOpcion.class.getEnumConstants());
        // Each other enum setting gets its own combo box filled from its type's constants. The
        // cell registered here must be the one whose key's setValueAt case casts to that enum.
        cellEditor.setEditor(4, 1, new DefaultCellEditor(new JComboBox(TipoResolucion.class.getEnumConstants())));
        cellEditor.setEditor(9, 1, new DefaultCellEditor(new JComboBox(TipoMetodoCosto.class.getEnumConstants())));
        cellEditor.setEditor(11, 1, new DefaultCellEditor(new JComboBox(TipoBusqueda.class.getEnumConstants())));
        cellEditor.setEditor(8, 3, new DefaultCellEditor(new JComboBox(TipoDespacho.class.getEnumConstants())));
        cellEditor.setEditor(14, 1, new DefaultCellEditor(new JComboBox(TipoOrdenDet.class.getEnumConstants())));
        cellEditor.setEditor(12, 3, new DefaultCellEditor(new JComboBox(TipoProduccion.class.getEnumConstants())));
        cellEditor.setEditor(13, 3, new DefaultCellEditor(new JComboBox(TipoValidacion.class.getEnumConstants())));
        cellEditor.setEditor(9, 3, new DefaultCellEditor(new JComboBox(TipoSerie.class.getEnumConstants())));
        cellEditor.setEditor(10, 1, new DefaultCellEditor(cmbTipoOp));
        cellEditor.setEditor(12, 1, new DefaultCellEditor(cmbTipoOp));
        cellEditor.setEditor(13, 1, new DefaultCellEditor(cmbTipoOp));
        cellEditor.setEditor(10, 3, new DefaultCellEditor(cmbTipoOp));
        cellEditor.setEditor(11, 3, new DefaultCellEditor(cmbTipoOp));
    }
    
}
