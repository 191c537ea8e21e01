package un.asyval;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualPage;
import so.kernel.client.elf.ElfField;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.server.MiddleServer;

/**
 * Opens documents as the desktop does, on a server store in a fresh temporary folder, with the host's
 * dialogs in batch mode; drives them as a user does and reads the results back.
 */
public abstract class DesktopTestBase {
  protected File serverDir;

  @BeforeEach
  void freshServer() throws Exception {
    serverDir = Files.createTempDirectory("asyval-server").toFile();
    System.setProperty("asyval.batch", "true");
    System.setProperty("asyval.server.dir", serverDir.getPath());
    System.setProperty("asyval.cache", new File(serverDir, "cache").getPath());
    System.clearProperty("asyval.batch.confirm");
    System.clearProperty("asyval.batch.eot");
    MiddleServer.reset();
  }

  @AfterEach
  void closeWindows() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) w.dispose();
    });
    SwingUtilities.invokeAndWait(() -> {});   // the windows' closing events
    try (java.util.stream.Stream<Path> s = Files.walk(serverDir.toPath())) {
      s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }

  /** Opens the document class with the operation, as its desktop menu entry does. */
  protected static KVisualDocument open(String docClass, String op, Object instanceId) {
    Enumeration<Integer> ids = ClientBinderInfo.getAllShortcutIdsForClass(docClass);
    return VisualBinderManager.open(ids.nextElement(), op, instanceId);
  }

  protected static <T> T edt(Callable<T> work) throws Exception {
    Object[] out = new Object[1];
    Exception[] err = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try { out[0] = work.call(); } catch (Exception ex) { err[0] = ex; }
    });
    if (err[0] != null) throw err[0];
    @SuppressWarnings("unchecked") T t = (T) out[0];
    return t;
  }

  /** The element at a dotted path of the document's normal tree ("IDE.HSC.NB1"). */
  protected static Data at(DataSet ds, String path) {
    String[] p = path.split("\\.");
    for (int i = 0; i < p.length - 1; i++) ds = ds.ds(p[i]);
    Data d = ds.de(p[p.length - 1]);
    return d != null ? d : ds.ds(p[p.length - 1]);
  }

  /** Types a value into an element as its field does (the element's rules run). */
  protected static void type(Document doc, String path, Object value) throws Exception {
    edt(() -> { at(doc, path).tryToSetContent(value); return null; });
  }

  protected static Object value(Document doc, String path) {
    return at(doc, path).getContent();
  }

  /** Runs the work and answers what the host's dialogs printed meanwhile (batch mode). */
  protected static String dialogs(Callable<?> work) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    System.setOut(new PrintStream(b, true));
    try { work.call(); } finally { System.setOut(old); }
    return b.toString();
  }

  protected static VisualPage page(KVisualDocument vd, int form, int page) {
    return vd.getVisualFormAt(form).getVisualPageAt(page);
  }

  /** The first component of that type (with that text, for a button) in the container. */
  protected static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
      if (k instanceof Container) { T t = find((Container) k, type, text); if (t != null) return t; }
    }
    return null;
  }

  /** Clicks the tab of the form (the window's first tabs). */
  protected static void selectForm(KVisualDocument vd, int form) throws Exception {
    edt(() -> { find(vd.getContentPane(), JTabbedPane.class, null).setSelectedIndex(form); return null; });
  }

  /** The entry field of the page bound to that element. */
  protected static JTextField widget(Container page, Data field) {
    for (Component k : page.getComponents()) {
      if (k instanceof ElfField && ((ElfField) k).getFacetObj() instanceof AbstractVisualFacet
          && ((AbstractVisualFacet<?>) ((ElfField) k).getFacetObj()).getData() == field) return (JTextField) k;
      if (k instanceof Container && widget((Container) k, field) != null) return widget((Container) k, field);
    }
    return null;
  }
}
