package brimevel.dsm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.bns.DetalleMovimiento;
import brimevel.com.DBM;
import brimevel.ent.MovCaja;
import brimevel.ent.OperacionesCaja;
import brimevel.utl.Tools;

/**
 * Builds a running cash ledger for the operation's box and date. It starts with a "Saldo Anterior"
 * row and then one row per movement, each showing the balance after it.
 */
public class CorteCajaDS implements JRDataSource {
    
    //aqui se guardan todos los detalles aplicados
    private List<DetalleMovimiento> detalleList;
    private int indice = -1;
    
    public CorteCajaDS(OperacionesCaja operacion) {        
        // The same date is passed as start and end, so only that day's movements are covered.
        cargarDatos(operacion.getFecha(), operacion.getFecha(), operacion);
    }
    
    @Override
    public boolean next() throws JRException {
        ++indice;
        return indice < detalleList.size();
    }

    /**
     * Funcion que recibe como parametro un objeto tipo JRField para identificar de que columna
     * de la tabla del reporte necesita obtener los datos
     * @param jrf
     * @return
     * @throws JRException 
     */
    @Override
    public Object getFieldValue(JRField jrf) throws JRException {
        Object valor = null;
        String key = jrf.getName();
        
        // With an empty list, indice starts at -2, so the first next() returns true with indice
        // -1. Every field then comes back null, which prints one blank row.
        if(indice!=-1)
        {
            switch (key) {
                case "fecha":
                    valor = detalleList.get(indice).getFecha();
                    break;
                case "documento":
                    if(detalleList.get(indice).getDocumento()!=null)
                        valor = detalleList.get(indice).getDocumento()+" No. "+detalleList.get(indice).getNumero();
                    break;
                case "descripcion":
                    valor = detalleList.get(indice).getDescripcion();
                    break;
                case "formapago":
                    valor = detalleList.get(indice).getFormaPago();
                    break;
                case "ingreso":
                    valor = detalleList.get(indice).getIngreso();
                    break;
                case "egreso":
                    valor = detalleList.get(indice).getEgreso();
                    break;
                case "saldo":
                    valor = detalleList.get(indice).getSaldo();
                    break;
                default:
                    valor = null;
                    break;
            }
        }
        return valor;
    }

    /*
        Esta función se carga cada DetalleMovimiento para la cuenta y desde la fecha de inicio hasta la fecha final indicadas
        Para esto hace una serie de consultas y realzia calculos con los datos existentes
        Busca el saldo anterior de la cuenta en la fecha indicada y cada una de las entradas de la cuenta en esa fecha
        a medida que obtiene el saldo anterior lo carga como el inicio de la serie
        y cada vez que carga una entrada, actualiza los datos del saldo, para poder mostrar el saldo actualizado después de cada operación
    */
    private void cargarDatos(Date fecha1, Date fecha2, OperacionesCaja operacion) {
        BigDecimal saldo = new BigDecimal("0.00");
        Integer idanterior = 0;
        
        EntityManager em = DBM.getEntityManagerFactory().createEntityManager();
        try {
            em.clear();

            detalleList = new ArrayList<>();
            // Only movements from operations with a lower id than this one are included. Ordering
            // by date and then id keeps the running balance chronological.
            Query qr = em.createQuery("SELECT m FROM MovCaja m WHERE m.idcaja = :caja AND m.fecha BETWEEN :fechaini AND :fechafin AND m.idoperacion.idoperacion < :idoperacion ORDER BY m.fecha, m.idmovcajapk", MovCaja.class);
            qr.setParameter("caja", operacion.getCaja());
            qr.setParameter("idoperacion", operacion.getIdoperacion());
            qr.setParameter("fechaini", fecha1);
            qr.setParameter("fechafin", fecha2);

            List<MovCaja> resultList = qr.getResultList();
            if(!resultList.isEmpty())
            {
                for(MovCaja movcaja: resultList)
                {
                    //si el id es diferente al id anterior, se debe actualizar el saldo
                    if(!idanterior.equals(movcaja.getCaja().getIdcaja()))
                    {
                        idanterior = movcaja.getCaja().getIdcaja();
                        // Going through toString avoids binary double digits. HALF_EVEN rounds
                        // 10.005 to 10.00.
                        saldo = new BigDecimal(Tools.getSaldoCaja(movcaja).toString()).setScale(2, RoundingMode.HALF_EVEN);
                        //se coloca el saldo inicial para poder realizar las operaciones
                        DetalleMovimiento detallemov = new DetalleMovimiento();
                        detallemov.setCuenta(movcaja.getCaja().getDescripcion());
                        detallemov.setDescripcion("Saldo Anterior");
                        detallemov.setFecha(movcaja.getFecha());
                        detallemov.setSaldo(saldo.doubleValue());
                        detalleList.add(detallemov);
                    }

                    DetalleMovimiento detallemov = new DetalleMovimiento();
                    detallemov.setCuenta(movcaja.getCaja().getDescripcion());
                    if(movcaja.getOperacion()!=null && movcaja.getOperacion().getDocumento()!=null)
                    {
                        detallemov.setDocumento(movcaja.getOperacion().getDocumento().getDescripcion());
                        detallemov.setNumero(movcaja.getOperacion().getNumero());
                    }

                    // Movements without a payment document are shown as cash.
                    detallemov.setFormaPago("EFECTIVO");
                    if(movcaja.getDocPago()!=null)
                    {
                        detallemov.setFormaPago(movcaja.getDocPago().toString());
                    }

                    detallemov.setDescripcion(movcaja.getDescripcion());
                    detallemov.setFecha(movcaja.getFecha());
                    detallemov.setIngreso(movcaja.getIngreso());
                    detallemov.setEgreso(movcaja.getEgreso());

                    // Net effect of the movement is ingreso minus egreso. For example, a balance
                    // of 100.00 with ingreso 25.50 and egreso 0 becomes 125.50.
                    BigDecimal value = new BigDecimal(movcaja.getIngreso().toString());
                    value = value.subtract(new BigDecimal(movcaja.getEgreso().toString()));
                    //se realiza la actualización del saldo con el valor
                    saldo = saldo.add(value).setScale(2, RoundingMode.HALF_EVEN);

                    detallemov.setSaldo(saldo.doubleValue());
                    detalleList.add(detallemov);
                }
            }

            if(detalleList.isEmpty())
            {
                //para controlar que agrege un registro vacio si detalleList no tiene nada
                indice = -2;
            }
        } catch (Exception ex) {
            Logger.getLogger(CorteCajaDS.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        } finally {
            em.close();
        }
    }
    
}
