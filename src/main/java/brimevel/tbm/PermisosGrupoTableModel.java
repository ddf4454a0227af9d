/*
 * Edits the menu and report permissions of one user group at a time as a list of checkboxes. The
 * rows are built once, in the constructor, from menu entries and the .jasper files in the reports
 * folder. changeRow switches the current group, loads its Permisos the first time and caches them
 * on the group, and adds the group to gruposlist. setValueAt records each tick on those cached
 * Permisos, either by flipping their select flag or by appending a new unsaved Permisos. Save then
 * walks every group in gruposlist, destroying saved permisos flagged select and creating unsaved
 * ones not flagged. removeObject queues a group's permiso ids in listaEliminar for DeleteData.
 */
package brimevel.tbm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.bns.DetallePermisos;
import brimevel.bns.MenuData;
import brimevel.bns.MenuList;
import brimevel.com.DBM;
import brimevel.ent.GrupoUsuarios;
import brimevel.ent.Permisos;
import brimevel.enu.TipoPermiso;

public class PermisosGrupoTableModel extends DynamicTableModel {

    /**
     * Fixed rows, one per menu item or report; changeRow rewrites their selected state for each
     * group shown.
     */
    List<DetallePermisos> detalleList;
    /**
     * Groups shown since the last cargarDatos; Save only writes permissions for these.
     */
    List<GrupoUsuarios> gruposlist;
    /**
     * Group whose permissions are on screen; set by changeRow and removeObject, and setValueAt
     * needs it set before any tick.
     */
    GrupoUsuarios grupo;

    public PermisosGrupoTableModel() {
        setVarList(DetallePermisos.class, DBM.getDataBaseManager(), true);
        columnNames = new String[3];
        columnNames[0] = "filtro";
        columnNames[1] = "Descripcion";
        columnNames[2] = "Seleccion";
        this.columnTitles = columnNames;
        setIdKey("idpermiso");
        // Rows reflect the menus and report files present when the model is built; later files are
        // not picked up.
        obtenerPermisos();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 2;
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == 2) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        DetallePermisos detalle = detalleList.get(row);
        switch (column) {
            case 0:
                return null;
            case 1:
                return detalle.getDescripcion();
            case 2:
                return detalle.isSelected();
            default:
                return null;
        }
    }

    @Override
    public int getRowCount() {
        return detalleList.size();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 2) {
            DetallePermisos detalle = detalleList.get(row);
            boolean check = (Boolean) value;
            detalle.setSelected(check);
            // Records whether the group already holds a permiso with this name, whether saved or
            // added earlier in the session.
            boolean flag = false;
            if (grupo != null) {
                if (grupo.getPermisosList() != null) {
                    for (Permisos permiso : grupo.getPermisosList()) {
                        // Matching is by permiso name only; the type is not compared.
                        if (permiso.getPermiso().equals(detalle.getPermiso().getPermiso())) {
                            // a selected permiso marks the existing one for deletion when unchecked
                            if (check) {
                                permiso.setSelect(false);
                            } else {
                                // For a permiso added earlier in this session (null id), a true
                                // select flag only makes Save skip creating it.
                                permiso.setSelect(true);
                            }
                            flag = true;
                            break;
                        }
                    }
                }
            }
            if (!flag) {
                // No permiso of this name yet, so a new one with a null id is appended to the
                // group's cached list; Save creates it while its select flag is false.
                Permisos permiso = new Permisos(null, detalle.getPermiso().getPermiso(), grupo);
                permiso.setTipo(detalle.getPermiso().getTipo());
                grupo.getPermisosList().add(permiso);
            }
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void cargarDatos() {
        clearData();
        // Emptying gruposlist drops every pending edit from the next Save.
        gruposlist = new ArrayList<GrupoUsuarios>();
    }

    @Override
    public void Save() {
        // For example, a saved permiso with id 7 and select true is destroyed by id 7, and a
        // permiso with a null id and select false is created. A saved permiso with select false,
        // or an unsaved one with select true, is left alone.
        for (GrupoUsuarios grupous : gruposlist) {
            if (grupous.getPermisosList() != null) {
                for (Permisos permiso : grupous.getPermisosList()) {
                    if (permiso.getIdpermiso() != null && permiso.isSelect()) {
                        int idpermiso = permiso.getIdpermiso();
                        DBM.getJpaController(Permisos.class).destroy(idpermiso);
                    } else if (permiso.getIdpermiso() == null && !permiso.isSelect()) {
                        DBM.getJpaController(Permisos.class).create(permiso);
                    }
                }
            }
        }
    }

    @Override
    public void DeleteData() {
        super.DeleteData(DBM.getJpaController(Permisos.class));
    }

    public void changeRow(StructTable object) {
        EntityManager em = null;
        try {
            // The StructTable must wrap a GrupoUsuarios.
            grupo = (GrupoUsuarios) object.getObject();
            List<Permisos> resultlist = grupo.getPermisosList();
            // A null list means the group has not been shown since loading or was reset by
            // removeObject. Otherwise the cached list is reused so pending ticks survive switching
            // between groups.
            if (resultlist == null) {
                // The check is by identity, so an equal but distinct instance of the same group is
                // still added.
                if (gruposlist.stream().noneMatch(g -> g == grupo)) {
                    gruposlist.add(grupo);
                }
                // A group without an id is not yet saved, so it starts with an empty list instead
                // of a query.
                if (grupo.getIdgrupo() != null) {

                    em = this.getDataBaseManager().getEntityManagerFactory().createEntityManager();
                    Query qr = em.createQuery("SELECT p FROM Permisos p WHERE p.idgrupo = :grupo", Permisos.class);
                    qr.setParameter("grupo", grupo);
                    resultlist = qr.getResultList();
                } else {
                    resultlist = new ArrayList<Permisos>();
                }
                grupo.setPermisosList(resultlist);
            }
            // Each row is cleared, then ticked only if the group holds a permiso of that name
            // whose select flag is false; flagged ones are pending deletions and show unticked.
            for (DetallePermisos detalle : detalleList) {
                detalle.setSelected(false);
                for (Permisos permiso : resultlist) {
                    if (detalle.getPermiso().getPermiso().equals(permiso.getPermiso())) {
                        if (!permiso.isSelect()) {
                            detalle.setSelected(true);//recuperar el permiso anterior
                        }
                        break;
                    }
                }
            }
            fireTableDataChanged();
        } catch (Exception ex) {
            Logger.getLogger(PermisosGrupoTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // The entity manager exists only when the query path ran, hence the null check.
            if (em != null) {
                em.close();
            }
        }
    }

    @Override
    public void addRow(Object object, DataState state, String filtro) {
    }

    @Override
    public void removeRow(int row) {
    }

    public void removeObject(String filter, Object object) {
        grupo = (GrupoUsuarios) object;
        // Only saved groups queue their permiso ids, found through the cached instance in
        // gruposlist that equals this group.
        if (grupo.getIdgrupo() != null) {
            for (GrupoUsuarios grupous : gruposlist) {
                if (grupous.equals(grupo)) {
                    for (Permisos permiso : grupous.getPermisosList()) {
                        listaEliminar.add(permiso.getIdpermiso());
                    }
                }
            }
        }
        // Clearing the cache makes the next changeRow on this group reload its permisos from the
        // database.
        grupo.setPermisosList(null);
    }

    private void obtenerPermisos() {
        detalleList = new ArrayList<DetallePermisos>();
        MenuList mnulist = new MenuList();
        List<MenuData> datalist = mnulist.getDataList();
        for (MenuData mnudata : datalist) {
            // Skips separators named "sep", names containing "mnu" and the SesionSB menu. The
            // description joins menu and trimmed text, so menu Ventas with text " Nueva " gives
            // "Ventas.Nueva".
            if (!mnudata.getName().equals("sep") && !mnudata.getName().contains("mnu") && !mnudata.getMenu().equals("SesionSB")) {
                DetallePermisos detalle = new DetallePermisos();
                detalle.setDescripcion(mnudata.getMenu() + "." + mnudata.getText().trim());
                detalle.setPermiso(new Permisos());
                detalle.getPermiso().setPermiso(mnudata.getName());
                detalle.getPermiso().setTipo(TipoPermiso.MENU);
                detalleList.add(detalle);
            }
        }
        File directorio = new File(Sistema.getInstance().getPathInformes());
        // A missing reports folder just yields no report rows.
        if (directorio.exists()) {
            File[] informes = directorio.listFiles();
            for (File archivo : informes) {
                if (archivo.getName().endsWith("jasper")) {
                    // For example, Cierre.jasper becomes permission name "Cierre" with the
                    // description "Informes.Cierre".
                    String informe = archivo.getName().replace(".jasper", "");
                    DetallePermisos detalle = new DetallePermisos();
                    detalle.setDescripcion("Informes." + informe);
                    detalle.setPermiso(new Permisos());
                    detalle.getPermiso().setPermiso(informe);
                    detalle.getPermiso().setTipo(TipoPermiso.INFORME);
                    detalleList.add(detalle);
                }
            }
        }
    }

    public List<DetallePermisos> getPermisosList() {
        return detalleList;
    }
}
