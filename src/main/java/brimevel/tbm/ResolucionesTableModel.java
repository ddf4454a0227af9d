/*
 * Edits Resoluciones documents in a table and enforces numbering and date rules cell by cell.
 * cargarDatos loads only Documentos whose entity type is exactly Resoluciones. Each edit goes
 * through validate, which compares the new value with every non-empty row and shows a dialog when
 * it rejects. An accepted value is written to the entity and the row is marked updated. isEditable
 * blocks changes to a stored resolution once OperacionesAlmacen rows reference it. Save stamps
 * tipo VENTA and sets correlativo to Del on new or updated editable rows, then leaves persistence
 * to the base model.
 */
package brimevel.tbm;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.JOptionPane;

import nescer.table.enu.DataState;
import nescer.table.enu.TipoEstado;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;
import nescer.tools.utl.NsrTools;

import brimevel.Sistema;
import brimevel.com.DBM;
import brimevel.ent.Resoluciones;
import brimevel.enu.TipoDocumento;

public class ResolucionesTableModel extends DynamicTableModel {

    public ResolucionesTableModel() {
        super.setVarList(Resoluciones.class, DBM.getDataBaseManager(), false);
        super.columnNames = new String[10];
        super.columnNames[0] = "Resolución";
        super.columnNames[1] = "Documento";
        super.columnNames[2] = "Serie";
        super.columnNames[3] = "Del";
        super.columnNames[4] = "Al";
        super.columnNames[5] = "Fecha de Resolución";
        super.columnNames[6] = "Fecha de Vencimiento";
        super.columnNames[7] = "Documento de impresión";
        super.columnNames[8] = "% Minimo";
        super.columnNames[9] = "Estado";

        // Both fields refer to the same array, so changing one title also changes the matching
        // column name.
        super.columnTitles = super.columnNames;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Documento is never editable and Estado is always editable, even after movements exist.
        // Every other column is decided by isEditable, which runs a count query and can open a
        // dialog on each call.
        if (column == 1) {
            return false;
        } else if (column == 9) {
            return true;
        }

        Resoluciones resolucion = (Resoluciones) ((StructTable) super.dataList.get(row)).getObject();
        return this.isEditable(resolucion);
    }

    /**
     * Columns 3 and 4 hold Long values, 5 and 6 hold Date values and 8 holds a Short. All others
     * are reported as String.
     */
    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 3:
            case 4:
                return Long.class;
            case 5:
            case 6:
                return Date.class;
            case 8:
                return Short.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        Resoluciones resolucion = (Resoluciones) ((StructTable) super.dataList.get(row)).getObject();
        switch (column) {
            case 0:
                return resolucion.getResolucion();
            case 1:
                return resolucion.getDescripcion();
            case 2:
                return resolucion.getSerie();
            case 3:
                return resolucion.getNumeroIni();
            case 4:
                return resolucion.getNumeroFin();
            case 5:
                return resolucion.getFecha();
            case 6:
                return resolucion.getFechaVen();
            case 7:
                return resolucion.getDoco();
            case 8:
                return resolucion.getPorcentajeMin();
            case 9:
                return resolucion.getEstado();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Resoluciones resolucion = (Resoluciones) ((StructTable) super.dataList.get(row)).getObject();

        // When validate returns false, the entity, the row state and the display all stay
        // unchanged.
        if (this.validate(resolucion, value, column)) {
            switch (column) {
                case 0:
                    resolucion.setResolucion(value.toString());
                    break;
                case 1:
                    resolucion.setDescripcion(value.toString());
                    break;
                case 2:
                    // Serie is stored in upper case. Changing it recomputes Del from other rows
                    // with the same serie, so column 3 is also repainted. Example: another
                    // resolution F already covers 1..100, so setting serie f gives Del 101.
                    resolucion.setSerie(value.toString().toUpperCase());
                    resolucion.setNumeroIni(this.getNumeroIni(resolucion));
                    super.fireTableCellUpdated(row, 3);
                    break;
                case 3:
                    // Del and Al are parsed from the value's text, so text that is not a number
                    // makes parseLong throw.
                    resolucion.setNumeroIni(Long.parseLong(value.toString()));
                    break;
                case 4:
                    resolucion.setNumeroFin(Long.parseLong(value.toString()));
                    break;
                case 5:
                    resolucion.setFecha((Date) value);
                    break;
                case 6:
                    resolucion.setFechaVen((Date) value);
                    break;
                case 7:
                    // A null value clears the print document. validate accepts column 7 without
                    // any checks.
                    if (value != null) {
                        resolucion.setDoco(value.toString());
                    } else {
                        resolucion.setDoco(null);
                    }
                    break;
                case 8:
                    // The minimum percentage must fit in a short, or parseShort throws.
                    resolucion.setPorcentajeMin(Short.parseShort(value.toString()));
                    break;
                case 9:
                    resolucion.setEstado((TipoEstado) value);
                    break;
            }
            // Marking the row updated is what lets Save include it.
            super.setUpdate(row);
            // Repaints the edited cell. Serie edits were already repainted in column 3 above.
            super.fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void Save() {
        for (StructTable data : super.dataList) {
            // Only rows in state NEW or UPDATE are touched. isEditable runs again here, so a
            // resolution with movements is skipped and its dialog can appear during saving.
            if (data.getState() == DataState.NEW || data.getState() == DataState.UPDATE) {
                Resoluciones resolucion = (Resoluciones) data.getObject();

                if (this.isEditable(resolucion)) {
                    resolucion.setTipo(TipoDocumento.VENTA);              //forzar el tipo VENTA
                    // Sets the running correlativo back to the start of the range, Del.
                    resolucion.setCorrelativo(resolucion.getNumeroIni()); 
                }
            }
        }
        // The base model persists the rows once the entities have been adjusted.
        super.Save();
    }

    @Override
    public boolean DataValidate() {
        // Rules are checked per cell in validate, so no extra check happens before saving.
        return true;
    }

    @Override
    public void cargarDatos() {
        EntityManager em = super.getDataBaseManager().getEntityManagerFactory().createEntityManager();

        try {
            // TYPE(d) compares the exact entity class, so only Documentos rows whose type is
            // Resoluciones are returned, ordered by descripcion.
            Query qr = em.createQuery("SELECT d FROM Documentos d Where TYPE(d) = :type ORDER BY d.descripcion", Resoluciones.class);
            qr.setParameter("type", Resoluciones.class);
            List<Object> resultlist = qr.getResultList();
            super.cargarDatos(resultlist);
        } catch (Exception ex) {
            Logger.getLogger(ResolucionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }

    /**
     * A resolution with no id has not been stored and is always editable. A stored one is editable
     * only when no OperacionesAlmacen row has it as iddocumento. A failing query is logged and
     * leaves the result true.
     */
    private boolean isEditable(Resoluciones resolucion) {
        boolean result = true;
        EntityManager em = null;

        try {
            if (resolucion.getIdresolucion() != null) {
                em = super.getDataBaseManager().getEntityManagerFactory().createEntityManager();
                Query qr = em.createQuery("SELECT Count(o.idoperacion) FROM OperacionesAlmacen o WHERE o.iddocumento = :resolucion");
                qr.setParameter("resolucion", resolucion);
                Long count = (Long) qr.getSingleResult();
                // A positive count shows a dialog and returns false. The caller does not show
                // another message.
                if (count != null && count > 0l) {
                    JOptionPane.showMessageDialog(null, "No se puede editar la resolución, ya tiene movimientos aplicados", "Resoluciones", JOptionPane.OK_OPTION, null);
                    result = false;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(ResolucionesTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (em != null) {
                em.close();
            }
        }
        return result;
    }

    /**
     * The name read for the column is compared in upper case with labels that match the
     * constructor's titles, such as DEL or SERIE. Each non-empty row is checked in turn, and the
     * first failed rule shows a dialog and returns false.
     */
    private boolean validate(Resoluciones newresolucion, Object value, int col) {
        String name = getColumnField(col);
        
        // The print document column skips every rule.
        if(col == 7) return true;
        // Rows other than the edited one are checked for duplicates and ranges. The edited row
        // itself, found by equals, takes the last branch, which checks its own Del, Al and dates.
        for (StructTable data : super.dataList) {
            if (data.getState() == DataState.EMPTY) {
                continue;
            }

            Resoluciones resolucion = (Resoluciones) data.getObject();
            //Validar repetidos
            if (!resolucion.equals(newresolucion)) {
                //Resolución unica
                if (col == 0 && resolucion.getResolucion() != null
                        && resolucion.getResolucion().trim().equalsIgnoreCase(value.toString().trim())) {
                    // Resolution numbers must be unique. The check ignores case and surrounding
                    // spaces, so "R-10 " matches "r-10".
                    JOptionPane.showMessageDialog(null, "Resolución existente.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                    return false;
                } else if (resolucion.getSerie() != null && resolucion.getDescripcion() != null) {
                    // Documento and Serie share the same checks here: a three-character limit and
                    // the range check below.
                    switch (name.toUpperCase()) {
                        case "DOCUMENTO":
                        case "SERIE":
                            //Validar 3 caracteres máximo.
                            if (value.toString().trim().length() > 3) {
                                JOptionPane.showMessageDialog(null, "Serie máxima permitida 3 caracteres.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                                return false;
                            }
                            //Validar rango inferior
                            //Documento y serie repetidos
                            //Cuando se cambian los valores de lugar
                            //Validar número Del inferior a rangos anteriores
                            if ((resolucion.getDescripcion().equalsIgnoreCase(value.toString()) && resolucion.getSerie().equalsIgnoreCase(newresolucion.getSerie()))
                                    || (resolucion.getSerie().equalsIgnoreCase(value.toString()) && resolucion.getDescripcion().equalsIgnoreCase(newresolucion.getDescripcion()))) {
                                // The other row matches when the new value completes the same
                                // document and serie pair, whichever field is being edited. Del
                                // must then be above that row's Del. Example: other row Factura/A
                                // with Del 1 and edited row Del 1 gives a rejection.
                                if (resolucion.getNumeroIni() != null && newresolucion.getNumeroIni() != null
                                        && newresolucion.getNumeroIni() <= resolucion.getNumeroIni()) {
                                    JOptionPane.showMessageDialog(null, "Número inferior al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                                    return false;
                                }
                            }
                            break;
                        // For the same document and serie, the new Del must be above both the
                        // other row's Del and its Al. Example: other row 1..100 means Del 100 is
                        // rejected and Del 101 passes.
                        case "DEL":
                            //Del inferior a Al anterior.
                            //Documento y serie iguales
                            if (resolucion.getDescripcion().equalsIgnoreCase(newresolucion.getDescripcion())
                                    && resolucion.getSerie().equalsIgnoreCase(newresolucion.getSerie())
                                    && ((resolucion.getNumeroIni() != null && resolucion.getNumeroIni() >= Long.parseLong(value.toString()))
                                    || (resolucion.getNumeroFin() != null && Long.parseLong(value.toString()) <= resolucion.getNumeroFin()))) {
                                JOptionPane.showMessageDialog(null, "Número inferior al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                                return false;
                            }
                            break;
                        // A new resolution date is rejected when a complete other row has a later
                        // date.
                        case "FECHA DE RESOLUCIÓN":
                            //Validar fecha de resolucion anterior
                            if (resolucion.getFecha().after((Date) value)) {
                                JOptionPane.showMessageDialog(null, "Fecha inferior al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                                return false;
                            }
                            break;
                    }
                } else {
                    // The other row is missing serie or descripcion, so each comparison below
                    // checks for null first.
                    switch (name.toUpperCase()) {
                        //Validar rango inferior
                        //Documento y serie repetidos
                        //Cuando se cambian los valores de lugar
                        //Validar número inferior a rangos anteriores
                        case "DOCUMENTO":
                            // The new document is rejected when it would pair with the other row's
                            // serie while the edited row's Del is not above that row's Del.
                            if (resolucion.getDescripcion() != null && resolucion.getDescripcion().equalsIgnoreCase(value.toString())
                                    && resolucion.getSerie() != null && resolucion.getSerie().equalsIgnoreCase(newresolucion.getSerie())
                                    && resolucion.getNumeroIni() != null && newresolucion.getNumeroIni() != null
                                    && newresolucion.getNumeroIni() <= resolucion.getNumeroIni()) {
                                JOptionPane.showMessageDialog(null, "Número inferior al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                                return false;
                            }
                            break;
                        case "SERIE":
                            //Validar 3 caracteres máximo.
                            if (value.toString().trim().length() > 3) {
                                JOptionPane.showMessageDialog(null, "Serie máxima permitida 3 caracteres.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                                return false;
                            }
                            // Unlike the branch above, the serie is compared with equals, which is
                            // case-sensitive.
                            if (resolucion.getDescripcion() != null && resolucion.getDescripcion().equalsIgnoreCase(newresolucion.getDescripcion())
                                    && value.toString().equals(resolucion.getSerie())
                                    && resolucion.getNumeroIni() != null && newresolucion.getNumeroIni() != null
                                    && newresolucion.getNumeroIni() <= resolucion.getNumeroIni()) {
                                JOptionPane.showMessageDialog(null, "Número inferior al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                                return false;
                            }

                            //Validar Fecha inferior a rangos anteriores
                            if (resolucion.getFecha().after(newresolucion.getFecha())) {
                                JOptionPane.showMessageDialog(null, "Fecha inferior al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                                return false;
                            }
                            break;
                    }
                }
            } else {
                //Validar número del menor a número hasta 
                if (name.toUpperCase().equals("DEL")) {
                    // Del must be positive and below this row's own Al. Example: with Al 100, Del
                    // 100 and Del 0 are both rejected.
                    long newvalue = Long.parseLong(value.toString());
                    if (resolucion.getNumeroFin() != null && resolucion.getNumeroFin() <= newvalue) {
                        JOptionPane.showMessageDialog(null, "Número mayor al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                        return false;
                    } else if (newvalue <= 0l) {
                        JOptionPane.showMessageDialog(null, "Número no válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                        return false;
                    }
                }

                //Validar número al menor a número del
                if (name.toUpperCase().equals("AL")) {
                    // Al must be above this row's own Del. Example: with Del 50, Al 50 is
                    // rejected.
                    long newvalue = Long.parseLong(value.toString());
                    if (resolucion.getNumeroIni() != null && resolucion.getNumeroIni() >= newvalue) {
                        JOptionPane.showMessageDialog(null, "Número inferior al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                        return false;
                    }
                }

                //Fecha de resolución no vigente
                if (name.equalsIgnoreCase("Fecha de Resolución")) {                    
                    // The earliest allowed date is the system date moved back ten days. Example:
                    // with a system date on the 20th, the 5th is rejected and the 15th passes.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(Sistema.getInstance().getDate());
                    calendar.add(Calendar.DAY_OF_MONTH, -10);
                    Date fechares = (Date) value;

                    if (fechares.before(calendar.getTime())) {
                        JOptionPane.showMessageDialog(null, " Fecha de Resolución no vigente\n Tiene un máximo de 10 dias para ingresar una resolución.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                        return false;
                    }else if(NsrTools.compareDates(fechares, Sistema.getInstance().getDate()) > 0){
                        JOptionPane.showMessageDialog(null, " Fecha de Resolución no válida.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                        return false;
                    }
                }

                //Fecha de Vencimiento
                if (name.equalsIgnoreCase("Fecha de Vencimiento")) {
                    // Expiry cannot precede this row's resolution date, when it is set.
                    if (resolucion.getFecha() != null && resolucion.getFecha().after((Date) value)) {
                        JOptionPane.showMessageDialog(null, "Fecha de Vencimiento inferior al Rango válido.", "Resoluciones", JOptionPane.INFORMATION_MESSAGE, null);
                        return false;
                    }
                }

            }
        }

        // Passing every row, or having only empty rows, accepts the value.
        return true;
    }

    /**
     * Del for a serie is one past the highest Al among rows with the same serie and a
     * different resolution, whatever the document. It is 1 when no such row exists. Example: rows
     * F 1..100 then F 101..250 give 251.
     */
    private long getNumeroIni(Resoluciones resolucion) {
        long numini = 1l;

        // Empty rows are skipped here, as they are in validate.
        for (StructTable data : super.dataList) {
            if (data.getState() == DataState.EMPTY) {
                continue;
            }

            Resoluciones resdata = (Resoluciones) data.getObject();
            if (!resolucion.getResolucion().equalsIgnoreCase(resdata.getResolucion())
                    && resolucion.getSerie().equalsIgnoreCase(resdata.getSerie())) {
                // Math.max keeps the highest Al + 1 seen, so the order of rows does not matter.
                // Each matching row's numeroFin is unboxed, so it must be set.
                numini = Math.max(numini, resdata.getNumeroFin() + 1l);
            }
        }

        return numini;
    }
}//end ResolucionesTableModel
