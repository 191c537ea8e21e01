// Stand-in of the server (the real one cannot be had): answers the documents' middle events in process.
package so.kernel.server;

import so.kernel.core.DataSet;

public class MiddleServer {
  private static MiddleServer instance;

  public static synchronized MiddleServer getInstance() {
    if (instance == null) instance = new MiddleServer();
    return instance;
  }

  public DataSet apply(String documentClass, int eventId, DataSet request) throws Exception {
    throw new UnsupportedOperationException("event " + eventId);
  }
}
