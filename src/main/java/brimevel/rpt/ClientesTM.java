/*
 * Lists every client whose estado is HABILITADO, ordered by name, as a read-only table of nine
 * columns. cargarDatos replaces the list with the query result. getValueAt maps each Clientes to
 * code, NIT, name, contact, phone, e-mail, address, locality and credit days.
 */
package brimevel.rpt;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.table.AbstractTableModel;

import nescer.table.enu.TipoEstado;

import brimevel.com.DBM;
import brimevel.ent.Clientes;

public class ClientesTM extends AbstractTableModel {
    protected String[] columnNames = new String[9];
    /**
     * This is null until cargarDatos runs, and getRowCount reports no rows until then.
     */
    List<Clientes> clientesList;
    
    public ClientesTM () {
        this.columnNames[0] = "Codigo";
        this.columnNames[1] = "NIT";
        this.columnNames[2] = "Nombre";
        this.columnNames[3] = "Contacto";
        this.columnNames[4] = "Telefono";
        this.columnNames[5] = "E-mail";
        this.columnNames[6] = "Direccion";
        this.columnNames[7] = "Localidad";
        this.columnNames[8] = "Dias Credito";
    }
    
    @Override
    public String getColumnName(int column) {
        // Negative indexes return an empty name instead of indexing the array.
        if (column>=0) {
            return columnNames[column];
        } else {
            return "";
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    @Override
    public Class getColumnClass(int column) {
        // Only the credit-days column is typed Integer, so the table renders it as a number; every
        // other column is text.
        switch(column) {
            case 8:
                return Integer.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        Clientes cliente = clientesList.get(row);
        switch(column) {
            case 0:
                return cliente.getCodigo();
            case 1:
                return cliente.getNit();
            case 2:
                return cliente.getNombre();
            case 3:
                // The Contacto column is filled from getEmpresa.
                return cliente.getEmpresa();
            case 4:
                return cliente.getTelefono();
            case 5:
                return cliente.getEmail();
            case 6:
                return cliente.getDireccion();
            case 7:
                // A client without a locality shows an empty cell.
                if (cliente.getLocalidad()!=null) {
                    return cliente.getLocalidad().getDescripcion();
                } else {
                    return null;
                }
            case 8:
                return cliente.getDiasCredito();
            default:
                return null;
        }
    }
    
    /**
     * Edits are ignored; isCellEditable reports every cell as read-only.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
    }
    
    @Override
    public int getRowCount() {
        return clientesList == null ? 0 : clientesList.size();
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public void cargarDatos() {
        // Each load opens its own EntityManager and always closes it in finally.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Query qr;
        try {
            // Filtering on the value of HABILITADO leaves out clients in any other state.
            qr = em.createQuery("SELECT c FROM Clientes c WHERE c.estado = :estado ORDER BY c.nombre",Clientes.class);
            qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
            // On failure the previous list stays, or null before the first load, and the error is
            // only logged.
            clientesList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(ClientesTM.class.getName()).log(Level.SEVERE, null, ex);
        }finally {
            em.close();
        }
    }
}
