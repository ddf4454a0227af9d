/*
 * Lists the bank deposits made from one cash box on the day of a cash operation, for a cash-cut
 * report. Only earlier operations of the same box on the same date are included, and movements
 * described as a cash cut are excluded. The constructor loads the list once. next() and
 * getFieldValue() then walk it with a cursor that starts at -1.
 */
package brimevel.dsm;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.com.DBM;
import brimevel.ent.MovBanco;
import brimevel.ent.OperacionesCaja;

public class DepositosCorteCajaDS implements JRDataSource
{
    private final OperacionesCaja operacion;
    private List<MovBanco> depositosList;    
    /**
     * -1 until next() is first called.
     */
    private int indice = -1;
    
    public DepositosCorteCajaDS(OperacionesCaja operacion) {
        this.operacion = operacion;
        cargarDatos();
    }
   
    @Override
    public boolean next() throws JRException
    {
        indice ++;
        // An empty result makes the first call return false, so no deposit rows print.
        return indice < depositosList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException
    {
        Object valor;
        String key = jrf.getName();
        
        switch (key)
        {
          case "fecha":                               
            valor = depositosList.get(indice).getFecha();
            break;            
          case "numero":                            
            valor = depositosList.get(indice).getNumero();
            break;
          case "cuenta":                            
            // Shown as "bank name, account number", for example "Banco X, 12345".
            valor = depositosList.get(indice).getCuenta().getEntidad().getDescripcion()+", "+depositosList.get(indice).getCuenta().getNumero();
            break;
          case "monto":
            // The deposit amount is the bank movement's ingreso.
            valor = depositosList.get(indice).getIngreso();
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
            // Keeps movements whose operation has the same date and cash box and a smaller id than
            // the current one. Movements whose description contains "Corte de Caja" are dropped
            // through the NOT LIKE pattern, which is wrapped in % on both sides.
            Query qr = em.createQuery("SELECT m FROM MovBanco m WHERE m.idoperacion.fecha = :fecha AND m.idoperacion.idcaja = :caja AND m.idoperacion.idoperacion < "
                    + ":idoperacion AND m.descripcion NOT LIKE :descrip ORDER BY m.idmovbancopk", MovBanco.class);
            qr.setParameter("fecha", operacion.getFecha());
            qr.setParameter("caja", operacion.getCaja());
            qr.setParameter("idoperacion", operacion.getIdoperacion());
            qr.setParameter("descrip", "%Corte de Caja%");            
            
            depositosList =qr.getResultList();
        }
        catch (Exception ex)
        {
            Logger.getLogger(DepositosCorteCajaDS.class.getName()).log(Level.SEVERE, null, ex);
            // An immutable empty list is enough here, because the list is only read afterwards.
            depositosList = Collections.emptyList();
        }
        finally
        {
            em.close();
        }
    }
}
