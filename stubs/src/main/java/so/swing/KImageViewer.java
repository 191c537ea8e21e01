// Stand-in of the host framework (the real one cannot be had): shows an image given as bytes, scaled to fit.
package so.swing;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class KImageViewer extends JComponent {
  private transient Image image;

  public KImageViewer() {
    setBorder(BorderFactory.createEtchedBorder());
  }

  /** The image bytes (GIF, PNG, JPEG); null or unreadable bytes leave it blank. */
  public void setImage(byte[] bytes) {
    Image img = bytes == null ? null : new ImageIcon(bytes).getImage();
    image = img != null && img.getWidth(null) > 0 ? img : null;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    if (image == null) return;
    int iw = image.getWidth(null), ih = image.getHeight(null);
    int w = getWidth() - 4, h = getHeight() - 4;
    double s = Math.min((double) w / iw, (double) h / ih);
    int dw = (int) (iw * s), dh = (int) (ih * s);
    g.drawImage(image, (getWidth() - dw) / 2, (getHeight() - dh) / 2, dw, dh, null);
  }
}
