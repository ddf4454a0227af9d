/*
 * Backs a one-row, read-only table footer that shows an order total, with the label in column 1
 * and the value in column 2.
 */
package brimevel.spm;

import nescer.table.spn.SpanModel;

public class FooterPedidosSpanModel extends SpanModel
{
    /**
     * Total shown in cell (0,2). clearData resets it to 0.0, so it is null only if setTotal is
     * given null.
     */
    private Double total;
    
    public FooterPedidosSpanModel()
    {
        setColumns(new String[]
        { "Col1","Col2","Col3" });        
        addToLabelMap(0,0,"");
        addToLabelMap(0,1," TOTAL:");
        addToDataMap(0,2,"total");
        
        clearData();
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
    
    public int getRowCount()
    {
        return 1;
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
            case "total":
                return total;
            default:
                return null;
        }
    }
    
    @Override
    public void setValueAt(Object value, int row, int column){ }
    
    @Override
    public void clearData()
    {
        super.clearData();
        total = 0.0;
        fireTableCellUpdated(0, 2);
    }
    
    public String getModelName()
    {
        return "FooterPedidos";
    }
    
    public Double getTotal()
    {
        return total;
    }
    
    public void setTotal(Double value)
    {
        // The total is stored as given, with no rounding or recomputation, and cell (0,2) is
        // refreshed.
        total = value;
        fireTableCellUpdated(0, 2);
    }
}
