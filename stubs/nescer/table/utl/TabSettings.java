// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.utl;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Saves and restores a table's column order and widths, and optionally a form size, in one file
 * per key under the folder given by setPath. Also holds the table styling shared by the renderers.
 */
public class TabSettings {

    private static String path = ".";
    private static Dimension sizeForm;
    private static Color tabColor;
    private static Border tabBorder;

    public static void setPath(String dir) {
        path = dir;
    }

    public static void setTabColor(Color color) {
        tabColor = color;
    }

    public static Color getTabColor() {
        return tabColor;
    }

    public static void setTabBorder(Border border) {
        tabBorder = border;
    }

    public static Border getTabBorder() {
        return tabBorder;
    }

    /** The form size read by the last loadColsSet, or null when none was saved. */
    public static Dimension getSizeForm() {
        return sizeForm;
    }

    public static void saveColsSet(JTable table, String key) {
        saveColsSet(table, key, null);
    }

    /** Writes the columns in view order as modelIndex:width, plus the form size when given. */
    public static void saveColsSet(JTable table, String key, Dimension formSize) {
        Properties p = new Properties();
        StringBuilder cols = new StringBuilder();
        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn c = cm.getColumn(i);
            cols.append(i > 0 ? "," : "").append(c.getModelIndex()).append(':').append(c.getPreferredWidth());
        }
        p.setProperty("cols", cols.toString());
        if (formSize != null) {
            p.setProperty("form", formSize.width + "," + formSize.height);
        }
        File file = file(key);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, key);
        } catch (IOException ex) {
            Logger.getLogger(TabSettings.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** Restores the saved column order and widths; a missing file leaves the table as it is. */
    public static void loadColsSet(JTable table, String key) {
        sizeForm = null;
        File file = file(key);
        if (!file.exists()) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException ex) {
            Logger.getLogger(TabSettings.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        TableColumnModel cm = table.getColumnModel();
        String[] cols = p.getProperty("cols", "").split(",");
        for (int i = 0; i < cols.length && i < cm.getColumnCount(); i++) {
            String[] mw = cols[i].split(":");
            if (mw.length != 2) {
                continue;
            }
            int model = Integer.parseInt(mw[0]);
            for (int v = i; v < cm.getColumnCount(); v++) {
                if (cm.getColumn(v).getModelIndex() == model) {
                    cm.moveColumn(v, i);
                    cm.getColumn(i).setPreferredWidth(Integer.parseInt(mw[1]));
                    break;
                }
            }
        }
        String form = p.getProperty("form");
        if (form != null) {
            String[] wh = form.split(",");
            sizeForm = new Dimension(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        }
    }

    private static File file(String key) {
        return new File(path, key + ".tab");
    }
}
