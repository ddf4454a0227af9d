/*
 * Manages the serial numbers of a warehouse operation as table rows, each wrapping a Series with
 * its product. The serial number column is the only typed field. setValueAt rejects duplicates
 * already in the grid, then looks up the newest stored movement of that number to decide whether
 * it may enter or leave. The button column opens a search of the row's product and sends the
 * chosen number back through the same check. cargarSeries fills the rows and sets each state from
 * the operation kind.
 */
package brimevel.tbm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.frm.SearchForm;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.MovSerie;
import brimevel.ent.OperacionesAlmacen;
import brimevel.ent.Productos;
import brimevel.ent.Series;
import brimevel.ent.Traspasos;
import brimevel.enu.TipoEstadoSer;
import brimevel.enu.TipoOperacion;

public class SeriesTableModel extends DynamicTableModel {

    /**
     * Operation the rows belong to. When null, entries are new, which changes both the lookup
     * query and whether an unknown number is accepted.
     */
    private final OperacionesAlmacen operacion;
    private final TipoOperacion tipo;
    /**
     * True only while the search dialog opened from a row's button is open; isStopCancel reads it.
     */
    private boolean flagEsc;
    /**
     * Optional operation class; when it is Traspasos, cargarSeries marks every row as in stock
     * whatever the tipo.
     */
    private final Class dClass;

    public SeriesTableModel(TipoOperacion tipo, OperacionesAlmacen operacion) {
        // Passes a null operation class, so cargarSeries chooses each state from tipo alone.
        this(null, tipo, operacion);
    }

    public SeriesTableModel(Class dclass, TipoOperacion tipo, OperacionesAlmacen operacion) {
        super();
        setVarList(Series.class, DBM.getDataBaseManager(), false);
        columnNames = new String[4];
        columnNames[0] = "Código";
        columnNames[1] = "Producto";
        columnNames[2] = "Número de Serie";
        columnNames[3] = "Busqueda";
        columnTitles = columnNames;
        setIdKey("idserie");
        this.operacion = operacion;
        this.tipo = tipo;
        this.dClass = dclass;
        flagEsc = false;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the serial number is typed in; code and description come from the product, and
        // column 3 is a button.
        return (column == 2);
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == 3) {
            return JButton.class;
        }
        return String.class;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        // Columns 0 and 1 dereference the product, so every row's Series must carry one.
        final Series serie = ((Series) ((StructTable) dataList.get(row)).getObject());
        switch (column) {
            case 0:
                return serie.getProducto().getCodigo();
            case 1:
                return serie.getProducto().getDescripcion();
            case 2:
                return serie.getNumero();
            case 3:
                // A new button is built on each call, and its listener keeps this row index and
                // this Series.
                final JButton button = new JButton("...");
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Raised before the dialog opens and lowered after dispose, so
                        // isStopCancel reports true for the whole search.
                        flagEsc = true;
                        SearchSeriesTableModel modelo = new SearchSeriesTableModel(serie.getProducto());
                        SearchForm series = new SearchForm(modelo);
                        modelo.cargarDatos();
                        series.setLocationRelativeTo(null);
                        series.setSize(300, 200);
                        series.setVisible(true);
                        // The selection is read once setVisible returns; null means nothing was
                        // chosen and the row stays as it was.
                        Object object = series.getSelectObject();
                        if (object != null) {
                            final Series serie = (Series) object;
                            // The chosen number goes through setValueAt, so it meets the same
                            // duplicate and movement checks as a typed one.
                            setValueAt(serie.getNumero(), row, 2);
                        }
                        series.dispose();
                        flagEsc = false;
                    }
                });
                return button;
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        EntityManager em = null;
        try {
            if (column == 2) {
                boolean flag = false;
                String mensaje = "";
                // Input is trimmed; blank input does nothing and shows no message.
                String numero = value.toString().trim();
                if (!numero.isEmpty()) {
                    // The scan includes the edited row itself, so retyping a row's current number
                    // is also reported as already listed. For example, with rows holding A1 and
                    // B2, typing B2 into any row stops here.
                    for (int index = 0; (!flag) && (index < dataList.size()); index++) {
                        Series serie = (Series) ((StructTable) dataList.get(index)).getObject();
                        if (serie.getNumero() != null && serie.getNumero().equals(numero)) {
                            flag = true;
                            mensaje = "El número de serie ya está en la lista.";
                        }
                    }
                    if (!flag) {
                        Series serie = (Series) ((StructTable) dataList.get(row)).getObject();
                        Productos producto = serie.getProducto();
                        Query qr;
                        // The EntityManager is opened only after the duplicate check passes and is
                        // closed in finally.
                        em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
                        // Three lookups: inside an existing entry operation, the number for this
                        // product within that operation; for a new entry, any movement of the
                        // number; otherwise, movements of the number for this product. Each preset
                        // message is what the user sees if the newest movement refuses the number.
                        if (operacion != null && tipo == TipoOperacion.ENTRADA) {
                            qr = em.createQuery("SELECT m FROM MovSerie m WHERE m.idserie.numero = :numero AND m.idserie.idproducto = :producto AND m.idoperacion = :operacion ORDER BY m.idoperacion.fecha DESC, m.idoperacion.fechacr DESC", MovSerie.class);
                            qr.setParameter("producto", producto);
                            qr.setParameter("operacion", operacion);
                        } else if (tipo == TipoOperacion.ENTRADA) {
                            qr = em.createQuery("SELECT m FROM MovSerie m WHERE m.idserie.numero = :numero ORDER BY m.idoperacion.fecha DESC, m.idoperacion.fechacr DESC", MovSerie.class);
                            mensaje = "El Número de Serie ya fue ingresado.";
                        } else {
                            qr = em.createQuery("SELECT m FROM MovSerie m WHERE m.idserie.numero = :numero AND m.idserie.idproducto = :producto ORDER BY m.idoperacion.fecha DESC, m.idoperacion.fechacr DESC", MovSerie.class);
                            qr.setParameter("producto", producto);
                            mensaje = "El Número de Serie ya fue egresado.";
                        }
                        qr.setParameter("numero", numero);
                        // Only the newest movement counts, ordered by operation date and then
                        // creation date.
                        qr.setMaxResults(1);
                        List<MovSerie> movlist = qr.getResultList();
                        // From here serie holds the stored Series to copy into the row, or stays
                        // null when the number is refused.
                        serie = null;
                        if (!movlist.isEmpty()) {
                            final TipoOperacion tipo2 = movlist.get(0).getOperacion().getTipo();
                            // Accepted when the last movement was the opposite kind or a transfer,
                            // and only if it belongs to this row's product. For example, a SALIDA
                            // row accepts a number whose last movement was an ENTRADA. When the
                            // last movement was the same kind, the preset message stands, and that
                            // message is empty in the existing-entry-operation case.
                            if ((tipo == TipoOperacion.ENTRADA && tipo2 == TipoOperacion.SALIDA)
                                    || (tipo == TipoOperacion.SALIDA && tipo2 == TipoOperacion.ENTRADA)
                                    || (movlist.get(0).getOperacion() instanceof Traspasos)) {
                                if (movlist.get(0).getSerie().getProducto().equals(producto)) {
                                    serie = movlist.get(0).getSerie();
                                    mensaje = "";
                                } else {
                                    mensaje = "El Número de Serie pertenece a otro Producto.";
                                }
                            }
                        } else {
                            // With no movement at all, only a new entry takes the number as a new
                            // serial, written straight into the row's own Series.
                            if (operacion == null && tipo == TipoOperacion.ENTRADA) {
                                serie = ((Series) ((StructTable) dataList.get(row)).getObject());
                                serie.setNumero(numero);
                                setUpdate(row);
                                fireTableCellUpdated(row, column);
                                mensaje = "";
                            } else {
                                mensaje = "Número de Serie no válido.";
                            }
                        }
                        // Copying id, product and number links the row to the stored serial. In
                        // the new-entry case the source is the row's own object, so only the row
                        // refresh has an effect.
                        if (serie != null) {
                            Series serieup = ((Series) ((StructTable) dataList.get(row)).getObject());
                            serieup.setIdserie(serie.getIdserie());
                            serieup.setProducto(serie.getProducto());
                            serieup.setNumero(serie.getNumero());
                            fireTableRowsUpdated(row, row);
                        }
                    }
                    if (!mensaje.isEmpty()) {
                        JOptionPane.showMessageDialog(null, mensaje, "Series", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure, such as a query error, is logged and not shown to the user.
            Logger.getLogger(SeriesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
    }

    public void cargarSeries(List<Series> serieslist) {
        clearData();
        for (Series serie : serieslist) {
            // Entries and transfers mark each serial as in stock, anything else as dispatched;
            // every row is added as NEW.
            if (tipo == TipoOperacion.ENTRADA || (dClass != null && dClass.equals(Traspasos.class))) {
                serie.setEstado(TipoEstadoSer.EN_ALMACEN);
            } else {
                serie.setEstado(TipoEstadoSer.EGRESADO);
            }
            addRow(serie, DataState.NEW);
        }
        fireTableDataChanged();
    }

    public boolean isStopCancel() {
        return flagEsc;
    }
}
