// Stand-in of the host framework (the real one cannot be had): opens documents (document, client rules,
// visual document, forms and pages, in the host's order) and handles what their documents ask the host.
package so.kernel.client;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import so.kernel.client.cache.LocalCache;
import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.MiddleServer;
import so.swing.KOptionPane;
import un.asygate.mmutils.client.VD_Multimedia;

public class VisualBinderManager {
  private static int opened;

  /** Opens the shortcut's document with that operation; null when the shortcut lacks the operation. */
  public static VisualBinder startUserTransactionVisualBinder(BinderShortcut bs, AbstractOperation op) {
    if (bs == null || op == null || !bs.getOperations().containsKey(op.getName())) return null;
    return open(bs, op, null);
  }

  /** Opens the document of the settings' shortcut with the named operation (instanceId for View/Retrieve). */
  public static KVisualDocument open(int shortcutId, String opName, Object instanceId) {
    BinderShortcut bs = ClientBinderInfo.createBinderShortcut(shortcutId);
    AbstractOperation op = bs == null ? null : bs.getOperations().get(opName);
    if (op == null) {
      KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "No operation " + opName + " for shortcut "
          + shortcutId, "Error", JOptionPane.ERROR_MESSAGE);
      return null;
    }
    return open(bs, op, instanceId);
  }

  /** Opens the document on the EDT and answers its window, or null when it could not be opened. */
  public static KVisualDocument open(final BinderShortcut bs, final AbstractOperation op, final Object instanceId) {
    return onEdt(new Callable<KVisualDocument>() {
      public KVisualDocument call() {
        try {
          return doOpen(bs, op, instanceId);
        }
        catch (Exception ex) {
          Throwable t = ex instanceof InvocationTargetException ? ex.getCause() : ex;
          t.printStackTrace();
          KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Cannot open " + bs.getDocumentClassName()
              + " " + op.getName() + ": " + t, "Error", JOptionPane.ERROR_MESSAGE);
          return null;
        }
      }
    });
  }

  /** Runs the work on the EDT (at once when already there) and answers its result. */
  static <T> T onEdt(Callable<T> work) {
    try {
      if (SwingUtilities.isEventDispatchThread()) return work.call();
      final Object[] out = new Object[1];
      final Callable<T> w = work;
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          try { out[0] = w.call(); }
          catch (Exception ex) { throw new RuntimeException(ex); }
        }
      });
      @SuppressWarnings("unchecked") T t = (T) out[0];
      return t;
    }
    catch (InvocationTargetException ex) {
      Throwable c = ex.getCause();
      if (c instanceof RuntimeException) throw (RuntimeException) c;
      if (c instanceof Error) throw (Error) c;
      throw new RuntimeException(c);
    }
    catch (RuntimeException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private static KVisualDocument doOpen(BinderShortcut bs, AbstractOperation op, Object instanceId) throws Exception {
    String cls = bs.getDocumentClassName();
    Document doc = (Document) newInstance(Class.forName(cls));
    doc.setStartedOperation(op);
    doc.setParentShortcut(bs);

    int dot = cls.lastIndexOf('.');
    String base = cls.substring(0, dot) + ".client.";
    String name = cls.substring(dot + 1).replaceFirst("^D_", "");
    Object dc = null;
    try {
      dc = newInstance(Class.forName(base + "DC_" + name));
    }
    catch (ClassNotFoundException ex) {
      // no client rules
    }
    if (dc != null) invokeInitRules(dc, doc);
    doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_INIT));

    if (op.isKnownIED()) {
      DataSet stored = MiddleServer.getInstance().load(cls, instanceId);
      if (stored == null) {
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), bs.getTitle() + " " + instanceId + " not found.",
            "Error", JOptionPane.ERROR_MESSAGE);
        return null;
      }
      doc.getNormal().copyFrom(stored);
      doc.getKeys().add("instanceId", instanceId);
    }

    Class<?> vdClass;
    try {
      vdClass = Class.forName(base + "VD_" + name);
    }
    catch (ClassNotFoundException ex) {
      vdClass = "Multimedia".equals(name) ? VD_Multimedia.class : KVisualDocument.class;
    }
    KVisualDocument vd = (KVisualDocument) newInstance(vdClass);
    vd.setDocument(doc);
    vd.initializeForms();
    for (VisualForm f : vd.getForms()) {
      f.initializePages();
      for (VisualPage p : f.getPages()) {
        p.setDocument(doc);
        p.bindFacets();
        p.initRules();
      }
    }
    if (dc != null) invokeInitRules(dc, doc, vd);
    vd.initRules();
    vd.buildWindow();
    doc.setHost(new Host(vd));
    doc.fire(new KernelEvent(doc, KernelEventConstants.GUI_DOCUMENT_INIT));

    String title = vd.getTitle() == null || vd.getTitle().length() == 0 ? bs.getTitle() : vd.getTitle();
    vd.setTitle(title + " - " + op.getName() + (instanceId == null ? "" : " " + instanceId));
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    if (vd.getWidth() == 0) {
      vd.setMinimumSize(new Dimension(480, 200));
      vd.pack();
    }
    if (vd.getWidth() > screen.width || vd.getHeight() > screen.height)
      vd.setSize(Math.min(vd.getWidth(), screen.width), Math.min(vd.getHeight(), screen.height));
    vd.setLocation(20 + 30 * (opened % 8), 20 + 30 * (opened++ % 8)); // cascade
    vd.setReady();
    vd.setVisible(true); // fires GUI_PAGE_GAIN_FOCUS
    return vd;
  }

  private static Object newInstance(Class<?> c) throws Exception {
    Constructor<?> k = c.getDeclaredConstructor();
    k.setAccessible(true);
    return k.newInstance();
  }

  /** Calls the client rules' initRules overload whose parameters fit the arguments best (by reflection). */
  private static void invokeInitRules(Object dc, Object... args) throws Exception {
    Method best = null;
    for (Class<?> c = dc.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (!m.getName().equals("initRules") || m.getParameterCount() != args.length) continue;
        Class<?>[] p = m.getParameterTypes();
        boolean fits = true;
        for (int i = 0; i < p.length; i++) fits &= p[i].isInstance(args[i]);
        if (fits && (best == null || moreSpecific(p, best.getParameterTypes()))) best = m;
      }
    }
    if (best == null) return;
    best.setAccessible(true);
    best.invoke(dc, args);
  }

  private static boolean moreSpecific(Class<?>[] a, Class<?>[] b) {
    for (int i = 0; i < a.length; i++) if (!b[i].isAssignableFrom(a[i])) return false;
    return true;
  }

  static String keysText(DataSet keys) {
    if (keys == null) return "";
    StringBuilder b = new StringBuilder();
    for (Data d : keys.getChildren()) b.append(b.length() == 0 ? "" : ", ").append(d.getName()).append('=').append(d.getContent());
    return b.toString();
  }

  /** What the host does for an opened document: close, open another, send mail, show errors, grey buttons. */
  static class Host implements Document.Host {
    private final KVisualDocument vd;

    Host(KVisualDocument vd) {
      this.vd = vd;
    }

    public void showErrors(Document doc, List<String> messages) {
      if (messages.isEmpty()) return;
      StringBuilder b = new StringBuilder();
      for (String m : messages) b.append(b.length() == 0 ? "" : "\n").append(m);
      KOptionPane.showMessageDialog(vd, b.toString(), "Errors", JOptionPane.ERROR_MESSAGE);
    }

    public void operationEventEnabled(Document doc, final int eventId, final boolean enabled) {
      if (SwingUtilities.isEventDispatchThread()) vd.setEventEnabled(eventId, enabled);
      else SwingUtilities.invokeLater(new Runnable() {
        public void run() { vd.setEventEnabled(eventId, enabled); }
      });
    }

    public void hostEvent(Document doc, KernelEvent e) {
      switch (e.getID()) {
        case KernelEventConstants.DO_CLOSE:
          vd.close();
          break;
        case KernelEventConstants.START_OPERATION:
          startOperation((StartOperationEvent) e);
          break;
        case KernelEventConstants.SEND_MAIL:
          sendMail(doc, (SendMailEvent) e);
          break;
        default:
      }
    }

    private void startOperation(StartOperationEvent e) {
      BinderShortcut bs = e.getShortcut();
      AbstractOperation op = bs.getOperations().get(e.getOperationName());
      DataField id = e.getKeys() == null ? null : e.getKeys().de("instanceId");
      if (op == null) {
        KOptionPane.showMessageDialog(vd, "Asked to open " + e.getDocumentClassName() + " " + e.getOperationName()
            + " " + keysText(e.getKeys()), "Open document", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      open(bs, op, id == null ? null : id.getContent());
    }

    private void sendMail(Document doc, SendMailEvent e) {
      File dir = new File(System.getProperty("asyval.outbox", new File(LocalCache.getCacheFileForRead(""), "outbox").getPath()));
      dir.mkdirs();
      StringBuilder b = new StringBuilder();
      b.append("To: ").append(String.join(", ", e.getTo())).append('\n');
      b.append("Subject: ").append(e.getSubject()).append('\n');
      b.append("Document: ").append(doc.getClass().getName()).append('\n');
      for (Object a : e.getAttachments())
        b.append("Attachment: ").append(a instanceof DataSet ? keysText((DataSet) a) : String.valueOf(a)).append('\n');
      b.append('\n').append(e.getContent()).append('\n');
      try {
        File f = File.createTempFile("mail-", ".txt", dir);
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
          w.write(b.toString());
        }
      }
      catch (Exception ex) {
        KOptionPane.showMessageDialog(vd, "The mail could not be written: " + ex.getMessage(), "Mail",
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
