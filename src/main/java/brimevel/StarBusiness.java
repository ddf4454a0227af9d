/*
 * Starts the application. It picks and loads the configuration, then shows a splash screen whose
 * DataThread prepares the database manager. The remaining start-up runs on the Swing event thread:
 * it sets the Nimbus look and feel, makes sure a database number is set, and exits when the
 * version or database checks fail. It then runs flagged update routines on the server, asks for a
 * login when enabled users exist, hides menu entries the user's group may not use, and finally
 * opens the session and shows the maximized main window.
 */
package brimevel;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Image;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;

import nescer.table.enu.TipoEstado;
import nescer.tools.frm.SplashForm;
import nescer.tools.utl.NsrTools;

import brimevel.bns.MenuData;
import brimevel.bns.MenuList;
import brimevel.com.DBM;
import brimevel.ent.Permisos;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoPermiso;
import brimevel.frm.LoginForm;
import brimevel.frm.MainForm;
import brimevel.utl.Tools;

public class StarBusiness {

    public static void main(String[] args) {

        // Must come first: it shows the properties-file choice, and all later steps read the
        // Sesion configuration it loads.
        Sesion.getInstance().setConfiguracion();

        Image image = new ImageIcon(StarBusiness.class.getResource("/img/Splash.jpg")).getImage();
        SplashForm splashFrame = new SplashForm(new DataThread());
        splashFrame.setImage(image, Color.WHITE);
        splashFrame.setVersion("Versión 19.11.071");
        splashFrame.setVisible(true);
        splashFrame.start();

        JFrame.setDefaultLookAndFeelDecorated(true);

        EventQueue.invokeLater(new Runnable() {
            MainForm principal;

            @Override
            public void run() {
                // One EntityManager serves the whole start-up and is closed in the finally block.
                EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
                try {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Nimbus".equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            new ColorUIResource(new Color(110, 150, 185));
                            break;
                        }
                    }

                    // The accepted range is 1 to 10; any other number, such as 0 or 11, shows an
                    // error and exits.
                    if (Sistema.getInstance().getCodigoDB() == null) {
                        Integer codigodb = NsrTools.convertInteger(JOptionPane.showInputDialog("Debe asignar un número para la Base de Datos (1-10)", "1"));
                        if (codigodb > 0 && codigodb < 11) {
                            Sistema.getInstance().setDBSincro(codigodb, 20, 10000000);
                        } else {
                            JOptionPane.showMessageDialog(null, "Número no válido.", "Mensaje", JOptionPane.ERROR_MESSAGE);
                            System.exit(0);
                        }
                    }
                    if (!Sistema.getInstance().isVersion()) {
                        JOptionPane.showMessageDialog(null, "Debe actualizar a una versión mas reciente.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                        System.exit(0);
                    }
                    
                    if (!Sistema.getInstance().isDBUpdate()) {
                        JOptionPane.showMessageDialog(null, "Favor contactarnos a soporte@proveedor.example, es necesario hacer una actualizacion personalizada.", "Mensaje", JOptionPane.INFORMATION_MESSAGE);
                        System.exit(0);
                    }
                    principal = new MainForm();

                    // Both values test bits of the update setting. result1 is its lowest bit.
                    // Since 0x6e is 110, result3 == 110 holds only when every bit of that mask is
                    // set. For example, an update value of 0x6f passes both tests, while 0x2e
                    // gives result3 46 and fails.
                    int result1 = Sesion.getInstance().getConfiguracion().getUpdate() & 0x01;
                    int result3 = Sesion.getInstance().getConfiguracion().getUpdate() & 0x6e;

                    // Both update routines run only on the server; updateInventario receives the
                    // whole update value, not just the bit.
                    if (DBM.isServer() && result3 == 110) {
                        Tools.updateMontoSer();
                    }

                    if (DBM.isServer() && result1 == 1) {
                        Tools.updateInventario(Sesion.getInstance().getConfiguracion().getUpdate());
                    }

                    MenuList mnulist = new MenuList();
                    List<MenuData> datalist = mnulist.getDataList();

                    Query qr = em.createQuery("SELECT u FROM Usuarios u WHERE u.estado = :estado", Usuarios.class);
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());

                    // With no enabled users, login and menu filtering are skipped, usuario stays
                    // null and every entry keeps the visibility MenuList gave it.
                    if (!qr.getResultList().isEmpty()) {
                        LoginForm loguin = new LoginForm(null, true);
                        loguin.setLocationRelativeTo(null);
                        loguin.setVisible(true);

                        // Closing the login without completing it ends the program.
                        if (!loguin.isDone()) {
                            System.exit(0);
                        }
                        loguin.dispose();

                        // Clears the persistence context so that the permission query sees current
                        // rows, not entities cached by earlier queries.
                        em.clear();
                        // Loads the permission names of menu type for the logged-in user's group;
                        // the menu entries are matched against these names.
                        qr = em.createQuery("SELECT p.permiso FROM Permisos p WHERE p.idgrupo = :grupo AND p.tipo = :tipo ORDER BY p.permiso", Permisos.class);
                        qr.setParameter("grupo", Sesion.getInstance().getUsuario().getGrupo());
                        qr.setParameter("tipo", TipoPermiso.MENU.getValue());
                        List<String> permisosList = qr.getResultList();

                        // Entries are scanned in order, and a name containing "mnu" starts a new
                        // group. The previous header becomes visible only if count shows that one
                        // of its entries was permitted. Example: mnuVentas, a permitted entry,
                        // sep, then mnuCompras with no permitted entries shows the first three and
                        // hides mnuCompras.
                        int count = 0;
                        MenuData mnutmp = null;
                        for (MenuData mnudata : datalist) {
                            // Entries of the SesionSB menu are never hidden.
                            if (!mnudata.getMenu().equals("SesionSB")) {
                                mnudata.setVisible(false);
                                if (mnudata.getName().contains("mnu")) {
                                    if (mnutmp != null && count > 0) {
                                        mnutmp.setVisible(true);
                                    }
                                    mnutmp = mnudata;
                                    count = 0;
                                }
                                if (permisosList.contains(mnudata.getName())) {
                                    mnudata.setVisible(true);
                                    count++;
                                } else if (mnudata.getName().equals("sep")) {
                                    mnudata.setVisible(true);
                                }
                            }
                        }
                        // The loop only shows a header when the next one starts, so the last group
                        // is handled here.
                        if (mnutmp != null && count > 0) {
                            mnutmp.setVisible(true);
                        }
                    }

                    principal.configurarMenu(datalist);

                    iniciarSesion();
                } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                    Logger.getLogger(StarBusiness.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    em.close();
                }
            }

            // Ends the program when DatosSesion refuses the session, after deleteSesion has
            // written any closing record. Otherwise it logs the start and shows the main window
            // titled with the configuration name, the company and the user.
            private void iniciarSesion() {
                String titNombre = Sistema.getInstance().getNombreEmpresa();
                String nombrepc = "";
                try {
                    nombrepc = InetAddress.getLocalHost().getHostName();

                } catch (UnknownHostException ex) {
                    // After this message nombrepc stays empty, so DatosSesion returns false and
                    // the program exits.
                    JOptionPane.showMessageDialog(null, "No se puede obtener el nombre de la Computadora.", "Mensaje", JOptionPane.ERROR_MESSAGE);
                }

                if (!Sesion.getInstance().DatosSesion(nombrepc)) {
                    Sesion.getInstance().deleteSesion();
                    System.exit(0);
                }
                String usuario = "";
                if (Sesion.getInstance().getUsuario() != null) {
                    usuario = "     " + Sesion.getInstance().getUsuario().getUsuario();
                }
                Tools.guardarBitacora(null, null, "Inicio de Sesión");
                principal.setExtendedState(javax.swing.JFrame.MAXIMIZED_BOTH);
                principal.setTitle(Sesion.getInstance().getFileName() + "     " + titNombre + usuario);
                principal.setVisible(true);
            }

            // Drops the vw_prodalmacen and vw_inventario views, if present, in one transaction and
            // closes its own EntityManager.
            private void createView() {
                EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
                em.getTransaction().begin();
                Query qr = em.createNativeQuery("DROP VIEW IF EXISTS vw_prodalmacen");
                qr.executeUpdate();
                qr = em.createNativeQuery("DROP VIEW IF EXISTS vw_inventario");
                qr.executeUpdate();
                em.getTransaction().commit();
                em.close();
            }
        });
    }
}
