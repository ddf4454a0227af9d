/*
 * Hosts the application's InternalForm windows on a desktop pane and sends toolbar buttons and
 * window-wide shortcut keys to whichever form is selected. The menu bar is built from a list of
 * MenuData. Each menu click calls abrir with the entry name, which builds the matching form and
 * its table models. abrir then passes the form to mostrar, which adds it to the desktop and
 * selects it, so the new form at once receives the toolbar commands. The session entries back up
 * and restore the database by running the mysql and mysqldump client tools, and closing the window
 * ends the session and the program.
 */
package brimevel.frm;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableCellEditor;

import nescer.table.enu.TipoEstado;
import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicComboModel;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanModel;
import nescer.table.spn.SpanTable;
import nescer.tools.utl.NsrTools;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.bns.MenuData;
import brimevel.com.Configuracion;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Articulos;
import brimevel.ent.Bancos;
import brimevel.ent.Cajas;
import brimevel.ent.Categorias;
import brimevel.ent.Clientes;
import brimevel.ent.Comisiones;
import brimevel.ent.Costos;
import brimevel.ent.Derivados;
import brimevel.ent.DetalleComision;
import brimevel.ent.Documentos;
import brimevel.ent.Empresas;
import brimevel.ent.Entidades;
import brimevel.ent.Familias;
import brimevel.ent.Gastos;
import brimevel.ent.GrupoUsuarios;
import brimevel.ent.Insumos;
import brimevel.ent.Marcas;
import brimevel.ent.Monedas;
import brimevel.ent.MovBanco;
import brimevel.ent.MovCaja;
import brimevel.ent.NotasCreditoC;
import brimevel.ent.NotasCreditoP;
import brimevel.ent.NotasDebitoC;
import brimevel.ent.NotasDebitoP;
import brimevel.ent.Precios;
import brimevel.ent.Productos;
import brimevel.ent.Proveedores;
import brimevel.ent.Resoluciones;
import brimevel.ent.Servicios;
import brimevel.ent.SubProductos;
import brimevel.ent.Terminales;
import brimevel.ent.TiposClientes;
import brimevel.ent.Traspasos;
import brimevel.ent.Unidades;
import brimevel.ent.UnidadesEntrega;
import brimevel.ent.Vendedores;
import brimevel.enu.TipoDespacho;
import brimevel.enu.TipoGrupo;
import brimevel.enu.TipoOperacion;
import brimevel.enu.TipoPago;
import brimevel.imp.ExportForm;
import brimevel.imp.ImportForm;
import brimevel.rpt.MovSerieTM;
import brimevel.spm.NotasCliSpanModel;
import brimevel.spm.NotasProSpanModel;
import brimevel.spm.PropiedadesSpanModel;
import brimevel.spm.ReadArticuloSpanModel;
import brimevel.spm.UsuarioSpanModel;
import brimevel.tbm.ArticulosTableModel;
import brimevel.tbm.AsignacionCajasTableModel;
import brimevel.tbm.AsignacionClientesTableModel;
import brimevel.tbm.AsignacionCostosTableModel;
import brimevel.tbm.AsignacionDocsTableModel;
import brimevel.tbm.AsignacionPreciosTableModel;
import brimevel.tbm.CuentasCTableModel;
import brimevel.tbm.CuentasPTableModel;
import brimevel.tbm.DatosClientesTableModel;
import brimevel.tbm.DatosVariosTableModel;
import brimevel.tbm.DepartamentosTableModel;
import brimevel.tbm.DerivadosTableModel;
import brimevel.tbm.FechasVenTableModel;
import brimevel.tbm.ImpresorasTableModel;
import brimevel.tbm.MunicipiosTableModel;
import brimevel.tbm.PermisosGrupoTableModel;
import brimevel.tbm.PermisosRepTableModel;
import brimevel.tbm.ReadAlmacenesTableModel;
import brimevel.tbm.ReadProductosTableModel;
import brimevel.tbm.ReadUsuariosTableModel;
import brimevel.tbm.ReadVendedoresTableModel;
import brimevel.tbm.ResolucionesTableModel;
import brimevel.tbm.SearchClientesTableModel;
import brimevel.tbm.ServiciosTableModel;
import brimevel.tbm.UsuariosDocsTableModel;
import brimevel.tbm.UsuariosTableModel;
import brimevel.utl.Tools;

/**
 * The main window: a desktop for the InternalForms, the menu bar built from MenuList and a toolbar
 * whose buttons and keys go to the selected form.
 */
public class MainForm extends javax.swing.JFrame
{
    //<editor-fold defaultstate="collapsed" desc="Variable Declarations">
    private JDesktopPane desktopPane;
    /**
     * Holds the buttons created by agregarBoton; it is not floatable, so it stays at the top of
     * the frame.
     */
    private JToolBar toolBar;
    //</editor-fold>

    public MainForm()
    {
        initComponents();
        // The icon is loaded from the classpath, so the image must be packaged under /img for the
        // window to open.
        setIconImage(new ImageIcon(getClass().getResource("/img/StarBusiness.png")).getImage());
    }

    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {//GEN-BEGIN:initComponents
        this.desktopPane = new JDesktopPane();
        this.toolBar = new JToolBar();

        // With DO_NOTHING_ON_CLOSE the close box only fires windowClosing, which leads to
        // cerrarSesion; the session is recorded as closed before the program exits, instead of the
        // frame just being hidden.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                MainForm.this.formWindowClosing(evt);
            }
        });
        // The toolbar goes north and the desktop takes the rest of the frame.
        getContentPane().setLayout(new BorderLayout());

        this.toolBar.setFloatable(false);
        // The command is the method or evento key the selected form receives.
        agregarBoton("Nuevo", "NUEVO", KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
        agregarBoton("Guardar", "GUARDAR", KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK));
        agregarBoton("Cancelar", "CANCELAR", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
        // Anular uses Ctrl+D and Eliminar uses Ctrl+Shift+D; input maps tell keystrokes apart by
        // their modifiers, so the two do not clash.
        agregarBoton("Anular", "ANULAR", KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));
        this.toolBar.addSeparator();
        agregarBoton("Cargar", "CARGAR", KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        agregarBoton("Editar", "EDITAR", KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        agregarBoton("Imprimir", "IMPRIMIR", KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
        agregarBoton("Buscar", "BUSQUEDA", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
        agregarBoton("Importar", "IMPORTAR", KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
        agregarBoton("Eliminar", "ELIMINAR", KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        agregarBoton("Configurar", "CONFIGURAR", KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
        // F5 has no modifier, and its command "F5" is not one of the four named cases in ejecutar,
        // so it reaches the form through evento.
        agregarBoton("Actualizar", "F5", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        getContentPane().add(this.toolBar, BorderLayout.NORTH);
        getContentPane().add(this.desktopPane, BorderLayout.CENTER);

        // Starts empty and is replaced by configurarMenu once the menu list is known.
        setJMenuBar(new JMenuBar());
        // 1024 by 700 pixels, centered on the screen because the location is relative to null.
        setSize(1024, 700);
        setLocationRelativeTo(null);
    }//GEN-END:initComponents
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Eventos">
    private void formWindowClosing(WindowEvent evt)
    {//GEN-FIRST:event_formWindowClosing
        // cerrarSesion ends the JVM, so closing the window asks for no confirmation.
        cerrarSesion();
    }//GEN-LAST:event_formWindowClosing
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodos">
    /*************************** Metodos ***************************/
    /**
     * A toolbar button and a key of the whole window for the same command.
     */
    private void agregarBoton(String texto, final String orden, KeyStroke tecla)
    {
        // One action object serves both the button and the key binding, so both run ejecutar with
        // the same command.
        AbstractAction accion = new AbstractAction(texto) {
            public void actionPerformed(ActionEvent evt) {
                ejecutar(orden);
            }
        };
        JButton boton = toolBar.add(accion);
        // A non-focusable button leaves keyboard focus where it was, for example in a field of the
        // selected form, when it is clicked.
        boton.setFocusable(false);
        // WHEN_IN_FOCUSED_WINDOW makes the key work whichever component inside the frame has
        // focus; the command string is both the input-map value and the action-map key that link
        // the key to the action.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(tecla, orden);
        getRootPane().getActionMap().put(orden, accion);
    }

    /**
     * Sends the command to the selected form: NUEVO, GUARDAR, CANCELAR and ANULAR call its methods,
     * anything else goes to evento.
     */
    public void ejecutar(String orden)
    {
        // A null selection fails instanceof too, so with no form open, or with a frame that is not
        // an InternalForm selected, the command is ignored.
        if (!(desktopPane.getSelectedFrame() instanceof InternalForm)) {
            return;
        }
        InternalForm form = (InternalForm) desktopPane.getSelectedFrame();
        // Example: "IMPRIMIR" matches no case and arrives as form.evento("IMPRIMIR"), while
        // "ANULAR" calls eliminar.
        switch (orden) {
            case "NUEVO" -> form.nuevo();
            case "GUARDAR" -> form.guardar();
            case "CANCELAR" -> form.cancelar();
            case "ANULAR" -> form.eliminar();
            default -> form.evento(orden);
        }
    }

    /**
     * Builds the menu bar in the list's order: a menu per group, "sep" as a separator and each
     * "mnu" entry a sub-menu holding the entries after it. Hidden entries are left out, and so are
     * the entries of a hidden sub-menu and a group with nothing to show.
     */
    public void configurarMenu(List<MenuData> datalist)
    {
        // Each call builds a new bar, so calling it again replaces the whole menu.
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = null;
        JMenu submenu = null;
        boolean separar = false;
        for (MenuData mnudata : datalist) {
            // A new group starts whenever the group name differs from the previous entry's, so the
            // entries of a group must be consecutive; a name that appears again after another
            // group gets a second menu.
            if (menu == null || !mnudata.getMenu().equals(menu.getName())) {
                // The group "SesionSB" is shown with the label "Sesión"; the name kept by setName
                // stays "SesionSB" for the comparison above.
                menu = new JMenu(mnudata.getMenu().equals("SesionSB") ? "Sesión" : mnudata.getMenu());
                menu.setName(mnudata.getMenu());
                // Both resets keep a sub-menu or a pending separator from carrying over into the
                // next group.
                submenu = null;
                separar = false;
            }
            if (mnudata.getName().equals("sep")) {
                // Only a visible "sep" sets the pending flag, and a hidden one leaves it as it
                // was, so several separators in a row produce at most one.
                separar = separar || mnudata.isVisible();
                continue;
            }
            JMenuItem item;
            // Once a sub-menu has started, every later entry of the group goes into it until
            // another "mnu" entry or a new group, so a group's own entries must come before its
            // first sub-menu.
            JMenu destino = submenu != null ? submenu : menu;
            if (mnudata.getName().startsWith("mnu")) {
                // A hidden sub-menu still takes the entries after it, and none of them shows.
                submenu = new JMenu(mnudata.getText());
                item = submenu;
                // The sub-menu itself is placed in the group menu, so sub-menus are never nested.
                destino = menu;
            } else {
                item = new JMenuItem(mnudata.getText());
                // Name and text are copied into final locals so the listener opens this entry's
                // form when clicked.
                final String name = mnudata.getName();
                final String text = mnudata.getText();
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        abrir(name, text);
                    }
                });
            }
            // A hidden entry is skipped only after a hidden "mnu" has become the current sub-menu,
            // which is why the entries after it land in a menu that is never attached.
            if (!mnudata.isVisible()) {
                continue;
            }
            item.setName(mnudata.getName());
            // A separator is added only when the target already holds something, so no menu starts
            // with one; for example "sep" as the first entry of a group is dropped.
            if (separar && destino.getMenuComponentCount() > 0) {
                destino.addSeparator();
            }
            // The pending separator is spent by the first visible item, whether or not it was
            // drawn.
            separar = false;
            destino.add(item);
            // The group joins the bar with its first item that really shows: one placed directly
            // in it, or one in a sub-menu already attached, which then has a popup parent. For
            // example, a group holding only a hidden sub-menu and its entries never appears. The
            // getParent check on the menu keeps it from being added twice.
            if (menu.getParent() == null && (destino == menu || destino.getParent() != null)) {
                menuBar.add(menu);
            }
        }
        // revalidate lays out the replaced bar so the new menus appear without resizing the frame.
        setJMenuBar(menuBar);
        menuBar.revalidate();
    }

    /**
     * Opens what serves the menu entry with that name.
     */
    public void abrir(String name, String texto)
    {
        // Each case opens or runs the tool for one menu name; a name not listed falls to default
        // and does nothing.
        switch (name) {
            // SESIÓN
            case "btnImpresora" -> abrirImpresoras(texto);
            case "btnUsuario" -> {
                // Without a logged-in user there is nothing to show, so a message is shown
                // instead.
                if (Sesion.getInstance().getUsuario() != null) {
                    abrirSpan(texto, new UsuarioSpanModel(Sesion.getInstance().getUsuario()));
                } else {
                    JOptionPane.showMessageDialog(this, "No hay un usuario en la sesión.", texto, JOptionPane.INFORMATION_MESSAGE);
                }
            }
            case "btnAcerca" -> JOptionPane.showMessageDialog(this, "StarBusiness\nVersión " + Sistema.VERSION, texto, JOptionPane.INFORMATION_MESSAGE);
            case "btnSalir" -> cerrarSesion();
            // PRODUCTOS
            case "btnFamilias" -> abrirTabla(Sistema.getInstance().getFamiliaDescrip(), entidad(Familias.class));
            case "btnMarcas" -> abrirTabla(texto, entidad(Marcas.class));
            case "btnCategorias" -> abrirTabla(Sistema.getInstance().getCategoriaDescrip(), entidad(Categorias.class));
            case "btnUnidades" -> abrirTabla(texto, entidad(Unidades.class));
            case "btnPrecios" -> abrirTabla(texto, entidad(Precios.class));
            case "btnCostos" -> abrirTabla(texto, entidad(Costos.class));
            case "btnArticulos" -> abrirProductos(texto, new ArticulosTableModel(), Articulos.class);
            case "btnDerivados" -> abrirProductos(texto, new DerivadosTableModel(), Derivados.class);
            case "btnServicios" -> {
                // Services show no cost or estado, which the entity needs: new ones start at 0, enabled.
                ServiciosTableModel servicios = new ServiciosTableModel();
                servicios.setParameterField("costo", 0d);
                servicios.setParameterField("estado", TipoEstado.HABILITADO.getValue());
                abrirProductos(texto, servicios, Servicios.class);
            }
            case "btnInsumos" -> abrirTabla(texto, entidad(Insumos.class));
            case "btnSubProductos" -> abrirTabla(texto, entidad(SubProductos.class));
            case "btnCombos" -> {
                CombosForm combos = new CombosForm();
                combos.cargarDatos();
                combos.setComboBox(1, Familias.class, "Familia");
                combos.setComboBox(1, TipoEstado.class, "Estado");
                combos.setComboBox(2, Precios.class, "Descripción");
                combos.setComboBox(3, Productos.class, "Descripción");
                mostrar(combos, texto);
            }
            // Products with their cost assignments, linked by idproducto; abrirTabla returns the
            // form, so the Costos combo for the Descripción column is set up in the same chain.
            case "btnAsgCostos" -> abrirTabla(texto, new ReadProductosTableModel(Productos.class), new AsignacionCostosTableModel(), "idproducto", "idproducto").setComboBox(2, Costos.class, "Descripción");
            // ALMACENES
            case "btnAlmacenes" -> abrirTabla(texto, entidad(Almacenes.class));
            case "btnUnidadesE" -> abrirTabla(texto, entidad(UnidadesEntrega.class));
            case "btnEntrada" -> mostrar(new OperacionesForm(TipoOperacion.ENTRADA), texto);
            case "btnSalida" -> mostrar(new OperacionesForm(TipoOperacion.SALIDA), texto);
            case "btnTraspasos" -> mostrar(new OperacionesForm(Traspasos.class), texto);
            case "btnConciliacion" -> mostrar(new OperacionesForm(TipoOperacion.CONCILIACION), texto);
            case "btnProduccion" -> mostrar(new ProduccionForm(), texto);
            // The configured dispatch type chooses the form: RUTEROS opens EntregasForm, and any
            // other value opens DespachoForm.
            case "btnDespacho" -> mostrar(Sistema.getInstance().getDespacho() == TipoDespacho.RUTEROS ? new EntregasForm() : new DespachoForm(), texto);
            case "btnFechasVen" -> abrirTabla(texto, new FechasVenTableModel());
            // PROVEEDORES
            case "btnProveedores" -> abrirTabla(texto, entidad(Proveedores.class));
            case "btnCompras" -> mostrar(new ComprasForm(), texto);
            case "btnCuentasCr1" -> mostrar(new CuentasForm(new CuentasPTableModel()), texto);
            case "btnNotasC2" -> abrirSpan(texto, new NotasProSpanModel(NotasCreditoP.class));
            case "btnNotasD2" -> abrirSpan(texto, new NotasProSpanModel(NotasDebitoP.class));
            // CLIENTES
            case "btnTiposC" -> abrirTabla(texto, entidad(TiposClientes.class));
            // Clients with their extra data linked by idcliente; the Dato combo lists only enabled
            // DatosVarios of the clients group, in their orden.
            case "btnClientes" -> abrirTabla(texto, entidad(Clientes.class), new DatosClientesTableModel(), "idcliente", "idcliente")
                    .setComboBox(2, lista("SELECT d FROM DatosVarios d WHERE d.grupo = :grupo AND d.estado = :estado ORDER BY d.orden",
                            "grupo", TipoGrupo.CLIENTES.getValue(), "estado", TipoEstado.HABILITADO.getValue()), "Dato");
            // Vendors with their client assignments linked by idvendedor; clients are chosen
            // through a search on their Nombre column rather than a combo.
            case "btnAsgClientes" -> abrirTabla(texto, new ReadVendedoresTableModel(), new AsignacionClientesTableModel(), "idvendedor", "idvendedor")
                    .setBusqueda(2, new SearchClientesTableModel(), 1, "Nombre");
            case "btnVentas" -> mostrar(new VentasForm(), texto);
            case "btnCuentasCr2" -> mostrar(new CuentasForm(new CuentasCTableModel()), texto);
            case "btnDevolucion2" -> mostrar(new DevolucionesForm(), texto);
            case "btnNotasC1" -> abrirSpan(texto, new NotasCliSpanModel(NotasCreditoC.class));
            case "btnNotasD1" -> abrirSpan(texto, new NotasCliSpanModel(NotasDebitoC.class));
            case "btnOrdenS" -> mostrar(new OrdenesForm(), texto);
            case "btnPedidos" -> mostrar(new PedidosForm(), texto);
            // CAJAS
            case "btnCajas" -> abrirTabla(texto, entidad(Cajas.class));
            case "btnAsgCajas" -> {
                // Warehouses with their cash-box assignments linked by idalmacen; each assignment
                // picks a Caja and a Terminal.
                TablaForm form = abrirTabla(texto, new ReadAlmacenesTableModel(), new AsignacionCajasTableModel(), "idalmacen", "idalmacen");
                form.setComboBox(2, Cajas.class, "Caja");
                form.setComboBox(2, Terminales.class, "Terminal");
            }
            case "btnAsgDocs" -> {
                TablaForm form = abrirTabla(texto, new AsignacionDocsTableModel(Documentos.class));
                // The model lists documents of that exact class, without resolutions.
                form.setComboBox(1, lista("SELECT d FROM Documentos d WHERE TYPE(d) = :type ORDER BY d.descripcion", "type", Documentos.class), "Documento");
                form.setComboBox(1, Cajas.class, "Caja");
                form.setComboBox(1, Almacenes.class, "Almacen");
            }
            case "btnCaja" -> mostrar(new CajaVentaForm(), texto);
            // Cash-box and bank movements share OperacionCajaForm; the entity class and the
            // payment type tell it which kind of movement it records.
            case "btnIngresos1" -> mostrar(new OperacionCajaForm(MovCaja.class, TipoPago.INGRESO), texto);
            case "btnEgresos1" -> mostrar(new OperacionCajaForm(MovCaja.class, TipoPago.EGRESO), texto);
            case "btnCorte" -> mostrar(new CorteForm(), texto);
            // BANCOS
            case "btnBancos" -> abrirTabla(texto, entidad(Entidades.class));
            case "btnCuentasBc" -> abrirTabla(texto, entidad(Bancos.class));
            case "btnIngresos2" -> mostrar(new OperacionCajaForm(MovBanco.class, TipoPago.INGRESO), texto);
            case "btnEgresos2" -> mostrar(new OperacionCajaForm(MovBanco.class, TipoPago.EGRESO), texto);
            case "btnConciliacionBc" -> mostrar(new ConciliacionForm(), texto);
            // SISTEMA
            case "btnPropiedades" -> abrirSpan(texto, new PropiedadesSpanModel());
            // Groups and their permissions open as a master and detail, with null for both key
            // fields where the other master-detail tables name them.
            case "btnGrupos" -> abrirTabla(texto, entidad(GrupoUsuarios.class), new PermisosGrupoTableModel(), null, null);
            case "btnPermisos1" -> abrirTabla(texto, entidad(GrupoUsuarios.class), new PermisosRepTableModel(), null, null);
            case "btnUsuarios" -> abrirTabla(texto, new UsuariosTableModel()).setComboBox(1, GrupoUsuarios.class, "Grupo");
            case "btnBackup" -> copiaSeguridad(texto);
            case "btnRestore" -> restaurarCopia(texto);
            case "btnImportar" -> mostrar(new ImportForm(), texto);
            case "btnExportar" -> mostrar(new ExportForm(), texto);
            case "btnSincro" -> sincronizacion(texto);
            case "btnEmpresas" -> abrirTabla(texto, entidad(Empresas.class));
            case "btnDocumentos" -> abrirTabla(texto, entidad(Documentos.class));
            case "btnTerminales" -> abrirTabla(texto, entidad(Terminales.class));
            case "btnDatosVarios" -> abrirTabla(texto, new DatosVariosTableModel());
            case "btnGastos" -> abrirTabla(texto, entidad(Gastos.class));
            case "btnVendedores" -> abrirTabla(texto, entidad(Vendedores.class));
            case "btnComisiones" -> abrirTabla(texto, entidad(Comisiones.class), entidad(DetalleComision.class), "idcomision", "idcomision");
            // Departments and municipalities are linked through different fields: the master's
            // idlocalidad and the detail's idraiz.
            case "btnLocalidades" -> abrirTabla(texto, new DepartamentosTableModel(), new MunicipiosTableModel(), "idlocalidad", "idraiz");
            case "btnAsgUsuDocs" -> abrirTabla(texto, new ReadUsuariosTableModel(), new UsuariosDocsTableModel(), "idusuario", "idusuario").setComboBox(2, Documentos.class, "Documento");
            case "btnMonedas" -> abrirTabla(texto, entidad(Monedas.class));
            case "btnResoluciones" -> {
                // The model never edits the Documento of a resolution: new ones are invoices.
                ResolucionesTableModel resoluciones = new ResolucionesTableModel();
                resoluciones.setParameterField("descripcion", "Factura");
                abrirTabla(texto, resoluciones).setComboBox(1, TipoEstado.class, "Estado");
            }
            case "btnAsgRes" -> {
                TablaForm form = abrirTabla(texto, new AsignacionDocsTableModel(Resoluciones.class));
                form.setComboBox(1, Resoluciones.class, "Documento");
                form.setComboBox(1, Cajas.class, "Caja");
            }
            case "btnReportes" -> mostrar(new ReportesForm(), texto);
            case "btnInformes" -> mostrar(new InformesForm(), texto);
            case "btnSeries" -> mostrar(new HistorialSerieForm(), texto);
            default -> {
            }
        }
    }

    /**
     * Each call builds a new model on DBM's database manager, so no two forms share one.
     */
    private DynamicTableModel entidad(Class eClass)
    {
        return new DynamicTableModel(eClass, DBM.getDataBaseManager());
    }

    private TablaForm abrirTabla(String titulo, DynamicTableModel modelo)
    {
        // The form is shown before it is returned, so callers add their combos and searches to a
        // form that is already on the desktop.
        TablaForm form = new TablaForm(titulo, modelo);
        mostrar(form, titulo);
        return form;
    }

    /**
     * idRoot is the master's key field and idFilter the detail's field that refers to the master.
     */
    private TablaForm abrirTabla(String titulo, DynamicTableModel maestro, DynamicTableModel detalle, String idRoot, String idFilter)
    {
        TablaForm form = new TablaForm(titulo, maestro, detalle, idRoot, idFilter);
        mostrar(form, titulo);
        return form;
    }

    /**
     * Products of one class with their prices. Family, brand and category are searched by their
     * description, and a name not found is offered as a new one; a derived product searches its
     * base article.
     */
    private void abrirProductos(String titulo, DynamicTableModel modelo, Class dClass)
    {
        // The master is the product model passed in, and its detail is the price assignment for
        // the same class, linked by idproducto.
        TablaForm form = abrirTabla(titulo, modelo, new AsignacionPreciosTableModel(dClass), "idproducto", "idproducto");
        // Example: Articulos gets searches for family, brand and category plus the Unidad and
        // Estado combos; Derivados gets the base-article search plus Unidad and Estado; Servicios
        // gets only the family search. Every class gets the Precios combo.
        if (dClass == Derivados.class) {
            form.setBusqueda(1, busqueda(Articulos.class), 2, "Producto Base");
        } else {
            form.setBusqueda(1, busqueda(Familias.class), 2, Sistema.getInstance().getFamiliaDescrip());
        }
        if (dClass == Articulos.class) {
            form.setBusqueda(1, busqueda(Marcas.class), 2, "Marca");
            form.setBusqueda(1, busqueda(Categorias.class), 2, Sistema.getInstance().getCategoriaDescrip());
        }
        if (dClass != Servicios.class) {
            form.setComboBox(1, Unidades.class, "Unidad Medida");
            form.setComboBox(1, TipoEstado.class, "Estado");
        }
        form.setComboBox(2, Precios.class, "Descripción");
    }

    private ListTableModel busqueda(Class eClass)
    {
        // Search lists read from the same database manager as the table models.
        return new ListTableModel(eClass, DBM.getDataBaseManager());
    }

    /**
     * The rows of the query for a combo; its parameters come as name, value pairs.
     */
    private ComboBoxModel lista(String jpql, Object... parametros)
    {
        // A new EntityManager is made for each combo and is closed in finally once the combo model
        // has been built, or when building it fails.
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery(jpql);
            // The arguments are read two at a time, so their count must be even; for example
            // ("type", Documentos.class) sets one parameter, and a count of three would throw
            // ArrayIndexOutOfBoundsException on the missing value.
            for (int i = 0; i < parametros.length; i += 2) {
                qr.setParameter((String) parametros[i], parametros[i + 1]);
            }
            return new DynamicComboModel(qr);
        } finally {
            em.close();
        }
    }

    private void abrirSpan(String titulo, SpanModel modelo)
    {
        mostrar(new SpanForm(titulo, modelo), titulo);
    }

    /**
     * The printer documents take a Documentos, a .jasper or .xdco file and a PrinterJob chosen in
     * the print dialog, which also gives the copies.
     */
    private void abrirImpresoras(String titulo)
    {
        TablaForm form = new TablaForm(titulo, new ImpresorasTableModel());
        form.setComboBox(1, Documentos.class, "Documento");
        // The Doco column opens a file chooser in the folder of the current path; a null value, or
        // a bare name with no parent folder, starts the chooser in its default directory.
        form.setEditor(1, new DialogoCellEditor() {
            Object elegir(Object valor) {
                JFileChooser chooser = new JFileChooser(valor != null ? new File(valor.toString()).getParentFile() : null);
                chooser.setFileFilter(new FileNameExtensionFilter("Documentos (*.jasper, *.xdco)", "jasper", "xdco"));
                // Cancelling the chooser returns null, which makes DialogoCellEditor cancel the
                // edit and keep the old path.
                return chooser.showOpenDialog(MainForm.this) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
            }
        }, "Doco");
        form.setEditor(1, new DialogoCellEditor() {
            Object elegir(Object valor) {
                PrinterJob pj = PrinterJob.getPrinterJob();
                // The PrinterJob object itself becomes the cell value, carrying the printer and
                // copies chosen in the dialog; cancelling the dialog returns null and leaves the
                // cell unchanged.
                return pj.printDialog() ? pj : null;
            }
        }, "Impresora");
        mostrar(form, titulo);
    }

    /**
     * Adds the form to the desktop and selects it. A form without a title takes the menu text.
     */
    private void mostrar(InternalForm form, String titulo)
    {
        // A title the form set itself is kept; only a null or empty one is replaced by the menu
        // text.
        if (form.getTitle() == null || form.getTitle().isEmpty()) {
            form.setTitle(titulo);
        }
        form.setClosable(true);
        desktopPane.add(form);
        form.setVisible(true);
        try {
            // Selecting the form makes it the target of ejecutar; if the selection is vetoed, the
            // form stays open but unselected, and the exception is only logged.
            form.setSelected(true);
        } catch (PropertyVetoException ex) {
            Logger.getLogger(MainForm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public JDesktopPane getDesktopPane()
    {
        return desktopPane;
    }

    /**
     * Writes the closing record of the session and of the bitácora, then ends the program.
     */
    public void cerrarSesion()
    {
        // The session is deleted and the closing entry is written before System.exit, because
        // nothing runs after the exit; an exception in either step returns before it.
        Sesion.getInstance().deleteSesion();
        Tools.guardarBitacora(null, null, "Cierre de Sesión");
        System.exit(0);
    }

    /**
     * A client tool of the database, in the configured folder when there is one.
     */
    private String getComando(String nombre)
    {
        String path = Sesion.getInstance().getConfiguracion().getDBMPath();
        // With no folder configured, the bare name is left for the operating system to find on its
        // search path.
        if (path != null && !path.isEmpty()) {
            return new File(path, nombre).getPath();
        }
        return nombre;
    }

    /**
     * Runs the tool with DBM's user and password; the password goes in the environment, not in
     * the command line. An error shows the tool's output and returns false.
     */
    private boolean ejecutarComando(ProcessBuilder pb, String titulo)
    {
        Configuracion config = Sesion.getInstance().getConfiguracion();
        List<String> comando = pb.command();
        // pb.command() is the builder's own list, so this inserts the connection options right
        // after the program name; for example [mysqldump, --result-file=f, db] becomes [mysqldump,
        // -h, host, -P, port, -u, user, --result-file=f, db].
        comando.addAll(1, List.of("-h", config.getHost(), "-P", config.getPort(), "-u", DBM.getUser()));
        // MYSQL_PWD is an environment variable that the mysql client tools read as the password.
        pb.environment().put("MYSQL_PWD", DBM.getPass());
        // Merging the error stream into the output lets one read capture the tool's error messages
        // for the dialog.
        pb.redirectErrorStream(true);
        String salida;
        int resultado;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            Process proceso = pb.start();
            // The output is read to its end before waitFor, so the tool never stalls on a full
            // pipe; the event thread waits meanwhile, which is why the wait cursor is set.
            salida = new String(proceso.getInputStream().readAllBytes());
            resultado = proceso.waitFor();
        } catch (IOException | InterruptedException ex) {
            salida = ex.getMessage();
            // -1 marks a tool that failed to start or a wait that was interrupted, and the
            // exception message is shown in place of the output.
            resultado = -1;
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
        // Any non-zero exit code counts as failure and shows the collected output.
        if (resultado != 0) {
            JOptionPane.showMessageDialog(this, "No se pudo completar la operación.\n" + salida, titulo, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Dumps the database into a new file of the backup folder, named by database, date and time.
     */
    private void copiaSeguridad(String titulo)
    {
        File carpeta = new File(Sesion.getInstance().getBackupPath());
        // mkdirs creates the backup folder and any missing parents; it does nothing when the
        // folder already exists.
        carpeta.mkdirs();
        String database = Sesion.getInstance().getConfiguracion().getDataBase();
        // The name follows the pattern database_yyyyMMdd_HHmmss.sql, so backups taken in different
        // seconds get different files.
        File archivo = new File(carpeta, database + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".sql");
        // --result-file makes mysqldump write the file itself, so the dump never passes through
        // this process's output stream.
        ProcessBuilder pb = new ProcessBuilder(getComando("mysqldump"), "--result-file=" + archivo.getPath(), database);
        if (ejecutarComando(pb, titulo)) {
            JOptionPane.showMessageDialog(this, "Copia guardada en " + archivo.getPath(), titulo, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Loads a copy chosen from the backup folder into the database and drops the cached entities.
     */
    private void restaurarCopia(String titulo)
    {
        JFileChooser chooser = new JFileChooser(Sesion.getInstance().getBackupPath());
        chooser.setDialogTitle(titulo);
        chooser.setFileFilter(new FileNameExtensionFilter("Copia de Seguridad (*.sql)", "sql"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        ProcessBuilder pb = new ProcessBuilder(getComando("mysql"), Sesion.getInstance().getConfiguracion().getDataBase());
        // The chosen file is fed to the mysql client as standard input and run against the
        // configured database.
        pb.redirectInput(chooser.getSelectedFile());
        if (ejecutarComando(pb, titulo)) {
            // Evicting the second-level cache stops JPA from serving entities read before the
            // restore.
            DBM.getEntityManagerFactory().getCache().evictAll();
            JOptionPane.showMessageDialog(this, "Copia restaurada.", titulo, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Shows the database code and the maxima of terminals and records, and stores them through
     * Sistema.setDBSincro. The code takes the values the start accepts, 1 to 10.
     */
    private void sincronizacion(String titulo)
    {
        // The fields start with the current values, so accepting the dialog unchanged stores them
        // again.
        JTextField txtCodigo = new JTextField(String.valueOf(Sistema.getInstance().getCodigoDB()));
        JTextField txtMaxTer = new JTextField(String.valueOf(Sistema.getInstance().getMaxTer()));
        JTextField txtMaxReg = new JTextField(String.valueOf(Sistema.getInstance().getMaxReg()));
        JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
        panel.add(new JLabel("Número de Base de Datos (1-10):"));
        panel.add(txtCodigo);
        panel.add(new JLabel("Máximo de Terminales:"));
        panel.add(txtMaxTer);
        panel.add(new JLabel("Máximo de Registros:"));
        panel.add(txtMaxReg);
        if (JOptionPane.showConfirmDialog(this, panel, titulo, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        Integer codigodb = NsrTools.convertInteger(txtCodigo.getText());
        Integer maxter = NsrTools.convertInteger(txtMaxTer.getText());
        Integer maxreg = NsrTools.convertInteger(txtMaxReg.getText());
        // All three values must pass: the code must lie from 1 to 10 and both maxima must be above
        // 0; for example a code of 11 or a maximum of 0 shows the error and stores nothing.
        if (codigodb > 0 && codigodb < 11 && maxter > 0 && maxreg > 0) {
            Sistema.getInstance().setDBSincro(codigodb, maxter, maxreg);
        } else {
            JOptionPane.showMessageDialog(this, "Número no válido.", titulo, JOptionPane.ERROR_MESSAGE);
        }
    }
    //</editor-fold>

    /**
     * A cell editor that opens a dialog when editing starts; its choice is the new value, and no
     * choice cancels the edit.
     */
    private abstract static class DialogoCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        /**
         * Shows the current value in the cell while the dialog is open.
         */
        private final JLabel lblValor = new JLabel();
        /**
         * The choice from the last dialog, returned by getCellEditorValue when the table commits.
         */
        private Object valor;

        /**
         * Subclasses open their dialog here and return the new value, or null to cancel.
         */
        abstract Object elegir(Object actual);

        public Component getTableCellEditorComponent(JTable table, final Object value, boolean isSelected, int row, int column)
        {
            lblValor.setText(value != null ? value.toString() : "");
            // The dialog is opened later on the event thread so the table has installed this
            // editor first; stopCellEditing then commits valor and cancelCellEditing restores the
            // old value.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    valor = elegir(value);
                    if (valor != null) {
                        stopCellEditing();
                    } else {
                        cancelCellEditing();
                    }
                }
            });
            return lblValor;
        }

        public Object getCellEditorValue()
        {
            return valor;
        }
    }

    /**
     * History of a serial number: the article it belongs to and each operation that moved it.
     */
    private static class HistorialSerieForm extends InternalForm
    {
        private final MovSerieTM modeloSerie = new MovSerieTM();
        private final ReadArticuloSpanModel modeloArticulo = new ReadArticuloSpanModel();
        private final JTextField txtNumero = new JTextField(20);

        HistorialSerieForm()
        {
            setResizable(true);
            setMaximizable(true);
            setIconifiable(true);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panel.add(new JLabel("Número de Serie:"));
            panel.add(txtNumero);
            // Enter in the number field runs the same lookup as the toolbar's Cargar.
            txtNumero.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    evento("CARGAR");
                }
            });
            JPanel datos = new JPanel(new BorderLayout());
            datos.add(panel, BorderLayout.NORTH);
            datos.add(new SpanTable(modeloArticulo), BorderLayout.CENTER);
            getContentPane().setLayout(new BorderLayout());
            // The search line and the article data stay at their natural height, and the movements
            // table takes the remaining space.
            getContentPane().add(datos, BorderLayout.NORTH);
            getContentPane().add(new JScrollPane(new JTable(modeloSerie)), BorderLayout.CENTER);
            pack();
        }

        @Override
        public void nuevo()
        {
            // Clears the number and both models; fireTableDataChanged makes the movements table
            // repaint empty.
            txtNumero.setText("");
            modeloSerie.clearData();
            modeloSerie.fireTableDataChanged();
            modeloArticulo.clearData();
        }

        @Override
        public void cancelar()
        {
            // Cancelling returns the form to its empty state, the same as Nuevo.
            nuevo();
        }

        /**
         * The form only reads data, so Guardar and Anular do nothing here.
         */
        @Override
        public void guardar()
        {
        }

        @Override
        public void eliminar()
        {
        }

        /**
         * CARGAR looks up the typed number; an unknown one leaves the article empty.
         */
        @Override
        public void evento(String key)
        {
            // The key is compared in upper case and the number is trimmed; a blank number loads
            // nothing.
            if (key.toUpperCase().equals("CARGAR") && !txtNumero.getText().trim().isEmpty()) {
                modeloSerie.cargarDatos(txtNumero.getText().trim());
                if (modeloSerie.getArticulo() != null) {
                    modeloArticulo.setArticulo(modeloSerie.getArticulo());
                } else {
                    modeloArticulo.clearData();
                }
            }
        }

        /**
         * The form has no DynamicTableModel, so it returns null.
         */
        public DynamicTableModel getModel()
        {
            return null;
        }
    }
}
