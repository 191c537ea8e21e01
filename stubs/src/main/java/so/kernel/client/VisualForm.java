// Stand-in of the host framework (the real one cannot be had): a form of a visual document, holding its
// pages (in tabs, unless the form has a single page and does not want the tabs always).
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VisualForm extends JPanel {
  private final List<VisualPage> pages = new ArrayList<VisualPage>();
  private KVisualDocument visualDocument;
  private JTabbedPane tabs;

  public VisualForm() {
    super(new BorderLayout());
  }

  public void addPage(VisualPage p) {
    pages.add(p);
    p.setVisualForm(this);
  }

  /** Adds the form's pages; called by the host once the form is in its document. */
  protected void initializePages() {
  }

  public boolean isTabbedPaneAlwaysVisible() {
    return true;
  }

  public VisualPage getSelectedPage() {
    if (tabs != null && tabs.getSelectedIndex() >= 0) return pages.get(tabs.getSelectedIndex());
    return pages.isEmpty() ? null : pages.get(0);
  }

  public VisualPage getPageAtTabbedPane(int i) { return pages.get(i); }

  public VisualPage getVisualPageAt(int i) { return pages.get(i); }

  public List<VisualPage> getPages() { return new ArrayList<VisualPage>(pages); }

  public KVisualDocument getVisualDocument() { return visualDocument; }

  void setVisualDocument(KVisualDocument vd) { visualDocument = vd; }

  /** Puts the pages on the form, each in a scroll pane. */
  void buildPages() {
    removeAll();
    tabs = null;
    if (pages.size() > 1 || (pages.size() == 1 && isTabbedPaneAlwaysVisible())) {
      tabs = new JTabbedPane();
      for (int i = 0; i < pages.size(); i++) {
        VisualPage p = pages.get(i);
        tabs.addTab(p.getName() != null ? p.getName() : getName() + " " + (i + 1), scroll(p));
      }
      tabs.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          if (visualDocument != null) visualDocument.pageFocus();
        }
      });
      add(tabs, BorderLayout.CENTER);
    }
    else if (pages.size() == 1) {
      add(scroll(pages.get(0)), BorderLayout.CENTER);
    }
  }

  private static JScrollPane scroll(VisualPage p) {
    Dimension d = p.getPreferredSize();
    if (p.getLayout() == null && !p.isPreferredSizeSet()) {
      // absolute layout: as large as the children placed on it
      Rectangle r = new Rectangle();
      for (Component c : p.getComponents()) r = r.union(c.getBounds());
      p.setPreferredSize(new Dimension(Math.max(d.width, r.x + r.width + 10), Math.max(d.height, r.y + r.height + 10)));
    }
    JScrollPane sp = new JScrollPane(p);
    sp.setBorder(null);
    return sp;
  }
}
