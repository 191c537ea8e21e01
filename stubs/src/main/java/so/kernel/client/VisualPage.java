// Stand-in of the host framework (the real one cannot be had): a page of a visual form, bound to the
// document once the host gives it (setDocument, then initFacets and initRules).
package so.kernel.client;

import javax.swing.JPanel;

import so.kernel.core.Document;

public class VisualPage extends JPanel {
  private Document document;
  private VisualForm form;

  public VisualPage() {
    super(null);
  }

  public Document getDocument() { return document; }

  public void setDocument(Document d) { document = d; }

  /** Binds the page's fields to the document. */
  public void initFacets() {
  }

  /** Registers the page's rules. */
  public void initRules() {
  }

  public VisualForm getVisualForm() { return form; }

  void setVisualForm(VisualForm f) { form = f; }

  public KVisualDocument getVisualDocument() {
    return form == null ? null : form.getVisualDocument();
  }
}
