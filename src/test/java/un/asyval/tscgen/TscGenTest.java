/*
 * These tests drive the D_TscGen window through its two searches: declarations (operation 2428)
 * and stored TSCs (2433). They also cover the commodity-code finder opened by double-clicking the
 * code field, generating a D_Tsc from a selected declaration, and the date and mandatory-field
 * checks. Expected values either come from the seed declarations file read from the classpath,
 * through seed() and seedGroups(), or are fixed declaration numbers. Helpers fill the criteria and
 * read list rows by their 1-based index. They also find the finder table and a D_Tsc window among
 * the open windows on the Swing event thread via edt().
 */
package un.asyval.tscgen;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.MiddleServer;
import so.util.calendar.DateValue;
import un.adtcommons.client.swing.KTable;
import un.asyval.DesktopTestBase;
import un.asyval.tsc.D_Tsc;
import un.asyval.tscgen.client.VP_TscGen;
import un.asyval.tscgen.client.rules.R_FindHsc;

class TscGenTest extends DesktopTestBase {
  static final String GEN = "un.asyval.tscgen.D_TscGen";

  /**
   * Midnight in the local time zone n days before today, in epoch milliseconds; a negative n gives
   * a future day, as dateChecks uses.
   */
  static DateValue daysAgo(int n) {
    return new DateValue(LocalDate.now().minusDays(n).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }


  /**
   * Fills the search criteria, with a date range from `from` days ago up to today.
   */
  static void criteria(Document d, String cuo, int from, String nb1, String nb2, String org) throws Exception {
    type(d, "CUO.COD", cuo);
    type(d, "REG.DAT.BEG", daysAgo(from));
    type(d, "REG.DAT.END", daysAgo(0));
    type(d, "TAR.HSC.NB1", nb1);
    type(d, "TAR.HSC.NB2", nb2);
    type(d, "TAR.HSC.ORG", org);
  }

  static KNumberedSubDataSet rows(Document d, String name) {
    return (KNumberedSubDataSet) d.ds(name);
  }

  /** The declaration numbers of the SADS list, in order. */
  static List<Object> numbers(Document d) {
    List<Object> l = new ArrayList<Object>();
    // The SADS rows are numbered from 1 to countDocuments(), not from 0.
    for (int i = 1; i <= rows(d, "SADS").countDocuments(); i++) l.add(value(rows(d, "SADS").at(i), "IDE.REG.NBR"));
    return l;
  }

  static Object value(DataSet ds, String path) {
    return at(ds, path).getContent();
  }

  /**
   * A field without a numeric value gives NaN, the default passed to getDouble.
   */
  static double num(DataSet ds, String path) {
    return ((DataField) at(ds, path)).getDouble(Double.NaN);
  }

  /** A stored TSC of the phones of that origin and export country, as D_Tsc stores it. */
  static Object storeTsc(String org, String brand) throws Exception {
    // The TSC is built directly as a "normal" DataSet of nested segments, with the same origin for
    // IDE.COO and GDS.COE, product PH01 and a 12-month period.
    DataSet n = new DataSet("normal");
    DataSet hsc = n.seg("IDE").seg("HSC");
    hsc.add("NB1", "85171200");
    hsc.add("NB2", "00");
    hsc.add("NB5", "PH01");
    n.ds("IDE").seg("COO").add("COD", org);
    DataSet gds = n.seg("GDS");
    gds.seg("COE").add("COD", org);
    gds.add("BRD", brand);
    gds.add("DS2", "Mobile phones");
    gds.add("PER", 12);
    // store answers a DataSet whose "keys" segment holds the new instanceId, which is returned for
    // comparing with DID.
    return MiddleServer.getInstance().store(D_Tsc.class.getName(), n).ds("keys").de("instanceId").getContent();
  }

  /** The seed declaration items (stubs' server data) of the office (all when null), code prefix and origin. */
  static List<String[]> seed(String cuo, String nb1, String org, int days) throws Exception {
    List<String[]> l = new ArrayList<String[]>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(
        TscGenTest.class.getResourceAsStream("/server/DECLARATIONS.csv"), StandardCharsets.UTF_8))) {
      // Columns are found by their header names, so the filter does not rely on column order.
      List<String> h = Arrays.asList(r.readLine().split(";"));
      for (String line; (line = r.readLine()) != null;) {
        String[] c = line.split(";", -1);
        // A null office or origin matches any; the code matches by prefix; only items at most
        // `days` old are kept. For example, seed(null, "8517", null, 30) keeps every 8517 item
        // from the last 30 days.
        if ((cuo == null || cuo.equals(c[h.indexOf("CUO")])) && c[h.indexOf("NB1")].startsWith(nb1)
            && (org == null || org.equals(c[h.indexOf("ORG")])) && Integer.parseInt(c[h.indexOf("DAYS")]) <= days)
          l.add(new String[] { c[h.indexOf("NBR")], c[h.indexOf("STV")], c[h.indexOf("DAYS")],
              c[h.indexOf("NB1")] + "/" + c[h.indexOf("NB2")] + "/" + c[h.indexOf("ORG")] + "/" + c[h.indexOf("EXP")] });
      }
    }
    return l;
  }

  /** The finder gesture (double-click) in the commodity code field. */
  static void finderGesture(KVisualDocument vd) throws Exception {
    edt(() -> {
      Component w = widget(page(vd, 0, 0), vd.getDocument().ds("TAR").ds("HSC").de("NB1"));
      // A MOUSE_CLICKED event with a click count of 2 at (5, 5) inside the field stands for the
      // double-click.
      w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false));
      return null;
    });
  }

  /** The table of the finder dialog shown, or null. */
  static KTable finderTable() throws Exception {
    return edt(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof R_FindHsc.FinderDialog && w.isShowing()) return find((Container) w);
      return null;
    });
  }

  /**
   * A depth-first search that returns the first KTable found under the container, or null.
   */
  static KTable find(Container c) {
    for (Component k : c.getComponents()) {
      if (k instanceof KTable) return (KTable) k;
      if (k instanceof Container && find((Container) k) != null) return find((Container) k);
    }
    return null;
  }

  /** The finder's rows as "code/prec/origin/export" -> count. */
  static Map<String, Integer> groups(KTable t) throws Exception {
    return edt(() -> {
      Map<String, Integer> m = new TreeMap<String, Integer>();
      // Columns 0 to 3 form the key and column 4 holds the item count, matching seedGroups' key
      // format.
      for (int r = 0; r < t.getRowCount(); r++)
        m.put(t.getValueAt(r, 0) + "/" + t.getValueAt(r, 1) + "/" + t.getValueAt(r, 2) + "/" + t.getValueAt(r, 3),
            (Integer) t.getValueAt(r, 4));
      return m;
    });
  }

  static Map<String, Integer> seedGroups(List<String[]> items) {
    Map<String, Integer> m = new TreeMap<String, Integer>();
    // merge adds 1 per item under its key, so each group maps to its item count.
    for (String[] it : items) m.merge(it[3], 1, Integer::sum);
    return m;
  }

  /** The date messages set in the document (each once: both date rules flag the pair). */
  static List<String> dateErrors(Document d) {
    List<String> l = new ArrayList<String>();
    // Keeps only messages containing " date", in order of first appearance, and drops repeats.
    for (String e : d.getAllErrors()) if (e.contains(" date") && !l.contains(e)) l.add(e);
    return l;
  }

  @Test
  void searchDeclarations() throws Exception {
    // Two TSCs of the same product that differ only by origin; only the KR one should match the
    // search.
    Object kr = storeTsc("KR", "Kappa");
    storeTsc("CN", "Sino");
    KVisualDocument vd = open(GEN, "New", null);
    Document d = vd.getDocument();
    criteria(d, "PRT1", 100, "85171200", "00", "KR");
    assertEquals("Main sea port", value(d, "CUO.NAM"));
    // fireOperationEvent returns true when the declaration search runs.
    assertTrue(vd.fireOperationEvent(2428));
    // PRT1 phones from KR registered in the last 100 days: items 113, 123, 137
    assertEquals(Arrays.asList("1013", "1023", "1037"), numbers(d));
    assertEquals(3, edt(() -> ((VP_TscGen) page(vd, 0, 0)).getTable().getRowCount()));
    assertEquals(3, ((DataField) at(d, "CAL.NBR")).getInt(0));
    assertEquals("Number of items", value(d, "CAL.UNI"));
    // Minimum, maximum and mean are recomputed from the seed's STV column for the same criteria;
    // the mean divides by the three items found.
    double min = Double.MAX_VALUE, max = 0, sum = 0;
    for (String[] it : seed("PRT1", "85171200", "KR", 100)) {
      double v = Double.parseDouble(it[1]);
      min = Math.min(min, v);
      max = Math.max(max, v);
      sum += v;
    }
    assertEquals(min, num(d, "CAL.MIN"), 1e-6);
    assertEquals(max, num(d, "CAL.MAX"), 1e-6);
    assertEquals(sum / 3, num(d, "CAL.AVR"), 1e-6);
    // the TSC stored for the product (not the CN one), with the values the server computed (4 items in 12 months)
    assertEquals(1, rows(d, "TSCS").countDocuments());
    DataSet t = rows(d, "TSCS").at(1);
    assertEquals(kr, value(t, "DID"));
    assertEquals("Kappa", value(t, "GDS.BRD"));
    assertEquals("PH01", value(t, "IDE.HSC.NB5"));
    assertEquals(4, (int) num(t, "AVR.NBR"));

    // mistake: nothing found
    type(d, "TAR.HSC.ORG", "US");
    // dialogs() returns the dialog text shown while the search runs.
    String printed = dialogs(() -> vd.fireOperationEvent(2428));
    assertTrue(printed.contains("No SADs found for the given criteria"), printed);
    assertEquals(0, rows(d, "SADS").countDocuments());
    assertEquals(0, rows(d, "TSCS").countDocuments());
    // A search that finds nothing also clears the statistics.
    assertNull(value(d, "CAL.NBR"));
  }

  @Test
  void commodityCodeFinder() throws Exception {
    KVisualDocument vd = open(GEN, "New", null);
    Document d = vd.getDocument();
    type(d, "REG.DAT.END", daysAgo(0));
    type(d, "TAR.HSC.NB1", "8517");
    // mistake: no begin date
    String printed = dialogs(() -> { finderGesture(vd); return null; });
    assertTrue(printed.contains("No SADs found for the given criteria"), printed);
    assertNull(finderTable());

    type(d, "REG.DAT.BEG", daysAgo(30));
    finderGesture(vd);
    KTable t = finderTable();
    assertNotNull(t);
    Map<String, Integer> g = groups(t);
    // Each finder row should equal one seed group of 8517 items from the last 30 days, with the
    // same count.
    assertEquals(seedGroups(seed(null, "8517", null, 30)), g);
    assertEquals(Integer.valueOf(4), g.get("85171200/00/CN/CN"));
    // the table is as tall as its rows, so the scroll pane can reach each one
    assertEquals(t.getRowCount() * t.getRowHeight(), (int) edt(() -> t.getPreferredSize().height));

    // double-click the CN -> CN row: the criteria are filled and the search runs
    edt(() -> {
      // Double-clicks the precision cell of each CN-to-CN row.
      for (int r = 0; r < t.getRowCount(); r++)
        if ("CN".equals(t.getValueAt(r, 2)) && "CN".equals(t.getValueAt(r, 3))) {
          Rectangle c = t.getCellRect(r, 1, true);
          t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, c.x + 2, c.y + 2, 2, false));
        }
      return null;
    });
    assertEquals("85171200", value(d, "TAR.HSC.NB1"));
    assertEquals("00", value(d, "TAR.HSC.NB2"));
    assertEquals("CN", value(d, "TAR.HSC.ORG"));
    assertEquals("CN", value(d, "TAR.HSC.EXP"));
    // The four declarations listed are the ones the search ran with the filled criteria.
    assertEquals(Arrays.asList("1026", "1029", "1033", "1039"), numbers(d));
    assertEquals(4, ((DataField) at(d, "CAL.NBR")).getInt(0));
    // the finder closes (at once where the screen has no translucent windows)
    for (int i = 0; i < 50 && finderTable() != null; i++) Thread.sleep(100);
    assertNull(finderTable());
  }

  @Test
  void searchTscs() throws Exception {
    storeTsc("KR", "Kappa");
    Object cn = storeTsc("CN", "Sino");
    KVisualDocument vd = open(GEN, "New", null);
    Document d = vd.getDocument();
    // The office is blank here, and the TSC search finds only the CN TSC; it fills TSCS but leaves
    // SADS and CAL empty.
    criteria(d, "", 100, "85171200", "00", "CN");
    assertTrue(vd.fireOperationEvent(2433));
    assertEquals(1, rows(d, "TSCS").countDocuments());
    assertEquals(cn, value(rows(d, "TSCS").at(1), "DID"));
    assertEquals("Sino", value(rows(d, "TSCS").at(1), "GDS.BRD"));
    assertEquals("CN", value(rows(d, "TSCS").at(1), "IDE.COO.COD"));
    assertEquals(0, rows(d, "SADS").countDocuments());
    assertNull(value(d, "CAL.NBR"));
  }

  static KVisualDocument tscWindow() throws Exception {
    // The D_Tsc window that generation opens is found among the showing windows, or null before it
    // opens.
    return edt(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof KVisualDocument && w.isShowing() && ((KVisualDocument) w).getDocument() instanceof D_Tsc)
          return (KVisualDocument) w;
      return null;
    });
  }

  @Test
  void generateTsc() throws Exception {
    KVisualDocument vd = open(GEN, "New", null);
    Document d = vd.getDocument();
    criteria(d, "PRT1", 200, "61091000", "00", "BD");
    vd.fireOperationEvent(2428);
    // oldest first: 1001 item 1 (BD -> BD), ..., 1029 item 2 (BD -> CN), whose item 1 is CN phones
    int row = numbers(d).indexOf("1029");
    assertEquals(2, value(rows(d, "SADS").at(row + 1), "IDE.REG.ITM"));

    // mistake: no row selected
    String printed = dialogs(() -> vd.finalAction());
    assertTrue(printed.contains("Please select a declaration"), printed);
    assertTrue(vd.isDisplayable());
    assertNull(tscWindow());

    KTable table = ((VP_TscGen) page(vd, 0, 0)).getTable();
    edt(() -> { table.setRowSelectionInterval(row, row); return null; });
    // With a row selected, finalAction closes the search window and opens a D_Tsc filled from that
    // declaration.
    assertTrue(vd.finalAction());
    assertFalse(vd.isDisplayable());
    KVisualDocument tv = tscWindow();
    assertNotNull(tv);
    Document t = tv.getDocument();
    assertEquals("OC_GEN_T1_FROM_SAD_8", t.getStartedOperation().getName());
    String[][] want = { { "IDE.HSC.NB1", "61091000" }, { "IDE.HSC.NB2", "00" }, { "IDE.COO.COD", "BD" },
        { "GDS.COE.COD", "CN" }, { "GDS.DS2", "T-shirts of cotton, knitted" } };
    for (String[] w : want) {
      assertEquals(w[1], value(t, w[0]), w[0]);
      // Among these fields only the description GDS.DS2 stays editable; the others come locked
      // from the declaration.
      assertEquals(w[0].equals("GDS.DS2"), at(t, w[0]).isEnabled(), w[0]);
    }
    assertTrue(at(t, "IDE.HSC.NB5").isEnabled());

    // The product code NB5 is left to the user, and it must be set before the TSC can be stored.
    type(t, "IDE.HSC.NB5", "TS01");
    assertTrue(tv.finalAction());
    // Loading the stored TSC by its instanceId shows the generated values were saved.
    DataSet stored = MiddleServer.getInstance().load(D_Tsc.class.getName(), t.getKeys().de("instanceId").getContent());
    for (String[] w : want) assertEquals(w[1], value(stored, w[0]), w[0]);
  }

  @Test
  void dateChecks() throws Exception {
    KVisualDocument vd = open(GEN, "New", null);
    Document d = vd.getDocument();
    // criteria sets a begin five days ago; the end is then moved to ten days ago, before the
    // begin.
    criteria(d, "PRT1", 5, "85171200", "00", "CN");
    type(d, "REG.DAT.END", daysAgo(10));
    vd.fireOperationEvent(2428);
    // Each date field carries the ordering message once.
    assertEquals(Arrays.asList("REG.DAT.BEG: Begin date should be before end date",
        "REG.DAT.END: Begin date should be before end date"), dateErrors(d));
    assertEquals(0, rows(d, "SADS").countDocuments());

    // end tomorrow, begin after it: both messages in one pass
    type(d, "REG.DAT.END", daysAgo(-1));
    type(d, "REG.DAT.BEG", daysAgo(-2));
    assertFalse(d.documentVerify());
    assertEquals(Arrays.asList("REG.DAT.BEG: Begin date should be before end date",
        "REG.DAT.END: Begin date should be before end date", "REG.DAT.END: End date cannot be in the future"),
        dateErrors(d));

    // A valid 15-day range clears every error and lists three declarations.
    type(d, "REG.DAT.BEG", daysAgo(15));
    type(d, "REG.DAT.END", daysAgo(0));
    vd.fireOperationEvent(2428);
    assertEquals(Arrays.asList(), d.getAllErrors());
    assertEquals(Arrays.asList("1033", "1035", "1039"), numbers(d));
  }

  @Test
  void mandatoryFields() throws Exception {
    KVisualDocument vd = open(GEN, "New", null);
    Document d = vd.getDocument();
    assertFalse(d.documentVerify());
    // The office is not among the mandatory fields of an empty document.
    assertEquals(Arrays.asList("REG.DAT.BEG: Mandatory field", "REG.DAT.END: Mandatory field",
        "TAR.HSC.NB1: Mandatory field", "TAR.HSC.NB2: Mandatory field", "TAR.HSC.ORG: Mandatory field"), d.getAllErrors());

    criteria(d, "PRT1", 100, "85171200", "00", "KR");
    vd.fireOperationEvent(2428);
    assertEquals(3, rows(d, "SADS").countDocuments());
    // a missing precision: the earlier result is cleared and nothing is searched
    type(d, "TAR.HSC.NB2", "");
    vd.fireOperationEvent(2428);
    assertEquals(Arrays.asList("TAR.HSC.NB2: Mandatory field"), d.getAllErrors());
    assertEquals(0, rows(d, "SADS").countDocuments());
    assertNull(value(d, "CAL.NBR"));
    assertNull(value(d, "CAL.AVR"));
  }

  @Test
  void finderWithNothingFoundOpensNoDialog() throws Exception {
    KVisualDocument vd = open(GEN, "New", null);
    Document d = vd.getDocument();
    type(d, "REG.DAT.BEG", daysAgo(200));
    type(d, "REG.DAT.END", daysAgo(0));
    // nothing under that code: no dialog
    type(d, "TAR.HSC.NB1", "9999");
    String printed = dialogs(() -> { finderGesture(vd); return null; });
    assertTrue(printed.contains("No SADs found for the given criteria"), printed);
    assertNull(finderTable());
  }
}
