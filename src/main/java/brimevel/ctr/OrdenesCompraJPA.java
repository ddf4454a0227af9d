/*
 * Saves and deletes purchase orders with their detail lines through JPA, each call in one
 * transaction. saveData first checks the order with validarDatos, which shows any problems in a
 * dialog. It then asks getNumeroDoc for a number free within the order's document, advances that
 * document's counter for new orders, and rewrites the detail lines from scratch. deleteData
 * removes the detail lines and then the order. Both return true only after a commit; exceptions
 * are logged and give false, and a still-open transaction is rolled back in the finally block.
 */
package brimevel.ctr;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import brimevel.com.DBM;
import brimevel.ent.DetalleOrdenCompra;
import brimevel.ent.Documentos;
import brimevel.ent.OrdenesCompra;

public class OrdenesCompraJPA implements Serializable
{
  private EntityManagerFactory emf = null;
  




  public OrdenesCompraJPA(EntityManagerFactory emf)
  {
    this.emf = emf;
  }
  
  public EntityManager getEntityManager() { return emf.createEntityManager(); }
  
  public boolean saveData(OrdenesCompra ordencompra)
  {
    boolean result = false;
    if (validarDatos(ordencompra)) {
      EntityManager em = null;
      EntityManager emq = null;
      
      try {
        // The detail list is taken off the order before persist or merge, so only the loop below
        // writes the lines. It is put back on the order after the commit and on the refused-number
        // return.
        java.util.List<DetalleOrdenCompra> detallelist = ordencompra.getDetalleOrdenList();
        ordencompra.setDetalleOrdenList(null);
        em = getEntityManager();
        emq = getEntityManager();
        em.getTransaction().begin();
        
        // -1 means the number was refused and a dialog has already been shown; the finally block
        // then rolls back the begun transaction.
        long numero = getNumeroDoc(ordencompra, em);
        if (numero == -1L) { ordencompra.setDetalleOrdenList(detallelist); return false;
        }
        // Only a new order on a document with a running counter advances it, to one past the
        // number used: number 12 leaves the counter at 13. A zero counter marks manual numbering
        // and is not touched.
        if ((ordencompra.getIdorden() == null) && 
          (ordencompra.getDocumento().getCorrelativo() > 0L)) {
          ordencompra.getDocumento().setCorrelativo(numero + 1L);
          em.merge(ordencompra.getDocumento());
        }
        
        ordencompra.setNumero(Long.valueOf(numero));
        if (ordencompra.getIdorden() == null) {
          ordencompra.setIdorden(DBM.getIdClass(OrdenesCompra.class));
          em.persist(ordencompra);
        } else {
          // Editing an order deletes all of its stored lines and inserts the current list again,
          // so line positions are always rebuilt.
          Query qr = emq.createQuery("SELECT d FROM DetalleOrdenCompra d WHERE d.idorden = :orden", DetalleOrdenCompra.class);
          qr.setParameter("orden", ordencompra);
          java.util.List<DetalleOrdenCompra> resultlist = qr.getResultList();
          for (DetalleOrdenCompra detalle : resultlist) {
            DetalleOrdenCompra detalledel = em.getReference(DetalleOrdenCompra.class, detalle.getIddetalle());
            em.remove(detalledel);
          }
          em.merge(ordencompra);
        }
        short orden = 1;
        // Lines are numbered 1, 2, 3 in list order. An empty list never gets here, because
        // validarDatos rejects it.
        for (DetalleOrdenCompra detalle : detallelist) {
          detalle.setOrdenCompra(ordencompra);
          detalle.setOrden(orden);
          em.persist(detalle);
          orden = (short)(orden + 1);
        }
        ordencompra.setDetalleOrdenList(detallelist);
        em.getTransaction().commit();
        result = true;
      } catch (Exception ex) {
        Logger.getLogger(OrdenesCompraJPA.class.getName()).log(Level.SEVERE, null, ex);
      }
      finally {
        if (em != null) {
          // After a commit the transaction is no longer active, so this rollback only runs after a
          // failure or the early return.
          if (em.getTransaction().isActive())
            em.getTransaction().rollback();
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
   * Lines go first, then the order they point at. Both are removed through references by id, so
   * the order argument only needs its id.
   */
  public boolean deleteData(OrdenesCompra ordencompra)
  {
    boolean result = false;
    EntityManager em = null;
    EntityManager emq = null;
    try {
      em = getEntityManager();
      emq = getEntityManager();
      em.getTransaction().begin();
      Query qr = emq.createQuery("SELECT d FROM DetalleOrdenCompra d WHERE d.idorden = :orden", DetalleOrdenCompra.class);
      qr.setParameter("orden", ordencompra);
      java.util.List<DetalleOrdenCompra> resultlist = qr.getResultList();
      for (DetalleOrdenCompra detalle : resultlist) {
        DetalleOrdenCompra detalledel = em.getReference(DetalleOrdenCompra.class, detalle.getIddetalle());
        em.remove(detalledel);
      }
      OrdenesCompra ordendel = em.getReference(OrdenesCompra.class, ordencompra.getIdorden());
      em.remove(ordendel);
      em.getTransaction().commit();
      result = true;
    } catch (Exception ex) {
      Logger.getLogger(OrdenesCompraJPA.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      if (em != null) {
        if (em.getTransaction().isActive())
          em.getTransaction().rollback();
        em.close();
      }
      if (emq != null) {
        emq.close();
      }
    }
    return result;
  }
  
  /**
   * Collects every problem into one message, appending Bean Validation constraint messages to the
   * fixed checks, and shows them in an error dialog. A null order passes; a null detail list
   * throws on size.
   */
  private boolean validarDatos(OrdenesCompra orden)
  {
    String message = "";
    if (orden != null) {
      int size = orden.getDetalleOrdenList().size();
      if (orden.getDocumento() == null) {
        message = "Debe asignar un documento\r\n";
      }
      // A null number passes this check; only an explicit 0 is rejected.
      if ((orden.getNumero() != null) && (orden.getNumero().longValue() == 0L)) {
        message = message + "El número de documento debe ser diferente de 0\r\n";
      }
      if (size == 0) {
        message = message + "Debe agregar un detalle a la operación\r\n";
      }
      ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
      
      Validator validator = factory.getValidator();
      
      java.util.Set<javax.validation.ConstraintViolation<Object>> violations = validator.validate(orden, new Class[0]);
      for (javax.validation.ConstraintViolation<Object> cv : violations) {
        message = message + cv.getMessage() + "\r\n";
      }
      if (!message.isEmpty()) {
        JOptionPane.showMessageDialog(null, message, "Validación", 0);
        return false;
      }
    }
    return true;
  }
  
  /**
   * Returns the requested number if no other order of the same document uses it. With a running
   * counter it steps up to the first free number. With a zero counter it refuses a duplicate with
   * a dialog and returns -1. Example: 10 requested, 10 and 11 taken, counter nonzero, gives 12.
   * Without a document the number is returned unchecked, and a null number throws.
   */
  private long getNumeroDoc(OrdenesCompra orden, EntityManager em) {
    Documentos documento = orden.getDocumento();
    long newnum = orden.getNumero().longValue();
    if (documento != null) {
      boolean valid = false;
      while (!valid) {
        Query qr;
        // An edited order leaves itself out of the search, so keeping its own number does not
        // count as a duplicate.
        if (orden.getIdorden() != null) {
          qr = em.createQuery("SELECT o FROM OrdenesCompra o WHERE o.numero = :numero AND o.iddocumento = :documento AND o != :orden", OrdenesCompra.class);
          
          qr.setParameter("orden", orden);
        } else {
          qr = em.createQuery("SELECT o FROM OrdenesCompra o WHERE o.numero = :numero AND o.iddocumento = :documento", OrdenesCompra.class);
        }
        
        qr.setParameter("numero", Long.valueOf(newnum));
        qr.setParameter("documento", documento);
        java.util.List<OrdenesCompra> ordeneslist = qr.getResultList();
        

        if ((!ordeneslist.isEmpty()) && (documento.getCorrelativo().longValue() == 0L)) {
          JOptionPane.showMessageDialog(null, "El número de documento ya fue ingresado.", "Orden de Compra", 0);
          

          return -1L;
        }
        if (ordeneslist.isEmpty()) { valid = true;
        } else {
          newnum += 1L;
        }
      }
    }
    return newnum;
  }
}
