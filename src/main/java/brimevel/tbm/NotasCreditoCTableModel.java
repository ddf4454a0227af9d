/*
 * Backs a Swing table of payment documents, mainly customer credit notes, where each row is a
 * StructTable wrapping one DocumentosPago. The check flag, fixed in the constructor, picks the
 * layout. With it, a fifth Boolean column lets the user mark rows; without it, the document and
 * amount cells are editable instead. The cargarDatos overloads fill the rows from caja movements:
 * either the notes with balance left in a caja, or the ones used by one operation. The total
 * methods, getNotasSelect and updateSaldoNotas then read or change those same rows.
 */
package brimevel.tbm;

import java.util.ArrayList;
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
import brimevel.ent.Cajas;
import brimevel.ent.ChequesC;
import brimevel.ent.DocumentosPago;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoEstadoDoc;

public class NotasCreditoCTableModel extends DynamicTableModel {
    /**
     * When true, the model has a fifth selection column and only that column is editable; when
     * false, there are four columns and the document and amount cells are editable.
     */
    boolean check;
    // true only when the last edit was a change of the selection column
    boolean isCheck;

    public NotasCreditoCTableModel(boolean check){
        this.setVarList(DocumentosPago.class, DBM.getDataBaseManager(), false);
        this.check = check;
        isCheck = false;
        if (check){
            this.columnNames = new String[5];
            this.columnNames[4] = "Seleccion";
        }
        else{
            this.columnNames = new String[4];
        }
        this.columnNames[0] = "Documento";
        this.columnNames[1] = "Cliente";
        this.columnNames[2] = "Monto";
        this.columnNames[3] = "Observaciones";
        this.columnTitles = columnNames;
        // Rows are keyed by the iddocpago property.
        this.setIdKey("iddocpago");
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Column 4 exists only in check mode, so that test matters only there; in the other mode
        // columns 0 and 2 open for editing. Nothing is editable while the model is read-only.
        return !this.isReadOnly()&&
               ((column == 4)||(!check&&(column == 0 || column ==2)));
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column){
            case 2:
                return Double.class;
            // Boolean makes the selection column render and edit as a check box.
            case 4:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DocumentosPago docpago = (DocumentosPago)((StructTable)dataList.get(row)).getObject();
        switch (column) {
            // The cell holds the document object itself; the blank entry row added by
            // cargarDatos() has no iddocpago yet, so it shows as empty.
            case 0:
                if (docpago.getIddocpago()!=null)
                    return docpago;
                else
                    return null;
            case 1:
                if (docpago.getCliente()!=null)
                    return docpago.getCliente().getNombre();
                else
                    return null;
            case 2:
                return docpago.getMontoDebitar();
            case 3:
                return docpago.getDescripcion();
            case 4:
                return docpago.isSelect();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DocumentosPago docpago = (DocumentosPago)((StructTable)dataList.get(row)).getObject();
        isCheck = false;
        switch (column) {
            case 0:
                // The scan covers every row, the edited one included, so choosing a document
                // already in the table, even on the same row, shows the warning and leaves the row
                // unchanged.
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
                // The value is read through toString, so a Double or a numeric String both work;
                // text that is not a number throws NumberFormatException.
                double monto = Double.parseDouble(value.toString());
                // An amount above the document's balance is dropped with no message. With saldo
                // 100, entering 150 leaves montoDebitar as it was and fires no event, while
                // entering 80 is stored.
                if (monto <= docpago.getSaldo()) {
                    docpago.setMontoDebitar(monto);
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }
                break;
            case 4:
                docpago.setSelect((Boolean)value);
                setUpdate(row);
                isCheck =true;
                fireTableCellUpdated(row, column);
                break;
            default:
                break;
        }
    }

    @Override
    public void cargarDatos(){
        clearData();
        // One blank NotasCreditoC marked EMPTY gives the user a row in which to pick a document.
        addRow(new NotasCreditoC(),DataState.EMPTY);
    }

    public void cargarDatos(Cajas caja){
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try{
            em.clear();
            // credit notes in this cash box that still have a positive balance
            Query qr = em.createQuery("SELECT m.iddocpago, SUM(m.ingreso - m.egreso) FROM MovCaja m WHERE m.iddocpago IS NOT NULL AND m.idcaja = :caja AND TYPE(m.iddocpago) = :type GROUP BY m.iddocpago HAVING SUM(m.ingreso - m.egreso) > 0");
            qr.setParameter("caja", caja);
            qr.setParameter("type", NotasCreditoC.class);
            List<Object[]> objectslist = qr.getResultList();
            for (Object[] object : objectslist){
                NotasCreditoC nota = (NotasCreditoC)object[0];
                // The balance becomes the amount to debit, so the whole remaining balance is
                // offered by default: a note with ingreso 100 and egreso 30 in this caja loads
                // with montoDebitar 70, unselected.
                nota.setMontoDebitar((Double)object[1]);
                nota.setSelect(false);
                addRow(nota, DataState.NONE);
            }
        }catch(Exception ex){
            Logger.getLogger(NotasCreditoCTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }

    public void cargarDatos(OperacionesCaja operacion){
        clearData();
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try{
            em.clear();
            // Rows come back in the order of orden in the movement key. Each amount is ingreso
            // plus egreso, so when one of the two is zero the other is the note's amount,
            // whichever direction the movement took.
            Query qr = em.createQuery("SELECT m.iddocpago, (m.ingreso + m.egreso) FROM MovCaja m WHERE m.iddocpago IS NOT NULL AND m.idoperacion = :operacion AND m.idcaja = :caja AND TYPE(m.iddocpago) = :type ORDER BY m.idmovcajapk.orden");
            qr.setParameter("operacion", operacion);
            qr.setParameter("caja", operacion.getCaja());
            qr.setParameter("type", NotasCreditoC.class);
            List<Object[]> resultlist = qr.getResultList();
            for (Object[] object : resultlist){
                NotasCreditoC nota = (NotasCreditoC)object[0];
                nota.setMontoDebitar((Double)object[1]);
                // Notes read back from a saved operation start selected, unlike those loaded by
                // cargarDatos(Cajas).
                nota.setSelect(true);
                addRow(nota, DataState.NONE);
            }
        }catch(Exception ex){
            Logger.getLogger(NotasCreditoCTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            em.close();
        }
    }

    public void inicializarDatos(){
        clearData();
        this.setParameterField("estado", TipoEstadoDoc.EN_COBRO.getValue());
        this.setParameterField("fecha", Sistema.getInstance().getDate());
        addRow(new NotasCreditoC(),DataState.EMPTY);
    }

    /**
     * Sums montoDebitar over rows that are NotasCreditoC. getMontoCheques does the same for
     * ChequesC and getMonto over every row, so with one note of 40 and one cheque of 60 the three
     * return 40, 60 and 100.
     */
    public Double getMontoNotas(){
        Double monto = 0d;
        List<DocumentosPago> doclist = this.getDataList();
        for (DocumentosPago docpago : doclist){
            if (docpago instanceof NotasCreditoC){
                monto = monto + docpago.getMontoDebitar();
            }
        }
        return monto;
    }

    public Double getMontoCheques(){
        Double monto = 0d;
        List<DocumentosPago> doclist = this.getDataList();
        for (DocumentosPago docpago : doclist){
            if (docpago instanceof ChequesC){
                monto = monto + docpago.getMontoDebitar();
            }
        }
        return monto;
    }

    public Double getMonto(){
        Double monto = 0d;
        List<DocumentosPago> doclist = this.getDataList();
        for (DocumentosPago docpago : doclist){
            monto = monto + docpago.getMontoDebitar();
        }
        return monto;
    }

    /**
     * Adds only the rows whose selection flag is set, so unselected rows loaded by
     * cargarDatos(Cajas) count for nothing.
     */
    public double getMontoCheck(){
        double monto = 0d;
        List<DocumentosPago> doclist = this.getDataList();
        for (DocumentosPago docpago : doclist){
            if (docpago.isSelect())
                monto += docpago.getMontoDebitar();
        }
        return monto;
    }

    /**
     * Collects the selected rows, cast to NotasCreditoC, in table order.
     */
    public List<NotasCreditoC> getNotasSelect(){
        List<NotasCreditoC> resultlist = new ArrayList<NotasCreditoC>();
        List<DocumentosPago> doclist = this.getDataList();
        for (DocumentosPago docpago : doclist){
            if (docpago.isSelect())
                resultlist.add((NotasCreditoC)docpago);
        }
        return resultlist;
    }

    /**
     * Lowers each row's saldo by its montoDebitar, whether selected or not: saldo 100 with
     * montoDebitar 40 becomes 60, and a second call would subtract the 40 again.
     */
    public void updateSaldoNotas(){
        List<DocumentosPago> doclist = this.getDataList();
        for (DocumentosPago docpago : doclist){
            docpago.setSaldo(docpago.getSaldo() - docpago.getMontoDebitar());
        }
    }

    /**
     * The flag is cleared at the start of every setValueAt and set before fireTableCellUpdated in
     * the column 4 branch, so code reacting to that event already sees it true.
     */
    public boolean isCheck() {
        return isCheck;
    }
}
