// Stand-in for the maker's library nescer.tools (not served by any registry): only the members brimevel calls.
package nescer.tools.frm;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import javax.swing.JPanel;

/**
 * Ventana de presentacion con una imagen y la version; start() ejecuta el hilo de trabajo y la
 * ventana se cierra cuando este termina.
 */
public class SplashForm extends javax.swing.JWindow {

    private final Thread trabajo;
    private Image imagen;
    private Color color = Color.WHITE;
    private String version = "";

    public SplashForm(Thread worker) {
        this.trabajo = worker;
        setContentPane(new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (imagen != null) {
                    g.drawImage(imagen, 0, 0, getWidth(), getHeight(), this);
                }
                g.setColor(color);
                g.drawString(version, getWidth() - g.getFontMetrics().stringWidth(version) - 10, getHeight() - 10);
            }
        });
        setSize(400, 250);
    }

    /**
     * La imagen de fondo (define el tamaño) y el color del texto de la version.
     */
    public void setImage(Image image, Color color) {
        this.imagen = image;
        this.color = color;
        if (image.getWidth(null) > 0) {
            setSize(image.getWidth(null), image.getHeight(null));
        }
        setLocationRelativeTo(null);
    }

    public void setVersion(String version) {
        this.version = version;
        repaint();
    }

    /**
     * Inicia el hilo de trabajo, espera en el llamador a que termine y cierra la ventana. El hilo de
     * Swing queda libre para los dialogos que el trabajo muestre (la activacion).
     */
    public void start() {
        trabajo.start();
        try {
            trabajo.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        dispose();
    }
}
