/*
 * Lists clients for a search dialog, with fixed columns for NIT, name, company and address. The
 * no-argument cargarDatos loads enabled clients, plus those in the state given to setEstado when
 * one is set, while the Vendedores overload loads the enabled clients assigned to a given seller.
 * Both loads call clearData, replace dataList with the query result ordered by client name and
 * notify listeners. Errors are logged, and the entity manager is closed in either case.
 */
package brimevel.tbm;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.mod.ListTableModel;

import brimevel.com.DBM;
import brimevel.ent.Clientes;
import brimevel.ent.Vendedores;
import brimevel.enu.TipoEstadoC;

public class SearchClientesTableModel extends ListTableModel
{
    /**
     * Extra state whose clients are listed alongside enabled ones; null, the default, lists
     * enabled clients only. The Vendedores overload ignores it.
     */
    private TipoEstadoC estado;

    public SearchClientesTableModel()
    {
        setVarList(Clientes.class, DBM.getDataBaseManager());
        columnNames = new String[] {"NIT", "Cliente", "Empresa", "Direccion"};
        columnTitles = columnNames; 
        
        estado = null;
    }

    @Override
    public Class getColumnClass(int column)
    {
        // All four columns hold text.
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) 
    {
        Clientes cliente = (Clientes)dataList.get(row);
        // Indexes follow the order of columnNames; any other index gives an empty cell.
        switch (column)
        {
            case 0: return cliente.getNit();
            case 1: return cliente.getNombre();
            case 2: return cliente.getEmpresa();
            case 3: return cliente.getDireccion();
            default: return null;
        }
    }
    
    @Override    
    public void cargarDatos() 
    {   
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        clearData();
        try     
        {      
            // With estado set, the query matches clients that are enabled or in that state, so
            // setting it to the enabled state gives the same rows as leaving it null.
            if (estado!=null)
            {
                Query qr = em.createQuery("SELECT c FROM Clientes c "                                
                                + "WHERE c.estado = :estado OR c.estado = :estado2 "
                                + "ORDER BY c.nombre", Clientes.class);
                
                qr.setParameter("estado2", estado.getValue());
                qr.setParameter("estado", TipoEstadoC.HABILITADO.getValue());                               
                dataList = qr.getResultList();
            }
            else
            {
                Query qr = em.createQuery("SELECT c FROM Clientes c "                                
                                + "WHERE c.estado = :estado "
                                + "ORDER BY c.nombre", Clientes.class);
                                
                qr.setParameter("estado", TipoEstadoC.HABILITADO.getValue());                                              
                dataList = qr.getResultList();
            }
            // Listeners are notified only after dataList has been replaced; an exception skips
            // this call.
            fireTableDataChanged();
        }
        catch ( Exception ex) 
        {
            Logger.getLogger(SearchClientesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }

    }
    
    public void cargarDatos(Vendedores vendedor) 
    {   
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        
        clearData();
        try     
        {
            if (vendedor!=null)
            {
                // Clients are reached through their assignment to the seller, and only enabled
                // ones are kept.
                Query qr = em.createQuery("SELECT a.idcliente FROM AsignacionClientes a "
                                + "WHERE a.idvendedor = :vendedor AND a.idcliente.estado = :estado "
                                + "ORDER BY a.idcliente.nombre", Clientes.class);

                qr.setParameter("vendedor", vendedor);                                            
                qr.setParameter("estado", TipoEstadoC.HABILITADO.getValue());                                 
                dataList = qr.getResultList();
            }
            else
            {
                // Without a seller the rows are the same as the no-argument load with no estado
                // set.
                Query qr = em.createQuery("SELECT c FROM Clientes c "                                
                                + "WHERE c.estado = :estado "
                                + "ORDER BY c.nombre", Clientes.class);
                                
                qr.setParameter("estado", TipoEstadoC.HABILITADO.getValue());                                              
                dataList = qr.getResultList();
            }
            
            fireTableDataChanged();
        }
        catch ( Exception ex) 
        {
            Logger.getLogger(SearchClientesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            em.close();
        }

    }

    @Override
    public String getModelName() 
    {
        return "ClientesSearch";
    }
    
    /**
     * Takes effect on the next call to cargarDatos().
     */
    public void setEstado(TipoEstadoC estado)
    {
        this.estado = estado;
    }
}
