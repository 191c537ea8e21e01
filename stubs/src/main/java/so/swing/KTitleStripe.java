// Stand-in of the host framework (the real one cannot be had): the coloured title strip of a page.
package so.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KTitleStripe extends JPanel {
  public KTitleStripe(JLabel label) {
    super(new BorderLayout());
    setBackground(new Color(0, 91, 57));
    label.setForeground(Color.WHITE);
    label.setFont(label.getFont().deriveFont(Font.BOLD, 13f));
    label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    add(label, BorderLayout.CENTER);
  }
}
