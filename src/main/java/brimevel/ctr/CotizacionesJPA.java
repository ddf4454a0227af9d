/*
 * Saves and deletes Cotizaciones together with their DetalleCotizacion lines, each operation in
 * one transaction on its own EntityManager, with a second EntityManager used only for lookup
 * queries. Before a save, validarDatos checks the input and may show a dialog, and getNumeroDoc
 * may move the document number past numbers already taken. saveData also depends on state set
 * earlier through the setters: pedidosList, sincro and maxorden change what is deleted, how the
 * number is chosen and where new line orders start. Exceptions inside the transaction are logged,
 * rolled back in finally, and reported as false rather than thrown.
 */
package brimevel.ctr;

import java.io.Serializable;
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
import brimevel.ent.Cotizaciones;
import brimevel.ent.DetalleCotizacion;
import brimevel.ent.Documentos;

public class CotizacionesJPA implements Serializable {
    
    private EntityManagerFactory emf = null;
    /**
     * When non-null, saveData first deletes every listed quotation and its lines in the same
     * transaction and skips renumbering. The list stays set across calls until it is replaced.
     */
    private List<Cotizaciones> pedidosList = null;
    /**
     * When true and pedidosList is null, no new number is chosen, and a quotation that already has
     * an id is persisted instead of merged.
     */
    private boolean sincro = false;
    /**
     * Highest line order already in use. New lines get orders counting up from one above it.
     */
    private short maxorden;

    public CotizacionesJPA(EntityManagerFactory emf) {
        this.emf = emf;
        this.sincro = false;
        this.maxorden = 0;
    }

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void setPedidosList(List<Cotizaciones> clist) {
        pedidosList = clist;
    }

    public void setSicro(boolean value) {
        sincro = value;
    }

    public void setMaxOrden(short value) {
        maxorden = value;
    }

    /**
     * A null line list returns false at once, with no dialog and no database access.
     */
    public boolean saveData(Cotizaciones cotizacion, List<DetalleCotizacion> detallelist) {
        boolean result = false;
        int size = 0;
        if (detallelist == null) {
            return false;
        }
        size = detallelist.size();
        if (validarDatos(cotizacion, size)) {
            EntityManager em = null;
            EntityManager emq = null;
            try {
                em = getEntityManager();
                // A separate EntityManager for reading lines, so the lookups do not go through the
                // transactional one. Both are closed in finally.
                emq = getEntityManager();
                em.getTransaction().begin();
                long numero = cotizacion.getNumero();
                if(pedidosList != null){
                    for(Cotizaciones pedido: pedidosList){
                        // Each listed quotation's lines are looked up and removed by reference,
                        // before the quotation they belong to is removed.
                        Query qr = emq.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :cotizacion",
                                DetalleCotizacion.class);
                        qr.setParameter("cotizacion", pedido);
                        List<DetalleCotizacion> resultlist = qr.getResultList();
                        for (DetalleCotizacion detalle : resultlist) {
                            DetalleCotizacion detalledel = em.getReference(DetalleCotizacion.class, detalle.getIddetalle());
                            em.remove(detalledel);
                        }
                        Cotizaciones pedidodel = em.getReference(Cotizaciones.class, pedido.getIdcotizacion());
                        em.remove(pedidodel);
                    }
                }else if(!sincro){
                    // Returning here after -1 still runs finally, which rolls back the transaction
                    // already begun, so nothing is written.
                    numero = getNumeroDoc(cotizacion);
                    if(numero == -1){
                        return false;
                    }
                    // For a new quotation whose document uses a running correlative (non-zero),
                    // the document's correlative is advanced past the chosen number. For example,
                    // number 57 sets correlativo to 58, and the document is merged in the same
                    // transaction.
                    if (cotizacion.getIdcotizacion() == null && cotizacion.getDocumento().getCorrelativo() > 0) {
                        cotizacion.getDocumento().setCorrelativo(numero + 1);
                        em.merge(cotizacion.getDocumento());
                    }
                }
                cotizacion.setNumero(numero);
                // A new quotation gets its id from DBM.getInstace().getIdCotizacion() before
                // persisting. In sincro mode, a quotation that already has an id is inserted as
                // given. Any other quotation is merged.
                if (cotizacion.getIdcotizacion() == null) {
                    cotizacion.setIdcotizacion(DBM.getInstace().getIdCotizacion());
                    em.persist(cotizacion);
                } else if (cotizacion.getIdcotizacion() != null && sincro) {
                    em.persist(cotizacion);
                } else {
                    em.merge(cotizacion);
                }
                // The short counter starts one above maxorden. For example, with maxorden 3, two
                // new lines get orders 4 and 5.
                short orden = maxorden;
                orden++;
                for (DetalleCotizacion detalle : detallelist) {
                        // Stored lines flagged for deletion are removed. Lines without a stored
                        // quotation key, or with order 0, are bound to this quotation, numbered
                        // and persisted. Other stored lines are merged.
                        if (detalle.getIddetalle().getIdcotizacion() != null && detalle.isDelete()) {
                            DetalleCotizacion detalledel = em.getReference(DetalleCotizacion.class, detalle.getIddetalle());
                            em.remove(detalledel);
                        } else if (detalle.getIddetalle().getIdcotizacion() == null || detalle.getIddetalle().getOrden() == 0) {
                            detalle.setCotizacion(cotizacion);
                            detalle.setOrden(orden);
                            em.persist(detalle);
                            orden++;
                        } else if (detalle.getIddetalle().getIdcotizacion() != null) {
                            em.merge(detalle);
                        }
                }
                em.getTransaction().commit();
                // true is set only after a successful commit. Any exception above leaves result
                // false.
                result = true;
            } catch (Exception ex) {
                Logger.getLogger(CotizacionesJPA.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (em != null) {
                    if (em.getTransaction().isActive()) {
                        em.getTransaction().rollback();
                    }
                    em.close();
                }
                if (emq != null) {
                    emq.close();
                }
            }
        }
        return result;
    }

    /**
     * Removes all lines of the quotation, then the quotation itself, in one transaction. It
     * returns false and rolls back if any step fails.
     */
    public boolean deleteData(Cotizaciones cotizacion) {
        boolean result = false;
        EntityManager em = null;
        EntityManager emq = null;
        try {
            em = getEntityManager();
            emq = getEntityManager();
            em.getTransaction().begin();

            Query qr = emq.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :cotizacion",
                    DetalleCotizacion.class);
            qr.setParameter("cotizacion", cotizacion);
            List<DetalleCotizacion> resultlist = qr.getResultList();
            for (DetalleCotizacion detalle : resultlist) {
                DetalleCotizacion detalledel = em.getReference(DetalleCotizacion.class, detalle.getIddetalle());
                em.remove(detalledel);
            }
            Cotizaciones cotizaciondel = em.getReference(Cotizaciones.class, cotizacion.getIdcotizacion());
            em.remove(cotizaciondel);

            em.getTransaction().commit();
            result = true;
        } catch (Exception ex) {
            Logger.getLogger(CotizacionesJPA.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
            if (emq != null) {
                emq.close();
            }
        }
        return result;
    }

    /**
     * True only when a row with this id exists. The lookup uses its own short-lived EntityManager.
     */
    public boolean existeCotizacion(Integer id) {
        boolean result = false;
        EntityManager em = getEntityManager();
        try {
            Cotizaciones cotizacion = em.find(Cotizaciones.class, id);
            if (cotizacion != null) {
                result = true;
            }
        } finally {
            em.close();
        }
        return result;
    }

    /**
     * Collects every problem into one message and shows a single dialog. A number of 0 is rejected
     * but a null number passes. Bean Validation messages are appended after the fixed checks. A
     * null quotation returns true without checks.
     */
    private boolean validarDatos(Cotizaciones cotizacion, int size) {
        String message = "";
        if (cotizacion != null) {
            if (cotizacion.getDocumento() == null) {
                message = "Debe asignar un documento\r\n";
            }
            if (cotizacion.getNumero() != null && cotizacion.getNumero() == 0) {
                message = message + "El número de documento debe ser diferente de 0\r\n";
            }
            if (size == 0) {
                message = message + "Debe agregar un detalle a la operación\r\n";
            }

            ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
            Validator validator = factory.getValidator();
            Set<ConstraintViolation<Cotizaciones>> violations = validator.validate(cotizacion);
            for (ConstraintViolation<Cotizaciones> cv : violations) {
                message += cv.getMessage() + "\r\n";
            }

            if (!message.isEmpty()) {
                JOptionPane.showMessageDialog(null, message, "Validación", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Loops, querying other quotations with the same number and document, and excludes this
     * quotation when it already has an id. For a document with correlative 0, a clash shows a
     * dialog and returns -1. Otherwise the number is incremented until it is free; for example,
     * starting at 10 with 10 and 11 taken, it returns 12. With no document, the current number is
     * returned unchanged.
     */
    private long getNumeroDoc(Cotizaciones cotizacion) {
        EntityManager em = getEntityManager();
        Documentos documento = cotizacion.getDocumento();
        long newnum = cotizacion.getNumero();
        try {
            if (documento != null) {
                boolean valid = false;
                while (!valid) {
                    Query qr;
                    if (cotizacion.getIdcotizacion() != null) {
                        qr = em.createQuery("SELECT c FROM Cotizaciones c WHERE c.numero = :numero AND c.iddocumento = :documento AND c != :cotizacion",
                                Cotizaciones.class);
                        qr.setParameter("cotizacion", cotizacion);
                    } else {
                        qr = em.createQuery("SELECT c FROM Cotizaciones c WHERE c.numero = :numero AND c.iddocumento = :documento",
                                Cotizaciones.class);
                    }
                    qr.setParameter("numero", newnum);
                    qr.setParameter("documento", documento);
                    List<Cotizaciones> cotizacioneslist = qr.getResultList();
                    if (!cotizacioneslist.isEmpty() && documento.getCorrelativo() == 0) {
                        JOptionPane.showMessageDialog(null, "El número de documento ya fue ingresado.", "Aviso", JOptionPane.ERROR_MESSAGE);
                        return -1;
                    } else if (cotizacioneslist.isEmpty()) {
                        valid = true;
                    } else {
                        newnum++;
                    }
                }
            }
            return newnum;
        } finally {
            em.close();
        }
    }
    
}
