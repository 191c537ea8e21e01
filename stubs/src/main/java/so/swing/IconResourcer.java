// Stand-in of the host framework (the real one cannot be had): icons from the class path.
package so.swing;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconResourcer {
  /** The image at that class-path location (as given or under so/swing/); a missing image is a blank 16x16 icon. */
  public static Icon getIcon(String path) {
    URL url = IconResourcer.class.getClassLoader().getResource(path);
    if (url == null) url = IconResourcer.class.getResource(path);
    if (url != null) return new ImageIcon(url);
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }
}
