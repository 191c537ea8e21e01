// Stand-in of the host framework (the real one cannot be had): an operation of a document, from the
// binder settings: its name, its class (New, View, Retrieve), its event buttons and its final action.
package so.kernel.core;

public class AbstractOperation {
  private final String name;
  private final String className;
  private final int[] events;
  private final FinalAction finalAction;

  public AbstractOperation(String name, String className, int[] events, FinalAction finalAction) {
    this.name = name;
    this.className = className == null ? name : className;
    this.events = events == null ? new int[0] : events;
    this.finalAction = finalAction;
  }

  public String getName() { return name; }

  public String getOperationClassName() { return className; }

  public int[] getEvents() { return events.clone(); }

  /** Null when the operation has no final action. */
  public FinalAction getFinalAction() { return finalAction; }

  /** True when the operation works on a stored instance. */
  public boolean isKnownIED() {
    return "View".equals(className) || "Retrieve".equals(className);
  }

  /** A String is compared with the operation's class, another operation by name. */
  public boolean equals(Object o) {
    if (o instanceof String) return className.equals(o);
    return o instanceof AbstractOperation && name.equals(((AbstractOperation) o).name);
  }

  public int hashCode() { return name.hashCode(); }

  public String toString() { return name; }
}
