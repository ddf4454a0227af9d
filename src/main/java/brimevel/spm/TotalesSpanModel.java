/*
 * Shows up to three labelled totals in a single row of six cells: captions in columns 0, 2 and 4,
 * numbers in columns 1, 3 and 5. The numbers are computed from another JTable passed in at
 * construction. setData names the columns to total, setLabel1 to setLabel3 set the shown captions,
 * and calcularTotales sums the named columns of that table into the three numbers. The setDato
 * methods let callers set a number directly instead.
 */
package brimevel.spm;

import javax.swing.JTable;

import nescer.table.spn.SpanModel;

public class TotalesSpanModel extends SpanModel {
    /**
     * Totals shown in columns 1, 3 and 5; null when not computed or when no column matched.
     */
    private Double dato1;
    private Double dato2;
    private Double dato3;
    private JTable table;
    /**
     * Column names to total, set by setData and matched against the table's headers ignoring case;
     * these are separate from the captions in the label map.
     */
    private String label1;
    private String label2;
    private String label3;

    public TotalesSpanModel(JTable table) {
        setColumns(new String[] { "Col1", "Col2", "Col3", "Col4", "Col5", "Col6" });
        addToLabelMap(0, 0, "");
        addToDataMap(0, 1, "dato1");
        addToLabelMap(0, 2, "");
        addToDataMap(0, 3, "dato2");
        addToLabelMap(0, 4, "");
        addToDataMap(0, 5, "dato3");

        this.table = table;
        
        clearData();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (isLabelCell(row, column)) {
            return getLabelMap(row, column);
        }
        String dato = getDataMap(row, column);
        if(dato == null) return null;
        switch (dato) {
            case "dato1":
                return dato1;
            case "dato2":
                return dato2;
            case "dato3":
                return dato3;
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {}
    
    @Override
    public void clearData() {
        super.clearData();
        dato1 = null;
        dato2 = null;
        dato3 = null;
        setLabelMap(0, 0, "");
        setLabelMap(0, 2, "");
        setLabelMap(0, 4, "");
        fireTableDataChanged();
    }

    public Double getDato1() {
        return dato1;
    }

    /**
     * Sets the total directly; the next calcularTotales run overwrites it.
     */
    public void setDato1(Double value) {
        dato1 = value;
        fireTableCellUpdated(0, 1);
    }

    public Double getDato2() {
        return dato2;
    }

    public void setDato2(Double value) {
        dato2 = value;
        fireTableCellUpdated(0, 3);
    }

    public Double getDato3() {
        return dato3;
    }

    public void setDato3(Double value) {
        dato3 = value;
        fireTableCellUpdated(0, 5);
    }

    public void setLabel1(String value) {
        setLabelMap(0, 0, value);
        fireTableCellUpdated(0, 0);
    }

    public void setLabel2(String value) {
        setLabelMap(0, 2, value);
        fireTableCellUpdated(0, 2);
    }

    public void setLabel3(String value) {
        setLabelMap(0, 4, value);
        fireTableCellUpdated(0, 4);
    }
    
    public void setData(String dato1,String dato2,String dato3) {
        // Only records the names; the totals keep their values until calcularTotales runs.
        label1 = dato1;
        label2 = dato2;
        label3 = dato3;
        fireTableCellUpdated(0, 0);
        fireTableCellUpdated(0, 2);
        fireTableCellUpdated(0, 4);
    }
    
    public void calcularTotales() {
        dato1 = null;
        dato2 = null;
        dato3 = null;
        // With no names set, the totals are left null. Past this point a null name matches no
        // column.
        if(label1 == null && label2 == null && label3 == null)
            return;
        Object[][] data = new Object[table.getRowCount()][table.getColumnCount()];
        // Each column is tested against the names in order, so a column matches at most one name.
        // If two columns match the same name, the later one restarts that sum at 0 and only its
        // total remains.
        for(int col = 0; col < table.getColumnCount(); col++){
            String key = table.getColumnName(col).toLowerCase();
            int index = 0;
            if(label1 != null && key.equals(label1.toLowerCase())){
                dato1 = 0.0d;
                index = 1;
            } else if(label2 != null && key.equals(label2.toLowerCase())){
                dato2 = 0.0d;
                index = 2;
            } else if(label3 != null && key.equals(label3.toLowerCase())){
                dato3 = 0.0d;
                index = 3;
            }
            if(index > 0){
                // Null cells are skipped and every other cell is parsed from its text. A column
                // holding 10, null and 5.5 totals 15.5, and non-numeric text throws
                // NumberFormatException.
                for(int row = 0; row < table.getRowCount(); row++){
                    data[row][col] = table.getValueAt(row, col);
                    Object value = table.getValueAt(row, col);
                    if(value != null){
                        switch(index){
                            case 1: dato1 += Double.parseDouble(value.toString()); break;
                            case 2: dato2 += Double.parseDouble(value.toString()); break;
                            case 3: dato3 += Double.parseDouble(value.toString()); break;
                        }
                    }
                }
            }
        }
        // "%" as third label: the third total is the second as a percentage of the first
        if("%".equals(label3)){
            // Applied only when the second total is present and the first is present and non-zero.
            // For example, 200 and 50 give 25.0. Otherwise the third total keeps whatever the
            // column matching produced.
            if(dato1 != null && dato1 != 0 && dato2 != null)
                dato3 = (dato2/dato1)*100;
        }
        // Refreshes the three total cells; a name that matched no column leaves its total null.
        fireTableCellUpdated(0, 1);
        fireTableCellUpdated(0, 3);
        fireTableCellUpdated(0, 5);
    }
}
