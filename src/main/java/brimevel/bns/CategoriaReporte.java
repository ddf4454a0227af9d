package brimevel.bns;

import java.util.List;

/**
 * A report category (with its code and the mask of its reports) or a single report (with its
 * bit). toString gives the description, which ReportesForm switches on.
 */
public class CategoriaReporte {

    private String descripcion;
    private String codigo;
    private int value;
    private List<CategoriaReporte> reportesList;
    private boolean selected;

    public CategoriaReporte() {
    }

    public CategoriaReporte(String descripcion, int value) {
        this.descripcion = descripcion;
        this.value = value;
    }

    public CategoriaReporte(String descripcion, String codigo, int value) {
        this(descripcion, value);
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getValue() {
        return value;
    }

    public List<CategoriaReporte> getReportesList() {
        return reportesList;
    }

    public void setReportesList(List<CategoriaReporte> reportesList) {
        this.reportesList = reportesList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
