// Stand-in of the host framework (the real one cannot be had): the final action of an operation
// (its label, and what the host then asks of the server: store, update or nothing).
package so.kernel.core;

public class FinalAction {
  private final String humanName;
  private final String serverAction;

  public FinalAction(String humanName, String serverAction) {
    this.humanName = humanName;
    this.serverAction = serverAction;
  }

  public String getHumanName() { return humanName; }

  /** "store", "update" or "none". */
  public String getServerAction() { return serverAction; }
}
