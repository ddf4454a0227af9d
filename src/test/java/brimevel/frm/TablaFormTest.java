/*
 * Integration tests that drive the table-editing forms through the Swing event thread and then
 * check the stored rows with JPQL queries. The @BeforeClass method starts the test environment,
 * persists a shared set of reference entities, and opens one MainForm that every test reuses.
 * Tests either build a TablaForm or SpanForm directly over a model, or open a form from a menu
 * entry with abrir. They then type cells, run the toolbar commands GUARDAR, CARGAR and ANULAR, and
 * query the database afterwards. sinDialogos collects the text of any dialog shown during the
 * steps, so a test that expects an empty list fails with the messages themselves. abrir and the
 * cell helpers touch Swing components, so they must run inside Datos.enEdt.
 */
package brimevel.frm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.persistence.EntityManager;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.enu.TipoOpcion;
import nescer.table.mod.DynamicTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import brimevel.Datos;
import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.TestEnv;
import brimevel.com.DBM;
import brimevel.ent.*;
import brimevel.enu.TipoAlmacen;
import brimevel.enu.TipoCaja;
import brimevel.enu.TipoCosto;
import brimevel.enu.TipoDatos;
import brimevel.enu.TipoDocumento;
import brimevel.enu.TipoGrupo;
import brimevel.enu.TipoPrecio;
import brimevel.enu.TipoUsuario;
import brimevel.spm.PropiedadesSpanModel;
import brimevel.tbm.DepartamentosTableModel;
import brimevel.tbm.MunicipiosTableModel;

public class TablaFormTest {

    /**
     * Shared window, created in iniciar and disposed in terminar. abrir and guardar send every
     * menu and toolbar action through it, so tests share its desktop of open frames.
     */
    private static MainForm main;
    /**
     * Reference entities persisted once in iniciar. Later tests pass them as cell values for
     * combo-style columns and as query parameters, for example a.idcosto = :c.
     */
    private static Unidades unidad;
    private static Familias familia;
    private static Precios precio;
    private static Costos costo;
    private static DatosVarios dato;
    private static GrupoUsuarios grupo;
    private static Documentos documento;
    private static Cajas caja;
    private static Cajas caja2;
    private static Almacenes almacen;

    /**
     * Runs once before any test; the environment must be started before any entity is built or
     * persisted.
     */
    @BeforeClass
    public static void iniciar() throws Exception {
        TestEnv.start();
        unidad = Datos.unidad("u", "Unidad", 0);
        familia = new Familias();
        familia.setDescripcion("Gaseosas");
        // The category and seller are kept only as locals. The product test finds the category
        // again by its description "Categoria Uno".
        Categorias categoria = new Categorias();
        categoria.setDescripcion("Categoria Uno");
        precio = new Precios();
        precio.setDescripcion("Lista");
        precio.setTipo(TipoPrecio.DIRECTO);
        precio.setValor(0.0);
        // Stored with code B1 and description "Articulo Base". The derivative test picks it by
        // that description and checks d.idarticulo.codigo = 'B1'.
        Articulos base = Datos.articulo("B1", "Articulo Base", 2.0, unidad);
        costo = new Costos();
        costo.setDescripcion("Flete");
        costo.setTipo(TipoCosto.FIJO);
        dato = new DatosVarios();
        dato.setDescripcion("Telefono");
        dato.setTipo(TipoDatos.TELEFONO);
        dato.setTipoGrupo(TipoGrupo.CLIENTES);
        dato.setOrden((short) 1);
        dato.setEstado(TipoEstado.HABILITADO);
        grupo = new GrupoUsuarios(null, "Cajeros");
        grupo.setTipo(TipoUsuario.USUARIO);
        Vendedores vendedor = new Vendedores();
        vendedor.setNombre("Vendedor Uno");
        vendedor.setCodigo(1);
        vendedor.setEstado(TipoEstado.HABILITADO);
        vendedor.setEnDetalle(TipoOpcion.NO);
        documento = Datos.documento(TipoDocumento.VENTA, "Ticket");
        // Two boxes are created, so each box-assignment test can type two rows and expect a count
        // of 2.
        caja = Datos.caja("Caja Uno", TipoCaja.INDEPENDIENTE);
        caja2 = Datos.caja("Caja Dos", TipoCaja.INDEPENDIENTE);
        almacen = Datos.almacen("Almacen Uno", TipoAlmacen.BODEGA);
        // One call persists every shared entity, including the unit together with the two articles
        // that reference it. The clients Ana and Luis are later selected by name in the
        // client-data test.
        Datos.persistir(unidad, familia, categoria, precio, base, Datos.articulo("B2", "Articulo Dos", 2.0, unidad), costo, dato, grupo,
                vendedor, documento, caja, caja2, almacen, Datos.cliente("Ana", "11"), Datos.cliente("Luis", "22"));
        // The window is built and shown on the event thread, as Swing requires, and is kept in the
        // static field for all tests.
        Datos.enEdt(() -> {
            main = new MainForm();
            main.setVisible(true);
        });
    }

    @AfterClass
    public static void terminar() throws Exception {
        // Disposes the shared window on the event thread once all tests have run.
        Datos.enEdt(main::dispose);
    }

    /** Runs the steps on the event thread, closing each dialog they show; returns the dialogs' messages. */
    private static List<String> sinDialogos(Datos.Accion pasos) throws Exception {
        // A thread-safe list, because the watcher's callback adds to it while the steps run on the
        // event thread; it is read only after the steps finish.
        List<String> mensajes = new CopyOnWriteArrayList<>();
        // For each window handed to the callback, records the JOptionPane message if the first
        // content component is one, or else the window title, then disposes the window so the
        // blocked step can go on.
        Thread cierre = Datos.vigilar(200, w -> {
            Component c = w.getContentPane().getComponent(0);
            mensajes.add(c instanceof JOptionPane ? String.valueOf(((JOptionPane) c).getMessage()) : w.getTitle());
            w.dispose();
        });
        // The interrupt sits in finally, so the watcher stops even when a step throws and cannot
        // close dialogs belonging to a later test.
        try {
            Datos.enEdt(pasos);
        } finally {
            cierre.interrupt();
        }
        return mensajes;
    }

    /** The form that the menu entry opens (call on the event thread). */
    private static TablaForm abrir(String entrada) {
        // The entry string is passed as both arguments. The cast throws ClassCastException if the
        // selected internal frame is not a TablaForm.
        main.abrir(entrada, entrada);
        return (TablaForm) main.getDesktopPane().getSelectedFrame();
    }

    /** The model index of the column with that title. */
    private static int col(JTable tabla, String titulo) {
        return ((DynamicTableModel) tabla.getModel()).findColumn(titulo);
    }

    private static List consultar(String jpql, Object valor) {
        // Opens a new EntityManager for each query and closes it in finally, even if the query
        // fails. The JPQL must declare exactly the parameter named v.
        EntityManager em = DBM.getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            return em.createQuery(jpql).setParameter("v", valor).getResultList();
        } finally {
            em.close();
        }
    }

    @Test
    public void entidadGuardaFilaNuevaYCambiada() throws Exception {
        // Saves twice on the same form. The first save inserts the new row; the second must update
        // it, so afterwards exactly one "Licores" row exists and none named "Bebidas".
        Datos.enEdt(() -> {
            DynamicTableModel modelo = new DynamicTableModel(Familias.class, DBM.getDataBaseManager());
            TablaForm form = new TablaForm("Familias", modelo);
            // The last model row is the blank row that takes new entries.
            int fila = modelo.getRowCount() - 1;
            modelo.setValueAt("F1", fila, modelo.findColumn("Código"));
            modelo.setValueAt("Bebidas", fila, modelo.findColumn("Descripción"));
            form.guardar();
            // The row is found by its description instead of reusing fila, because its position
            // after the save is not assumed.
            for (int r = 0; r < modelo.getRowCount(); r++) {
                if ("Bebidas".equals(((Familias) modelo.getRow(r)).getDescripcion())) {
                    modelo.setValueAt("Licores", r, modelo.findColumn("Descripción"));
                }
            }
            form.guardar();
        });
        assertEquals(1, consultar("SELECT f FROM Familias f WHERE f.descripcion = :v", "Licores").size());
        assertTrue(consultar("SELECT f FROM Familias f WHERE f.descripcion = :v", "Bebidas").isEmpty());
    }

    /** The blank detail row belongs to the selected (new) master, which is saved first. */
    @Test
    public void maestroGuardaFilaDeDetalle() throws Exception {
        Datos.enEdt(() -> {
            DepartamentosTableModel maestro = new DepartamentosTableModel();
            MunicipiosTableModel detalle = new MunicipiosTableModel();
            TablaForm form = new TablaForm("Localidades", maestro, detalle, "idlocalidad", "idraiz");
            // nuevo comes before the edits, so the master's last row is a fresh row and the detail
            // table holds that master's blank row.
            form.nuevo();
            int fila = maestro.getRowCount() - 1;
            // Columns are addressed by model position here: master code at 0 and description at 1,
            // detail code at 1 and name at 2.
            maestro.setValueAt("77", fila, 0);
            maestro.setValueAt("Departamento Prueba", fila, 1);
            int det = detalle.getRowCount() - 1;
            detalle.setValueAt("05", det, 1);
            detalle.setValueAt("Municipio Prueba", det, 2);
            form.guardar();
        });
        // The test expects the stored code "7705": master code 77 followed by detail code 05. It
        // also expects the detail to point at the new master, which shows the master was saved
        // with it.
        List<Localidades> lista = consultar("SELECT l FROM Localidades l WHERE l.codigo = :v", "7705");
        assertEquals(1, lista.size());
        assertEquals("Departamento Prueba", lista.get(0).getIdraiz().getDescripcion());
    }

    @Test
    public void spanGuardaConSave() throws Exception {
        Datos.enEdt(() -> {
            PropiedadesSpanModel modelo = new PropiedadesSpanModel();
            SpanForm form = new SpanForm("Propiedades", modelo);
            // Writes the value into column 1 of the first row; the test expects SpanForm.guardar
            // to persist it as a Propiedades row.
            modelo.setValueAt("Empresa Prueba", 0, 1);
            form.guardar();
        });
        assertEquals(1, consultar("SELECT p FROM Propiedades p WHERE p.valor = :v", "Empresa Prueba").size());
    }

    /** Anular + Guardar deletes a stored row; an emptied required cell shows the entity's message and is not saved. */
    @Test
    public void entidadBorraLaFilaAnuladaYRechazaLaCeldaVaciada() throws Exception {
        List<String> mensajes = new ArrayList<>();
        Datos.enEdt(() -> {
            TablaForm form = abrir("btnTiposC");
            JTable tabla = Datos.campo(form, "tabDatos");
            // getRowCount() is read again for the second write, so "T17 Dos" goes into the blank
            // row that follows "T17 Uno". Both are saved as separate rows.
            Datos.escribir(tabla, tabla.getRowCount() - 1, col(tabla, "Descripción"), "T17 Uno");
            Datos.escribir(tabla, tabla.getRowCount() - 1, col(tabla, "Descripción"), "T17 Dos");
            form.guardar();
            Datos.seleccionar(tabla, col(tabla, "Descripción"), "T17 Uno");
            // eliminar only marks the selected row; the guardar that follows removes it from the
            // database.
            form.eliminar();
            form.guardar();
            // seleccionar returns the row it selected, which then receives an empty description.
            Datos.escribir(tabla, Datos.seleccionar(tabla, col(tabla, "Descripción"), "T17 Dos"), col(tabla, "Descripción"), "");
            // Datos.cerrarDialogos runs the save while collecting dialog text into mensajes. The
            // failed save leaves "T17 Dos" stored unchanged, as the later query checks.
            Datos.cerrarDialogos(mensajes, form::guardar);
        });
        assertTrue(consultar("SELECT t FROM TiposClientes t WHERE t.descripcion = :v", "T17 Uno").isEmpty());
        assertEquals(1, consultar("SELECT t FROM TiposClientes t WHERE t.descripcion = :v", "T17 Dos").size());
        assertTrue(mensajes.toString(), mensajes.toString().contains("Se debe especificar una descripción"));
    }

    /**
     * A product without prices gets a blank price row; a commission detail with only a family shows
     * again after the save; the read-only seller list has no blank row.
     */
    @Test
    public void detallesMuestranSusFilasNuevasYGuardadas() throws Exception {
        // Test-local entities that shadow the static fields of the same names, so this test does
        // not depend on the shared ones.
        Unidades unidad = Datos.unidad("t17", "Unidad T17", 0);
        Familias familia = new Familias();
        familia.setDescripcion("Familia T17");
        Precios precio = new Precios();
        precio.setDescripcion("Precio T17");
        precio.setTipo(TipoPrecio.DIRECTO);
        precio.setValor(0D);
        Vendedores vendedor = new Vendedores();
        vendedor.setNombre("Vendedor T17");
        vendedor.setCodigo(17);
        vendedor.setEstado(TipoEstado.HABILITADO);
        vendedor.setEnDetalle(TipoOpcion.NO);
        Datos.persistir(unidad, familia, precio, vendedor);
        // Persisted in a separate call after the unit it refers to is stored.
        Datos.persistir(Datos.articulo("T17A", "Articulo T17", 2D, unidad));
        Datos.enEdt(() -> {
            TablaForm form = abrir("btnArticulos");
            JTable tabla = Datos.campo(form, "tabDatos");
            JTable detalle = Datos.campo(form, "tabDetalle");
            Datos.seleccionar(tabla, col(tabla, "Código"), "T17A");
            // The selected product has no prices yet, so its only detail row is the blank one.
            assertEquals(1, detalle.getRowCount());
            int fila = detalle.convertRowIndexToModel(0);
            // The price entity is set directly on model column 1, bypassing the editor; the amount
            // is then typed through the cell editor.
            detalle.getModel().setValueAt(precio, fila, 1);
            Datos.escribir(detalle, fila, col(detalle, "Precio Venta"), "12.5");
            form.guardar();

            form = abrir("btnComisiones");
            tabla = Datos.campo(form, "tabDatos");
            detalle = Datos.campo(form, "tabDetalle");
            Datos.escribir(tabla, tabla.getRowCount() - 1, col(tabla, "Descripción"), "Comision T17");
            Datos.seleccionar(tabla, col(tabla, "Descripción"), "Comision T17");
            Datos.escribir(detalle, detalle.convertRowIndexToModel(0), col(detalle, "Familia"), familia);
            Datos.escribir(detalle, detalle.convertRowIndexToModel(0), col(detalle, "Valor Comision"), "3");
            form.guardar();
            Datos.seleccionar(tabla, col(tabla, "Descripción"), "Comision T17");
            // After the reload the saved family detail appears together with a new blank row,
            // giving 2 rows; the first row holds the family.
            assertEquals(2, detalle.getRowCount());
            assertEquals(familia, detalle.getModel().getValueAt(detalle.convertRowIndexToModel(0), col(detalle, "Familia")));

            DynamicTableModel vendedores = abrir("btnAsgClientes").getModel();
            // The last row of the seller list is not EMPTY, which means no blank entry row was
            // appended.
            assertTrue(vendedores.getState(vendedores.getRowCount() - 1) != DataState.EMPTY);
        });
        List<AsignacionPrecios> precios = consultar("SELECT a FROM AsignacionPrecios a WHERE a.idproducto.codigo = :v", "T17A");
        assertEquals(12.5, precios.get(0).getValor(), 0.001);
        assertEquals(1, consultar("SELECT d FROM DetalleComision d WHERE d.idfamilia.descripcion = :v", "Familia T17").size());
    }

    /** The master and detail tables of the form. */
    private static JTable[] tablas(TablaForm form) throws Exception {
        return new JTable[]{Datos.campo(form, "tabDatos"), Datos.campo(form, "tabDetalle")};
    }

    /** Types the column, value pairs into the blank last row through each cell's own editor, then selects the row. */
    private static void escribir(JTable tabla, Object... valores) {
        // Converts the last view row to a model index for the writes, then back to a view index
        // for the selection, so both stay correct if the view is sorted.
        int fila = tabla.convertRowIndexToModel(tabla.getRowCount() - 1);
        // Arguments are read in (column title, value) pairs; an odd count makes valores[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < valores.length; i += 2) {
            Datos.escribir(tabla, fila, col(tabla, (String) valores[i]), valores[i + 1]);
        }
        tabla.changeSelection(tabla.convertRowIndexToView(fila), 0, false, false);
    }

    /** Guardar, then Cargar, from the toolbar. */
    private static void guardar() {
        // The reload after the save refreshes the table from the database, so the next reads see
        // the stored rows.
        main.ejecutar("GUARDAR");
        main.ejecutar("CARGAR");
    }

    private static List<String> valores(JTable tabla, String columna) {
        List<String> lista = new ArrayList<>();
        // Walks model rows in model order. A null cell, such as one in the blank row, becomes the
        // string "null".
        for (int r = 0; r < tabla.getModel().getRowCount(); r++) {
            lista.add(String.valueOf(tabla.getModel().getValueAt(r, col(tabla, columna))));
        }
        return lista;
    }

    @Test
    public void productosGuardanFamiliaUnidadEstadoBaseYPrecio() throws Exception {
        // The family column's title comes from Sistema, so it is read once and used both as a
        // column name and in valores.
        String fam = Sistema.getInstance().getFamiliaDescrip();
        assertEquals(List.of(), sinDialogos(() -> {
            JTable[] t = tablas(abrir("btnArticulos"));
            // A brand made after the form opened (as a cell does when it creates one) is found, not created again.
            Marcas marca = new Marcas();
            marca.setDescripcion("Marca Uno");
            Datos.persistir(marca);
            for (String c : new String[]{"A1", "A2"}) {
                // Each product row gets a detail row with the shared price list and a sale price
                // of 4; the query below expects both with valor 4.
                escribir(t[0], "Código", c, "Descripción", "Articulo " + c, fam, "Gaseosas", "Marca", "Marca Uno",
                        Sistema.getInstance().getCategoriaDescrip(), "Categoria Uno", "Unidad Medida", unidad, "Costo", "1.5", "Estado", TipoEstado.HABILITADO);
                escribir(t[1], "Descripción", precio, "Precio Venta", "4");
            }
            guardar();
            t = tablas(abrir("btnDerivados"));
            for (String c : new String[]{"D1", "D2"}) {
                escribir(t[0], "Producto Base", "Articulo Base", "Código", c, "Unidad Medida", unidad, "Costo", "1", "% Costo", "50", "Estado", TipoEstado.HABILITADO);
            }
            guardar();
            t = tablas(abrir("btnServicios"));
            for (String c : new String[]{"S1", "S2"}) {
                escribir(t[0], "Código", c, "Descripción", "Servicio " + c, fam, "Gaseosas");
            }
            guardar();
            // Both new services show the family "Gaseosas" after the reload.
            assertEquals(2, Collections.frequency(valores(t[0], fam), "Gaseosas"));
        }));
        assertEquals(2, Datos.lista("SELECT a FROM AsignacionPrecios a WHERE a.idproducto.codigo IN ('A1', 'A2') AND a.valor = 4 AND a.idproducto.idfamilia = :f"
                + " AND a.idproducto.idunidad IS NOT NULL AND a.idproducto.idmarca IS NOT NULL", AsignacionPrecios.class, "f", familia).size());
        assertEquals(2, Datos.lista("SELECT d FROM Derivados d WHERE d.codigo IN ('D1', 'D2') AND d.idarticulo.codigo = 'B1'", Derivados.class).size());
        assertEquals(2, Datos.lista("SELECT s FROM Servicios s WHERE s.idfamilia = :f AND s.costo = 0 AND s.estado = 1", Servicios.class, "f", familia).size());
        // Exactly one "Gaseosas" family remains, so the text typed into the cells resolved to the
        // existing family instead of creating a new one.
        assertEquals(1, Datos.lista("SELECT f FROM Familias f WHERE f.descripcion = :v", Familias.class, "v", "Gaseosas").size());
    }

    @Test
    public void costosYDatosYClientesSeAsignanConSusListas() throws Exception {
        assertEquals(List.of(), sinDialogos(() -> {
            JTable[] t = tablas(abrir("btnAsgCostos"));
            // For each product, its master row is selected first, so the cost typed into the
            // detail blank row belongs to that product.
            for (String p : new String[]{"Articulo Base", "Articulo Dos"}) {
                Datos.seleccionar(t[0], col(t[0], "Descripción"), p);
                escribir(t[1], "Descripción", costo, "Valor", "5");
            }
            guardar();
            t = tablas(abrir("btnClientes"));
            for (String c : new String[]{"Ana", "Luis"}) {
                Datos.seleccionar(t[0], col(t[0], "Nombre"), c);
                escribir(t[1], "Dato", dato, "Descripcion", "555 " + c);
            }
            guardar();
            t = tablas(abrir("btnAsgClientes"));
            // Clients are chosen by typing their names into the detail blank row; after the save
            // and reload the first two rows read Ana and Luis.
            escribir(t[1], "Nombre", "Ana");
            escribir(t[1], "Nombre", "Luis");
            guardar();
            assertEquals(List.of("Ana", "Luis"), valores(t[1], "Nombre").subList(0, 2));
        }));
        assertEquals(2, Datos.lista("SELECT a FROM AsignacionCostos a WHERE a.idcosto = :c AND a.valor = 5", AsignacionCostos.class, "c", costo).size());
        assertEquals(2, Datos.lista("SELECT d FROM DatosClientes d WHERE d.iddato = :d", DatosClientes.class, "d", dato).size());
        assertEquals(2, Datos.lista("SELECT a FROM AsignacionClientes a", AsignacionClientes.class).size());
    }

    @Test
    public void usuariosYDocumentosYCajasSeAsignanConSusListas() throws Exception {
        Terminales terminal = Sesion.getInstance().getTerminal();
        assertEquals(List.of(), sinDialogos(() -> {
            JTable[] t = tablas(abrir("btnUsuarios"));
            for (String u : new String[]{"pedro", "rosa"}) {
                // Two users share the group, giving the count of 2 checked later through
                // u.idgrupo.
                escribir(t[0], "Nombre", u, "Usuario", u, "Clave", "x", "Grupo", grupo, "Estado", TipoEstado.HABILITADO);
            }
            guardar();
            t = tablas(abrir("btnAsgUsuDocs"));
            for (String u : new String[]{"pedro", "rosa"}) {
                Datos.seleccionar(t[0], col(t[0], "Usuario"), u);
                escribir(t[1], "Documento", documento);
            }
            guardar();
            t = tablas(abrir("btnAsgDocs"));
            for (Cajas c : new Cajas[]{caja, caja2}) {
                escribir(t[0], "Documento", documento, "Caja", c, "Almacen", almacen);
            }
            guardar();
            t = tablas(abrir("btnAsgCajas"));
            // The warehouse row is selected first, so both box rows below are assigned under it
            // with the session's terminal.
            Datos.seleccionar(t[0], col(t[0], "Almacen"), "Almacen Uno");
            for (Cajas c : new Cajas[]{caja, caja2}) {
                escribir(t[1], "Caja", c, "Terminal", terminal, "User", "u");
            }
            guardar();
        }));
        assertEquals(2, Datos.lista("SELECT u FROM Usuarios u WHERE u.idgrupo = :g", Usuarios.class, "g", grupo).size());
        assertEquals(2, Datos.lista("SELECT u FROM UsuariosDocs u WHERE u.iddocumento = :d", UsuariosDocs.class, "d", documento).size());
        assertEquals(2, Datos.lista("SELECT a FROM AsignacionDocs a WHERE a.iddocumento = :d AND a.idalmacen = :a", AsignacionDocs.class, "d", documento, "a", almacen).size());
        assertEquals(2, Datos.lista("SELECT a FROM AsignacionCajas a WHERE a.idterminal = :t", AsignacionCajas.class, "t", terminal).size());
    }

    /** A Doco picked on the blank printer row before its Documento is not taken; the row stays blank. */
    @Test
    public void impresoraSinDocumentoNoTomaElDoco() throws Exception {
        assertEquals(List.of(), sinDialogos(() -> {
            JTable[] t = tablas(abrir("btnImpresora"));
            DynamicTableModel modelo = (DynamicTableModel) t[0].getModel();
            int fila = modelo.getRowCount() - 1;
            // The Doco value is set on the model directly before any Documento is chosen; the row
            // must stay EMPTY and the cell null.
            modelo.setValueAt("jasper/VentaDS.jasper", fila, col(t[0], "Doco"));
            assertEquals(DataState.EMPTY, modelo.getState(fila));
            assertEquals(null, modelo.getValueAt(fila, col(t[0], "Doco")));
        }));
    }

    /** Terminals typed into the table get ids of this database; Anular + Guardar deletes one. */
    @Test
    public void terminalesSeAgreganYSeBorran() throws Exception {
        assertEquals(List.of(), sinDialogos(() -> {
            JTable[] t = tablas(abrir("btnTerminales"));
            // Two terminals are typed, saved, and one is removed with ANULAR followed by a save.
            // Only "Caja Sur" must remain with this database's codigodb.
            escribir(t[0], "Nombre de la terminal", "Caja Norte");
            escribir(t[0], "Nombre de la terminal", "Caja Sur");
            guardar();
            Datos.seleccionar(t[0], col(t[0], "Nombre de la terminal"), "Caja Norte");
            main.ejecutar("ANULAR");
            guardar();
        }));
        assertEquals(List.of("Caja Sur"), Datos.lista("SELECT t.nombre FROM Terminales t WHERE t.nombre LIKE 'Caja %' AND t.codigodb = :c",
                String.class, "c", Sistema.getInstance().getCodigoDB()));
    }

    @Test
    public void resolucionesSeCreanYSeAsignanACajas() throws Exception {
        Date hoy = Sistema.getInstance().getDate();
        assertEquals(List.of(), sinDialogos(() -> {
            JTable[] t = tablas(abrir("btnResoluciones"));
            for (String r : new String[]{"R-1", "R-2", "R-3"}) {
                // The upper bounds are 100, 200 and 300. The check on "Del" expects 1 and 101,
                // meaning each range starts right after the previous one: R-1 covers 1 to 100, R-2
                // covers 101 to 200.
                escribir(t[0], "Resolución", r, "Serie", "A", "Al", r.equals("R-1") ? "100" : r.equals("R-2") ? "200" : "300", "Fecha de Resolución", hoy,
                        "Fecha de Vencimiento", hoy, "% Minimo", "10", "Estado", TipoEstado.HABILITADO);
            }
            guardar();
            assertTrue(valores(t[0], "Del").containsAll(List.of("1", "101")));
            Datos.seleccionar(t[0], col(t[0], "Resolución"), "R-3");
            // R-3 is selected and annulled, and the save removes it, so only R-1 and R-2 are left
            // to assign.
            main.ejecutar("ANULAR");
            guardar();
            assertTrue(!valores(t[0], "Resolución").contains("R-3"));
            // Sorted by resolucion, and the first two results are used as the documents of the two
            // box assignments.
            List<Resoluciones> res = Datos.lista("SELECT r FROM Resoluciones r ORDER BY r.resolucion", Resoluciones.class);
            t = tablas(abrir("btnAsgRes"));
            escribir(t[0], "Documento", res.get(0), "Caja", caja);
            escribir(t[0], "Documento", res.get(1), "Caja", caja2);
            guardar();
        }));
        // Expects two resolutions described as 'Factura' whose correlativo equals numeroini.
        assertEquals(2, Datos.lista("SELECT r FROM Resoluciones r WHERE r.descripcion = 'Factura' AND r.correlativo = r.numeroini", Resoluciones.class).size());
        // TYPE restricts the count to assignments whose document is a Resoluciones, leaving out
        // the earlier document-to-box rows.
        assertEquals(2, Datos.lista("SELECT a FROM AsignacionDocs a WHERE TYPE(a.iddocumento) = Resoluciones", AsignacionDocs.class).size());
    }
}
