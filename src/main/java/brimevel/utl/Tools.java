/*
 * Static helpers that query the JPA store for inventory, cash-box, bank and account balances,
 * build costed kardex listings, pick price tiers for sale lines, check users and hash claves. Each
 * method that runs a JPA query opens its own EntityManager from DBM's factory and closes it in
 * finally. Those methods log any exception and return a default, usually zero, false, null or an
 * empty list. The kardex builders feed a growing list of KardexCostos rows back into getCostoPEPS,
 * getCostoUEPS or getCostoPP, which read earlier entry rows as cost layers and, for PEPS and UEPS,
 * lower the quantity left in them. The price helpers select an AsignacionPrecios and hand it to
 * calcularPrecio, which writes price and discount onto the DetalleOperacion.
 */
package brimevel.utl;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.tools.utl.GenCod;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.DenominacionMoneda;
import brimevel.bns.DocoPrint;
import brimevel.bns.KardexCostos;
import brimevel.bns.PrinterDoco;
import brimevel.bns.RegistroCr;
import brimevel.bns.ResultList;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.AsignacionPrecios;
import brimevel.ent.Bancos;
import brimevel.ent.Bitacora;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.Compras;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.Inventario;
import brimevel.ent.MovCaja;
import brimevel.ent.MovCuentaC;
import brimevel.ent.MovCuentaP;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Precios;
import brimevel.ent.Productos;
import brimevel.ent.Proveedores;
import brimevel.ent.Servicios;
import brimevel.ent.TiposClientes;
import brimevel.ent.Ventas;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoMetodoCosto;
import brimevel.enu.TipoMovBanco;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoPrecio;
import brimevel.enu.TipoUsuario;
import brimevel.frm.LoginForm;
import brimevel.frm.VentasForm;

/**
 * Holds no state of its own and every member is static, so calls share only the database, the
 * Sesion and Sistema singletons and the objects passed in.
 */
public class Tools {

    /**
     * Current stock of producto in almacen, counting every detail line ever recorded there with no
     * date limit.
     */
    public static double getSaldoActual(Almacenes almacen, Productos producto) {
        return getSaldoAlmacen(almacen, producto, null, null);
    }

    /**
     * Stock as of fecha inclusive: lines of operations dated on or before fecha.
     */
    public static double getSaldoFecha(Almacenes almacen, Productos producto, Date fecha) {
        return getSaldoAlmacen(almacen, producto, fecha, null);
    }

    /**
     * Stock just before the given operation: lines dated on or before its date whose operation was
     * created strictly earlier, so the operation itself and any created later on the same date are
     * left out.
     */
    public static double getSaldoAnterior(Productos producto, OperacionesAlmacen operacion) {
        return getSaldoAlmacen(operacion.getAlmacen(), producto, operacion.getFecha(), operacion.getFechaCr());
    }

    /**
     * Moves fecha back one calendar day, keeping the time of day, then counts lines dated on or
     * before that moment; with fecha on the 10th and dates stored at midnight this is the stock at
     * the end of the 9th.
     */
    public static double getSaldoAnterior(Almacenes almacen, Productos producto, Date fecha) {
        Calendar fechaanterior = new GregorianCalendar();
        fechaanterior.setTime(fecha);
        fechaanterior.add(Calendar.DATE, -1);
        return getSaldoAlmacen(almacen, producto, fechaanterior.getTime(), null);
    }

    /**
     * Chooses one of three queries. With no dates it counts all lines; with fechacr it applies
     * both the date and the creation-time bounds; with fecha alone it applies only the date bound.
     * fechacr is used only together with fecha, since both are bound in that branch. The sum is
     * null when no line matches and becomes 0; otherwise it goes through NsrTools.getDoubleValue
     * with the unit's decimals.
     */
    private static double getSaldoAlmacen(Almacenes almacen, Productos producto, Date fecha, Date fechacr) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        Double saldo = 0D;
        try {
            Query qr;
            if (fechacr == null && fecha == null) {
                qr = em.createQuery("SELECT SUM(d.entrada) - SUM(d.salida) FROM DetalleOperacion d WHERE d.idproducto = :producto AND d.idoperacion.idalmacen = :almacen");
            } else if (fechacr != null) {
                qr = em.createQuery("SELECT SUM(d.entrada) - SUM(d.salida) FROM DetalleOperacion d WHERE d.idproducto = :producto AND d.idoperacion.idalmacen = :almacen AND d.idoperacion.fecha <= :fecha AND d.idoperacion.fechacr < :fechacr");
                qr.setParameter("fechacr", fechacr);
                qr.setParameter("fecha", fecha);
            } else {
                qr = em.createQuery("SELECT SUM(d.entrada) - SUM(d.salida) FROM DetalleOperacion d WHERE d.idproducto = :producto AND d.idoperacion.idalmacen = :almacen AND d.idoperacion.fecha <= :fecha");
                qr.setParameter("fecha", fecha);
            }
            qr.setParameter("producto", producto);
            qr.setParameter("almacen", almacen);
            // JPQL SUM over a double attribute yields a Double, or null when no row matches.
            saldo = (Double) qr.getSingleResult();
            if (saldo != null) {
                int decimales = producto.getUnidad().getDecimales();
                return NsrTools.getDoubleValue(saldo.toString(), decimales);
            } else {
                saldo = 0D;
            }
        } catch (Exception ex) {
            // After an error the method returns saldo, which is 0 unless the query had already
            // produced a value before the failure.
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return saldo;

    }

    /**
     * Balance of caja including every movement dated on or before fecha.
     */
    public static Double getSaldoCaja(Cajas caja, Date fecha) {
        return getSaldoCaja(null, caja, fecha, true);
    }

    /**
     * Balance before movcaja: movements dated on or before its date whose operation was created
     * strictly earlier than movcaja's own operation.
     */
    public static Double getSaldoCaja(MovCaja movcaja) {
        return getSaldoCaja(movcaja, movcaja.getCaja(), movcaja.getFecha(), false);
    }

    /**
     * Opening balance: movements dated exactly fecha are excluded, as the comparison is strictly
     * before.
     */
    public static Double getSaldoCajaAnt(Cajas caja, Date fecha) {
        return getSaldoCaja(null, caja, fecha, false);
    }

    /**
     * A non-null movcaja takes precedence over ondate. The sum is rounded to 2 places HALF_EVEN,
     * so 10.005 becomes 10.00 and 10.015 becomes 10.02. A null sum or a failed query returns 0.
     */
    private static Double getSaldoCaja(MovCaja movcaja, Cajas caja, Date fecha, boolean ondate) {
        Double saldo = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            Query qr;
            if (movcaja != null) {
                qr = em.createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovCaja m WHERE m.idcaja = :caja AND m.fecha <= :fecha AND m.idoperacion.fechacr < :fechacr");
                qr.setParameter("fechacr", movcaja.getOperacion().getFechaCr());
            } else if (ondate) {
                qr = em.createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovCaja m WHERE m.idcaja = :caja AND m.fecha <= :fecha");
            } else {
                qr = em.createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovCaja m WHERE m.idcaja = :caja AND m.fecha < :fecha");
            }
            qr.setParameter("fecha", fecha);
            qr.setParameter("caja", caja);
            saldo = (Double) qr.getSingleResult();
            if (saldo != null) {
                // Building the BigDecimal from the string form uses the decimal the double prints
                // as, not its exact binary value; a sum printed as 0.30000000000000004 becomes
                // 0.30.
                BigDecimal bigsaldo = new BigDecimal(saldo.toString()).setScale(2, RoundingMode.HALF_EVEN);
                saldo = bigsaldo.doubleValue();
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        if (saldo != null) {
            return saldo;
        } else {
            return 0D;
        }
    }

    /**
     * Cash total for a cut: sums ingreso minus egreso for each movement of the operation's caja
     * dated on or before its date and created before it. A null dclass keeps only movements with
     * no payment document. Otherwise only movements whose document entity is exactly of type
     * dclass are kept, since JPQL TYPE compares the concrete entity class. The result is rounded
     * to 2 places, or 0 when nothing matches.
     */
    public static Double getSaldoCorte(OperacionesCaja operacion, Class dclass) {
        Double saldo = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if (dclass == null) {
                // m.iddocpago IS NULL selects the movements not tied to any payment document.
                qr = em.createQuery("SELECT SUM(m.ingreso - m.egreso) FROM MovCaja m WHERE m.idcaja = :caja AND m.iddocpago IS NULL AND m.fecha <= :fecha AND m.idoperacion.fechacr < :fechacr");
            } else {
                qr = em.createQuery("SELECT SUM(m.ingreso - m.egreso) FROM MovCaja m WHERE m.idcaja = :caja AND TYPE(m.iddocpago) = :type AND m.fecha <= :fecha AND m.idoperacion.fechacr < :fechacr");
                qr.setParameter("type", dclass);
            }
            qr.setParameter("fechacr", operacion.getFechaCr());
            qr.setParameter("fecha", operacion.getFecha());
            qr.setParameter("caja", operacion.getCaja());
            saldo = (Double) qr.getSingleResult();
            if (saldo != null) {
                BigDecimal bigsaldo = new BigDecimal(saldo.toString()).setScale(2, RoundingMode.HALF_EVEN);
                saldo = bigsaldo.doubleValue();
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        if (saldo == null) {
            saldo = 0D;
        }
        return saldo;
    }

    /**
     * Latest operated cut of caja at any date.
     */
    public static RegistroCr getCorteCaja(Cajas caja) {
        return getCorteCaja(null, caja, null);
    }

    /**
     * Latest operated cut of the same caja dated on or before operacion and created before it,
     * that is, the cut that precedes this operation.
     */
    public static RegistroCr getCorteCaja(OperacionesCaja operacion) {
        return getCorteCaja(operacion, null, null);
    }

    /**
     * Latest operated cut of caja dated on or before fecha.
     */
    public static RegistroCr getCorteCaja(Cajas caja, Date fecha) {
        return getCorteCaja(null, caja, fecha);
    }

    /**
     * A cut is an OperacionesCaja whose descripcion contains the text Corte de Caja and whose
     * estado equals OPERADO's value. Matches are ordered newest creation first and only the first
     * is read. A non-null operacion takes precedence over caja and fecha. Returns a RegistroCr of
     * id, date and creation time, or null when no cut matches or the query fails.
     */
    private static RegistroCr getCorteCaja(OperacionesCaja operacion, Cajas caja, Date fecha) {
        RegistroCr registro = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if (operacion != null) {
                qr = em.createQuery("SELECT o.idoperacion, (o.fecha), o.fechacr FROM OperacionesCaja o WHERE o.idcaja = :caja AND o.descripcion LIKE :descrip AND o.fecha <= :fecha AND o.fechacr < :fechacr AND o.estado = :estado GROUP BY o.idoperacion, o.fechacr ORDER BY o.fechacr DESC");
                qr.setParameter("caja", operacion.getCaja());
                qr.setParameter("fecha", operacion.getFecha());
                qr.setParameter("fechacr", operacion.getFechaCr());
            } else {
                if (fecha != null) {
                    qr = em.createQuery("SELECT o.idoperacion, MAX(o.fecha), o.fechacr FROM OperacionesCaja o WHERE o.idcaja = :caja AND o.descripcion LIKE :descrip AND o.fecha <= :fecha AND o.estado = :estado GROUP BY o.idoperacion, o.fechacr ORDER BY o.fechacr DESC");
                    qr.setParameter("caja", caja);
                    qr.setParameter("fecha", fecha);
                } else {
                    qr = em.createQuery("SELECT o.idoperacion, (o.fecha), o.fechacr FROM OperacionesCaja o WHERE o.idcaja = :caja AND o.descripcion LIKE :descrip AND o.estado = :estado GROUP BY o.idoperacion, o.fechacr ORDER BY o.fechacr DESC");
                    qr.setParameter("caja", caja);
                }
            }
            // The LIKE pattern has % on both sides, so the text may sit anywhere in descripcion;
            // an operation whose descripcion lacks it is never found as a cut.
            qr.setParameter("descrip", "%Corte de Caja%");
            qr.setParameter("estado", TipoEstadoOpe.OPERADO.getValue());
            // With the DESC order on fechacr, setMaxResults(1) keeps only the most recently
            // created cut.
            qr.setMaxResults(1);
            List<Object[]> resultlist = qr.getResultList();
            if (!resultlist.isEmpty()) {
                // Columns are read by position (0 id, 1 date, 2 creation time), matching the
                // column order of all three SELECTs.
                registro = new RegistroCr((Integer) resultlist.get(0)[0], (Date) resultlist.get(0)[1], (Date) resultlist.get(0)[2]);
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return registro;
    }

    /**
     * Bank account balance including movements dated fecha.
     */
    public static Double getSaldoBanco(Bancos cuenta, Date fecha) {
        return getSaldoBanco(cuenta, fecha, true);
    }

    /**
     * Bank balance before fecha, excluding movements dated fecha.
     */
    public static Double getSaldoBancoAnt(Bancos cuenta, Date fecha) {
        return getSaldoBanco(cuenta, fecha, false);
    }

    /**
     * Same shape as the cash-box balance but with no rounding; returns 0 when the account has no
     * movements in range or the query fails.
     */
    private static Double getSaldoBanco(Bancos cuenta, Date fecha, boolean ondate) {
        Double saldo = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if (ondate) {
                qr = em.createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovBanco m WHERE m.idcuenta = :cuenta AND m.fecha <= :fecha");
            } else {
                qr = em.createQuery("SELECT SUM(m.ingreso) - SUM(m.egreso) FROM MovBanco m WHERE m.idcuenta = :cuenta AND m.fecha < :fecha");
            }
            qr.setParameter("cuenta", cuenta);
            qr.setParameter("fecha", fecha);
            saldo = (Double) qr.getSingleResult();
            if (saldo == null) {
                saldo = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return saldo;
    }

    /**
     * True when a bank movement with this account, document number and tipo already exists. With a
     * null cuenta or numero no EntityManager is opened and the answer is false, which is why
     * finally checks em for null. A null tipo fails at getValue; the error is logged and the
     * result is false.
     */
    public static boolean existeDocBanco(Bancos cuenta, Long numero, TipoMovBanco tipo) {
        boolean existe = false;
        EntityManager em = null;
        try {
            if (cuenta != null && numero != null) {
                em = DBM.getEntityManagerFactory().createEntityManager();
                // Only whether the list is empty matters; the selected operation ids are not used.
                Query qr = em.createQuery("SELECT m.idoperacion.idoperacion FROM MovBanco m WHERE m.idcuenta = :cuenta AND m.numero = :numero AND m.tipo = :tipo", String.class);
                qr.setParameter("cuenta", cuenta);
                qr.setParameter("numero", numero);
                qr.setParameter("tipo", tipo.getValue());
                List<String> resultlist = qr.getResultList();
                if (!resultlist.isEmpty()) {
                    existe = true;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        return existe;
    }

    /**
     * Total paid on a supplier account by movements dated on or before fecha.
     */
    public static Double getPagoCuentaP(CuentaProveedores cuenta, Date fecha) {
        return getPagoCuentaP(cuenta, fecha, true, null);
    }

    /**
     * Total paid up to and including movcuenta: movements dated on or before its date whose
     * operation was created at or before its own. Unlike the cash-box variant, the movement's own
     * operation is counted.
     */
    public static Double getPagoCuentaP(MovCuentaP movcuenta) {
        return getPagoCuentaP(movcuenta.getCuenta(), movcuenta.getFecha(), true, movcuenta.getOperacion().getFechaCr());
    }

    /**
     * A false ondate would move fecha back one day before the <= comparison; both public callers
     * pass true. A null SUM(monto) becomes 0.
     */
    private static Double getPagoCuentaP(CuentaProveedores cuenta, Date fecha, boolean ondate, Date fechacr) {
        Double monto = 0D;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fecha);
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            if (!ondate) {
                calendar.add(Calendar.DATE, -1);
            }
            Query qr;
            if (fechacr != null) {
                qr = em.createQuery("SELECT SUM(m.monto) FROM MovCuentaP m WHERE m.idcuenta = :cuenta AND m.fecha <= :fecha AND m.idoperacion.fechacr <= :fechacr");
                qr.setParameter("fechacr", fechacr);
            } else {
                qr = em.createQuery("SELECT SUM(m.monto) FROM MovCuentaP m WHERE m.idcuenta = :cuenta AND m.fecha <= :fecha");
            }
            qr.setParameter("cuenta", cuenta);
            qr.setParameter("fecha", calendar.getTime());
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * Total paid on a customer account by movements dated on or before fecha.
     */
    public static Double getPagoCuentaC(CuentaClientes cuenta, Date fecha) {
        return getPagoCuentaC(cuenta, fecha, true, null);
    }

    /**
     * Customer counterpart of the movement form for suppliers: the creation bound is inclusive, so
     * movcuenta's own operation is counted.
     */
    public static Double getPagoCuentaC(MovCuentaC movcuenta) {
        return getPagoCuentaC(movcuenta.getCuenta(), movcuenta.getFecha(), true, movcuenta.getOperacion().getFechaCr());
    }

    /**
     * Same date handling as getPagoCuentaP, applied to MovCuentaC.
     */
    private static Double getPagoCuentaC(CuentaClientes cuenta, Date fecha, boolean ondate, Date fechacr) {
        Double monto = 0D;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(fecha);
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            if (!ondate) {
                calendar.add(Calendar.DATE, -1);
            }
            Query qr;
            if (fechacr != null) {
                qr = em.createQuery("SELECT SUM(m.monto) FROM MovCuentaC m WHERE m.idcuenta = :cuenta AND m.fecha <= :fecha AND m.idoperacion.fechacr <= :fechacr");
                qr.setParameter("fechacr", fechacr);
            } else {
                qr = em.createQuery("SELECT SUM(m.monto) FROM MovCuentaC m WHERE m.idcuenta = :cuenta AND m.fecha <= :fecha");
            }
            qr.setParameter("cuenta", cuenta);
            qr.setParameter("fecha", calendar.getTime());
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * Native SQL: sums supplier-account payments, over all of the supplier's accounts, that are
     * paired with a bank cheque still in collection. A payment and its bank movement are matched
     * by sharing both idoperacion and orden, so both rows of an operation need the same orden to
     * pair. Parameters are positional, 1 to 3.
     */
    public static Double getPagosEnCobro(Proveedores proveedor) {
        Double monto = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createNativeQuery("SELECT SUM(m.monto) FROM movcuentap m INNER JOIN cuentaproveedores c ON m.idcuenta = c.idcuenta INNER JOIN movbanco b ON m.idoperacion = b.idoperacion AND m.orden = b.orden WHERE c.idproveedor = ? AND b.tipo = ? AND b.estado = ?");
            qr.setParameter(1, proveedor.getIdproveedor());
            qr.setParameter(2, TipoMovBanco.CHEQUE.getValue());
            qr.setParameter(3, TipoEstadoDoc.EN_COBRO.getValue());
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * Same as the supplier-wide version but limited to one account, so cuentaproveedores is not
     * joined.
     */
    public static Double getPagosEnCobro(CuentaProveedores cuenta) {
        Double monto = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createNativeQuery("SELECT SUM(m.monto) FROM movcuentap m INNER JOIN movbanco b ON m.idoperacion = b.idoperacion AND m.orden = b.orden WHERE m.idcuenta = ? AND b.tipo = ? AND b.estado = ?");
            qr.setParameter(1, cuenta.getIdcuenta());
            qr.setParameter(2, TipoMovBanco.CHEQUE.getValue());
            qr.setParameter(3, TipoEstadoDoc.EN_COBRO.getValue());
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * Customer side: payments are matched to cash movements on idoperacion and orden, and the cash
     * movement's payment document must be in collection. Unlike the supplier side, there is no
     * filter on the kind of document.
     */
    public static Double getPagosEnCobro(Clientes cliente) {
        Double monto = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createNativeQuery("SELECT SUM(m.monto) FROM movcuentac m INNER JOIN cuentaclientes c ON m.idcuenta = c.idcuenta INNER JOIN movcaja mc ON m.idoperacion = mc.idoperacion AND m.orden = mc.orden INNER JOIN documentospago d ON mc.iddocpago = d.iddocpago WHERE c.idcliente = ? AND d.estado = ?");
            qr.setParameter(1, cliente.getIdcliente());
            qr.setParameter(2, TipoEstadoDoc.EN_COBRO.getValue());
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * Per-account form of the customer query; the account is filtered directly on movcuentac.
     */
    public static Double getPagosEnCobro(CuentaClientes cuenta) {
        Double monto = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createNativeQuery("SELECT SUM(m.monto) FROM movcuentac m INNER JOIN movcaja c ON m.idoperacion = c.idoperacion AND m.orden = c.orden INNER JOIN documentospago d ON c.iddocpago = d.iddocpago WHERE m.idcuenta = ? AND d.estado = ?");
            qr.setParameter(1, cuenta.getIdcuenta());
            qr.setParameter(2, TipoEstadoDoc.EN_COBRO.getValue());
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * All-time total paid across every account of the supplier, with no date or state filter.
     */
    public static Double getPagosCuenta(Proveedores proveedor) {
        Double monto = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT SUM(m.monto) FROM MovCuentaP m JOIN CuentaProveedores c ON m.idcuenta = c WHERE c.idproveedor = :proveedor");
            qr.setParameter("proveedor", proveedor);
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * All-time total paid on one supplier account.
     */
    public static Double getPagosCuenta(CuentaProveedores cuenta) {
        Double monto = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT SUM(m.monto) FROM MovCuentaP m WHERE m.idcuenta = :cuenta");
            qr.setParameter("cuenta", cuenta);
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * All-time total paid across every account of the customer.
     */
    public static Double getPagosCuenta(Clientes cliente) {
        Double monto = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT SUM(m.monto) FROM MovCuentaC m JOIN CuentaClientes c ON m.idcuenta = c WHERE c.idcliente = :cliente");
            qr.setParameter("cliente", cliente);
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * All-time total paid on one customer account.
     */
    public static Double getPagosCuenta(CuentaClientes cuenta) {
        Double monto = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT SUM(m.monto) FROM MovCuentaC m WHERE m.idcuenta = :cuenta");
            qr.setParameter("cuenta", cuenta);
            monto = (Double) qr.getSingleResult();
            if (monto == null) {
                monto = 0D;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return monto;
    }

    /**
     * Counts the customer's accounts with a balance left, where account monto minus the sum of its
     * payments is above zero. The LEFT JOIN keeps accounts with no payments; their sum is null and
     * is read as 0, so such an account counts whenever monto is positive. For example, monto 500
     * with 200 paid counts, monto 500 with 500 paid does not, and an overpaid account never
     * counts.
     */
    public static int getCuentasPendientesC(Clientes cliente) {
        int count = 0;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT c, SUM(m.monto) FROM CuentaClientes c LEFT JOIN MovCuentaC m ON c = m.idcuenta WHERE c.idcliente = :cliente GROUP BY c");
            qr.setParameter("cliente", cliente);
            List<Object[]> resultlist = qr.getResultList();
            for (Object[] object : resultlist) {
                CuentaClientes cuenta = (CuentaClientes) object[0];
                double saldo = 0D;
                if (object[1] != null) {
                    saldo = (Double) object[1];
                }
                saldo = cuenta.getMonto() - saldo;
                if (saldo > 0D) {
                    count++;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return count;
    }

    /**
     * Returns true when no user is in session or the user's group tipo is anything other than
     * USUARIO. Otherwise it opens a LoginForm so another user can authorise. A login by a
     * non-USUARIO group returns true; a login by a USUARIO group shows mensaje and returns false;
     * an unfinished login returns false with no message.
     */
    public static boolean validarUsuario(String mensaje) {
        if (Sesion.getInstance().getUsuario() == null) {
            return true;
        }
        boolean validar = false;
        if (Sesion.getInstance().getUsuario().getGrupo().getTipo() != TipoUsuario.USUARIO) {
            validar = true;
        } else {
            // isDone is read right after setVisible, so this relies on the form blocking there
            // until it closes.
            LoginForm loguin = new LoginForm(null, true, 2);
            loguin.setLocationRelativeTo(null);
            loguin.setVisible(true);
            if (loguin.isDone()) {
                if (loguin.getUsuario().getGrupo().getTipo() != TipoUsuario.USUARIO) {
                    validar = true;
                } else {
                    JOptionPane.showMessageDialog(null, mensaje, "Validar Usuario", JOptionPane.WARNING_MESSAGE);
                }
            }
            // dispose runs however the login ended, releasing the window.
            loguin.dispose();
        }
        return validar;
    }

    /**
     * Builds a fresh list on each call, highest value first: ids 12 down to 1 for values 200 down
     * to 0.01, each with a display label. New objects are made every time, so a caller may change
     * them without affecting other callers.
     */
    public static List<DenominacionMoneda> getDenominacionList() {
        List<DenominacionMoneda> denominacionlist = new ArrayList<>();
        DenominacionMoneda denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(12);
        denominacion.setDescripcion(" Q 200.00");
        denominacion.setValor(200D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(11);
        denominacion.setDescripcion(" Q 100.00");
        denominacion.setValor(100D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(10);
        denominacion.setDescripcion(" Q 50.00");
        denominacion.setValor(50D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(9);
        denominacion.setDescripcion(" Q 20.00");
        denominacion.setValor(20D);
        denominacionlist.add(denominacion);

        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(8);
        denominacion.setDescripcion(" Q 10.00");
        denominacion.setValor(10D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(7);
        denominacion.setDescripcion(" Q 5.00");
        denominacion.setValor(5D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(6);
        denominacion.setDescripcion(" Q 1.00");
        denominacion.setValor(1D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(5);
        denominacion.setDescripcion(" Q 0.50");
        denominacion.setValor(0.5D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(4);
        denominacion.setDescripcion(" Q 0.25");
        denominacion.setValor(0.25D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(3);
        denominacion.setDescripcion(" Q 0.10");
        denominacion.setValor(0.10D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(2);
        denominacion.setDescripcion(" Q 0.05");
        denominacion.setValor(0.05D);
        denominacionlist.add(denominacion);
        denominacion = new DenominacionMoneda();
        denominacion.setIddenominacion(1);
        denominacion.setDescripcion(" Q 0.01");
        denominacion.setValor(0.01D);
        denominacionlist.add(denominacion);
        return denominacionlist;
    }

    /**
     * Linear search over a newly built list; returns null for any id outside 1 to 12. Each call
     * rebuilds all twelve objects.
     */
    public static DenominacionMoneda getDenominacion(int id) {
        List<DenominacionMoneda> denominacionlist = getDenominacionList();
        for (DenominacionMoneda dmoneda : denominacionlist) {
            if (dmoneda.getIddenominacion() == id) {
                return dmoneda;
            }
        }
        return null;
    }

    /**
     * Highest unit cost ever recorded for the product on any detail line in any warehouse; 0 when
     * there are none.
     */
    public static double getCostoMayor(Productos producto) {
        double costo = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT MAX(d.costo) FROM DetalleOperacion d WHERE d.idproducto = :producto");
            qr.setParameter("producto", producto);
            Object result = qr.getSingleResult();
            if (result != null) {
                costo = (Double) result;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return costo;
    }

    /**
     * Stock read from the Inventario table, not from detail lines. Servicios give 0 without
     * querying. With almacen null the quantities of all warehouses are summed, and GROUP BY
     * idproducto yields one row or none. With almacen set, the first matching row's cantidad is
     * used; no row means 0.
     */
    public static double getExistencia(Almacenes almacen, Productos producto) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        double existencia = 0D;
        try {
            if (!(producto instanceof Servicios)) {
                Query qr;
                if (almacen == null) {
                    qr = em.createQuery("SELECT SUM(i.cantidad) FROM Inventario i WHERE i.idproducto = :producto GROUP BY i.idproducto");
                } else {
                    qr = em.createQuery("SELECT i.cantidad FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen");
                    qr.setParameter("almacen", almacen);
                }
                qr.setParameter("producto", producto);
                List<Object> resultlist = qr.getResultList();
                if (!resultlist.isEmpty()) {
                    // Both query forms put the quantity in the first column of the first row, and
                    // the cast expects it as a Double.
                    existencia = (Double) resultlist.get(0);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return existencia;
    }

    /**
     * Services return their own costo; other products return the highest costo among their
     * Inventario rows across warehouses. Returns 0 when nothing is found.
     */
    public static double getCosto(Productos producto) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        double costo = 0D;
        try {
            Query qr;
            if (producto instanceof Servicios) {
                qr = em.createQuery("SELECT s.costo FROM Servicios s WHERE s = :producto");
            } else {
                qr = em.createQuery("SELECT MAX(i.costo) FROM Inventario i WHERE i.idproducto = :producto");
            }
            qr.setParameter("producto", producto);
            Object result = qr.getSingleResult();
            if (result != null) {
                costo = (Double) result;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return costo;
    }

    /**
     * getSingleResult throws NoResultException when the purchase has no credit row; the catch logs
     * it and the method returns false, so a cash purchase also writes a SEVERE log entry.
     */
    public static boolean isCompraCredito(Compras compra) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        boolean result = false;
        try {
            Query qr = em.createQuery("SELECT c.idcuenta FROM ComprasCredito c WHERE c.idcompra = :compra");
            qr.setParameter("compra", compra);
            qr.setMaxResults(1);
            Object object = qr.getSingleResult();
            if (object != null) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return result;
    }

    /**
     * Looks for a credit row with getResultList, so a sale without one yields false and nothing is
     * logged.
     */
    public static boolean isVentaCredito(Ventas venta) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        boolean result = false;
        try {
            Query qr = em.createQuery("SELECT v.idcuenta FROM VentasCredito v WHERE v.idventa = :venta");
            qr.setParameter("venta", venta);
            List<Integer> resultlist = qr.getResultList();
            if (!resultlist.isEmpty()) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return result;
    }

    /**
     * Builds a costed kardex with sale margins for every product in almacen, ordered by product
     * description, date and detail key. The running saldo and total restart when the product id
     * changes, which works while each product's lines are contiguous in that order. Exit lines are
     * costed by the chosen method (PEPS, UEPS, otherwise average), and each cost layer used adds
     * its own row. The list grows as it is built and is read back by the costing helpers, so row
     * order matters.
     */
    public static List<KardexCostos> getUtilidadProductos(Almacenes almacen, TipoMetodoCosto metodo) {
        List<KardexCostos> kardexlist = new ArrayList<>();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion.idalmacen = :almacen ORDER BY d.idproducto.descripcion, d.idoperacion.fecha, d.iddetallepk", DetalleOperacion.class);
            qr.setParameter("almacen", almacen);
            List<DetalleOperacion> detallelist = qr.getResultList();
            int idproducto = 0;
            BigDecimal saldo = new BigDecimal("0.00");
            BigDecimal total = new BigDecimal("0.00");
            String descrip;
            for (DetalleOperacion detalle : detallelist) {
                // Compares the boxed Doubles by value: a line with equal entrada and salida, such
                // as 0 and 0, adds nothing and is skipped.
                if (!detalle.getEntrada().equals(detalle.getSalida())) {
                    // saldo and total carry over between lines of one product and restart at 0.00
                    // on the first line of the next.
                    if (detalle.getProducto().getIdproducto() != idproducto) {
                        saldo = new BigDecimal("0.00");
                        total = new BigDecimal("0.00");
                    }
                    if (detalle.getOperacion() instanceof Compras) {
                        Compras compra = (Compras) detalle.getOperacion();
                        descrip = "COMPRA A: " + compra.getProveedor().getNombre();
                    } else if (detalle.getOperacion() instanceof Ventas) {
                        Ventas venta = (Ventas) detalle.getOperacion();
                        descrip = "VENTA A: " + venta.getCliente().getNombre();
                    } else {
                        descrip = detalle.getOperacion().getTipo().toString();
                    }
                    Double precio = 0D;
                    // precio is kept only for SALIDA operations; for other types it stays 0.
                    if (detalle.getOperacion().getTipo() == TipoOperacion.SALIDA) {
                        precio = detalle.getPrecio();
                    }
                    // Una salida puede consumir existencias de varias entradas
                    double saldosalida = detalle.getSalida();
                    boolean flag = true;
                    // flag forces one pass even for entry lines, whose salida is 0 and would not
                    // enter the loop otherwise. For an exit, each pass uses one cost layer and
                    // sets saldosalida to the quantity still owed; the loop ends at 0. For
                    // example, PEPS with layers of 10 at 5.00 and 4 at 6.00 and an exit of 12: the
                    // first pass takes 10 at 5.00 leaving 2, and the second takes 2 at 6.00
                    // leaving 0.
                    while (saldosalida > 0D || flag) {
                        // Entry lines keep their recorded cost; exit lines replace it below with
                        // the layer cost.
                        BigDecimal costo = BigDecimal.valueOf(detalle.getCosto());
                        BigDecimal salida = new BigDecimal("0.00");
                        if (detalle.getSalida() > 0D) {
                            ResultList listresult;
                            switch (metodo) {
                                case PEPS:
                                    listresult = getCostoPEPS(kardexlist, detalle.getProducto(), saldosalida);
                                    break;
                                case UEPS:
                                    listresult = getCostoUEPS(kardexlist, detalle.getProducto(), saldosalida);
                                    break;
                                default:
                                    listresult = getCostoPP(kardexlist, detalle.getProducto(), saldosalida);
                                    break;
                            }
                            // getBigValor1 is the layer cost, getValor2 the quantity still to
                            // take, and getBigValor3 the quantity taken in this pass.
                            costo = listresult.getBigValor1();
                            saldosalida = listresult.getValor2();
                            salida = listresult.getBigValor3();
                        }
                        KardexCostos kardex = new KardexCostos();
                        kardex.setFecha(detalle.getOperacion().getFecha());
                        // existencia starts at entrada, so entry rows become layers that later
                        // exits draw down. Exit rows start at 0 and, having entrada 0, are never
                        // picked as layers.
                        kardex.setExistencia(detalle.getEntrada());
                        kardex.setCosto(costo.doubleValue());
                        kardex.setPrecio(precio);

                        // valor is the signed quantity change, entrada minus this pass's salida;
                        // saldo adds it, and total adds it times costo, both at 2 decimals. In the
                        // example above the entries give saldo 14 and total 74.00, and the two
                        // exit passes add -10 at 5.00 and -2 at 6.00, leaving saldo 2 and total
                        // 12.00.
                        BigDecimal valor = new BigDecimal(detalle.getEntrada().toString());
                        valor = valor.subtract(salida);
                        saldo = saldo.add(valor).setScale(2, RoundingMode.HALF_EVEN);
                        valor = valor.multiply(costo);
                        total = (total.add(valor)).setScale(2, RoundingMode.HALF_EVEN);
                        // The signed amount has already gone into total; the row shows only its
                        // size, as an entry or exit cost.
                        if (valor.signum() == -1) {
                            valor = valor.negate();
                        }
                        if (detalle.getEntrada() > 0D) {
                            kardex.setCostoEntrada(valor.doubleValue());
                        } else {
                            kardex.setCostoSalida(valor.doubleValue());
                        }

                        kardex.setProducto(detalle.getProducto());
                        kardex.setDescripcion(descrip);
                        kardex.setEntrada(detalle.getEntrada());
                        kardex.setSalida(salida.doubleValue());
                        kardex.setSaldo(saldo.doubleValue());
                        kardex.setTotal(total.doubleValue());
                        // Margin for sales only: precio minus costo, times this pass's quantity,
                        // at 2 decimals. For example, precio 8.00, costo 5.00 and 10 units give
                        // 30.00.
                        if (detalle.getOperacion() instanceof Ventas) {
                            valor = new BigDecimal(precio.toString());
                            valor = valor.subtract(costo);
                            valor = valor.multiply(salida).setScale(2, RoundingMode.HALF_EVEN);
                            kardex.setUtilidad(valor.doubleValue());
                        }
                        kardexlist.add(kardex);
                        // Cleared after the first row, so later passes run only while saldosalida
                        // is positive.
                        flag = false;
                    }
                    // Stored after the line is handled, so the next line can tell whether the
                    // product changed.
                    idproducto = detalle.getProducto().getIdproducto();
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return kardexlist;
    }

    /**
     * Same costing walk as getUtilidadProductos, but rows carry plain COMPRA or VENTA labels, no
     * price or margin, and a document label. Layers, passes and running totals are built by the
     * same steps in both loops.
     */
    public static List<KardexCostos> getKardexAlmacen(Almacenes almacen, TipoMetodoCosto metodo) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        List<KardexCostos> kardexlist = new ArrayList<>();
        try {
            Query qr = em.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion.idalmacen = :almacen ORDER BY d.idproducto.descripcion, d.idoperacion.fecha, d.iddetallepk", DetalleOperacion.class);
            qr.setParameter("almacen", almacen);
            List<DetalleOperacion> detallelist = qr.getResultList();
            int idproducto = 0;
            BigDecimal saldo = new BigDecimal("0.00");
            BigDecimal total = new BigDecimal("0.00");
            String descrip;
            KardexCostos kardex;
            for (DetalleOperacion detalle : detallelist) {
                if (!detalle.getEntrada().equals(detalle.getSalida())) {
                    if (detalle.getProducto().getIdproducto() != idproducto) {
                        saldo = new BigDecimal("0.00");
                        total = new BigDecimal("0.00");
                    }
                    if (detalle.getOperacion() instanceof Compras) {
                        descrip = "COMPRA";
                    } else if (detalle.getOperacion() instanceof Ventas) {
                        descrip = "VENTA";
                    } else {
                        descrip = detalle.getOperacion().getTipo().toString();
                    }
                    // Una salida puede consumir existencias de varias entradas
                    double saldosalida = detalle.getSalida();
                    boolean flag = true;
                    while (saldosalida > 0D || flag) {
                        BigDecimal costo = BigDecimal.valueOf(detalle.getCosto());
                        BigDecimal salida = new BigDecimal("0.00");
                        if (detalle.getSalida() > 0D) {
                            ResultList listresult;
                            switch (metodo) {
                                // Each method helper uses only one layer per call; this loop calls
                                // it again until the exit is covered.
                                case PEPS:
                                    listresult = getCostoPEPS(kardexlist, detalle.getProducto(), saldosalida);
                                    break;
                                case UEPS:
                                    listresult = getCostoUEPS(kardexlist, detalle.getProducto(), saldosalida);
                                    break;
                                default:
                                    listresult = getCostoPP(kardexlist, detalle.getProducto(), saldosalida);
                                    break;
                            }
                            costo = listresult.getBigValor1();
                            saldosalida = listresult.getValor2();
                            salida = listresult.getBigValor3();
                        }
                        kardex = new KardexCostos();
                        kardex.setFecha(detalle.getOperacion().getFecha());
                        kardex.setExistencia(detalle.getEntrada());
                        kardex.setCosto(costo.doubleValue());

                        BigDecimal valor = new BigDecimal(detalle.getEntrada().toString());
                        valor = valor.subtract(salida);
                        saldo = saldo.add(valor).setScale(2, RoundingMode.HALF_EVEN);
                        valor = valor.multiply(costo);
                        total = (total.add(valor)).setScale(2, RoundingMode.HALF_EVEN);
                        if (valor.signum() == -1) {
                            valor = valor.negate();
                        }
                        if (detalle.getEntrada() > 0D) {
                            kardex.setCostoEntrada(valor.doubleValue());
                        } else {
                            kardex.setCostoSalida(valor.doubleValue());
                        }
                        // The document label is the operation's document description, then " No. "
                        // and its number; rows of operations without a document leave it unset.
                        if (detalle.getOperacion().getDocumento() != null) {
                            kardex.setDocumento(detalle.getOperacion().getDocumento().getDescripcion() + " No. " + detalle.getOperacion().getNumero());
                        }
                        kardex.setProducto(detalle.getProducto());
                        kardex.setDescripcion(descrip);
                        kardex.setEntrada(detalle.getEntrada());
                        kardex.setSalida(salida.doubleValue());
                        kardex.setSaldo(saldo.doubleValue());
                        kardex.setTotal(total.doubleValue());
                        kardexlist.add(kardex);
                        flag = false;
                    }
                    idproducto = detalle.getProducto().getIdproducto();
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return kardexlist;
    }

    /**
     * Writes an audit entry only when a user is logged in; otherwise it does nothing. The date
     * comes from Sistema's date and the time from the machine clock. type is stored by simple
     * class name, or left unset when null. The entry is persisted at once through DBM's controller
     * for Bitacora.
     */
    public static void guardarBitacora(Integer identidad, Class type, String descripcion) {
        if (Sesion.getInstance().getUsuario() != null) {
            Bitacora bitacora = new Bitacora();
            bitacora.setFecha(Sistema.getInstance().getDate());
            bitacora.setHora(Calendar.getInstance().getTime());
            bitacora.setUsuario(Sesion.getInstance().getUsuario());
            bitacora.setTerminal(Sesion.getInstance().getTerminal());
            bitacora.setDescripcion(descripcion);
            bitacora.setIdEntidad(identidad);
            if (type != null) {
                bitacora.setType(type.getSimpleName());
            }
            DBM.getJpaController(Bitacora.class).create(bitacora);
        }
    }

    /**
     * Parses a whole number, a decimal or a fraction a/b, trimming spaces around each part. A
     * fraction is divided to decimales places HALF_EVEN: "3/4" with 2 gives 0.75 and "2/3" gives
     * 0.67. A denominator of 0 or less gives 0. Text that is not a number, the empty string
     * included, makes BigDecimal throw NumberFormatException to the caller. Parts after a second
     * slash are ignored.
     */
    public static Double convertirDecimal(String fraccion, int decimales) {
        BigDecimal result = BigDecimal.ZERO;
        String[] afraccion = fraccion.split("/");
        BigDecimal numerador = new BigDecimal(afraccion[0].trim());
        if (afraccion.length > 1) {
            BigDecimal denominador = new BigDecimal(afraccion[1].trim());
            if (denominador.doubleValue() > 0D) {
                result = numerador.divide(denominador, decimales, RoundingMode.HALF_EVEN);
            }
        } else {
            result = numerador;
        }
        return result.doubleValue();
    }

    /**
     * Sets the sold quantity on detalle and moves it to the quantity-tier price that fits. Tiers
     * are the AsignacionPrecios of the product, or of the derivative when detalle has one, with a
     * positive cantidadmin at or below cantidad. They are limited to tipoc's prices, or to prices
     * with no customer type when tipoc is null. The largest cantidadmin wins, then the higher
     * valor. Returns true only when the price assignment changed.
     */
    public static boolean asignarCantidad(DetalleOperacion detalle, double cantidad, TiposClientes tipoc) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        boolean flag = false;
        try {
            Query qr;
            if (tipoc != null) {
                // For example, with tiers at 12 and 24 units, cantidad 30 picks the 24 tier, 15
                // picks the 12 tier, and 5 picks none.
                qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio.idtipoc = :tipoc AND (a.cantidadmin IS NOT NULL AND a.cantidadmin > 0.0 AND a.cantidadmin <= :cantidad) ORDER BY a.cantidadmin DESC, a.valor DESC", AsignacionPrecios.class);
                qr.setParameter("tipoc", tipoc);
            } else {
                qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio.idtipoc IS NULL AND (a.cantidadmin IS NOT NULL AND a.cantidadmin > 0.0 AND a.cantidadmin <= :cantidad) ORDER BY a.cantidadmin DESC, a.valor DESC", AsignacionPrecios.class);
            }
            // When a derivative is set its own prices are used, so tiers on the base product do
            // not apply to it.
            if (detalle.getDerivado() != null) {
                qr.setParameter("producto", detalle.getDerivado());
            } else {
                qr.setParameter("producto", detalle.getProducto());
            }
            qr.setParameter("cantidad", cantidad);
            List<AsignacionPrecios> asignacionlist = qr.getResultList();
            if (!asignacionlist.isEmpty()) {
                // The price is recalculated only when the best tier differs from the current one,
                // so flag stays false while the quantity stays within a tier.
                if (!detalle.getAsgPrecio().equals(asignacionlist.get(0))) {
                    calcularPrecio(detalle, asignacionlist.get(0));
                    flag = true;
                }
                detalle.setSalida(cantidad);
            } else if (detalle.getAsgPrecio() != null && detalle.getAsgPrecio().getCantidadMin() != null
                    && detalle.getAsgPrecio().getCantidadMin() > 0D && cantidad < detalle.getAsgPrecio().getCantidadMin()) {
                // Reached when no tier fits and the current price is a tier whose minimum is above
                // cantidad, such as dropping from 15 to 5 units on the 12 tier. The fallback takes
                // a preo price or one with no minimum, ordered by preo and then valor, with no
                // customer-type filter. If nothing matches, salida is not updated and the old
                // quantity stays.
                qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND (a.preo = :valor OR a.cantidadmin IS NULL OR a.cantidadmin = 0.0) ORDER BY a.preo DESC, a.valor DESC", AsignacionPrecios.class);
                if (detalle.getDerivado() != null) {
                    qr.setParameter("producto", detalle.getDerivado());
                } else {
                    qr.setParameter("producto", detalle.getProducto());
                }
                qr.setParameter("valor", true);
                asignacionlist = qr.getResultList();
                if (!asignacionlist.isEmpty()) {
                    if (!detalle.getAsgPrecio().equals(asignacionlist.get(0))) {
                        calcularPrecio(detalle, asignacionlist.get(0));
                        flag = true;
                    }
                    detalle.setSalida(cantidad);
                }
            } else {
                // No tier fits and the current price is not a tier above cantidad, so only the
                // quantity changes.
                detalle.setSalida(cantidad);
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return flag;
    }

    /**
     * Bonus-quantity counterpart of asignarCantidad: the same tier and fallback selection, but
     * with no customer-type filter in either query. The quantity is written to cantidadBono
     * instead of salida.
     */
    public static boolean asignarCantidadBono(DetalleOperacion detalle, double cantidad) {
        boolean flag = false;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND (a.cantidadmin IS NOT NULL AND a.cantidadmin > 0.0 AND a.cantidadmin <= :cantidad) ORDER BY a.cantidadmin DESC, a.valor DESC", AsignacionPrecios.class);
            if (detalle.getDerivado() != null) {
                qr.setParameter("producto", detalle.getDerivado());
            } else {
                qr.setParameter("producto", detalle.getProducto());
            }
            qr.setParameter("cantidad", cantidad);
            List<AsignacionPrecios> asignacionlist = qr.getResultList();
            if (!asignacionlist.isEmpty()) {
                if (!detalle.getAsgPrecio().equals(asignacionlist.get(0))) {
                    calcularPrecio(detalle, asignacionlist.get(0));
                    flag = true;
                }
                detalle.setCantidadBono(cantidad);
            } else if (detalle.getAsgPrecio() != null && detalle.getAsgPrecio().getCantidadMin() != null
                    && detalle.getAsgPrecio().getCantidadMin() > 0D && cantidad < detalle.getAsgPrecio().getCantidadMin()) {
                qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND (a.preo = :valor OR a.cantidadmin IS NULL OR a.cantidadmin = 0.0) ORDER BY a.preo DESC, a.valor DESC", AsignacionPrecios.class);
                qr.setParameter("producto", detalle.getDerivado() != null ? detalle.getDerivado() : detalle.getProducto());
                qr.setParameter("valor", true);
                asignacionlist = qr.getResultList();
                if (!asignacionlist.isEmpty()) {
                    if (!detalle.getAsgPrecio().equals(asignacionlist.get(0))) {
                        calcularPrecio(detalle, asignacionlist.get(0));
                        flag = true;
                    }
                    detalle.setCantidadBono(cantidad);
                }
            } else {
                detalle.setCantidadBono(cantidad);
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return flag;
    }

    /**
     * Points detalle at asignacion, starts from its getValorPrecio and resets descuento to 0
     * before applying the price kind. For a DESCUENTO price the percentage, taken as absolute, is
     * subtracted: 50.00 with 10 gives descuento 5.00 and precio 45.00. For a DIRECTO price with a
     * root, precio stays the assigned value and descuento records how far it is below the root
     * price for the same product: root 60.00 and precio 45.00 give 15.00. Other kinds keep
     * descuento 0.
     */
    public static void calcularPrecio(DetalleOperacion detalle, AsignacionPrecios asignacion) {
        EntityManager em = null;
        try {
            BigDecimal precio = new BigDecimal(asignacion.getValorPrecio().toString());
            detalle.setAsgPrecio(asignacion);
            detalle.setDescuento(0D);
            if (asignacion.getPrecio().getTipo() == TipoPrecio.DESCUENTO) {
                if (asignacion.getPrecio().getDescuento() != null) {
                    BigDecimal newprecio = new BigDecimal(asignacion.getPrecio().getDescuento().toString());
                    // A negative stored percentage is flipped, so -10 and 10 both take off 10
                    // percent.
                    if (newprecio.doubleValue() < 0D) {
                        newprecio = newprecio.negate();
                    }
                    // Dividing by 100 always has an exact decimal result, so divide needs no scale
                    // here; the result keeps all the digits of the product.
                    BigDecimal descuento = precio.multiply(newprecio).divide(new BigDecimal("100"));
                    newprecio = precio.subtract(descuento);
                    detalle.setDescuento(descuento.doubleValue());
                    precio = newprecio;
                }
            } else if (asignacion.getPrecio().getRaiz() != null && asignacion.getPrecio().getTipo() == TipoPrecio.DIRECTO) {
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio = :precio", AsignacionPrecios.class);
                // The root is looked up for detalle's product, not its derivative.
                qr.setParameter("producto", detalle.getProducto());
                qr.setParameter("precio", asignacion.getPrecio().getRaiz());
                List<AsignacionPrecios> asignacionlist = qr.getResultList();
                if (!asignacionlist.isEmpty()) {
                    BigDecimal descuento = new BigDecimal(asignacionlist.get(0).getValor().toString());
                    descuento = descuento.subtract(precio);
                    detalle.setDescuento(descuento.doubleValue());
                }
            }
            // Set last, so both branches end with the final price; a failure before this point is
            // logged, and asgPrecio and descuento keep the values already written.
            detalle.setPrecio(precio.doubleValue());
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Derives a price from its root: the root's own valor when positive, otherwise the root price
     * assigned to producto, raised by precio's descuento percentage. For example, root 100.00 with
     * descuento 15 gives 115.00, and descuento -10 gives 90.00. The result is scaled to Sistema's
     * price decimals HALF_EVEN and, when Sistema's rounding step is positive, passed through
     * NsrTools.roundMultiple with that step. Returns 0 when the root has no value or assignment,
     * or on error.
     */
    public static double getPrecioBase(Productos producto, Precios precio) {
        EntityManager em = null;
        double preciobase = 0D;
        try {
            BigDecimal bprecio = BigDecimal.ZERO;
            // A null root ends in the catch, and the method returns 0.
            if (precio.getRaiz().getValor() > 0D) {
                bprecio = new BigDecimal(precio.getRaiz().getValor().toString());
            } else {
                em = DBM.getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT a.valor FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio = :precio");
                qr.setParameter("producto", producto);
                qr.setParameter("precio", precio.getRaiz());
                List<Object> resultlist = qr.getResultList();
                if (!resultlist.isEmpty()) {
                    bprecio = new BigDecimal(resultlist.get(0).toString());
                }
            }
            BigDecimal descuento = new BigDecimal(precio.getDescuento().toString());
            // Dividing by 100.00 is exact, so no MathContext is needed; 15 becomes 0.15 and the
            // factor 1.15.
            descuento = descuento.divide(new BigDecimal("100.00"));
            descuento = BigDecimal.ONE.add(descuento);
            bprecio = bprecio.multiply(descuento).setScale(Sistema.getInstance().getDecimalesPre(), RoundingMode.HALF_EVEN);
            if (Sistema.getInstance().getRedondeoPrecio() > 0D) {
                preciobase = NsrTools.roundMultiple(bprecio.doubleValue(), Sistema.getInstance().getRedondeoPrecio());
            } else {
                preciobase = bprecio.doubleValue();
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        return preciobase;
    }

    /**
     * Default price for a product: all its assignments ordered by preo descending and then valor
     * descending. Returns that first row's getValorPrecio, or 0 when the product has none.
     */
    public static double getPrecio(Productos producto) {
        Double precio = 0D;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto ORDER BY a.preo DESC, a.valor DESC", AsignacionPrecios.class);
            qr.setParameter("producto", producto);
            qr.setMaxResults(1);
            List<AsignacionPrecios> resultlist = qr.getResultList();
            if (!resultlist.isEmpty()) {
                precio = resultlist.get(0).getValorPrecio();
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return precio;
    }

    /**
     * Lists candidate prices in up to three steps and stops at the first non-empty result. First
     * come quantity tiers for cantidad under tipoc, or untyped prices when tipoc is null, largest
     * minimum first. Next come all prices of that customer scope, ordered by preo. Last come all
     * prices of the product regardless of customer type. Returns an empty list when the product
     * has no prices, and null when an error comes before the first list is read.
     */
    public static List<AsignacionPrecios> getAsignacionPrecios(Productos producto, Double cantidad, TiposClientes tipoc) {
        List<AsignacionPrecios> asignacionlist = null;
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if (tipoc != null) {
                qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio.idtipoc = :tipoc AND (a.cantidadmin IS NOT NULL AND a.cantidadmin > 0.0 AND a.cantidadmin <= :cantidad) ORDER BY a.cantidadmin DESC, a.valor DESC", AsignacionPrecios.class);
                qr.setParameter("tipoc", tipoc);
            } else {
                qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio.idtipoc IS NULL AND (a.cantidadmin IS NOT NULL AND a.cantidadmin > 0.0 AND a.cantidadmin <= :cantidad) ORDER BY a.cantidadmin DESC, a.valor DESC", AsignacionPrecios.class);
            }
            qr.setParameter("producto", producto);
            qr.setParameter("cantidad", cantidad);
            asignacionlist = qr.getResultList();
            if (asignacionlist.isEmpty()) {
                if (tipoc != null) {
                    // The second step drops the quantity condition but keeps the customer scope.
                    qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio.idtipoc = :tipoc ORDER BY a.preo DESC", AsignacionPrecios.class);
                    qr.setParameter("tipoc", tipoc);
                } else {
                    qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto AND a.idprecio.idtipoc IS NULL ORDER BY a.preo DESC", AsignacionPrecios.class);
                }
                qr.setParameter("producto", producto);
                asignacionlist = qr.getResultList();
                if (asignacionlist.isEmpty()) {
                    // The last step ignores customer type, so a typed customer can still get
                    // untyped prices.
                    qr = em.createQuery("SELECT a FROM AsignacionPrecios a WHERE a.idproducto = :producto ORDER BY a.preo DESC, a.valor DESC", AsignacionPrecios.class);
                    qr.setParameter("producto", producto);
                    asignacionlist = qr.getResultList();
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(VentasForm.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return asignacionlist;
    }

    /**
     * Checks that cantidad, in producto's own unit, is in stock. Services pass at once with no
     * message, and a derivative is checked against its base article's Inventario row. The stored
     * quantity is divided by the unit's unidades and cut down to the unit's decimals: 25 stored
     * with unidades 12 and 0 decimals gives 2, so cantidad 3 fails. A missing row or unidades of 0
     * or less leaves existencia at 0. Each false result shows a dialog, one for no stock and
     * another for too little.
     */
    public static boolean verificarExistencia(Almacenes almacen, Productos producto, double cantidad) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        boolean result = false;
        try {
            Productos sproducto = producto;
            if (producto instanceof Servicios) {
                // Returning inside try still runs finally, which closes em.
                return true;
            }
            if (producto instanceof Derivados) {
                Derivados derivado = (Derivados) producto;
                sproducto = derivado.getArticulo();
            }
            BigDecimal existencia = BigDecimal.ZERO;
            // The unit comes from producto itself, so a derivative's own unidades convert the
            // article's stock.
            BigDecimal unidades = new BigDecimal(producto.getUnidad().getUnidades().toString());
            Query qr = em.createQuery("SELECT i.cantidad FROM Inventario i WHERE i.idalmacen = :almacen AND i.idproducto = :producto");
            qr.setParameter("almacen", almacen);
            qr.setParameter("producto", sproducto);
            List<Object> resultlist = qr.getResultList();
            if (!resultlist.isEmpty() && unidades.doubleValue() > 0D) {
                if (resultlist.get(0) != null) {
                    existencia = new BigDecimal(resultlist.get(0).toString());
                }
                // RoundingMode.DOWN never rounds stock up, so a fraction of a unit is never
                // counted as available.
                existencia = existencia.divide(unidades, producto.getUnidad().getDecimales(), RoundingMode.DOWN);
                if (existencia.doubleValue() >= cantidad) {
                    result = true;
                }
            }
            if (!result && existencia.doubleValue() <= 0D) {
                JOptionPane.showMessageDialog(null, producto.getDescripcion() + " sin existencia.", "Mensaje", JOptionPane.WARNING_MESSAGE);
            } else if (!result) {
                JOptionPane.showMessageDialog(null, "Existencia insuficiente, " + producto.getDescripcion(), "Mensaje", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
        return result;
    }

    /**
     * Loads a print layout from ruta + filename + ".xml". ruta is concatenated as is, so it must
     * end with a separator. After its default security setup, XStream accepts only types under
     * brimevel. Returns null when the file does not exist.
     */
    public static PrinterDoco getPrinterDoco(String filename) {
        PrinterDoco printerdoco = null;
        try {
            String ruta = Sesion.getInstance().getPrinterDocoPath();
            File file = new File(ruta + filename + ".xml");
            XStream xs = new XStream();
            XStream.setupDefaultSecurity(xs);
            xs.allowTypesByWildcard(new String[]{"brimevel.**"});
            if (file.exists()) {
                // try-with-resources closes the stream. Only IOException is caught; XStream's
                // runtime errors, and a ClassCastException when the root is another type, reach
                // the caller.
                try (FileInputStream fis = new FileInputStream(file)) {
                    printerdoco = (PrinterDoco) xs.fromXML(fis);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(DocoPrint.class.getName()).log(Level.SEVERE, null, ex);
        }
        return printerdoco;
    }

    /**
     * Rebuilds Inventario from detail lines. For each warehouse and non-service product it sets
     * cantidad to entries minus exits, rounded to the unit's decimals, and costo to the highest
     * recorded cost, then updates the existing row or creates one. When bit 0x2 of value is set,
     * that cost is also copied to the matching Articulos row; no other bit of value is read. Each
     * row is written through DBM's controllers one at a time.
     */
    public static void updateInventario(int value) {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            // TYPE(...) != Servicios leaves out service products, matching getExistencia, which
            // reports 0 for services.
            Query qr = em.createQuery("SELECT d.idoperacion.idalmacen, d.idproducto, SUM(d.entrada) - SUM(d.salida), MAX(d.costo) FROM DetalleOperacion d WHERE TYPE(d.idproducto) != :type GROUP BY d.idoperacion.idalmacen, d.idproducto ORDER BY d.idoperacion.idalmacen, d.idproducto.descripcion");
            qr.setParameter("type", Servicios.class);
            List<Object[]> objectlist = qr.getResultList();
            for (Object[] object : objectlist) {
                Almacenes almacen = (Almacenes) object[0];
                Productos producto = (Productos) object[1];
                Double saldo = (Double) object[2];
                Double costo = (Double) object[3];
                if (saldo != null) {
                    saldo = new BigDecimal(saldo.toString()).setScale(producto.getUnidad().getDecimales(), RoundingMode.HALF_EVEN).doubleValue();
                }
                qr = em.createQuery("SELECT i FROM Inventario i WHERE i.idalmacen = :almacen AND i.idproducto = :producto", Inventario.class);
                qr.setParameter("almacen", almacen);
                qr.setParameter("producto", producto);
                List<Inventario> existencialist = qr.getResultList();
                Inventario existencia;
                if (!existencialist.isEmpty()) {
                    existencia = existencialist.get(0);
                    existencia.setCantidad(saldo);
                    existencia.setCosto(costo);
                    DBM.getJpaController(Inventario.class).edit(existencia);
                } else {
                    existencia = new Inventario();
                    existencia.setAlmacen(almacen);
                    existencia.setProducto(producto);
                    existencia.setCantidad(saldo);
                    existencia.setCosto(costo);
                    DBM.getJpaController(Inventario.class).create(existencia);
                }
                // For example, value 2 or 3 has the bit set; 1 does not.
                if ((value & 0x2) == 0x2) {
                    // The query returns a row only when the product is itself an Articulos entity;
                    // other product kinds are left alone.
                    qr = em.createQuery("SELECT a FROM Articulos a WHERE a = :articulo", Articulos.class);
                    qr.setParameter("articulo", existencia.getProducto());
                    List<Articulos> articuloslist = qr.getResultList();
                    if (!articuloslist.isEmpty()) {
                        Articulos articulo = articuloslist.get(0);
                        articulo.setCosto(existencia.getCosto());
                        DBM.getJpaController(Articulos.class).edit(articulo);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Recomputes each sale's montoSer as the sum of salida times precio over its service lines, in
     * document, date and number order. A sale with no service lines gets a null SUM and is left
     * untouched, keeping any earlier montoSer. Each changed sale is saved separately through DBM's
     * controller.
     */
    public static void updateMontoSer() {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();
            Query qr = em.createQuery("SELECT v FROM Ventas v ORDER BY v.iddocumento, v.fecha, v.numero", Ventas.class);
            List<Ventas> ventaslist = qr.getResultList();
            for (Ventas venta : ventaslist) {
                qr = em.createQuery("SELECT SUM(d.salida * d.precio) FROM DetalleOperacion d WHERE d.idoperacion = :venta AND TYPE(d.idproducto) = :type");
                qr.setParameter("venta", venta);
                qr.setParameter("type", Servicios.class);
                Object result = qr.getSingleResult();
                if (result != null) {
                    Double monto = (Double) result;
                    venta.setMontoSer(monto);
                    DBM.getJpaController(Ventas.class).edit(venta);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Tools.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * First-in first-out layer: scans the kardex from the start for the first entry row of this
     * product with existencia left, takes up to salida from it and lowers that row's existencia in
     * place. valor1 is the layer cost, valor2 the quantity still owed and valor3 the quantity
     * taken. A layer of 10 with salida 12 gives valor3 10, valor2 2 and the layer at 0. Only one
     * layer is used per call; the caller loops. With no layer left the new, unset ResultList is
     * returned.
     */
    private static ResultList getCostoPEPS(List<KardexCostos> kardexlist, Productos producto, double salida) {
        ResultList listresult = new ResultList();
        for (int index = 0; index < kardexlist.size(); index++) {
            KardexCostos kardex = kardexlist.get(index);
            // Exit rows have entrada 0, so only entry rows with quantity left act as layers.
            if (kardex.getProducto().equals(producto) && kardex.getEntrada() > 0D && kardex.getExistencia() > 0D) {
                double result = kardex.getExistencia() - salida;
                if (result >= 0D) {
                    listresult.setValor3(salida);
                    kardex.setExistencia(result);
                    salida = 0D;
                } else {
                    listresult.setValor3(kardex.getExistencia());
                    kardex.setExistencia(0D);
                    salida = result * -1D;
                }
                listresult.setValor1(kardex.getCosto());
                listresult.setValor2(salida);
                return listresult;
            }
        }
        return listresult;
    }

    /**
     * Last-in first-out: the same steps as getCostoPEPS, but scanning from the end, so the newest
     * layer with quantity left is used first. With layers of 10 at 5.00 then 4 at 6.00 and salida
     * 6, it takes 4 at 6.00 leaving 2, and the next call takes 2 at 5.00.
     */
    private static ResultList getCostoUEPS(List<KardexCostos> kardexlist, Productos producto, double salida) {
        ResultList listresult = new ResultList();
        for (int index = kardexlist.size() - 1; index >= 0; index--) {
            KardexCostos kardex = kardexlist.get(index);
            if (kardex.getProducto().equals(producto) && kardex.getEntrada() > 0D && kardex.getExistencia() > 0D) {
                double result = kardex.getExistencia() - salida;
                if (result >= 0D) {
                    listresult.setValor3(salida);
                    kardex.setExistencia(result);
                    salida = 0D;
                } else {
                    listresult.setValor3(kardex.getExistencia());
                    kardex.setExistencia(0D);
                    salida = result * -1D;
                }
                listresult.setValor1(kardex.getCosto());
                listresult.setValor2(salida);
                return listresult;
            }
        }
        return listresult;
    }

    /**
     * Average cost: takes the most recent entry row of the product, whatever its remaining
     * existencia, and uses total divided by saldo as written on that row, the running average just
     * after that entry. The whole salida is taken in one pass (valor3 salida, valor2 0), and no
     * existencia is lowered. After entries of 10 at 5.00 and 4 at 6.00, that row holds total 74.00
     * and saldo 14, giving about 5.2857.
     */
    private static ResultList getCostoPP(List<KardexCostos> kardexlist, Productos producto, double salida) {
        ResultList listresult = new ResultList();
        for (int index = kardexlist.size() - 1; index >= 0; index--) {
            KardexCostos kardex = kardexlist.get(index);
            if (kardex.getProducto().equals(producto) && kardex.getEntrada() > 0D) {
                double result = kardex.getTotal() / kardex.getSaldo();
                listresult.setValor1(result);
                listresult.setValor2(0D);
                listresult.setValor3(salida);
                return listresult;
            }
        }
        return listresult;
    }

    /**
     * A user's clave as it is stored: "pbkdf2$", a random salt and the salted one-way hash of the
     * clave, both in Base64, so the stored value does not give the clave back.
     */
    public static String codificarClave(String clave) {
        // A new 16-byte salt on each call means the same clave gives a different stored value each
        // time; verification reads the salt back from the string.
        byte[] sal = new byte[16];
        new SecureRandom().nextBytes(sal);
        return "pbkdf2$" + Base64.getEncoder().encodeToString(sal) + "$" + hashClave(clave, sal);
    }

    /**
     * True when the typed clave matches the stored one. A clave stored before hashing is still
     * read as the GenCod code it was saved as.
     */
    public static boolean verificarClave(String clave, String guardada) {
        // Anything without the prefix, null included, takes the GenCod path; a value that starts
        // with the prefix never does.
        if (guardada == null || !guardada.startsWith("pbkdf2$")) {
            return clave.equals(GenCod.Deco(guardada, false));
        }
        // Splitting on a literal $ gives the prefix name, the salt and the hash; Base64 output
        // never contains $, so values written by codificarClave split into exactly three parts.
        String[] partes = guardada.split("\\$");
        // The typed clave is hashed with the stored salt, and the two Base64 strings are compared
        // with MessageDigest.isEqual, which checks the whole arrays instead of stopping at the
        // first differing byte.
        return MessageDigest.isEqual(hashClave(clave, Base64.getDecoder().decode(partes[1])).getBytes(), partes[2].getBytes());
    }

    /**
     * PBKDF2 with HMAC-SHA256, 65536 iterations and a 256-bit key, giving 32 bytes and a
     * 44-character Base64 string. Neither the iteration count nor the key length is stored, so
     * changing either makes every stored clave fail to verify.
     */
    private static String hashClave(String clave, byte[] sal) {
        try {
            PBEKeySpec spec = new PBEKeySpec(clave.toCharArray(), sal, 65536, 256);
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException ex) {
            // A missing algorithm is wrapped in an unchecked exception, so codificarClave and
            // verificarClave throw it instead of returning a value.
            throw new IllegalStateException(ex);
        }
    }
}
