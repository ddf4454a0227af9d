/*
 * Edits a cash operation (OperacionesCaja), which is the SpanModel's current object, in a
 * three-row span table. A Gastos selection is kept in this model and never written to the
 * operation. The constructor lays out label, data and span cells, builds the per-cell editors from
 * the database and the session, and then resets the data. getValueAt and setValueAt route each
 * data cell through its key from the data map to the matching property. Choosing a document also
 * copies its correlativo into the number. The gasto cell is mapped only in the EGRESO layout.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Cajas;
import brimevel.ent.Documentos;
import brimevel.ent.Gastos;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoPago;
import brimevel.tbm.SearchGastosTableModel;

public final class OperacionCajaSpanModel extends SpanModel {

    /**
     * Row count reported by getRowCount; the constructor sets it to 3.
     */
    protected int rows;
    /**
     * Selected expense, held only in this model; clearData resets it to null and getGasto exposes
     * it.
     */
    protected Gastos gasto;
    /**
     * Search model behind the gasto editor; setCellEditor loads its data.
     */
    protected SearchGastosTableModel modeloGastos;

    public OperacionCajaSpanModel(String[] nomcols, Class aClass) {
        super(nomcols, aClass);
    }

    /**
     * Row 1 depends on tipo. EGRESO adds a "gasto" cell at column 3 and a blank label at column 4
     * spanning 2 columns. Any other tipo puts a blank label at column 2 spanning the 4 columns
     * from 2 to 5.
     */
    public OperacionCajaSpanModel(TipoPago tipo) {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6"}, OperacionesCaja.class);
        addToLabelMap(0, 0, " Documento:");
        addToDataMap(0, 1, "documento");
        addToDataMap(0, 2, "numero");
        addToLabelMap(0, 3, "");
        addToLabelMap(0, 4, " Fecha:");
        addToDataMap(0, 5, "fecha");
        addToLabelMap(1, 0, " Caja:");
        addToDataMap(1, 1, "caja");
        if (tipo == TipoPago.EGRESO) {
            addToLabelMap(1, 2, " Gasto:");
            addToDataMap(1, 3, "gasto");
            addToLabelMap(1, 4, "");
            addToSpanMap(1, 4, 2);
        } else {
            addToLabelMap(1, 2, "");
            addToSpanMap(1, 2, 4);
        }
        addToLabelMap(2, 0, " Descripción:");
        addToDataMap(2, 1, "descripcion");
        // The description spans columns 1–3, and the blank label at column 4 covers the last two
        // columns, so every row fills six columns.
        addToSpanMap(2, 1, 3);
        addToLabelMap(2, 4, "");
        addToSpanMap(2, 4, 2);
        rows = 3;
        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Label cells are answered first; a cell with no data key returns null.
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null) {
            return null;
        }
        switch (dato) {
            // Entity cells are shown as text: the document through toString, and the caja and
            // gasto through their descripcion.
            case "documento":
                if (getOperacion().getDocumento() != null) {
                    return getOperacion().getDocumento().toString();
                }
                return null;
            case "numero":
                return getOperacion().getNumero();
            case "caja":
                if (getOperacion().getCaja() != null) {
                    return getOperacion().getCaja().getDescripcion();
                }
                return null;
            case "fecha":
                return getOperacion().getFecha();
            case "gasto":
                if (gasto != null) {
                    return gasto.getDescripcion();
                }
                return null;
            case "descripcion":
                return getOperacion().getDescripcion();
            default:
                return null;
        }
    }

    /**
     * Each key expects a specific value type: Documentos, Cajas, Gastos or Date. The numero is
     * parsed with Long.parseLong, so text that is not numeric throws NumberFormatException. Cells
     * without a data key are ignored and fire no event.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = getDataMap(row, column);
        if (dato != null) {
            switch (dato) {
                case "documento":
                    // Besides setting the document, this overwrites the numero with the document's
                    // correlativo. A null value changes nothing.
                    setDocumento((Documentos) value);
                    break;
                case "numero":
                    getOperacion().setNumero(Long.parseLong(value.toString()));
                    break;
                case "descripcion":
                    getOperacion().setDescripcion(value.toString());
                    break;
                case "caja":
                    getOperacion().setCaja((Cajas) value);
                    break;
                case "gasto":
                    gasto = (Gastos) value;
                    break;
                case "fecha":
                    getOperacion().setFecha((Date) value);
                    break;
                default:
                    break;
            }
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * After the superclass reset, this drops the gasto, stamps the system date from Sistema and
     * sets the state to OPERADO.
     */
    @Override
    public void clearData() {
        super.clearData();
        gasto = null;
        Date date = Sistema.getInstance().getDate();
        getOperacion().setFecha(date);
        getOperacion().setEstado(TipoEstadoOpe.OPERADO);
    }

    @Override
    public String getModelName() {
        return "DatosOperacion";
    }

    public OperacionesCaja getOperacion() {
        return (OperacionesCaja) super.getObject();
    }

    public void setOperacion(OperacionesCaja operacion) {
        super.setObject(operacion);
    }

    public Gastos getGasto() {
        return gasto;
    }

    public void setGasto(Gastos gasto) {
        this.gasto = gasto;
    }

    public void cambiarEtiqueta(int row, int col, String label) {
        setLabelMap(row, col, label);
    }

    public void cambiarID(int row, int col, String iddato) {
        setDataMap(row, col, iddato);
    }

    /**
     * Creates a new SpanCellEditor on every call. The document combo lists enabled CAJA documents
     * ordered by description. If any step throws, the exception is logged and the editors after
     * that step are not installed. The entity manager is closed in finally.
     */
    @Override
    public void setCellEditor() {
        cellEditor = new SpanCellEditor();
        modeloGastos = new SearchGastosTableModel();
        modeloGastos.cargarDatos();
        EntityManager em = null;
        try {
            em = DBM.getEntityManagerFactory().createEntityManager();
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
            qr.setParameter("tipo", TipoDocumento.CAJA.getValue());
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            List<Documentos> resultlist = qr.getResultList();
            JComboBox<Documentos> combod = new JComboBox<>();
            for (Documentos documento : resultlist) {
                combod.addItem(documento);
            }
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combod));
            // Without a session caja list, no combo is installed for cell (1,1).
            if (Sesion.getInstance().getCajas() != null) {
                JComboBox<Cajas> combo = new JComboBox<>();
                List<Cajas> cajaslist = Sesion.getInstance().getCajas();
                for (Cajas caja : cajaslist) {
                    combo.addItem(caja);
                }
                cellEditor.setEditor(1, 1, new DefaultCellEditor(combo));
            }
            cellEditor.setEditor(0, 5, new JDateChooserCellEditor());//fecha
            cellEditor.setEditor(1, 3, new SearchCellEditor(modeloGastos));//gasto
        } catch (Exception ex) {
            Logger.getLogger(OperacionCajaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    private void setDocumento(Documentos documento) {
        setDocumento(documento, null);
    }

    /**
     * An explicit numero wins; otherwise the document's correlativo is used. For example,
     * correlativo 15 with numero null stores 15. The document cell (0,1) and number cell (0,2) are
     * then refreshed.
     */
    private void setDocumento(Documentos documento, Long numero) {
        if (documento != null) {
            getOperacion().setDocumento(documento);
            if (numero != null) {
                getOperacion().setNumero(numero);
            } else {
                getOperacion().setNumero(documento.getCorrelativo());
            }
            fireTableCellUpdated(0, 1);
            fireTableCellUpdated(0, 2);
        }
    }
}
