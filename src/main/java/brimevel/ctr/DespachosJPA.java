/*
 * Saves and deletes dispatches (Despachos) together with their detail lines, and optionally a
 * stock return and a credit note, each inside one JPA transaction. saveData validates the header,
 * finds a free document number through getNumeroDoc, writes the header and lines, and when the
 * return flag is on creates a warehouse entry operation whose lines raise Inventario quantities.
 * The isdevolucion and nota fields are instance state set through setDevolucion and setNota before
 * saveData, and they stay set for later calls on the same object. Writes go through one
 * EntityManager while lookups use a second, so rows found by a query are removed through a
 * reference taken from the writing manager.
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
import brimevel.ent.Almacenes;
import brimevel.ent.Despachos;
import brimevel.ent.DetalleDespacho;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Documentos;
import brimevel.ent.Inventario;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;

/**
 * Gestiona las operaciones JPA para despachos
 * 
 */

public class DespachosJPA implements Serializable {
    /**
     * Source of every EntityManager used here; each method opens its own managers and closes them
     * before returning.
     */
    private EntityManagerFactory emf=null;
    /**
     * When true, a new dispatch saved by saveData also gets a warehouse entry operation for its
     * lines with negative debe; it stays true until setDevolucion changes it.
     */
    private boolean isdevolucion=false;
    /**
     * Credit note saved in the same transaction as the dispatch when it has no iddocpago yet; null
     * means no note is written.
     */
    private NotasCreditoC nota=null;
            
    public DespachosJPA(EntityManagerFactory emf){
        this.emf=emf; 
    }
    /**
     * Returns a new EntityManager on each call; the caller owns it and must close it.
     */
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }
    /**
     * Saves without a warehouse, so a return operation created in this call gets a null almacen.
     */
    public boolean saveData(Despachos despacho,List<DetalleDespacho> detallelist){
        return saveData(despacho, detallelist, null);
    }
    /**
     * Returns true only after the commit succeeds; a failed validation, a rejected number or any
     * exception gives false, with the open transaction rolled back in the finally block.
     */
    public boolean saveData(Despachos despacho,List<DetalleDespacho> detallelist,Almacenes almacen){
        boolean result=false;
        // Validation shows its own dialog, so a false here returns before any transaction is
        // opened.
        if(validarDatos(despacho, detallelist.size())){
            EntityManager em = null;
            EntityManager emq = null;
            Query qr;
            short orden;
            Date fechacr;
            long numero;
            OperacionesAlmacen operacion;
            DetalleOperacion detalleop;
            fechacr=DBM.getFechaCr();
            // Captured before an id is assigned below, so the finally block can tell whether to
            // clear the id after a failure.
            boolean nuevo=despacho.getIddespacho()==null;
            try {
                em = getEntityManager();
                emq = getEntityManager();
                em.getTransaction().begin();
                // The number is searched with a separate manager; -1 means a manually numbered
                // document already holds this number, and the early return still passes through
                // the finally block, which rolls back.
                numero=getNumeroDoc(despacho);
                if(numero==-1)
                    return false;
                // Only a new dispatch on an auto-numbered document advances the counter: if
                // getNumeroDoc returned 7, the document's correlativo becomes 8 so the next
                // dispatch starts there.
                if(despacho.getIddespacho()==null && despacho.getDocumento().getCorrelativo()>0){
                    despacho.getDocumento().setCorrelativo(numero+1);
                    em.merge(despacho.getDocumento());
                }               
                despacho.setNumero(numero);
                operacion=null;                
                if(despacho.getIddespacho()==null){
                    // The return operation is created only for new dispatches; on an update
                    // operacion stays null, so no stock is moved again.
                    if(isdevolucion){
                        operacion=new OperacionesAlmacen();
                        operacion.setAlmacen(almacen);
                        operacion.setFecha(despacho.getFecha());
                        operacion.setNumero(despacho.getNumero());
                        operacion.setDocumento(despacho.getDocumento());
                        operacion.setObservaciones("Devolución en Despacho");
                        operacion.setEstado(TipoEstadoOpe.OPERADO);
                        operacion.setTipo(TipoOperacion.ENTRADA);
                        // Ids come from DBM and are set before persist rather than generated by
                        // the provider.
                        operacion.setIdoperacion(DBM.getInstace().getIdOperacion());
                        operacion.setFechaCr(fechacr);
                        em.persist(operacion);
                        despacho.setOperacion(operacion);
                    }                    
                    despacho.setFechaCr(fechacr);
                    despacho.setIddespacho(DBM.getIdClass(Despachos.class));
                    em.persist(despacho);
                }else{
                    // On update the stored lines are deleted and the list passed in is written
                    // afresh; the query runs on emq and each row is removed through a reference
                    // from em, because remove needs an entity managed by the writing manager.
                    qr=emq.createQuery("SELECT d FROM DetalleDespacho d WHERE d.iddespacho = :despacho", DetalleDespacho.class);
                    qr.setParameter("despacho", despacho);
                    List<DetalleDespacho> resultlist=qr.getResultList();
                    for(DetalleDespacho detalle:resultlist){
                        DetalleDespacho detalledel=em.getReference(DetalleDespacho.class, detalle.getIddetalle());
                        em.remove(detalledel);
                    }
                    em.merge(despacho);
                }                
                // Order numbers restart at 1 and count only lines that are saved, so skipped lines
                // leave no gaps.
                orden=1;
                for(DetalleDespacho detalle:detallelist){
                    // Lines with positive haber are stored as plain dispatch lines; lines with
                    // negative debe are stored only when a return operation exists in this call;
                    // any other line is not persisted.
                    if(detalle.getHaber()>0){
                        detalle.setDespacho(despacho);
                        detalle.setOrden(orden);
                        em.persist(detalle);
                        orden++;
                    }else if(detalle.getDebe()<0 && operacion!=null){
                        // Returned quantity as a positive amount, e.g. debe -3 gives 3.
                        double value=detalle.getDebe()*-1;

                        detalle.setDespacho(despacho);
                        detalle.setDebe(detalle.getDebe());
                        detalle.setOrden(orden);
                        em.persist(detalle);
                        orden++;

                        detalleop=new DetalleOperacion();
                        detalleop.setProducto(detalle.getProducto());
                        detalleop.setEntradaT(value);
                        detalleop.setPrecio(detalle.getPrecio());
                        // orden was already incremented, so the operation line carries the order
                        // number after the dispatch line's.
                        detalleop.setOrden(orden);
                        detalleop.setCosto(detalle.getProducto().getCosto());
                        detalleop.setOperacion(operacion);
                        em.persist(detalleop);
                        // Current stock for this product in the return's warehouse: an existing
                        // row gets the returned amount added (10 on hand plus 3 returned makes
                        // 13), otherwise a row is created holding just the returned amount at the
                        // product cost.
                        qr=emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen", Inventario.class);
                        qr.setParameter("producto", detalle.getProducto());
                        qr.setParameter("almacen", operacion.getAlmacen());
                        List<Inventario> resultlist=qr.getResultList();
                        if(!resultlist.isEmpty()){
                            Inventario inventario=resultlist.get(0);
                            double cantidad=inventario.getCantidad()+value;
                            inventario.setCantidad(cantidad);
                            em.merge(inventario);
                        }else{
                            Inventario inventario=new Inventario();
                            inventario.setAlmacen(operacion.getAlmacen());
                            inventario.setProducto(detalle.getProducto());
                            inventario.setCantidad(value);
                            inventario.setCosto(detalle.getProducto().getCosto());
                            em.persist(inventario);
                        }
                    }
                }
                // The credit note is numbered and persisted inside the same transaction, so it
                // commits or rolls back with the dispatch; a note that already has an iddocpago is
                // left untouched.
                if(nota != null && nota.getIddocpago()==null){
                    numero=getNumeroNota(nota);
                    if(numero==-1)
                        return false;
                    if(nota.getDocumento().getCorrelativo()>0){
                        nota.getDocumento().setCorrelativo(numero+1);
                        em.merge(nota.getDocumento());                        
                    }
                    nota.setNumero(numero);
                    nota.setIddocpago(DBM.getInstace().getIdDocPago());
                    em.persist(nota);
                }
                em.getTransaction().commit();
                result=true;
            } catch (Exception ex) {
                Logger.getLogger(DespachosJPA.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (em != null) {
                    // Still active here only when commit was not reached, so everything written in
                    // this call is undone.
                    if (em.getTransaction().isActive()) {
                        em.getTransaction().rollback();
                    }
                    em.close();
                }
                if (emq != null) {
                    emq.close();
                }
                // A new dispatch that failed gets its id cleared so a retry takes the new-record
                // path again and receives a fresh id.
                if (!result && nuevo) {
                    despacho.setIddespacho(null);
                }
            }
        }
        return result;
    }
    /**
     * Deletes the dispatch, its lines and, when it points to a warehouse operation that is not a
     * Ventas, that operation and its lines, all in one transaction; returns false after logging if
     * anything throws.
     */
    public boolean deleteData(Despachos despacho){
        boolean result=false;
        EntityManager em = null;
        EntityManager emq = null;
        Query qr;
        try {
            em = getEntityManager();
            emq = getEntityManager();
            em.getTransaction().begin();
            // Operations that are Ventas are kept; only other operations, such as the return entry
            // made in saveData, are removed with the dispatch.
            if(despacho.getOperacion()!=null && !(despacho.getOperacion() instanceof Ventas)){
                qr=emq.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion", DetalleOperacion.class);
                qr.setParameter("operacion", despacho.getOperacion());
                List<DetalleOperacion> resultlist=qr.getResultList();
                // Lines are removed before the operation they belong to, and dispatch lines before
                // the dispatch itself.
                for(DetalleOperacion detalle:resultlist){
                    DetalleOperacion detalledel=em.getReference(DetalleOperacion.class, detalle.getIddetalle());
                    em.remove(detalledel);
                }
                OperacionesAlmacen operaciondel=em.getReference(OperacionesAlmacen.class, despacho.getOperacion().getIdoperacion());
                em.remove(operaciondel);
            }
            qr=emq.createQuery("SELECT d FROM DetalleDespacho d WHERE d.iddespacho = :despacho", DetalleDespacho.class);
            qr.setParameter("despacho", despacho);
            List<DetalleDespacho> resultlist=qr.getResultList();
            for(DetalleDespacho detalle:resultlist){
                DetalleDespacho detalledel=em.getReference(DetalleDespacho.class, detalle.getIddetalle());
                em.remove(detalledel);
            }
            Despachos despachodel=em.getReference(Despachos.class, despacho.getIddespacho());
            em.remove(despachodel);
            em.getTransaction().commit();
            result=true;
        } catch (Exception ex) {
            Logger.getLogger(DespachosJPA.class.getName()).log(Level.SEVERE, null, ex);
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
    public void setDevolucion(boolean value){
        this.isdevolucion=value;
    }
    public void setNota(NotasCreditoC nota){
        this.nota=nota;
    }
    /**
     * Collects every problem into one message instead of stopping at the first: missing document,
     * a number equal to 0, an empty line list, and Bean Validation constraint messages on the
     * dispatch. Shows them in an error dialog and returns false; a null dispatch passes as true.
     */
    private boolean validarDatos(Despachos despacho,int size){
        String message="";
        if(despacho!=null){
            if (despacho.getDocumento()==null){
                message="Debe asignar un documento\r\n";
            }if (despacho.getNumero()!=null && despacho.getNumero()==0){
                message+="El número de documento debe ser diferente de 0\r\n";
            }if (size==0){
                message+="Debe agregar un detalle a la operación\r\n";
            }
            ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
            Validator validator = factory.getValidator();
            Set<ConstraintViolation<Object>> violations;
            violations = validator.validate((Object)despacho);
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
     * Finds the first free number for the dispatch's document, starting from the dispatch's own
     * number and stepping up by one while another dispatch holds it. When the document's
     * correlativo is 0 a clash is not resolved: an error dialog is shown and -1 returned. Example
     * with correlativo above 0: start 5, numbers 5 and 6 taken, result 7. With no document the
     * result is 0.
     */
    private long getNumeroDoc(Despachos despacho){
        EntityManager em = getEntityManager();
        Query qr;
        Documentos documento=despacho.getDocumento();
        long newnum=0;
        try {
            if(documento!=null){
                newnum=despacho.getNumero();
                boolean valid=false;
                List<Despachos> despachoslist;
                while(!valid){
                    // An existing dispatch is left out of the search so keeping its own number
                    // does not count as a clash.
                    if(despacho.getIddespacho()!=null){
                        qr=em.createQuery("SELECT d FROM Despachos d WHERE d.numero = :numero AND d.iddocumento = :documento AND d != :despacho",Despachos.class);
                        qr.setParameter("despacho", despacho);
                    }else{
                        qr=em.createQuery("SELECT d FROM Despachos d WHERE d.numero = :numero AND d.iddocumento = :documento",Despachos.class);
                    }
                    qr.setParameter("numero",newnum);
                    qr.setParameter("documento",documento);
                    despachoslist=qr.getResultList();
                    if(!despachoslist.isEmpty() && documento.getCorrelativo()==0){
                        JOptionPane.showMessageDialog(null,"El número de documento ya fue ingresado.","Aviso",JOptionPane.ERROR_MESSAGE);
                        newnum=-1;
                        break;
                    }if(despachoslist.isEmpty()){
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
     * Same search as getNumeroDoc, applied to credit notes of the note's document: the number
     * steps up from the note's own number until no other note holds it, or -1 comes back with a
     * dialog when the document's correlativo is 0 and the number is taken.
     */
    private long getNumeroNota(NotasCreditoC nota){
        EntityManager em = getEntityManager();
        Query qr;
        Documentos documento=nota.getDocumento();
        long newnum=0;
        try {
            if(documento!=null){
                newnum=nota.getNumero();
                boolean valid=false;
                List<Integer> resultlist;
                while(!valid){
                    if(nota.getIddocpago()!=null){
                        qr=em.createQuery("SELECT n.iddocpago FROM NotasCreditoC n WHERE n.numero = :numero AND n.iddocumento = :documento AND n != :nota");
                        qr.setParameter("nota", nota);
                    }else{
                        qr=em.createQuery("SELECT n.iddocpago FROM NotasCreditoC n WHERE n.numero = :numero AND n.iddocumento = :documento");
                    }
                    qr.setParameter("numero",newnum);
                    qr.setParameter("documento",documento);
                    resultlist=qr.getResultList();
                    if(!resultlist.isEmpty() && documento.getCorrelativo()==0){
                        JOptionPane.showMessageDialog(null,"El número de documento ya fue ingresado.","Aviso",JOptionPane.ERROR_MESSAGE);
                        newnum=-1;
                        break;
                    }if(resultlist.isEmpty()){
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
}
