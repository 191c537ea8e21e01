/*
 * These tests drive the D_Tsc window to check its rules: the date and currency checks of the
 * declaration comparison, which fields each operation enables, the formula-code lookup, and the
 * file gallery's list model. Each test opens a window with open() and edits fields with type() or
 * presses buttons. It then compares field values, field errors, the dialog text captured by
 * dialogs() and the files the server holds against expectations. The stored TSCs come from
 * storePhones and the expected unit values from phones(), both in TscTestBase.
 */
package un.asyval.tsc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.*;

import javax.swing.*;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualDocument;
import so.kernel.core.*;
import un.asyval.tsc.client.*;

class TscRulesTest extends TscTestBase {

  /** R_FillSADModel's other date checks: end in the future, no dates, nothing found. */
  @Test
  void sadDateChecks() throws Exception {
    KVisualDocument vd = open(TSC, "View", storePhones(3, "300", "500", ""));
    Document doc = vd.getDocument();
    selectForm(vd, 1);
    // An end of daysAgo(-2) is two days after today, so only the future-end message is set on
    // REG.DAT.END.
    calculate(vd, 10, -2);   // ends in two days
    assertEquals(List.of("End date cannot be in the future"), errors(doc, "REG.DAT.END"));
    // Passing -1 for both days types null dates; the message lands on REG.DAT.BEG and also appears
    // in the error dialog.
    String out = calculate(vd, -1, -1);
    assertTrue(errors(doc, "REG.DAT.BEG").contains("Please select date interval"));
    assertTrue(out.contains("[dialog] Errors:") && out.contains("Please select date interval"), out);
    // A range from nine to four days ago yields no declaration for this TSC, and the SADS list is
    // left empty.
    out = calculate(vd, 9, 4);
    assertTrue(out.contains("No declarations found for the given criteria"), out);
    assertEquals(0, ((KNumberedSubDataSet) doc.ds("SADS")).countDocuments());
  }

  /** Unit values converted to GDS.CUR at the rate of each declaration's date (UN_RAT_TAB); an unknown rate warns. */
  @Test
  void sadCurrencyConversion() throws Exception {
    KVisualDocument vd = open(TSC, "Retrieve", storePhones(3, "100", "200", "USD"));
    Document doc = vd.getDocument();
    selectForm(vd, 1);
    assertEquals("Unit cost (USD)", ((VP_Sad) page(vd, 1, 0)).getTable().getColumnName(6));
    calculate(vd, 80, 0);
    List<Double> usd = new ArrayList<>();
    // Each item's unit value is divided by its date's rate to get USD; for example a value of 300
    // from 70 days ago gives 300 / 2.5 = 120, and one from 30 days ago gives 300 / 2.6 ≈ 115.38.
    for (double[] it : phones(0, 80)) {
      double v = it[2] / (it[0] <= 60 ? 2.6 : 2.5);   // seed rates: 2.5, then 2.6 from 60 days ago
      // Only values between the stored GDS.MIN and GDS.MAX (100 and 200) are expected in the
      // statistics.
      if (v >= 100 && v <= 200) usd.add(v);
    }
    assertCal(doc, usd);
    // phones() sorts oldest first, so the first kept value should be the first SADS row.
    assertEquals(usd.get(0), num(((KNumberedSubDataSet) doc.ds("SADS")).at(1), "UNI.MNT"), 1e-6);

    // A currency with no rate makes the whole comparison fail, and no rows are listed.
    type(doc, "GDS.CUR", "XXX");
    assertTrue(calculate(vd, 80, 0).contains("Currency exchange rate not found"));
    assertEquals(0, ((KNumberedSubDataSet) doc.ds("SADS")).countDocuments());
  }

  /** R_EnableFields: New generated from a declaration locks the identification but the TSC code; Retrieve locks SEL. */
  @Test
  void enableFieldsPerOperation() throws Exception {
    KVisualDocument vd = open(TSC, "New", null);
    Document doc = vd.getDocument();
    assertTrue(at(doc, "IDE.COO.COD").isEnabled());
    // Setting GEN and SEL while the window is hidden lets the enabling rule run again when it is
    // shown.
    edt(() -> {   // as R_GenerateTsc does: fill while hidden, then show
      vd.setVisible(false);
      doc.de("GEN").tryToSetContent(Boolean.TRUE);
      doc.ds("GDS").de("SEL").tryToSetContent(Boolean.TRUE);
      vd.setVisible(true);
      return null;
    });
    for (String p : new String[] { "IDE.HSC.NB1", "IDE.HSC.NB2", "IDE.COO.COD", "IDE.COO.NAM", "GDS.COE.COD",
        "GDS.COE.NAM", "GDS.FOR.NAM", "AVR.MNT" })
      assertFalse(at(doc, p).isEnabled(), p);
    assertTrue(at(doc, "IDE.HSC.NB5").isEnabled());
    assertTrue(at(doc, "GDS.SEL").isEnabled());
    assertTrue(at(doc, "GDS.BRD").isEnabled());

    // The Retrieve window checks the opposite case: there SEL is locked while the bounds stay
    // editable.
    KVisualDocument rv = open(TSC, "Retrieve", storePhones(3, "300", "500", ""));
    assertFalse(at(rv.getDocument(), "GDS.SEL").isEnabled());
    assertTrue(at(rv.getDocument(), "GDS.MAX").isEnabled());
  }

  /** R_ChkFormula: a blank code clears the name without error; a read-only code is not checked. */
  @Test
  void chkFormula() throws Exception {
    Document doc = open(TSC, "New", null).getDocument();
    type(doc, "GDS.FOR.COD", "F03");
    assertEquals("Weighted average", value(doc, "GDS.FOR.NAM"));
    // A blank code clears the name instead of raising an unknown-code error.
    type(doc, "GDS.FOR.COD", " ");
    assertEquals("", value(doc, "GDS.FOR.NAM"));
    assertTrue(errors(doc, "GDS.FOR.COD").isEmpty());
    Document view = open(TSC, "View", storePhones(3, "300", "500", "")).getDocument();
    // In View the code is read-only, so F99 is not checked and the name stays null.
    type(view, "GDS.FOR.COD", "F99");
    assertTrue(errors(view, "GDS.FOR.COD").isEmpty());
    assertNull(value(view, "GDS.FOR.NAM"));
  }

  /** The gallery's list: replace a same-name file, rename (and a name taken), delete; FLP1 and the server follow. */
  @Test
  void fileListModel() throws Exception {
    KVisualDocument vd = open(TSC, "New", null);
    Document doc = vd.getDocument();
    TscFileListPanel flp = ((VP_Tsc) page(vd, 0, 0)).getTscFileListPanel();
    TscFileListPanelModel m = flp.getTscFileListPanelModel();
    JTable table = find(flp, JTable.class, null);
    addToGallery(flp, file("a", "a.txt", "one"));
    // The first upload is done once row 0 reports ready and FLP1 has been written.
    waitFor(() -> m.isReady(0) && doc.de("FLP1").getContent() != null);
    Object first = m.getInstanceIdAt(0);

    // The same file name from another directory replaces row 0 after a warning and gets a new
    // instanceId.
    String out = dialogs(() -> { addToGallery(flp, file("b", "a.txt", "two")); return null; });
    assertTrue(out.contains("Warning: File name duplicated"), out);
    waitFor(() -> m.isReady(0) && !first.equals(m.getInstanceIdAt(0)));
    Object second = m.getInstanceIdAt(0);
    assertEquals("two", new String(Files.readAllBytes(m.getFileAt(0).toPath())));
    assertEquals("two", serverFile(second));
    // In FLP1, index 3 is the first file's instanceId (count, name, progress, instanceId, ...).
    waitFor(() -> serverFile(first) == null && second.equals(flp1(doc).get(3)));

    // Renaming through the table cell renames both the FLP1 entry and the gallery's local file.
    edt(() -> { table.setValueAt("b.txt", 0, 0); return null; });
    assertEquals("b.txt", flp1(doc).get(1));
    assertTrue(m.getFileAt(0).getName().equals("b.txt") && m.getFileAt(0).exists());
    addToGallery(flp, file("c", "c.txt", "three"));
    waitFor(() -> m.getRowCount() == 2 && m.isReady(1));
    // A rename to a name another row already holds is refused, and row 1 keeps c.txt.
    out = dialogs(() -> edt(() -> { table.setValueAt("b.txt", 1, 0); return null; }));
    assertTrue(out.contains("File name \"b.txt\" already exists"), out);
    assertEquals("c.txt", m.getFileNameAt(1));

    out = dialogs(() -> edt(() -> {
      table.setRowSelectionInterval(0, 0);
      find(flp, AbstractButton.class, "Delete").doClick();
      return null;
    }));
    assertTrue(out.contains("Do you want to delete the selected file?"), out);
    assertEquals(1, m.getRowCount());
    // After the delete, c.txt is the only entry and so moves to position one in FLP1.
    assertEquals(List.of(1, "c.txt"), flp1(doc).subList(0, 2));
    waitFor(() -> serverFile(second) == null);

    // the gallery's own copy is gone, so the replacement fails: the row and the server's file stay
    Object third = m.getInstanceIdAt(0);
    // Removing the gallery's local copy makes the next same-name replacement fail.
    Files.delete(m.getFileAt(0).toPath());
    dialogs(() -> { addToGallery(flp, file("d", "c.txt", "four")); return null; });
    assertEquals(third, m.getInstanceIdAt(0));
    assertEquals("three", serverFile(third));
  }
}
