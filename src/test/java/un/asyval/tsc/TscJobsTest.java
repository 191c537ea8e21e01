/*
 * Drives the TSC document as a user does: creating and storing a TSC, viewing and retrieving a
 * stored one, the file gallery, the associated and refused declaration forms, opening a
 * declaration from those lists, XML export and import, and the commodity code finder. Expected
 * figures are recomputed here from the seeded items (phones, stats) and compared with the
 * document, the stored DataSet and the widgets. Each test runs on the fresh server store that
 * DesktopTestBase prepares, and the host's batch dialogs are read from standard output.
 */
package un.asyval.tsc;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.swing.*;

import org.jfree.chart.plot.dial.DialPlot;
import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualDocument;
import so.kernel.core.*;
import so.kernel.server.MiddleServer;
import un.asyval.tsc.client.*;

class TscJobsTest extends TscTestBase {

  /**
   * Value shown by the dial: the first dataset of the panel's DialPlot, compared with the computed
   * average.
   */
  static double dial(org.jfree.chart.ChartPanel p) {
    return ((DialPlot) p.getChart().getPlot()).getDataset(0).getValue().doubleValue();
  }

  /**
   * DIDs of every row of a numbered list, whose positions run from 1 to countDocuments(); a set so
   * the comparison ignores row order.
   */
  static Set<Integer> dids(Document doc, String list) {
    Set<Integer> s = new HashSet<>();
    KNumberedSubDataSet l = (KNumberedSubDataSet) doc.ds(list);
    for (int i = 1; i <= l.countDocuments(); i++) s.add((Integer) l.at(i).de("DID").getContent());
    return s;
  }

  /** The showing components and windows that the work marks for repainting. */
  static List<java.awt.Component> repainted(java.util.concurrent.Callable<?> work) throws Exception {
    List<java.awt.Component> l = new ArrayList<>();
    RepaintManager old = RepaintManager.currentManager((java.awt.Component) null);
    // Records each showing component or window that gets a dirty region, then delegates; the
    // previous manager is restored even when the work throws.
    RepaintManager.setCurrentManager(new RepaintManager() {
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h) { if (c.isShowing()) l.add(c); super.addDirtyRegion(c, x, y, w, h); }
      public void addDirtyRegion(Window c, int x, int y, int w, int h) { if (c.isShowing()) l.add(c); super.addDirtyRegion(c, x, y, w, h); }
    });
    try { work.call(); } finally { RepaintManager.setCurrentManager(old); }
    return l;
  }

  @Test
  void job1_createTsc() throws Exception {
    // Presets the batch answer to the end-of-transaction dialog; the end of the test checks its
    // effect by finding a fresh New TSC.
    System.setProperty("asyval.batch.eot", "4");
    KVisualDocument vd = open(TSC, "New", null);
    Document doc = vd.getDocument();
    VP_Tsc vp = (VP_Tsc) page(vd, 0, 0);
    type(doc, "IDE.HSC.NB1", "85171200");
    type(doc, "IDE.HSC.NB2", "00");
    type(doc, "IDE.HSC.NB5", "PH01");
    type(doc, "IDE.COO.COD", "CN");
    // The country lookup works both ways: a code fills the name, and for the export country a name
    // fills the code.
    assertEquals("China", value(doc, "IDE.COO.NAM"));
    type(doc, "GDS.COE.NAM", "China");
    assertEquals("CN", value(doc, "GDS.COE.COD"));
    type(doc, "GDS.BRD", "NOVA");
    edt(() -> { vp.setFld_Details("Dual SIM, 128 GB"); return null; });
    // mistake: an unknown formula code
    type(doc, "GDS.FOR.COD", "F99");
    assertEquals(List.of("Formula code incorrect"), errors(doc, "GDS.FOR.COD"));
    assertEquals("", value(doc, "GDS.FOR.NAM"));
    // finalAction refuses while the formula error stands, and nothing is stored under instance id
    // 1.
    assertFalse(vd.finalAction());
    assertNull(MiddleServer.getInstance().load(TSC, 1));
    type(doc, "GDS.FOR.COD", "F02");
    assertEquals("Unit value plus margin", value(doc, "GDS.FOR.NAM"));
    assertTrue(errors(doc, "GDS.FOR.COD").isEmpty());
    type(doc, "GDS.MIN", new BigDecimal("300"));
    type(doc, "GDS.MAX", new BigDecimal("500"));
    // The widget's text shows the format in use: two decimals, then three once the currency
    // becomes USD.
    JTextField min = widget(vp, (DataField) at(doc, "GDS.MIN"));
    assertEquals("300.00", min.getText());
    type(doc, "GDS.CUR", "USD");   // another currency: three decimals
    assertEquals("300.000", min.getText());
    type(doc, "GDS.SEL", Boolean.TRUE);
    // the period typed last, in the focused field, and Store clicked before its focus is lost
    JTextField per = widget(vp, (DataField) at(doc, "GDS.PER"));
    // Focus and text are set in separate edt calls, so the period exists only as field text when
    // Store runs; AVR.NBR matching three months of items shows the pending text was taken.
    edt(() -> { per.requestFocusInWindow(); return null; });
    edt(() -> { per.setText("3"); return null; });

    String out = dialogs(vd::finalAction);
    assertTrue(out.contains("[dialog] End of transaction: Store is done."), out);
    assertFalse(vd.isDisplayable());
    DataSet stored = MiddleServer.getInstance().load(TSC, doc.getKeys().de("instanceId").getContent());
    assertEquals("Dual SIM, 128 GB", at(stored, "GDS.DSC").getContent());
    assertEquals("USD", at(stored, "GDS.CUR").getContent());
    assertEquals(phones(0, months(3)).size(), (int) num(stored, "AVR.NBR"));
    // "New" on the end dialog: a fresh New TSC opens
    KVisualDocument next = null;
    // The next window is the visible KVisualDocument other than vd.
    for (Window w : Window.getWindows())
      if (w instanceof KVisualDocument && w != vd && w.isVisible()) next = (KVisualDocument) w;
    assertTrue(next.getDocument() instanceof D_Tsc);
    assertEquals("New", next.getDocument().getStartedOperation().getName());
    assertNull(value(next.getDocument(), "IDE.HSC.NB1"));
  }

  @Test
  void job2_openStoredTsc() throws Exception {
    Object id = storePhones(3, "300", "500", "");
    KVisualDocument vd = open(TSC, "View", id);
    Document doc = vd.getDocument();
    VP_Tsc vp = (VP_Tsc) page(vd, 0, 0);
    assertEquals("NOVA", value(doc, "GDS.BRD"));
    assertEquals("Dual SIM", edt(vp::getFld_Details));
    assertTrue(find(vp, JTabbedPane.class, null).getComponentAt(0) instanceof JScrollPane);   // Overview scrolls
    // AVR: the items of the last 3 months, computed here from the seed
    List<double[]> items = phones(0, months(3));
    List<Double> v = new ArrayList<>();
    for (double[] it : items) v.add(it[2]);
    // stats is read as count at 0, average at 1, variance at 2 (its square root gives the
    // deviation), lowest at 3 and highest at 4; REL is deviation times 100 over average, e.g. 20
    // and 400 give 5.
    double[] st = stats(v);
    double avg = st[1], std = Math.sqrt(st[2]);
    String[] avr = { "AVR.NBR", "AVR.MNT", "AVR.ECA", "AVR.MIN", "AVR.MAX", "AVR.REL" };
    double[] want = { st[0], avg, std, st[3], st[4], std * 100 / avg };
    for (int i = 0; i < avr.length; i++) assertEquals(want[i], num(doc, avr[i]), 1e-6, avr[i]);
    SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
    // Each item holds its day offset at 0, its DID at 1 and its value at 2; dates are compared as
    // yyyy-MM-dd to ignore time of day, the first item giving AVR.BEG and the last AVR.DAT.
    assertEquals(d.format(daysAgo((int) items.get(0)[0])), d.format(value(doc, "AVR.BEG")));
    assertEquals(d.format(daysAgo((int) items.get(items.size() - 1)[0])), d.format(value(doc, "AVR.DAT")));
    assertEquals(avg, dial(vp.chartpanel), 1e-6);
    // View: all read-only but the dates; Compare greyed on this page; a double-click closes
    assertFalse(at(doc, "GDS.BRD").isEnabled());
    assertTrue(at(doc, "REG.DAT.BEG").isEnabled());
    assertFalse(find(vd, AbstractButton.class, "Compare/Calculate").isEnabled());
    // A double-click at (5, 5) on the page closes the View window.
    doubleClick(vp, new Rectangle(5, 5, 1, 1));
    assertFalse(vd.isDisplayable());

    // Retrieve locks the identification but opens the details; changing the period to 6 months
    // changes AVR.NBR on store.
    KVisualDocument rv = open(TSC, "Retrieve", id);
    Document rd = rv.getDocument();
    assertFalse(at(rd, "IDE.HSC.NB1").isEnabled());
    assertFalse(at(rd, "IDE.COO.COD").isEnabled());
    assertTrue(at(rd, "GDS.BRD").isEnabled());
    type(rd, "GDS.BRD", "NOVA X");
    type(rd, "GDS.PER", "6");
    assertTrue(rv.finalAction());
    DataSet stored = MiddleServer.getInstance().load(TSC, id);
    assertEquals("NOVA X", at(stored, "GDS.BRD").getContent());
    assertEquals(phones(0, months(6)).size(), (int) num(stored, "AVR.NBR"));
  }

  @Test
  void job3_gallery() throws Exception {
    KVisualDocument vd = open(TSC, "New", null);
    Document doc = vd.getDocument();
    TscFileListPanel flp = ((VP_Tsc) page(vd, 0, 0)).getTscFileListPanel();
    TscFileListPanelModel model = flp.getTscFileListPanelModel();
    addToGallery(flp, file("a", "photo.txt", "front view"));
    // The upload finishes on its own schedule, so the test polls until the row is ready and FLP1
    // is set.
    waitFor(() -> model.getRowCount() == 1 && model.isReady(0) && doc.de("FLP1").getContent() != null);
    assertEquals("ready", progress(flp, 0));
    assertEquals(new File(model.getPath(), "photo.txt"), model.getFileAt(0));   // copied into the gallery's folder
    List<Object> flp1 = flp1(doc);
    assertEquals(List.of(1, "photo.txt", 100), flp1.subList(0, 3));
    // The fourth entry of FLP1 is the server file id, used to read the stored content back.
    Object fileId = flp1.get(3);
    assertEquals("front view", serverFile(fileId));
    // mistake: a second file of the same name; the user keeps the first one
    System.setProperty("asyval.batch.confirm", "1");
    String out = dialogs(() -> { addToGallery(flp, file("b", "photo.txt", "back view")); return null; });
    assertTrue(out.contains("already contains a file named \"photo.txt\""), out);
    // The refused duplicate leaves one row, still holding the first file's id.
    assertEquals(1, model.getRowCount());
    assertEquals(fileId, model.getInstanceIdAt(0));
    assertTrue(vd.finalAction());

    KVisualDocument view = open(TSC, "View", doc.getKeys().de("instanceId").getContent());
    TscFileListPanel vflp = ((VP_Tsc) page(view, 0, 0)).getTscFileListPanel();
    TscFileListPanelModel vm = vflp.getTscFileListPanelModel();
    assertEquals("photo.txt", vm.getFileNameAt(0));
    // View downloads the file into the gallery folder; the test waits until it exists.
    waitFor(() -> vm.isReady(0) && vm.getFileAt(0).exists());
    assertEquals("front view", new String(Files.readAllBytes(vm.getFileAt(0).toPath())));
    assertFalse(find(vflp, AbstractButton.class, "Save").isVisible());
    out = dialogs(() -> edt(() -> {
      find(vflp, javax.swing.JTable.class, null).setRowSelectionInterval(0, 0);
      find(vflp, AbstractButton.class, "View").doClick();
      return null;
    }));
    assertTrue(out.contains("[browse] " + vm.getFileAt(0).toURI().toURL()), out);
    File downloaded = vm.getFileAt(0);
    edt(() -> { find(view, AbstractButton.class, "Close").doClick(); return null; });
    waitFor(() -> !downloaded.exists());   // closing the TSC clears its downloaded files

    // the server has lost the file: View reports it and opens nothing
    DataSet gone = new DataSet();
    gone.add("instanceId", fileId);
    MiddleServer.getInstance().apply(TSC, 2032, gone);
    TscFileListPanel lost = ((VP_Tsc) page(open(TSC, "View", doc.getKeys().de("instanceId").getContent()), 0, 0))
        .getTscFileListPanel();
    out = dialogs(() -> {
      edt(() -> {
        find(lost, javax.swing.JTable.class, null).setRowSelectionInterval(0, 0);
        find(lost, AbstractButton.class, "View").doClick();
        return null;
      });
      // The download failure is reported later, so the work sleeps to let its message print before
      // dialogs restores System.out.
      Thread.sleep(1500);
      return null;
    });
    assertTrue(out.contains("could not be downloaded") && !out.contains("[browse]"), out);
  }

  @Test
  void job4_associatedDeclarations() throws Exception {
    KVisualDocument vd = open(TSC, "View", storePhones(3, "300", "500", ""));
    Document doc = vd.getDocument();
    selectForm(vd, 1);
    // Form 1 starts its date range from the stored AVR.BEG.
    assertEquals(value(doc, "AVR.BEG"), value(doc, "REG.DAT.BEG"));
    assertTrue(find(vd, AbstractButton.class, "Compare/Calculate").isEnabled());
    List<java.awt.Component> repainted = repainted(() -> calculate(vd, 30, 0));
    Set<Integer> want = new HashSet<>();
    List<Double> v = new ArrayList<>();
    for (double[] it : phones(0, 30))
      if (it[2] >= 300 && it[2] <= 500) { want.add((int) it[1]); v.add(it[2]); }
    assertEquals(want, dids(doc, "SADS"));
    assertCal(doc, v);
    assertEquals("Number of items", value(doc, "CAL.UNI"));
    VP_Sad vp = (VP_Sad) page(vd, 1, 0);
    assertEquals(want.size(), vp.getTable().getRowCount());
    assertEquals(stats(v)[1], dial(vp.chartpanel), 1e-6);
    // The dial is repainted during the calculation itself, not on a later event.
    assertTrue(repainted.stream().anyMatch(c -> SwingUtilities.isDescendingFrom(vp.chartpanel, c)));   // shown at once
    calculate(vd, 5, 20);   // mistake: begin after end
    assertTrue(errors(doc, "REG.DAT.BEG").contains("Begin date should be before end date"));
    // A date error leaves SADS empty.
    assertEquals(0, ((KNumberedSubDataSet) doc.ds("SADS")).countDocuments());
  }

  @Test
  void job5_refusedValues() throws Exception {
    KVisualDocument vd = open(TSC, "View", storePhones(3, "300", "500", ""));
    Document doc = vd.getDocument();
    selectForm(vd, 1);
    calculate(vd, 50, 0);
    selectForm(vd, 2);
    // Form 2 sets REG.RES to "0" and leaves the begin date empty, not reusing form 1's range.
    assertEquals("0", value(doc, "REG.RES"));
    assertNull(value(doc, "REG.DAT.BEG"));
    calculate(vd, 50, 0);
    Set<Integer> in = new HashSet<>(), out = new HashSet<>();
    List<Double> v = new ArrayList<>();
    for (double[] it : phones(0, 50)) {
      boolean within = it[2] >= 300 && it[2] <= 500;
      (within ? in : out).add((int) it[1]);
      if (!within) v.add(it[2]);
    }
    assertEquals(out, dids(doc, "SADS_EXC"));
    // SADS still holds the respected items from form 1's calculation.
    assertEquals(in, dids(doc, "SADS"));   // the respected list is kept apart
    assertCal(doc, v);
    assertEquals(out.size(), ((VP_SadExceededValues) page(vd, 2, 0)).getTable().getRowCount());
  }

  @Test
  void job6_openDeclarationFromLists() throws Exception {
    KVisualDocument vd = open(TSC, "View", storePhones(3, "300", "500", ""));
    Document doc = vd.getDocument();
    for (int form = 1; form <= 2; form++) {
      int f = form;
      selectForm(vd, f);
      calculate(vd, 50, 0);
      javax.swing.JTable t = f == 1 ? ((VP_Sad) page(vd, 1, 0)).getTable()
          : ((VP_SadExceededValues) page(vd, 2, 0)).getTable();
      KNumberedSubDataSet l = (KNumberedSubDataSet) doc.ds(f == 1 ? "SADS" : "SADS_EXC");
      assertTrue(l.countDocuments() > 1);
      Object did = l.at(l.countDocuments()).de("DID").getContent();
      // getCellRect takes a 0-based row while list positions start at 1, hence countDocuments() -
      // 1.
      Rectangle last = t.getCellRect(l.countDocuments() - 1, 1, true);
      String out = dialogs(() -> { doubleClick(t, last); return null; });
      assertTrue(out.contains("Asked to open un.broker.asysad.D_asysad View instanceId=" + did), out);
      // mistake: a double-click below the rows opens nothing
      out = dialogs(() -> { doubleClick(t, new Rectangle(last.x, last.y + 3 * last.height, 1, 1)); return null; });
      assertFalse(out.contains("Asked to open"), out);
    }
  }

  @Test
  void job7_exportImportXml() throws Exception {
    File xml = new File(serverDir, "tsc.xml");
    // The XML file is placed in serverDir, so teardown deletes it with the store.
    System.setProperty("asyval.xml.file", xml.getPath());
    try {
      Object id = storePhones(12, "100", "200", null);
      KVisualDocument vd = open(TSC, "Retrieve", id);
      Document doc = vd.getDocument();
      VP_Tsc vp = (VP_Tsc) page(vd, 0, 0);
      assertTrue(vd.fireOperationEvent(2039));
      type(doc, "GDS.BRD", "OTHER");
      edt(() -> { vp.setFld_Details("changed"); return null; });
      // The second operation event undoes the brand and details edits made after the first, as the
      // widget and the stored values show.
      assertTrue(vd.fireOperationEvent(2038));
      JTextField brd = widget(vp, (DataField) at(doc, "GDS.BRD"));
      assertEquals("NOVA", brd.getText());
      assertEquals("Dual SIM", vp.getFld_Details());
      assertTrue(vd.finalAction());
      DataSet stored = MiddleServer.getInstance().load(TSC, id);
      assertEquals("NOVA", at(stored, "GDS.BRD").getContent());
      assertEquals("Dual SIM", at(stored, "GDS.DSC").getContent());
    }
    finally {
      System.clearProperty("asyval.xml.file");
    }
  }

  @Test
  void job8_commodityCodeFinder() throws Exception {
    KVisualDocument vd = open(TSC, "New", null);
    VP_Tsc vp = (VP_Tsc) page(vd, 0, 0);
    DataField nb1 = (DataField) at(vd.getDocument(), "IDE.HSC.NB1");
    JTextField w = widget(vp, nb1);
    // Only the widget's text is set; the double-click sends that text to the finder, and NB1 then
    // holds it as content.
    edt(() -> { w.setText("85171200"); return null; });
    String out = dialogs(() -> { doubleClick(w, new Rectangle(1, 1, 1, 1)); return null; });
    assertTrue(out.contains("Asked to open un.asytar.D_Tar View HSC=85171200"), out);
    assertEquals("85171200", nb1.getContent());
  }
}
