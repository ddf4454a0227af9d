/*
 * Supplies a report with the cheques taken in one cash operation, one row per cheque with date,
 * number, bank and amount. The constructor keeps the operation and loads the list once. next()
 * then advances a cursor from -1, and getFieldValue() reads the cheque at that cursor.
 */
package brimevel.dsm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.com.DBM;
import brimevel.ent.ChequesC;
import brimevel.ent.OperacionesCaja;

public class ChequesCorteCajaDS implements JRDataSource
{
    private final OperacionesCaja operacion;
    private List<ChequesC> chequesList;    
    /**
     * -1 until next() is first called.
     */
    private int indice = -1;
    
    public ChequesCorteCajaDS(OperacionesCaja operacion) {
        this.operacion = operacion;
        cargarDatos();
    }
   
    @Override
    public boolean next() throws JRException
    {
        indice ++;
        // With no cheques the first call returns false and the report prints no rows.
        return indice < chequesList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException
    {
        Object valor;
        String key = jrf.getName();
        
        switch (key)
        {
          case "fecha":                               
            // Reads at the cursor with no guard, so fields are valid only after next() has
            // returned true.
            valor = chequesList.get(indice).getFecha();
            break;            
          case "numero":                            
            valor = chequesList.get(indice).getNumero();
            break;
            case "banco":                            
            // The bank name comes from the cheque's entity relation, not from a field on the
            // cheque itself.
            valor = chequesList.get(indice).getEntidad().getDescripcion();
            break;
                case "monto":                            
            valor = chequesList.get(indice).getMonto();
            break;
            
          default: valor = null; break;                                
        }
        return valor;      
    }    
    
    private void cargarDatos()
    {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();       
        try
        {
            // Selects the payment document of each cash movement in the operation. Only documents
            // whose runtime type is ChequesC are kept, so other kinds of payment document are left
            // out; rows follow the movement primary key.
            Query qr = em.createQuery("SELECT m.iddocpago FROM MovCaja m WHERE m.iddocpago IS NOT NULL AND m.idoperacion = :operacion AND TYPE(m.iddocpago) = :type ORDER BY m.idmovcajapk", ChequesC.class);
            qr.setParameter("operacion", operacion);
            qr.setParameter("type", ChequesC.class);
            
            chequesList =qr.getResultList();
        }
        catch (Exception ex)
        {
            Logger.getLogger(ChequesCorteCajaDS.class.getName()).log(Level.SEVERE, null, ex);
            // A failed query leaves an empty list, so the report shows no cheque rows.
            chequesList = new ArrayList<>();
        }
        finally
        {
            em.close();
        }
    }
}
