// Stand-in of the server (the real one cannot be had): a reference table, its column names and rows.
package so.kernel.server;

import java.util.ArrayList;
import java.util.List;

public class ReferenceTable {
  private final String[] columns;
  private final List<String[]> rows = new ArrayList<String[]>();

  public ReferenceTable(String[] columns) {
    this.columns = columns;
  }

  public List<String[]> getRows() { return rows; }

  /** The index of a column, or -1. */
  public int column(String col) {
    for (int i = 0; i < columns.length; i++) if (columns[i].equals(col)) return i;
    return -1;
  }

  /** The first row whose key column equals the key (trimmed), or null. */
  public String[] find(String keyCol, String key) {
    int k = column(keyCol);
    if (k < 0 || key == null) return null;
    for (String[] r : rows) if (r[k].equals(key.trim())) return r;
    return null;
  }
}
