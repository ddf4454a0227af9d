/*
 * Presents one Articulos entity as a six-row, six-column form grid in which even columns hold
 * captions and odd columns hold editable values, each value cell keyed by a field name. The
 * constructor builds that layout from Sistema settings, installs editors and the renderer, and
 * calls clearData to start a fresh article with a proposed code. getValueAt and setValueAt
 * translate between cell positions and entity fields through those keys, creating missing
 * Familias, Marcas or Categorias rows on demand. Save then inserts the entity or updates it,
 * depending on whether it already has an id.
 */
package brimevel.spm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import nescer.table.enu.TipoEstado;
import nescer.table.enu.TipoOpcion;
import nescer.table.mod.ListTableModel;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SearchCellEditor;
import nescer.table.utl.SpanCellEditor;
import nescer.table.utl.SpanCellRenderer;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Categorias;
import brimevel.ent.Familias;
import brimevel.ent.Marcas;
import brimevel.ent.Unidades;
import brimevel.enu.TipoSerie;

public class ArticuloSpanModel extends SpanModel
{
    /**
     * Number of rows reported by getRowCount; the constructor sets it to six, matching rows 0 to 5
     * of the layout.
     */
    protected int rows;

    public ArticuloSpanModel()
    {
        super(new String[]
                {
                    "Col1", "Col2", "Col3", "Col4", "Col5", "Col6"
                }, Articulos.class);
        addToLabelMap(0, 0, " Codigo:");
        addToDataMap(0, 1, "codigo");
        // When Sistema supplies a caption for the codbar field, row 0 gets that label and value,
        // and the blank label at column 4 spans the last two columns. Without a caption, a blank
        // label at column 2 spans four columns, so columns 2 to 5 read as one empty area.
        if (Sistema.getInstance().getCodBarDescrip() != null)
        {
            addToLabelMap(0, 2, " " + Sistema.getInstance().getCodBarDescrip() + ":");
            addToDataMap(0, 3, "codbar");
            addToLabelMap(0, 4, "");
            addToSpanMap(0,4,2);
        } else
        {
            addToLabelMap(0, 2, "");
            addToSpanMap(0,2,4);
        }
        addToLabelMap(1, 0, " Descripcion:");
        addToDataMap(1, 1, "descrip");
        addToSpanMap(1,1,5);
        // The familia and categoria captions come from Sistema, so the labels follow the
        // configured names.
        addToLabelMap(2, 0, " " + Sistema.getInstance().getFamiliaDescrip() + ":");
        addToDataMap(2, 1, "familia");
        addToLabelMap(2, 2, " Marca:");
        addToDataMap(2, 3, "marca");
        addToLabelMap(2, 4, " " + Sistema.getInstance().getCategoriaDescrip() + ":");
        addToDataMap(2, 5, "categoria");
        addToLabelMap(3, 0, " Detalle:");
        addToDataMap(3, 1, "detalle");
        addToSpanMap(3,1,5);
        addToLabelMap(4, 0, " Costo:");
        addToDataMap(4, 1, "costo");
        addToLabelMap(4, 2, " Unidad Medida:");
        addToDataMap(4, 3, "umedida");
        // The packs field appears only when its caption is configured; otherwise columns 4 and 5
        // of row 4 form one blank span.
        if (Sistema.getInstance().getPacksDescrip() != null)
        {
            addToLabelMap(4, 4, " " + Sistema.getInstance().getPacksDescrip() + ":");
            addToDataMap(4, 5, "packs");
        } else
        {
            addToLabelMap(4, 4, "");
            addToSpanMap(4,4,2);
        }
        addToLabelMap(5, 0, " Estado:");
        addToDataMap(5, 1, "estado");
        // The serie yes/no cell is laid out unless Sistema's series mode is TipoSerie.NINGUNO.
        if (Sistema.getInstance().getSeries() != TipoSerie.NINGUNO) {
            addToLabelMap(5, 2, " Serie:");
            addToDataMap(5, 3, "serie");
            addToLabelMap(5, 4, "");
            addToSpanMap(5, 4, 2);
        } else {
            addToLabelMap(5, 2, "");
            addToSpanMap(5, 2, 4);
        }

        // Editors and the renderer are built before clearData, and clearData runs last so a new
        // model starts with a blank article, estado HABILITADO and, when configured, a proposed
        // numeric code.
        rows = 6;
        setCellEditor();
        setCellRenderer();
        clearData();
    }

    @Override
    public int getRowCount()
    {
        return rows;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Articulos articulo = getArticulo();
        // Label cells return their fixed text; data cells map through their key to an entity
        // getter; cells with neither return null.
        if (isLabelCell(row, column))
        {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if (dato == null)
        {
            return null;
        }
        switch (dato)
        {
            case "codigo":
                return articulo.getCodigo();
            case "codbar":
                return articulo.getCodBar();
            case "descrip":
                return articulo.getDescripcion();
            // Familia and marca show only the related row's description, and null when unset.
            case "familia":
                if (articulo.getFamilia() != null)
                {
                    return articulo.getFamilia().getDescripcion();
                }
                return null;
            case "marca":
                if (articulo.getMarca() != null)
                {
                    return articulo.getMarca().getDescripcion();
                }
                return null;
            // Unlike familia and marca, categoria returns the related Categorias entity itself
            // rather than its description.
            case "categoria":
                return articulo.getCategoria();
            case "detalle":
                return articulo.getDetalle();
            case "umedida":
                // A missing unit, or a unit with an empty description, is shown as a blank cell.
                if (articulo.getUnidad() != null && !articulo.getUnidad().getDescripcion().isEmpty())
                {
                    return articulo.getUnidad();
                }
                return null;
            case "packs":
                return articulo.getPacks();
            case "costo":
                return articulo.getCosto();
            case "estado":
                return articulo.getEstado();
            // The boolean serie flag is shown as TipoOpcion.SI or NO so the TipoOpcion combo at
            // row 5, column 3 can select it.
            case "serie":
                if (articulo.isSerie()) {
                    return TipoOpcion.SI;
                } else {
                    return TipoOpcion.NO;
                }
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Each key converts the incoming editor value back into its entity field; plain text
        // fields store value.toString(), so they need a non-null value.
        Articulos articulo = getArticulo();
        String dato = getDataMap(row, column);
        if (dato != null)
        {
            String msg;
            switch (dato)
            {
                case "codigo":
                    articulo.setCodigo(value.toString());
                    break;
                case "codbar":
                    articulo.setCodBar(value.toString());
                    break;
                case "descrip":
                    articulo.setDescripcion(value.toString());
                    break;
                case "familia":
                    // An existing Familias, or null for a cleared cell, comes from the search
                    // editor. Any other value is treated as typed text and offers to create a new
                    // row with that text as its description. The row is persisted before it is
                    // assigned. If the user declines, the field keeps its previous value.
                    if (value == null || value instanceof Familias)
                    {
                        articulo.setFamilia((Familias) value);
                    } else
                    {
                        msg = "¿Desea crear la Familia " + value.toString() + "?";
                        if (JOptionPane.showConfirmDialog(null, msg, "Nueva Familia", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                        {
                            Familias familia = new Familias();
                            familia.setDescripcion(value.toString());
                            DBM.getJpaController(Familias.class).create(familia);
                            articulo.setFamilia(familia);
                        }
                    }
                    break;
                case "marca":
                    // Same create-on-demand flow as familia, for Marcas.
                    if (value == null || value instanceof Marcas)
                    {
                        articulo.setMarca((Marcas) value);
                    } else
                    {
                        msg = "¿Desea crear la Marca " + value.toString() + "?";
                        if (JOptionPane.showConfirmDialog(null, msg, "Nueva Marca", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                        {
                            Marcas marca = new Marcas();
                            marca.setDescripcion(value.toString());
                            DBM.getJpaController(Marcas.class).create(marca);
                            articulo.setMarca(marca);
                        }
                    }
                    break;
                case "categoria":
                    // Same flow for Categorias; the prompt uses the caption configured in Sistema
                    // instead of a fixed word.
                    if (value == null || value instanceof Categorias)
                    {
                        articulo.setCategoria((Categorias) value);
                    } else
                    {
                        msg = "¿Desea crear " + Sistema.getInstance().getCategoriaDescrip() + " " + value.toString() + "?";
                        if (JOptionPane.showConfirmDialog(null, msg, "Nuevo Dato", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                        {
                            Categorias categoria = new Categorias();
                            categoria.setDescripcion(value.toString());
                            DBM.getJpaController(Categorias.class).create(categoria);
                            articulo.setCategoria(categoria);
                        }
                    }
                    break;
                case "detalle":
                    articulo.setDetalle(value.toString());
                    break;
                case "umedida":
                    // The unit combo offers only Unidades entries, so the value is cast directly.
                    articulo.setUnidad((Unidades) value);
                    break;
                case "packs":
                    // An empty packs text clears the field to null; otherwise the text must parse
                    // as a double, e.g. "12" stores 12.0, and non-numeric text makes
                    // Double.parseDouble throw NumberFormatException.
                    if (!value.toString().isEmpty())
                    {
                        articulo.setPacks(Double.parseDouble(value.toString()));
                    } else
                    {
                        articulo.setPacks(null);
                    }
                    break;
                case "costo":
                    // Costo has no empty branch: its text is always parsed, so an empty or
                    // non-numeric entry throws NumberFormatException.
                    articulo.setCosto(Double.parseDouble(value.toString()));
                    break;
                case "estado":
                    articulo.setEstado((TipoEstado) value);
                    break;
                case "serie":
                    // SI sets serie to true; NO or null sets it to false.
                    if ((TipoOpcion) value == TipoOpcion.SI) {
                        articulo.setSerie(true);
                    } else {
                        articulo.setSerie(false);
                    }
                    break;
            }
            // The cell is refreshed even when a create prompt was declined, so the view redraws
            // the unchanged value.
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void clearData()
    {
        super.clearData();
        // After the base reset, a new article defaults to HABILITADO.
        getArticulo().setEstado(TipoEstado.HABILITADO);
        //-------------------------------------------------
        // Generar un Codigo para el Articulo
        //-------------------------------------------------
        if (Sistema.getInstance().isCodArtNumerico())
        {
            // A short-lived EntityManager serves the lookup and is closed in finally on every
            // path.
            EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
            try
            {
                // Proposes the next code by taking the highest numeric codigo among Articulos rows
                // and adding one: a maximum of 41 gives codigo "42". A null result or "0" leaves
                // codigo as the base reset left it, and any query failure is only logged.
                Query qr = em.createNativeQuery("SELECT MAX(CAST(codigo AS UNSIGNED)) FROM productos WHERE DTYPE = ?1");
                qr.setParameter(1, "Articulos");
                Object result = qr.getSingleResult();
                if (result != null)
                {
                    if (!result.toString().equals("0"))
                    {
                        Long codigo = Long.parseLong(result.toString()) + 1;
                        getArticulo().setCodigo(codigo.toString());
                    }
                }
            } catch (Exception ex)
            {
                Logger.getLogger(ArticuloSpanModel.class.getName()).log(Level.SEVERE, null, ex);
            } finally
            {
                em.close();
            }
        }
    }

    public Articulos getArticulo()
    {
        // Casts the bound object to Articulos; every field read and write in this model goes
        // through it.
        return (Articulos) super.getObject();
    }

    public void Save()
    {
        // A null idproducto marks an entity not yet stored, so it is created; otherwise the
        // existing row is updated with edit.
        if (getArticulo().getIdproducto() == null)
        {
            DBM.getDataBaseManager().getJpaController(Articulos.class).create(getArticulo());
        } else
        {
            DBM.getDataBaseManager().getJpaController(Articulos.class).edit(getArticulo());
        }
    }

    @Override
    public void setCellEditor()
    {
        // A new SpanCellEditor replaces any previous one, and per-cell editors are then registered
        // by row and column to match the data cells laid out in the constructor.
        cellEditor = new SpanCellEditor();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            ListTableModel familias = new ListTableModel(Familias.class, DBM.getDataBaseManager());
            ListTableModel marcas = new ListTableModel(Marcas.class, DBM.getDataBaseManager());
            ListTableModel categorias = new ListTableModel(Categorias.class, DBM.getDataBaseManager());
            familias.setModelName("SearchFamilias");
            marcas.setModelName("SearchMarcas");
            categorias.setModelName("SearchCategorias");
            // The three related lookups in row 2 use search editors backed by ListTableModel
            // lists; each list is loaded with cargarDatos after its editor is created.
            SearchCellEditor editorFam = new SearchCellEditor(familias, 1);
            SearchCellEditor editorMar = new SearchCellEditor(marcas, 1);
            SearchCellEditor editorCat = new SearchCellEditor(categorias, 1);
            editorFam.setSize(250, 200);
            editorMar.setSize(250, 200);
            editorCat.setSize(250, 200);
            familias.cargarDatos();
            marcas.cargarDatos();
            categorias.cargarDatos();
            cellEditor.setEditor(2, 1, editorFam);
            cellEditor.setEditor(2, 3, editorMar);
            cellEditor.setEditor(2, 5, editorCat);
            // Units are fetched in description order into a combo for row 4, column 3; the estado
            // and serie cells get combos holding every TipoEstado and TipoOpcion value.
            Query qr = em.createQuery("SELECT u FROM Unidades u ORDER BY u.descripcion", Unidades.class);
            List<Unidades> resultlist = qr.getResultList();
            JComboBox combo = new JComboBox();
            for (Unidades unidad : resultlist)
            {
                combo.addItem(unidad);
            }
            cellEditor.setEditor(4, 3, new DefaultCellEditor(combo));
            cellEditor.setEditor(5, 1, new DefaultCellEditor(new JComboBox(TipoEstado.values())));
            // This editor is registered whether or not the serie cell was laid out.
            cellEditor.setEditor(5, 3, new DefaultCellEditor(new JComboBox(TipoOpcion.values())));
        } catch (Exception ex)
        {
            Logger.getLogger(ArticuloSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally
        {
            em.close();
        }
    }

    @Override
    public void setCellRenderer() {
        cellRenderer = new SpanCellRenderer(14,null);
    }
}
