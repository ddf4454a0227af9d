/*
 * Saves and voids cash-register operations through JPA, each call inside one transaction of its
 * own entity manager. A second manager runs the lookups. saveData numbers the operation from its
 * document's counter, then persists, merges or removes the cash moves, bank moves and count rows
 * passed with it; the shorter overloads pass null for the lists they lack. deleteData keeps the
 * operation and marks it ANULADO, then records a mirror operation whose moves swap income and
 * expense. Both return true only after a commit; any exception is logged and gives false.
 */
package brimevel.ctr;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

import brimevel.com.DBM;
import brimevel.ent.ArqueoCorteCaja;
import brimevel.ent.ChequesC;
import brimevel.ent.Documentos;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.OperacionesCaja;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoEstadoOpe;

public class OperacionesCajaJPAC implements Serializable
{
  public OperacionesCajaJPAC(EntityManagerFactory emf)
  {
    this.emf = emf;
  }
  
  /**
   * Each getEntityManager call opens a new manager from this factory, which the caller must close,
   * as both save and delete do in their finally blocks.
   */
  private EntityManagerFactory emf = null;
  
  public EntityManager getEntityManager() { return emf.createEntityManager(); }
  
  /**
   * Cash moves only, with no bank moves and no count rows.
   */
  public boolean saveData(OperacionesCaja operacion, java.util.List<MovCaja> movcajalist)
  {
    return saveData(operacion, movcajalist, null, null);
  }
  






  public boolean saveData(OperacionesCaja operacion, java.util.List<MovCaja> movcajalist, java.util.List<MovBanco> movbancolist)
  {
    return saveData(operacion, movcajalist, movbancolist, null);
  }
  




  /**
   * Any list may be null and is then skipped. Elements are handled one by one by their own state,
   * so one list can mix new, edited and emptied rows.
   */
  public boolean saveData(OperacionesCaja operacion, java.util.List<MovCaja> movcajalist, java.util.List<MovBanco> movbancolist, java.util.List<ArqueoCorteCaja> arqueolist)
  {
    boolean result = false;
    EntityManager em = null;
    // emq only runs lookups, apart from the transaction opened on em.
    EntityManager emq = null;
    

    try
    {
      em = getEntityManager();
      emq = getEntityManager();
      em.getTransaction().begin();
      
      Documentos documento = operacion.getDocumento();
      boolean asignado = false;
      // Walks the document counter upward until it finds a number no operation of this document
      // uses. The counter is bumped after every try, including the one that succeeds, so it ends
      // one past the number taken. Example: with the counter at 5 and number 5 already used, the
      // operation gets number 6 and the counter is left at 7.
      while (!asignado) {
        Query qr = emq.createQuery("SELECT o FROM OperacionesCaja o WHERE o.numero = :numero AND o.iddocumento = :documento", OperacionesCaja.class);
        qr.setParameter("numero", documento.getCorrelativo());
        qr.setParameter("documento", documento);
        java.util.List<OperacionesCaja> operacionesList = qr.getResultList();
        

        if (operacionesList.isEmpty()) { operacion.setNumero(documento.getCorrelativo());
          asignado = true;
        }
        
        documento.setCorrelativo(documento.getCorrelativo() + 1L);
      }
      // The advanced counter is written in the same transaction, so a rollback undoes it too.
      em.merge(documento);
      
      // A null id marks a new operation, which gets an id and creation date from DBM before
      // persist. Otherwise the merged copy replaces the argument, so the moves below point at the
      // managed instance.
      if (operacion.getIdoperacion() == null) {
        operacion.setIdoperacion(DBM.getInstace().getIdOperacionCaja());
        operacion.setFechaCr(DBM.getFechaCr());
        em.persist(operacion);
      } else {
        operacion = em.merge(operacion);
      }
      
      // One counter numbers the new moves of both lists. Two new cash moves take 1 and 2, and the
      // first new bank move then takes 3. Only moves that are persisted as new use a number.
      short orden = 1;
      if (movcajalist != null) {
        for (MovCaja movcaja : movcajalist) {
          // A payment document is created only when it has no id and a positive amount. A new one
          // with a zero amount is left alone, and one that has an id is merged.
          if (movcaja.getDocPago() != null) {
            if ((movcaja.getDocPago().getIddocpago() == null) && (movcaja.getDocPago().getMonto() > 0.0D))
            {
              movcaja.getDocPago().setIddocpago(DBM.getInstace().getIdDocPago());
              em.persist(movcaja.getDocPago());
            } else if (movcaja.getDocPago().getIddocpago() != null) {
              em.merge(movcaja.getDocPago());
            }
          }
          // A stored move whose income plus expense is zero is deleted. A new move is stored only
          // if that sum is positive, so a new zero row is dropped. Any other stored move is
          // merged.
          if ((movcaja.getIdmovcaja().getIdoperacion() != null) && (movcaja.getIngreso().doubleValue() + movcaja.getEgreso().doubleValue() == 0.0D))
          {
            em.remove(em.merge(movcaja));
          }
          else if ((movcaja.getIdmovcaja().getIdoperacion() == null) && (movcaja.getIngreso() + movcaja.getEgreso() > 0.0D))
          {
            movcaja.setOperacion(operacion);
            // A missing description is taken from the operation.
            if (movcaja.getDescripcion() == null) { movcaja.setDescripcion(operacion.getDescripcion());
            }
            movcaja.setOrden(Short.valueOf(orden));
            em.persist(movcaja);
            orden = (short)(orden + 1);
          }
          else if (movcaja.getIdmovcaja().getIdoperacion() != null) {
            movcaja = em.merge(movcaja);
          }
        }
      }
      

      if (movbancolist != null) {
        for (MovBanco movbanco : movbancolist) {
          if (movbanco.getDocPago() != null) {
            if ((movbanco.getDocPago().getIddocpago() == null) && (movbanco.getDocPago().getMonto() > 0.0D))
            {
              movbanco.getDocPago().setIddocpago(DBM.getInstace().getIdDocPago());
              em.persist(movbanco.getDocPago());
            } else if (movbanco.getDocPago().getIddocpago() != null) {
              em.merge(movbanco.getDocPago());
            }
          }
          // Same rules as the cash moves.
          if ((movbanco.getIdmovbanco().getIdoperacion() != null) && (movbanco.getIngreso().doubleValue() + movbanco.getEgreso().doubleValue() == 0.0D))
          {
            em.remove(em.merge(movbanco));
          }
          else if ((movbanco.getIdmovbanco().getIdoperacion() == null) && (movbanco.getIngreso() + movbanco.getEgreso() > 0.0D))
          {
            movbanco.setOperacion(operacion);
            if (movbanco.getDescripcion() == null) { movbanco.setDescripcion(operacion.getDescripcion());
            }
            movbanco.setOrden(Short.valueOf(orden));
            em.persist(movbanco);
            orden = (short)(orden + 1);
          }
          else if (movbanco.getIdmovbanco().getIdoperacion() != null) {
            movbanco = em.merge(movbanco);
          }
        }
      }
      
      // Only new count rows with a positive quantity are stored; rows that already have an id are
      // left untouched.
      if (arqueolist != null) {
        for (ArqueoCorteCaja arqueo : arqueolist) {
          if ((arqueo.getIdarqueo() == null) && (arqueo.getCantidad() > 0)) {
            arqueo.setOperacionCaja(operacion);
            em.persist(arqueo);
          }
        }
      }
      em.getTransaction().commit();
      result = true;
    } catch (Exception ex) {
      Logger.getLogger(OperacionesCajaJPAC.class.getName()).log(Level.SEVERE, null, ex);
      // Rolling back discards the counter change and every row written so far.
      if ((em != null) && em.getTransaction().isActive()) {
        em.getTransaction().rollback();
      }
    } finally {
      if (em != null)
        em.close();
      if (emq != null) {
        emq.close();
      }
    }
    return result;
  }
  
  /**
   * Voids by reversal rather than deletion: the original and its moves stay. The new operation
   * copies its box, document, number and date. Only the count rows are removed.
   */
  public boolean deleteData(OperacionesCaja operacion)
  {
    boolean result = false;
    EntityManager em = null;
    EntityManager emq = null;
    try
    {
      em = getEntityManager();
      emq = getEntityManager();
      em.getTransaction().begin();
      
      // The original and the reversal both end up ANULADO.
      operacion.setEstado(TipoEstadoOpe.ANULADO);
      operacion = em.merge(operacion);
      

      OperacionesCaja newoperacion = new OperacionesCaja();
      newoperacion.setCaja(operacion.getCaja());
      newoperacion.setDescripcion("Anulación de " + operacion.getDescripcion());
      newoperacion.setDocumento(operacion.getDocumento());
      newoperacion.setNumero(operacion.getNumero());
      newoperacion.setFecha(operacion.getFecha());
      newoperacion.setEstado(TipoEstadoOpe.ANULADO);
      newoperacion.setIdoperacion(DBM.getInstace().getIdOperacionCaja());
      newoperacion.setFechaCr(DBM.getFechaCr());
      em.persist(newoperacion);
      

      Query qr = emq.createQuery("SELECT m FROM MovCaja m WHERE m.idoperacion = :operacion", MovCaja.class);
      qr.setParameter("operacion", operacion);
      java.util.List<MovCaja> movcajaList = qr.getResultList();
      for (MovCaja movcaja : movcajaList) {
        MovCaja newmovcaja = new MovCaja();
        newmovcaja.setCaja(movcaja.getCaja());
        newmovcaja.setFecha(movcaja.getFecha());
        // Income and expense swap so each pair sums to zero: an original income of 100 becomes an
        // expense of 100.
        newmovcaja.setEgreso(movcaja.getIngreso());
        newmovcaja.setIngreso(movcaja.getEgreso());
        newmovcaja.setOperacion(newoperacion);
        newmovcaja.setDescripcion("Anulación de " + movcaja.getDescripcion());
        newmovcaja.setDocPago(movcaja.getDocPago());
        newmovcaja.setOrden(movcaja.getOrden());
        // A cheque used by this move goes back to EN_COBRO; other payment documents keep their
        // state.
        if ((movcaja.getDocPago() != null) && ((movcaja.getDocPago() instanceof ChequesC)))
        {
          movcaja.getDocPago().setEstado(TipoEstadoDoc.EN_COBRO);
          em.merge(movcaja.getDocPago());
        }
        em.persist(newmovcaja);
      }
      

      qr = emq.createQuery("SELECT m FROM MovBanco m WHERE m.idoperacion = :operacion", MovBanco.class);
      qr.setParameter("operacion", operacion);
      java.util.List<MovBanco> movbancoList = qr.getResultList();
      for (MovBanco movbanco : movbancoList) {
        MovBanco newmovbanco = new MovBanco();
        newmovbanco.setCuenta(movbanco.getCuenta());
        newmovbanco.setFecha(movbanco.getFecha());
        newmovbanco.setNumero(movbanco.getNumero());
        // Bank reversals keep the account, number, type and state, and swap amounts like the cash
        // ones.
        newmovbanco.setEgreso(movbanco.getIngreso());
        newmovbanco.setIngreso(movbanco.getEgreso());
        newmovbanco.setTipo(movbanco.getTipo());
        newmovbanco.setEstado(movbanco.getEstado());
        newmovbanco.setOperacion(newoperacion);
        newmovbanco.setDescripcion("Anulación de " + movbanco.getDescripcion());
        newmovbanco.setDocPago(movbanco.getDocPago());
        newmovbanco.setOrden(movbanco.getOrden());
        em.persist(newmovbanco);
      }
      
      qr = emq.createQuery("SELECT a FROM ArqueoCorteCaja a WHERE a.idoperacion = :operacion", ArqueoCorteCaja.class);
      qr.setParameter("operacion", operacion);
      java.util.List<ArqueoCorteCaja> arqueolist = qr.getResultList();
      for (ArqueoCorteCaja arqueo : arqueolist) {
        // Count rows are not mirrored. Each is deleted through a reference by its id, without
        // loading it into em.
        ArqueoCorteCaja arqueodel = em.getReference(ArqueoCorteCaja.class, arqueo.getIdarqueo());
        em.remove(arqueodel);
      }
      
      em.getTransaction().commit();
      result = true;
    } catch (Exception ex) {
      Logger.getLogger(OperacionesCajaJPAC.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      if (em != null)
        em.close();
      if (emq != null) {
        emq.close();
      }
    }
    return result;
  }
}
