// Stand-in of the host framework (the real one cannot be had): what the server answered a final action.
package so.kernel.core.events;

import so.kernel.core.DataSet;

public class CommitedServerEvent {
  private final DataSet keys;

  public CommitedServerEvent(DataSet keys) {
    this.keys = keys;
  }

  /** The keys of the stored instance (instanceId). */
  public DataSet getKeys() { return keys; }
}
