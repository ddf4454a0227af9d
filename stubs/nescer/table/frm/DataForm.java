// Stand-in for the maker's library nescer.table (not served by any registry): only the members brimevel calls.
package nescer.table.frm;

import com.toedter.calendar.JDateChooser;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.validation.ConstraintViolation;
import javax.validation.Validation;

import nescer.table.ant.DisplayEnum;
import nescer.table.ant.DisplayName;
import nescer.table.enu.EnumInterface;
import nescer.table.utl.DataBaseManager;

/**
 * Dialogo modal para crear un registro nuevo de una entidad. Muestra un campo por cada atributo
 * editable con @DisplayName (sin el @Id ni los campos ocultos), lo guarda con el JpaController del
 * DataBaseManager y lo devuelve en getSelectObject.
 */
public class DataForm extends javax.swing.JDialog {

    private final Class clase;
    private final DataBaseManager dbm;
    private final Map<Field, JComponent> campos = new LinkedHashMap<>();
    private final Map<String, Object> parametros = new LinkedHashMap<>();
    private Object seleccion;

    public DataForm(String title, Class entityClass, DataBaseManager dbm, String hiddenFields) {
        this(title, entityClass, dbm, hiddenFields, 100);
    }

    /**
     * hiddenFields: nombres de campo separados por coma que no se muestran; anchoEtiqueta: ancho en
     * pixeles de las etiquetas.
     */
    public DataForm(String title, Class entityClass, DataBaseManager dbm, String hiddenFields, int anchoEtiqueta) {
        super((java.awt.Frame) null, title, true);
        this.clase = entityClass;
        this.dbm = dbm;
        List<String> ocultos = Arrays.asList(hiddenFields == null ? new String[0] : hiddenFields.replace(" ", "").split(","));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));
        for (Field f : atributos(entityClass)) {
            DisplayName dn = f.getAnnotation(DisplayName.class);
            if (dn != null && dn.edit() && !f.isAnnotationPresent(Id.class) && !ocultos.contains(f.getName())) {
                JComponent editor = editor(f);
                campos.put(f, editor);
                JLabel etiqueta = new JLabel(dn.displayName() + ":");
                etiqueta.setPreferredSize(new Dimension(anchoEtiqueta, 24));
                JPanel fila = new JPanel(new BorderLayout(6, 0));
                fila.add(etiqueta, BorderLayout.WEST);
                fila.add(editor, BorderLayout.CENTER);
                panel.add(fila);
            }
        }
        JButton btnGuardar = new JButton("Guardar");
        JButton btnCancelar = new JButton("Cancelar");
        btnGuardar.addActionListener(e -> guardar());
        btnCancelar.addActionListener(e -> setVisible(false));
        JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        botones.add(btnGuardar);
        botones.add(btnCancelar);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(botones, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(btnGuardar);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
        setSize(Math.max(getWidth(), anchoEtiqueta + 300), getHeight());
        setLocationRelativeTo(null);
    }

    /**
     * Los campos de la clase y sus superclases, los heredados primero.
     */
    private static List<Field> atributos(Class c) {
        List<Field> lista = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            lista.addAll(0, Arrays.asList(c.getDeclaredFields()));
        }
        return lista;
    }

    private JComponent editor(Field f) {
        DisplayEnum de = f.getAnnotation(DisplayEnum.class);
        Class tipo = f.getType();
        if (de != null) {
            return new JComboBox(de.enumClass().getEnumConstants());
        }
        if (tipo == Boolean.class || tipo == boolean.class) {
            return new JCheckBox();
        }
        if (Date.class.isAssignableFrom(tipo)) {
            return new JDateChooser(new Date());
        }
        if (tipo.isAnnotationPresent(Entity.class)) {
            List filas = new ArrayList();
            filas.add(null);
            EntityManager em = dbm.getEntityManagerFactory().createEntityManager();
            try {
                filas.addAll(em.createQuery("SELECT x FROM " + tipo.getSimpleName() + " x").getResultList());
            } finally {
                em.close();
            }
            return new JComboBox(filas.toArray());
        }
        return new JTextField(20);
    }

    private Object valor(Field f, JComponent editor) throws ReflectiveOperationException {
        if (editor instanceof JCheckBox) {
            return ((JCheckBox) editor).isSelected();
        }
        if (editor instanceof JDateChooser) {
            return ((JDateChooser) editor).getDate();
        }
        if (editor instanceof JComboBox) {
            Object item = ((JComboBox) editor).getSelectedItem();
            return item instanceof EnumInterface ? ((EnumInterface) item).getValue() : item;
        }
        String texto = ((JTextField) editor).getText().trim();
        if (texto.isEmpty()) {
            return null;
        }
        return f.getType() == String.class ? texto : f.getType().getConstructor(String.class).newInstance(texto);
    }

    private static Field campo(Class c, String nombre) {
        for (Field f : atributos(c)) {
            if (f.getName().equals(nombre)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Pone el texto del campo visible indicado.
     */
    public void setFieldValue(String field, String value) {
        JComponent editor = campos.get(campo(clase, field));
        if (editor instanceof JTextField) {
            ((JTextField) editor).setText(value);
        }
    }

    /**
     * Valor fijo que se asigna directamente al campo (aunque este oculto) del registro nuevo.
     */
    public void setParameterField(String field, Object value) {
        parametros.put(field, value);
    }

    private void guardar() {
        Object obj;
        try {
            obj = clase.getConstructor().newInstance();
            for (Map.Entry<String, Object> p : parametros.entrySet()) {
                Field f = campo(clase, p.getKey());
                f.setAccessible(true);
                f.set(obj, p.getValue());
            }
            for (Map.Entry<Field, JComponent> c : campos.entrySet()) {
                c.getKey().setAccessible(true);
                c.getKey().set(obj, valor(c.getKey(), c.getValue()));
            }
        } catch (ReflectiveOperationException | RuntimeException ex) {
            JOptionPane.showMessageDialog(this, "Dato no válido: " + (ex.getCause() != null ? ex.getCause() : ex).getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        StringBuilder msg = new StringBuilder();
        for (ConstraintViolation<Object> v : Validation.buildDefaultValidatorFactory().getValidator().validate(obj)) {
            msg.append(v.getMessage()).append('\n');
        }
        if (msg.length() > 0) {
            JOptionPane.showMessageDialog(this, msg.toString().trim(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            dbm.getJpaController(clase).create(obj);
        } catch (RuntimeException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        seleccion = obj;
        setVisible(false);
    }

    /**
     * El registro guardado, o null si se cancelo.
     */
    public Object getSelectObject() {
        return seleccion;
    }
}
