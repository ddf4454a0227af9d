/*
 * Builds a checkbox table of permissions for one user group, with one row per menu item read from
 * a menu bar. The constructor walks the menu bar once into detalleList. addRow with an EMPTY state
 * then copies that list into rows for a group, ticking the ones the group already has saved.
 * Ticking and unticking moves each StructTable row between states, and Save turns those states
 * into creates and deletes of Permisos records.
 */
package brimevel.tbm;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.bns.DetallePermisos;
import brimevel.com.DBM;
import brimevel.ent.Permisos;

public class PermisosTableModel extends DynamicTableModel {

    /**
     * Templates built from the menu, one per unselected item. Each has a description and a
     * permission key but no group or id, and addRow copies from them.
     */
    List<DetallePermisos> detalleList;

    public PermisosTableModel(javax.swing.JMenuBar mtasks) {
        super();
        setVarList(DetallePermisos.class, DBM.getDataBaseManager(), Boolean.TRUE);
        columnNames = new String[]{"filtro", "Descripcion", "Seleccion"};
        columnTitles = columnNames;
        setIdKey("idpermiso");
        // Runs in the constructor because addRow iterates detalleList.
        obtenerPermisos(mtasks);

    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the Seleccion checkbox can be edited.
        return columnIndex == 2;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 2:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DetallePermisos detalle = (DetallePermisos) ((StructTable) dataList.get(rowIndex)).getObject();
        switch (columnIndex) {
            case 0:
                // Column 0 is read from the StructTable wrapper, not from the DetallePermisos it
                // holds.
                return ((StructTable) dataList.get(rowIndex)).getIdfiltro();
            case 1:
                return detalle.getDescripcion();
            case 2:
                return detalle.isSelected();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 2) {
            DetallePermisos detalle = (DetallePermisos) ((StructTable) dataList.get(rowIndex)).getObject();
            boolean selected = (Boolean) aValue;
            // The reverse branches undo a pending change. A saved row unticked to UPDATE and
            // ticked again returns to NONE, so toggling twice before Save touches nothing; NEW
            // likewise returns to EMPTY.
            detalle.setSelected(selected);
            // permiso guardado desmarcado: UPDATE (se borra al guardar); permiso vacio marcado: NEW (se crea)
            if (!selected && ((StructTable) dataList.get(rowIndex)).getState()== DataState.NONE) {
                ((StructTable) dataList.get(rowIndex)).setState(DataState.UPDATE);
            } else if (selected && ((StructTable) dataList.get(rowIndex)).getState()== DataState.UPDATE) {
                ((StructTable) dataList.get(rowIndex)).setState(DataState.NONE);
            } else if (selected && ((StructTable) dataList.get(rowIndex)).getState()== DataState.EMPTY) {
                ((StructTable) dataList.get(rowIndex)).setState(DataState.NEW);
            } else if (!selected && ((StructTable) dataList.get(rowIndex)).getState()== DataState.NEW) {
                ((StructTable) dataList.get(rowIndex)).setState(DataState.EMPTY);
            }
            this.fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    @Override
    public void cargarDatos() {
        // Only clears rows; rows come from addRow with an EMPTY state and a group template.
        clearData();
    }

    @Override
    public void Save() {
        // Acts on state alone: NEW creates the row's Permisos, UPDATE destroys the saved one by
        // its id, and NONE and EMPTY rows are skipped. Row states are not reset here.
        for (int i = 0; i < dataList.size(); i++) {
            Permisos permiso = ((DetallePermisos) ((StructTable) dataList.get(i)).getObject()).getPermiso();
            if (((StructTable) dataList.get(i)).getState()== DataState.NEW) {
                DBM.getJpaController(Permisos.class).create(permiso);
            } else if (((StructTable) dataList.get(i)).getState()== DataState.UPDATE) {
                int idpermiso = permiso.getIdpermiso();
                DBM.getJpaController(Permisos.class).destroy(idpermiso);
            }
        }
    }

    @Override
    public void addRow(Object object, DataState e,String filtro) {
        DetallePermisos newdetalle = (DetallePermisos) object;
        EntityManager em = null;
        try {
            
            if (e==DataState.EMPTY) {
                List<Permisos> permisosList = new ArrayList<>();
                // A group without an id has no saved permissions, so the query is skipped and
                // every row starts unticked in EMPTY state.
                if (newdetalle.getPermiso().getGrupo().getIdgrupo() != null) {
                    em = this.getDataBaseManager().getEntityManagerFactory().createEntityManager();
                    Query qr = em.createQuery("SELECT p FROM Permisos p WHERE p.idgrupo = :grupo", Permisos.class);
                    qr.setParameter("grupo", newdetalle.getPermiso().getGrupo());
                    permisosList = qr.getResultList();
                }
                for (DetallePermisos detallepermiso : detalleList) {
                    DetallePermisos detalle = new DetallePermisos();
                    detalle.setDescripcion(detallepermiso.getDescripcion());
                    // Each row gets a fresh Permisos with the template's key and the target group,
                    // so rows share no entity with detalleList.
                    detalle.setPermiso(new Permisos());
                    detalle.getPermiso().setPermiso(detallepermiso.getPermiso().getPermiso());                    
                    detalle.getPermiso().setGrupo(((DetallePermisos) object).getPermiso().getGrupo());
                    // si el grupo ya tiene el permiso, se usa el guardado y se marca
                    DataState datastate = DataState.EMPTY;
                    // On a key match the saved entity replaces the fresh one, which keeps its id
                    // for a later delete, and setting index to the list size ends the search.
                    // Example: saved keys A and C with menu keys A, B, C give rows A and C ticked
                    // in NONE, and B unticked in EMPTY.
                    for (int index = 0; index < permisosList.size(); index++) {
                        Permisos permiso = permisosList.get(index);
                        if (permiso.getPermiso().equals(detallepermiso.getPermiso().getPermiso())) {
                            detalle.setPermiso(permiso);
                            detalle.setSelected(true);                            
                            datastate = DataState.NONE;
                            index = permisosList.size();
                        }
                    }
                    super.addRow(detalle, datastate,filtro);

                }
            }
        } catch (Exception ex) {
            Logger.getLogger(PermisosTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }      
    }

    @Override
    public void removeRow(int row) {
        int id = 0;
        // Only rows backed by a saved permission (NONE or UPDATE) pass its id to the base class;
        // NEW and EMPTY rows pass 0.
        if (((StructTable) dataList.get(row)).getState()== DataState.NONE || ((StructTable) dataList.get(row)).getState()== DataState.UPDATE) {
            DetallePermisos detalle = (DetallePermisos) ((StructTable) dataList.get(row)).getObject();
            id = detalle.getPermiso().getIdpermiso();
        }
        super.removeRow(row,id);
    }

    private void obtenerPermisos(JMenuBar mtasks) {
        detalleList = new ArrayList<>();
        // Expects three levels: top elements and their children are JMenu, and grandchildren are
        // JMenuItem; any other component type throws ClassCastException. Items whose selected flag
        // is set are skipped.
        MenuElement mtask[] = mtasks.getSubElements();
        for (int i = 0; i < mtask.length; i++) {
            JMenu task = (JMenu) mtask[i];
            Component mbands[] = task.getMenuComponents();
            for (int j = 0; j < mbands.length; j++) {
                JMenu band = (JMenu) mbands[j];
                Component mbuttons[] = band.getMenuComponents();
                for (int k = 0; k < mbuttons.length; k++) {
                    JMenuItem button = (JMenuItem) mbuttons[k];
                    if (!button.isSelected()) {
                        DetallePermisos detalle = new DetallePermisos();
                        // The top menu text and the trimmed item text are joined by a dot, so
                        // Ventas and " Nueva " give Ventas.Nueva. The item's component name
                        // becomes the key that Save stores.
                        detalle.setDescripcion(task.getText() + "." + button.getText().trim());
                        detalle.setPermiso(new Permisos());                        
                        detalle.getPermiso().setPermiso(button.getName());
                        detalleList.add(detalle);
                    }
                }
            }
        }
    }

    public List<DetallePermisos> getPermisosList() {
        // Returns the template list itself, not a copy.
        return detalleList;
    }
}
