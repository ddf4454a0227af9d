/*
 * Writes inventory, cash and account records through JPA, one transaction per call: callers first
 * stage entities and lists with the setSaveData, setDeleteData and related setters, then call
 * saveData, annulData or deleteData. saveData validates the warehouse operation, annuls any staged
 * operations, then saves everything staged, which means assigning free document numbers, adjusting
 * Inventario stock line by line and creating paired transfer or production operations. It then
 * neutralises the lines of the update list and commits only if every step succeeded. annulData
 * keeps the originals, marks them ANULADO and writes counter-operations with entrada and salida
 * swapped, while deleteData removes the rows and moves stock back directly. Lookups of existing
 * rows run on separately created EntityManagers closed in finally blocks, and failures are logged,
 * shown in a Swing error dialog and reported as a false result.
 */
package brimevel.ctr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Combos;
import brimevel.ent.Compras;
import brimevel.ent.ComprasCredito;
import brimevel.ent.CostosCompra;
import brimevel.ent.Cotizaciones;
import brimevel.ent.CuentaClientes;
import brimevel.ent.CuentaProveedores;
import brimevel.ent.DatosOperacion;
import brimevel.ent.Derivados;
import brimevel.ent.Despachos;
import brimevel.ent.DetalleDespacho;
import brimevel.ent.DetalleOperacion;
import brimevel.ent.DevolucionC;
import brimevel.ent.Documentos;
import brimevel.ent.DocumentosPago;
import brimevel.ent.Inventario;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.MovCuentaC;
import brimevel.ent.MovCuentaP;
import brimevel.ent.MovGasto;
import brimevel.ent.MovSerie;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.OperacionesCaja;
import brimevel.ent.Produccion;
import brimevel.ent.Series;
import brimevel.ent.Servicios;
import brimevel.ent.Traspasos;
import brimevel.ent.Ventas;
import brimevel.ent.VentasCredito;
import brimevel.enu.TipoDespacho;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoEstadoSer;
import brimevel.enu.TipoOperacion;

/**
 * Staged state lives in the fields below. The entry points read it but never reset it, so a second
 * call on the same instance reuses whatever the setters left, including detalleList, which save
 * extends in place.
 */
public class OperacionesJPA implements Serializable {
    /**
     * Source of every EntityManager here; getEntityManager opens a new one per call, so the
     * writing manager and the query managers are distinct persistence contexts.
     */
    private EntityManagerFactory emf=null;
    /**
     * operacioncaja is the payment operation that save numbers and then persists or merges.
     * operacioncajadel is the one annul and delete fall back on when the operation being removed
     * is not a sale or purchase.
     */
    private OperacionesCaja operacioncaja,operacioncajadel;
    /**
     * Date given to every counter-operation annul creates; it is set only through setDeleteData
     * and stays null for the purchase and loose-movement overloads.
     */
    private Date fecha;
    /**
     * savedoc lets save advance a document's correlativo even for an operation that already has an
     * id. flagpagos, when true, keeps ComprasCredito and VentasCredito rows that annul, delete and
     * updateDetalle would otherwise remove.
     */
    private boolean savedoc,flagpagos;
    /**
     * When non-null, the state written to payment documents whose saldo is restored by annul or
     * delete.
     */
    private TipoEstadoDoc tipoEstado;
    /**
     * Customer and supplier account headers; save persists a new one with an id from DBM or merges
     * an existing one.
     */
    private CuentaClientes cuentaC;
    private CuentaProveedores cuentaP;
    /**
     * Cash, bank, expense, cost and account movement lists; save persists, merges or removes their
     * entries, and annul and delete use the first cash or bank movement when no payment operation
     * applies.
     */
    private List<MovCaja> movcajaList;
    private List<MovBanco> movbancoList;
    private List<MovGasto> movgastoList;
    private List<CostosCompra> costosList;
    private List<MovCuentaP> movcuentapList;
    private List<MovCuentaC> movcuentacList;
    /**
     * deleteList holds lines to drop; save appends it to detalleList so its removals run in the
     * same line loop as the rest.
     */
    private List<DetalleOperacion> deleteList,detalleList;
    /**
     * The warehouse operation to save; validarDatos checks it, and save replaces it with the
     * managed copy returned by merge.
     */
    private OperacionesAlmacen operacion;
    /**
     * delOpeList feeds annul or delete. upOpeList names operations whose lines updateDetalle
     * neutralises after save, and its presence also makes save store kept lines as fresh copies.
     */
    private List<OperacionesAlmacen> delOpeList,upOpeList;
    private List<Series> seriesList;
    /**
     * Untyped list whose elements save casts to DatosOperacion.
     */
    private List<?> datosvariosList;
    /**
     * A customer return: save creates its credit note and record, annul marks the note ANULADO,
     * and delete removes both.
     */
    private DevolucionC devolucionC;
    private List<NotasCreditoC> notascList;
    /**
     * Quotations or orders whose state save sets to estadoP.
     */
    private List<Cotizaciones> pedidosList;
    /**
     * flagDet forces the line loop for an existing sale or purchase. flagCostos lets line costs
     * overwrite stock-row and product costs. flagSame makes each line's entrada and salida equal
     * and skips stock changes.
     */
    private boolean flagDet,flagCostos,flagSame;
    /**
     * State given to each order in pedidosList; it is only read when that list is set, and
     * setPedidosList assigns both together.
     */
    private TipoEstadoOpe estadoP;
    private short maxorden;
    
    
    /**
     * Starts with nothing staged: every field read by save, annul and delete is null or false
     * until a setter fills it, so an unset list simply skips its step.
     */
    public OperacionesJPA(EntityManagerFactory emf) {
        this.emf = emf;
        fecha=null;
        operacioncaja=null;
        savedoc=false;
        flagpagos=false;
        operacioncajadel=null;
        tipoEstado=null;
        cuentaC=null;
        cuentaP=null;
        operacion=null;
        deleteList=null;
        detalleList=null;
        costosList=null;
        movcajaList=null;
        movbancoList=null;
        movgastoList=null;
        movcuentapList=null;
        movcuentacList=null;
        delOpeList=null;
        upOpeList=null;
        datosvariosList=null;
        seriesList=null;
        devolucionC=null;
        notascList=null;
        pedidosList=null;
        flagDet=false;
        flagCostos=false;
        flagSame=false;
        maxorden=0;
        estadoP=TipoEstadoOpe.ANULADO;
    }
    
    /**
     * Each call opens a new EntityManager that the caller must close; every caller here closes it
     * in a finally block.
     */
    public EntityManager getEntityManager() {
        return emf.createEntityManager();
    }
    
    /**
     * True keeps the credit rows of a purchase or sale when it is annulled, deleted or listed for
     * updateDetalle.
     */
    public void setNoEliminarPagos(boolean value) {
        flagpagos = value;
    }
    
    /**
     * True makes save advance the correlativo of the warehouse operation's document whenever the
     * number reaches it, even for an operation that already exists.
     */
    public void setSaveDoc(boolean value) {
        savedoc = value;
    }
    
    /**
     * Stages a sale return: with devolucionC set, save persists the return's credit note and
     * record, and creates a dispatch for it when dispatch is by client.
     */
    public void setSaveData(OperacionesAlmacen operacion,List<DetalleOperacion> detallelist,DevolucionC devolucion) {
        devolucionC = devolucion;
        setSaveData(operacion,detallelist,null,null,null);
    }
    
    /**
     * Warehouse operation and lines only. operacioncaja becomes null, so save clears the payment
     * link of a sale or purchase.
     */
    public void setSaveData(OperacionesAlmacen operacion,List<DetalleOperacion> detallelist) {
        setSaveData(operacion,detallelist,null,null,null);
    }
    
    /**
     * Warehouse operation paid through a cash operation; save links the two for sales and
     * purchases.
     */
    public void setSaveData(OperacionesAlmacen operacion,List<DetalleOperacion> detallelist,OperacionesCaja operacioncaja) {
        setSaveData(operacion,detallelist,operacioncaja,null,null);
    }
    
    /**
     * Payment without a warehouse operation: operacion becomes null, so validarDatos passes it and
     * save skips every stock step.
     */
    public void setSaveData(OperacionesCaja operacioncaja,List<MovCaja> movcajalist,List<MovBanco> movbancolist) {
        setSaveData(null,null,operacioncaja,movcajalist,movbancolist);
    }
    
    /**
     * Payment that also updates a supplier account header.
     */
    public void setSaveData(OperacionesCaja pago,List<MovCaja> movcajalist,List<MovBanco> movbancolist,CuentaProveedores cuentap) {
        cuentaP = cuentap;
        setSaveData(null,null,pago,movcajalist,movbancolist);
    }
    
    /**
     * The list's kind is decided by its first element: MovCuentaP or MovCuentaC lists go to the
     * account movements, and anything else is stored as expense movements. For example, an empty
     * list lands in movgastoList and save loops over nothing.
     */
    public void setSaveData(OperacionesCaja operacioncaja,List<MovCaja> movcajalist,List<MovBanco> movbancolist,List<?> movlist) {
        if(movlist!=null) {
            if(!movlist.isEmpty() && movlist.get(0) instanceof MovCuentaP)
                movcuentapList = (List<MovCuentaP>) movlist;
            else if(!movlist.isEmpty() && movlist.get(0) instanceof MovCuentaC)
                movcuentacList = (List<MovCuentaC>) movlist;
            else
                movgastoList = (List<MovGasto>) movlist;
        }
        setSaveData(null,null,operacioncaja,movcajalist,movbancolist);
    }
    
    /**
     * Payment that also updates a customer account header.
     */
    public void setSaveData(OperacionesCaja pago,List<MovCaja> movcajalist,List<MovBanco> movbancolist,CuentaClientes cuentac) {
        cuentaC = cuentac;
        setSaveData(null,null,pago,movcajalist,movbancolist);
    }
    
    /**
     * Full purchase save: the supplier account, its movements and the purchase costs are kept
     * alongside the operation, lines, payment and movements.
     */
    public void setSaveData(OperacionesAlmacen operacion,List<DetalleOperacion> detallelist,OperacionesCaja operacioncaja,List<CostosCompra> costoslist,List<MovCaja> movcajalist,List<MovBanco> movbancolist,CuentaProveedores cuentap,List<MovCuentaP> movlist) {
        cuentaP = cuentap;
        movcuentapList = movlist;
        costosList = costoslist;
        setSaveData(operacion,detallelist,operacioncaja,movcajalist,movbancolist);
    }
    
    /**
     * Full sale save with a customer account and its movements.
     */
    public void setSaveData(OperacionesAlmacen operacion,List<DetalleOperacion> detallelist,OperacionesCaja operacioncaja,List<MovCaja> movcajalist,List<MovBanco> movbancolist,CuentaClientes cuentac,List<MovCuentaC> movlist) {
        cuentaC = cuentac;
        movcuentacList = movlist;
        setSaveData(operacion,detallelist,operacioncaja,movcajalist,movbancolist);
    }
    
    /**
     * Common tail of every setSaveData overload. The five fields set here are overwritten on each
     * call, while fields set only by some overloads, such as cuentaP or costosList, keep their
     * earlier values.
     */
    private void setSaveData(OperacionesAlmacen operacion,List<DetalleOperacion> detallelist,OperacionesCaja operacioncaja,List<MovCaja> movcajalist,List<MovBanco> movbancolist) {
        this.operacion = operacion;
        detalleList = detallelist;
        this.operacioncaja = operacioncaja;
        movcajaList = movcajalist;
        movbancoList = movbancolist;
    }
    
    /**
     * Annuls or deletes one operation, with counter-operations dated like the operation itself.
     */
    public void setDeleteData(OperacionesAlmacen operacion) {
        List<OperacionesAlmacen> operacioneslist = new ArrayList<>();
        operacioneslist.add(operacion);
        setDeleteData(operacioneslist,null,operacion.getFecha(),null);
    }
    
    /**
     * Same, with an explicit date for the counter-operations.
     */
    public void setDeleteData(OperacionesAlmacen operacion,Date fecha) {
        List<OperacionesAlmacen> operacioneslist = new ArrayList<>();
        operacioneslist.add(operacion);
        setDeleteData(operacioneslist,null,fecha,null);
    }
    
    /**
     * Passes no date, leaving fecha null.
     */
    public void setDeleteData(Compras compra) {
        List<OperacionesAlmacen> operacioneslist = new ArrayList<>();
        operacioneslist.add(compra);
        setDeleteData(operacioneslist,null,null,null);
    }
    
    public void setDeleteData(Ventas venta,Date fecha) {
        List<OperacionesAlmacen> operacioneslist = new ArrayList<>();
        operacioneslist.add(venta);
        setDeleteData(operacioneslist,null,fecha,null);
    }
    
    /**
     * Removes the warehouse operation behind a return and keeps the return, so annul marks its
     * credit note ANULADO and delete removes it with the return record.
     */
    public void setDeleteData(DevolucionC devolucion,Date fecha) {
        devolucionC = devolucion;
        List<OperacionesAlmacen> operacioneslist = new ArrayList<>();
        operacioneslist.add(devolucion.getOperacion());
        setDeleteData(operacioneslist,null,fecha,null);
    }
    
    /**
     * Annuls or deletes a payment operation on its own; annul and delete then run their loop once
     * with no warehouse operation.
     */
    public void setDeleteData(OperacionesCaja operacioncaja,Date fecha) {
        setDeleteData(null,operacioncaja,fecha,null);
    }
    
    /**
     * Also sets the state written to credit notes whose balance is restored.
     */
    public void setDeleteData(OperacionesCaja operacioncaja,Date fecha,TipoEstadoDoc tipo) {
        setDeleteData(null,operacioncaja,fecha,tipo);
    }
    
    /**
     * A cash movement takes precedence over a bank movement when both are given. annul or delete
     * then runs once with no operation and removes the movement together with the MovGasto rows
     * that point at it.
     */
    public void setDeleteData(MovCaja movcaja,MovBanco movbanco) {
        if(movcaja!=null) {
            movcajaList = new ArrayList<>();
            movcajaList.add(movcaja);
        } else if(movbanco!=null) {
            movbancoList = new ArrayList<>();
            movbancoList.add(movbanco);
        }
        // All four delete fields become null here, so nothing staged earlier through setDeleteData
        // survives.
        setDeleteData(null,null,null,null);
    }
    
    /**
     * Every setDeleteData overload ends here, and the four fields are overwritten each time.
     */
    public void setDeleteData(List<OperacionesAlmacen> operacionlist,OperacionesCaja operacioncaja,Date fecha,TipoEstadoDoc tipo) {
        delOpeList = operacionlist;
        operacioncajadel = operacioncaja;
        this.fecha = fecha;
        tipoEstado = tipo;
    }
    
    /**
     * Lines to remove on the next save; save removes an existing line only when its isDelete is
     * true.
     */
    public void setDeleteList(List<DetalleOperacion> deletelist) {
        deleteList = deletelist;
    }
    
    /**
     * Operations whose lines updateDetalle neutralises after save; while this is set, save also
     * stores each kept line as a new copy.
     */
    public void setUpdateList(List<OperacionesAlmacen> operacionlist) {
        upOpeList = operacionlist;
    }
    
    /**
     * Extra per-operation data; save stores only entries with a non-empty valor.
     */
    public void setDatosVarios(List<?> datosvarioslist) {
        datosvariosList = datosvarioslist;
    }
    
    /**
     * Serial numbers; save gives each a MovSerie linking it to the operation.
     */
    public void setSeriesList(List<Series> serieslist) {
        seriesList = serieslist;
    }
    
    /**
     * Credit notes; save numbers and persists new ones and marks fully used ones COBRADO.
     */
    public void setNotasCList(List<NotasCreditoC> notaslist) {
        notascList = notaslist;
    }
    
    /**
     * Orders to restamp on save; the state passed here is written to every one of them.
     */
    public void setPedidosList(List<Cotizaciones> pedidoslist,TipoEstadoOpe estado) {
        pedidosList = pedidoslist;
        estadoP = estado;
    }
    
    public void setUpdateDetalle(boolean value) {
        flagDet = value;
    }
    
    public void setUpdateCostos(boolean value) {
        flagCostos = value;
    }
    
    public void setSameInOut(boolean value) {
        flagSame = value;
    }
    
    public void setMaxOrden(short value) {
        maxorden = value;
    }
    
    /**
     * Order matters: staged operations are annulled before the new data is saved, and
     * updateDetalle runs only after save succeeded, all inside one transaction. If save returns
     * false because a document number is taken, nothing is committed, so the annulments are rolled
     * back too. Returns true only after commit.
     */
    public boolean saveData() {
        boolean result = false;
        //Validar y Guardar los datos
        if(validarDatos(operacion)) {
            EntityManager em = null;
            try {
                em = getEntityManager();
                // The transaction spans annul, save and updateDetalle, which all write through
                // this one manager.
                em.getTransaction().begin();
                //Anulacion
                if(delOpeList!=null)
                    annul(em);
                //Guardar
                if(save(em)) {
                    //Actualizar Detalles
                    if(upOpeList!=null) {
                        updateDetalle(em);
                    }
                    em.getTransaction().commit();
                    // Detaches everything the transaction touched before the manager closes; the
                    // caller's objects keep the ids assigned during save.
                    em.clear();
                    result = true;
                }
            } catch (Exception ex) {
                // Any exception, including a constraint failure at commit, is logged and shown,
                // and result stays false.
                Logger.getLogger(OperacionesJPA.class.getName()).log(Level.SEVERE, null, ex);
                JOptionPane.showMessageDialog(null,"No se pudo Guardar la Operación.","Error",JOptionPane.ERROR_MESSAGE);
            } finally {
                if(em!=null) {
                    // Still active only after an exception or a false return from save; rolling
                    // back here undoes annul, save and updateDetalle together.
                    if(em.getTransaction().isActive())
                        em.getTransaction().rollback();
                    em.close();
                }
            }
        }
        return result;
    }
    
    /**
     * Annuls the staged delOpeList, operacioncajadel or loose movement without validating or
     * saving anything; setDeleteData must be called first.
     */
    public boolean annulData() {
        boolean result = false;
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            //Anulación
            annul(em);
            em.getTransaction().commit();
            result = true;
        } catch (Exception ex) {
            Logger.getLogger(OperacionesJPA.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null,"No se pudo Anular la Operación.","Error",JOptionPane.ERROR_MESSAGE);
        } finally {
            if(em!=null) {
                if(em.getTransaction().isActive())
                    em.getTransaction().rollback();
                em.close();
            }
        }
        return result;
    }
    
    /**
     * Removes the staged operations and their dependent rows, moving stock back directly instead
     * of writing counter-operations.
     */
    public boolean deleteData() {
        boolean result = false;
        EntityManager em = null;
        try {
            em = getEntityManager();
            em.getTransaction().begin();
            //Eliminar
            delete(em);
            em.getTransaction().commit();
            result = true;
        } catch (Exception ex) {
            Logger.getLogger(OperacionesJPA.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null,"No se pudo Eliminar la Operación.","Error",JOptionPane.ERROR_MESSAGE);
        } finally {
            if(em!=null) {
                if(em.getTransaction().isActive())
                    em.getTransaction().rollback();
                em.close();
            }
        }
        return result;
    }
    
    /**
     * Writes everything staged into em in a fixed order: document numbers, the payment operation,
     * the warehouse operation and its dispatch, lines with stock, and purchase costs. Then come
     * the paired transfer or production, cash and bank movements, accounts, account and expense
     * movements, extra data, the return, credit notes, series and orders. It returns false only
     * when a document number cannot be assigned, leaving the rollback to saveData, and the query
     * manager is closed in every case.
     */
    private boolean save(EntityManager em) {
        EntityManager emq = null;
        try {
            // One creation timestamp is shared by every record this save creates.
            Date fechacr = DBM.getFechaCr();
            double montopago=0;
            TipoDocumento tipo = TipoDocumento.NINGUNO;
            String descripcionpago=null;
            // Date for new account movements: the system date, replaced by the payment operation's
            // date when there is one.
            Date fechapago = Sistema.getInstance().getDate();
            Despachos despacho = null;
            if(operacioncaja!=null) {
                fechapago = operacioncaja.getFecha();
                descripcionpago = operacioncaja.getDescripcion();
            }
            if(operacion!=null) {
                //Usuario
                operacion.setUsuario(Sesion.getInstance().getUsuario());
                // A null detail list becomes empty so the loops below can run; validarDatos has
                // already rejected an empty list unless the operation is ANULADO.
                if(detalleList==null)
                    detalleList = new ArrayList<>();
                if(operacion.getEstado()==null)
                    operacion.setEstado(TipoEstadoOpe.OPERADO);
                // Appending here extends the caller's list in place, since detalleList is the same
                // list passed to setSaveData.
                if(deleteList!=null)
                    detalleList.addAll(deleteList);
                //Correlativo
                if(operacion.getDocumento()!=null) {
                    //Tipo de documento
                    tipo = operacion.getDocumento().getTipo();
                    // Returns the first free number at or above the operation's own, or -1 when a
                    // manually numbered document already uses it.
                    long numero = getNumeroOpe(operacion);
                    if(numero!=-1) {
                        // The correlativo moves past the number when savedoc is set, or when the
                        // operation is new on an automatically numbered document, and only if the
                        // number has reached it. For example, correlativo 120 and free number 120
                        // make it 121, while a number of 95 leaves it at 120. A correlativo of 0
                        // on a new operation stays 0 unless savedoc is set.
                        if((savedoc || (operacion.getIdoperacion()==null && operacion.getDocumento().getCorrelativo()>0)) && numero>=operacion.getDocumento().getCorrelativo()) {
                            operacion.getDocumento().setCorrelativo(numero+1);
                            em.merge(operacion.getDocumento());
                        }
                        // The operation takes the free number, which may be higher than the one
                        // entered.
                        operacion.setNumero(numero);
                        // The payment description is replaced by the document and number, so a
                        // payment tied to a numbered operation always names it.
                        descripcionpago = "Pago "+operacion.getDocumento()+" No. "+operacion.getNumero();
                    } else
                        return false;
                }
            }
            if(operacioncaja!=null) {
                //Numero de documento
                if(operacioncaja.getDocumento()!=null) {
                    // The payment operation is numbered the same way, and a taken number on a
                    // manual document aborts the save.
                    long numero = getNumeroOpe(operacioncaja);
                    if(numero!=-1) {
                        // On an automatically numbered document the correlativo becomes the number
                        // after the one just taken.
                        if(operacioncaja.getDocumento().getCorrelativo()>0) {
                            operacioncaja.getDocumento().setCorrelativo(numero+1);
                            em.merge(operacioncaja.getDocumento());
                        }
                        operacioncaja.setNumero(numero);
                    } else
                        return false;
                }
                // Without a numbered warehouse operation, descripcionpago still holds the
                // payment's own description, so this assignment leaves it unchanged.
                operacioncaja.setDescripcion(descripcionpago);
                // A new payment operation gets its id from DBM and the shared creation date. An
                // existing one is merged, and the field then holds the managed copy, which later
                // movements, accounts and the sale or purchase link point to.
                if(operacioncaja.getIdoperacion()==null) {
                    //Operacion Caja
                    operacioncaja.setIdoperacion(DBM.getInstace().getIdOperacionCaja());
                    //Fecha de Creación
                    operacioncaja.setFechaCr(fechacr);
                    em.persist(operacioncaja);
                } else
                    operacioncaja = em.merge(operacioncaja);
            }
            if(operacion!=null) {
                // The link is set even when operacioncaja is null, which clears any earlier
                // payment on the purchase.
                if(operacion instanceof Compras) {
                    Compras compra = (Compras) operacion;
                    //Operacion caja
                    compra.setOperacionCaja(operacioncaja);
                } else if(operacion instanceof Ventas) {
                    Ventas venta = (Ventas) operacion;
                    // A pending sale collected with a new payment drops the pending cash
                    // operation that only tied it to its caja.
                    if(operacioncaja!=null && venta.getOperacionCaja()!=null && venta.getOperacionCaja().getEstado()==TipoEstadoOpe.PENDIENTE && !operacioncaja.equals(venta.getOperacionCaja()))
                        em.remove(em.getReference(OperacionesCaja.class, venta.getOperacionCaja().getIdoperacion()));
                    //Operacion caja
                    venta.setOperacionCaja(operacioncaja);
                    //Cotizacion
                    if(venta.getCotizacion()!=null) {
                        // Selling from a quotation marks that quotation OPERADO.
                        venta.getCotizacion().setEstado(TipoEstadoOpe.OPERADO);
                        em.merge(venta.getCotizacion());                        
                    }
                    //Despacho
                    if((Sistema.getInstance().getDespacho()==TipoDespacho.POR_ALMACEN || Sistema.getInstance().getDespacho()==TipoDespacho.POR_CLIENTE) && venta.getIdventa()==null) {
                        // Only a sale without an idventa gets a dispatch, and only when dispatch
                        // is per warehouse or per client; saving an existing sale creates none.
                        despacho = new Despachos();
                        despacho.setCliente(venta.getCliente());
                    }
                } else if(devolucionC!=null && Sistema.getInstance().getDespacho()==TipoDespacho.POR_CLIENTE) {
                    //Despacho
                    despacho = new Despachos();
                    // A return gets a dispatch addressed to the original sale's client, and only
                    // when dispatch is per client.
                    despacho.setCliente(devolucionC.getVenta().getCliente());
                }
                // A new operation takes its id from DBM and is flagged new so its lines are
                // written below; an existing one is replaced by its merged, managed copy.
                if(operacion.getIdoperacion()==null) {
                    //Operacion
                    operacion.setIdoperacion(DBM.getInstace().getIdOperacion());
                    //Fecha de Creación
                    operacion.setFechaCr(fechacr);
                    operacion.setNew(true);
                    em.persist(operacion);
                } else {
                    operacion = em.merge(operacion);
                }
                // The dispatch copies the operation's document, number and date and is persisted
                // after the operation it points to; its lines are added in the loop below.
                if(despacho!=null) {
                    despacho.setDocumento(operacion.getDocumento());
                    despacho.setNumero(operacion.getNumero());
                    despacho.setFecha(operacion.getFecha());
                    despacho.setFechaCr(fechacr);
                    despacho.setOperacion(operacion);
                    despacho.setIddespacho(DBM.getIdClass(Despachos.class));
                    em.persist(despacho);
                }
                //Nuevo Orden
                Short orden = maxorden;
                orden++;
                List<Inventario> inventariolist = new ArrayList<>();
                // Stock rows are read through a second manager, outside the writing context, so a
                // row already changed in this save is taken from inventariolist rather than
                // queried again.
                emq = getEntityManager();
                //Detalles de Operación
                if(operacion.isNew() || flagDet || (tipo!=TipoDocumento.VENTA && tipo!=TipoDocumento.COMPRA)) {
                    // Lines are processed for a new operation, when flagDet is set, or for any
                    // document type other than VENTA and COMPRA, which includes operations without
                    // a document because tipo stays NINGUNO. An existing sale or purchase without
                    // flagDet skips lines and stock entirely.
                    operacion.setNew(false);
                    for(DetalleOperacion detalleope:detalleList) {
                        DetalleOperacion detalle = detalleope;
                        // With an update list, kept lines are rebuilt as new DetalleOperacion
                        // objects without an id, so they are persisted as new lines carrying the
                        // old salida; lines marked delete are dropped.
                        if(upOpeList!=null) {
                            if(detalle.isDelete()) {
                                detalle = null;
                            } else {
                                detalle = new DetalleOperacion();
                                detalle.setProducto(detalleope.getProducto());
                                detalle.setDerivado(detalleope.getDerivado());
                                detalle.setSalidaT(detalleope.getSalida());
                                detalle.setBono(detalleope.getBono());
                                detalle.setPrecio(detalleope.getPrecio());
                                detalle.setOrden(detalleope.getOrden());
                                detalle.setDescuento(detalleope.getDescuento());
                                detalle.setObservaciones(detalleope.getObservaciones());
                                detalle.setCosto(detalleope.getCosto());
                                detalle.setVendedor(detalleope.getVendedor());
                                detalle.setIdRaiz(detalleope.getIdRaiz());
                            }
                        }
                        // Lines with orden -2 belong to the paired production and are written
                        // after it is created.
                        if(detalle!=null && detalle.getOrden()!=-2) {
                            // The line's quantity is its entrada, or its salida when entrada is 0,
                            // and it decides whether a dispatch line and a stock change are made.
                            // For example, entrada 0 and salida 3 give 3.
                            double cantidad = detalle.getEntrada();
                            if(cantidad==0) cantidad = detalle.getSalida();
                            // With flagSame both sides carry the quantity, so the line nets to
                            // zero and the stock block below is skipped.
                            if(flagSame) {
                                detalle.setEntradaT(cantidad);
                                detalle.setSalidaT(cantidad);
                            }
                            // The line's saldo is added back to stock before its movement; see the
                            // worked example below.
                            double saldo = detalle.getSaldo();
                            // An existing line flagged for deletion is removed through a
                            // reference, without loading it.
                            if(detalle.getIddetalle().getIdoperacion()!=null &&  detalle.isDelete()) {
                                DetalleOperacion detalledel = em.getReference(DetalleOperacion.class, detalle.getIddetalle());
                                em.remove(detalledel);
                            } else if(detalle.getIddetalle().getIdoperacion()!=null && detalle.getOrden()!=0) {
                                // Existing lines with a non-zero orden are merged in place and
                                // keep their orden.
                                if(detalle.getIddetalle().getIdoperacion()!=null) {
                                    // For sales the entrada total is reset to 0 before merging,
                                    // unless flagSame has made both sides equal.
                                    if(operacion instanceof Ventas && !flagSame) detalle.setEntradaT(0D);
                                    detalle = em.merge(detalle);
                                }
                            } else {
                                // New lines, and existing ones with orden 0, are attached to the
                                // operation and numbered in sequence. For example, maxorden 3
                                // gives the first such line orden 4 and the next 5.
                                detalle.setOperacion(operacion);
                                detalle.setOrden(orden);
                                em.persist(detalle);
                                orden++;
                            }
                            // Every line with a positive quantity gets a dispatch line: the
                            // derivado, if any, replaces the product, debe takes the salida and
                            // haber the entrada, and the line's orden is reused.
                            if(despacho!=null && cantidad>0) {
                                DetalleDespacho detalledes = new DetalleDespacho();
                                detalledes.setDespacho(despacho);
                                detalledes.setProducto(detalle.getProducto());
                                if(detalle.getDerivado()!=null) {
                                    detalledes.setProducto(detalle.getDerivado());
                                }
                                detalledes.setDebe(detalle.getSalida());
                                detalledes.setHaber(detalle.getEntrada());
                                detalledes.setPrecio(detalle.getPrecio());
                                detalledes.setOrden(detalle.getOrden());
                                em.persist(detalledes);
                                
                            }
                            //Inventario
                            if(!flagSame && cantidad>0 && !(detalle.getProducto() instanceof Servicios) && !(detalle.getProducto() instanceof Combos)) {
                                //Producto
                                Inventario inventario = null;
                                // Cached rows are checked first by product and warehouse; setting
                                // index to the size ends the search at the first match.
                                for(int index=0;index<inventariolist.size();index++) {
                                    if(inventariolist.get(index).getProducto().equals(detalle.getProducto()) && inventariolist.get(index).getAlmacen().equals(operacion.getAlmacen())) {
                                        inventario = inventariolist.get(index);
                                        index=inventariolist.size();
                                    }
                                }
                                // When nothing is cached, the row is read from the database and
                                // cached. Its expiry date moves to the line's date when the row
                                // has none or the line's date is earlier.
                                if(inventario==null) {
                                    Query qr = emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen",Inventario.class);
                                    qr.setParameter("producto", detalle.getProducto());
                                    qr.setParameter("almacen", operacion.getAlmacen());
                                    List<Inventario> resultlist = qr.getResultList();
                                    if(!resultlist.isEmpty()) {
                                        inventario = resultlist.get(0);
                                        inventariolist.add(inventario);
                                        //Fecha de vencimiento
                                        if(detalle.getFechaVen()!=null && (inventario.getFechaVen()==null || (inventario.getFechaVen()!=null && detalle.getFechaVen().before(inventario.getFechaVen()))))
                                            inventario.setFechaVen(detalle.getFechaVen());
                                    }
                                }
                                // An existing row gets current stock plus the line's saldo plus
                                // entrada minus salida. For example, stock 10, saldo 2, entrada 0
                                // and salida 5 give 7. The row's cost is overwritten only for an
                                // ENTRADA with flagCostos.
                                if(inventario!=null) {
                                    //Modificar en cantidad
                                    cantidad = inventario.getCantidad()+saldo;
                                    saldo = cantidad+(detalle.getEntrada()-detalle.getSalida());
                                    inventario.setCantidad(saldo);
                                    //Actualizar Costo
                                    if(operacion.getTipo() == TipoOperacion.ENTRADA && flagCostos)
                                        inventario.setCosto(detalle.getCosto());
                                } else {
                                    // With no row yet, a new one starts at entrada minus salida in
                                    // the line's warehouse. It is costed at the product's cost
                                    // unless flagCostos supplies the line's cost, and it is cached
                                    // so a later line for the same product adds to it.
                                    inventario = new Inventario();
                                    inventario.setAlmacen(detalle.getOperacion().getAlmacen());
                                    inventario.setProducto(detalle.getProducto());
                                    saldo = detalle.getEntrada()-detalle.getSalida();
                                    inventario.setCantidad(saldo);
                                    //Costo
                                    inventario.setCosto(detalle.getProducto().getCosto());                                    
                                    if(flagCostos)
                                        inventario.setCosto(detalle.getCosto());
                                    //Fecha Vencimiento
                                    inventario.setFechaVen(detalle.getFechaVen());
                                    inventariolist.add(inventario);
                                }
                            }
                            //Actualizar Costo del Derivado/Producto
                            if(operacion.getTipo() == TipoOperacion.ENTRADA && flagCostos) {
                                // On an entry with flagCostos, the line's cost also becomes the
                                // cost of its derivado, or of its product when there is no
                                // derivado and the product is not itself a Derivados.
                                if(detalle.getDerivado()!=null) {
                                    detalle.getDerivado().setCosto(detalle.getCosto());
                                    em.merge(detalle.getDerivado());
                                } else if(!(detalle.getProducto() instanceof Derivados)) {
                                    detalle.getProducto().setCosto(detalle.getCosto());
                                    em.merge(detalle.getProducto());                                
                                }
                            }
                        }
                    }
                    // Rows created above have no key yet, so it is built from the warehouse and
                    // product ids before persisting; rows read from the database are merged.
                    for(Inventario inventario:inventariolist) {
                        if(inventario.getIdinventario().getIdproducto()==null) {
                            inventario.getIdinventario().setIdalmacen(inventario.getAlmacen().getIdalmacen());
                            inventario.getIdinventario().setIdproducto(inventario.getProducto().getIdproducto());
                            em.persist(inventario);
                        } else
                            em.merge(inventario);
                    }
                }
                //Costos
                if(costosList!=null) {
                    // Purchase costs are renumbered from 1 in list order. Existing costs with
                    // amount 0 are removed from the database and the list, new ones with a
                    // positive amount are persisted, and other existing ones are merged; only the
                    // last two cases advance the number. For example, [existing 0, new 50,
                    // existing 30] removes the first and numbers the others 1 and 2.
                    orden = 1;
                    for(Iterator<CostosCompra> iterator = costosList.iterator(); iterator.hasNext();) {
                        CostosCompra costo = iterator.next();
                        costo.setOrden(orden);
                        if(costo.getIdcosto()!=null && costo.getMonto()==0) {
                            CostosCompra costodel = em.getReference(CostosCompra.class, costo.getIdcosto());
                            em.remove(costodel);
                            iterator.remove();
                        } else if(costo.getIdcosto()==null && costo.getMonto()>0) {
                            // Costs must come with a Compras operation, or this cast fails.
                            costo.setCompra((Compras) operacion);
                            em.persist(costo);
                            orden++;
                        } else if(costo.getIdcosto()!=null) {
                            costo = em.merge(costo);
                            orden++;
                        }
                    }
                }
                // A transfer carries a paired transfer in the other warehouse, which copies the
                // document, number, notes and date and takes the opposite type: ENTRADA unless
                // this side is ENTRADA.
                if(operacion instanceof Traspasos) {
                    Traspasos traspaso = ((Traspasos) operacion).getTraslado();
                    traspaso.setDocumento(operacion.getDocumento());
                    traspaso.setEstado(TipoEstadoOpe.OPERADO);
                    traspaso.setNumero(operacion.getNumero());
                    traspaso.setObservaciones(operacion.getObservaciones());
                    traspaso.setTipo(TipoOperacion.ENTRADA);
                    if(operacion.getTipo() == TipoOperacion.ENTRADA)
                        traspaso.setTipo(TipoOperacion.SALIDA);
                    traspaso.setFecha(operacion.getFecha());
                    traspaso.setTraslado((Traspasos) operacion);
                    // A new pair gets its id from DBM in a single session, or this operation's id
                    // plus one in a multi-session.
                    if(traspaso.getIdtraspaso()==null) {
                        traspaso.setNew(true);
                        if(!Sesion.getInstance().isMultiSesion())
                            traspaso.setIdoperacion(DBM.getInstace().getIdOperacion());
                        else
                            traspaso.setIdoperacion(operacion.getIdoperacion()+1);
                        //Fecha de Creación
                        traspaso.setFechaCr(fechacr);
                        em.persist(traspaso);
                    } else
                        em.merge(traspaso);                    
                    //Transferir al almacen destino
                    inventariolist = new ArrayList<>();
                    // Only a newly created pair gets lines and stock; saving an existing transfer
                    // again leaves the destination untouched.
                    if(traspaso.isNew()) {
                        traspaso.setNew(false);
                        // Each origin line becomes a destination line whose entrada total is the
                        // origin's salida, with the same product, cost, price, orden and derivado.
                        for(DetalleOperacion detalleope:detalleList) {
                            DetalleOperacion detalle = new DetalleOperacion();
                            detalle.setOperacion(traspaso);
                            detalle.setProducto(detalleope.getProducto());
                            detalle.setCosto(detalleope.getCosto());
                            detalle.setEntradaT(detalleope.getSalida());
                            detalle.setPrecio(detalleope.getPrecio());
                            detalle.setOrden(detalleope.getOrden());
                            detalle.setDerivado(detalleope.getDerivado());
                            em.persist(detalle);
                            Inventario inventario = null;
                            for(int index=0;index<inventariolist.size();index++) {
                                if(inventariolist.get(index).getProducto().equals(detalle.getProducto()) && inventariolist.get(index).getAlmacen().equals(traspaso.getAlmacen())) {
                                    inventario = inventariolist.get(index);
                                    index=inventariolist.size();
                                }
                            }
                            // The destination stock row is found through its own cache, reset
                            // above, and then the database.
                            if(inventario==null) {
                                Query qr = emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen",Inventario.class);
                                qr.setParameter("producto", detalle.getProducto());
                                qr.setParameter("almacen",traspaso.getAlmacen());
                                List<Inventario> resultlist = qr.getResultList();
                                if(!resultlist.isEmpty()) {
                                    inventario = resultlist.get(0);
                                    inventariolist.add(inventario);
                                }
                            }
                            // For example, if the origin ships 4 units and the destination row
                            // holds 10, the row becomes 14; with no row, a new one starts at 4 at
                            // the line's cost.
                            if(inventario!=null) {
                                double saldo = inventario.getCantidad()+detalle.getEntrada();
                                inventario.setCantidad(saldo);
                            } else {
                                inventario = new Inventario();
                                inventario.setAlmacen(traspaso.getAlmacen());
                                inventario.setProducto(detalle.getProducto());
                                double saldo = detalle.getEntrada();
                                inventario.setCantidad(saldo);
                                inventario.setCosto(detalle.getCosto());
                                inventariolist.add(inventario);
                            }
                        }
                        for(Inventario inventario:inventariolist) {
                            if(inventario.getIdinventario().getIdproducto()==null) {
                                inventario.getIdinventario().setIdalmacen(inventario.getAlmacen().getIdalmacen());
                                inventario.getIdinventario().setIdproducto(inventario.getProducto().getIdproducto());
                                em.persist(inventario);
                            } else
                                em.merge(inventario);
                        }
                    }
                }
                // A production mirrors the transfer case: its paired production copies the
                // document, number, notes and date and takes the opposite type.
                if(operacion instanceof Produccion) {
                    Produccion produccion = ((Produccion) operacion).getTraslado();
                    produccion.setDocumento(operacion.getDocumento());
                    produccion.setEstado(TipoEstadoOpe.OPERADO);
                    produccion.setNumero(operacion.getNumero());
                    produccion.setObservaciones(operacion.getObservaciones());
                    produccion.setTipo(TipoOperacion.ENTRADA);
                    if(operacion.getTipo() == TipoOperacion.ENTRADA)
                        produccion.setTipo(TipoOperacion.SALIDA);
                    produccion.setFecha(operacion.getFecha());
                    produccion.setTraslado((Produccion) operacion);
                    // The new pair's id comes from DBM, or from this id plus one in a
                    // multi-session.
                    if(produccion.getIdproduccion()==null) {
                        produccion.setNew(true);
                        if(!Sesion.getInstance().isMultiSesion())
                            produccion.setIdoperacion(DBM.getInstace().getIdOperacion());
                        else
                            produccion.setIdoperacion(operacion.getIdoperacion()+1);
                        //Fecha de Creación
                        produccion.setFechaCr(fechacr);
                        em.persist(produccion);
                    } else
                        em.merge(produccion);
                    if(produccion.isNew()) {
                        produccion.setNew(false);
                        //Transferir al almacen predeterminado
                        orden = 1;
                        // Only lines with orden -2 belong to the paired production. They are
                        // renumbered from 1, and their stock is applied to the production's
                        // warehouse through a cache of its own, so repeated products add up.
                        List<Inventario> inventarioprod = new ArrayList<>();
                        for(DetalleOperacion detalle:detalleList) {
                            if(detalle.getOrden()==-2) {
                                detalle.setOrden(orden);
                                detalle.setOperacion(produccion);
                                // The line object is reused: its orden and operation are rewritten
                                // before persisting, so it no longer carries -2.
                                em.persist(detalle);                            
                                //Inventario
                                //Producto
                                Query qr = emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen",Inventario.class);
                                // The query always runs, but a row already cached for this
                                // production replaces its result, so repeated products keep adding
                                // to one object.
                                qr.setParameter("producto", detalle.getProducto());
                                qr.setParameter("almacen", produccion.getAlmacen());
                                List<Inventario> resultlist = qr.getResultList();
                                Inventario inventariocached = buscarInventario(inventarioprod, detalle.getProducto(), produccion.getAlmacen());
                                if(inventariocached!=null) {
                                    resultlist = new ArrayList<>();
                                    resultlist.add(inventariocached);
                                }
                                if(!resultlist.isEmpty()) {                                              
                                    Inventario inventario = resultlist.get(0);
                                    //Modificar en cantidad
                                    double saldo = inventario.getCantidad()+(detalle.getEntrada()-detalle.getSalida());
                                    inventario.setCantidad(saldo);
                                    // A row's merged copy is cached only the first time the row is
                                    // met, and that managed copy then carries later changes. For
                                    // example, stock 10 and two entering lines of 3 and 2 give 13
                                    // and then 15.
                                    if(inventario!=inventariocached)
                                        inventarioprod.add(em.merge(inventario));
                                } else {
                                    // With no row in the warehouse, a new one is persisted at
                                    // entrada minus salida with the line's cost, and then cached.
                                    Inventario inventario = new Inventario();
                                    inventario.setAlmacen(produccion.getAlmacen());
                                    inventario.setProducto(detalle.getProducto());
                                    double saldo = detalle.getEntrada()-detalle.getSalida();
                                    inventario.setCantidad(saldo);
                                    inventario.setCosto(detalle.getCosto());
                                    em.persist(inventario);
                                    inventarioprod.add(inventario);
                                }
                                //Actualizar Costo del Derivado/Producto
                                if(produccion.getTipo() == TipoOperacion.ENTRADA && flagCostos) {
                                    // Cost updates follow the production's type, not the original
                                    // operation's.
                                    if(detalle.getDerivado()!=null) {
                                        detalle.getDerivado().setCosto(detalle.getCosto());
                                        em.merge(detalle.getDerivado());
                                    } else if(!(detalle.getProducto() instanceof Derivados)) {
                                        detalle.getProducto().setCosto(detalle.getCosto());
                                        em.merge(detalle.getProducto());
                                    }
                                }
                                // Only -2 lines advance the counter, so the production's lines are
                                // numbered 1, 2, 3 without gaps.
                                orden++;
                            }
                        }
                    }
                }
            }
            //Movimiento de Caja
            if(movcajaList!=null) {
                for(MovCaja movcaja:movcajaList) {
                    montopago = montopago+movcaja.getIngreso()+movcaja.getEgreso();
                    //Documento de Pago
                    if(movcaja.getDocPago()!=null) {
                        // An existing payment document with amount 0 is unlinked and removed, and
                        // a new one with a positive amount gets an id from DBM and is persisted;
                        // any other existing one is merged.
                        DocumentosPago docpago = movcaja.getDocPago();
                        if(docpago.getIddocpago()!=null && docpago.getMonto()==0) {
                            movcaja.setDocPago(null);
                            em.remove(docpago);
                        } else if(docpago.getIddocpago()==null && docpago.getMonto()>0) {
                            docpago.setIddocpago(DBM.getInstace().getIdDocPago());
                            em.persist(docpago);
                        } else if(docpago.getIddocpago()!=null)
                            docpago = em.merge(docpago);
                    }
                    // An existing movement whose ingreso and egreso sum to 0 is removed. A new one
                    // with a positive sum is attached to the payment operation and inherits its
                    // description when it has none. A new one summing to 0 is skipped, and an
                    // existing row edited to ingreso 0 and egreso 0 disappears.
                    if(movcaja.getIdmovcaja().getIdoperacion()!=null && (movcaja.getIngreso()+movcaja.getEgreso()==0)) {
                        MovCaja movcajadel = em.getReference(MovCaja.class, movcaja.getIdmovcaja());
                        em.remove(movcajadel);
                    } else if(movcaja.getIdmovcaja().getIdoperacion()==null && (movcaja.getIngreso()+movcaja.getEgreso()>0)) {
                        if(operacioncaja!=null) {
                            //Operación
                            movcaja.setOperacion(operacioncaja);
                            //Descripcion de Pago
                            if(movcaja.getDescripcion()==null)
                                movcaja.setDescripcion(operacioncaja.getDescripcion());
                        }
                        em.persist(movcaja);
                    } else if(movcaja.getIdmovcaja().getIdoperacion()!=null) {
                        //Descripcion de Pago
                        if(movcaja.getDescripcion()==null && operacioncaja!=null)
                            movcaja.setDescripcion(operacioncaja.getDescripcion());
                        // Existing movements get the payment description only when theirs is null.
                        movcaja = em.merge(movcaja);
                    }
                }
            }
            //Movimiento de Banco
            if(movbancoList!=null) {
                // Bank movements follow the same rules as cash movements, including their payment
                // documents.
                for(MovBanco movbanco:movbancoList) {
                    montopago = montopago+movbanco.getIngreso()+movbanco.getEgreso();
                    //Documento de Pago
                    if(movbanco.getDocPago()!=null) {
                        DocumentosPago docpago = movbanco.getDocPago();
                        if(docpago.getIddocpago()!=null && docpago.getMonto()==0) {
                            movbanco.setDocPago(null);
                            em.remove(docpago);
                        } else if(docpago.getIddocpago()==null && docpago.getMonto()>0) {
                            docpago.setIddocpago(DBM.getInstace().getIdDocPago());
                            em.persist(docpago);
                        } else if(docpago.getIddocpago()!=null)
                            docpago = em.merge(docpago);
                    }
                    if(movbanco.getIdmovbanco().getIdoperacion()!=null && (movbanco.getIngreso()+movbanco.getEgreso()==0)) {
                        MovBanco movbancodel = em.getReference(MovBanco.class, movbanco.getIdmovbanco());
                        em.remove(movbancodel);
                    } else if(movbanco.getIdmovbanco().getIdoperacion()==null && (movbanco.getIngreso()+movbanco.getEgreso()>0)) {
                        if(operacioncaja!=null) {
                            //Operación
                            movbanco.setOperacion(operacioncaja);
                            //Descripcion de Pago
                            if(movbanco.getDescripcion()==null)
                                movbanco.setDescripcion(operacioncaja.getDescripcion());
                        }
                        em.persist(movbanco);
                    } else if(movbanco.getIdmovbanco().getIdoperacion()!=null) {
                        //Descripcion de Pago
                        if(movbanco.getDescripcion()==null && operacioncaja!=null)
                            movbanco.setDescripcion(operacioncaja.getDescripcion());
                        movbanco = em.merge(movbanco);
                    }
                }
            }
            //Cuentas por pagar
            if(cuentaP!=null) {
                // A new account header gets its id from DBM.getIdClass before persisting; an
                // existing one is merged.
                if(cuentaP.getIdcuenta()==null) {
                    cuentaP.setIdcuenta(DBM.getIdClass(CuentaProveedores.class));
                    em.persist(cuentaP);
                } else {
                    em.merge(cuentaP);
                }
            }
            //Cuentas por cobrar
            if(cuentaC!=null) {
                if(cuentaC.getIdcuenta()==null) {
                    cuentaC.setIdcuenta(DBM.getIdClass(CuentaClientes.class));
                    em.persist(cuentaC);
                } else {
                    em.merge(cuentaC);
                }
            }
            //Movimientos de Cuentas por pagar
            if(movcuentapList!=null) {
                // Only movements whose key has no operation id yet are new. They are dated with
                // fechapago and tied to the payment operation, while existing ones are left as
                // they are.
                for(MovCuentaP movcuenta:movcuentapList) {
                    if(movcuenta.getIdmovcuenta().getIdoperacion()==null) {
                        movcuenta.setFecha(fechapago);
                        movcuenta.setOperacion(operacioncaja);
                        em.persist(movcuenta);
                    }
                }
            }
            //Movimientos de Cuentas por Cobrar
            if(movcuentacList!=null) {
                // Same rule for customer account movements.
                for(MovCuentaC movcuenta:movcuentacList) {
                    if(movcuenta.getIdmovcuenta().getIdoperacion()==null) {
                        movcuenta.setFecha(fechapago);
                        movcuenta.setOperacion(operacioncaja);
                        em.persist(movcuenta);
                    }
                }
            }
            //Movimiento de Gastos
            if(movgastoList!=null) {
                // New expense movements are tied to the payment operation; existing ones are not
                // merged.
                for(MovGasto movgasto:movgastoList) {
                    if(movgasto.getIdmovgasto().getIdoperacion()==null) {
                        movgasto.setOperacion(operacioncaja);
                        em.persist(movgasto);
                    }
                }
            }
            //Datos
            if(operacion!=null && datosvariosList!=null) {
                // Entries with a null or empty valor are skipped, not removed; the others are
                // linked to the operation and persisted or merged depending on their id.
                for(Object object:datosvariosList) {
                    DatosOperacion dato = (DatosOperacion) object;
                    if(dato.getValor()!=null && !dato.getValor().isEmpty()) {
                        dato.setOperacion(operacion);
                        if(dato.getIdasignacion()==null)
                            em.persist(dato);
                        else
                            em.merge(dato);
                    }
                }
            }
            //Devolucion
            if(devolucionC!=null && devolucionC.getIddevolucion().getIdventa()==null) {
                //Nota de Crédito
                devolucionC.getNotaCliente().setDocumento(operacion.getDocumento());
                // A new return, with no sale id in its key, relies on the saved operation. Its
                // credit note takes the operation's document, number and date plus a fresh
                // payment-document id, and the return record is persisted after the note.
                devolucionC.getNotaCliente().setNumero(operacion.getNumero());
                devolucionC.getNotaCliente().setFecha(operacion.getFecha());
                devolucionC.getNotaCliente().setIddocpago(DBM.getInstace().getIdDocPago());
                em.persist(devolucionC.getNotaCliente());
                //Devolución
                devolucionC.setOperacion(operacion);
                em.persist(devolucionC);
            }
            //Notas de Credito
            if(notascList!=null) {
                // A new credit note is numbered like an operation, advancing a positive
                // correlativo, and a taken number on a manual document aborts the save; an
                // existing note whose saldo reached 0 is marked COBRADO.
                for(NotasCreditoC notac:notascList) {
                    if(notac.getIddocpago()==null) {
                        //Número de Nota Crédito
                        long numero = getNumeroNota(notac);
                        if(numero!=-1) {
                            if(notac.getDocumento().getCorrelativo()>0) {
                                notac.getDocumento().setCorrelativo(numero+1);
                                em.merge(notac.getDocumento());
                            }
                            notac.setNumero(numero);
                            //Id
                            notac.setIddocpago(DBM.getInstace().getIdDocPago());
                            em.persist(notac);
                        } else
                            return false;
                    } else if(notac.getSaldo() == 0) {
                        notac.setEstado(TipoEstadoDoc.COBRADO);
                        em.merge(notac);
                    }
                }
            }
            //Series
            if(seriesList!=null) {
                // Each serial is persisted with a new id or merged, then linked to the operation
                // by a new MovSerie; a transfer also links it to the paired transfer.
                for(Series serie:seriesList) {
                    if(serie.getIdserie()==null) {
                        serie.setIdserie(DBM.getInstace().getIdSerie());
                        em.persist(serie);
                    } else
                        serie = em.merge(serie);
                    MovSerie movserie = new MovSerie();
                    movserie.setOperacion(operacion);
                    movserie.setSerie(serie);
                    em.persist(movserie);
                    if(operacion instanceof Traspasos) {
                        Traspasos traspaso = ((Traspasos) operacion).getTraslado();
                        movserie = new MovSerie();
                        movserie.setOperacion(traspaso);
                        movserie.setSerie(serie);
                        em.persist(movserie);
                    }
                }
            }
            //Pedidos
            if(pedidosList!=null) {
                // Every order is set to estadoP and merged.
                for(Cotizaciones pedido:pedidosList) {
                    pedido.setEstado(estadoP);
                    em.merge(pedido);
                }
            }            
        } finally {
            // Closed even after the early false returns and on exceptions.
            if(emq!=null)
                emq.close();
        }
        return true;
    }
    
    /**
     * Reverses each staged operation without deleting it. The original and its pair are marked
     * ANULADO, counter-operations with entrada and salida swapped are written and stock is moved
     * back. The payment operation is marked ANULADO and mirrored with swapped cash and bank
     * movements, while account movements, credit rows, dispatches and serial links are removed.
     */
    private void annul(EntityManager em) {
        EntityManager emq = getEntityManager();
        try {
            //Fecha de Creación
            Date fechacr = DBM.getFechaCr();
            // With no delOpeList, count stays 1, so the body runs once with operaciond null and
            // annuls only the payment operation or the loose movement.
            int index=0,count=1;
            // In a multi-session the ids are read once and handed out by incrementing locally. For
            // example, idoperacion 500 gives the first counter-operation 500, its transfer pair
            // 501 and the next staged operation 502; a single session asks DBM for each id
            // instead.
            int idoperacion=DBM.getInstace().getIdOperacion(),idoperacionc=DBM.getInstace().getIdOperacionCaja();
            if(delOpeList!=null)
                count = delOpeList.size();
            for(;index<count;index++) {
                OperacionesAlmacen operaciona,operaciond = null;
                if(delOpeList!=null) operaciond = delOpeList.get(index);
                if(operaciond!=null) {
                    // The original keeps its lines and is only marked ANULADO.
                    operaciond.setEstado(TipoEstadoOpe.ANULADO);
                    em.merge(operaciond);
                    // The description names a transfer when there is no document, and names the
                    // document and number when there is one.
                    String descripcion = "Anulación de operación";
                    if(operaciond instanceof Traspasos)
                        descripcion = "Anulación de traspaso";
                    if(operaciond.getDocumento()!=null)
                        descripcion = "Anulación "+operaciond.getDocumento()+" "+operaciond.getNumero();
                    operaciona = new OperacionesAlmacen();
                    List<DetalleOperacion> newdetalleList = new ArrayList<>();
                    operaciona.setAlmacen(operaciond.getAlmacen());
                    operaciona.setEstado(TipoEstadoOpe.ANULADO);
                    operaciona.setFecha(fecha);
                    operaciona.setObservaciones(descripcion);
                    operaciona.setDocumento(operaciond.getDocumento());
                    operaciona.setNumero(operaciond.getNumero());
                    // The counter-operation takes the opposite type; any type other than ENTRADA
                    // and SALIDA is kept.
                    if(operaciond.getTipo() == TipoOperacion.ENTRADA)
                        operaciona.setTipo(TipoOperacion.SALIDA);
                    else if(operaciond.getTipo() == TipoOperacion.SALIDA)
                        operaciona.setTipo(TipoOperacion.ENTRADA);
                    else operaciona.setTipo(operaciond.getTipo());
                    if(!Sesion.getInstance().isMultiSesion()){
                        operaciona.setIdoperacion(DBM.getInstace().getIdOperacion());
                    } else {
                        operaciona.setIdoperacion(idoperacion);
                        idoperacion++;
                    }
                    //Fecha de Creación
                    operaciona.setFechaCr(fechacr);
                    em.persist(operaciona);
                    // The original lines are read in orden order through the query manager.
                    Query qr = emq.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden",DetalleOperacion.class);
                    qr.setParameter("operacion", operaciond);
                    List<DetalleOperacion> resultlist = qr.getResultList();
                    // Rows written for earlier lines are reused, so repeated products add up.
                    List<Inventario> inventariocache = new ArrayList<>();
                    for(DetalleOperacion detalle:resultlist) {
                        DetalleOperacion newdetalle = new DetalleOperacion();
                        newdetalle.setOperacion(operaciona);
                        newdetalle.setProducto(detalle.getProducto());
                        newdetalle.setCosto(detalle.getCosto());
                        // Each line is mirrored with entrada and salida swapped, so together the
                        // two operations net to zero.
                        newdetalle.setEntradaT(detalle.getSalida());
                        newdetalle.setSalidaT(detalle.getEntrada());
                        newdetalle.setOrden(detalle.getOrden());
                        newdetalle.setPrecio(detalle.getPrecio());
                        em.persist(newdetalle);
                        newdetalleList.add(newdetalle);
                        //Inventario
                        if(!(detalle.getProducto() instanceof Servicios) && !(detalle.getProducto() instanceof Combos) && !detalle.getEntrada().equals(detalle.getSalida())) {
                            //Producto
                            qr = emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen",Inventario.class);
                            // Stock moves back only for products that are neither services nor
                            // combos and whose line does not already net to zero; the change is
                            // salida minus entrada in the line's warehouse. For example, a sale
                            // line with salida 5 adds 5 back.
                            qr.setParameter("producto", detalle.getProducto());
                            qr.setParameter("almacen", detalle.getOperacion().getAlmacen());
                            List<Inventario> inventariolist = qr.getResultList();
                            // A row cached from an earlier line is adjusted directly. Otherwise
                            // the database row is changed and its merged copy cached, or a new row
                            // is persisted with the reversed quantity.
                            Inventario inventariocached = buscarInventario(inventariocache, detalle.getProducto(), detalle.getOperacion().getAlmacen());
                            if(inventariocached!=null) {
                                inventariocached.setCantidad(inventariocached.getCantidad()+(detalle.getSalida()-detalle.getEntrada()));
                            } else if(!inventariolist.isEmpty()) {
                                Inventario inventario = inventariolist.get(0);
                                //Modificar en cantidad
                                double saldo = inventario.getCantidad()+(detalle.getSalida()-detalle.getEntrada());
                                inventario.setCantidad(saldo);
                                inventariocache.add(em.merge(inventario));
                            } else {
                                Inventario inventario = new Inventario();
                                inventario.setAlmacen(detalle.getOperacion().getAlmacen());
                                inventario.setProducto(detalle.getProducto());
                                double saldo = detalle.getSalida()-detalle.getEntrada();
                                inventario.setCantidad(saldo);
                                inventario.setCosto(detalle.getCosto());
                                em.persist(inventario);
                                inventariocache.add(inventario);
                            }
                        }
                    }
                    // The paired transfer or production is annulled too. A counter-operation in
                    // its warehouse reverses what its lines moved, and a warehouse with no row
                    // gets one with the reversed quantity.
                    if(operaciond instanceof Traspasos || operaciond instanceof Produccion) {
                        // The pair comes from getTraslado for both transfers and productions.
                        OperacionesAlmacen traspaso = operaciond instanceof Traspasos ? ((Traspasos) operaciond).getTraslado() : ((Produccion) operaciond).getTraslado();
                        traspaso.setEstado(TipoEstadoOpe.ANULADO);
                        em.merge(traspaso);                    
                        //Reversar al almacen destino
                        List<DetalleOperacion> detalletraList = new ArrayList<>();
                        OperacionesAlmacen newtraspaso = new OperacionesAlmacen();
                        newtraspaso.setAlmacen(traspaso.getAlmacen());
                        newtraspaso.setEstado(TipoEstadoOpe.ANULADO);
                        newtraspaso.setDocumento(traspaso.getDocumento());
                        newtraspaso.setNumero(traspaso.getNumero());
                        newtraspaso.setFecha(fecha);
                        descripcion = "Anulación de traspaso";
                        if(traspaso.getDocumento()!=null)
                            descripcion = "Anulación "+traspaso.getDocumento()+" "+traspaso.getNumero();
                        newtraspaso.setObservaciones(descripcion);
                        // The pair's counter-operation is SALIDA unless the pair itself was
                        // SALIDA.
                        newtraspaso.setTipo(TipoOperacion.SALIDA);
                        if(traspaso.getTipo() == TipoOperacion.SALIDA)
                            newtraspaso.setTipo(TipoOperacion.ENTRADA);
                        if(!Sesion.getInstance().isMultiSesion()){
                            newtraspaso.setIdoperacion(DBM.getInstace().getIdOperacion());
                        } else {
                            newtraspaso.setIdoperacion(idoperacion);
                            idoperacion++;
                        }
                        //Fecha de Creación
                        newtraspaso.setFechaCr(fechacr);
                        // The pair's counter-operation gets its id the same way as the origin's.
                        em.persist(newtraspaso);
                        qr = emq.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden",DetalleOperacion.class);
                        qr.setParameter("operacion", traspaso);
                        resultlist = qr.getResultList();
                        // Pair lines are mirrored the same way, and every one changes stock, with
                        // no filter on product kind or on a zero net.
                        for(DetalleOperacion detalle:resultlist) {
                            //Detalle
                            DetalleOperacion newdetalle = new DetalleOperacion();
                            newdetalle.setOperacion(newtraspaso);
                            newdetalle.setProducto(detalle.getProducto());
                            newdetalle.setCosto(detalle.getCosto());
                            newdetalle.setEntradaT(detalle.getSalida());
                            newdetalle.setSalidaT(detalle.getEntrada());
                            newdetalle.setOrden(detalle.getOrden());
                            newdetalle.setPrecio(detalle.getPrecio());
                            em.persist(newdetalle);
                            detalletraList.add(newdetalle);
                            //Inventario
                            qr = emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen",Inventario.class);
                            qr.setParameter("producto", detalle.getProducto());
                            qr.setParameter("almacen", traspaso.getAlmacen());
                            List<Inventario> inventariolist = qr.getResultList();
                            Inventario inventariocached = buscarInventario(inventariocache, detalle.getProducto(), traspaso.getAlmacen());
                            if(inventariocached!=null) {
                                // Stock changes by the new line's entrada minus salida, which
                                // equals the pair line's salida minus entrada. For example, if the
                                // pair received 4, the counter line has salida 4 and the
                                // destination row drops by 4. The cache is shared with the origin
                                // lines, so a product in the same warehouse keeps adding to one
                                // row.
                                inventariocached.setCantidad(inventariocached.getCantidad()+newdetalle.getEntrada()-newdetalle.getSalida());
                            } else if(!inventariolist.isEmpty()) {
                                Inventario inventario = inventariolist.get(0);
                                //Modificar en cantidad
                                double saldo = inventario.getCantidad()+newdetalle.getEntrada()-newdetalle.getSalida();
                                inventario.setCantidad(saldo);
                                inventariocache.add(em.merge(inventario));
                            } else {
                                Inventario inventario = new Inventario();
                                inventario.setAlmacen(traspaso.getAlmacen());
                                inventario.setProducto(newdetalle.getProducto());
                                double saldo = newdetalle.getEntrada()-newdetalle.getSalida();
                                inventario.setCantidad(saldo);
                                inventario.setCosto(detalle.getCosto());
                                em.persist(inventario);
                                inventariocache.add(inventario);
                            }
                        }
                    }
                }
                // The payment to reverse is operacioncajadel, replaced by a sale's or purchase's
                // own payment operation, which may be null.
                OperacionesCaja opetmp = operacioncajadel;
                if(operaciond instanceof Ventas) {
                    Ventas venta = (Ventas) operaciond;
                    opetmp = venta.getOperacionCaja();
                    //Despacho
                    if(Sistema.getInstance().getDespacho()==TipoDespacho.POR_ALMACEN || Sistema.getInstance().getDespacho()==TipoDespacho.POR_CLIENTE) {
                        // A sale's dispatch lines are removed, then its dispatch header, whose id
                        // is taken from the last line seen.
                        Query qr = emq.createQuery("SELECT d FROM DetalleDespacho d WHERE d.iddespacho.idoperacion = :venta",DetalleDespacho.class);
                        qr.setParameter("venta", operaciond);
                        List<DetalleDespacho> detallelist = qr.getResultList();
                        Integer iddespacho = null;
                        for(DetalleDespacho detalle:detallelist) {
                            iddespacho = detalle.getDespacho().getIddespacho();
                            DetalleDespacho detalledel = em.getReference(DetalleDespacho.class, detalle.getIddetalle());
                            em.remove(detalledel);
                        }
                        if(iddespacho!=null) {
                            Despachos despachodel = em.getReference(Despachos.class, iddespacho);
                            em.remove(despachodel);
                        }
                    }
                } else if(operaciond instanceof Compras) {
                    Compras compra = (Compras) operaciond;
                    opetmp = compra.getOperacionCaja();
                }
                // The original payment is marked ANULADO, and a new OPERADO payment with the same
                // document and number and a description prefixed by Anulación carries the reversed
                // movements. Its id comes from DBM or, in a multi-session, from the local counter.
                if(opetmp!=null) {
                    //Estado
                    opetmp.setEstado(TipoEstadoOpe.ANULADO);
                    // The merged copy is used from here on, so the new payment copies its current
                    // caja, document and number.
                    opetmp = em.merge(opetmp);
                    //Operacion de Caja
                    OperacionesCaja newoperacion = new OperacionesCaja();
                    newoperacion.setDescripcion("Anulación "+opetmp.getDescripcion());
                    newoperacion.setCaja(opetmp.getCaja());
                    newoperacion.setDocumento(opetmp.getDocumento());
                    newoperacion.setNumero(opetmp.getNumero());
                    newoperacion.setFecha(fecha);
                    newoperacion.setEstado(TipoEstadoOpe.OPERADO);
                    if(!Sesion.getInstance().isMultiSesion()){
                        newoperacion.setIdoperacion(DBM.getInstace().getIdOperacionCaja());
                    } else {
                        newoperacion.setIdoperacion(idoperacionc);
                        idoperacionc++;
                    }
                    //Fecha de Creación
                    newoperacion.setFechaCr(fechacr);
                    em.persist(newoperacion);
                    //MovCaja
                    Query qr = emq.createQuery("SELECT m FROM MovCaja m WHERE m.idoperacion = :operacion", MovCaja.class);
                    qr.setParameter("operacion", opetmp);
                    List<MovCaja> movcajalist = qr.getResultList();
                    // Each cash movement is copied into the new payment with ingreso and egreso
                    // swapped, keeping its caja, date, orden and payment document.
                    for(MovCaja movcaja:movcajalist) {
                        //Nuevo movimiento de Caja
                        MovCaja newmovcaja = new MovCaja();
                        newmovcaja.setCaja(movcaja.getCaja());
                        newmovcaja.setFecha(movcaja.getFecha());
                        newmovcaja.setEgreso(movcaja.getIngreso());
                        newmovcaja.setIngreso(movcaja.getEgreso());
                        newmovcaja.setOperacion(newoperacion);
                        newmovcaja.setOrden(movcaja.getOrden());
                        // A credit note used as payment gets the movement's ingreso back on its
                        // saldo, and tipoEstado when one is given. For example, saldo 20 and an
                        // ingreso of 30 leave 50.
                        if(movcaja.getDocPago()!=null && movcaja.getDocPago() instanceof NotasCreditoC) {
                            double saldodoc = movcaja.getDocPago().getSaldo()+movcaja.getIngreso();
                            movcaja.getDocPago().setSaldo(saldodoc);
                            if(tipoEstado!=null) movcaja.getDocPago().setEstado(tipoEstado);
                            em.merge(movcaja.getDocPago());
                        }
                        // The counter-movement points at the same payment document as the
                        // original.
                        newmovcaja.setDocPago(movcaja.getDocPago());
                        newmovcaja.setDescripcion("Anulación "+movcaja.getDescripcion());
                        em.persist(newmovcaja);
                    }
                    //MovBanco
                    qr = emq.createQuery("SELECT m FROM MovBanco m WHERE m.idoperacion = :operacion", MovBanco.class);
                    qr.setParameter("operacion", opetmp);
                    List<MovBanco> movbancolist = qr.getResultList();
                    // Bank movements are mirrored the same way and keep their number, type and
                    // state.
                    for(MovBanco movbanco:movbancolist) {
                        //Nuevo movimiento de Banco
                        MovBanco newmovbanco = new MovBanco();
                        newmovbanco.setCuenta(movbanco.getCuenta());
                        newmovbanco.setFecha(movbanco.getFecha());
                        newmovbanco.setNumero(movbanco.getNumero());
                        newmovbanco.setEgreso(movbanco.getIngreso());
                        newmovbanco.setIngreso(movbanco.getEgreso());
                        newmovbanco.setTipo(movbanco.getTipo());
                        newmovbanco.setEstado(movbanco.getEstado());
                        newmovbanco.setOperacion(newoperacion);
                        newmovbanco.setOrden(movbanco.getOrden());
                        newmovbanco.setDescripcion("Anulación "+movbanco.getDescripcion());
                        em.persist(newmovbanco);
                    }
                    //MovCuentasP
                    qr = emq.createQuery("SELECT m FROM MovCuentaP m WHERE m.idoperacion = :operacion", MovCuentaP.class);
                    // Account movements are deleted rather than mirrored.
                    qr.setParameter("operacion", opetmp);
                    List<MovCuentaP> movcuentaplist = qr.getResultList();
                    for(MovCuentaP movcuenta:movcuentaplist) {
                        MovCuentaP movcuentadel = em.getReference(MovCuentaP.class, movcuenta.getIdmovcuenta());
                        em.remove(movcuentadel);
                    }
                    //MovCuentasC
                    qr = emq.createQuery("SELECT m FROM MovCuentaC m WHERE m.idoperacion = :operacion", MovCuentaC.class);
                    qr.setParameter("operacion", opetmp);
                    List<MovCuentaC> movcuentaclist = qr.getResultList();
                    for(MovCuentaC movcuenta:movcuentaclist) {
                        MovCuentaC movcuentadel = em.getReference(MovCuentaC.class, movcuenta.getIdmovcuenta());
                        em.remove(movcuentadel);
                    }
                }
                // With no payment operation but a loose cash or bank movement, the first movement
                // is used. If it has a key, the MovGasto rows pointing at it are removed and then
                // the movement itself, so this case deletes rather than mirrors.
                if(opetmp==null && (movcajaList!=null || movbancoList!=null)) {
                    boolean flag = false;
                    String query="";
                    Object mov=null;
                    if(movcajaList!=null) {
                        if(!movcajaList.isEmpty() && movcajaList.get(0).getIdmovcaja()!=null)
                            flag = true;
                        mov = movcajaList.get(0);
                        query="SELECT m FROM MovGasto m WHERE m.idmovcaja =:mov";
                    } else if(movbancoList!=null) {
                        if(!movbancoList.isEmpty() && movbancoList.get(0).getIdmovbanco()!=null)
                            flag = true;
                        mov = movbancoList.get(0);
                        query="SELECT m FROM MovGasto m WHERE m.idmovbanco =:mov";
                    }
                    if(flag) {
                        Query qr = emq.createQuery(query, MovGasto.class);
                        qr.setParameter("mov", mov);
                        List<MovGasto> movgastolist = qr.getResultList();
                        for(MovGasto movgasto:movgastolist) {
                            MovGasto movgastodel = em.getReference(MovGasto.class, movgasto.getIdmovgasto());
                            em.remove(movgastodel);
                        }
                        if(mov instanceof MovCaja) {
                            MovCaja movcajadel = em.getReference(MovCaja.class, ((MovCaja) mov).getIdmovcaja());
                            em.remove(movcajadel);
                        } else if(mov instanceof MovBanco) {
                            MovBanco movbancodel = em.getReference(MovBanco.class, ((MovBanco) mov).getIdmovbanco());
                            em.remove(movbancodel);
                        }
                    }
                }
                //Si modifica las cuentas x pagar
                if(!flagpagos) {
                    // Unless flagpagos is set, the purchase's or sale's credit rows are removed.
                    if(operaciond instanceof Compras) {
                        Query qr = emq.createQuery("SELECT c FROM ComprasCredito c WHERE c.idcompra = :compra", ComprasCredito.class);
                        qr.setParameter("compra", operaciond);
                        List<ComprasCredito> comprasclist = qr.getResultList();
                        for(ComprasCredito comprac:comprasclist) {
                            ComprasCredito compracdel = em.getReference(ComprasCredito.class, comprac.getIdcuenta());
                            em.remove(compracdel);
                        }
                    } else if(operaciond instanceof Ventas) {
                        Query qr = emq.createQuery("SELECT v FROM VentasCredito v WHERE v.idventa = :venta", VentasCredito.class);
                        qr.setParameter("venta", operaciond);
                        List<VentasCredito> ventasclist = qr.getResultList();
                        for(VentasCredito ventac:ventasclist) {
                            VentasCredito ventacdel = em.getReference(VentasCredito.class, ventac.getIdcuenta());
                            em.remove(ventacdel);
                        }
                    }
                }
                //Devolucion
                if(devolucionC!=null && devolucionC.getIddevolucion()!=null) {
                    //Nota de Credito
                    devolucionC.getNotaCliente().setEstado(TipoEstadoDoc.ANULADO);
                    // For a return, the credit note is marked ANULADO and the return record
                    // removed, and the dispatch tied to the operation is removed when dispatches
                    // are in use.
                    em.merge(devolucionC.getNotaCliente());
                    //Devolucion
                    DevolucionC devoluciondel = em.getReference(DevolucionC.class, devolucionC.getIddevolucion());
                    em.remove(devoluciondel);
                    //Despacho
                    if(Sistema.getInstance().getDespacho()==TipoDespacho.POR_ALMACEN || Sistema.getInstance().getDespacho()==TipoDespacho.POR_CLIENTE) {
                        Query qr = emq.createQuery("SELECT d FROM DetalleDespacho d WHERE d.iddespacho.idoperacion = :operacion",DetalleDespacho.class);
                        qr.setParameter("operacion", operaciond);
                        List<DetalleDespacho> detallelist = qr.getResultList();
                        Integer iddespacho = null;
                        for(DetalleDespacho detalle:detallelist) {
                            iddespacho = detalle.getDespacho().getIddespacho();
                            DetalleDespacho detalledel = em.getReference(DetalleDespacho.class, detalle.getIddetalle());
                            em.remove(detalledel);
                        }
                        if(iddespacho!=null) {
                            Despachos despachodel = em.getReference(Despachos.class, iddespacho);
                            em.remove(despachodel);
                        }
                    }
                }
                if(operaciond!=null) {
                    Query qr;
                    if(operaciond instanceof Traspasos) {
                        Traspasos traspaso = ((Traspasos) operaciond).getTraslado();
                        // For a transfer, one query collects the serial links of both sides.
                        qr = emq.createQuery("SELECT m FROM MovSerie m WHERE m.idoperacion = :operacion OR m.idoperacion = :traspaso", MovSerie.class);
                        qr.setParameter("traspaso", traspaso);
                    } else {
                        qr = emq.createQuery("SELECT m FROM MovSerie m WHERE m.idoperacion = :operacion", MovSerie.class);
                    }
                    qr.setParameter("operacion",operaciond);
                    List<MovSerie> movserielist = qr.getResultList();
                    for(MovSerie movserie:movserielist) {
                        Series serie = movserie.getSerie();
                        // Removed through a reference; the serial itself was read through the
                        // query manager.
                        MovSerie movseriedel = em.getReference(MovSerie.class, movserie.getIdmovserie());
                        em.remove(movseriedel);
                        // Serials brought in by a purchase are removed with their links, and for a
                        // sale or any SALIDA the serial returns to EN_ALMACEN; other operations
                        // only lose the link.
                        if(operaciond instanceof Compras) {
                            Series seriedel = em.getReference(Series.class, serie.getIdserie());
                            em.remove(seriedel);
                        } else if(operaciond instanceof Ventas || operaciond.getTipo() == TipoOperacion.SALIDA) {
                            serie.setEstado(TipoEstadoSer.EN_ALMACEN);
                            em.merge(serie);
                        }
                    }
                }
            }
        } finally {
            emq.close();
        }
    }
    
    /**
     * Physically removes each staged operation and what depends on it, moving stock back by each
     * line's salida minus entrada; the loop runs once with no operation when only a payment or
     * loose movement is staged.
     */
    private void delete(EntityManager em) {
        EntityManager emq = getEntityManager();
        try {
            int index=0,count=1;
            if(delOpeList!=null)
                count = delOpeList.size();
            for(;index<count;index++) {
                OperacionesAlmacen operaciond = null;
                if(delOpeList!=null) operaciond = delOpeList.get(index);
                // The return is removed before its credit note, both taken by reference.
                if(devolucionC!=null && devolucionC.getIddevolucion()!=null) {
                    //Notas de Crédito
                    NotasCreditoC notadel = em.getReference(NotasCreditoC.class, devolucionC.getNotaCliente().getIddocpago());
                    //Devolucion
                    DevolucionC devoluciondel = em.getReference(DevolucionC.class, devolucionC.getIddevolucion());
                    em.remove(devoluciondel);
                    em.remove(notadel);
                }
                //Despacho
                if(Sistema.getInstance().getDespacho()==TipoDespacho.POR_ALMACEN || Sistema.getInstance().getDespacho()==TipoDespacho.POR_CLIENTE) {
                    // The operation's dispatch lines and header are removed when dispatches are in
                    // use.
                    Query qr = emq.createQuery("SELECT d FROM DetalleDespacho d WHERE d.iddespacho.idoperacion = :operacion",DetalleDespacho.class);
                    qr.setParameter("operacion", operaciond);
                    List<DetalleDespacho> detallelist = qr.getResultList();
                    Integer iddespacho = null;
                    for(DetalleDespacho detalle:detallelist) {
                        iddespacho = detalle.getDespacho().getIddespacho();
                        DetalleDespacho detalledel = em.getReference(DetalleDespacho.class, detalle.getIddetalle());
                        em.remove(detalledel);
                    }
                    if(iddespacho!=null) {
                        Despachos despachodel = em.getReference(Despachos.class, iddespacho);
                        em.remove(despachodel);
                    }
                }
                if(operaciond!=null) {
                    //Datos
                    Query qr = emq.createQuery("SELECT d FROM DatosOperacion d WHERE d.idoperacion = :operacion", DatosOperacion.class);
                    // Extra data rows go first, then each line, whose stock effect is undone for
                    // every product except services before the line is removed.
                    qr.setParameter("operacion", operaciond);
                    List<DatosOperacion> datosclist = qr.getResultList();
                    for(DatosOperacion datoc:datosclist) {
                        DatosOperacion datodel = em.getReference(DatosOperacion.class, datoc.getIdasignacion());
                        em.remove(datodel);
                    }
                    //DetalleOperacion
                    qr = emq.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden",DetalleOperacion.class);
                    qr.setParameter("operacion", operaciond);
                    List<DetalleOperacion> resultlist = qr.getResultList();
                    for(DetalleOperacion detalle:resultlist) {
                        //Inventario
                        if(!(detalle.getProducto() instanceof Servicios)) {
                            //Producto
                            qr = emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen",Inventario.class);
                            qr.setParameter("producto", detalle.getProducto());
                            qr.setParameter("almacen", detalle.getOperacion().getAlmacen());
                            List<Inventario> inventariolist = qr.getResultList();
                            if(!inventariolist.isEmpty()) {
                                // For example, a purchase line with entrada 8 lowers the row by 8;
                                // with no row, nothing is created.
                                Inventario inventario = inventariolist.get(0);
                                //Modificar en cantidad
                                double saldo = inventario.getCantidad()+(detalle.getSalida()-detalle.getEntrada());
                                inventario.setCantidad(saldo);
                                em.merge(inventario);
                            }
                        }
                        //Detalle
                        DetalleOperacion detalledel = em.getReference(DetalleOperacion.class, detalle.getIddetalle());
                        em.remove(detalledel);
                    }
                    // The operation is removed after its lines.
                    OperacionesAlmacen operaciondel = em.getReference(OperacionesAlmacen.class, operaciond.getIdoperacion());
                    em.remove(operaciondel);
                    if(operaciond instanceof Traspasos || operaciond instanceof Produccion) {
                        // A transfer's or production's pair has its lines undone in its own
                        // warehouse and removed, and then the pair itself is removed.
                        OperacionesAlmacen traspaso = operaciond instanceof Traspasos ? ((Traspasos) operaciond).getTraslado() : ((Produccion) operaciond).getTraslado();
                        qr = emq.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden",DetalleOperacion.class);
                        qr.setParameter("operacion", traspaso);
                        resultlist = qr.getResultList();
                        for(DetalleOperacion detalle:resultlist) {
                            //Inventario
                            qr = emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen",Inventario.class);
                            qr.setParameter("producto", detalle.getProducto());
                            qr.setParameter("almacen", traspaso.getAlmacen());
                            List<Inventario> inventariolist = qr.getResultList();
                            if(!inventariolist.isEmpty()) {
                                Inventario inventario = inventariolist.get(0);
                                //Modificar en cantidad
                                double saldo = inventario.getCantidad()+(detalle.getSalida()-detalle.getEntrada());
                                inventario.setCantidad(saldo);
                                em.merge(inventario);
                            }
                            //Detalle
                            DetalleOperacion detalledel = em.getReference(DetalleOperacion.class, detalle.getIddetalle());
                            em.remove(detalledel);
                        }
                        operaciondel = em.getReference(OperacionesAlmacen.class, traspaso.getIdoperacion());
                        em.remove(operaciondel);
                    }
                }
                // The payment operation is chosen as in annul.
                OperacionesCaja opetmp = operacioncajadel;
                if(operaciond instanceof Ventas) {
                    Ventas venta = (Ventas) operaciond;
                    opetmp = venta.getOperacionCaja();
                } else if(operaciond instanceof Compras) {
                    Compras compra = (Compras) operaciond;
                    opetmp = compra.getOperacionCaja();
                }
                if(opetmp!=null) {
                    //MovCaja
                    Query qr = emq.createQuery("SELECT m FROM MovCaja m WHERE m.idoperacion = :operacion", MovCaja.class);
                    qr.setParameter("operacion", opetmp);
                    List<MovCaja> movcajalist = qr.getResultList();
                    // Each cash movement is removed, and its payment document gets the movement's
                    // ingreso back on its saldo; once that saldo reaches the document's amount the
                    // document is removed, otherwise it is merged. For example, amount 100, saldo
                    // 40 and ingreso 60 give 100, so the document goes, while an ingreso of 30
                    // gives 70 and it stays.
                    for(MovCaja movcaja:movcajalist) {
                        MovCaja movcajadel = em.getReference(MovCaja.class, movcaja.getIdmovcaja());
                        em.remove(movcajadel);
                        if(movcaja.getDocPago()!=null) {
                            double saldodoc = movcaja.getDocPago().getSaldo()+movcaja.getIngreso();
                            movcaja.getDocPago().setSaldo(saldodoc);
                            //Estado
                            if(tipoEstado!=null) movcaja.getDocPago().setEstado(tipoEstado);
                            if(saldodoc>=movcaja.getDocPago().getMonto()) {
                                DocumentosPago docpagodel = em.getReference(DocumentosPago.class, movcaja.getDocPago().getIddocpago());
                                em.remove(docpagodel);
                            } else
                                em.merge(movcaja.getDocPago());
                        }
                    }
                    //MovBanco
                    qr = emq.createQuery("SELECT m FROM MovBanco m WHERE m.idoperacion = :operacion",MovBanco.class);
                    // Bank, account and expense movements of the payment are removed outright.
                    qr.setParameter("operacion", opetmp);
                    List<MovBanco> movbancolist = qr.getResultList();
                    for(MovBanco movbanco:movbancolist) {
                        MovBanco movbancodel = em.getReference(MovBanco.class, movbanco.getIdmovbanco());
                        em.remove(movbancodel);
                    }
                    //MovCuentasP
                    qr = emq.createQuery("SELECT m FROM MovCuentaP m WHERE m.idoperacion = :operacion", MovCuentaP.class);
                    qr.setParameter("operacion", opetmp);
                    List<MovCuentaP> movcuentaplist = qr.getResultList();
                    for(MovCuentaP movcuenta:movcuentaplist) {
                        MovCuentaP movcuentadel = em.getReference(MovCuentaP.class, movcuenta.getIdmovcuenta());
                        em.remove(movcuentadel);
                    }
                    //MovCuentasC
                    qr = emq.createQuery("SELECT m FROM MovCuentaC m WHERE m.idoperacion = :operacion", MovCuentaC.class);
                    qr.setParameter("operacion", opetmp);
                    List<MovCuentaC> movcuentaclist = qr.getResultList();
                    for(MovCuentaC movcuenta:movcuentaclist) {
                        MovCuentaC movcuentadel = em.getReference(MovCuentaC.class, movcuenta.getIdmovcuenta());
                        em.remove(movcuentadel);
                    }                    
                    //MovGasto
                    qr = emq.createQuery("SELECT m FROM MovGasto m WHERE m.idoperacion = :operacion",MovGasto.class);
                    qr.setParameter("operacion", opetmp);
                    List<MovGasto> movgastolist = qr.getResultList();
                    for(MovGasto movgasto:movgastolist) {
                        MovGasto movgastodel = em.getReference(MovGasto.class, movgasto.getIdmovgasto());
                        em.remove(movgastodel);
                    }                    
                    // The payment operation is removed last, after every movement that refers to
                    // it.
                    OperacionesCaja opecajadel = em.getReference(OperacionesCaja.class, opetmp.getIdoperacion());
                    em.remove(opecajadel);
                }
                //Si modifica las cuentas x pagar
                if(!flagpagos) {
                    if(operaciond instanceof Compras) {
                        Query qr = emq.createQuery("SELECT c FROM ComprasCredito c WHERE c.idcompra = :compra", ComprasCredito.class);
                        qr.setParameter("compra", operaciond);
                        List<ComprasCredito> comprasclist = qr.getResultList();
                        for(ComprasCredito comprac:comprasclist) {
                            ComprasCredito compracdel = em.getReference(ComprasCredito.class, comprac.getIdcuenta());
                            em.remove(compracdel);
                        }
                    } else if(operaciond instanceof Ventas) {
                        Query qr = emq.createQuery("SELECT v FROM VentasCredito v WHERE v.idventa = :venta", VentasCredito.class);
                        qr.setParameter("venta", operaciond);
                        List<VentasCredito> ventasclist = qr.getResultList();
                        for(VentasCredito ventac:ventasclist) {
                            VentasCredito ventacdel = em.getReference(VentasCredito.class, ventac.getIdcuenta());
                            em.remove(ventacdel);
                        }
                    }
                }
                // A loose movement is removed together with the MovGasto rows that point at it.
                if(opetmp==null && (movcajaList!=null || movbancoList!=null)) {
                    String query="";
                    Object mov=null;
                    if(movcajaList!=null) {
                        mov = movcajaList.get(0);
                        query="SELECT m FROM MovGasto m WHERE m.idmovcaja =:mov";
                    } else if(movbancoList!=null) {
                        mov = movbancoList.get(0);
                        query="SELECT m FROM MovGasto m WHERE m.idmovbanco =:mov";
                    }
                    Query qr = emq.createQuery(query, MovGasto.class);
                    qr.setParameter("mov", mov);
                    List<MovGasto> movgastolist = qr.getResultList();
                    for(MovGasto movgasto:movgastolist) {
                        MovGasto movgastodel = em.getReference(MovGasto.class, movgasto.getIdmovgasto());
                        em.remove(movgastodel);
                    }
                    if(mov instanceof MovCaja) {
                        MovCaja movcajadel = em.getReference(MovCaja.class, ((MovCaja) mov).getIdmovcaja());
                        em.remove(movcajadel);
                    } else if(mov instanceof MovBanco) {
                        MovBanco movbancodel = em.getReference(MovBanco.class, ((MovBanco) mov).getIdmovbanco());
                        em.remove(movbancodel);
                    }                    
                }
                // Serial links are handled as in annul.
                if(operaciond!=null) {
                    Query qr;
                    if(operaciond instanceof Traspasos) {
                        Traspasos traspaso = ((Traspasos) operaciond).getTraslado();
                        qr = emq.createQuery("SELECT m FROM MovSerie m WHERE m.idoperacion = :operacion OR m.idoperacion = :traspaso", MovSerie.class);
                        qr.setParameter("traspaso", traspaso);
                    } else {
                        qr = emq.createQuery("SELECT m FROM MovSerie m WHERE m.idoperacion = :operacion", MovSerie.class);
                    }
                    qr.setParameter("operacion",operaciond);
                    List<MovSerie> movserielist = qr.getResultList();
                    for(MovSerie movserie:movserielist) {
                        Series serie = movserie.getSerie();
                        MovSerie movseriedel = em.getReference(MovSerie.class, movserie.getIdmovserie());
                        em.remove(movseriedel);
                        if(operaciond instanceof Compras) {
                            Series seriedel = em.getReference(Series.class, serie.getIdserie());
                            em.remove(seriedel);
                        } else if(operaciond instanceof Ventas || operaciond.getTipo() == TipoOperacion.SALIDA) {
                            serie.setEstado(TipoEstadoSer.EN_ALMACEN);
                            em.merge(serie);
                        }
                    }
                }
            }
        } finally {
            emq.close();
        }
    }
    
    /**
     * For each listed operation, every line is made to net to zero by setting its entrada total to
     * its salida, and the salida is added back to the stock row in that operation's warehouse. For
     * example, a line with salida 6 and stock 4 ends with entrada 6 and stock 10. Unless flagpagos
     * is set, a sale's credit rows are removed. Runs after save, in the same transaction.
     */
    private void updateDetalle(EntityManager em) {
        //Reservar las cantidades debitadas
        EntityManager emq = getEntityManager();
        try {
            for(OperacionesAlmacen opealm:upOpeList) {
                Query qr = emq.createQuery("SELECT d FROM DetalleOperacion d WHERE d.idoperacion = :operacion ORDER BY d.iddetallepk.orden",DetalleOperacion.class);
                qr.setParameter("operacion", opealm);
                List<DetalleOperacion> detallelist = qr.getResultList();
                for(DetalleOperacion detalle:detallelist) {
                    //rever las cantidades debitadas
                    detalle.setEntradaT(detalle.getSalida());
                    // The line is saved through the writing manager; the query copy only served to
                    // read it.
                    em.merge(detalle);
                    //Inventario
                    qr = emq.createQuery("SELECT i FROM Inventario i WHERE i.idproducto = :producto AND i.idalmacen = :almacen",Inventario.class);
                    qr.setParameter("producto", detalle.getProducto());
                    qr.setParameter("almacen", opealm.getAlmacen());
                    List<Inventario> inventariolist = qr.getResultList();
                    // No stock row means no change, and none is created.
                    if(!inventariolist.isEmpty()) {
                        Inventario inventario = inventariolist.get(0);
                        double cantidad = inventario.getCantidad()+detalle.getSalida();
                        inventario.setCantidad(cantidad);
                        em.merge(inventario);
                    }
                }
                //Si modifica las cuentas x pagar
                if(!flagpagos && opealm instanceof Ventas) {
                    qr = emq.createQuery("SELECT v FROM VentasCredito v WHERE v.idventa = :venta", VentasCredito.class);
                    qr.setParameter("venta", opealm);
                    List<VentasCredito> ventasclist = qr.getResultList();
                    for(VentasCredito ventac:ventasclist) {
                        VentasCredito ventacdel = em.getReference(VentasCredito.class, ventac.getIdcuenta());
                        em.remove(ventacdel);
                    }
                }
            }
        } finally {
            emq.close();
        }
    }
    
    /**
     * Checks only a warehouse operation and passes null. All problems are collected into one
     * message shown in a dialog, and any message makes it return false.
     */
    private boolean validarDatos(Object object) {
        String message = "";
        if(object!=null) {
            OperacionesAlmacen operaciona = (OperacionesAlmacen) object;
            int size = 0;
            if(detalleList!=null)
                size = detalleList.size();
            // A number of 0 is rejected; a null number is allowed.
            if(operaciona.getNumero()!=null && operaciona.getNumero()==0)
                message = "El número de documento debe ser diferente de 0\r\n";
            // Only detalleList counts here, so lines staged through setDeleteList do not satisfy
            // this check.
            if(size==0 && operaciona.getEstado()!=TipoEstadoOpe.ANULADO)
                message = message + "Debe agregar un detalle a la operación\r\n";
            if(operaciona instanceof Traspasos) {
                Traspasos traspaso = (Traspasos) operaciona;
                // A transfer or production needs a destination warehouse other than its origin,
                // compared by reference.
                if(traspaso.getAlmacenDestino()==null)
                    message = message + "Debe asignar un almacen destino\r\n";
                else if(operaciona.getAlmacen()==traspaso.getAlmacenDestino())
                    message = message + "El almacen destino debe ser diferente al origen\r\n";
            }
            if(operaciona instanceof Produccion) {
                Produccion produccion = (Produccion) operaciona;
                if(produccion.getAlmacenDestino()==null)
                    message = message + "Debe asignar un almacen destino\r\n";
                else if(operaciona.getAlmacen()==produccion.getAlmacenDestino())
                    message = message + "El almacen destino debe ser diferente al origen\r\n";
            }
            // Bean Validation constraints declared on the entity are added to the message, and a
            // factory is built on every call.
            ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
            Validator validator = factory.getValidator();
            Set<ConstraintViolation<Object>> violations = validator.validate(object);
            for (ConstraintViolation<Object> cv : violations) {
                message = message + cv.getMessage() + "\r\n";
            }
            if(!message.isEmpty()) {
                JOptionPane.showMessageDialog(null,message,"Validación",JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Searches upward from the operation's number for one that no other operation with the same
     * document uses. An existing operation excludes itself, and a new purchase only competes with
     * purchases from the same supplier and, when set, the same serie. A taken number on a document
     * with correlativo 0 shows a dialog and yields -1; otherwise the next number is tried. For
     * example, if 120 is taken and 121 is free, it returns 121.
     */
    private long getNumeroOpe(OperacionesAlmacen operacion) {
        EntityManager em = getEntityManager();
        Documentos documento = operacion.getDocumento();
        // Unboxes the current number, so the operation must already carry one.
        long newnum = operacion.getNumero();
        try {
            // Without a document the current number is returned unchanged.
            if(documento!=null){
                boolean valid=false;
                while(!valid && (newnum!=-1)) {
                    //Comprobar la disponibilidad del numero en base de datos
                    Query qr;
                    if(operacion.getIdoperacion()!=null) {
                        qr = em.createQuery("SELECT o FROM OperacionesAlmacen o WHERE o.numero = :numero AND o.iddocumento = :documento AND o != :operacion",OperacionesAlmacen.class);
                        qr.setParameter("operacion",operacion);
                    } else if(operacion instanceof Compras) {
                        Compras compra = (Compras) operacion;
                        if(compra.getSerie()!=null) {
                            qr = em.createQuery("SELECT c FROM Compras c WHERE c.numero = :numero AND c.iddocumento = :documento AND c.idproveedor = :proveedor AND c.serie = :serie",OperacionesAlmacen.class);
                            qr.setParameter("serie",compra.getSerie());
                        } else {
                            qr = em.createQuery("SELECT c FROM Compras c WHERE c.numero = :numero AND c.iddocumento = :documento AND c.idproveedor = :proveedor",OperacionesAlmacen.class);
                        }
                        qr.setParameter("proveedor",compra.getProveedor());
                    } else
                        qr = em.createQuery("SELECT o FROM OperacionesAlmacen o WHERE o.numero = :numero AND o.iddocumento = :documento",OperacionesAlmacen.class);
                    qr.setParameter("numero",newnum);
                    qr.setParameter("documento",documento);
                    List<OperacionesAlmacen> operacionesList = qr.getResultList();
                    //Si el numero se encuentra ocupado
                    if(!operacionesList.isEmpty() && documento.getCorrelativo()==0) {
                        JOptionPane.showMessageDialog(null,"El número de documento ya fue ingresado.","Documento de operación",JOptionPane.ERROR_MESSAGE);
                        // -1 also ends the while loop.
                        newnum = -1;
                    } else if(operacionesList.isEmpty())
                        valid = true;
                    else
                        newnum++;
                }
            }
        } finally {
            em.close();
        }
        return newnum;
    }

    /**
     * Linear search by product and warehouse equality that returns the first match, or null.
     */
    private Inventario buscarInventario(List<Inventario> inventariolist, Object producto, Object almacen) {
        for(Inventario inventario:inventariolist) {
            if(inventario.getProducto().equals(producto) && inventario.getAlmacen().equals(almacen))
                return inventario;
        }
        return null;
    }

    /**
     * Same search for payment operations, excluding the operation itself when it has an id, and
     * returning -1 right after the dialog.
     */
    private long getNumeroOpe(OperacionesCaja operacion) {
        EntityManager em = getEntityManager();
        Documentos documento = operacion.getDocumento();
        long newnum = operacion.getNumero();
        try {
            if(documento!=null){
                boolean valid=false;
                while(!valid) {
                    //Comprobar la disponibilidad del numero en base de datos
                    Query qr;
                    if(operacion.getIdoperacion()!=null) {
                        qr = em.createQuery("SELECT o FROM OperacionesCaja o WHERE o.numero = :numero AND o.iddocumento = :documento AND o != :operacion",OperacionesCaja.class);
                        qr.setParameter("operacion",operacion);
                    } else
                        qr = em.createQuery("SELECT o FROM OperacionesCaja o WHERE o.numero = :numero AND o.iddocumento = :documento",OperacionesCaja.class);
                    qr.setParameter("numero",newnum);
                    qr.setParameter("documento",documento);
                    List<OperacionesCaja> operacioneslist = qr.getResultList();
                    //Si el numero se encuentra ocupado
                    if(!operacioneslist.isEmpty() && documento.getCorrelativo()==0) {
                        JOptionPane.showMessageDialog(null,"El número de documento ya fue ingresado.","Documento de Pago",JOptionPane.ERROR_MESSAGE);
                        return -1;
                    } else if(operacioneslist.isEmpty())
                        valid = true;
                    else
                        newnum++;
                }
            }
        } finally {
            em.close();
        }
        return newnum;
    }

    /**
     * Same search for credit notes, scoped to the note's document and excluding the note itself
     * when it already has an id.
     */
    private long getNumeroNota(NotasCreditoC notac) {
        EntityManager em = getEntityManager();
        Documentos documento = notac.getDocumento();
        long newnum = notac.getNumero();
        try {
            if(documento!=null){
                boolean valid=false;
                while(!valid) {
                    //Comprobar la disponibilidad del numero en base de datos
                    Query qr;
                    if(notac.getIddocpago()!=null) {
                        qr = em.createQuery("SELECT n FROM NotasCreditoC n WHERE n.numero = :numero AND n.iddocumento = :documento AND n != :nota",NotasCreditoC.class);
                        qr.setParameter("nota",notac);
                    } else
                        qr = em.createQuery("SELECT n FROM NotasCreditoC n WHERE n.numero = :numero AND n.iddocumento = :documento",NotasCreditoC.class);
                    qr.setParameter("numero",newnum);
                    qr.setParameter("documento",documento);
                    List<NotasCreditoC> notaslist = qr.getResultList();
                    //Si el numero se encuentra ocupado
                    if(!notaslist.isEmpty() && documento.getCorrelativo()==0) {
                        JOptionPane.showMessageDialog(null,"El número de documento ya fue ingresado.","Nota de Crédito",JOptionPane.ERROR_MESSAGE);
                        return -1;
                    } else if(notaslist.isEmpty())
                        valid = true;
                    else
                        newnum++;
                }
            }
        } finally {
            em.close();
        }
        return newnum;
    }
    
}
