// Stand-in of the host framework (the real one cannot be had): a page of a visual form, bound to the
// document once the host gives it (setDocument, then initFacets and initRules).
package so.kernel.client;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import so.kernel.core.Document;
import so.kernel.core.VisualFacet;

public class VisualPage extends JPanel {
  private Document document;
  private VisualForm form;
  /** The page whose facets are being made (bindFacets), and the facets this page made. */
  private static VisualPage binding;
  private final List<VisualFacet> facets = new ArrayList<VisualFacet>();

  public VisualPage() {
    super(null);
  }

  public Document getDocument() { return document; }

  public void setDocument(Document d) { document = d; }

  /** Binds the page's fields to the document. */
  public void initFacets() {
  }

  /** initFacets, keeping the facets it makes: the host uninstalls them when the page's window closes. */
  void bindFacets() {
    binding = this;
    try { initFacets(); } finally { binding = null; }
  }

  /** Each facet tells it is made: the page being bound keeps it. */
  public static void facetMade(VisualFacet f) {
    if (binding != null) binding.facets.add(f);
  }

  void uninstallFacets() {
    for (VisualFacet f : facets) f.uninstallFacet();
  }

  /** Registers the page's rules. */
  public void initRules() {
  }

  void setVisualForm(VisualForm f) { form = f; }

  public KVisualDocument getVisualDocument() {
    return form == null ? null : form.getVisualDocument();
  }
}
