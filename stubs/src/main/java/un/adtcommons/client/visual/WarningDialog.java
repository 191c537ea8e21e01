// Stand-in of the host framework (the real one cannot be had): a short warning shown at a place for a few
// seconds (or until clicked). Batch mode prints it instead.
package un.adtcommons.client.visual;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import so.swing.KOptionPane;

public class WarningDialog extends JDialog {
  public WarningDialog(String message, int x, int y, int w, int h) {
    if (KOptionPane.isBatch()) {
      KOptionPane.batchPrint("Warning", message);
      return;
    }
    setUndecorated(true);
    JLabel l = new JLabel(message, SwingConstants.CENTER);
    l.setOpaque(true);
    l.setBackground(new Color(255, 255, 200));
    l.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
    getContentPane().add(l);
    setBounds(x, y, w, h);
    l.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) { dispose(); }
    });
    Timer t = new Timer(3000, new ActionListener() {
      public void actionPerformed(ActionEvent e) { dispose(); }
    });
    t.setRepeats(false);
    t.start();
    setVisible(true);
  }
}
