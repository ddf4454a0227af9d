/*
 * Table model listing Articulos entities. The constructor fixes the column set once, from labels
 * read from Sistema: an optional bar-code column, an optional packs column and an optional serie
 * column, with family and category headers also taken from configured labels. getColumnClass,
 * getValueAt and setValueAt all lower-case the column header and match it, first against fixed
 * headers and then against the configured labels, so headers and tipodouble must stay in step.
 * Edits change the wrapped entity, mark the row through setUpdate and fire a cell event. Typed
 * text in a brand, family or category cell can create that record after a confirmation dialog.
 */
package brimevel.tbm;

import java.util.Arrays;

import javax.swing.JOptionPane;

import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Articulos;
import brimevel.ent.Categorias;
import brimevel.ent.Familias;
import brimevel.ent.Marcas;
import brimevel.ent.Unidades;
import brimevel.enu.TipoSerie;

public class ArticulosTableModel extends DynamicTableModel
{

    /**
     * Configured header of the packs column, or "" when none is configured; the empty value both
     * omits the column and keeps it out of tipodouble.
     */
    private String packs;
    /**
     * Configured header of the bar-code column, or "" when none is configured, in which case the
     * column is left out.
     */
    private String codbar;
    /**
     * Family and category headers are used as read, with no substitute for null, and are
     * lower-cased whenever a column is matched.
     */
    private final String famdescrip;
    private String catdescrip;
    /**
     * Lower-cased headers that getColumnClass reports as Double; it always holds "costo", plus the
     * lower-cased packs header when one is configured.
     */
    private String[] tipodouble;

    public ArticulosTableModel()
    {
        setVarList(Articulos.class, DBM.getDataBaseManager(), false);
        tipodouble = new String[]
        {
            "costo"
        };
        famdescrip = Sistema.getInstance().getFamiliaDescrip();
        catdescrip = Sistema.getInstance().getCategoriaDescrip();
        codbar = Sistema.getInstance().getCodBarDescrip();
        if (codbar == null)
        {
            codbar = "";
        }
        packs = Sistema.getInstance().getPacksDescrip();
        if (packs == null)
        {
            packs = "";
        }
        else
        {
            tipodouble = new String[]
            {
                "costo",
                packs.toLowerCase()
            };
        }
        // There are four layouts for each series setting, chosen by which optional labels are set.
        // Example: codbar "EAN", packs null and series NINGUNO give 10 columns: Código, EAN,
        // Descripción, family, Marca, category, Detalle, Unidad Medida, Costo, Estado. A series
        // setting other than NINGUNO appends Serie, and a packs label is inserted before Costo,
        // for at most 12 columns.
        if (Sistema.getInstance().getSeries() != TipoSerie.NINGUNO)
        {
            if (!codbar.isEmpty() && !packs.isEmpty())
            {
                columnNames = new String[]
                {
                    "Código", codbar, "Descripción", famdescrip, "Marca", catdescrip, "Detalle", "Unidad Medida", packs, "Costo", "Estado", "Serie"
                };
            }
            else if (!codbar.isEmpty() && packs.isEmpty())
            {
                columnNames = new String[]
                {
                    "Código", codbar, "Descripción", famdescrip, "Marca", catdescrip, "Detalle", "Unidad Medida", "Costo", "Estado", "Serie"
                };
            }
            else if (codbar.isEmpty() && !packs.isEmpty())
            {
                columnNames = new String[]
                {
                    "Código", "Descripción", famdescrip, "Marca", catdescrip, "Detalle", "Unidad Medida", packs, "Costo", "Estado", "Serie"
                };
            }
            else
            {
                columnNames = new String[]
                {
                    "Código", "Descripción", famdescrip, "Marca", catdescrip, "Detalle", "Unidad Medida", "Costo", "Estado", "Serie"
                };
            }
        }
        else
        {
            if (!codbar.isEmpty() && !packs.isEmpty())
            {
                columnNames = new String[]
                {
                    "Código", codbar, "Descripción", famdescrip, "Marca", catdescrip, "Detalle", "Unidad Medida", packs, "Costo", "Estado"
                };
            }
            else if (!codbar.isEmpty() && packs.isEmpty())
            {
                columnNames = new String[]
                {
                    "Código", codbar, "Descripción", famdescrip, "Marca", catdescrip, "Detalle", "Unidad Medida", "Costo", "Estado"
                };
            }
            else if (codbar.isEmpty() && !packs.isEmpty())
            {
                columnNames = new String[]
                {
                    "Código", "Descripción", famdescrip, "Marca", catdescrip, "Detalle", "Unidad Medida", packs, "Costo", "Estado"
                };
            }
            else
            {
                columnNames = new String[]
                {
                    "Código", "Descripción", famdescrip, "Marca", catdescrip, "Detalle", "Unidad Medida", "Costo", "Estado"
                };
            }
        }
        // Titles and names refer to the same array, so a change to one shows in the other.
        columnTitles = columnNames;
        setIdKey("idproducto");
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Every cell is editable, including the Marca, family and category cells, whose typed text
        // can create new records in setValueAt.
        return true;
    }

    @Override
    public Class getColumnClass(int column)
    {
        // Matching uses the lower-cased header, so "Costo" becomes "costo" and is found in
        // tipodouble; the serie header gives Boolean and every other header String.
        String colname = getColumnName(column).toLowerCase();
        if (Arrays.asList(tipodouble).contains(colname))
        {
            return Double.class;
        }
        if (colname.equals("serie"))
        {
            return Boolean.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Articulos articulo = (Articulos) ((StructTable) dataList.get(row)).getObject();
        // The switch covers the fixed headers. Configured labels cannot be case labels, so they
        // are compared in the default branch. A configured label equal to a fixed header, such as
        // "Marca", is answered by the fixed case.
        String colname = getColumnName(column).toLowerCase();
        switch (colname)
        {
            case "código":
                return articulo.getCodigo();
            case "descripción":
                return articulo.getDescripcion();
            case "marca":
                if (articulo.getMarca() != null)
                {
                    return articulo.getMarca().getDescripcion();
                }
                return null;
            case "detalle":
                return articulo.getDetalle();
            case "unidad medida":
                if (articulo.getUnidad() != null)
                {
                    return articulo.getUnidad().toString();
                }
                return null;
            case "costo":
                return articulo.getCosto();
            case "estado":
                return articulo.getEstado();
            case "serie":
                return articulo.isSerie();
            default:
                // Bar code is checked first, then family, category and packs. A null family or
                // category falls through to the final null.
                if (colname.equals(codbar.toLowerCase()))
                {
                    return articulo.getCodBar();
                }
                if (colname.equals(famdescrip.toLowerCase()))
                {
                    if (articulo.getFamilia() != null)
                    {
                        return articulo.getFamilia().getDescripcion();
                    }
                }
                else if (colname.equals(catdescrip.toLowerCase()))
                {
                    if (articulo.getCategoria() != null)
                    {
                        return articulo.getCategoria().getDescripcion();
                    }
                }
                else if (colname.equals(packs.toLowerCase()))
                {
                    return articulo.getPacks();
                }
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Each branch changes the entity before calling setUpdate and firing the cell event; a
        // branch that changes nothing fires nothing.
        Articulos articulo = (Articulos) ((StructTable) dataList.get(row)).getObject();
        String colname = getColumnName(column).toLowerCase();
        switch (colname)
        {
            case "código":
                articulo.setCodigo(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case "descripción":
                articulo.setDescripcion(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case "marca":
                // A Marcas instance or null is assigned directly. Any other value is taken as the
                // name of a new brand and is created only if the user answers yes; otherwise the
                // row is left unchanged.
                if (value == null || value instanceof Marcas)
                {
                    articulo.setMarca((Marcas) value);
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }
                else
                {
                    if (JOptionPane.showConfirmDialog(null, new StringBuilder().append("¿Desea crear la Marca ").append(value.toString()).append("?").toString(), "Nueva Marca", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                    {
                        Marcas marca = new Marcas();
                        marca.setDescripcion(value.toString());
                        // The new brand is created through its own controller at once, apart from
                        // whenever the article row itself is saved.
                        DBM.getJpaController(Marcas.class).create(marca);
                        articulo.setMarca(marca);
                        setUpdate(row);
                        fireTableCellUpdated(row, column);
                    }
                }
                break;
            case "detalle":
                articulo.setDetalle(value.toString());
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case "unidad medida":
                // The editor for this column must supply a Unidades instance or null; any other
                // type fails the cast.
                articulo.setUnidad((Unidades) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case "costo":
                // The text is parsed with Double.parseDouble, so "12.5" becomes 12.5. Non-numeric
                // text throws NumberFormatException before the entity or the row state changes.
                articulo.setCosto(Double.parseDouble(value.toString()));
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case "estado":
                articulo.setEstado((TipoEstado) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            case "serie":
                articulo.setSerie((Boolean) value);
                setUpdate(row);
                fireTableCellUpdated(row, column);
                break;
            default:
                // Same order as in getValueAt: bar code, family, category, packs. A header
                // matching none of them is ignored.
                if (colname.equals(codbar.toLowerCase()))
                {
                    articulo.setCodBar(value.toString());
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }
                else if (colname.equals(famdescrip.toLowerCase()))
                {
                    if (value == null || value instanceof Familias)
                    {
                        articulo.setFamilia((Familias) value);
                        setUpdate(row);
                        fireTableCellUpdated(row, column);
                    }
                    else
                    {
                        if (JOptionPane.showConfirmDialog(null, new StringBuilder().append("¿Desea crear la Familia ").append(value.toString()).append("?").toString(), "Nueva Familia", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                        {
                            Familias familia = new Familias();
                            familia.setDescripcion(value.toString());
                            DBM.getJpaController(Familias.class).create(familia);
                            articulo.setFamilia(familia);
                            setUpdate(row);
                            fireTableCellUpdated(row, column);
                        }
                    }
                }
                else if (colname.equals(catdescrip.toLowerCase()))
                {
                    if (value == null || value instanceof Categorias)
                    {
                        articulo.setCategoria((Categorias) value);
                        setUpdate(row);
                        fireTableCellUpdated(row, column);
                    }
                    else
                    {
                        // The prompt reads the category label from Sistema again, rather than
                        // using catdescrip.
                        if (JOptionPane.showConfirmDialog(null, "¿Desea crear " + Sistema.getInstance().getCategoriaDescrip() + " " + value.toString() + "?", "Nuevo Dato", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                        {
                            Categorias categoria = new Categorias();
                            categoria.setDescripcion(value.toString());
                            DBM.getJpaController(Categorias.class).create(categoria);
                            articulo.setCategoria(categoria);
                            setUpdate(row);
                            fireTableCellUpdated(row, column);
                        }
                    }
                }
                else if (colname.equals(packs.toLowerCase()))
                {
                    // Packs is parsed the same way as Costo.
                    articulo.setPacks(Double.parseDouble(value.toString()));
                    setUpdate(row);
                    fireTableCellUpdated(row, column);
                }
        }
    }

    /**
     * The image name is the article code plus ".jpg"; for example, code A100 gives A100.jpg.
     */
    public String getImageName(int row)
    {
        Articulos articulo = (Articulos) ((StructTable) dataList.get(row)).getObject();
        return new StringBuilder().append(articulo.getCodigo()).append(".jpg").toString();
    }

    public byte[] getImage(int row)
    {
        Articulos articulo = (Articulos) ((StructTable) dataList.get(row)).getObject();
        return articulo.getImagen();
    }

    /**
     * Marks the row for update but fires no table event, since no column displays the image.
     */
    public void setImage(byte[] image, int row)
    {
        Articulos articulo = (Articulos) ((StructTable) dataList.get(row)).getObject();
        articulo.setImagen(image);
        setUpdate(row);
    }
}
