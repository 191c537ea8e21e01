// Stand-in of the host framework (the real one cannot be had): rules that fill fields from a reference table.
package un.kernel.core.rules;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.server.MiddleServer;
import so.kernel.server.ReferenceTable;

public class KR_HTConnectorFactory {

  /** A rule for DATA_VERIFY of a key field: each target gets its column of the key's row of the table. */
  public static Rule getHTConnectorRule(Document doc, String table, int retCol, String keyCol, Data[] targets, String[] cols) {
    return new Connector(table, keyCol, targets, cols);
  }

  public static Rule getHTConnectorRule(Document doc, String table, int retCol, String keyCol, DataField target, String col) {
    return new Connector(table, keyCol, new Data[] { target }, new String[] { col });
  }

  static class Connector extends Rule {
    private final String table;
    private final String keyCol;
    private final transient Data[] targets;
    private final String[] cols;

    Connector(String table, String keyCol, Data[] targets, String[] cols) {
      this.table = table;
      this.keyCol = keyCol;
      this.targets = targets;
      this.cols = cols;
    }

    // The targets are set without rules (tryToSetOriginalContent), so a connector back to the key does not
    // answer. An unknown key empties them; an empty key empties those still holding a table value, so that a
    // target emptied for an unknown key does not in turn empty that key.
    protected void apply(KernelEvent e) {
      ReferenceTable t = MiddleServer.getInstance().getTable(table);
      if (t == null || e.getData() == null) return;
      Object k = e.getData().getContent();
      String key = k == null ? "" : k.toString().trim();
      String[] row = key.isEmpty() ? null : t.find(keyCol, key);
      for (int i = 0; i < targets.length; i++) {
        int c = t.column(cols[i]);
        Object old = targets[i].getContent();
        if (key.isEmpty() && (old == null || t.find(cols[i], old.toString()) == null)) continue;
        Object v = row == null || c < 0 ? null : row[c];
        if (v == null ? old != null : !v.equals(old)) targets[i].tryToSetOriginalContent(v);
      }
    }
  }
}
