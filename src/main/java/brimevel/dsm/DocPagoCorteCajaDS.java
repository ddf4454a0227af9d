/*
 * Lists the payment documents of one type used in a cash operation, for a cash-cut report. If the
 * class passed is NotasCreditoC it lists credit notes; any other class lists card payments of type
 * TarjetasC. The constructor stores the operation and class, then loads the list once. next() and
 * getFieldValue() walk that list with a cursor from -1. Fields specific to one document type are
 * filled only when the current element is of that type and stay null otherwise.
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
import brimevel.ent.DocumentosPago;
import brimevel.ent.MovCaja;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.TarjetasC;

public class DocPagoCorteCajaDS implements JRDataSource
{
    private final OperacionesCaja operacion;
    private List<DocumentosPago> docsList;
    /**
     * Decides which query branch cargarDatos runs; anything other than NotasCreditoC takes the
     * card branch.
     */
    private Class dClass;
    private int indice = -1;
    
    public DocPagoCorteCajaDS(OperacionesCaja operacion, Class dclass) {
        this.operacion = operacion;
        this.dClass = dclass;
        cargarDatos();
    }
   
    @Override
    public boolean next() throws JRException
    {
        indice ++;
        return indice < docsList.size();
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException
    {
        Object valor = null;
        String key = jrf.getName();
        
        switch (key)
        {
          case "fecha":                               
            valor = docsList.get(indice).getFecha();
            break;            
          case "numero":                            
            valor = docsList.get(indice).getNumero();
            break;
          case "documento":                            
            // Filled only for credit notes; for any other document type the field stays null.
            if(docsList.get(indice) instanceof NotasCreditoC)
                valor = ((NotasCreditoC) docsList.get(indice)).getDocumento().toString();
            break;
          case "tipo":                            
            // Filled only for card payments; for other types the field stays null.
            if(docsList.get(indice) instanceof TarjetasC)
                valor = ((TarjetasC) docsList.get(indice)).getTipo().toString();
            break;
          case "monto":                            
            valor = docsList.get(indice).getMonto();
            break;
         case "cliente":                            
            // The client's name is read through the document's cliente relation.
            valor = docsList.get(indice).getCliente().getNombre();
            break;
         case "descripcion":                            
            valor = docsList.get(indice).getDescripcion();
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
            // equals on Class matches only that exact class, so a subclass takes the card branch.
            if(dClass.equals(NotasCreditoC.class))
            {
                // This branch selects whole movements rather than documents, so that description,
                // date and amount can come from the movement.
                Query qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.iddocpago IS NOT NULL AND m.idoperacion = :operacion AND m.idcaja = :caja AND TYPE(m.iddocpago) = :type"
                        + " ORDER BY m.idmovcajapk", MovCaja.class);
                qr.setParameter("operacion", operacion);
                qr.setParameter("caja", operacion.getCaja());
                qr.setParameter("type", NotasCreditoC.class);

                List<MovCaja> resultlist =qr.getResultList();
                docsList = new ArrayList<>();
                for(MovCaja movcaja: resultlist)
                {                   
                    if(movcaja.getDocPago()!=null)
                    {
                        // Builds a new NotasCreditoC for each movement from the movement's
                        // description, date and egreso, plus the stored note's document and
                        // number. A note used in two movements therefore gives two rows, each
                        // carrying its own movement amount.
                        NotasCreditoC nota = new NotasCreditoC();
                        nota.setDescripcion(movcaja.getDescripcion());
                        nota.setFecha(movcaja.getFecha());
                        nota.setMonto(movcaja.getEgreso());
                        nota.setDocumento(((NotasCreditoC) movcaja.getDocPago()).getDocumento());
                        nota.setNumero(movcaja.getDocPago().getNumero());

                        docsList.add(nota);
                    }
                }            
            }
            else
            {
                // The card branch returns the stored TarjetasC documents themselves, ordered by
                // movement id.
                Query qr = em.createQuery("SELECT m.iddocpago FROM MovCaja m WHERE m.iddocpago IS NOT NULL AND m.idoperacion = :operacion AND m.idcaja = :caja AND TYPE(m.iddocpago) = :type"
                        + " ORDER BY m.idmovcajapk", TarjetasC.class);
                qr.setParameter("operacion", operacion);
                qr.setParameter("caja", operacion.getCaja());
                qr.setParameter("type", TarjetasC.class);

                docsList =qr.getResultList();                
            }
        }
        catch (Exception ex)
        {
            Logger.getLogger(DocPagoCorteCajaDS.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the list is left empty, so the report shows no rows.
            docsList = new ArrayList<>();
        }
        finally
        {
            em.close();
        }
    }
}
