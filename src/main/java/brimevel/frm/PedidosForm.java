/*
 * Shows up to eight open orders as text panels in an internal frame and lets the user print or
 * release them from the keyboard. A java.util.Timer calls cargarPedidos one second after
 * construction and then every eight seconds. Each call reloads orders in the EN_PROCESO or
 * EN_SOLICITUD state, rebuilds the panel text in query order and, when the configured printer is
 * marked immediate, prints EN_SOLICITUD orders. A global key dispatcher turns numpad keys 1 to 8
 * into numPad, which evento("IMPRIMIR") and eliminar use as an index into pedidosList, so panel
 * numbers and list positions must stay aligned. The flags flagTimer and flagPrint are shared by
 * the timer thread, key events and printing to skip overlapping refreshes and prints.
 */
package brimevel.frm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import nescer.print.utl.Ticket;
import nescer.table.frm.InternalForm;
import nescer.table.mod.DynamicTableModel;

import brimevel.Sesion;
import brimevel.bns.DocoPrint;
import brimevel.bns.PrinterDoco;
import brimevel.com.DBM;
import brimevel.dsm.CotizacionDS;
import brimevel.ent.Cotizaciones;
import brimevel.ent.DetalleCotizacion;
import brimevel.ent.Usuarios;
import brimevel.enu.TipoEstadoOpe;
import brimevel.enu.TipoImpresion;
import brimevel.utl.Tools;

/**
 * The eight text areas are fixed fields. Panel n, labelled "(n)", shows pedidosList.get(n - 1).
 * Orders after the eighth are still loaded and may be printed, but they get no panel.
 */
public class PedidosForm extends InternalForm {
    /**
     * Runs the periodic refresh. It is created in startTimer and cancelled when the frame closes.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Orders from the last refresh in query order, by fecha and then idcotizacion. Position i is
     * shown in panel i + 1 and is what numPad indexes.
     */
    List<Cotizaciones> pedidosList;
    /**
     * Set to true by ColumnListener when a preferredWidth property changes.
     */
    private boolean saveConfig;
    /**
     * True while imprimirPedido runs. Both the immediate print in cargarPedidos and the IMPRIMIR
     * event skip printing while it is set.
     */
    private boolean flagPrint;
    /**
     * Refresh guard: cargarPedidos does nothing while it is true.
     */
    private boolean flagTimer;
    /**
     * Kept so formInternalFrameClosed can remove this same instance from the global focus manager.
     */
    private KeyEventDispatcher keyDispatcher;
    /**
     * Printer configuration for "pedidoDoc", read only in the constructor. When it is null,
     * immediate printing in cargarPedidos never starts.
     */
    PrinterDoco printerdoco;
    /**
     * Selected panel as a list index from 0 to 7, or -1 after any other key press. It starts at 0,
     * so the first panel counts as selected before any key is pressed.
     */
    private int numPad;
    /**
     * Non-null only for an OPOS printer. cargarPedidos then uses it to build each panel's text
     * with the ticket's header, detail and footer layout.
     */
    private Ticket ticketText;


    /**
     * All fields are set before startTimer, because the first refresh, one second later, reads
     * pedidosList, printerdoco and ticketText.
     */
    public PedidosForm() {
        initComponents();
        numPad = 0;
        pedidosList = new ArrayList<Cotizaciones>();
        flagPrint = false;
        flagTimer = false;
        ticketText = null;
        printerdoco = Tools.getPrinterDoco("pedidoDoc");
        // With no printer the form still opens and refreshes; the warning is the only effect.
        if(printerdoco == null)
            JOptionPane.showMessageDialog(this, "Debe asignar una impresora.", "Impresi\u00f3n", JOptionPane.WARNING_MESSAGE);
        else if(printerdoco.getTipo() == TipoImpresion.OPOS) {
            // Created with "texto" as its second argument. Its output is read back through
            // setTextDoc and getTextDoc in cargarPedidos.
            ticketText = new Ticket(printerdoco.getDoco(), "texto");
        }
        initListeners();
        initKeyListener();
        startTimer();
    }
   

    private void initComponents() {
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        txaPedido1 = new JTextArea();
        jScrollPane3 = new JScrollPane();
        txaPedido2 = new JTextArea();
        jScrollPane5 = new JScrollPane();
        txaPedido3 = new JTextArea();
        jScrollPane7 = new JScrollPane();
        txaPedido4 = new JTextArea();
        jScrollPane2 = new JScrollPane();
        txaPedido5 = new JTextArea();
        jScrollPane4 = new JScrollPane();
        txaPedido6 = new JTextArea();
        jScrollPane6 = new JScrollPane();
        txaPedido7 = new JTextArea();
        jScrollPane8 = new JScrollPane();
        txaPedido8 = new JTextArea();

        // The frame can be closed, iconified, maximized and resized.
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        // Only the closed event does work: it releases the timer and the key dispatcher.
        addInternalFrameListener(new InternalFrameListener() {
            @Override
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            @Override
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });

        // Two rows of four cells with 3-pixel gaps, filled left to right and top row first. So
        // areas 1 to 4 sit on top and 5 to 8 below.
        jPanel1.setLayout(new GridLayout(2, 4, 3, 3));
        
        
        txaPedido1.setColumns(20);
        // Font style 1 is Font.BOLD. The same font is used for all eight areas.
        txaPedido1.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txaPedido1.setRows(5);
        jScrollPane1.setViewportView(txaPedido1);

        jPanel1.add(jScrollPane1);

        txaPedido2.setColumns(20);
        txaPedido2.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txaPedido2.setRows(5);
        jScrollPane3.setViewportView(txaPedido2);

        jPanel1.add(jScrollPane3);

        txaPedido3.setColumns(20);
        txaPedido3.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txaPedido3.setRows(5);
        jScrollPane5.setViewportView(txaPedido3);

        jPanel1.add(jScrollPane5);

        txaPedido4.setColumns(20);
        txaPedido4.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txaPedido4.setRows(5);
        jScrollPane7.setViewportView(txaPedido4);

        jPanel1.add(jScrollPane7);

        txaPedido5.setColumns(20);
        txaPedido5.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txaPedido5.setRows(5);
        jScrollPane2.setViewportView(txaPedido5);

        jPanel1.add(jScrollPane2);

        txaPedido6.setColumns(20);
        txaPedido6.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txaPedido6.setRows(5);
        jScrollPane4.setViewportView(txaPedido6);

        jPanel1.add(jScrollPane4);

        txaPedido7.setColumns(20);
        txaPedido7.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txaPedido7.setRows(5);
        jScrollPane6.setViewportView(txaPedido7);

        jPanel1.add(jScrollPane6);

        txaPedido8.setColumns(20);
        txaPedido8.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txaPedido8.setRows(5);
        jScrollPane8.setViewportView(txaPedido8);

        jPanel1.add(jScrollPane8);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // Sizes the frame from the preferred size of the areas, 20 columns by 5 rows each.
        pack();
    }

    /**
     * Runs after the frame has closed. If the dispatcher were left registered, the global focus
     * manager would keep calling into this form on every key press.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        stopTimer();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
    }


    /**
     * Reloads on the calling thread, not the timer thread. It is skipped if a refresh already
     * holds flagTimer.
     */
    private void inicializarDatos() {
        cargarPedidos();
    }

    @Override
    public void nuevo() {
        inicializarDatos();
    }

    @Override
    public void cancelar() {
        // Cancelling only reloads the panels from the database.
        nuevo();
    }

    @Override
    public void guardar() {

    }

    @Override
    public void eliminar() {
        // Releases the selected order. With numPad at -1 or past the end of the list, quitarPedido
        // does nothing.
        quitarPedido(numPad);
    }

    @Override
    public void evento(String key) {
        // Keys are compared in upper case, so "f5" and "imprimir" also match.
        switch (key.toUpperCase()) {
            case "F5":
                nuevo();
                break;
            case ("CONFIGURAR"):
                // Opens printer selection for "pedidoDoc". This form reads printerdoco only in its
                // constructor.
                DocoPrint docoprint = new DocoPrint();
                docoprint.setPrinter("pedidoDoc");
                break;
            case ("IMPRIMIR"):
                // Example: with numPad 2 and three orders loaded, 2 <= 2 holds, so
                // pedidosList.get(2), the order in panel (3), is printed. With only two orders
                // loaded, nothing happens.
                if (numPad != -1 && numPad <= pedidosList.size() - 1) {
                    if (!flagPrint) {
                        imprimirPedido(pedidosList.get(numPad));
                    }
                }
                break;

        }
    }

    /**
     * The form shows text areas and has no table model.
     */
    public DynamicTableModel getModel(){
        return null;
    }
    /**
     * Reloads the panels from the database: one query for the orders and one per order for its
     * lines. Both use the same EntityManager, which is closed in finally.
     */
    private void cargarPedidos() {
        EntityManager em = null;
        try {
            // flagTimer keeps overlapping refreshes from running at the same time
            if (!flagTimer) {
                flagTimer = true;
                em = DBM.getEntityManagerFactory().createEntityManager();
                // Only EN_PROCESO and EN_SOLICITUD orders appear, oldest date first with ties
                // broken by id. This sort fixes which panel each order lands in.
                Query qr = em.createQuery("SELECT c FROM Cotizaciones c WHERE (c.estado = :estado1 OR c.estado = :estado2) ORDER BY c.fecha, c.idcotizacion");
                qr.setParameter("estado1", TipoEstadoOpe.EN_PROCESO.getValue());
                qr.setParameter("estado2", TipoEstadoOpe.EN_SOLICITUD.getValue());
                // The list is replaced but numPad is kept. A selection made before the refresh can
                // therefore point at a different order afterwards.
                pedidosList = qr.getResultList();
                String descrip = "";
                int index = 1;
                // All panels are hidden first so that unused ones stay hidden. For example, going
                // from five orders to three leaves panels 4 and 5 hidden.
                txaPedido1.setVisible(false);
                txaPedido2.setVisible(false);
                txaPedido3.setVisible(false);
                txaPedido4.setVisible(false);
                txaPedido5.setVisible(false);
                txaPedido6.setVisible(false);
                txaPedido7.setVisible(false);
                txaPedido8.setVisible(false);
                Map parametros = null;
                for (Cotizaciones pedido : pedidosList) {
                    // Only EN_SOLICITUD orders are printed here. imprimirPedido moves them to
                    // EN_PROCESO, so the next refresh does not print them again. If printing
                    // throws, the state stays unchanged and a later refresh tries again.
                    if (printerdoco != null && printerdoco.isInmediato() && pedido.getEstado() == TipoEstadoOpe.EN_SOLICITUD && !flagPrint) {
                        imprimirPedido(pedido);
                    }
                    if(ticketText != null){
                        // ticketText exists only for OPOS, so getParametros returns FECHA as a
                        // formatted string and HORA as the current time.
                        parametros = getParametros(pedido);
                        // Clears the ticket buffer so each panel holds only its own order.
                        ticketText.setTextDoc("");
                        ticketText.printHeader(parametros);
                    }else{
                        // Plain layout: document and number on the first line, the client name on
                        // the next, then a blank line.
                        descrip = "     "+pedido.getDocumento().toString() + " No. " + pedido.getNumero() + "\n";
                        descrip = descrip +"     "+pedido.getCliente().getNombre() + "\n\n";
                    }
                    

                    // Lines come in their orden key order, which is the order they appear in the
                    // panel.
                    qr = em.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :pedido ORDER BY d.iddetallepk.orden");
                    qr.setParameter("pedido", pedido);
                    List<DetalleCotizacion> detallelist = qr.getResultList();
                    // One map serves every line. All seven keys are overwritten for each line, so
                    // no value carries over from the previous line.
                    Map fields = new HashMap();
                    for (DetalleCotizacion detalle : detallelist) {
                        if(ticketText != null){
                            fields.put("cantidad", detalle.getCantidadBig());
                            // A line with a derivado shows the derivado's code, unit and
                            // description; otherwise the producto's are used.
                            if (detalle.getDerivado() != null) {
                                fields.put("codigo", detalle.getDerivado().getCodigo());
                                fields.put("umedida", detalle.getDerivado().getUnidad().getDescripcion());
                                fields.put("descripcion", detalle.getDerivado().getDescripcion());
                            } else {
                                fields.put("codigo", detalle.getProducto().getCodigo());
                                fields.put("umedida", detalle.getProducto().getUnidad().getDescripcion());
                                fields.put("descripcion", detalle.getProducto().getDescripcion());
                            }
                            fields.put("precio", detalle.getPrecio());
                            fields.put("monto", detalle.getMontoPrecio());
                            ticketText.printDetail(fields);
                        }else{
                        // The plain layout shows the quantity and the producto description for
                        // each line.
                        descrip = descrip + "  " + detalle.getCantidadBig() + "    " + detalle.getProducto().getDescripcion() + "\n";
                        }
                        
                    }
                    if(ticketText != null){
                        ticketText.printFooter(parametros);
                        // In the ticket layout the whole panel text is taken from the ticket
                        // buffer and replaces descrip.
                        descrip = ticketText.getTextDoc();
                    }else{
                        // Observations and sender are appended only in the plain layout. The
                        // ticket layout receives them through the parameters map instead.
                        if (pedido.getObservaciones() != null) {
                            descrip = descrip + "\n" + "  " + pedido.getObservaciones();
                        }
                    
                    if (pedido.getVendedor() != null) {
                        descrip = descrip + "\n" + "  " + "Enviado por: " + pedido.getVendedor().getNombre();
                    }
                    }
                    
                    // index counts from 1 to match the panel labels. From the ninth order on, no
                    // case matches and the text is dropped.
                    switch (index) {
                        case 1:
                            descrip = "(1)\n" + descrip;
                            txaPedido1.setText(descrip);
                            txaPedido1.setVisible(true);
                            break;
                        case 2:
                            descrip = "(2)\n" + descrip;
                            txaPedido2.setText(descrip);
                            txaPedido2.setVisible(true);
                            break;
                        case 3:
                            descrip = "(3)\n" + descrip;
                            txaPedido3.setText(descrip);
                            txaPedido3.setVisible(true);
                            break;
                        case 4:
                            descrip = "(4)\n" + descrip;
                            txaPedido4.setText(descrip);
                            txaPedido4.setVisible(true);
                            break;
                        case 5:
                            descrip = "(5)\n" + descrip;
                            txaPedido5.setText(descrip);
                            txaPedido5.setVisible(true);
                            break;
                        case 6:
                            descrip = "(6)\n" + descrip;
                            txaPedido6.setText(descrip);
                            txaPedido6.setVisible(true);
                            break;
                        case 7:
                            descrip = "(7)\n" + descrip;
                            txaPedido7.setText(descrip);
                            txaPedido7.setVisible(true);
                            break;
                        case 8:
                            descrip = "(8)\n" + descrip;
                            txaPedido8.setText(descrip);
                            txaPedido8.setVisible(true);
                            break;
                    }
                    index++;
                }
                // Cleared here only when the refresh succeeds; the catch block clears it after a
                // failure.
                flagTimer = false;
            }

        } catch (Exception ex) {
           Logger.getLogger(PedidosForm.class.getName()).log(Level.SEVERE, null, ex);
           // Only a refresh that raised the flag gets here, so the next one can run again.
           flagTimer = false;
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    /**
     * Prints one order, then marks it EN_PROCESO and saves it through the JPA controller. SISTEMA
     * printers go through DocoPrint with a CotizacionDS data source. Any other type builds a
     * Ticket for the configured printer and sends the header, one detail per line, and the footer.
     */
    private void imprimirPedido(Cotizaciones pedido) {
        // Raised first so a refresh that runs during printing does not start a second print.
        flagPrint = true;
        if (pedido == null) {
            return;
        }
        EntityManager em = null;
        try {
            Map parametros = getParametros(pedido);

            if (printerdoco != null) {
                if (printerdoco.getTipo() == TipoImpresion.SISTEMA) {
                    CotizacionDS pedidods = new CotizacionDS(pedido);
                    DocoPrint docoprint = new DocoPrint();
                    docoprint.printDoco("pedidoDoc", pedidods, parametros);



                } else {

                    // This ticket targets the configured printer, unlike ticketText, which only
                    // builds panel text.
                    Ticket ticket = new Ticket(this.printerdoco.getDoco(), this.printerdoco.getImpresora());

                    ticket.printHeader(parametros);

                    Map fields = new HashMap();

                    // The EntityManager is opened only on this branch. finally closes it only if
                    // it was created.
                    em = DBM.getEntityManagerFactory().createEntityManager();
                    Query qr = em.createQuery("SELECT d FROM DetalleCotizacion d WHERE d.idcotizacion = :pedido ORDER BY d.iddetallepk.orden", DetalleCotizacion.class);
                    qr.setParameter("pedido", pedido);

                    List<DetalleCotizacion> detallelist = qr.getResultList();
                    for (DetalleCotizacion detalle : detallelist) {
                        fields.put("cantidad", detalle.getCantidadBig());
                        if (detalle.getDerivado() != null) {
                            fields.put("codigo", detalle.getDerivado().getCodigo());
                            fields.put("umedida", detalle.getDerivado().getUnidad().getDescripcion());
                            fields.put("descripcion", detalle.getDerivado().getDescripcion());
                        } else {
                            fields.put("codigo", detalle.getProducto().getCodigo());
                            fields.put("umedida", detalle.getProducto().getUnidad().getDescripcion());
                            fields.put("descripcion", detalle.getProducto().getDescripcion());
                        }
                        fields.put("precio", detalle.getPrecio());
                        fields.put("monto", detalle.getMontoPrecio());
                        ticket.printDetail(fields);
                    }

                    ticket.printFooter(parametros);

                }
                // Reached only when printing returned without an exception, so a failed print
                // leaves the order in its previous state.
                pedido.setEstado(TipoEstadoOpe.EN_PROCESO);
                DBM.getJpaController(Cotizaciones.class).edit(pedido);

            }
        } catch (Exception exception) {
            Logger.getLogger(PedidosForm.class.getName()).log(Level.SEVERE, null, exception);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        // Also reached after a caught exception, so a failed print does not block later prints.
        flagPrint = false;
    }

    private void initListeners() {
        // Clicking the frame requests focus. The listener is on the frame itself, so the clicked
        // component is this form.
        this.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                Component component = e.getComponent();
                component.requestFocus();
            }
        });
    }

    /**
     * The first run is one second after start, then every 8000 ms at a fixed rate, on the Timer's
     * own thread. A run that starts while flagTimer is still set returns at once.
     */
    private void startTimer() {
        task = new TimerTask() {
            @Override
            public void run() {
                PedidosForm.this.cargarPedidos();
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(task, 1000, 8000);
    }

    private void stopTimer() {
        // startTimer creates task before timer, so task is non-null whenever timer is.
        if (timer != null) {
            task.cancel();
            timer.cancel();
        }
    }

    /**
     * Only changes to "preferredWidth" set saveConfig; other property names are ignored.
     */
    class ColumnListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("preferredWidth")) {
                saveConfig = true;
            }
        }
    }

    private void initKeyListener() {
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        keyDispatcher = new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {

                // Numpad keys 1-8 select the matching order panel
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    // Example: VK_NUMPAD3 colours area 3 yellow and sets numPad to 2, the list
                    // index of panel (3). Any other key leaves every area white and sets numPad to
                    // -1.
                    int keyCode = e.getKeyCode();
                    int index = -1;
                    // A refresh that starts while this flag is raised skips its run. A refresh
                    // already running keeps the flag, which is put back as it was.
                    boolean enCurso = flagTimer;
                    flagTimer = true;
                    // Every press first resets all eight backgrounds, so at most one area is
                    // highlighted.
                    txaPedido1.setBackground(Color.WHITE);
                    txaPedido2.setBackground(Color.WHITE);
                    txaPedido3.setBackground(Color.WHITE);
                    txaPedido4.setBackground(Color.WHITE);
                    txaPedido5.setBackground(Color.WHITE);
                    txaPedido6.setBackground(Color.WHITE);
                    txaPedido7.setBackground(Color.WHITE);
                    txaPedido8.setBackground(Color.WHITE);
                    switch (keyCode) {
                        case KeyEvent.VK_NUMPAD1:
                            txaPedido1.setBackground(Color.YELLOW);
                            index = 0;
                            break;
                        case KeyEvent.VK_NUMPAD2:
                            txaPedido2.setBackground(Color.YELLOW);
                            index = 1;
                            break;
                        case KeyEvent.VK_NUMPAD3:
                            txaPedido3.setBackground(Color.YELLOW);
                            index = 2;
                            break;
                        case KeyEvent.VK_NUMPAD4:
                            txaPedido4.setBackground(Color.YELLOW);
                            index = 3;
                            break;
                        case KeyEvent.VK_NUMPAD5:
                            txaPedido5.setBackground(Color.YELLOW);
                            index = 4;
                            break;
                        case KeyEvent.VK_NUMPAD6:
                            txaPedido6.setBackground(Color.YELLOW);
                            index = 5;
                            break;
                        case KeyEvent.VK_NUMPAD7:
                            txaPedido7.setBackground(Color.YELLOW);
                            index = 6;
                            break;
                        case KeyEvent.VK_NUMPAD8:
                            txaPedido8.setBackground(Color.YELLOW);
                            index = 7;
                            break;
                    }
                    numPad = index;
                    flagTimer = enCurso;
                }
                // Returning false lets the key continue to its normal target. The dispatcher is
                // registered on the global focus manager, so until the frame is closed it sees key
                // presses for every window of the application.
                return false;
            }
        };
        manager.addKeyEventDispatcher(keyDispatcher);
    }

    /**
     * Sets the order to PENDIENTE, saves it, then empties its panel text. The list is not
     * shortened, so the other indices keep pointing at their panels until the next refresh, whose
     * query no longer returns this order.
     */
    private void quitarPedido(int index) {
        // Example: with three orders, index -1 or 3 returns without changes.
        if (index < 0 || index > pedidosList.size() - 1) {
            return;
        }
        pedidosList.get(index).setEstado(TipoEstadoOpe.PENDIENTE);
        DBM.getJpaController(Cotizaciones.class).edit(pedidosList.get(index));
        switch (index) {
            case 0:
                txaPedido1.setText("");
                break;
            case 1:
                txaPedido2.setText("");
                break;
            case 2:
                txaPedido3.setText("");
                break;
            case 3:
                txaPedido4.setText("");
                break;
            case 4:
                txaPedido5.setText("");
                break;
            case 5:
                txaPedido6.setText("");
                break;
            case 6:
                txaPedido7.setText("");
                break;
            case 7:
                txaPedido8.setText("");
                break;
        }
    }

    /**
     * Collects client, order, user and vendor values for a report or ticket header and footer. A
     * missing session user or vendor is stored as a null value under its key rather than left out.
     */
    private Map getParametros(Cotizaciones pedido) {

        // New formatters on each call. The date is day-month-year, and the time is 12-hour with an
        // AM/PM marker, so 14:05 prints as 02:05 followed by the locale's PM text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

        Map parametros = new HashMap();

        parametros.put("CLIENTE", pedido.getCliente().getNombre());
        parametros.put("CODIGO", pedido.getCliente().getCodigo());
        parametros.put("NIT", pedido.getCliente().getNit());
        parametros.put("DIRECCION", pedido.getCliente().getDireccion());
        parametros.put("DOCUMENTO", pedido.getDocumento().toString());
        parametros.put("NUMERO", pedido.getNumero());
        parametros.put("TOTAL", pedido.getMonto());
        Usuarios usuario = Sesion.getInstance().getUsuario();
        if (usuario != null) {
            parametros.put("USUARIO", usuario.getNombre());
        } else {
            parametros.put("USUARIO", null);
        }
        if (pedido.getVendedor() != null) {
            parametros.put("VENDEDOR", pedido.getVendedor().getNombre());
        } else {
            parametros.put("VENDEDOR", null);
        }

        parametros.put("OBSERVACIONES", pedido.getObservaciones());

        // SISTEMA reports receive the date object itself. Other types receive a preformatted
        // string plus HORA, which is the time of this call, not of the order.
        if (printerdoco.getTipo() == TipoImpresion.SISTEMA) {
            parametros.put("FECHA", pedido.getFecha());
        } else {
            parametros.put("FECHA", dateFormat.format(pedido.getFecha()));
            parametros.put("HORA", timeFormat.format(Calendar.getInstance().getTime()));
        }

        return parametros;
    }
    /**
     * Holds the 2 by 4 grid and fills the center of the frame.
     */
    private JPanel jPanel1;
    /**
     * Scroll pane numbers do not follow the area numbers; for example, jScrollPane3 wraps
     * txaPedido2.
     */
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane6;
    private JScrollPane jScrollPane7;
    private JScrollPane jScrollPane8;
    /**
     * txaPedidoN shows panel (N), that is pedidosList.get(N - 1). cargarPedidos, the key
     * dispatcher and quitarPedido all rely on this mapping.
     */
    private JTextArea txaPedido1;
    private JTextArea txaPedido2;
    private JTextArea txaPedido3;
    private JTextArea txaPedido4;
    private JTextArea txaPedido5;
    private JTextArea txaPedido6;
    private JTextArea txaPedido7;
    private JTextArea txaPedido8;
    // End of variables declaration
}
