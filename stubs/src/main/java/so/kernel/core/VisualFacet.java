// Stand-in of the host framework (the real one cannot be had): what shows a Data on screen (a field, a table, a cell).
package so.kernel.core;

import java.util.Date;

import so.kernel.client.FormatDictionary;

public interface VisualFacet {
  /** Changes how the facet shows its value, e.g. {DecimalFormat} for a numeric facet. */
  default void setParam(Object[] params) {}

  /** The text that shows the value. */
  default String format(Object value) {
    return text(value);
  }

  default void uninstallFacet() {}

  /** The plain text of a content: "" for null and bytes, dd/MM/yyyy for a date. */
  static String text(Object value) {
    if (value == null || value instanceof byte[]) return "";
    if (value instanceof Date) return FormatDictionary.getInstance().getDateFormat("Date").format((Date) value);
    return value.toString();
  }
}
