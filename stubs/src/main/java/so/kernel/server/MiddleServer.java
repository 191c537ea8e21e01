// Stand-in of the server (the real one cannot be had): answers the documents' middle events in process,
// on its own store in the folder named by the system property asyval.server.dir.
package so.kernel.server;

import so.kernel.core.DataSet;

public class MiddleServer {
  private static MiddleServer instance;

  public static synchronized MiddleServer getInstance() {
    if (instance == null) instance = new MiddleServer();
    return instance;
  }

  /** Forgets the instance, so that the next one opens the folder the property names now (tests). */
  public static synchronized void reset() {
    instance = null;
  }

  /** The answer to a middle event of a document of that class. */
  public DataSet apply(String documentClass, int eventId, DataSet request) throws Exception {
    throw new UnsupportedOperationException("event " + eventId);
  }

  /** Stores a new instance of the document's normal tree; answers {keys{instanceId}, normal} as stored. */
  public DataSet store(String documentClass, DataSet normal) throws Exception {
    throw new UnsupportedOperationException("store");
  }

  /** Replaces a stored instance; answers {keys{instanceId}, normal} as stored. */
  public DataSet update(String documentClass, Object instanceId, DataSet normal) throws Exception {
    throw new UnsupportedOperationException("update");
  }

  /** The normal tree of a stored instance, or null. */
  public DataSet load(String documentClass, Object instanceId) throws Exception {
    return null;
  }

  /**
   * A stored declaration item as a declaration hands it to the product finder: a Document whose normal holds
   * GEN.CTY.EPT.COD (export country) and the item ITM {TAR.HSC.NB1, NB2, NB5, GDS.ORG.CTY, GDS.DSC, GDS.DS3}; or null.
   */
  public so.kernel.core.Document declarationItem(Integer instanceId) throws Exception {
    return null;
  }

  /** A reference table (UN_CTY_TAB, UN_CUR_TAB, UN_CUO_TAB, UN_RAT_TAB ...), or null. */
  public ReferenceTable getTable(String name) {
    return null;
  }
}
