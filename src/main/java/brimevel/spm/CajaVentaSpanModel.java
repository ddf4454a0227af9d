/*
 * Holds the header of a sale in a two-row, six-column span grid: the sale document and its number,
 * the date and the client. Document, number and date live in this model's own fields rather than
 * in the Ventas entity, while the client cell reads from the bound Ventas. The constructor stores
 * the given Cajas and Almacenes, then setCellEditor picks the sale documents to offer, possibly
 * replacing the Cajas, and clearData selects the first of them and the date from Sistema. setVenta
 * loads an existing sale back, including its client's DatosClientes rows.
 */
package brimevel.spm;

import com.toedter.calendar.JDateChooserCellEditor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

import nescer.table.enu.TipoEstado;
import nescer.table.spn.SpanModel;
import nescer.table.utl.SpanCellEditor;

import brimevel.Sesion;
import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Almacenes;
import brimevel.ent.Cajas;
import brimevel.ent.Clientes;
import brimevel.ent.DatosClientes;
import brimevel.ent.Documentos;
import brimevel.ent.Ventas;
import brimevel.enu.TipoDocumento;

public class CajaVentaSpanModel extends SpanModel {

    /**
     * Sale documents offered by the combo at row 0, column 1; filled by setCellEditor and read by
     * clearData, so setCellEditor must run first.
     */
    List<Documentos> documentosList;
    /**
     * DatosClientes rows of the current sale's client, loaded by setVenta and emptied by
     * clearData.
     */
    List<DatosClientes> datoscliList;
    private Documentos documento;
    /**
     * Number shown beside the document; it defaults to the document's correlativo.
     */
    private Long numero;
    private Date fecha;
    private Cajas caja;
    private Almacenes almacen;

    public CajaVentaSpanModel(Almacenes almacen, Cajas caja)
    {
        super(new String[]
                {
                    "Col1", "Col2", "Col3", "Col4", "Col5", "Col6"
                }, Ventas.class);
        addToLabelMap(0, 0, " Documento:");
        addToDataMap(0, 1, "documento");
        addToDataMap(0, 2, "numerodoc");
        addToLabelMap(0, 3, "");
        addToLabelMap(0, 4, " Fecha:");
        addToDataMap(0, 5, "fecha");
        addToLabelMap(1, 0, " Cliente:");
        addToDataMap(1,1,"cliente");
        addToSpanMap(1,1,3);
        addToLabelMap(1,4,"");
        addToSpanMap(1,4,2);
        this.caja = caja;
        this.almacen = almacen;
        documento = null;
        numero = null;
        setCellEditor();
        clearData();
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        // The client cell is read-only here, and setValueAt has no cliente case.
        if(row == 1 && column == 1) return false;
        return super.isCellEditable(row, column);
    }

    @Override
    public int getRowCount()
    {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        Ventas venta = getVenta();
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
            case "documento":
                return documento;
            case "numerodoc":
                return numero;
            case "fecha":
                return fecha;
            case "cliente":
                if (venta.getCliente() != null)
                {
                    return venta.getCliente();
                } else
                {
                    return null;
                }
            case "almacen":
                return almacen;
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        String dato = getDataMap(row, column);
        if (dato != null)
        {
            switch (dato)
            {
                case "documento":
                    // A null selection is ignored; choosing a document also resets numero to that
                    // document's correlativo.
                    if(value != null){
                        setDocumento((Documentos)value);
                    }
                    break;
                case "numerodoc":
                    // Non-numeric text makes Long.parseLong throw NumberFormatException.
                    numero = Long.parseLong(value.toString());
                    fireTableCellUpdated(row, column);
                    break;
                case "fecha":
                    // The value comes from the date chooser registered for row 0, column 5, so it
                    // is cast to Date.
                    fecha = (Date) value;
                    fireTableCellUpdated(row, column);
                    break;
                case "almacen":
                    almacen = (Almacenes) value;
                    fireTableCellUpdated(row, column);
                    break;
            }
        }
    }

    @Override
    public void clearData()
    {
        super.clearData();
        // With no documents available, documento and numero keep their previous values.
        if (!documentosList.isEmpty()) {
            setDocumento(documentosList.get(0));
        }
        // No client is bound after the reset, so the client data list is emptied, and the date
        // defaults to Sistema's date.
        datoscliList = new ArrayList<>();
        fecha = Sistema.getInstance().getDate();
    }

    public String getModelName()
    {
        return "DatosVenta";
    }

    public Ventas getVenta()
    {
        return (Ventas) super.getObject();
    }

    public void setVenta(Ventas venta)
    {
        // Binds an existing sale: loads its client's DatosClientes rows, then shows its document
        // with its stored number instead of the correlativo.
        super.setObject(venta);
        setDatosVarios(venta.getCliente());
        setDocumento(venta.getDocumento(),venta.getNumero());
    }

    public List<DatosClientes> getDatosList()
    {
        return datoscliList;
    }

    public Cajas getCaja()
    {
        return caja;
    }

    public Almacenes getAlmacen()
    {
        return almacen;
    }

    public Documentos getDocumento()
    {
        return documento;
    }

    public Long getNumero()
    {
        return numero;
    }

    public Date getFecha()
    {
        return fecha;
    }

    @Override
    public void setCellEditor()
    {
        cellEditor = new SpanCellEditor();
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try
        {
            documentosList = new ArrayList<>();
            // Documents are chosen in fallback steps: sale documents assigned to the logged-in
            // user, ordered by description; failing those, documents assigned to caja, highest
            // preo first; failing those, every enabled sale document. The last two steps run only
            // when a caja is known, so with no user documents and no caja the combo is empty.
            if (Sesion.getInstance().getUsuario() != null)
            {
                Query qr = em.createQuery("SELECT a.iddocumento FROM UsuariosDocs a WHERE a.idusuario = :usuario "
                        + "AND a.iddocumento.tipo = :tipo AND a.iddocumento.estado = :estado ORDER BY a.iddocumento.descripcion", Documentos.class);
                qr.setParameter("usuario", Sesion.getInstance().getUsuario());
                qr.setParameter("tipo", TipoDocumento.VENTA.getValue());
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                documentosList = qr.getResultList();
                // When the user has documents, caja becomes the first Cajas assigned to the first
                // document, overriding the constructor argument.
                if (!documentosList.isEmpty()) {
                    qr = em.createQuery("SELECT a.idcaja FROM AsignacionDocs a WHERE a.iddocumento = :documento", Cajas.class);
                    qr.setParameter("documento", documentosList.get(0));
                    List<Cajas> cajaslist = qr.getResultList();
                    if (!cajaslist.isEmpty()) {
                        caja = cajaslist.get(0);
                    }
                }
            }
            if (caja != null && documentosList.isEmpty()) {
                Query qr = em.createQuery("SELECT a.iddocumento FROM AsignacionDocs a WHERE a.idcaja = :caja "
                        + "AND a.iddocumento.tipo = :tipo AND a.iddocumento.estado = :estado ORDER BY a.preo DESC", Documentos.class);
                qr.setParameter("caja", caja);
                qr.setParameter("tipo", TipoDocumento.VENTA.getValue());
                qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                documentosList = qr.getResultList();
                if (documentosList.isEmpty()) {
                    qr = em.createQuery("SELECT d FROM Documentos d WHERE d.tipo = :tipo "
                            + "AND d.estado = :estado ORDER BY d.descripcion", Documentos.class);
                    qr.setParameter("tipo", TipoDocumento.VENTA.getValue());
                    qr.setParameter("estado", TipoEstado.HABILITADO.getValue());
                    documentosList = qr.getResultList();
                }
            }
            // The combo is filled in list order, so its first item is the one clearData selects.
            JComboBox combo = new JComboBox();
            for (Documentos docm : documentosList)
            {
                combo.addItem(docm);
            }
            cellEditor.setEditor(0, 1, new DefaultCellEditor(combo));
            cellEditor.setEditor(0, 5, new JDateChooserCellEditor());
        } catch (Exception ex)
        {
            Logger.getLogger(CajaVentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally
        {
            em.close();
        }
    }
    
    private void setDocumento(Documentos documento)
    {
        setDocumento(documento,null);
    }
    /**
     * Ignores a null document. An explicit number wins; otherwise the document's correlativo is
     * used, e.g. a document with correlativo 120 shows 120. Both the document and number cells are
     * then refreshed.
     */
    private void setDocumento(Documentos documento,Long numero)
    {
        if (documento != null) {
            this.documento = documento;
            if (numero != null) {
                this.numero = numero;
            } else {
                this.numero = documento.getCorrelativo();
            }
            fireTableCellUpdated(0, 1);
            fireTableCellUpdated(0, 2);
        }
    }
    
    /**
     * Replaces datoscliList with the client's rows; on failure the error is logged and the
     * previous list stays.
     */
    private void setDatosVarios(Clientes cliente)
    {
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            Query qr = em.createQuery("SELECT d FROM DatosClientes d WHERE d.idcliente = :cliente", DatosClientes.class);
            qr.setParameter("cliente", cliente);
            datoscliList = qr.getResultList();
        } catch (Exception ex) {
            Logger.getLogger(CajaVentaSpanModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
