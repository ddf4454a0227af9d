/*
 * Backs a three-row, six-column form that shows and edits a payment document held as the model's
 * object. The first row holds type, number and date, the second holds bank and amount, and
 * free-text remarks span the third. getValueAt and setValueAt cast the object to DocumentosPago
 * and handle cheques (ChequesC) separately for the type and bank cells. setCellEditor installs a
 * bank combo and a date chooser, with the combo built from the database.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicComboModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import brimevel.com.DBM;
import brimevel.ent.ChequesC;
import brimevel.ent.DocumentosPago;
import brimevel.ent.Entidades;

public class DocPagoSpanModel extends SpanModel {

    public DocPagoSpanModel(Class dClass) {
        super(new String[]{"Col1", "Col2", "Col3", "Col4", "Col5", "Col6"}, dClass);

        addToLabelMap(0, 0, " Tipo:");
        addToDataMap(0, 1, "tipo");

        addToLabelMap(0, 2, " Numero:");
        addToDataMap(0, 3, "numero");
        addToLabelMap(0, 4, " Fecha:");
        addToDataMap(0, 5, "fecha");

        addToLabelMap(1, 0, " Banco:");
        addToDataMap(1, 1, "banco");
        addToLabelMap(1, 2, " Monto:");
        addToDataMap(1, 3, "monto");

        addToLabelMap(1, 4, "");
        // The blank label fills the last two columns of row 1, so the row spans the full width.
        addToSpanMap(1, 4, 2);

        addToLabelMap(2, 0, " Observaciones:");
        addToDataMap(2, 1, "observaciones");
        // Remarks span columns 1 to 5, filling the rest of the third row.
        addToSpanMap(2, 1, 5);

        setCellRenderer();
        setCellEditor();
        clearData();
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int column) {

        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }

        String dato = (String) getDataMap(row, column);
        if (dato == null) {
            return null;
        }

        // The object set on the model must be a DocumentosPago, or this cast fails.
        DocumentosPago documento = (DocumentosPago) getObject();

        switch (dato) {
            case "fecha":
                return documento.getFecha();
            case "tipo":
                // Type is derived from the object's class, not stored; setValueAt has no case for
                // it, so edits to it go to the base model.
                if (documento instanceof ChequesC) {
                    return "CHEQUE";
                }

                return "OTRO";
            case "numero":
                return documento.getNumero();
            case "banco":
                if (documento instanceof ChequesC) {
                    if (((ChequesC) documento).getEntidad() != null) {
                        return ((ChequesC) documento).getEntidad().getDescripcion();
                    }
                }
                return null;
            case "observaciones":
                return documento.getDescripcion();
            case "monto":
                return documento.getMonto();
            default:
                return super.getValueAt(row, column);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        String dato = (String) getDataMap(row, column);
        if (dato == null) {
            return;
        }

        DocumentosPago documento = (DocumentosPago) getObject();

        switch (dato) {
            case "fecha":
                documento.setFecha((Date) value);
                fireTableRowsUpdated(row, row);
                break;
            case "numero":
                // Number and amount are parsed from the cell text, so "1500.50" becomes 1500.5 for
                // the amount; text that does not parse throws NumberFormatException to the caller.
                documento.setNumero(Long.parseLong(value.toString()));
                fireTableRowsUpdated(row, row);
                break;
            case "banco":
                // Bank is stored only on cheques; on other documents the choice is dropped.
                if (documento instanceof ChequesC) {
                    ((ChequesC) documento).setEntidad((Entidades) value);
                    fireTableRowsUpdated(row, row);
                }
                break;
            case "observaciones":
                documento.setDescripcion(value.toString());
                fireTableRowsUpdated(row, row);
                break;
            case "monto":
                documento.setMonto(Double.parseDouble(value.toString()));
                fireTableRowsUpdated(row, row);
                break;
            default:
                super.setValueAt(value, row, column);
                break;
        }

        // Every mapped cell, including those passed to the base model, ends with a cell update
        // event after any row update.
        fireTableCellUpdated(row, column);

    }

    @Override
    public void clearData() {
        super.clearData();
    }

    @Override
    public void setCellEditor() {
        this.cellEditor = new SpanCellEditor();

        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {

            // Enabled entities, ordered by description, fill the bank combo at (1,1); the date
            // chooser edits the date at (0,5).
            Query qr = em.createQuery("SELECT e FROM Entidades e WHERE e.estado = :estado ORDER BY e.descripcion", Entidades.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

            cellEditor.setEditor(1, 1, new DefaultCellEditor(new JComboBox(new DynamicComboModel(qr))));
            cellEditor.setEditor(0, 5, new JDateChooserCellEditor());

        } catch (Exception ex) {
            Logger.getLogger(DocPagoSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    public void Save() {
    }
}
