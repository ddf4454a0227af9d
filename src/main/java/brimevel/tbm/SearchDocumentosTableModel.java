/*
 * Read-only table model listing enabled document types, ordered by description, with each
 * document's text form and its type. cargarDatos clears the table, runs one query filtered on
 * TipoEstado.HABILITADO and replaces dataList. getValueAt reads the rows from that list.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Documentos;

public class SearchDocumentosTableModel extends ListTableModel {

    public SearchDocumentosTableModel() {
        super();
        this.setVarList(Documentos.class, DBM.getDataBaseManager());
        columnNames = new String[2];
        columnNames[0] = "Documento";
        columnNames[1] = "Tipo";
        columnTitles = columnNames;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Cells are never editable and setValueAt ignores writes, so the table cannot change the
        // loaded documents.
        return false;
    }

    @Override
    public Class getColumnClass(int column) {
        // Both columns are text.
        switch (column) {
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Documentos documento = (Documentos) dataList.get(row);
        switch (column) {
            case 0:
                // Column 0 uses the document's toString and column 1 its type's toString; any
                // other column index falls out of the switch and yields null.
                return documento.toString();
            case 1:
                return documento.getTipo().toString();
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }

    @Override
    public void cargarDatos() {
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT d FROM Documentos d WHERE d.estado = :estado ORDER BY d.descripcion", Documentos.class);
            // The enum's stored value is bound rather than the enum itself, so the comparison is
            // against the column's raw value.
            qr.setParameter("estado",TipoEstado.HABILITADO.getValue());
            dataList = qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            // Failures are logged only; because clearData ran first, the table is left empty.
            Logger.getLogger(SearchDocumentosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            em.close();
        }
    }
}
