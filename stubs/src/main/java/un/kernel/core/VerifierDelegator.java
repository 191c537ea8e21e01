// Stand-in of the host framework (the real one cannot be had): hands a document its reference-table verifier.
package un.kernel.core;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import so.kernel.core.Document;
import so.kernel.server.MiddleServer;
import so.kernel.server.ReferenceTable;
import so.kernel.server.Store;

public class VerifierDelegator {
  private static final ArefHTCompatible VERIFIER = new ArefHTCompatible() {
    public Iterator find(String table, Date validAt, String returnCol, String keyCol, String keyValue) {
      ReferenceTable t = MiddleServer.getInstance().getTable(table);
      Number n = t == null ? null : Store.validAt(t, validAt, returnCol, keyCol, keyValue);
      return n == null ? Collections.emptyIterator() : Collections.singletonList(n).iterator();
    }

    public void closeIterator(Iterator it) {
    }
  };

  public static ArefHTCompatible getVerifier(Document doc) {
    return VERIFIER;
  }
}
