// Stand-in of the host framework (the real one cannot be had): the modal dialog after a final action: its
// message, the areas (KOuterPage) made for it before it shows, and Close (option 1) or New (option 4).
// Batch mode prints the message and answers the property asyval.batch.eot (default 1).
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import so.swing.KOptionPane;

public class KEndOfTransactionDialog extends JDialog {
  private static KEndOfTransactionDialog opening;
  private final String message;
  private final JPanel areas = new JPanel();
  private int option;

  public KEndOfTransactionDialog(DesktopMain parent, String message) {
    super(parent, "End of transaction", true);
    this.message = message;
    opening = this;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    JLabel l = new JLabel(message);
    l.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    getContentPane().add(l, BorderLayout.NORTH);
    areas.setLayout(new BoxLayout(areas, BoxLayout.Y_AXIS));
    areas.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
    getContentPane().add(areas, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(button("Close", 1));
    buttons.add(button("New", 4));
    getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  private JButton button(String label, final int value) {
    JButton b = new JButton(label);
    b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        option = value;
        dispose();
      }
    });
    return b;
  }

  /** The dialog made and not shown yet: areas made meanwhile for it join it. */
  public static KEndOfTransactionDialog getOpening() { return opening; }

  public void addArea(Component c) {
    areas.add(c);
  }

  /** 1 close, 4 new; 0 when the dialog was closed without a choice. */
  public int getOption() { return option; }

  @SuppressWarnings("deprecation")
  public void show() {
    if (opening == this) opening = null;
    if (KOptionPane.isBatch()) {
      KOptionPane.batchPrint(getTitle(), message);
      option = Integer.getInteger("asyval.batch.eot", 1);
      return;
    }
    pack();
    Window w = getOwner() != null ? getOwner() : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    setLocationRelativeTo(w);
    super.show();
  }
}
