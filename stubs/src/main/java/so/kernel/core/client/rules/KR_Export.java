// Stand-in of the host framework (the real one cannot be had): the rule that exports a document to an XML file.
package so.kernel.core.client.rules;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class KR_Export extends Rule {
  private final transient Document doc;
  private final int eventId;

  public KR_Export(Document doc, int eventId) {
    this.doc = doc;
    this.eventId = eventId;
  }

  protected void apply(KernelEvent e) {
    if (e.getID() != eventId) return;
    File f = chooseFile(true);
    if (f == null) return;
    try {
      TreeXml.write(doc.getNormal(), "normal", f);
      System.out.println("Exported " + doc.getName() + " to " + f);
    }
    catch (Exception ex) {
      failed(ex);
    }
  }

  /** The file named by the system property asyval.xml.file, else the one the user picks; null when cancelled. */
  static File chooseFile(boolean save) {
    String p = System.getProperty("asyval.xml.file");
    if (p != null && p.length() > 0) return new File(p);
    JFileChooser ch = new JFileChooser();
    java.awt.Component parent = so.kernel.client.DesktopMain.sharedInstance();
    int r = save ? ch.showSaveDialog(parent) : ch.showOpenDialog(parent);
    return r == JFileChooser.APPROVE_OPTION ? ch.getSelectedFile() : null;
  }

  static void failed(Exception ex) {
    System.err.println(ex);
    if (System.getProperty("asyval.xml.file") == null)
      JOptionPane.showMessageDialog(null, ex.getMessage(), "XML", JOptionPane.ERROR_MESSAGE);
  }
}
