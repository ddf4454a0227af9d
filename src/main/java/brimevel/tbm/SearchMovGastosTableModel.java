/*
 * Read-only table model listing operated cash operations that have at least one MovGasto attached,
 * dated on or after a given date. It extends DynamicTableModel, whose rows are StructTable
 * wrappers, so getValueAt unwraps each row with getObject. cargarDatos(fecha) runs the query and
 * hands the result list to the superclass's cargarDatos. Save, DataValidate and setValueAt do
 * nothing beyond accepting, which keeps the model inert.
 */
package brimevel.tbm;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoEstadoOpe;

public class SearchMovGastosTableModel extends DynamicTableModel {

    public SearchMovGastosTableModel() {
        super();
        this.setVarList(OperacionesCaja.class, DBM.getDataBaseManager(), false);
        columnNames = new String[3];
        columnNames[0] = "Fecha";
        columnNames[1] = "Caja";
        columnNames[2] = "Documento";
        columnTitles = columnNames;
        this.setReadOnly(true);

    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0: return Date.class;
            case 3: return Double.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Each row is a StructTable, so the wrapper is cast first and the operation is taken out
        // of it.
        OperacionesCaja operacion = (OperacionesCaja) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0: return operacion.getFecha();
            case 1: return operacion.getCaja().getDescripcion();
            // Builds the label from the document description and the number; for example,
            // description X with number 7 gives "X No. 7".
            case 2: return operacion.getDocumento().getDescripcion() + " No. " + operacion.getNumero();
            default: return null;
        }
    }

    @Override
    public void Save() {
    }

    @Override
    public boolean DataValidate() {
        // Always accepts, since nothing is edited.
        return true;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        
    }

    /**
     * Only a lower bound: every operation from fecha onward is listed, with no upper limit.
     */
    public void cargarDatos(Date fecha) {
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            // The subquery keeps operations whose id appears in any MovGasto, so each operation is
            // listed once however many expense movements it has.
            qr = em.createQuery("SELECT o FROM OperacionesCaja o "
                        + "WHERE o.estado = :estado "
                        + "AND o.fecha >= :fecha "
                        + "AND o.idoperacion "
                        + "in (Select mg.idoperacion.idoperacion from MovGasto mg) "
                        + "ORDER by o.fecha",
                        OperacionesCaja.class);
            
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            qr.setParameter("fecha", fecha);

                List<Object> resultlist = qr.getResultList();
                // Loading the result into dataList is left to the superclass's cargarDatos;
                // nothing here clears earlier data.
                super.cargarDatos(resultlist);
        } catch (Exception ex) {
            // Errors are logged only; the entity manager is closed in finally.
            Logger.getLogger(SearchMovGastosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
}
