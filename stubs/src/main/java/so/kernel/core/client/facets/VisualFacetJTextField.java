// Stand-in of the host framework (the real one cannot be had): a table cell shown as plain text.
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;

public class VisualFacetJTextField implements VisualFacet {
  private final SubDataSet rows;
  private final JTextField editor;

  public VisualFacetJTextField(SubDataSet rows, JTextField editor) {
    this.rows = rows;
    this.editor = editor;
  }

}
