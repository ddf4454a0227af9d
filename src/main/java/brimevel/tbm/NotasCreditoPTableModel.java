/*
 * Backs a Swing table of supplier credit notes, where each row is a StructTable wrapping one
 * NotasCreditoP, shown as document, supplier name, amount and remarks. Rows start either as one
 * blank entry row, from cargarDatos() or inicializarDatos(), or as the notes paid through one
 * supplier account movement. Those notes are found via the caja movements of the same operation
 * and orden. setValueAt picks a note for a row, refusing duplicates, and sets the amount to debit,
 * which getMonto then adds up over all rows.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.MovCuentaP;
import brimevel.ent.NotasCreditoP;
import brimevel.enu.TipoEstadoDoc;

public class NotasCreditoPTableModel extends DynamicTableModel {

    public NotasCreditoPTableModel (){
        // The model's rows are NotasCreditoP objects, keyed by iddocpago.
        this.setVarList(NotasCreditoP.class, DBM.getDataBaseManager(), false);
        this.columnNames = new String[4];
        this.columnNames[0] = "Documento";
        this.columnNames[1] = "Proveedor";
        this.columnNames[2] = "Monto";
        this.columnNames[3] = "Observaciones";
        this.columnTitles = columnNames;
        this.setIdKey("iddocpago");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every column except Proveedor and Observaciones passes this test. Only columns 0 and 2
        // are stored by setValueAt.
        return !this.isReadOnly()&&(column != 1)&&(column != 3);
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column){
            case 2:
                return Double.class;
            case 4:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        NotasCreditoP nota = (NotasCreditoP)((StructTable)dataList.get(row)).getObject();
        switch (column) {
            case 0:
                // A blank entry row has no iddocpago, so the document cell stays empty until a
                // note is chosen.
                if (nota.getIddocpago()!=null)
                    return nota;
                else
                    return null;
            case 1:
                if (nota.getProveedor()!=null)
                    return nota.getProveedor().getNombre();
                else
                    return null;
            case 2:
                return nota.getMontoDebitar();
            case 3:
                return nota.getDescripcion();
            case 4:
                return nota.isSelect();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        NotasCreditoP nota = (NotasCreditoP)((StructTable)dataList.get(row)).getObject();
        switch (column) {
            case 0:
                // Every row is compared, the edited one included, so re-choosing the note already
                // on this row also shows the warning and changes nothing.
                for (int index = 0; index< dataList.size();index++ ){
                    if (((StructTable)dataList.get(index)).getObject().equals(value)){
                        JOptionPane.showMessageDialog(null, "Ya se agrego la Nota de Crédito", "Nota de Crédito",JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }
                ((StructTable)dataList.get(row)).setObject(value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case 2:
                // Any value whose toString is a number is accepted; other text throws
                // NumberFormatException.
                double monto = Double.parseDouble(value.toString());
                // An amount above the note's balance is ignored silently: with saldo 200, entering
                // 250 keeps the old montoDebitar and fires no update.
                if (monto <= nota.getSaldo()) {
                    nota.setMontoDebitar(monto);
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }
                break;
            case 4:
                nota.setSelect((Boolean)value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            default:
                break;
        }
    }

    @Override
    public void cargarDatos(){
        clearData();
        // A single blank NotasCreditoP marked EMPTY is the row in which a note is chosen.
        addRow(new NotasCreditoP(),DataState.EMPTY);
    }

    public void cargarDatos(MovCuentaP movcuenta){
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try{
            em.clear();
            // A payment's notes are the documents of its caja movements, which share the
            // operation and orden of the account movement.
            Query qr = em.createQuery("SELECT c.iddocpago FROM MovCaja c WHERE c.idoperacion = :operacion AND c.idmovcajapk.orden = :orden AND TYPE(c.iddocpago) = :type");
            qr.setParameter("operacion", movcuenta.getOperacion());
            qr.setParameter("orden", movcuenta.getOrden());
            qr.setParameter("type", NotasCreditoP.class);
            // The notes are added as stored and marked NONE; montoDebitar is not set here, so each
            // keeps whatever value the loaded entity holds.
            List<NotasCreditoP> notaslist = qr.getResultList();
            for (NotasCreditoP nota : notaslist){
                addRow(nota, DataState.NONE);
            }
        }catch(Exception ex){
            Logger.getLogger(NotasCreditoPTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }

    public void inicializarDatos(){
        clearData();
        // Before the blank row is added, the model's estado parameter takes the EN_COBRO value and
        // fecha takes the current system date.
        this.setParameterField("estado", TipoEstadoDoc.EN_COBRO.getValue());
        this.setParameterField("fecha", Sistema.getInstance().getDate());
        addRow(new NotasCreditoP(),DataState.EMPTY);
    }

    /**
     * Adds montoDebitar over every row, with no check of selection: two notes of 30 and 45 give
     * 75.
     */
    public Double getMonto(){
        Double monto = 0d;
        List<NotasCreditoP> notaslist = this.getDataList();
        for (NotasCreditoP nota : notaslist){
            monto = monto + nota.getMontoDebitar();
        }
        return monto;
    }
}
