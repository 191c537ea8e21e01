package un.asyval.tsc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.io.*;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.*;

import so.kernel.client.KVisualDocument;
import so.kernel.core.*;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.server.MiddleServer;
import so.util.calendar.DateValue;
import un.asyval.DesktopTestBase;
import un.asyval.tsc.client.TscFileListPanel;

/** What the D_Tsc tests share. */
abstract class TscTestBase extends DesktopTestBase {
  static final String TSC = "un.asyval.tsc.D_Tsc";

  /** Stores a mobile phones TSC (85171200/00 PH01, CN to CN) on the server; answers its instanceId. */
  static Object storePhones(int per, String min, String max, String cur) throws Exception {
    D_Tsc t = new D_Tsc();
    Object[][] v = { { "IDE.HSC.NB1", "85171200" }, { "IDE.HSC.NB2", "00" }, { "IDE.HSC.NB5", "PH01" },
        { "IDE.COO.COD", "CN" }, { "IDE.COO.NAM", "China" }, { "GDS.COE.COD", "CN" }, { "GDS.BRD", "NOVA" },
        { "GDS.DSC", "Dual SIM" }, { "GDS.FOR.COD", "F01" }, { "GDS.PER", String.valueOf(per) },
        { "GDS.MIN", new BigDecimal(min) }, { "GDS.MAX", new BigDecimal(max) }, { "GDS.CUR", cur },
        { "GDS.SEL", Boolean.TRUE } };
    for (Object[] p : v) at(t, (String) p[0]).setContentSilently(p[1]);
    return MiddleServer.getInstance().store(TSC, t.getNormal()).ds("keys").de("instanceId").getContent();
  }

  /** Seed items of PH01 CN to CN registered at most maxDays ago, oldest first: {days ago, instance id, unit value}. */
  static List<double[]> phones(int minDays, int maxDays) throws Exception {
    List<double[]> l = new ArrayList<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(
        TscTestBase.class.getResourceAsStream("/server/DECLARATIONS.csv"), StandardCharsets.UTF_8))) {
      r.readLine();
      for (String s; (s = r.readLine()) != null;) {
        String[] c = s.split(";", -1);
        int days = Integer.parseInt(c[1]);
        if (c[9].equals("PH01") && c[10].equals("CN") && c[11].equals("CN") && days >= minDays && days <= maxDays)
          l.add(new double[] { days, Integer.parseInt(c[0]), Double.parseDouble(c[16]) / Double.parseDouble(c[19]) });
      }
    }
    l.sort((a, b) -> Double.compare(b[0], a[0]));
    return l;
  }

  /** The days the last m months span. */
  static int months(int m) {
    return (int) java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now().minusMonths(m), LocalDate.now());
  }

  static DateValue daysAgo(int d) {
    return new DateValue(LocalDate.now().minusDays(d).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  /** Count, average, variance (of the population), lowest, highest. */
  static double[] stats(List<Double> v) {
    double n = v.size(), sum = 0, sum2 = 0, lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
    for (double x : v) { sum += x; sum2 += x * x; lo = Math.min(lo, x); hi = Math.max(hi, x); }
    return new double[] { n, sum / n, sum2 / n - (sum / n) * (sum / n), lo, hi };
  }

  /** CAL as computed here from the unit values. */
  static void assertCal(Document doc, List<Double> v) {
    double[] st = stats(v);
    String[] cal = { "CAL.NBR", "CAL.AVR", "CAL.VAR", "CAL.MIN", "CAL.MAX" };
    for (int i = 0; i < cal.length; i++) assertEquals(st[i], num(doc, cal[i]), 1e-6, cal[i]);
  }

  /** Types the date range (days ago; -1 none) and presses Compare/Calculate; answers the dialogs' text. */
  static String calculate(KVisualDocument vd, int begDays, int endDays) throws Exception {
    type(vd.getDocument(), "REG.DAT.BEG", begDays == -1 ? null : daysAgo(begDays));
    type(vd.getDocument(), "REG.DAT.END", endDays == -1 ? null : daysAgo(endDays));
    return dialogs(() -> vd.fireOperationEvent(2040));
  }

  static double num(DataSet ds, String path) {
    return ((DataField) at(ds, path)).getDouble(Double.NaN);
  }

  static List<String> errors(Document doc, String path) {
    return at(doc, path).getErrors();
  }


  /** Waits (10 s at most) for the workers' uploads and downloads. */
  static void waitFor(Callable<Boolean> ok) throws Exception {
    for (int i = 0; i < 200 && !ok.call(); i++) Thread.sleep(50);
    edt(() -> null);
    if (!ok.call()) throw new AssertionError("timed out");
  }

  static void doubleClick(Component c, Rectangle r) throws Exception {
    edt(() -> { c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
        r.x + 2, r.y + 2, 2, false)); return null; });
  }

  /** The gallery's Save button, the user picking that file. */
  static void addToGallery(TscFileListPanel flp, File file) throws Exception {
    JFileChooser picked = new JFileChooser() {
      public int showOpenDialog(Component parent) { return APPROVE_OPTION; }
      public File[] getSelectedFiles() { return new File[] { file }; }
    };
    Field f = TscFileListPanel.class.getDeclaredField("chooser");
    f.setAccessible(true);
    f.set(flp, picked);
    edt(() -> { find(flp, AbstractButton.class, "Save").doClick(); return null; });
  }

  File file(String dir, String name, String text) throws Exception {
    File d = new File(serverDir, dir);
    d.mkdirs();
    File f = new File(d, name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /** The gallery's progress cell ("ready" or "n %"). */
  static String progress(TscFileListPanel flp, int row) throws Exception {
    JTable t = find(flp, JTable.class, null);
    return edt(() -> ((JProgressBar) t.getCellRenderer(row, 1).getTableCellRendererComponent(t, null, false, false,
        row, 1)).getString());
  }

  /** FLP1 as written: count, then name, progress, instanceId, length, date per file. */
  static List<Object> flp1(Document doc) throws Exception {
    List<Object> l = new ArrayList<>();
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) doc.de("FLP1").getContent()))) {
      int n = in.readInt();
      l.add(n);
      for (int i = 0; i < 5 * n; i++) l.add(in.readObject());
    }
    return l;
  }

  /** The text the server keeps for a file instanceId, or null when it has none. */
  static String serverFile(Object id) throws Exception {
    DataSet r = new DataSet();
    r.add("instanceId", id);
    DocumentRead_Item it = (DocumentRead_Item) MiddleServer.getInstance().apply(TSC, 2030, r).getContent();
    return it.getType() != 1 ? null : new String(Files.readAllBytes(((File) it.getDataSet().de("temp_file")
        .getContent()).toPath()), StandardCharsets.UTF_8);
  }
}
