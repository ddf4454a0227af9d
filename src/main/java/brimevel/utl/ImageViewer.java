package brimevel.utl;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel that paints one image scaled to fit its current size, keeping the proportions and
 * centred. A file that cannot be read paints nothing.
 */
public class ImageViewer extends JPanel {

    private final Image imagen;

    public ImageViewer(String archivo) {
        this(new ImageIcon(archivo));
    }

    public ImageViewer(ImageIcon icono) {
        imagen = icono.getImage();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int ancho = imagen.getWidth(this);
        int alto = imagen.getHeight(this);
        if (ancho > 0 && alto > 0) {
            // The smaller ratio makes the whole image fit. For example, 2000x1000 in a 1000x800
            // panel is drawn at 1000x500.
            double escala = Math.min((double) getWidth() / ancho, (double) getHeight() / alto);
            int w = (int) (ancho * escala);
            int h = (int) (alto * escala);
            g.drawImage(imagen, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
        }
    }
}
