// Stand-in of the host framework (the real one cannot be had): binds an entry field to a DataField both ways.
package so.kernel.client.elf;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import so.kernel.client.FormatDictionary;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.util.calendar.DateValue;

/**
 * Text (String content; U formats upper-case; empty is null), numeric (BigDecimal, shown with its format),
 * date (DateValue, dd/MM/yyyy) or check box (Boolean; a click or the space bar toggles, shown "[X]"/"[ ]").
 * Enter or leaving the field pushes its value with tryToSetContent, so the DATA_VERIFY rules run. The data's
 * changes show in the field; a disabled data disables it; errors show as a red border with the message as tooltip.
 * With a value list (history field), a double-click or Alt+Down offers the values that start with the text.
 */
public class ElfFacet extends AbstractVisualFacet<JTextField> {
  public static final int TEXT = 0, NUMERIC = 1, DATE = 2, CHECK = 3;
  private static final Border ERROR_BORDER = BorderFactory.createLineBorder(Color.RED, 2);

  private final DataField field;
  private final int kind;
  private final FormatDictionary.TextFormat text;
  private DecimalFormat number;
  private final ListModel<?> values;
  private final String checkLabel;
  private boolean updating;
  private boolean marked;
  private Border normalBorder;
  private String normalTip;
  private String inputError;

  public ElfFacet(DataField field, JTextField widget, int kind, String format, ListModel<?> values) {
    super(field, widget);
    this.field = field;
    this.kind = kind;
    this.values = values;
    FormatDictionary fd = FormatDictionary.getInstance();
    text = fd.getTextFormat(kind == DATE ? "Date" : format);
    number = kind == NUMERIC ? fd.getNumericFormat(format) : null;
    checkLabel = widget.getToolTipText();
    if (widget instanceof ElfField) ((ElfField) widget).setFacetObj(this);
    if (kind == CHECK) {
      widget.setEditable(false);
      widget.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) { toggle(); }
      });
      widget.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_SPACE) toggle(); }
      });
    }
    else {
      if (kind != NUMERIC && widget.getDocument() instanceof AbstractDocument)
        ((AbstractDocument) widget.getDocument()).setDocumentFilter(new Filter());
      widget.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) { commit(); }
      });
      widget.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) { if (!e.isTemporary()) commit(); }
      });
      if (values != null) {
        widget.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) { if (e.getClickCount() == 2) offerValues(); }
        });
        widget.addKeyListener(new KeyAdapter() {
          public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isAltDown()) offerValues(); }
        });
      }
    }
    refresh();
  }

  /** The text that shows a content. */
  public String format(Object v) {
    if (kind == CHECK) {
      boolean b = v instanceof Boolean ? (Boolean) v : v != null && ("true".equalsIgnoreCase(v.toString()) || "X".equals(v.toString()));
      return (b ? "[X] " : "[ ] ") + (checkLabel == null ? "" : checkLabel);
    }
    if (kind == NUMERIC) {
      if (v instanceof Number) return number.format(v);
      if (v instanceof String) {
        try { return number.format(new BigDecimal(((String) v).trim())); }
        catch (NumberFormatException ex) { return (String) v; }
      }
    }
    return VisualFacet.text(v);
  }

  /** A numeric facet's params {DecimalFormat} (or {format name}) switch its format. */
  public void setParam(Object[] params) {
    if (kind == NUMERIC && params != null && params.length > 0) {
      if (params[0] instanceof DecimalFormat) number = (DecimalFormat) params[0];
      else if (params[0] instanceof String) number = FormatDictionary.getInstance().getNumericFormat((String) params[0]);
    }
    refresh();
  }

  protected void updateComponent(Object value) {
    JTextField w = getComponent();
    String s = format(value);
    if (!s.equals(w.getText())) {
      updating = true;
      try {
        w.setText(s);
        w.setCaretPosition(0);
      }
      finally { updating = false; }
    }
    inputError = null;
    w.setEnabled(field.isEnabled());
    showErrors();
  }

  private void showErrors() {
    JTextField w = getComponent();
    List<String> errors = field.getErrors();
    String msg = inputError != null ? inputError : errors.isEmpty() ? null : String.join("; ", errors);
    if (msg != null) {
      if (!marked) {
        normalBorder = w.getBorder();
        normalTip = w.getToolTipText();
        marked = true;
      }
      w.setBorder(ERROR_BORDER);
      w.setToolTipText(msg);
    }
    else if (marked) {
      w.setBorder(normalBorder);
      w.setToolTipText(normalTip);
      marked = false;
    }
  }

  protected void updateData() { commit(); }

  /** Pushes the field's text into the data when it differs from what the data shows. */
  public void commit() {
    JTextField w = getComponent();
    if (kind == CHECK || !w.isEnabled()) return;
    String t = w.getText();
    if (t.equals(format(field.getContent()))) {
      if (inputError != null) {
        inputError = null;
        showErrors();
      }
      return;
    }
    String err = typeVerification(t);
    if (err != null) {
      inputError = err;
      showErrors();
      return;
    }
    inputError = null;
    field.tryToSetContent(convert(t.trim()));
  }

  private void toggle() {
    if (!getComponent().isEnabled() || !field.isEnabled()) return;
    field.tryToSetContent(!field.getBoolean(false));
  }

  /** Null when the text fits the format, else the message. */
  public String typeVerification(Object value) {
    String t = value == null ? "" : value.toString().trim();
    if (t.length() == 0) return null;
    if (kind == NUMERIC) return parseNumber(t) == null ? "Incorrect number" : null;
    if (kind == DATE) return parseDate(t) == null ? "Incorrect date (dd/mm/yyyy)" : null;
    if (text.maxLength > 0 && t.length() > text.maxLength) return "At most " + text.maxLength + " characters";
    if (text.refused != null && t.matches(".*" + text.refused + ".*")) return "Digits only";
    return null;
  }

  private Object convert(String t) {
    if (t.length() == 0) return null;
    if (kind == NUMERIC) return parseNumber(t);
    if (kind == DATE) return new DateValue(parseDate(t).getTime());
    if (text.upper) t = t.toUpperCase();
    if (values != null)
      for (int i = 0; i < values.getSize(); i++) {
        Object v = values.getElementAt(i);
        if (v != null && v.toString().equalsIgnoreCase(t)) return v.toString();
      }
    return t;
  }

  private BigDecimal parseNumber(String t) {
    ParsePosition pp = new ParsePosition(0);
    Number n = number.parse(t, pp);
    if (n == null || pp.getIndex() != t.length()) return null;
    return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
  }

  private Date parseDate(String t) {
    if (!t.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) return null;
    ParsePosition pp = new ParsePosition(0);
    Date d = FormatDictionary.getInstance().getDateFormat("Date").parse(t, pp);
    return d == null || pp.getIndex() != t.length() ? null : d;
  }

  private void offerValues() {
    final JTextField w = getComponent();
    if (!w.isEnabled() || !w.isShowing()) return;
    String typed = w.getText().trim().toUpperCase();
    List<Object> l = new ArrayList<Object>();
    for (int i = 0; i < values.getSize() && l.size() < 200; i++) {
      Object v = values.getElementAt(i);
      if (v != null && v.toString().toUpperCase().startsWith(typed)) l.add(v);
    }
    if (l.isEmpty()) return;
    final JList<Object> list = new JList<Object>(l.toArray());
    list.setVisibleRowCount(Math.min(10, l.size()));
    list.setFocusable(false);
    final JPopupMenu popup = new JPopupMenu();
    popup.setFocusable(false);
    popup.add(new JScrollPane(list));
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        Object v = list.getSelectedValue();
        popup.setVisible(false);
        if (v == null) return;
        updating = true;
        try { w.setText(v.toString()); }
        finally { updating = false; }
        commit();
      }
    });
    popup.show(w, 0, w.getHeight());
  }

  /** Keeps typed text to the format: upper case, refused characters dropped, max length. */
  private class Filter extends DocumentFilter {
    public void insertString(FilterBypass fb, int off, String s, AttributeSet a) throws BadLocationException {
      replace(fb, off, 0, s, a);
    }

    public void replace(FilterBypass fb, int off, int len, String s, AttributeSet a) throws BadLocationException {
      if (s != null && !updating) {
        if (text.upper) s = s.toUpperCase();
        if (text.refused != null) s = s.replaceAll(text.refused, "");
        if (text.maxLength > 0) {
          int room = text.maxLength - (fb.getDocument().getLength() - len);
          s = room <= 0 ? "" : s.length() > room ? s.substring(0, room) : s;
        }
      }
      fb.replace(off, len, s, a);
    }
  }
}
