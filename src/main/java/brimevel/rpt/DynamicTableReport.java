/*
 * Turns what a JTable currently shows into a DynamicJasper report definition laid out on a
 * landscape letter page. buildReport walks the table's columns and skips narrow ones. For each
 * column it keeps, it copies every cell into a data array and infers from the cell values the
 * alignment, the date or number pattern, and whether the column gets a grand total. The copied
 * values are stored as a DefaultTableModel under the same column names the report fields use, and
 * getTableModel returns it, so buildReport must be called first. The shorter overloads pass null
 * for the subtitle and for the list of columns excluded from totals.
 */
package brimevel.rpt;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.FastReportBuilder;
import ar.com.fdvs.dj.domain.constants.Border;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.HorizontalAlign;
import ar.com.fdvs.dj.domain.constants.Page;
import ar.com.fdvs.dj.domain.constants.Transparency;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;

import java.awt.Color;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class DynamicTableReport {

    TableModel model;

    public DynamicTableReport() {
    }

    public DynamicReport buildReport(JTable table, String title) throws Exception {
        return buildReport(table, title, null, null);
    }

    public DynamicReport buildReport(JTable table, String title, String subtitle) throws Exception {
        return buildReport(table, title, subtitle, null);
    }

    public DynamicReport buildReport(JTable table, String title, String subtitle, String[] notsumcol) throws Exception {
        FastReportBuilder drb = new FastReportBuilder();
        drb.setPageSizeAndOrientation(Page.Page_Letter_Landscape());

        // These JasperReports properties keep the full cell text when printing and stop bands from
        // splitting across pages. For Excel export they remove empty spacing, turn off wrapping
        // and detect cell types.
        drb.setProperty("net.sf.jasperreports.print.keep.full.text", "true");
        drb.setProperty("net.sf.jasperreports.band.split.type", "Prevent");
        drb.setProperty("net.sf.jasperreports.consume.space.on.overflow", "false");
        drb.setProperty("net.sf.jasperreports.export.xls.remove.empty.space.between.columns", "true");
        drb.setProperty("net.sf.jasperreports.export.xls.remove.empty.space.between.rows", "true");
        drb.setProperty("net.sf.jasperreports.export.xls.wrap.text", "false");
        drb.setProperty("net.sf.jasperreports.export.xls.detect.cell.type", "true");

        Style columDetail = new Style();
        columDetail.setBorder(Border.THIN());

        Style columDetailWhite = new Style();
        columDetailWhite.setBorder(Border.THIN());
        columDetailWhite.setBackgroundColor(Color.WHITE);

        Style columDetailWhiteBold = new Style();
        columDetailWhiteBold.setBorder(Border.THIN());
        columDetailWhiteBold.setBackgroundColor(Color.WHITE);

        Style titleStyle = new Style();
        titleStyle.setFont(new Font(18, "Verdana", true));

        Style numberStyle = new Style();
        numberStyle.setHorizontalAlign(HorizontalAlign.RIGHT);

        Style amountStyle = new Style();
        amountStyle.setHorizontalAlign(HorizontalAlign.RIGHT);
        amountStyle.setBackgroundColor(Color.cyan);
        amountStyle.setTransparency(Transparency.OPAQUE);

        // Style para el estilo de las filas impares (1,3,5,etc)
        Style oddRowStyle = new Style();
        oddRowStyle.setBorder(Border.NO_BORDER());
        Color veryLightGrey = new Color(230, 230, 230);
        oddRowStyle.setBackgroundColor(veryLightGrey);
        oddRowStyle.setTransparency(Transparency.OPAQUE);

        int margin = 35;

        // The array spans every table column, but the cells of narrow columns skipped below are
        // never filled and stay null.
        Object[][] data = new Object[table.getRowCount()][table.getColumnCount()];
        String[] columnNames = new String[table.getColumnCount()];
        for (int col = 0; col < table.getColumnCount(); col++) {
            String key = table.getColumnName(col);
            columnNames[col] = key;
            int width = table.getColumnModel().getColumn(col).getWidth();
            // A column whose current width is 15 or less is left out of the report and gets no
            // data.
            if (width > 15) {
                HorizontalAlign align = HorizontalAlign.LEFT;
                boolean sumCol = false;
                boolean nonNumeric = false;
                String patern = null;
                // With an exclusion list, a column starts as summable unless its name matches an
                // entry, ignoring case. For example, with {"Precio"} the Precio column starts
                // false and Monto starts true. An empty list leaves every column false.
                if (notsumcol != null) {
                    for (int i = 0; i < notsumcol.length; i++) {
                        if (key.equalsIgnoreCase(notsumcol[i])) {
                            sumCol = false;
                            break;
                        } else {
                            sumCol = true;
                        }
                    }
                }

                // Every row is scanned, and the last value decides the alignment and pattern.
                // sumCol can be switched back on only by a Double, only when no exclusion list was
                // given, and only if no date or other non-numeric value has been seen. For
                // example, a Double column with one null cell ends up without a total, because
                // null falls into the last branch.
                for (int row = 0; row < table.getRowCount(); row++) {
                    data[row][col] = table.getValueAt(row, col);
                    Object value = table.getValueAt(row, col);
                    if (value instanceof java.util.Date) {
                        patern = "dd/MM/yyyy";
                        align = HorizontalAlign.CENTER;
                        sumCol = false;
                        nonNumeric = true;
                    } else if (value instanceof java.lang.Double) {
                        patern = "#,##0.00";
                        if (notsumcol == null && !nonNumeric) {
                            sumCol = true;
                        }
                        align = HorizontalAlign.RIGHT;
                    } else if (value instanceof java.lang.Integer || value instanceof java.lang.Long) {
                        align = HorizontalAlign.CENTER;
                        // Integer or Long values keep the current sum setting, except in the first
                        // column, which never gets a total from this branch.
                        if (col == 0) {
                            sumCol = false;
                        }
                    } else {
                        sumCol = false;
                        nonNumeric = true;
                    }
                }
                Style styleCol = new Style();
                styleCol.setBorder(Border.THIN());
                styleCol.setHorizontalAlign(align);
                // Each kept column gets its own style: a thin border, the inferred alignment,
                // 9-point Times New Roman, and stretching to fit longer text.
                styleCol.setFont(new Font(9, Font.TIMES_NEW_ROMAN_SMALL.getFontName(), false));
                styleCol.setStretchWithOverflow(true);

                // The field is named after the column header, the same names passed to the model
                // built below, and is typed from the table's declared column class.
                AbstractColumn column = ColumnBuilder.getNew()
                        .setColumnProperty(key, table.getColumnClass(col).getName())
                        .setTitle(table.getColumnName(col))
                        .setWidth(width)
                        .setPattern(patern)
                        .setStyle(styleCol)
                        .build();
                drb.addColumn(column);
                if (sumCol) {
                    // Summable columns get a SUM in the report-wide footer, which is labelled
                    // TOTAL below.
                    drb.addGlobalFooterVariable(column, DJCalculation.SUM);
                }
            }
        }

        // Each call replaces the stored model with the values copied in this pass.
        model = new DefaultTableModel(data, columnNames);

        // Sets a title height of 30, a subtitle height of 20 and detail rows of 15, with 35-unit
        // side margins, a single column set per page across the full page width, and shaded odd
        // rows.
        drb.setTitle(title)
                .setTitleStyle(titleStyle)
                .setTitleHeight(new Integer(30))
                .setSubtitleHeight(new Integer(20))
                .setDetailHeight(new Integer(15))
                .setLeftMargin(margin)
                .setRightMargin(margin)
                .setPrintBackgroundOnOddRows(true)
                .setOddRowBackgroundStyle(oddRowStyle)
                .setColumnsPerPage(new Integer(1))
                .setUseFullPageWidth(true)
                .setColumnSpace(new Integer(5));
        if (subtitle != null) {
            drb.setSubtitle(subtitle);
        }
        drb.setGrandTotalLegend("TOTAL");

        DynamicReport dr = drb.build();

        return dr;

    }

    /**
     * Returns the model from the latest buildReport call, or null if buildReport has not run.
     */
    public TableModel getTableModel() {
        return model;
    }
}
