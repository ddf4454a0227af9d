/*
 * Supplies a read-only table of supplier credit notes and payment documents. With a supplier
 * given, it lists that supplier's DocumentosPago with positive amount and balance. Without one, it
 * lists NotasCreditoP in the EN_COBRO state, optionally limited to the document passed to
 * setDocumento beforehand. The constructor decides whether a fifth supplier column exists.
 * cargarDatos refills the rows with a new EntityManager, seeding each row's amount to debit from
 * its balance.
 */
package brimevel.tbm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Documentos;
import brimevel.ent.DocumentosPago;
import brimevel.ent.NotasCreditoP;
import brimevel.ent.Proveedores;
import brimevel.enu.TipoEstadoDoc;

public class SearchNotasProTableModel extends ListTableModel {

    
    /**
     * Fixed at construction. When non-null it wins over documento in cargarDatos and drops the
     * supplier column.
     */
    Proveedores proveedor;
    Documentos documento;

    public SearchNotasProTableModel()
    {
        this(null);
    }
        
    public SearchNotasProTableModel(Proveedores proveedor) 
    {
        setVarList(NotasCreditoP.class, DBM.getDataBaseManager());
        // A fifth Proveedor title is needed only when rows may come from several suppliers. A
        // fixed supplier leaves four titles.
        if (proveedor == null)
        {
            columnNames=new String[5];
            columnNames[4]="Proveedor";
        }
        else
        {
            columnNames=new String[4];
        }
        columnNames[0]="Documento";
        columnNames[1]="Monto";
        columnNames[2]="Saldo";
        columnNames[3]="Observaciones";
        this.proveedor=proveedor;
        this.documento=null;
        columnTitles=columnNames;
        setReadOnly(true);
    }
    
    @Override
    public Class getColumnClass(int column) 
    {
        // Columns 1 and 2 hold monto and saldo as Double so they behave as numbers in the table.
        // The rest are strings.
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
        DocumentosPago nota=(DocumentosPago)dataList.get(row);
        switch (column)
        {
            case 0:
                return nota.toString();
            case 1:
                return nota.getMonto();
            case 2:
                return nota.getSaldo();    
            case 3:
                return nota.getDescripcion();
            case 4:
                // The cast fits the rows the NotasCreditoP queries load, and those are the queries
                // used when no supplier was given, which is the only layout with this column.
                return ((NotasCreditoP)nota).getProveedor().getNombre();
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
            if (proveedor!=null)
            {
                // Zero amounts and fully used balances are filtered out by the two positive
                // checks. Ordering is by document number.
                qr=em.createQuery("SELECT d FROM DocumentosPago d WHERE d.idproveedor = :proveedor AND d.monto > 0 AND d.saldo > 0 ORDER BY d.numero", DocumentosPago.class);
                qr.setParameter("proveedor",proveedor);
            }
            else
            {
                if (documento!=null)
                {
                    qr=em.createQuery("SELECT n FROM NotasCreditoP n WHERE n.iddocumento = :documento AND n.estado = :estado ORDER BY n.numero", NotasCreditoP.class);
                    qr.setParameter("documento",documento);
                    qr.setParameter("estado",TipoEstadoDoc.EN_COBRO.getValue());
                }
                else
                {
                    qr=em.createQuery("SELECT n FROM NotasCreditoP n WHERE n.estado = :estado ORDER BY n.numero", NotasCreditoP.class);
                    qr.setParameter("estado",TipoEstadoDoc.EN_COBRO.getValue());
                }
            }

            // The previous rows are dropped just before the results are fetched. A failing fetch
            // is logged and leaves the table empty.
            clearData();
            List<DocumentosPago> notaslist=qr.getResultList();
            for(DocumentosPago nota: notaslist)
            {
                // The full remaining balance becomes the default amount to debit. For example,
                // saldo 25.5 sets montoDebitar to 25.5.
                nota.setMontoDebitar(nota.getSaldo());
                addRow(nota);
            }    
        } catch (Exception ex)
        {
            Logger.getLogger(SearchNotasProTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }        

    }

    /**
     * Used only when no supplier was set. The filter applies from the next cargarDatos call, and
     * null lifts it.
     */
    public void setDocumento(Documentos documento) 
    {
        this.documento = documento;
    }

}
