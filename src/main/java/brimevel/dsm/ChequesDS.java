/*
 * Prints a single bank cheque from the MovBanco passed in: payee, date, number, account, amount,
 * amount in words and remarks. Nothing is queried, and every field reads straight from that one
 * object.
 */
package brimevel.dsm;

import nescer.tools.utl.NsrTools;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import brimevel.ent.MovBanco;

public class ChequesDS implements JRDataSource
{
    private final MovBanco cheque;
    private int indice = -1;
    
    public ChequesDS(MovBanco cheque) {
        this.cheque = cheque;        
    }
    
    @Override
    public boolean next() throws JRException
    {
        indice ++;
        // True only on the first call, when indice is 0; every later call returns false, so
        // exactly one row is printed.
        return indice < 1;
    }

    @Override
    public Object getFieldValue(JRField jrf) throws JRException
    {
        Object valor;
        String key = jrf.getName();
        
        switch (key)
        {
          case "nombre":                               
            valor = cheque.getNombre();
            break;
          
          case "fecha":                      
            valor = cheque.getFecha();
            break;              
          case "numero":                        
            valor = cheque.getNumero();            
            break;
          case "numcuenta":                    
            // Shows the number of the account the cheque is drawn on, not the cheque number.
            valor = cheque.getCuenta().getNumero();
            break;
          case "monto":
            // The cheque amount is the movement's egreso value.
            valor = cheque.getEgreso();            
            break;
          case "montoenletras":
            // Turns the double value of egreso into words through NsrTools.
            valor = NsrTools.getLetterOfNumber(cheque.getEgreso().doubleValue());                        
            break;
          case "observaciones":
            valor = cheque.getDescripcion();                        
            break;
            
          default: valor = null; break;                                
        }
        return valor;
    }
    
}
