// Stand-in of the host framework (the real one cannot be had): the desktop and the start of the client.
// No argument: the desktop window, whose menu lists the documents of the binder settings and their
// operations. "<document class> <operation> [instanceId]": that document at once. "--finder <id>": the
// product finder called from stored declaration item <id> (hidden data), showing the item when it closes.
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.server.MiddleServer;
import so.swing.KOptionPane;

public class DesktopMain extends JFrame {
  private static DesktopMain shared;

  /** The desktop window, or null when the client was started on one document. */
  public static DesktopMain sharedInstance() { return shared; }

  public static BinderShortcut getBinderShortcut(int shortcutId) {
    return ClientBinderInfo.createBinderShortcut(shortcutId);
  }

  public DesktopMain() {
    super("Customs valuation");
    shared = this;
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    JMenuBar bar = new JMenuBar();
    JMenu docs = new JMenu("Documents");
    for (Integer id : ClientBinderInfo.getAllShortcutIds()) {
      final BinderShortcut bs = getBinderShortcut(id);
      if (bs == null) continue;
      JMenu m = new JMenu(bs.getTitle());
      for (final AbstractOperation op : bs.getOperations().values()) {
        JMenuItem item = new JMenuItem(op.getName());
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) { start(bs.getId(), op); }
        });
        m.add(item);
      }
      docs.add(m);
    }
    docs.addSeparator();
    JMenuItem exit = new JMenuItem("Exit");
    exit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { System.exit(0); }
    });
    docs.add(exit);
    bar.add(docs);
    setJMenuBar(bar);
    getContentPane().add(new JLabel("Choose a document and an operation in the Documents menu.",
        SwingConstants.CENTER), BorderLayout.CENTER);
    setSize(640, 400);
  }

  private void start(int shortcutId, AbstractOperation op) {
    Object id = null;
    if (op.isKnownIED()) {
      String s = KOptionPane.showInputDialog(this, "Instance id:");
      if (s == null || s.trim().length() == 0) return;
      id = parseId(s.trim());
    }
    VisualBinderManager.open(shortcutId, op.getName(), id);
  }

  static Object parseId(String s) {
    try { return Integer.valueOf(s); }
    catch (NumberFormatException ex) { return s; }
  }

  public static void main(final String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (args.length == 0) new DesktopMain().setVisible(true);
        else if (args[0].equals("--finder") && args.length > 1) finder(Integer.valueOf(args[1]));
        else if (args.length >= 2) {
          Enumeration<Integer> ids = ClientBinderInfo.getAllShortcutIdsForClass(args[0]);
          if (!ids.hasMoreElements()) {
            KOptionPane.showMessageDialog(null, "No document " + args[0] + " in the binder settings", "Error",
                JOptionPane.ERROR_MESSAGE);
            return;
          }
          VisualBinderManager.open(ids.nextElement(), args[1], args.length > 2 ? parseId(args[2]) : null);
        }
        else System.out.println("Usage: DesktopMain [<document class> <operation> [instanceId] | --finder <declaration instanceId>]");
      }
    });
  }

  /** Opens the product finder as a declaration item calls it, then shows the item when the finder closes. */
  private static void finder(Integer declarationId) {
    final Document decl;
    try {
      decl = MiddleServer.getInstance().declarationItem(declarationId);
    }
    catch (Exception ex) {
      KOptionPane.showMessageDialog(null, "Declaration " + declarationId + ": " + ex, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    Enumeration<Integer> ids = ClientBinderInfo.getAllShortcutIdsForClass("un.asyval.tscsearch.D_TscSearch");
    if (decl == null || decl.ds("ITM") == null || !ids.hasMoreElements()) {
      KOptionPane.showMessageDialog(null, "No declaration item " + declarationId + " or no product finder", "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    final DataSet item = decl.ds("ITM");
    BinderShortcut bs = getBinderShortcut(ids.nextElement());
    ArrayList<Object> hidden = new ArrayList<Object>();
    hidden.add(item);
    Data d = new Data("hidden");
    d.setContentSilently(hidden);
    bs.setData("hidden", d);
    AbstractOperation op = bs.getOperations().containsKey("New") ? bs.getOperations().get("New")
        : bs.getOperations().values().iterator().next();
    KVisualDocument vd = VisualBinderManager.open(bs, op, null);
    if (vd == null) return;
    vd.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        String[] paths = { "TAR.HSC.NB1", "TAR.HSC.NB2", "TAR.HSC.NB5", "GDS.ORG.CTY", "GDS.DS3" };
        StringBuilder b = new StringBuilder();
        for (String p : paths) b.append(p).append(" = ").append(value(item, p)).append('\n');
        b.append("GEN.CTY.EPT.COD = ").append(value(decl.getNormal(), "GEN.CTY.EPT.COD"));
        KOptionPane.showMessageDialog(null, b.toString(), "Declaration item " + declarationId,
            JOptionPane.INFORMATION_MESSAGE);
      }
    });
  }

  private static String value(DataSet root, String path) {
    String[] p = path.split("\\.");
    DataSet d = root;
    for (int i = 0; d != null && i < p.length - 1; i++) d = d.ds(p[i]);
    DataField f = d == null ? null : d.de(p[p.length - 1]);
    return f == null ? "" : f.getString("");
  }
}
