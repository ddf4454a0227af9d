/*
 * Lists the cheques (bank movements) of one cash operation, one editable row per cheque, and lets
 * the user fill in each cheque through a dialog. Each row wraps a MovBanco, and the values shown
 * and edited are read from and written straight into it. `cargarDatos` reloads the saved cheques
 * of an operation. `inicializarDatos` starts a new entry: it sets the default state, type, date
 * and description, then adds one blank row. The payee name and the remaining balance set from
 * outside only fill in a cheque's blank fields when its "Mostrar..." button is pressed.
 */
package brimevel.tbm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Bancos;
import brimevel.ent.MovBanco;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoMovBanco;
import brimevel.frm.DocPagoForm;

public class ChequesTableModel extends DynamicTableModel {
    
    /**
     * Default payee name, copied into a cheque only when the cheque's own name is still null as
     * its dialog opens.
     */
    private String nombre;
    /**
     * Passed to `inicializarDatos` as the "descripcion" parameter field, so set it before that
     * call.
     */
    private String descripcion;
    /**
     * Default amount, copied into a cheque only when its `egreso` is exactly 0 as its dialog
     * opens.
     */
    private double saldo;
    
    public ChequesTableModel() {
        
        setVarList(MovBanco.class, DBM.getDataBaseManager(), false);
        columnNames = new String[4];
        columnNames[0] = "Cuenta";
        columnNames[1] = "Numero";
        columnNames[2] = "Monto";
        columnNames[3] = "Detalle";
        
        // The titles share the same array as the names, so changing one changes both.
        columnTitles = columnNames;
        
        nombre = "";
        descripcion = null;
        saldo = 0;
        
        // The key is the embedded `idmovbancopk`, whose `orden` part also sets the row order in
        // `cargarDatos`.
        setIdKey("idmovbancopk");
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        
        // Only the account column can be edited in place; number and amount change only through
        // the dialog behind column 3.
        return !isReadOnly() && column == 0;
    }
    
    @Override
    public Class getColumnClass(int column) {
        
        switch (column) {
            case 0:
                return String.class;
            case 1:
                return Long.class;
            case 2:
                return Double.class;
            case 3:
                return JButton.class;
            default:
                return String.class;
        }
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        
        // The row must lie within `dataList`, and its object must be a MovBanco.
        final MovBanco cheque = (MovBanco) ((StructTable) dataList.get(row)).getObject();
        
        switch (column) {
            case 0:
                return cheque.getCuenta();
            case 1:
                return cheque.getNumero();
            case 2:
                return cheque.getEgreso();
            case 3:
                // A new button and listener are built on every call, and each captures this row's
                // cheque and row index.
                JButton btnShow = new JButton("Mostrar...");
                btnShow.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        
                        // Unless the model is read-only, the dialog always opens; in read-only
                        // mode it opens only for a cheque already linked to an operation.
                        if (!isReadOnly() || (isReadOnly() && cheque.getIdmovbanco().getIdoperacion() != null)) {
                            
                            if (cheque.getCuenta() != null) {
                                
                                DocPagoForm chequeform = new DocPagoForm(null, true);
                                
                                // The defaults are written into the row's own entity before the
                                // form sees it, so they stay on the cheque even if the form
                                // returns nothing.
                                if (cheque.getNombre() == null) {
                                    cheque.setNombre(nombre);
                                }
                                
                                if (cheque.getEgreso() == 0) {
                                    cheque.setEgreso(saldo);
                                }
                                
                                // The copy-back below runs only after `setVisible(true)` returns.
                                chequeform.setCheque(cheque);
                                chequeform.setLocationRelativeTo(null);
                                chequeform.setVisible(true);
                                
                                // Values are copied back only when the form returns a cheque that
                                // has no operation yet; a cheque already saved against an
                                // operation is only shown.
                                if (chequeform.getCheque() != null && chequeform.getCheque().getIdmovbanco().getIdoperacion() == null) {
                                    
                                    cheque.setCuenta(chequeform.getCheque().getCuenta());
                                    cheque.setDescripcion(chequeform.getCheque().getDescripcion());
                                    cheque.setEgreso(chequeform.getCheque().getEgreso());
                                    cheque.setFecha(chequeform.getCheque().getFecha());
                                    cheque.setNombre(chequeform.getCheque().getNombre());
                                    cheque.setNumero(chequeform.getCheque().getNumero());
                                    
                                    // Columns 0 to 2 display account, number and amount, the
                                    // copied fields that are visible in the table.
                                    fireTableCellUpdated(row, 0);
                                    fireTableCellUpdated(row, 1);
                                    fireTableCellUpdated(row, 2);
                                }
                                chequeform.dispose();
                                
                            } else {
                                JOptionPane.showMessageDialog(null, "Debe seleccionar una cuenta.", "Cheque", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                });
                return btnShow;
        }
        return null;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        
        MovBanco cheque = (MovBanco) ((StructTable) dataList.get(row)).getObject();
        switch (column) {
            case 0:
                // The editor must supply a Bancos for column 0, and the row is then flagged as
                // updated.
                cheque.setCuenta((Bancos) value);
                setUpdate(row);
                break;
            default:
                // Every other column is ignored, and no update event is fired for it.
                return;
        }
        fireTableCellUpdated(row, column);
    }
    
    public void cargarDatos(OperacionesCaja operacion) {
        
        // The old rows are cleared first, so a failed query leaves the table empty rather than
        // stale.
        clearData();
        
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        List<MovBanco> chequeslist;
        Query qr;
        
        try {
            
            // This manager was just created, so clearing it only ensures the results come straight
            // from the database.
            em.clear();
            
            qr = em.createQuery("SELECT m FROM MovBanco m "
                    + "WHERE m.idoperacion = :operacion ORDER BY m.idmovbancopk.orden", MovBanco.class);
            qr.setParameter("operacion", operacion);
            
            chequeslist = qr.getResultList();
            
            for (MovBanco cheque : chequeslist) {
                
                // Loaded cheques are added as NONE, so they count as unchanged until edited.
                addRow(cheque, DataState.NONE);
            }
            
        } catch (Exception ex) {
            // A failure is only logged, and any rows already added stay in the table.
            Logger.getLogger(ChequesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
    
    public void inicializarDatos() {
        
        clearData();
        
        // The defaults are set before the blank row is added: state EN_COBRO, type CHEQUE, the
        // system date, and the description held by this model.
        setParameterField("estado", TipoEstadoDoc.EN_COBRO.getValue());
        setParameterField("tipo", TipoMovBanco.CHEQUE.getValue());
        setParameterField("fecha", Sistema.getInstance().getDate());
        setParameterField("descripcion", descripcion);
        
        addRow(new MovBanco(), DataState.EMPTY);
    }
    
    public double getMonto() {
        
        // Adds `egreso` over every row in the data list. For example, cheques of 100 and 50.5 give
        // 150.5, and a blank row whose amount is 0 adds nothing.
        double monto = 0;
        List<MovBanco> chequeslist = getDataList();
        
        for (MovBanco cheque : chequeslist) {
            monto += cheque.getEgreso();
        }
        return monto;
    }
    
    //<editor-fold defaultstate="collapsed" desc="Métodos de la Clase">
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
    
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
    
    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }
    //</editor-fold>
}
