// Stand-in of the host framework (the real one cannot be had): a table cell showing a number with a format.
package so.kernel.core.client.facets;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTextField;

import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import un.kernel.core.client.format.BigDecimalFormat;

public class VisualFacetBigDecimal implements VisualFacet {
  private final SubDataSet rows;
  private final JTextField editor;
  private DecimalFormat format;

  public VisualFacetBigDecimal(SubDataSet rows, JTextField editor, BigDecimalFormat format) {
    this.rows = rows;
    this.editor = editor;
    this.format = format;
  }

  public void setParam(Object[] params) {
    if (params != null && params.length > 0 && params[0] instanceof DecimalFormat) format = (DecimalFormat) params[0];
  }

  /** A number (or a plain numeric text) through the format; other text as it is. */
  public String format(Object value) {
    if (value instanceof Number) return format.format(value);
    if (value instanceof String) {
      try { return format.format(new BigDecimal(((String) value).trim())); }
      catch (NumberFormatException ex) { return (String) value; }
    }
    return VisualFacet.text(value);
  }
}
