// Stand-in of the host framework (the real one cannot be had): a page entry field, knowing the facet bound to it.
package so.kernel.client.elf;

import javax.swing.JTextField;

import so.kernel.core.VisualFacet;

public class ElfField extends JTextField {
  private transient VisualFacet facet;

  /** The facet that binds this field to its data (null before binding). */
  public VisualFacet getFacetObj() { return facet; }

  void setFacetObj(VisualFacet f) { facet = f; }
}
