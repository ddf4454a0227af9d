/*
 * Builds an eight-column form for a sale's extra data fields. Row 0 holds the observations text
 * across seven columns, and each enabled sales-group DatosVarios definition gets a label/value
 * pair, four pairs per row. Values live in DatosOperacion entries in datosList, found through the
 * definition id stored in each data cell, while the observations live in their own field.
 * cargarDatos loads a sale's saved entries and appends blank ones for any definition it lacks, and
 * clearData replaces the list with fresh blank entries. Client-type fields store the client id as
 * the value and its display text as a temporary value.
 */
package brimevel.spm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Clientes;
import brimevel.ent.DatosOperacion;
import brimevel.ent.DatosVarios;
import brimevel.ent.Ventas;
import brimevel.enu.TipoDatos;
import brimevel.enu.TipoGrupo;
import brimevel.tbm.SearchClientesTableModel;

public class DatosVentaSpanModel extends SpanModel {

    /**
     * One entry per field. Cells find their entry by definition id, so the list order does not
     * have to match the layout.
     */
    List<DatosOperacion> datosList;
    String observaciones;

    /**
     * Row count fixed by the constructor's layout, counting row 0 and any padded last row.
     */
    int rows;

    public DatosVentaSpanModel() {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6", "Col7", "Col8"},
                DatosVarios.class);
        addToLabelMap(0, 0, " Observaciones:");
        addToDataMap(0, 1, "observaciones");
        addToSpanMap(0, 1, 7);

        // Labels and client editors are placed in this list's order (by orden). Rows start at 1
        // because row 0 holds the observations.
        datosList = getDatosVarios();
        int row = 1;
        int col = 0;
        cellEditor = new SpanCellEditor();
        for (DatosOperacion dato : datosList) {
            addToLabelMap(row, col, " " + dato.getDato().getDescripcion() + ":");
            addToDataMap(row, col + 1, dato.getDato().getIddato().toString());
            if (dato.getDato().getTipo() == TipoDatos.CLIENTES) {
                SearchClientesTableModel modeloClientes = new SearchClientesTableModel();
                SearchCellEditor editorc = new SearchCellEditor(modeloClientes, 1, Sistema.getInstance().isAsterisco());
                modeloClientes.cargarDatos();
                editorc.setCenter(true);
                editorc.setSize(800, 200);
                cellEditor.setEditor(row, col + 1, editorc);
            }
            col += 2;
            // Pairs occupy columns 0-1, 2-3, 4-5 and 6-7. After the fourth pair col reaches 8 and
            // wraps to the next row.
            if (col > 7) {
                row++;
                col = 0;
            }
        }
        // col is always even here, so this pads a partly filled last row with an empty label
        // spanning the rest. Example: five fields fill row 1 and put one pair at (2,0), leaving
        // col 2. The filler at (2,2) spans 6 columns and rows becomes 3.
        if (col > 0 && col < 7) {
            addToLabelMap(row, col, "");
            addToSpanMap(row, col, 8 - col);
            row++;
        }
        rows = row;
        // The overridden clearData would query the definitions again and replace datosList; the
        // super call only resets the base state.
        super.clearData();
        observaciones = null;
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
            case "observaciones":
                return observaciones;
            default:
                break;
        }
        // Any other data key was written by the constructor as a definition id, so it parses as an
        // int.
        int id = Integer.parseInt(getDataMap(row, column));
        for (DatosOperacion asignacion : datosList) {
            if (asignacion.getDato().getIddato() == id) {
                // Client fields show the stored display text, not the stored id.
                if (asignacion.getDato().getTipo() == TipoDatos.CLIENTES) {
                    return asignacion.getValorTemp();
                }
                return asignacion.getValor();
            }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "observaciones":
                    observaciones = value.toString();
                    break;
                default:
                    int id = Integer.parseInt(getDataMap(row, column));
                    for (DatosOperacion asignacion : datosList) {
                        if (asignacion.getDato().getIddato() == id) {
                            // A selected client stores its id for saving and its text for display,
                            // while other values are stored as trimmed text. Only the first entry
                            // with the matching id is updated.
                            if (value instanceof Clientes) {
                                Clientes cliente = (Clientes) value;
                                asignacion.setValor(cliente.getIdcliente().toString());
                                asignacion.setValorTemp(cliente.toString());
                            } else {
                                asignacion.setValor(value.toString().trim());
                            }
                            break;
                        }
                    }   break;
            }
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        observaciones = null;
        // Fresh blank entries replace any entries loaded by cargarDatos.
        datosList = getDatosVarios();
    }

    public String getModelName() {
        return "DatosVariosV";
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public List<DatosOperacion> getDatosList() {
        return datosList;
    }

    public void setDatosList(List<DatosOperacion> datoslist) {
        this.datosList = datoslist;
    }

    /**
     * Replaces datosList with the sale's saved entries, ordered by definition orden. It then
     * appends a blank entry for every enabled definition whose description matches none of them,
     * ignoring case. Saved client fields get their display text rebuilt from the stored id, and a
     * blank id or an unknown client leaves it unset. Errors are logged and leave whatever state
     * had been reached.
     */
    public void cargarDatos(Ventas venta) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            super.clearData();
            qr = em.createQuery(
                    "SELECT d FROM DatosOperacion d WHERE d.idoperacion = :venta ORDER BY d.iddato.orden",
                    DatosOperacion.class);
            qr.setParameter("venta", venta);
            datosList = qr.getResultList();
            List<DatosOperacion> templist = getDatosVarios();
            for (DatosOperacion dato : templist) {
                boolean flag = false;
                for (DatosOperacion datovn : datosList) {
                    if (dato.getDato().getDescripcion().equalsIgnoreCase(datovn.getDato().getDescripcion())) {
                        if (datovn.getDato().getTipo() == TipoDatos.CLIENTES) {
                            String valorCli = datovn.getValor();
                            if (valorCli != null && !valorCli.trim().isEmpty()) {
                                int idcli = Integer.parseInt(valorCli.trim());
                                Clientes cliente = em.find(Clientes.class, idcli);
                                if (cliente != null) {
                                    datovn.setValorTemp(cliente.toString());
                                }
                            }
                        }
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    datosList.add(dato);
                }
            }
            // Set only after the list is built, so a failure above keeps the previous
            // observations.
            observaciones = venta.getObservaciones();
        } catch (Exception ex) {
            Logger.getLogger(DatosVentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Builds one blank DatosOperacion (value "") per enabled sales-group definition, in orden. If
     * the query fails, the error is logged and an empty list is returned.
     */
    private List<DatosOperacion> getDatosVarios() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        List<DatosOperacion> datoslist = new ArrayList<>();
        try {
            Query qr;
            qr = em.createQuery(
                    "SELECT d FROM DatosVarios d WHERE d.grupo = :grupo AND d.estado = :estado ORDER BY d.orden",
                    DatosVarios.class);
            qr.setParameter("grupo", TipoGrupo.VENTAS.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<DatosVarios> resultlist = qr.getResultList();
            for (DatosVarios dato : resultlist) {
                DatosOperacion asignacion = new DatosOperacion();
                asignacion.setDato(dato);
                asignacion.setValor("");
                datoslist.add(asignacion);
            }
        } catch (Exception ex) {
            Logger.getLogger(DatosVentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return datoslist;
    }

}
