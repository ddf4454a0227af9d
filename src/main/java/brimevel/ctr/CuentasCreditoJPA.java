/*
 * Saves and deletes customer (CuentaClientes) and supplier (CuentaProveedores) credit accounts,
 * each operation in one transaction on a new EntityManager. The two public saveData overloads
 * share a private method that persists an account without an id and merges one that has an id.
 * deleteData removes the accounts behind a list of CuentasCredito entries, counting movements
 * through a second EntityManager and stopping at the first account that has movements. Failures
 * are logged, rolled back, shown in a dialog and returned as false.
 */
package brimevel.ctr;

import java.io.Serializable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import brimevel.bns.CuentasCredito;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;

public class CuentasCreditoJPA implements Serializable {

    private EntityManagerFactory emf = null;
    private boolean flagpagos;

    public CuentasCreditoJPA(EntityManagerFactory emf) {
        this.emf = emf;
        this.flagpagos = false;
    }

    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }

    public void setNoEliminarPagos(boolean value) {
        flagpagos = value;
    }

    public boolean saveData(CuentaClientes cuentac) {
        return saveData(cuentac, null);
    }

    public boolean saveData(CuentaProveedores cuentap) {
        return saveData(null, cuentap);
    }

    /**
     * Either argument may be null; each public overload passes exactly one. A supplier account is
     * written before a customer account.
     */
    private boolean saveData(CuentaClientes cuentac, CuentaProveedores cuentap) {
        boolean result = false;
        EntityManager em = null;

        try {
            em = getEntityManager();
            em.getTransaction().begin();

            if (cuentap != null) {
                if (cuentap.getIdcuenta() == null) {
                    em.persist(cuentap);
                } else {
                    em.merge(cuentap);
                }
            }
            if (cuentac != null) {
                if (cuentac.getIdcuenta() == null) {
                    em.persist(cuentac);
                } else {
                    em.merge(cuentac);
                }
            }
            em.getTransaction().commit();
            result = true;
        } catch (Exception ex) {
            Logger.getLogger(CuentasCreditoJPA.class.getName()).log(Level.SEVERE, null, ex);
            // The rollback happens here, before the dialog. finally only closes the EntityManager.
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            JOptionPane.showMessageDialog(null, "No se pudo Guardar la Cuenta.", "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        return result;
    }

    public boolean deleteData(List<CuentasCredito> delcuentas) {
        boolean result = false;
        EntityManager em = null;

        try {
            em = getEntityManager();
            em.getTransaction().begin();
            // All removals happen inside this single transaction, so they commit together or not
            // at all.
            delete(em, delcuentas);
            em.getTransaction().commit();
            result = true;
        } catch (Exception ex) {
            Logger.getLogger(CuentasCreditoJPA.class.getName()).log(Level.SEVERE, null, ex);
            if (em != null && em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            JOptionPane.showMessageDialog(null, "No se pudo Eliminar la Cuenta.", "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            if (em != null) {
                em.close();
            }

        }
        return result;
    }

    /**
     * Runs inside the caller's transaction on em and reads movement counts through its own emq. A
     * null list sets count to 1, so the loop runs once with a null entry and removes nothing. An
     * entry with a supplier account is handled as a supplier only. An entry with neither account
     * is skipped.
     */
    private void delete(EntityManager em, List<CuentasCredito> delcuentas) {
        EntityManager emq = getEntityManager();
        try {
            int index = 0;
            int count = 1;
            if (delcuentas != null) {
                count = delcuentas.size();
            }
            while (index < count) {
                CuentasCredito cuentac = null;
                if (delcuentas != null) {
                    cuentac = delcuentas.get(index);
                }
                if (cuentac != null) {
                    if (cuentac.getCuentaProveedor() != null) {
                        Query qr = emq.createQuery("SELECT COUNT(m) FROM MovCuentaP m WHERE m.idcuenta = :cuenta");
                        qr.setParameter("cuenta", cuentac.getCuentaProveedor());
                        Object result = qr.getSingleResult();
                        // COUNT yields a Long, which is unboxed here to compare with zero.
                        if (result != null && (long) result > 0) {
                            // an account with movements stops the remaining deletions
                            index = count;
                        } else {
                            CuentaProveedores cuentadel = em.getReference(CuentaProveedores.class, cuentac.getCuentaProveedor().getIdcuenta());
                            em.remove(cuentadel);
                        }
                    } else if (cuentac.getCuentaCliente() != null) {
                        Query qr = emq.createQuery("SELECT COUNT(m) FROM MovCuentaC m WHERE m.idcuenta = :cuenta");
                        qr.setParameter("cuenta", cuentac.getCuentaCliente());
                        Object result = qr.getSingleResult();
                        // Same stop rule for customer movements. For example, with three entries
                        // where the second has movements, only the first is removed, and that
                        // removal is still committed by deleteData.
                        if (result != null && (long) result > 0) {
                            index = count;
                        } else {
                            CuentaClientes cuentadel = em.getReference(CuentaClientes.class, cuentac.getCuentaCliente().getIdcuenta());
                            em.remove(cuentadel);
                        }
                    }
                }
                index++;
            }
        } finally {
            // Only the query EntityManager is closed here. em belongs to deleteData.
            emq.close();
        }
    }
}
