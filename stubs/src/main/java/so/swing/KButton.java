// Stand-in of the host framework (the real one cannot be had): a push button.
package so.swing;

import javax.swing.JButton;

public class KButton extends JButton {
  public KButton(String text) {
    super(text);
  }
}
