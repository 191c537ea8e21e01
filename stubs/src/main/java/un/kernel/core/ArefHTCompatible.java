// Stand-in of the host framework (the real one cannot be had): the reference-table verifier with validity dates.
package un.kernel.core;

import java.util.Date;
import java.util.Iterator;

public interface ArefHTCompatible {
  /** The returnCol values of the key's row valid at that date (the latest start not after it): Numbers. */
  Iterator find(String table, Date validAt, String returnCol, String keyCol, String keyValue);

  void closeIterator(Iterator it);
}
