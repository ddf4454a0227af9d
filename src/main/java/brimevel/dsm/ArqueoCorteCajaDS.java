/*
 * Feeds a JasperReports report one row per currency denomination for a cash operation, with the
 * count of each and its value. The constructor loads everything once. It reads the stored count
 * rows for the operation, then walks the full denomination list from Tools so that every
 * denomination appears. A stored row is used where one matches, and a zero-count row otherwise.
 * next() and getFieldValue() then walk the resulting list through a shared cursor that starts at
 * -1.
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

import brimevel.bns.DenominacionMoneda;
import brimevel.com.DBM;
import brimevel.ent.ArqueoCorteCaja;
import brimevel.ent.OperacionesCaja;
import brimevel.utl.Tools;

public class ArqueoCorteCajaDS implements JRDataSource {
    private List<ArqueoCorteCaja> arqueoList;
    /**
     * Cursor into arqueoList; -1 means next() has not been called yet.
     */
    private int indice = -1;
    
    public ArqueoCorteCajaDS(OperacionesCaja operacion) {
        cargarDatos(operacion);
    }    
    
    @Override
    public boolean next() throws JRException {
        indice ++;
        // The cursor moves before the check, so the first call lands on index 0; with an empty
        // list the first call already returns false.
        return indice < arqueoList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor;
        String key = jrf.getName();
        
        switch (key)
        {
          case "denominacion":                               
            // Before the first next() the cursor is -1, so null is returned instead of indexing at
            // -1.
            valor = (indice >= 0)? arqueoList.get(indice).getDenominacion().getDescripcion() : null;
            break;
          case "cantidad":              
              valor = (indice >= 0) ? arqueoList.get(indice).getCantidad() : null;             
              break;
          case "monto":                          
              // The amount is computed here rather than stored: 3 units of a denomination worth 50
              // give 150.
              valor = (indice >= 0) ? arqueoList.get(indice).getCantidad()*arqueoList.get(indice).getDenominacion().getValor() : null;
            break;
            
          default: valor = null; break;                                
        }
        return valor;
    }
    
    private void cargarDatos(OperacionesCaja operacion)
    {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();       
        try
        {
            // The descending id order only shapes this intermediate list; the final row order
            // comes from Tools.getDenominacionList().
            Query qr = em.createQuery("SELECT a FROM ArqueoCorteCaja a WHERE a.idoperacion = :operacion ORDER BY a.iddenominacion DESC", ArqueoCorteCaja.class);
            qr.setParameter("operacion", operacion);
            
            List<ArqueoCorteCaja> arqueolist =qr.getResultList();
            for(ArqueoCorteCaja arqueo: arqueolist)
            {
                // Attaches the full denomination object to each stored row, so getFieldValue() can
                // read its description and value.
                arqueo.setDenominacion(Tools.getDenominacion(arqueo.getIddenominacion()));
            }
            
            arqueoList = new ArrayList<>();
            List<DenominacionMoneda> denominacionlist = Tools.getDenominacionList();
            for(DenominacionMoneda dmoneda: denominacionlist)
            {                
                ArqueoCorteCaja newarqueo = new ArqueoCorteCaja();
                newarqueo.setCantidad(0);                
                newarqueo.setDenominacion(dmoneda);
                for(ArqueoCorteCaja arqueo: arqueolist)
                {                    
                    // compareTo == 0 matches the ids by value rather than by reference.
                    if(dmoneda.getIddenominacion().compareTo(arqueo.getIddenominacion())==0)
                    {
                        // The stored row replaces the zero placeholder; the break keeps the first
                        // match if two rows share a denomination.
                        newarqueo = arqueo;
                        break;
                    }
                }
                arqueoList.add(newarqueo);
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(ArqueoCorteCajaDS.class.getName()).log(Level.SEVERE, null, ex);
            // On any failure the list is left empty, so next() returns false at once instead of
            // failing on null.
            arqueoList = new ArrayList<>();
        }
        finally
        {
            em.close();
        }
    }
    
}
