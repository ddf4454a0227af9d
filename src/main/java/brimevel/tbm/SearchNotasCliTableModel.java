/*
 * Lists credit-side payment documents for a table. With a customer given, it loads that customer's
 * DocumentosPago whose amount and balance are both above zero. Without one, it loads NotasCreditoC
 * in the EN_COBRO state, narrowed to a single document when setDocumento was called before
 * loading. The constructor fixes the column layout once, and getValueAt reads every row back as a
 * DocumentosPago. cargarDatos rebuilds the rows through a new EntityManager on each call.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Clientes;
import brimevel.ent.Documentos;
import brimevel.ent.DocumentosPago;
import brimevel.ent.NotasCreditoC;
import brimevel.enu.TipoEstadoDoc;

public class SearchNotasCliTableModel extends ListTableModel {

    
    /**
     * Set only by the constructor. When non-null it decides the query in cargarDatos ahead of
     * documento.
     */
    Clientes cliente;
    Documentos documento;

    public SearchNotasCliTableModel()
    {
        this(null);
    }
        
    public SearchNotasCliTableModel(Clientes cliente) 
    {
        setVarList(DocumentosPago.class, DBM.getDataBaseManager());
        // Without a fixed customer, the rows can belong to different customers, so a fifth title
        // is added for the customer name. With a customer, only four titles exist.
        if (cliente == null)
        {
            columnNames=new String[5];
            columnNames[4]="Cliente";
        }
        else
        {
            columnNames=new String[4];
        }
        columnNames[0]="Documento";
        columnNames[1]="Monto";
        columnNames[2]="Saldo";
        columnNames[3]="Observaciones";
        this.cliente=cliente;
        this.documento=null;
        columnTitles=columnNames;
        setReadOnly(true);
    }
    
    @Override
    public Class getColumnClass(int column) 
    {
        // Monto and saldo are reported as Double so the table can treat them as numbers. Every
        // other column, including the customer name, is text.
        switch (column)
        {
            case 1:
            case 2:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
        DocumentosPago docpago=(DocumentosPago)dataList.get(row);
        switch (column)
        {
            case 0:
                return docpago.toString();
            case 1:
                return docpago.getMonto();
            case 2:
                return docpago.getSaldo();    
            case 3:
                return docpago.getDescripcion();
            case 4:
                return docpago.getCliente().getNombre();
            default:
                return null;
        }
    }

    @Override
    public void cargarDatos() 
    {
        EntityManager em=getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try
        {
            em.clear();
            Query qr;
            if (cliente!=null)
            {
                // Both amount and balance must be positive, so documents with nothing left to
                // apply drop out. Results come back in document-number order.
                qr=em.createQuery("SELECT d FROM DocumentosPago d WHERE d.idcliente = :cliente AND d.monto > 0 AND d.saldo > 0 ORDER BY d.numero", DocumentosPago.class);
                qr.setParameter("cliente",cliente);
            }
            else
            {
                if (documento!=null)
                {
                    qr=em.createQuery("SELECT n FROM NotasCreditoC n WHERE n.iddocumento = :documento AND n.estado = :estado ORDER BY n.numero", NotasCreditoC.class);
                    qr.setParameter("documento",documento);
                    qr.setParameter("estado",TipoEstadoDoc.EN_COBRO.getValue());
                }
                else
                {
                    qr=em.createQuery("SELECT n FROM NotasCreditoC n WHERE n.estado = :estado ORDER BY n.numero", NotasCreditoC.class);
                    qr.setParameter("estado",TipoEstadoDoc.EN_COBRO.getValue());
                }
            }
            // The rows are cleared only after the query has been built. If getResultList then
            // throws, the exception is logged and the table stays empty.
            clearData();
            List<DocumentosPago> doclist=qr.getResultList();
            for(DocumentosPago docpago: doclist)
            {
                // Each row starts with its whole remaining balance as the amount to debit before
                // it is added. For example, saldo 40.0 sets montoDebitar to 40.0.
                docpago.setMontoDebitar(docpago.getSaldo());
                addRow(docpago);
            }    
        } catch (Exception ex) {
            Logger.getLogger(SearchNotasCliTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            // Closing in finally releases the EntityManager on success and on failure alike. The
            // loaded entities are detached from then on.
            em.close();
        }        

    }

    /**
     * Takes effect only when no customer was given, and only on the next cargarDatos call. Null
     * returns to the full EN_COBRO list.
     */
    public void setDocumento(Documentos documento) 
    {
        this.documento = documento;
    }

}
