package brimevel.ctr;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;

import nescer.table.mod.JpaController;

import brimevel.ctr.exceptions.NonexistentEntityException;

/**
 * Shared body of the entity controllers: each call opens its own EntityManager and transaction and
 * closes it before returning. Create persists the caller's own instance, so a generated id is on
 * it afterwards; create and edit failures propagate after a duplicate-key message. Destroy only
 * logs a missing row and lets database errors propagate.
 */
public abstract class BaseJpaController extends JpaController implements Serializable {

    private final EntityManagerFactory emf;
    private final Class entityClass;

    protected BaseJpaController(EntityManagerFactory emf, Class entityClass) {
        this.emf = emf;
        this.entityClass = entityClass;
    }

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * Fills the key of a new object before it is persisted: ids the program assigns from the
     * terminal's range, or embedded keys from their relations. Nothing by default.
     */
    protected void asignarId(Object object) {
    }

    /**
     * Removes the object inside the open transaction; controllers whose rows have dependent rows
     * remove those first.
     */
    protected void remove(EntityManager em, Object object) {
        em.remove(object);
    }

    @Override
    public void create(Object object) {
        EntityManager em = null;
        try {
            asignarId(object);
            em = getEntityManager();
            em.getTransaction().begin();
            em.persist(object);
            em.getTransaction().commit();
        } catch (RuntimeException ex) {
            verificarCodigo(ex.getLocalizedMessage());
            throw ex;
        } finally {
            if (em != null) {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
        }
    }

    @Override
    public void edit(Object object) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            em.merge(object);
            em.getTransaction().commit();
        } catch (RuntimeException ex) {
            verificarCodigo(ex.getLocalizedMessage());
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    @Override
    public void destroy(Object id) {
        EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            Object object = em.find(entityClass, id);
            if (object == null) {
                throw new NonexistentEntityException("The " + entityClass.getSimpleName() + " with id " + id + " no longer exists.");
            }
            remove(em, object);
            em.getTransaction().commit();
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /**
     * Shows the text between "Duplicate entry" and "for key" with a Spanish prefix, e.g. "Ya existe
     * el Código:  'A1' ". Messages without the phrase are ignored.
     */
    protected void verificarCodigo(String msg) {
        if (msg != null) {
            int pos = msg.indexOf("Duplicate entry");
            if (pos >= 0) {
                int pos2 = msg.indexOf("for key");
                String codigo = msg.substring(pos, pos2).replace("Duplicate entry", "Ya existe el Código: ");
                JOptionPane.showMessageDialog(null, codigo, "Error al guardar", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
