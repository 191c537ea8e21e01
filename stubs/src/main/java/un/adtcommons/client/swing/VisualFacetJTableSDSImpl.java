// Stand-in of the host framework (the real one cannot be had): a sub-dataset table with numeric formats
// and joined columns.
package un.adtcommons.client.swing;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.kernel.client.FormatDictionary;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;

public class VisualFacetJTableSDSImpl extends VisualFacetJTableSDS {
  private final Map<Integer, String> colFormats;
  private final Map<Integer, List<String>> concatCols;

  /** colFormats: column -> numeric format name; concatCols: column -> paths whose values are shown joined by " ". */
  public VisualFacetJTableSDSImpl(DataField sds, KTable table, String[] headers, String[] domPaths, VisualFacet[] cellFacets,
      boolean editable, boolean rowSelection, HashMap<Integer, String> colFormats, Object unused1, Object unused2,
      Map<Integer, List<String>> concatCols) {
    super(sds, table, headers, domPaths, cellFacets, editable, rowSelection);
    this.colFormats = colFormats;
    this.concatCols = concatCols;
  }

  protected String display(int r, int c, Object value) {
    if (concatCols != null && concatCols.containsKey(c)) {
      StringBuilder sb = new StringBuilder();
      for (String p : concatCols.get(c)) {
        DataField f = element(row(r), p);
        String s = f == null ? "" : VisualFacet.text(f.getContent());
        if (s.length() > 0) sb.append(sb.length() > 0 ? " " : "").append(s);
      }
      return sb.toString();
    }
    if (colFormats != null && colFormats.containsKey(c)) {
      Object n = value;
      if (n instanceof String) {
        try { n = new BigDecimal(((String) n).trim()); }
        catch (NumberFormatException ex) { n = value; }
      }
      if (n instanceof Number) return FormatDictionary.getInstance().getNumericFormat(colFormats.get(c)).format(n);
    }
    return super.display(r, c, value);
  }
}
