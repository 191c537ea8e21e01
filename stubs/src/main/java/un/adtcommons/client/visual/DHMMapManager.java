// Stand-in of the host framework (the real one cannot be had): the value lists offered by history fields.
package un.adtcommons.client.visual;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import so.kernel.core.Document;
import so.kernel.server.MiddleServer;
import so.kernel.server.ReferenceTable;

public class DHMMapManager {
  /** The distinct values of one column of a reference table, in table order; empty when the table is missing. */
  public static DefaultComboBoxModel<String> getModel(Document doc, String table, int column) {
    Set<String> values = new LinkedHashSet<String>();
    ReferenceTable t = MiddleServer.getInstance().getTable(table);
    if (t != null)
      for (String[] r : t.getRows()) if (column < r.length && r[column] != null) values.add(r[column]);
    return new DefaultComboBoxModel<String>(values.toArray(new String[0]));
  }
}
