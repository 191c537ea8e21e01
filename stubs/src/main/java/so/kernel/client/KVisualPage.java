// Stand-in of the host framework (the real one cannot be had): a page with the host's default look.
package so.kernel.client;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public class KVisualPage extends VisualPage {

  public Font getDefaultJLabelFont() {
    return UIManager.getFont("Label.font");
  }

  public Color getDefaultJLabelBackground() {
    return UIManager.getColor("Panel.background");
  }

  public Color getDefaultJLabelForeground() {
    return UIManager.getColor("Label.foreground");
  }

  public Font getDefaultJTextFieldFont() {
    return UIManager.getFont("TextField.font");
  }
}
