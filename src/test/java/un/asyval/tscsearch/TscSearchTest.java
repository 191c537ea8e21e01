/*
 * Tests the product finder, which searches TSCs stored on the server by code prefix, precision,
 * origin, export country, brand and description. Each test first stores its TSCs through
 * MiddleServer, then opens the finder either plainly or through a binder shortcut. In the shortcut
 * case the hidden data holds a declaration item. Operation event 2428 searches and fills TSCS and
 * the table, and selecting a row fills the detail fields. A double click opens the TSC in View, or
 * in the item case writes the row back and closes the window. Operation event 2430 confirms the
 * selection in the same way.
 */
package un.asyval.tscsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualBinderManager;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.MiddleServer;
import un.adtcommons.client.swing.KTable;
import un.asyval.DesktopTestBase;
import un.asyval.tsc.D_Tsc;
import un.asyval.tscsearch.client.VP_TscSearch;

class TscSearchTest extends DesktopTestBase {
  static final String CLS = "un.asyval.tscsearch.D_TscSearch";


  /** Stores a TSC of code/precision nb1 00 on the server; answers its instanceId. */
  static Object storeTsc(String nb1, String nb5, String org, String exp, String brd, String ds2, byte[] img)
      throws Exception {
    D_Tsc t = new D_Tsc();
    // Each TSC gets precision "00", so the finder tests can match it against an item whose NB2 is
    // "00".
    String[][] v = { { "IDE.HSC.NB1", nb1 }, { "IDE.HSC.NB2", "00" }, { "IDE.HSC.NB5", nb5 }, { "IDE.COO.COD", org },
        { "GDS.COE.COD", exp }, { "GDS.BRD", brd }, { "GDS.DS2", ds2 } };
    for (String[] p : v) at(t, p[0]).setContentSilently(p[1]);
    t.de("IMG").setContentSilently(img);
    // Stores the normal form and answers the instanceId from the answer's keys. The tests compare
    // it with table column 7 and with the keys of the document a double click opens.
    return MiddleServer.getInstance().store(D_Tsc.class.getName(), t.getNormal()).ds("keys").de("instanceId").getContent();
  }

  /**
   * A 4×4 RGB image, all black since a new BufferedImage is zero filled, encoded as PNG. It only
   * needs to be enough for the detail label to get an icon.
   */
  static byte[] png() throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", b);
    return b.toByteArray();
  }

  /** Opens the product finder as a declaration item calls it (hidden data [item]), as DesktopMain --finder does. */
  static KVisualDocument finder(DataSet item) {
    // Takes the first shortcut of the finder class; Enumeration.nextElement throws if the binder
    // settings have none. The hidden data is a list whose only element is the item. The tests then
    // read the written-back values from that same item object.
    BinderShortcut bs = ClientBinderInfo.createBinderShortcut(ClientBinderInfo.getAllShortcutIdsForClass(CLS).nextElement());
    ArrayList<Object> hidden = new ArrayList<Object>();
    hidden.add(item);
    Data d = new Data("hidden");
    d.setContentSilently(hidden);
    bs.setData("hidden", d);
    return VisualBinderManager.open(bs, bs.getOperations().get("New"), null);
  }

  static KTable table(KVisualDocument vd) {
    return ((VP_TscSearch) page(vd, 0, 0)).getTscTable();
  }

  static int rowOf(KTable t, String nb5) {
    // Column 2 holds the NB5 code. A missing code fails the test with that code in the message.
    for (int i = 0; i < t.getRowCount(); i++) if (nb5.equals(t.getValueAt(i, 2))) return i;
    throw new AssertionError("no row " + nb5);
  }

  static void select(KTable t, int row) throws Exception {
    edt(() -> { t.setRowSelectionInterval(row, row); return null; });
  }

  static void doubleClick(Component c, Rectangle r) throws Exception {
    edt(() -> {
      // Dispatches a single MOUSE_CLICKED event with click count 2 at 2 pixels inside the
      // rectangle. No pressed or released events are sent, so only mouseClicked handlers react.
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false));
      return null;
    });
  }

  static int rows(Document doc) {
    return ((KNumberedSubDataSet) doc.ds("TSCS")).countDocuments();
  }

  static void criteria(Document doc, String nb1, String nb2, String org, String exp, String brd, String dsc)
      throws Exception {
    String[] p = { "COM.HSC.NB1", "COM.HSC.NB2", "CRI.ORG", "CRI.EXP", "CRI.BRD", "CRI.DSC" };
    String[] v = { nb1, nb2, org, exp, brd, dsc };
    // All six fields are set on each call, and null clears a criterion. A call therefore replaces
    // the previous criteria entirely; the second search below drops "phone" this way.
    for (int i = 0; i < p.length; i++) type(doc, p[i], v[i]);
  }

  @Test
  void job15SearchStoredTscs() throws Exception {
    Object acme = storeTsc("85171200", "PH01", "CN", "CN", "ACME", "Smartphone 6.5in", png());
    storeTsc("85171200", "PH02", "KR", "KR", "KOBRA", "Feature phone", null);
    storeTsc("61091000", "TS01", "BD", "BD", "COTTONCO", "T-shirt men", null);
    KVisualDocument vd = open(CLS, "New", null);
    Document doc = vd.getDocument();
    KTable t = table(vd);

    // Both phone descriptions contain "phone" and the T-shirt does not, which gives 2 rows.
    criteria(doc, null, null, null, null, null, "phone");
    assertTrue(vd.fireOperationEvent(2428));
    assertEquals(2, rows(doc));
    // "8517" is only a prefix of the code, and "acme" is lower case against the stored "ACME", yet
    // PH01 is found. The KR phone is ruled out by origin and export country.
    criteria(doc, "8517", null, "CN", "CN", "acme", null);
    assertTrue(vd.fireOperationEvent(2428));
    assertEquals(1, t.getRowCount());
    assertEquals(acme, t.getValueAt(0, 7));

    select(t, 0);
    assertEquals("ACME", value(doc, "DET.BRD"));
    assertEquals("Smartphone 6.5in", value(doc, "DET.DSC"));
    assertEquals("PH01", value(doc, "SEL"));
    assertNotNull(((VP_TscSearch) page(vd, 0, 0)).getLabIcon().getIcon());

    // Without hidden data a double click opens another window on a D_Tsc. The loop finds it among
    // all windows by excluding vd.
    doubleClick(t, t.getCellRect(0, 2, true));
    KVisualDocument opened = null;
    for (Window w : Window.getWindows())
      if (w instanceof KVisualDocument && w != vd && ((KVisualDocument) w).getDocument() instanceof D_Tsc) opened = (KVisualDocument) w;
    assertNotNull(opened);
    assertEquals("View", opened.getDocument().getStartedOperation().getName());
    assertEquals(acme, opened.getDocument().getKeys().de("instanceId").getContent());
    assertEquals("ACME", value(opened.getDocument(), "GDS.BRD"));

    // Mistake: nothing found.
    criteria(doc, null, null, null, null, "NOSUCH", null);
    // The empty answer is reported on CRI.BRD, the brand criterion that excluded everything, and
    // the previous rows are cleared.
    String out = dialogs(() -> vd.fireOperationEvent(2428));
    assertTrue(out.contains("CRI.BRD: No TSCs found for the given criteria"), out);
    assertEquals(0, rows(doc));
  }

  @Test
  void job16FinderFromDeclarationItem() throws Exception {
    storeTsc("85171200", "PH01", "CN", "CN", "ACME", "Smartphone 6.5in", null);
    storeTsc("85171200", "PH09", "CN", "CN", "BETA", "Dual SIM phone", null);
    storeTsc("85171200", "PH02", "KR", "KR", "KOBRA", "Feature phone", null);
    Document decl = MiddleServer.getInstance().declarationItem(133); // 85171200/00 PH01 CN -> CN
    DataSet item = decl.ds("ITM");
    // The item's NB1, NB2, origin and export country become the criteria, and a search runs at
    // once. PH01 and PH09 match, while the KR phone does not, which gives 2 rows.
    KVisualDocument vd = finder(item);
    Document doc = vd.getDocument();
    assertEquals("85171200", value(doc, "COM.HSC.NB1"));
    assertEquals("00", value(doc, "COM.HSC.NB2"));
    assertEquals("CN", value(doc, "CRI.ORG"));
    assertEquals("CN", value(doc, "CRI.EXP"));
    assertEquals(2, rows(doc));
    assertTrue(find(vd, javax.swing.AbstractButton.class, "Confirm").isEnabled());

    // Mistake: confirm with no TSC selected.
    String out = dialogs(() -> vd.fireOperationEvent(2430));
    assertTrue(out.contains("Please select a TSC"), out);
    assertTrue(vd.isDisplayable());

    KTable t = table(vd);
    select(t, rowOf(t, "PH09"));
    // The confirm writes the code, precision and NB5 into TAR and the origin into GDS.ORG.CTY of
    // the item. The export country goes to the declaration, outside the item. DS3 becomes brand, a
    // space and the description, and it is disabled afterwards.
    assertTrue(vd.fireOperationEvent(2430));
    assertFalse(vd.isDisplayable());
    assertEquals("PH09", value(item, "TAR.HSC.NB5"));
    assertEquals("85171200", value(item, "TAR.HSC.NB1"));
    assertEquals("00", value(item, "TAR.HSC.NB2"));
    assertEquals("CN", value(item, "GDS.ORG.CTY"));
    assertEquals("CN", value(decl, "GEN.CTY.EPT.COD"));
    assertEquals("BETA Dual SIM phone", value(item, "GDS.DS3"));
    assertFalse(at(item, "GDS.DS3").isEnabled());
  }

  static Object value(DataSet ds, String path) {
    return at(ds, path).getContent();
  }

  @Test
  void job17CommodityCodeFinderOpensTheTariff() throws Exception {
    KVisualDocument vd = open(CLS, "New", null);
    DataField nb1 = vd.getDocument().ds("COM").ds("HSC").de("NB1");
    // Setting the text on the event dispatch thread must reach NB1 before the double click. The
    // double click then asks to open the tariff document in View for that code.
    JTextField w = widget(page(vd, 0, 0), nb1);
    edt(() -> { w.setText("85171200"); return null; });
    String out = dialogs(() -> { doubleClick(w, new Rectangle(1, 1, 1, 1)); return null; });
    assertEquals("85171200", nb1.getContent());
    assertTrue(out.contains("Asked to open un.asytar.D_Tar View HSC=85171200"), out);
  }

  @Test
  void doubleClickInFinderWritesTheRowBackToTheItem() throws Exception {
    storeTsc("85171200", "PH01", "CN", "CN", "ACME", "Smartphone 6.5in", null);
    storeTsc("85171200", "PH02", "KR", "KR", "KOBRA", "Feature phone", null);
    Document decl = MiddleServer.getInstance().declarationItem(133);
    DataSet item = decl.ds("ITM");
    KVisualDocument vd = finder(item);
    Document doc = vd.getDocument();
    // SAD is TRUE when the hidden item carries TAR, and null without it.
    assertEquals(Boolean.TRUE, value(doc, "SAD"));
    criteria(doc, "85171200", "00", null, null, null, null);
    assertTrue(vd.fireOperationEvent(2428));
    KTable t = table(vd);
    int kr = rowOf(t, "PH02");
    select(t, kr);
    // In finder mode the double click both writes the row back and closes the window, instead of
    // opening a View.
    doubleClick(t, t.getCellRect(kr, 2, true));
    assertFalse(vd.isDisplayable());
    assertEquals("KR", value(item, "GDS.ORG.CTY"));
    assertEquals("KR", value(decl, "GEN.CTY.EPT.COD"));
    assertEquals("PH02", value(item, "TAR.HSC.NB5"));
    assertEquals("KOBRA Feature phone", value(item, "GDS.DS3"));
  }

  @Test
  void criteriaInitWithoutHiddenDataOrTar() throws Exception {
    storeTsc("85171200", "PH01", "CN", "CN", "ACME", "Smartphone 6.5in", null);
    // No hidden data: confirm is greyed.
    KVisualDocument plain = open(CLS, "New", null);
    // With no hidden data the confirm operation reports false.
    assertFalse(plain.fireOperationEvent(2430));

    // Hidden item with a commodity code but no precision: criteria taken, no search run.
    DataSet partial = new DataSet("ITM");
    DataSet hsc = partial.seg("TAR").seg("HSC");
    hsc.add("NB1", "85171200");
    // An empty precision still copies NB1 into the criteria but starts no search, unlike NB2 "00"
    // in the test above.
    hsc.add("NB2", "");
    partial.seg("GDS").seg("ORG").add("CTY", "CN");
    KVisualDocument vd = finder(partial);
    assertEquals("85171200", value(vd.getDocument(), "COM.HSC.NB1"));
    assertEquals(0, rows(vd.getDocument()));

    // Hidden item without TAR: nothing taken, and a confirmed TSC is not written back.
    DataSet noTar = new DataSet("ITM");
    noTar.seg("GDS").add("DS3", "OLD");
    vd = finder(noTar);
    Document doc = vd.getDocument();
    assertNull(value(doc, "SAD"));
    assertNull(value(doc, "COM.HSC.NB1"));
    assertEquals(0, rows(doc));
    criteria(doc, "8517", null, null, null, null, null);
    assertTrue(vd.fireOperationEvent(2428));
    select(table(vd), 0);
    assertTrue(vd.fireOperationEvent(2430));
    assertFalse(vd.isDisplayable());
    assertNull(noTar.ds("TAR"));
    assertEquals("OLD", value(noTar, "GDS.DS3"));
  }

  @Test
  void tableShowsOnlyTscColumnsWhenCodeAndCountriesAreGiven() throws Exception {
    storeTsc("85171200", "PH01", "CN", "CN", "ACME", "Smartphone 6.5in", null);
    KVisualDocument vd = open(CLS, "New", null);
    Document doc = vd.getDocument();
    KTable t = table(vd);
    criteria(doc, "85171200", "00", "CN", "CN", null, null);
    assertTrue(vd.fireOperationEvent(2428));
    // Width 0 hides columns 0, 1, 3 and 4 when code, origin and export country are all fixed. The
    // total width stays 762 in both layouts: 50+300+412 and 100+70+50+70+70+182+220.
    int[] spec = { 0, 0, 50, 0, 0, 300, 412 };
    for (int i = 0; i < spec.length; i++) assertEquals(spec[i], t.getColumnModel().getColumn(i).getPreferredWidth());

    // Leaving the export country empty is enough to bring back every column.
    criteria(doc, "85171200", "00", "CN", null, null, null);
    assertTrue(vd.fireOperationEvent(2428));
    int[] all = { 100, 70, 50, 70, 70, 182, 220 };
    for (int i = 0; i < all.length; i++) assertEquals(all[i], t.getColumnModel().getColumn(i).getPreferredWidth());
  }
}
