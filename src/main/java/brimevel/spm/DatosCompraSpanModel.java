/*
 * Drives a purchase's extra-data grid of 8 columns. Row 0 holds a free-text observations cell
 * spanning 7 columns, and the following rows place the enabled purchase fields (DatosVarios of
 * group COMPRAS) as label/value pairs, four pairs per row. The layout is fixed in the constructor
 * from the fields enabled at that moment. Each value cell's key is the field id as a string, and
 * getValueAt and setValueAt find the matching DatosOperacion in datosList by that id. cargarDatos
 * swaps in a purchase's stored values and appends enabled fields it lacks.
 */
package brimevel.spm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;

import brimevel.com.DBM;
import brimevel.ent.Compras;
import brimevel.ent.DatosOperacion;
import brimevel.ent.DatosVarios;
import brimevel.enu.TipoGrupo;

public class DatosCompraSpanModel extends SpanModel {

    /**
     * One entry per field with its current value; replaced by clearData and cargarDatos.
     */
    List<DatosOperacion> datosList;
    String observaciones;
    /**
     * Row count computed once by the layout loop; getRowCount returns it.
     */
    int rows;

    public DatosCompraSpanModel() {

        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8"}, DatosVarios.class);

        addToLabelMap(0, 0, " Observaciones:");
        addToDataMap(0, 1, "observaciones");
        addToSpanMap(0, 1, 7);

        datosList = this.getDatosVarios();

        // Example: 5 fields fill four pairs across row 1. The fifth pair goes to row 2, columns 0
        // and 1, leaving col at 2. A blank filler then spans columns 2 to 7, and rows becomes 3.
        // With no fields, rows stays 1.
        int row = 1;
        int col = 0;

        //agregar los campos para los datosVarios
        for (DatosOperacion dato : datosList) {
            addToLabelMap(row, col, " " + dato.getDato().getDescripcion() + ":");
            addToDataMap(row, col + 1, dato.getDato().getIddato().toString());
            col += 2;
            if (col > 7) {
                row++;
                col = 0;
            }
        }
        if (col > 0 && col < 7) {
            addToLabelMap(row, col, "");
            addToSpanMap(row, col, (8 - col));
            row++;
        }
        rows = row;

        //CellEditor
        this.setCellEditor();
        // Uses the base clear only, since this class's clearData would query the fields again.
        super.clearData();

        //Adicionales
        this.observaciones = null;
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }

        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        switch (dato) {
            //Adicionales
            case "observaciones":
                return observaciones;
            //DatosVarios
            default:
                // Any key other than observaciones is a field id. The first entry whose id matches
                // gives the value, and null is returned when none matches.
                int id = Integer.parseInt(getDataMap(row, column));
                for (DatosOperacion asignacion : this.datosList) {
                    if (asignacion.getDato().getIddato() == id) {
                        return asignacion.getValor();
                    }
                }
                break;
        }

        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                //Adicionales
                case "observaciones":
                    // Stored as text without trimming, unlike the field values below.
                    observaciones = value.toString();
                    break;
                //DatosVarios
                default:
                    int id = Integer.parseInt(getDataMap(row, column));
                    for (DatosOperacion asignacion : this.datosList) {
                        if (asignacion.getDato().getIddato() == id) {
                            // Only the first entry with the matching id is updated, with
                            // surrounding spaces removed.
                            asignacion.setValor(value.toString().trim());
                            break;
                        }
                    }
                    break;
            }

            this.fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData() {
        // Resets every value to an empty string by rebuilding the list from the enabled fields;
        // the grid layout is not rebuilt.
        super.clearData();

        //Adicionales
        this.observaciones = null;
        //DatosVarios
        this.datosList = this.getDatosVarios();
    }

    /**
     * Get [String]observaciones.
     *
     * @return value of [String]observaciones
     */
    public String getObservaciones() {
        return observaciones;
    }

    /**
     * Set the value of [String]observaciones.
     *
     * @param observaciones new value of [String]observaciones
     */
    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    /**
     * Get [List<DatosOperacion>]datoslist.
     *
     * @return value of [List<DatosOperacion>]datoslist
     */
    public List<DatosOperacion> getDatosList() {
        return datosList;
    }

    /**
     * Set the value of [List<DatosOperacion>]datoslist.
     *
     * @param datoslist new value of [List<DatosOperacion>]datoslist
     */
    public void setDatosList(List<DatosOperacion> datoslist) {
        this.datosList = datoslist;
    }

    /**
     * Loads a purchase's stored values ordered by field order. Enabled fields whose description
     * (ignoring case) is not among them are appended with empty values. Errors are logged, and the
     * entity manager is always closed.
     */
    public void cargarDatos(Compras compra) {

        super.clearData();

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {

            Query qr;
            qr = em.createQuery("SELECT d FROM DatosOperacion d WHERE d.idoperacion = :compra ORDER BY d.iddato.orden", DatosOperacion.class);
            qr.setParameter("compra", compra);
            this.datosList = qr.getResultList();

            //Verificar y agregar nuevos datosVarios que no fueron cargados a la compra
            List<DatosOperacion> templist = this.getDatosVarios();
            for (DatosOperacion dato : templist) {
                boolean flag = false;
                for (DatosOperacion datocm : datosList) {
                    if (dato.getDato().getDescripcion().equalsIgnoreCase(datocm.getDato().getDescripcion())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    datosList.add(dato);
                }
            }

            observaciones = compra.getObservaciones();

        } catch (Exception ex) {
            Logger.getLogger(DatosCompraSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }

    }

    /**
     * Builds one unsaved entry with an empty value for each enabled purchase field, in field
     * order. If the query fails, the error is logged and an empty list is returned.
     */
    private List<DatosOperacion> getDatosVarios() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        List<DatosOperacion> datoslist = new ArrayList<>();

        try {
            Query qr = em.createQuery("SELECT d FROM DatosVarios d WHERE d.grupo = :grupo AND d.estado = :estado ORDER BY d.orden", DatosVarios.class);
            qr.setParameter("grupo", TipoGrupo.COMPRAS.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<DatosVarios> resultlist = qr.getResultList();

            for (DatosVarios dato : resultlist) {
                DatosOperacion asignacion = new DatosOperacion();
                asignacion.setDato(dato);
                asignacion.setValor("");
                datoslist.add(asignacion);
            }

        } catch (Exception ex) {
            Logger.getLogger(DatosCompraSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }

        return datoslist;
    }

}
