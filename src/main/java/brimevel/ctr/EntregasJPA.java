/*
 * Saves and deletes deliveries (Entregas) that group sales, and cash operations that pay those
 * sales, each inside one JPA transaction. A sale placed in a new delivery becomes PENDIENTE, a
 * sale paid through a cash operation becomes OPERADO, deleting the payment moves it back to
 * PENDIENTE and deleting the delivery moves its sales to EN_SOLICITUD. A delivery cannot be
 * deleted once any of its sales is linked to a cash operation. Document numbers come from
 * getNumeroDoc, which for deliveries searches for a free number and for payments continues after
 * the highest OperacionesAlmacen number of the document.
 */
package brimevel.ctr;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import brimevel.com.DBM;
import brimevel.ent.DetalleEntrega;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Entregas;
import brimevel.ent.MovCaja;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;

/**
 * Gestiona las operaciones JPA para entregas
 * 
 */

public class EntregasJPA implements Serializable {
    /**
     * Source of every EntityManager opened by this class; each method closes what it opens.
     */
    private EntityManagerFactory emf=null;
            
    public EntregasJPA(EntityManagerFactory emf){
        this.emf=emf; 
    }
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }
    /**
     * Saves a delivery: a new one gets a free number, an id, and one DetalleEntrega per sale in
     * list order with each sale set to PENDIENTE; an existing one only has its header merged, and
     * the list is used just for the size check. Returns true only after commit.
     */
    public boolean saveData(Entregas entrega,List<Ventas> ventaslist){
        boolean result=false;
        if(validarDatos(entrega, ventaslist.size())){
            EntityManager em = null;
            Date fechacr;
            long numero;
            fechacr=DBM.getFechaCr();
            boolean nuevo=entrega.getIdentrega()==null;
            try {
                em = getEntityManager();
                em.getTransaction().begin();
                numero=getNumeroDoc(entrega);
                // -1 means the number is already used on a manually numbered document;
                // getNumeroDoc has already shown the dialog.
                if(numero==-1){
                    em.getTransaction().rollback();
                    return false;
                }
                // For a new delivery on an auto-numbered document the counter moves past the
                // number taken: number 12 leaves correlativo at 13.
                if(entrega.getIdentrega()==null && entrega.getDocumento().getCorrelativo()>0){
                    entrega.getDocumento().setCorrelativo(numero+1);
                    em.merge(entrega.getDocumento());
                }               
                entrega.setNumero(numero);
                if(entrega.getIdentrega()==null){
                    entrega.setIdentrega(DBM.getIdClass(Entregas.class));
                    entrega.setFechaCr(fechacr);
                    em.persist(entrega);
                    short orden=1;
                    for(Ventas venta:ventaslist){
                        venta.setEstado(TipoEstadoOpe.PENDIENTE);
                        em.merge(venta);                        
                        
                        DetalleEntrega detalle=new DetalleEntrega();
                        detalle.setEntrega(entrega);
                        detalle.setVenta(venta);
                        detalle.setOrden(orden);
                        em.persist(detalle);
                        
                        orden++;
                    }
                }else{
                    em.merge(entrega);
                }
                em.getTransaction().commit();
                result=true;
            } catch (Exception ex) {
                Logger.getLogger(EntregasJPA.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (em != null) {
                    em.close();
                }
                // A new delivery that failed gets its id cleared so a retry is treated as new
                // again.
                if (!result && nuevo) {
                    entrega.setIdentrega(null);
                }
            }
        }
        return result;
    }
    /**
     * Records a cash operation that pays the given sales: one MovCaja per sale with the sale
     * amount as income, each sale linked to the operation and set to OPERADO, and its detail lines
     * updated or deleted. Sales whose document differs from the given one are renumbered onto it
     * in sequence.
     */
    public boolean saveData(OperacionesCaja operacion,Documentos documento,List<Ventas> ventaslist){
        boolean result=false;
        boolean flagdoc=false;
        if(validarDatos(operacion, ventaslist.size())){
            EntityManager em = null;
            Date fechacr;
            long numero;
            fechacr=DBM.getFechaCr();
            try {
                em = getEntityManager();
                em.getTransaction().begin();
                // Next number for the document: highest OperacionesAlmacen number under it plus
                // one, 1 when none exists, -1 when documento is null.
                numero=getNumeroDoc(documento);
                if(numero==-1)
                    return false;
                operacion.setFechaCr(fechacr);
                operacion.setIdoperacion(DBM.getIdClass(OperacionesCaja.class));
                em.persist(operacion);
                // Cash movements are numbered from 1 in the order of the sale list.
                Short orden=1;
                for(Ventas venta:ventaslist){
                    MovCaja movcaja=new MovCaja();
                    movcaja.setOperacion(operacion);
                    movcaja.setCaja(operacion.getCaja());
                    movcaja.setFecha(operacion.getFecha());
                    movcaja.setDescripcion("Pago "+venta.toString());
                    movcaja.setIngreso(venta.getMonto());
                    movcaja.setOrden(orden);
                    em.persist(movcaja);                    
                    
                    // Example: highest number 41 gives 42 to the first sale moved to this document
                    // and 43 to the second; the correlativo is then set to 44 below. Sales already
                    // on this document keep their number.
                    if(!documento.equals(venta.getDocumento())){
                        flagdoc=true;
                        venta.setDocumento(documento);
                        venta.setNumero(numero);
                        numero++;
                    }
                    venta.setOperacionCaja(operacion);
                    venta.setEstado(TipoEstadoOpe.OPERADO);
                    em.merge(venta);
                    
                    orden++;
                    
                    if(venta.getDetalleList()!=null){
                        for(DetalleOperacion detalle:venta.getDetalleList()){
                            //si la cantidad es mayor a cero se actualiza, de lo contrario se elimina
                            if(detalle.getCantidad().doubleValue()>0){
                                em.merge(detalle); 
                            } else {
                                DetalleOperacion detalledel=em.getReference(DetalleOperacion.class, detalle.getIddetalle());
                                em.remove(detalledel);
                            }
                        }
                    }
                }
                // Only updated when at least one sale was renumbered, so otherwise the counter is
                // left alone.
                if(flagdoc){
                    documento.setCorrelativo(numero);
                    em.merge(documento);
                }
                em.getTransaction().commit();
                result=true;
            } catch (Exception ex) {
                Logger.getLogger(EntregasJPA.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (em != null) {
                    em.close();
                }
            }
        }
        return result;
    }
    /**
     * Deletes a delivery and its detail rows, returning each sale to EN_SOLICITUD, but only when
     * none of its sales has a cash operation; otherwise the transaction is rolled back and false
     * returned.
     */
    public boolean deleteData(Entregas entrega){
        boolean result=false;
        EntityManager em = null;
        EntityManager emq = null;
        Query qr;
        Object maxid;
        try {
            em = getEntityManager();
            emq = getEntityManager();
            em.getTransaction().begin();
            // The MAX serves only as an existence test: it is null exactly when no sale in this
            // delivery has an idoperacioncaja.
            qr=emq.createQuery("SELECT MAX(d.idventa.idoperacion) FROM DetalleEntrega d WHERE d.identrega = :entrega AND d.idventa.idoperacioncaja IS NOT NULL");
            qr.setParameter("entrega", entrega);
            maxid=qr.getSingleResult();
            if(maxid==null){
                qr=emq.createQuery("SELECT d FROM DetalleEntrega d WHERE d.identrega = :entrega", DetalleEntrega.class);
                qr.setParameter("entrega", entrega);
                List<DetalleEntrega> resultlist=qr.getResultList();
                for(DetalleEntrega detalle:resultlist){
                    // Sales are read through emq, so they are merged into em to be saved; detail
                    // rows are removed through references from em, since remove needs an entity
                    // managed there.
                    detalle.getVenta().setEstado(TipoEstadoOpe.EN_SOLICITUD);
                    em.merge(detalle.getVenta());
                    DetalleEntrega detalledel=em.getReference(DetalleEntrega.class, detalle.getIddetalle());
                    em.remove(detalledel);
                }
                Entregas entregadel=em.getReference(Entregas.class, entrega.getIdentrega());
                em.remove(entregadel);
                em.getTransaction().commit();
                result=true;
            } else {
                em.getTransaction().rollback();
            }
        } catch (Exception ex) {
            Logger.getLogger(EntregasJPA.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            if (em != null) {
                em.close();
            }
            if (emq != null) {
                emq.close();
            }
        }        
        return result;
    }
    /**
     * Undoes a payment: removes its cash movements, sets each paid sale back to PENDIENTE without
     * a cash operation, then removes the operation, all in one transaction; returns false after
     * logging if anything throws.
     */
    public boolean deleteData(OperacionesCaja operacion){
        boolean result=false;
        EntityManager em = null;
        EntityManager emq = null;
        Query qr;
        try {
            em = getEntityManager();
            emq = getEntityManager();
            em.getTransaction().begin();
            qr=emq.createQuery("SELECT m FROM MovCaja m WHERE m.idoperacion = :operacion", MovCaja.class);
            qr.setParameter("operacion", operacion);
            List<MovCaja> movcajalist=qr.getResultList();
            for(MovCaja movcaja:movcajalist){
                MovCaja movcajadel=em.getReference(MovCaja.class, movcaja.getIdmovcaja());
                em.remove(movcajadel);
            }
            // Sales are unlinked before the operation is removed so none is left pointing at it.
            qr=emq.createQuery("SELECT v FROM Ventas v WHERE v.idoperacioncaja = :operacion", Ventas.class);
            qr.setParameter("operacion", operacion);
            List<Ventas> ventaslist=qr.getResultList();
            for(Ventas venta:ventaslist){
                venta.setEstado(TipoEstadoOpe.PENDIENTE);
                venta.setOperacionCaja(null);
                em.merge(venta);
            }
            OperacionesCaja opedel=em.getReference(OperacionesCaja.class, operacion.getIdoperacion());
            em.remove(opedel);
            em.getTransaction().commit();
            result=true;
        } catch (Exception ex) {
            Logger.getLogger(EntregasJPA.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            if (em != null) {
                em.close();
            }
            if (emq != null) {
                emq.close();
            }
        }        
        return result;
    }
    /**
     * Gathers all problems into one message: missing document, a number equal to 0, no sales, and
     * Bean Validation messages for the delivery; shows an error dialog and returns false when any
     * exists. A null delivery passes.
     */
    private boolean validarDatos(Entregas entrega,int size){
        String message="";
        if(entrega!=null){
            if (entrega.getDocumento()==null){
                message="Debe asignar un documento\r\n";
            }if (entrega.getNumero()!=null && entrega.getNumero()==0){
                message+="El número de documento debe ser diferente de 0\r\n";
            }if (size==0){
                message+="Debe agregar un detalle a la operación\r\n";
            }
            ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
            Validator validator = factory.getValidator();
            Set<ConstraintViolation<Object>> violations;
            violations = validator.validate((Object)entrega);
            for (ConstraintViolation<Object> cv : violations) {
               message+=(cv.getMessage())+"\r\n";
            }
            if(!message.isEmpty()){
                JOptionPane.showMessageDialog(null, message,"Validación",JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
    /**
     * Checks only that sales were given, plus Bean Validation on the operation; the document is
     * not checked here.
     */
    private boolean validarDatos(OperacionesCaja operacion,int size){
        String message="";
        if(operacion!=null){
            if (size==0){
                message+="Debe agregar un detalle a la operación\r\n";
            }
            ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
            Validator validator = factory.getValidator();
            Set<ConstraintViolation<Object>> violations;
            violations = validator.validate((Object)operacion);
            for (ConstraintViolation<Object> cv : violations) {
               message+=(cv.getMessage())+"\r\n";
            }
            if(!message.isEmpty()){
                JOptionPane.showMessageDialog(null, message,"Validación",JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
    /**
     * Steps up from the delivery's own number until no other delivery of the same document holds
     * it; an existing delivery is left out of the search. When the document's correlativo is 0 a
     * clash shows a dialog and returns -1. Example: start 12 with 12 taken and correlativo above 0
     * gives 13. With no document the result is 0.
     */
    private long getNumeroDoc(Entregas entrega){
        EntityManager em = getEntityManager();
        Query qr;
        Documentos documento=entrega.getDocumento();
        long newnum=0;
        try {
            if(documento!=null){
                newnum=entrega.getNumero();
                boolean valid=false;
                List<Entregas> entregaslist;
                while(!valid){
                    if(entrega.getIdentrega()!=null){
                        qr=em.createQuery("SELECT e.identrega FROM Entregas e WHERE e.numero = :numero AND e.iddocumento = :documento AND e != :entrega",Entregas.class);
                        qr.setParameter("entrega", entrega);
                    }else{
                        qr=em.createQuery("SELECT e.identrega FROM Entregas e WHERE e.numero = :numero AND e.iddocumento = :documento",Entregas.class);
                    }
                    qr.setParameter("numero",newnum);
                    qr.setParameter("documento",documento);
                    entregaslist=qr.getResultList();
                    if(!entregaslist.isEmpty() && documento.getCorrelativo()==0){
                        JOptionPane.showMessageDialog(null,"El número de documento ya fue asignado.","Aviso",JOptionPane.ERROR_MESSAGE);
                        newnum=-1;
                        break;
                    }if(entregaslist.isEmpty()){
                        valid=true;
                    }else{
                        newnum++;
                    }
                } 
            }
        } finally {
            em.close();
        }
        return newnum;
    }
    /**
     * Unlike the delivery search, this does not look for clashes; it only continues after the
     * highest existing number.
     */
    private long getNumeroDoc(Documentos documento){
        EntityManager em = getEntityManager();
        Query qr;
        long result=-1;
        try{
            if(documento!=null){
                qr=em.createQuery("SELECT MAX(o.numero) FROM OperacionesAlmacen o WHERE o.iddocumento = :documento");
                qr.setParameter("documento", documento);
                Long max=(Long)qr.getSingleResult();
                result=(max==null)?0:max;
                result+=1;
            }
        }finally{
            em.close();
        }
        return result;
    }
}
