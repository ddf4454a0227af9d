/*
 * Edits which reports a user group may open, as a checkbox list of category-plus-report rows built
 * once from ReportesList. changeRow makes a group current, adds it to gruposList and ticks the
 * rows that ReportesList lists for that group. Each tick rebuilds the group's reportes string from
 * all ticked rows and marks its row wrapper as UPDATE. Save writes every group in gruposList,
 * storing an empty string as null.
 */
package brimevel.tbm;

import java.util.ArrayList;
import java.util.List;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.bns.CategoriaReporte;
import brimevel.bns.ReportesList;
import brimevel.com.DBM;
import brimevel.ent.GrupoUsuarios;

public class PermisosRepTableModel extends DynamicTableModel {

    /**
     * Flattened rows, each carrying its category's codigo and the report's numeric value, which
     * getReportes reads in list order.
     */
    List<CategoriaReporte> detalleList;
    List<GrupoUsuarios> gruposList;
    /**
     * Row wrapper of the current group; it stays null until changeRow runs, and while it is null,
     * ticks are ignored.
     */
    StructTable dataobject;

    public PermisosRepTableModel() {
        setVarList(CategoriaReporte.class, DBM.getDataBaseManager(), true);
        columnNames = new String[3];
        columnNames[0] = "filtro";
        columnNames[1] = "Descripcion";
        columnNames[2] = "Seleccion";
        this.columnTitles = columnNames;
        setIdKey("idpermiso");
        obtenerPermisos();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 2;
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == 2) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }

    @Override
    public int getRowCount() {
        return detalleList.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        CategoriaReporte reporte = detalleList.get(row);
        switch (column) {
            case 0:
                return null;
            case 1:
                return reporte.getDescripcion();
            case 2:
                return reporte.isSelected();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 2 && dataobject != null) {
            CategoriaReporte reporte = detalleList.get(row);
            GrupoUsuarios grupo = (GrupoUsuarios) dataobject.getObject();
            boolean selected = (Boolean) value;
            reporte.setSelected(selected);
            // The string is rebuilt from every ticked row, so it always matches the checkboxes
            // currently shown.
            String reportes = getReportes();
            grupo.setReportes(reportes);
            dataobject.setState(DataState.UPDATE);
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void cargarDatos() {
        clearData();
        gruposList = new ArrayList<GrupoUsuarios>();
    }

    @Override
    public void Save() {
        for (GrupoUsuarios grupo : gruposList) {
            // Save calls edit for each group in gruposList, even one whose reportes never changed.
            if (grupo.getReportes() != null && grupo.getReportes().isEmpty()) {
                grupo.setReportes(null);
            }
            DBM.getJpaController(GrupoUsuarios.class).edit(grupo);
        }
    }

    @Override
    public void addRow(Object object, DataState state, String filtro) {
    }

    @Override
    public void removeRow(int row) {
    }

    public void changeRow(StructTable object) {
        dataobject = object;
        GrupoUsuarios grupo = (GrupoUsuarios) dataobject.getObject();
        boolean flag = false;
        for (GrupoUsuarios grupous : gruposList) {
            // Groups are deduplicated with equals, so each group is saved once.
            if (grupous.equals(grupo)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            gruposList.add(grupo);
        }
        ReportesList reportes = new ReportesList();
        reportes.setReportesGrupo(grupo);
        List<String> reportlist = new ArrayList<String>();
        for (CategoriaReporte categoria : reportes.getCategoriasList()) {
            for (CategoriaReporte reporte : categoria.getReportesList()) {
                // Entries are built with the same "category.report" pattern as the row
                // descriptions, so the comparison below is plain string equality.
                reportlist.add(categoria.getDescripcion() + "." + reporte.getDescripcion());
            }
        }

        for (CategoriaReporte categoria : detalleList) {
            categoria.setSelected(false);
            for (int index = 0; index < reportlist.size(); index++) {
                if (categoria.getDescripcion().equals(reportlist.get(index))) {
                    categoria.setSelected(true);
                    // Setting the index to the size ends the inner loop after the first match.
                    index = reportlist.size();
                }
            }
        }
        fireTableDataChanged();
    }

    private void obtenerPermisos() {
        detalleList = new ArrayList<CategoriaReporte>();
        ReportesList reporteslist = new ReportesList();
        List<CategoriaReporte> datalist = reporteslist.getDataList();
        for (CategoriaReporte categoria : datalist) {
            if (categoria.getReportesList() != null) {
                for (CategoriaReporte reporte : categoria.getReportesList()) {
                    // For example, category Ventas with report Diario gives the row
                    // "Ventas.Diario", carrying the category's codigo and the report's value.
                    detalleList.add(new CategoriaReporte(categoria.getDescripcion() + "."
                            + reporte.getDescripcion(), categoria.getCodigo(), reporte.getValue()));
                }
            }
        }
    }

    public List<CategoriaReporte> getPermisosList() {
        return detalleList;
    }

    // builds "codigoValor" entries, one per category, summing the values of the selected reports
    private String getReportes() {
        String reportes = "";
        String codigo = "";
        int value = 0;
        for (CategoriaReporte reporte : detalleList) {
            if (reporte.isSelected()) {
                // Values of the same codigo merge only while their rows are adjacent. For example,
                // ticked rows A(1), A(2), B(4) yield "A3," when B is reached, then "B4" at the
                // end, giving "A3,B4". A codigo that reappears later gets a second entry.
                if (!codigo.isEmpty() && !reporte.getCodigo().equals(codigo)) {
                    reportes += codigo + value + ",";
                    value = 0;
                }
                value += reporte.getValue();
                codigo = reporte.getCodigo();
            }
        }
        // The last codigo is written only if its summed value is above zero, and no selection at
        // all returns the empty string.
        if (value > 0) {
            reportes += codigo + value;
        }
        return reportes;
    }
}
