/*
 * Saves, updates, removes and queries Combos rows and their DetalleCombo children, opening a new
 * EntityManager from the stored factory for each call and closing it in finally. create and edit
 * first point each child at its parent, then write the parent and the children in one transaction.
 * The finally block rolls back any transaction still active. A failed create or edit goes through
 * verificarCodigo, which shows a dialog when the message reports a duplicate entry, and is then
 * rethrown. The Object overrides let the JpaController base drive the typed methods by casting.
 */
package brimevel.ctr;

import java.io.Serializable;
import java.util.ArrayList;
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
import brimevel.ent.Combos;
import brimevel.ent.DetalleCombo;

public class CombosJpaController extends JpaController implements  Serializable {

    /**
     * Only stores the factory; no EntityManager is opened until a method calls getEntityManager.
     * The field's null initializer runs before this body, so the assignment is kept.
     */
    public CombosJpaController(EntityManagerFactory emf) {
        this.emf = emf;
    }
    private EntityManagerFactory emf = null;

    /**
     * Each call returns a new EntityManager that the caller owns and must close, as every method
     * here does in its finally block.
     */
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void create(Combos combo) {

        // A null child list is replaced with an empty one, so the loops below and the persist also
        // work for a combo with no details.
        if (combo.getDetalleComboList() == null) {
            combo.setDetalleComboList(new ArrayList<DetalleCombo>());
        }
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            
            // The back-reference is set before persisting, so each child is written with this
            // combo as its parent.
            for(DetalleCombo detalle : combo.getDetalleComboList()){
                detalle.setCombo(combo);
            }
            
            em.persist(combo);
            for(DetalleCombo detalle : combo.getDetalleComboList()){
                // merge returns a managed copy. Reassigning it only changes the loop variable, so
                // the list still holds the caller's objects.
                detalle = em.merge(detalle);
            }
            
            em.getTransaction().commit();
        } catch (Exception ex) {
            String msg = ex.getLocalizedMessage();
            // The dialog is shown first, then the same exception is rethrown so the caller still
            // sees the failure.
            verificarCodigo(msg);
            throw ex;
        } finally {
            if (em != null) {
                // The transaction is still active only when commit was not reached, so only an
                // unfinished write is rolled back.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
        }
    }

    public void edit(Combos combo) throws NonexistentEntityException, Exception {
       
        EntityManager em = null;
        
        try {
            em = getEntityManager();
            em.getTransaction().begin();
           
            for(DetalleCombo detalle : combo.getDetalleComboList()){
                detalle.setCombo(combo);
            }
            
            // From here on, combo is the managed copy, so the loop below walks the managed copy's
            // child list.
            combo = em.merge(combo);
                         
            for(DetalleCombo detalle : combo.getDetalleComboList()){
                // A child with a null id is treated as new and persisted against the managed
                // parent. A child that has an id is merged.
                if(detalle.getIddetalle() == null){
                    detalle.setCombo(combo);
                    em.persist(detalle);
                }else {
                    detalle = em.merge(detalle);
                }
            }
            
            em.getTransaction().commit();
        } catch (Exception ex) {
            String msg = ex.getLocalizedMessage();
            verificarCodigo(msg);
            // Only an exception with a null or empty message triggers the existence check. If the
            // row is gone, NonexistentEntityException replaces the original exception. Otherwise
            // the original exception is rethrown.
            if (msg == null || msg.length() == 0) {
                Integer id = combo.getIdproducto();
                if (findCombos(id) == null) {
                    throw new NonexistentEntityException("The combos with id " + id + " no longer exists.");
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
            Combos combos;
            // An EntityNotFoundException from getReference or from the getter call is turned into
            // NonexistentEntityException carrying the id. Other failures skip the catch, and
            // finally rolls back.
            try {
                combos = em.getReference(Combos.class, id);
                combos.getIdproducto();
            } catch (EntityNotFoundException enfe) {
                throw new NonexistentEntityException("The combos with id " + id + " no longer exists.", enfe);
            }
            em.remove(combos);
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

    public List<Combos> findCombosEntities() {
        return findCombosEntities(true, -1, -1);
    }

    public List<Combos> findCombosEntities(int maxResults, int firstResult) {
        return findCombosEntities(false, maxResults, firstResult);
    }

    /**
     * When all is true, the paging arguments are ignored. Otherwise, for example, (10, 20) skips
     * 20 rows and returns up to 10, in whatever order the provider gives, since no ordering is
     * set.
     */
    private List<Combos> findCombosEntities(boolean all, int maxResults, int firstResult) {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            cq.select(cq.from(Combos.class));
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

    public Combos findCombos(Integer id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(Combos.class, id);
        } finally {
            em.close();
        }
    }

    /**
     * The count comes back as a Long and is narrowed to int.
     */
    public int getCombosCount() {
        EntityManager em = getEntityManager();
        try {
            CriteriaQuery cq = em.getCriteriaBuilder().createQuery();
            Root<Combos> rt = cq.from(Combos.class);
            cq.select(em.getCriteriaBuilder().count(rt));
            Query q = em.createQuery(cq);
            return ((Long) q.getSingleResult()).intValue();
        } finally {
            em.close();
        }
    }

    /**
     * Generic entry points for JpaController. Create and edit let failures propagate, while
     * destroy only logs a missing row.
     */
    @Override
    public void create(Object obect) {
        // An argument that is not a Combos fails with ClassCastException before any database work.
        this.create(((Combos) obect));
    }

    @Override
    public void edit(Object object) {
        try {
            this.edit(((Combos) object));
        } catch (Exception ex) {
            Logger.getLogger(CombosJpaController.class.getName()).log(Level.SEVERE, null, ex);
            // The typed edit declares checked exceptions that this override cannot, so they are
            // logged and wrapped in a RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void destroy(Object id) {
        try {
            this.destroy(((Integer) id));
        } catch (NonexistentEntityException ex) {
            Logger.getLogger(CombosJpaController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Cuts the message from "Duplicate entry" up to "for key" and swaps in the Spanish prefix. For
     * example, "Duplicate entry 'A1' for key 'codigo'" is shown as "Ya existe el Código:  'A1' ".
     * A null message, or one without the phrase, shows nothing.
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
