// Stand-in of the host framework (the real one cannot be had): the host's option dialogs. In batch mode
// (system property asyval.batch=true) they print "[dialog] <title>: <message>" and answer at once.
package so.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class KOptionPane extends JOptionPane {

  public static boolean isBatch() {
    return Boolean.getBoolean("asyval.batch");
  }

  /** Prints a dialog's title and text (batch mode). */
  public static void batchPrint(String title, Object message) {
    System.out.println("[dialog] " + title + ": " + text(message));
  }

  private static String text(Object m) {
    if (m instanceof JLabel) return ((JLabel) m).getText();
    if (m instanceof Object[]) {
      StringBuilder b = new StringBuilder();
      for (Object o : (Object[]) m) b.append(b.length() == 0 ? "" : " ").append(text(o));
      return b.toString();
    }
    return String.valueOf(m);
  }

  private static int confirmAnswer() {
    return Integer.getInteger("asyval.batch.confirm", YES_OPTION);
  }

  public static void showMessageDialog(Component parent, Object message) {
    showMessageDialog(parent, message, "Message", INFORMATION_MESSAGE, null);
  }

  public static void showMessageDialog(Component parent, Object message, String title, int type) {
    showMessageDialog(parent, message, title, type, null);
  }

  public static void showMessageDialog(Component parent, Object message, String title, int type, Icon icon) {
    if (isBatch()) batchPrint(title, message);
    else JOptionPane.showMessageDialog(parent, message, title, type, icon);
  }

  public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int type) {
    return showConfirmDialog(parent, message, title, optionType, type, null);
  }

  public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int type,
      Icon icon) {
    if (!isBatch()) return JOptionPane.showConfirmDialog(parent, message, title, optionType, type, icon);
    batchPrint(title, message);
    return confirmAnswer();
  }

  /** The text typed, or null when cancelled; batch mode answers the property asyval.batch.input. */
  public static String showInputDialog(Component parent, Object message) {
    if (!isBatch()) return JOptionPane.showInputDialog(parent, message);
    batchPrint("Input", message);
    return System.getProperty("asyval.batch.input");
  }
}
