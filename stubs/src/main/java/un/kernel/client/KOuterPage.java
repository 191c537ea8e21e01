// Stand-in of the host framework (the real one cannot be had): an area of fields outside the document's
// pages (it joins the end-of-transaction dialog being made), with its own fields (tmp) and combo facets.
package un.kernel.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;

public class KOuterPage extends JPanel {

  /** Makes the host's combo boxes. */
  public static class ComboBoxPool {
    public JComboBox getKComboBox() {
      JComboBox<String> c = new JComboBox<String>();
      c.setEditable(true);
      return c;
    }
  }

  private static final ComboBoxPool POOL = new ComboBoxPool();
  /** Values entered per history key, offered again in the combos of that key. */
  private static final Map<String, List<String>> HISTORY = new HashMap<String, List<String>>();
  private final DataSet fields = new DataSet("tmp");

  public KOuterPage(KVisualDocument vd) {
    KEndOfTransactionDialog dlg = KEndOfTransactionDialog.getOpening();
    if (dlg != null) dlg.addArea(this);
  }

  public static ComboBoxPool getComboBoxPool() { return POOL; }

  /** A field of this area (made when missing). */
  public DataField tmp(String name) {
    return fields.add(name);
  }

  /** Binds the combo's text to the field both ways; fmt "ANYn" limits the text to n characters. */
  @SuppressWarnings("unchecked")
  public void addFacet(final JComboBox combo, final DataField field, Object fmt, final String historyKey) {
    final int max = fmt instanceof String && ((String) fmt).matches("ANY\\d+")
        ? Integer.parseInt(((String) fmt).substring(3)) : Integer.MAX_VALUE;
    synchronized (HISTORY) {
      List<String> h = HISTORY.get(historyKey);
      if (h != null) for (String s : h) combo.addItem(s);
    }
    final JTextComponent editor = (JTextComponent) combo.getEditor().getEditorComponent();
    final boolean[] updating = new boolean[1];
    editor.setText(field.getString(""));
    editor.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { toField(); }

      public void removeUpdate(DocumentEvent e) { toField(); }

      public void changedUpdate(DocumentEvent e) { toField(); }

      private void toField() {
        if (updating[0]) return;
        updating[0] = true;
        String t = editor.getText();
        field.tryToSetContent(t.length() > max ? t.substring(0, max) : t);
        updating[0] = false;
      }
    });
    field.addListener(new Data.Listener() {
      public void dataChanged(Data d) {
        if (updating[0]) return;
        updating[0] = true;
        editor.setText(field.getString(""));
        updating[0] = false;
      }
    });
    combo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String t = field.getString("");
        if (t.length() == 0) return;
        synchronized (HISTORY) {
          List<String> h = HISTORY.get(historyKey);
          if (h == null) HISTORY.put(historyKey, h = new ArrayList<String>());
          if (!h.contains(t)) h.add(t);
        }
      }
    });
  }
}
