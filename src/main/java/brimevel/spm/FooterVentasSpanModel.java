/*
 * Backs a three-row table footer for a sale, showing subtotal, discount and total, where the total
 * follows subtotal minus discount. setSubTotal and setDescuento recompute the total. The discount
 * and total cells take typed input only after Tools.validarUsuario grants permission. Row 0 can
 * instead show a cost or a profit figure through setCosto or setUtilidad, which also relabel that
 * row. Cash handed over and change are only stored here for callers and never appear in the table.
 */
package brimevel.spm;

import java.math.BigDecimal;

import nescer.table.spn.SpanModel;

import brimevel.utl.Tools;

public class FooterVentasSpanModel extends SpanModel
{
    private Double subtotal;
    private Double descuento;
    private Double total;
    /**
     * utilidad and costo replace the subtotal in row 0. At most one is non-null, since each setter
     * clears the other, and clearData does not reset them.
     */
    private Double utilidad;
    private Double costo;
    private double vuelto;
    private double efectivo;
    /**
     * Set when the total is typed in directly. Only clearData or setCambioTotal clear it; a later
     * recompute of the total by setSubTotal or setDescuento does not.
     */
    private boolean isCambioTotal;
    
    public FooterVentasSpanModel()
    {
        setColumns(new String[]
        { "Col1","Col2","Col3" });        
        addToLabelMap(0,0,"");
        addToLabelMap(0,1," SUB-TOTAL:");
        addToDataMap(0,2,"subtotal");
        addToLabelMap(1,0,"");
        addToLabelMap(1,1," DESCUENTO:");
        addToDataMap(1,2,"descuento");
        addToLabelMap(2,0,"");
        addToLabelMap(2,1," TOTAL:");
        addToDataMap(2,2,"total");
        clearData();
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return !isReadOnly() && (row==1 || row==2) && column==2;
    }
    
    public int getRowCount()
    {
        return 3;
    }
    
    @Override
    public Object getValueAt(int row,int column)
    {
        if(isLabelCell(row,column))
            return getLabelMap(row,column);
        
        String dato = getDataMap(row,column);
        if(dato == null)
            return null;
        
        switch(dato)
        {
            case "subtotal":
                // A cost takes precedence over a profit, and either one hides the subtotal, though
                // the total is still computed from the subtotal.
                if(costo!=null)
                    return costo;
                else if(utilidad!=null)
                    return utilidad;
                else return subtotal;
            case "descuento":
                return descuento;
            case "total":
                return total;
            default:
                return null;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        if(row==1 && column==2)
        {
            if(Tools.validarUsuario("Usuario sin privilegio para realizar Descuento."))
            {
                BigDecimal val = new BigDecimal(value.toString());
                // a negative value is taken as a percentage of the subtotal
                if(val.doubleValue()<0)
                {
                    BigDecimal subt = new BigDecimal(subtotal.toString());
                    // The percent is divided exactly before multiplying. -10 with subtotal
                    // 250.00 gives -0.10 × 250 = -25.00, negated to a discount of 25.00. -12.5
                    // becomes -0.125, so 12.5% is applied.
                    val = val.divide(new BigDecimal("100"));
                    val = val.multiply(subt).negate();
                }
                // A positive value is taken as the amount itself: 15 with subtotal 100 gives a
                // total of 85.
                setDescuento(val.doubleValue());
            }
        }
        else if(row==2 && column==2)
        {
            if(Tools.validarUsuario("Usuario sin privilegio para modificar Total."))
            {
                isCambioTotal = true;
                // A typed total replaces the computed one without changing the discount. The next
                // subtotal or discount change recomputes the total and overwrites it.
                setTotal(Double.parseDouble(value.toString()));
            }
        }
    }
    
    @Override
    public void clearData()
    {
        super.clearData();
        total = subtotal = descuento = 0.0;
        efectivo = vuelto = 0;
        isCambioTotal = false;
        fireTableCellUpdated(0, 2);
    }
    
    public String getModelName()
    {
        return "FooterVentas";
    }
    
    public Double getSubTotal()
    {
        return subtotal;
    }
    
    public void setSubTotal(Double value)
    {
        subtotal = value;
        // The total is recomputed from the current discount: subtotal 200 with discount 20 gives
        // 180.
        total = subtotal - descuento;
        fireTableCellUpdated(0, 2);
        fireTableCellUpdated(2, 2);
    }
    
    public Double getDescuento()
    {
        return descuento;
    }
    
    public void setDescuento(Double value)
    {
        descuento = value;
        total = subtotal - descuento;
        fireTableCellUpdated(1, 2);
        fireTableCellUpdated(2, 2);
    }
    
    public Double getTotal()
    {
        return total;
    }
    
    public void setTotal(Double value)
    {
        total = value;
        fireTableCellUpdated(2, 2);
    }
    
    public void setUtilidad(Double value)
    {
        utilidad = value;
        costo = null;
        if(utilidad!=null)
            addToLabelMap(0,1," UTILIDAD:");
        else addToLabelMap(0,1," SUB-TOTAL:");
        fireTableCellUpdated(0,1);
        fireTableCellUpdated(0,2);
    }
    
    public void setCosto(Double value)
    {
        costo = value;
        utilidad = null;
        if(costo!=null)
            addToLabelMap(0,1," COSTO:");
        else addToLabelMap(0,1," SUB-TOTAL:");
        fireTableCellUpdated(0,1);
        fireTableCellUpdated(0,2);
    }
    
    public double getEfectivo()
    {
        return efectivo;
    }
    
    public void setEfectivo(double value)
    {
        efectivo = value;
    }
    
    public double getVuelto()
    {
        return vuelto;
    }
    
    public void setVuelto(double value)
    {
        vuelto = value;
    }
    
    public boolean isCambioTotal()
    {
        return isCambioTotal;
    }
    
    public void setCambioTotal(boolean value)
    {
        isCambioTotal = value;
    }
}
