/*
 * Tests the parameter search document through its desktop window. A slider on the first page sets
 * the period in months and moves the begin date back from today. The minimum count REG.NBR and the
 * relative deviation REG.ECA filter the products. Operation event 2428 runs the search and fills
 * the numbered set TSCS and the page's table. Operation event 2425 turns the result into a
 * selectivity list, which is written as XML under serverDir/lists. Each test opens a fresh "New"
 * document, so none depends on another's window.
 */
package un.asyval.tscparam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.client.rules.TreeXml;
import un.asyval.DesktopTestBase;
import un.asyval.tscparam.client.VP_TscParam;

class TscParamTest extends DesktopTestBase {
  static final String CLS = "un.asyval.tscparam.D_TscParam";


  /**
   * Searches the component tree depth first and returns the first JSlider it finds, or null if
   * there is none. A nested container that holds one is searched a second time to get the value
   * returned.
   */
  static JSlider slider(Container c) {
    for (Component k : c.getComponents()) {
      if (k instanceof JSlider) return (JSlider) k;
      if (k instanceof Container && slider((Container) k) != null) return slider((Container) k);
    }
    return null;
  }

  /**
   * Reads the Date content in the system default zone, so the result compares day for day with
   * LocalDate.now() in the assertions.
   */
  static LocalDate day(Object d) {
    return ((Date) d).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
  }

  /** Opens the document, keeps the slider's one month, sets the thresholds and searches. */
  static KVisualDocument search(int nbr, int eca) throws Exception {
    KVisualDocument vd = open(CLS, "New", null);
    type(vd.getDocument(), "REG.NBR", nbr);
    type(vd.getDocument(), "REG.ECA", eca);
    // fireOperationEvent answers true when the operation ran, so a failed search stops the caller
    // here rather than later on a missing row.
    assertTrue(vd.fireOperationEvent(2428));
    return vd;
  }

  /**
   * NB2 is always expected to be "00". The count is compared through Number.intValue, so any
   * numeric type in GDS.NBR passes. The average, deviation and relative value are compared as text
   * formatted with two decimals.
   */
  static void assertRow(DataSet r, String nb1, String org, int n, String avg, String std, String rel) {
    assertEquals(nb1, at(r, "IDE.HSC.NB1").getContent());
    assertEquals("00", at(r, "IDE.HSC.NB2").getContent());
    assertEquals(org, at(r, "IDE.COO.COD").getContent());
    assertEquals(n, ((Number) at(r, "GDS.NBR").getContent()).intValue());
    assertEquals(avg, at(r, "GDS.AVR").getContent());
    assertEquals(std, at(r, "GDS.ECA").getContent());
    assertEquals(rel, at(r, "GDS.REL").getContent());
  }

  @Test
  void job13SearchProductsByPeriodCountAndDeviation() throws Exception {
    KVisualDocument vd = open(CLS, "New", null);
    Document doc = vd.getDocument();
    JSlider slider = slider(page(vd, 0, 0));
    // Swing components are only touched through edt, on the event dispatch thread. A slider value
    // of 3 must show up in REG.DAT.DLY and move REG.DAT.BEG three months back.
    edt(() -> { slider.setValue(3); return null; });
    assertEquals(3, value(doc, "REG.DAT.DLY"));
    assertEquals(LocalDate.now().minusMonths(3), day(value(doc, "REG.DAT.BEG")));
    assertEquals(LocalDate.now(), day(value(doc, "REG.DAT.END")));
    edt(() -> { slider.setValue(1); return null; });
    assertEquals(LocalDate.now().minusMonths(1), day(value(doc, "REG.DAT.BEG")));

    // Last month (items of 2..28 days ago): 61091000/00 BD unit values 5.75085, 11.4, 5.71222, 6.3;
    // 85171200/00 CN 410.26742, 433.5796, 840, 359.79544, 434.69132 (population std; rel = std / avg).
    type(doc, "REG.NBR", 4);
    // Traced for BD: the sum is 29.16307, so the average is 7.2908 ("7.29"). The squared
    // deviations add to 22.7306, and /4 then sqrt gives 2.3838 ("2.38"). 2.3838 / 7.2908 × 100 =
    // 32.70, so GDS.REL is a percentage. Both products have at least 4 values and a relative
    // deviation above 30.
    type(doc, "REG.ECA", 30);
    assertTrue(vd.fireOperationEvent(2428));
    KNumberedSubDataSet rows = (KNumberedSubDataSet) doc.ds("TSCS");
    // Rows are read with at(1) and at(2), so the numbering of TSCS starts at 1.
    assertEquals(2, rows.countDocuments());
    assertRow(rows.at(1), "61091000", "BD", 4, "7.29", "2.38", "32.70");
    assertRow(rows.at(2), "85171200", "CN", 5, "495.67", "174.29", "35.16");
    assertEquals(2, ((VP_TscParam) page(vd, 0, 0)).getTable().getRowCount());

    // Mistake: no minimum number of declarations.
    type(doc, "REG.NBR", null);
    // rows still refers to the set fetched before this search, so its count of 0 shows that this
    // same set was emptied when nothing matched.
    String out = dialogs(() -> vd.fireOperationEvent(2428));
    assertTrue(out.contains("REG.NBR: No Products found for the given criteria"), out);
    assertEquals(0, rows.countDocuments());
  }

  @Test
  void job14CreateSelectivityList() throws Exception {
    KVisualDocument vd = search(4, 30);
    Document doc = vd.getDocument();
    // Without LST.COD the creation is refused and the window stays open.
    String out = dialogs(() -> vd.fireOperationEvent(2425));
    assertTrue(out.contains("LST.COD: Selectivity list, input required"), out);
    assertTrue(vd.isDisplayable());

    type(doc, "LST.COD", "SL01");
    type(doc, "LST.NAM", "Phones and shirts");
    out = dialogs(() -> vd.fireOperationEvent(2425));
    assertTrue(out.contains("List creation is done."), out);
    // After a successful creation the window is closed, and the list file holds the name and both
    // result rows.
    assertFalse(vd.isDisplayable());
    DataSet kept = TreeXml.read(new File(serverDir, "lists/SL01.xml"));
    assertEquals("Phones and shirts", at(kept, "LST.NAM").getContent());
    assertEquals(2, ((KNumberedSubDataSet) kept.ds("TSCS")).countDocuments());

    // Mistake: the code exists already; the server's ERR is shown and the document stays open.
    KVisualDocument again = search(4, 34);
    type(again.getDocument(), "LST.COD", "SL01");
    out = dialogs(() -> again.fireOperationEvent(2425));
    assertTrue(out.contains("LST.COD: List code already exists"), out);
    assertTrue(again.isDisplayable());
  }

  @Test
  void searchCriteriaAreCheckedAndAnEmptyAnswerMarksTheDates() throws Exception {
    KVisualDocument vd = open(CLS, "New", null);
    Document doc = vd.getDocument();

    // A deviation of 0 is refused on both criteria.
    type(doc, "REG.NBR", 4);
    // A deviation of 0 puts the error on both REG.ECA and REG.NBR, though only the deviation
    // changed.
    type(doc, "REG.ECA", 0);
    String out = dialogs(() -> vd.fireOperationEvent(2428));
    assertTrue(out.contains("REG.ECA: No Products found") && out.contains("REG.NBR: No Products found"), out);

    // Nothing reaches the criteria: the server's empty list marks the dates too.
    type(doc, "REG.ECA", 30);
    // 6 is above both counts (4 for BD, 5 for CN), so no product qualifies and the errors land on
    // the two date fields.
    type(doc, "REG.NBR", 6);
    out = dialogs(() -> vd.fireOperationEvent(2428));
    assertTrue(out.contains("REG.DAT.BEG: No Products found") && out.contains("REG.DAT.END: No Products found"), out);
  }
}
