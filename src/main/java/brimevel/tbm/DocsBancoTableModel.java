/*
 * Table of bank documents for one account, showing either MovBanco cheque movements or payment
 * documents depending on the class given at construction. cargarDatos picks the query by that
 * class, the state and the dates, and hands the rows to the parent model. getValueAt maps each
 * row's object to seven columns; only the date and state can be edited, and each edit marks the
 * row for update. Save then writes each updated row through the JPA controller for its type, and
 * getMonto totals egreso or cheque amounts by the same class.
 */
package brimevel.tbm;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import nescer.table.enu.DataState;
import nescer.table.mod.DynamicTableModel;
import nescer.table.mod.StructTable;

import brimevel.com.DBM;
import brimevel.ent.Bancos;
import brimevel.ent.ChequesC;
import brimevel.ent.DocumentosPago;
import brimevel.ent.MovBanco;
import brimevel.enu.TipoEstadoDoc;
import brimevel.enu.TipoMovBanco;

public class DocsBancoTableModel extends DynamicTableModel {

    /**
     * Class given at construction; it picks the header of column 2, the query in cargarDatos and
     * the total in getMonto.
     */
    Class dClass;

    public DocsBancoTableModel(Class dclass) {
        setVarList(dclass, DBM.getDataBaseManager(), false);
        // Column 2 reads "Nombre" for movements and "Entidad" for anything else.
        columnNames = new String[7];
        columnNames[0] = "Fecha";
        columnNames[1] = "Tipo";
        if (dclass.equals(MovBanco.class)) {
            columnNames[2] = "Nombre";
        } else {
            columnNames[2] = "Entidad";
        }
        columnNames[3] = "Numero";
        columnNames[4] = "Descripción";
        columnNames[5] = "Monto";
        columnNames[6] = "Estado";
        columnTitles = columnNames;
        dClass = dclass;
        // isCellEditable is overridden below to open columns 0 and 6.
        setReadOnly(true);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return (column == 0 || column == 6);
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return java.util.Date.class;
            case 3:
                return Long.class;
            case 5:
                return Double.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        MovBanco movbanco = null;
        ChequesC chequec = null;
        // Any row object that is not a MovBanco is cast to ChequesC.
        if (dataList.get(row).getObject() instanceof MovBanco) {
            movbanco = (MovBanco) dataList.get(row).getObject();
        } else {
            chequec = (ChequesC) dataList.get(row).getObject();
        }
        switch (column) {
            case 0:
                if (movbanco != null) {
                    return movbanco.getFecha();
                } else if (chequec != null) {
                    return chequec.getFecha();
                }
                break;
            case 1:
                if (movbanco != null) {
                    // A movement linked to a payment document shows as CHEQUE whatever its own
                    // tipo.
                    if (movbanco.getDocPago() != null) {
                        return "CHEQUE";
                    }
                    return movbanco.getTipo().toString();
                } else if (chequec != null) {
                    return "CHEQUE";
                }
                break;
            case 2:
                if (movbanco != null) {
                    return movbanco.getNombre();
                } else if (chequec != null) {
                    return chequec.getEntidad().getDescripcion();
                }
                break;
            case 3:
                if (movbanco != null) {
                    return movbanco.getNumero();
                } else if (chequec != null) {
                    return chequec.getNumero();
                }
                break;
            case 4:
                if (movbanco != null) {
                    return movbanco.getDescripcion();
                } else if (chequec != null) {
                    return chequec.getDescripcion();
                }
                break;
            case 5:
                if (movbanco != null) {
                    // A movement's amount is its egreso.
                    return movbanco.getEgreso();
                } else if (chequec != null) {
                    return chequec.getMonto();
                }
                break;
            case 6:
                if (movbanco != null) {
                    return movbanco.getEstado().toString();
                } else if (chequec != null) {
                    return chequec.getEstado().toString();
                }
                break;
            default:
                return null;
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        MovBanco movbanco = null;
        ChequesC chequec = null;
        if (dataList.get(row).getObject() instanceof MovBanco) {
            movbanco = (MovBanco) dataList.get(row).getObject();
        } else {
            chequec = (ChequesC) dataList.get(row).getObject();
        }
        // The value is cast to Date for column 0 and to TipoEstadoDoc for column 6, so editors
        // must supply those types; setUpdate marks the row for Save.
        if (column == 0) {
            if (movbanco != null) {
                movbanco.setFecha((java.util.Date) value);
            } else if (chequec != null) {
                chequec.setFecha((java.util.Date) value);
            }
            setUpdate(row);
            fireTableCellUpdated(row, column);
        } else if (column == 6) {
            if (movbanco != null) {
                movbanco.setEstado((TipoEstadoDoc) value);
            } else if (chequec != null) {
                chequec.setEstado((TipoEstadoDoc) value);
            }
            setUpdate(row);
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public void Save() {
        for (StructTable data : dataList) {
            // Only rows in the UPDATE state are written; all others are skipped.
            if (data.getState() == DataState.UPDATE) {
                if (data.getObject() instanceof MovBanco) {
                    DBM.getJpaController(MovBanco.class).edit(data.getObject());
                } else {
                    DBM.getJpaController(DocumentosPago.class).edit(data.getObject());
                }
            }
        }
    }

    @Override
    public boolean DataValidate() {
        // No checks: every change is accepted.
        return true;
    }

    public double getMonto() {
        if (dClass.equals(MovBanco.class)) {
            return getMontoMovBanco();
        }
        return getMontoChequeC();
    }

    private double getMontoMovBanco() {
        // Sums egreso over the loaded rows.
        double monto = 0;
        List<MovBanco> movbancolist = getDataList();
        for (MovBanco movbanco : movbancolist) {
            monto += movbanco.getEgreso();
        }
        return monto;
    }

    private double getMontoChequeC() {
        // Sums the cheque amount over the loaded rows.
        double monto = 0;
        List<ChequesC> chequeclist = getDataList();
        for (ChequesC chequec : chequeclist) {
            monto += chequec.getMonto();
        }
        return monto;
    }

    /**
     * Both dates must be non-null, since fechaini.equals is called. Equal dates with state
     * EN_COBRO drop the date filter, so every document in collection for the account is listed;
     * otherwise BETWEEN keeps both end dates.
     */
    public void cargarDatos(Bancos cuenta, TipoEstadoDoc estado, Date fechaini, Date fechafin) {
        EntityManager em = getDataBaseManager().getEntityManagerFactory().createEntityManager();
        try {
            Query qr;
            if (dClass.equals(MovBanco.class)) {
                if (fechaini.equals(fechafin) && estado == TipoEstadoDoc.EN_COBRO) {
                    qr = em.createQuery("SELECT m FROM MovBanco m "
                            + "WHERE m.tipo = :tipo AND m.idcuenta = :cuenta AND m.estado = :estado", MovBanco.class);
                } else {
                    qr = em.createQuery("SELECT m FROM MovBanco m "
                            + "WHERE m.tipo = :tipo AND m.idcuenta = :cuenta "
                            + "AND m.estado = :estado AND m.fecha BETWEEN :fecha1 AND :fecha2", MovBanco.class);

                    qr.setParameter("fecha1", fechaini);
                    qr.setParameter("fecha2", fechafin);
                }
                // Movement queries list only those of type CHEQUE.
                qr.setParameter("tipo", TipoMovBanco.CHEQUE.getValue());
            } else {
                if (fechaini.equals(fechafin) && estado == TipoEstadoDoc.EN_COBRO) {
                    // Payment documents are grouped over the account's movements and kept only
                    // while their ingreso less egreso sums above zero.
                    qr = em.createQuery("SELECT m.iddocpago FROM MovBanco m WHERE m.iddocpago IS NOT NULL "
                            + "AND m.idcuenta = :cuenta AND m.iddocpago.estado = :estado "
                            + "GROUP BY m.iddocpago HAVING SUM(m.ingreso - m.egreso) > 0");
                } else {
                    qr = em.createQuery("SELECT m.iddocpago FROM MovBanco m WHERE m.iddocpago IS NOT NULL "
                            + "AND m.idcuenta = :cuenta AND m.iddocpago.estado = :estado AND m.fecha BETWEEN :fecha1 AND :fecha2 "
                            + "GROUP BY m.iddocpago HAVING SUM(m.ingreso - m.egreso) > 0");
                    qr.setParameter("fecha1", fechaini);
                    qr.setParameter("fecha2", fechafin);
                }
            }
            // Account and state apply to all four queries, so they are set after the branch.
            qr.setParameter("cuenta", cuenta);
            qr.setParameter("estado", estado.getValue());

            List<Object> resultlist = qr.getResultList();
            super.cargarDatos(resultlist);
        } catch (Exception ex) {
            Logger.getLogger(DocsBancoTableModel.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            em.close();
        }
    }
}
