// Stand-in of the host framework (the real one cannot be had): the base of the pages, placing labels, fields
// and borders at absolute positions and binding the fields to the document.
package un.adtcommons.client.visual;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;

import so.kernel.client.KVisualPage;
import so.kernel.client.elf.ElfFacet;
import so.kernel.client.elf.ElfFieldPool;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.swing.KImageViewer;
import so.swing.KTitleStripe;

/**
 * The page is built in three steps: the subclass constructor ends with initVisualControlsI18n(), which places
 * the controls (initVisualControls); once the document is set, the binder calls initFacets() then initRules().
 */
public abstract class AWVisualTemplate extends KVisualPage {
  public static final int PADDING = 5;
  public static final int RIGHT_PADDING = 5;
  public static final int BOTTOM_PADDING = 5;
  private static final Pattern FORMAT = Pattern.compile("\\[(U?[XN]\\d+)\\]");

  /** Where the subclass field initialisers get their entry fields. */
  protected final ElfFieldPool elfFieldPool = new ElfFieldPool();
  private final int width;
  private final int height;
  private final Map<DataField, Component> widgets = new IdentityHashMap<DataField, Component>();
  private final Map<DataField, VisualFacet> fieldFacets = new IdentityHashMap<DataField, VisualFacet>();

  public AWVisualTemplate(String res, int width, int height) {
    this.width = width;
    this.height = height;
    setLayout(null);
  }

  /** Places the controls; called by initVisualControlsI18n. */
  public void initVisualControls() {}

  /** Called as the last statement of each page constructor. */
  public void initVisualControlsI18n() {
    initVisualControls();
  }

  /** At least the size given to the constructor, and enough to show every control. */
  public Dimension getPreferredSize() {
    Dimension d = new Dimension(width, height);
    for (Component c : getComponents()) {
      Rectangle r = c.getBounds();
      d.width = Math.max(d.width, r.x + r.width + PADDING);
      d.height = Math.max(d.height, r.y + r.height + PADDING);
    }
    return d;
  }

  public DataSet ds(String name) {
    return getDocument().ds(name);
  }

  // ---- layout
  public void add(int x, int y, int w, int h, String label) {
    JLabel l = new JLabel(label);
    if (getDefaultJLabelFont() != null) l.setFont(getDefaultJLabelFont());
    if (getDefaultJLabelForeground() != null) l.setForeground(getDefaultJLabelForeground());
    add(x, y, w, h, l);
  }

  public void add(int x, int y, int w, int h, Component c) {
    c.setBounds(x, y, w, h);
    add(c);
  }

  public void add(int x, int y, int w, int h, Component c, String tooltip) {
    if (c instanceof JTextField && getDefaultJTextFieldFont() != null) c.setFont(getDefaultJTextFieldFont());
    if (c instanceof JComponent) ((JComponent) c).setToolTipText(tooltip);
    add(x, y, w, h, c);
  }

  /** A frame with an optional title around a group of controls. */
  public void addTitledBorder(int x, int y, int w, int h, String title) {
    JPanel p = new JPanel();
    p.setOpaque(false);
    p.setBorder(title == null ? BorderFactory.createEtchedBorder() : BorderFactory.createTitledBorder(title));
    add(x, y, w, h, p);
  }

  public void addTitleStripeAndFlag(int x, int y, int w, int h, String title) {
    addTitleStripeAndFlag(x, y, w, h, new KTitleStripe(new JLabel(title)));
  }

  public void addTitleStripeAndFlag(int x, int y, int w, int h, KTitleStripe stripe) {
    add(x, y, w, h, stripe);
  }

  // ---- bindings
  private void bind(JTextField w, DataField field, int kind, String format, ListModel<?> values) {
    if (field == null) return;
    fieldFacets.put(field, new ElfFacet(field, w, kind, format, values));
    widgets.put(field, w);
  }

  /** String content; U formats upper-case; empty is null. */
  public void addFacetText(JTextField w, DataField field, String format) {
    bind(w, field, ElfFacet.TEXT, format, null);
  }

  /** BigDecimal content shown with the numeric format. */
  public void addFacetNumeric(JTextField w, DataField field, String format) {
    bind(w, field, ElfFacet.NUMERIC, format, null);
  }

  /** DateValue content, dd/MM/yyyy. */
  public void addFacetDate(JTextField w, DataField field, String format) {
    bind(w, field, ElfFacet.DATE, format, null);
  }

  /**
   * A text field that also offers the values of a model (see DHMMapManager). The first column's [UN3] gives
   * case and length; codes there are letters, so any characters are let in.
   */
  public void addFacetHistorize(JTextField w, DataField field, ListModel<?> model, String columns) {
    Matcher m = FORMAT.matcher(columns == null ? "" : columns);
    bind(w, field, ElfFacet.TEXT, m.find() ? m.group(1).replace('N', 'X') : null, model);
  }

  /** Boolean content; a click toggles it. */
  public void addFacetCheckBox(JTextField w, DataField field) {
    bind(w, field, ElfFacet.CHECK, null, null);
  }

  /** Shows the image bytes of the field. */
  public void addFacetImage(final KImageViewer viewer, DataField field) {
    if (field == null) return;
    AbstractVisualFacet<KImageViewer> f = new AbstractVisualFacet<KImageViewer>(field, viewer) {
      protected void updateComponent(Object value) {
        viewer.setImage(value instanceof byte[] ? (byte[]) value : null);
      }

      protected void updateData() {}
    };
    f.refresh();
    fieldFacets.put(field, f);
    widgets.put(field, viewer);
  }

  public void addVisualFacet(VisualFacet facet) {
    if (facet instanceof AbstractVisualFacet) ((AbstractVisualFacet<?>) facet).refresh();
  }

  /**
   * Registers the rule on the field for that event. For PREPARE_ATTACHED_FINDER, a double-click or F2 in the
   * field's widget pushes its text into the field, then fires a PrepareAttachedFinderEvent on the field.
   */
  public void addRule(final DataField field, Rule rule, int eventId) {
    field.addRule(rule, eventId);
    final Component w = widgets.get(field);
    if (eventId != KernelEventConstants.PREPARE_ATTACHED_FINDER || w == null) return;
    w.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) { if (e.getClickCount() == 2) openFinder(field); }
    });
    w.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_F2) openFinder(field); }
    });
  }

  private void openFinder(DataField field) {
    VisualFacet f = fieldFacets.get(field);
    if (f instanceof ElfFacet) ((ElfFacet) f).commit();
    field.fire(new PrepareAttachedFinderEvent(field));
  }
}
