/*
 * Backs a search table for one class of stock operation, chosen by the class passed to the
 * constructor. The class sets the column layout: Compras get a supplier column, Ventas get
 * customer, amount and state columns, and every other class gets a warehouse column.
 * getColumnClass and getValueAt resolve columns by their lowercased names, so a single switch
 * serves every layout. cargarDatos defaults date, builds a one-month window and dispatches to one
 * loader per class. Each loader clears the rows, queries OPERADO records (or PENDIENTE ones for
 * waiting sales) through a new EntityManager and replaces dataList. The filters documento, caja
 * and tipo must be set before cargarDatos to be used.
 */
package brimevel.tbm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Cajas;
import brimevel.ent.Compras;
import brimevel.ent.Documentos;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Produccion;
import brimevel.ent.Resoluciones;
import brimevel.ent.Traspasos;
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoOperacion;

public class SearchOperacionesTableModel extends ListTableModel {

    /**
     * Picks which sales are loaded. When set, it takes precedence over caja.
     */
    private Documentos documento;
    /**
     * The cash register whose waiting sales are listed. It is used only when the model holds
     * Ventas and no documento is set.
     */
    private Cajas caja;
    /**
     * The operation type for the generic loader. It must be set before cargarDatos for classes
     * other than Ventas, Compras, Traspasos and Produccion.
     */
    private TipoOperacion tipo;

    
    public SearchOperacionesTableModel(Class operacionclass)
    {
        setVarList(operacionclass, DBM.getDataBaseManager());
        // The class is compared by identity, so only the exact classes Compras and Ventas get
        // their own layouts. Any other class, including subclasses, falls to the warehouse layout.
        if (operacionclass==Compras.class)
        {
            columnNames=new String[]{"Fecha", "Proveedor", "Documento", "Numero"};
        }
        else
        if (operacionclass==Ventas.class)
        {
            columnNames=new String[]{"Fecha", "Cliente", "Documento", "Numero", "Monto", "Estado"};
        }
        else
        {
            columnNames=new String[]{"Fecha", "Almacen", "Documento", "Numero"};
        }    
        columnTitles=columnNames;
        this.documento=null;
        this.caja=null;
        this.tipo=null;
    }
    
    @Override
    public Class getColumnClass(int column) 
    {
        // Looking up by name means the same column keeps its type in every layout. For example,
        // "Numero" is Long whether it sits at index 3 or elsewhere.
        String colname=getColumnName(column).toLowerCase();
        switch (colname)
        {
            case "monto":
                return Double.class;
            case "numero":
                return Long.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
        // Each row is read as OperacionesAlmacen, and the class-specific casts below are reached
        // only through names that exist in the matching layout. "proveedor" appears only for
        // Compras, while "cliente" and "monto" appear only for Ventas.
        OperacionesAlmacen operacion=(OperacionesAlmacen)dataList.get(row);
        String colname=getColumnName(column).toLowerCase();
        switch (colname)
        {
            case "fecha":
                {
                    SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy");
                    String fecha=sdf.format(operacion.getFecha());
                    return fecha;
                }
            case "proveedor":
                return ((Compras)operacion).getProveedor().toString();
            case "cliente":
                return ((Ventas)operacion).getCliente().toString();
            case "almacen":
                return operacion.getAlmacen().getDescripcion();
            case "documento":
                return operacion.getDocumento();
            case "numero":
                return operacion.getNumero();
            case "monto":
                return ((Ventas)operacion).getMonto();
            case "estado":
                return operacion.getEstado().toString();
            default:
                return null;
        }
    }

    /**
     * Left empty so that edits made in the table never reach the entities.
     */
    @Override
    public void setValueAt(Object value, int row, int column) 
    {
    }


    @Override
    public String getModelName() 
    {
        return "SearchOperaciones";
    }

    @Override
    public void cargarDatos() 
    {
        // A missing date becomes the system date and stays set for later reloads.
        if (date == null) 
        {
            date = Sistema.getInstance().getDate();
        }
        Calendar fecha2 = new GregorianCalendar();
        fecha2.setTime(date);
        // The window runs from date to one calendar month later, inclusive at both ends. Day
        // overflow is clamped, so the 31st plus one month becomes the last day of a 30-day month.
        fecha2.add(Calendar.MONTH, 1);
        // For Ventas, documento wins over caja. If neither is set, no loader runs and the previous
        // rows stay as they were.
        if (getModelClass().equals(Ventas.class)) 
        {
            if (documento!=null)
            {    
                cargarVenta(documento, date, fecha2.getTime());
            }
            else
            {
                if (caja!=null)
                {
                    cargarVentaEspera(caja, date, fecha2.getTime());
                }
            }    
        } 
        else
        if (getModelClass().equals(Compras.class)) 
        {
            cargarCompra(date, fecha2.getTime());
        } 
        else
        if (getModelClass().equals(Traspasos.class)) 
        {
            cargarTraspaso(date, fecha2.getTime());
        } 
        else
        if (getModelClass().equals(Produccion.class)) 
        {
            cargarProduccion(date, fecha2.getTime());
        } 
        else
        {
            // The generic loader uses tipo directly. If tipo is null, its getValue call throws
            // inside the loader's try, the exception is logged and the table is left empty.
            cargarOperacion(tipo, date, fecha2.getTime());
        } 
    }

    public void setDocumento(Documentos documento) 
    {
        this.documento = documento;
    }
    
    public void setCaja(Cajas caja) 
    {
        this.caja = caja;
    }
    
    public void setTipo(TipoOperacion tipo) 
    {
        this.tipo = tipo;
    }
    
    private void cargarCompra(Date fecha1, Date fecha2)
    {
        // Clearing before the query means a failure is logged and shows an empty table rather than
        // stale rows.
        clearData();
        EntityManager em=DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            em.clear();
            // Purchases are filtered only by date window and OPERADO state. No ORDER BY is given,
            // so the row order is whatever the database returns.
            Query qr=em.createQuery("SELECT c FROM Compras c WHERE c.fecha BETWEEN :fecha1 AND :fecha2 AND c.estado = :estado", Compras.class);
            qr.setParameter("fecha1",fecha1);
            qr.setParameter("fecha2",fecha2);
            qr.setParameter("estado",TipoEstadoOpe.OPERADO.getValue());
            this.dataList=qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchOperacionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }    
    }

    private void cargarVenta(Documentos documento, Date fecha1, Date fecha2)
    {
        clearData();
        EntityManager em=DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            em.clear();
            Query qr;
            if (documento!=null)
            {    
                // Documents of type Resoluciones list only operated sales. Any other document also
                // lists ANULADO sales, so voided ones stay visible.
                if (documento instanceof Resoluciones)
                {
                    qr=em.createQuery("SELECT v FROM Ventas v WHERE v.fecha BETWEEN :fecha1 AND :fecha2 AND v.iddocumento = :documento AND v.estado = :estado ORDER BY v.fecha desc, v.numero desc", Ventas.class);
                }
                else
                {
                    qr=em.createQuery("SELECT v FROM Ventas v WHERE v.fecha BETWEEN :fecha1 AND :fecha2 AND v.iddocumento = :documento AND (v.estado = :estado OR v.estado = :estado2) ORDER BY v.fecha desc, v.numero desc", Ventas.class);
                    qr.setParameter("estado2",TipoEstadoOpe.ANULADO.getValue());
                }    
                qr.setParameter("documento",documento);
            }
            else
            {
                // Without a document, every operated sale whose document type is VENTA is listed.
                qr=em.createQuery("SELECT v FROM Ventas v WHERE v.fecha BETWEEN :fecha1 AND :fecha2 AND v.iddocumento.tipo = :tipo AND v.estado = :estado ORDER BY v.fecha desc, v.numero desc", Ventas.class);
                qr.setParameter("tipo",TipoDocumento.VENTA.getValue());
            }
            // These three parameters are shared by every query form above, so they are bound once
            // after the branch.
            qr.setParameter("fecha1",fecha1);
            qr.setParameter("fecha2",fecha2);
            qr.setParameter("estado",TipoEstadoOpe.OPERADO.getValue());
            this.dataList=qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchOperacionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }    
    }

    private void cargarVentaEspera(Cajas caja, Date fecha1, Date fecha2)
    {
        clearData();
        EntityManager em=DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            em.clear();
            // Waiting sales are those with no document yet and in the PENDIENTE state, made
            // through operations of the given cash register, listed newest first.
            Query qr=em.createQuery("SELECT v FROM Ventas v WHERE v.fecha BETWEEN :fecha1 AND :fecha2 AND v.iddocumento IS NULL AND v.idoperacioncaja.idcaja = :caja AND v.estado = :estado ORDER BY v.fecha desc, v.numero desc", Ventas.class);
            qr.setParameter("caja",caja);
            qr.setParameter("estado",TipoEstadoOpe.PENDIENTE.getValue());
            qr.setParameter("fecha1",fecha1);
            qr.setParameter("fecha2",fecha2);
            this.dataList=qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchOperacionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }    
    }

    private void cargarTraspaso(Date fecha1, Date fecha2)
    {
        clearData();
        EntityManager em=DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            em.clear();
            // Only SALIDA transfers are listed, so each transfer shows up from its outgoing side.
            Query qr=em.createQuery("SELECT t FROM Traspasos t WHERE t.tipo = :tipo AND t.fecha BETWEEN :fecha1 AND :fecha2 AND t.estado = :estado", Traspasos.class);
            qr.setParameter("tipo",TipoOperacion.SALIDA.getValue());
            qr.setParameter("fecha1",fecha1);
            qr.setParameter("fecha2",fecha2);
            qr.setParameter("estado",TipoEstadoOpe.OPERADO.getValue());
            this.dataList=qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchOperacionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }    
    }

    private void cargarProduccion(Date fecha1, Date fecha2)
    {
        clearData();
        EntityManager em=DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            em.clear();
            // As with transfers, only SALIDA production records are listed, newest first by date
            // and then number.
            Query qr=em.createQuery("SELECT p FROM Produccion p WHERE p.tipo = :tipo AND p.fecha BETWEEN :fecha1 AND :fecha2 AND p.estado = :estado ORDER BY p.fecha DESC, p.numero DESC", Produccion.class);
            qr.setParameter("tipo",TipoOperacion.SALIDA.getValue());
            qr.setParameter("fecha1",fecha1);
            qr.setParameter("fecha2",fecha2);
            qr.setParameter("estado",TipoEstadoOpe.OPERADO.getValue());
            this.dataList=qr.getResultList();
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchOperacionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }    
    }

    private void cargarOperacion(TipoOperacion tipo, Date fecha1, Date fecha2)
    {
        clearData();
        EntityManager em=DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            em.clear();
            // TYPE(o) = OperacionesAlmacen keeps only records whose entity class is exactly
            // OperacionesAlmacen, which excludes subclass rows stored in the same hierarchy.
            Query qr=em.createQuery("SELECT o FROM OperacionesAlmacen o WHERE TYPE(o) = :type AND o.tipo = :tipo AND o.fecha BETWEEN :fecha1 AND :fecha2 AND o.estado = :estado", OperacionesAlmacen.class);
            qr.setParameter("type",OperacionesAlmacen.class);
            qr.setParameter("tipo",tipo.getValue());
            qr.setParameter("fecha1",fecha1);
            qr.setParameter("fecha2",fecha2);
            qr.setParameter("estado",TipoEstadoOpe.OPERADO.getValue());
            dataList=qr.getResultList();
            this.fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(SearchOperacionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }    
    }

}
