/*
 * Saves, updates, removes and queries Derivados rows, opening a new EntityManager from the stored
 * factory for each call and closing it in finally. Each write runs in its own transaction, and
 * finally rolls back any transaction that is still active. A failed create or edit goes through
 * verificarCodigo, which shows a dialog for a duplicate-entry message, and is then rethrown to the
 * caller. The Object overrides let the JpaController base call the typed methods by casting.
 */
package brimevel.ctr;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;
import javax.swing.JOptionPane;

import nescer.table.mod.JpaController;

import brimevel.ctr.exceptions.NonexistentEntityException;
import brimevel.ent.Derivados;

public class DerivadosJpaController extends JpaController implements Serializable {

    /**
     * Only stores the factory. The field's null initializer runs before this body, so the
     * assignment is not overwritten.
     */
    public DerivadosJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    /**
     * Every call creates a new EntityManager, so no persistence context is shared between methods.
     */
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    /**
     * Persists a single entity with no child handling. A failure after begin is rolled back in
     * finally.
     */
    public void create(Derivados derivado) {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            em.persist(derivado);
            em.getTransaction().commit();
        } catch (Exception ex) {
            String msg = ex.getLocalizedMessage();
            verificarCodigo(msg);
            // The exception is rethrown after any dialog, so callers still receive the failure.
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

    public void edit(Derivados derivado) throws NonexistentEntityException, Exception {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // Updates the row from the detached object. The reassignment points derivado at the
            // managed copy, whose id the catch block uses.
            derivado = em.merge(derivado);
            em.getTransaction().commit();
        } catch (Exception ex) {
            String msg = ex.getLocalizedMessage();
            verificarCodigo(msg);
            // Only an exception with a null or empty message leads to the existence check. For
            // example, if the row with id 7 was deleted meanwhile, the caller gets
            // NonexistentEntityException naming id 7 instead of the original exception.
            if (msg == null || msg.length() == 0) {
                Integer id = derivado.getIdproducto();
                if (findDerivados(id) == null) {
                    throw new NonexistentEntityException("The derivado with id " + id + " no longer exists.");
                }
            }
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

    public void destroy(Integer id) throws NonexistentEntityException {
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            Derivados derivados;
            // An EntityNotFoundException from getReference or the getter is turned into
            // NonexistentEntityException with the id. Any other exception passes through after
            // finally rolls back.
            try {
                derivados = em.getReference(Derivados.class, id);
                derivados.getIdproducto();
            } catch (EntityNotFoundException enfe) {
                throw new NonexistentEntityException("The derivado with id " + id + " no longer exists.", enfe);
            }
            em.remove(derivados);
            em.getTransaction().commit();
        } finally {
            if (em != null) {
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
        }
    }

    public List<Derivados> findDerivadosEntities() {
        return findDerivadosEntities(true, -1, -1);
    }

    public List<Derivados> findDerivadosEntities(int maxResults, int firstResult) {
        return findDerivadosEntities(false, maxResults, firstResult);
    }

    /**
     * all=true fetches every row and ignores the paging values. Otherwise up to maxResults rows
     * are returned after skipping firstResult, with no ordering set.
     */
    private List<Derivados> findDerivadosEntities(boolean all, int maxResults, int firstResult) {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(Derivados.class));
            Query q = em.createQuery(cq);
            if (!all) {
                q.setMaxResults(maxResults);
                q.setFirstResult(firstResult);
            }
            return q.getResultList();
        } finally {
            em.close();
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public Derivados findDerivados(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Derivados.class, id);
        } finally {
            em.close();
        }
    }

    public int getDerivadosCount() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            Root<Derivados> rt = cq.from(Derivados.class);
            cq.select(em.getCriteriaBuilder().count(rt));
            Query q = em.createQuery(cq);
            // The Long count is narrowed to int.
            return ((Long) q.getSingleResult()).intValue();
        } finally {
            em.close();
        }
    }

    @Override
    public void create(Object object) {
        // A non-Derivados argument fails with ClassCastException before any EntityManager is
        // opened.
        this.create(((Derivados) object));
    }

    /**
     * The generic create and edit let failures propagate. The generic destroy logs a missing row
     * and returns normally.
     */
    @Override
    public void edit(Object object) {
        try {
            this.edit(((Derivados) object));
        } catch (Exception ex) {
            // Checked exceptions from the typed edit cannot pass through this signature, so they
            // are logged and wrapped in a RuntimeException.
            Logger.getLogger(DerivadosJpaController.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void destroy(Object id) {
        try {
            // Only NonexistentEntityException is caught. Runtime failures from the typed destroy
            // still reach the caller.
            this.destroy(((Integer) id));
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(DerivadosJpaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Extracts the text from "Duplicate entry" to just before "for key" and shows it under the
     * Spanish prefix. For example, "Duplicate entry 'X9' for key 'codigo'" becomes "Ya existe el
     * Código:  'X9' ". A null message, or one without the phrase, does nothing.
     */
    private void verificarCodigo(String msg) {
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
