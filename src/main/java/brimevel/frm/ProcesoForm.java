/*
 * A dialog that recomputes stored stock per warehouse and product from movement detail rows, doing
 * the work in a SwingWorker so the dialog can show progress. Pressing Aceptar disables both
 * buttons and calls updateExistencias, which builds a Worker, hands it the process kind and
 * executes it. The worker aggregates the movements, then updates or creates one Inventario row per
 * group and publishes a percentage after each one. process moves the progress bar; done shows
 * either the captured error text or a completion message, then enables Cerrar, which disposes the
 * dialog.
 */
package brimevel.frm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Inventario;
import brimevel.ent.Productos;
import brimevel.ent.Servicios;
import brimevel.enu.TipoProceso;

public class ProcesoForm extends javax.swing.JDialog
{
    //<editor-fold defaultstate="collapsed" desc="Variable Declarations">                        
    private Worker worked;
    /**
     * Process kind last requested through updateExistencias; the Worker switches on its own copy,
     * not on this field.
     */
    private TipoProceso tipo;

    private JButton btnAceptar;
    private JButton btnCerrar;
    private JLabel jMensaje;
    private JProgressBar jProgressBar;
    //</editor-fold>

    public ProcesoForm(Frame parent)
    {
        // Non-modal by default, so showing the dialog does not block the caller.
        this(parent,false);
    }

    public ProcesoForm(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        // A null argument centers the dialog on the screen.
        setLocationRelativeTo(null);
        setDefaultLookAndFeelDecorated(true);
        // Runs after initComponents so the whole component tree exists when it is walked.
        removeCloseButton(this);
        // Replaces the "..." placeholder text that initComponents sets.
        jMensaje.setText("Iniciar Proceso...");
    }

    //<editor-fold defaultstate="collapsed" desc="Clase SwingWorker.Worker">
    class Worker extends SwingWorker<Double, Integer>
    {
        /**
         * Selects the branch in doInBackground; it must be set before execute, since switching on
         * a null enum throws a NullPointerException.
         */
        private TipoProceso tipo;
        /**
         * An empty string means success; done tests its length to choose between the error path
         * and the completion path.
         */
        private String error = "";

        public Worker(){}

        /**
         * Returns 0 on success and -1 when the EXISTENCIAS branch catches an exception; any other
         * process kind does no work and returns 0.
         */
        @Override
        protected Double doInBackground() throws Exception
        {
            double result = 0;
            // Aceptar stays disabled from here on, because done re-enables only Cerrar.
            btnAceptar.setEnabled(false);
            switch(tipo){
                case EXISTENCIAS:
                    jMensaje.setText("Actualizando Existencias...");
                    EntityManager em = null;
                    try {
                        em = DBM.getEntityManagerFactory().createEntityManager();
                        // Groups every movement detail whose product entity type is not Servicios
                        // by warehouse and product. Each row holds the warehouse, the product,
                        // total entries minus total exits as the balance, and the highest cost
                        // seen. The ORDER BY fixes the processing order: by warehouse, then by
                        // product description.
                        Query qr = em.createQuery(
                                "SELECT d.idoperacion.idalmacen, d.idproducto, SUM(d.entrada) - SUM(d.salida), MAX(d.costo) " +
                                "FROM DetalleOperacion d " +
                                "WHERE TYPE(d.idproducto) != :type " +
                                "GROUP BY d.idoperacion.idalmacen, d.idproducto " +
                                "ORDER BY d.idoperacion.idalmacen, d.idproducto.descripcion");
                        qr.setParameter("type", Servicios.class);
                        List<Object[]> objectlist = qr.getResultList();
                        int res = 0;
                        // tot is the number of groups; the loop body runs only when it is
                        // non-zero, so the percentage division never divides by zero.
                        int tot = objectlist.size();
                        int count = 0;

                        for(Object[] object : objectlist){
                            Almacenes almacen = (Almacenes)object[0];
                            Productos producto = (Productos)object[1];
                            Double saldo = (Double)object[2];
                            Double costo = (Double)object[3];

                            // A null balance is stored as null, without rounding.
                            if(saldo != null){
                                // Rounds the balance to the product unit's decimal count with
                                // banker's rounding. It goes through the Double's string form so
                                // the BigDecimal holds the printed value rather than its binary
                                // expansion: with 2 decimals, 2.345 becomes 2.34 and 2.355 becomes
                                // 2.36.
                                saldo = new BigDecimal(saldo.toString()).setScale(
                                        producto.getUnidad().getDecimales(), RoundingMode.HALF_EVEN).doubleValue();
                            }

                            // Looks up the existing stock row for this warehouse and product. When
                            // one or more rows match, only the first is updated with the new
                            // balance and cost; otherwise a new row is created.
                            qr = em.createQuery(
                                    "SELECT i FROM Inventario i " +
                                    "WHERE i.idalmacen = :almacen AND i.idproducto = :producto", Inventario.class);
                            qr.setParameter("almacen", almacen);
                            qr.setParameter("producto", producto);
                            List<Inventario> existencialist = qr.getResultList();
                            if(!existencialist.isEmpty()){
                                Inventario existencia = existencialist.get(0);
                                existencia.setCantidad(saldo);
                                existencia.setCosto(costo);
                                DBM.getJpaController(Inventario.class).edit(existencia);
                            }else{
                                Inventario existencia = new Inventario();
                                existencia.setAlmacen(almacen);
                                existencia.setProducto(producto);
                                existencia.setCantidad(saldo);
                                existencia.setCosto(costo);
                                DBM.getJpaController(Inventario.class).create(existencia);
                            }
                            count++;
                            // Truncated percentage: for the 1st of 3 groups, (1/3)*100 = 33.33
                            // publishes 33; the 3rd gives exactly 100.
                            res = (int)(((float)count / (float)tot) * 100);
                            publish(res);
                        }
                    } catch (Exception ex) {
                        Logger.getLogger(ProcesoForm.class.getName()).log(Level.SEVERE, null, ex);
                        this.error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                        result = -1;
                    } finally {
                        // em is still null when createEntityManager itself threw, so close is
                        // skipped then.
                        if (em != null) {
                            em.close();
                        }
                    }
                    // After a short pause, 100 is published even when the loop failed; on error,
                    // done later resets the bar to 0.
                    Thread.sleep(100);
                    publish(100);
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * Runs on the event dispatch thread after doInBackground ends. The outcome is chosen by
         * the error text alone, and Cerrar is enabled on both paths so the user can dismiss the
         * dialog.
         */
        @Override
        protected void done()
        {
            if(error.length() > 0){
                jMensaje.setText(error);
                jProgressBar.setValue(0);
            }else{
                jProgressBar.setValue(100);
                jMensaje.setText("Proceso finalizado.");
            }
            btnCerrar.setEnabled(true);
        }

        /**
         * Receives the values published since the last call, possibly several batched together,
         * and sets the bar to the first of them.
         */
        @Override
        protected void process(List<Integer> chunks)
        {
            jProgressBar.setValue(chunks.get(0).intValue());
        }

        public TipoProceso getTipo()
        {
            return tipo;
        }

        public void setTipo(TipoProceso tipo)
        {
            this.tipo = tipo;
        }

        public String getError()
        {
            return error;
        }
        
    }
    // </editor-fold>

    private void updateExistencias(TipoProceso tipo)
    {
        this.tipo = tipo;
        worked = new Worker();
        worked.setTipo(tipo);
        worked.execute();
    }

    //<editor-fold defaultstate="collapsed" desc="Quitar boton cerrar ventana.">
    public void removeCloseButton(Component comp)
    {
        // JMenu is tested first because it is also an AbstractButton. Its items live in its popup,
        // so they are reached through getMenuComponents, which getComponents would not return.
        if (comp instanceof JMenu) {
            Component[] children = ((JMenu) comp).getMenuComponents();
            for (int i = 0; i < children.length; i++) {
                removeCloseButton(children[i]);
            }
        } else if (comp instanceof AbstractButton) {
            Action action = ((AbstractButton) comp).getAction();
            // A button with no action is compared against an empty string and is always kept.
            String cmd = action == null ? "" : action.toString();
            if (cmd.contains("CloseAction")) {
                // The caller's loop iterates over an array copy returned by getComponents, so
                // removing the child here does not disturb that loop.
                comp.getParent().remove(comp);
            }
        } else if (comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (int i = 0; i < children.length; i++) {
                removeCloseButton(children[i]);
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        this.jProgressBar = new JProgressBar();
        this.jMensaje = new JLabel();
        this.btnAceptar = new JButton();
        this.btnCerrar = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setBackground(new Color(255, 255, 255));
        setResizable(false);

        // Paints the percentage text inside the bar.
        this.jProgressBar.setStringPainted(true);

        this.jMensaje.setHorizontalAlignment(SwingConstants.CENTER);
        this.jMensaje.setText("...");

        this.btnAceptar.setText("Aceptar");
        this.btnAceptar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ProcesoForm.this.btnAceptarActionPerformed(evt);
            }
        });

        this.btnCerrar.setText("Cerrar");
        this.btnCerrar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ProcesoForm.this.btnCerrarActionPerformed(evt);
            }
        });

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The message and the bar stretch across the width from a 380-pixel preferred size; the
        // two 90-pixel buttons sit right-aligned below them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(this.jMensaje, GroupLayout.DEFAULT_SIZE, 380, 32767)
                    .addComponent(this.jProgressBar, GroupLayout.DEFAULT_SIZE, 380, 32767)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, 32767)
                        .addComponent(this.btnAceptar, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.btnCerrar, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(this.jMensaje)
                .addGap(18, 18, 18)
                .addComponent(this.jProgressBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.btnAceptar)
                    .addComponent(this.btnCerrar))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
        );
        pack();
    }//GEN-END:initComponents
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Eventos">
    private void btnAceptarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnAceptarActionPerformed
        // Both buttons are disabled before the worker starts, so the process cannot be started
        // twice and the dialog cannot be closed mid-run.
        btnAceptar.setEnabled(false);
        btnCerrar.setEnabled(false);
        updateExistencias(TipoProceso.EXISTENCIAS);
}//GEN-LAST:event_btnAceptarActionPerformed

    private void btnCerrarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCerrarActionPerformed
        dispose();
}//GEN-LAST:event_btnCerrarActionPerformed
    //</editor-fold>

}
