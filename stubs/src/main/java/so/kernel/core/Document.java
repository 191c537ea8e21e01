// Stand-in of the host framework (the real one cannot be had): a document, its keys and normal trees,
// its verification, its started operation and its requests to the server stand-in.
package so.kernel.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.kernel.server.MiddleServer;

public class Document extends DataSet {

  /** What the host offers a document: its errors shown, its host events handled, its toolbar greyed. */
  public interface Host {
    void showErrors(Document doc, List<String> messages);

    /** A DoCloseEvent, StartOperationEvent or SendMailEvent fired on the document. */
    void hostEvent(Document doc, KernelEvent e);

    void operationEventEnabled(Document doc, int eventId, boolean enabled);
  }

  private final DataSet keys = new DataSet("keys");
  private final DataSet normal = new DataSet("normal");
  private AbstractOperation startedOperation;
  private BinderShortcut parentShortcut;
  private transient Host host;
  private final Map<Integer, Boolean> operationEvents = new HashMap<Integer, Boolean>();
  private final transient List<AsynchronousRule> waitRules = new ArrayList<AsynchronousRule>();

  public Document() {
    super(null);
    super.put(keys);
    super.put(normal);
  }

  public DataSet getNormal() { return normal; }

  public DataSet getKeys() { return keys; }

  public DataSet ds(String name) {
    if ("normal".equals(name)) return normal;
    if ("keys".equals(name)) return keys;
    return normal.ds(name);
  }

  public DataField de(String name) { return normal.de(name); }

  public DataField add(String name) { return normal.add(name); }

  public DataSet seg(String name) { return normal.seg(name); }

  public KNumberedSubDataSet addNumbered(String name, Class<? extends DataSet> rowClass) {
    return normal.addNumbered(name, rowClass);
  }

  public String getName() { return getClass().getName(); }

  // ---- server
  public TransactionEvent applyMiddleEvent(int eventId, DataSet request) {
    try {
      return new TransactionEvent(MiddleServer.getInstance().apply(getClass().getName(), eventId, request), null);
    }
    catch (Exception ex) {
      return new TransactionEvent(null, ex);
    }
  }

  // ---- verification
  /** Runs DATA_VERIFY on every element that has rules for it, then DOCUMENT_VERIFY: true when no error was set. */
  public boolean documentVerify() {
    for (AsynchronousRule r : waitRules) r.waitIdle();
    clearErrors();
    verify(normal);
    verify(keys);
    fire(new KernelEvent(this, KernelEventConstants.DOCUMENT_VERIFY));
    return getAllErrors().isEmpty();
  }

  private void verify(Data d) {
    if (d.hasRules(KernelEventConstants.DATA_VERIFY)) d.fire(new KernelEvent(d, KernelEventConstants.DATA_VERIFY));
    if (d instanceof DataSet) for (Data c : ((DataSet) d).getChildren()) verify(c);
  }

  /** Every error set in the document, as "path: message". */
  public List<String> getAllErrors() {
    List<String> out = new ArrayList<String>();
    collect(this, out);
    return out;
  }

  private static void collect(Data d, List<String> out) {
    for (String m : d.getErrors()) out.add(d instanceof Document ? m : d.getPath() + ": " + m);
    if (d instanceof DataSet) for (Data c : ((DataSet) d).getChildren()) collect(c, out);
  }

  public void setErrorWindowVisible(boolean b) {
    if (!b) return;
    List<String> errors = getAllErrors();
    if (host != null) host.showErrors(this, errors);
    else for (String m : errors) System.out.println("Error: " + m);
  }

  void addWaitRule(AsynchronousRule r, int eventId) {
    if (!waitRules.contains(r)) waitRules.add(r);
  }

  // ---- events the host handles
  public void fire(KernelEvent e) {
    super.fire(e);
    if (host != null && !e.isConsumed() && (e.getID() == KernelEventConstants.DO_CLOSE
        || e.getID() == KernelEventConstants.START_OPERATION || e.getID() == KernelEventConstants.SEND_MAIL))
      host.hostEvent(this, e);
  }

  public void setHost(Host h) { host = h; }

  // ---- operations
  public AbstractOperation getStartedOperation() { return startedOperation; }

  public void setStartedOperation(AbstractOperation op) { startedOperation = op; }

  public String getOperationClassName() {
    return startedOperation == null ? null : startedOperation.getOperationClassName();
  }

  public void setEnabledOperationEvent(int eventId, boolean b) {
    operationEvents.put(eventId, b);
    if (host != null) host.operationEventEnabled(this, eventId, b);
  }

  public boolean isEnabledOperationEvent(int eventId) {
    Boolean b = operationEvents.get(eventId);
    return b == null || b;
  }

  public BinderShortcut getParentShortcut() { return parentShortcut; }

  public void setParentShortcut(BinderShortcut s) { parentShortcut = s; }

  public static String getClientProperty(String key) {
    return System.getProperty(key);
  }
}
