// Stand-in of the host framework (the real one cannot be had): an element of a document tree, with its
// content, rules, errors and the screen fields bound to it.
package so.kernel.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data implements Serializable {

  /** What a bound screen field hears: the content, the enabled state or the errors changed. */
  public interface Listener {
    void dataChanged(Data d);
  }

  private String name;
  DataSet parent;
  Object content;
  Object originalContent;
  private boolean enabled = true;
  private final List<String> errors = new ArrayList<String>();
  private transient Map<Integer, List<Rule>> rules;
  private transient List<Listener> listeners;

  public Data() {
    this(null);
  }

  public Data(String name) {
    this.name = name;
  }

  public String getName() { return name; }

  public DataSet getParent() { return parent; }

  /** The owning document, or null. */
  public Document getDocument() {
    Data d = this;
    while (d != null && !(d instanceof Document)) d = d.parent;
    return (Document) d;
  }

  public Object getContent() { return content; }

  /** Sets the content, then verifies it (DATA_VERIFY, its errors cleared first) and refreshes the screen. */
  public void tryToSetContent(Object value) {
    setContentSilently(value);
    clearErrors();
    if (hasRules(KernelEventConstants.DATA_VERIFY)) fire(new KernelEvent(this, KernelEventConstants.DATA_VERIFY));
    changed();
  }

  public void tryToSetContentNull() { tryToSetContent(null); }

  public void tryToSetOriginalContent(Object value) {
    setContentSilently(value);
    originalContent = content;
    changed();
  }

  public void changeOriginalContent() { originalContent = content; }

  /** Sets the content without running rules or refreshing the screen (loading, copying). */
  public void setContentSilently(Object value) {
    content = value;
  }

  public void setEnabled(boolean b) {
    enabled = b;
    changed();
  }

  public boolean isEnabled() { return enabled; }

  // ---- rules and events
  public void addRule(Rule rule, int eventId) {
    if (rules == null) rules = new LinkedHashMap<Integer, List<Rule>>();
    List<Rule> l = rules.get(eventId);
    if (l == null) rules.put(eventId, l = new ArrayList<Rule>());
    l.add(rule);
  }

  public void addRule(Rule rule, KernelEvent trigger) {
    addRule(rule, trigger.getID());
  }

  public boolean hasRules(int eventId) {
    return rules != null && rules.containsKey(eventId);
  }

  /** Runs the rules registered here for the event's id, in order. */
  public void fire(KernelEvent e) {
    if (e.getData() == null) e.setData(this);
    if (rules == null) return;
    List<Rule> l = rules.get(e.getID());
    if (l == null) return;
    for (Rule r : new ArrayList<Rule>(l)) r.apply(e);
  }

  // ---- errors
  void addError(String msg) {
    errors.add(msg);
    changed();
  }

  public List<String> getErrors() { return errors; }

  public void clearErrors() {
    if (errors.isEmpty()) return;
    errors.clear();
    changed();
  }

  // ---- screen bindings
  public void addListener(Listener l) {
    if (listeners == null) listeners = new ArrayList<Listener>();
    listeners.add(l);
  }

  public void removeListener(Listener l) {
    if (listeners != null) listeners.remove(l);
  }

  protected void changed() {
    if (listeners == null) return;
    for (Listener l : new ArrayList<Listener>(listeners)) l.dataChanged(this);
  }

  /** The dotted path of this element below its document's normal or keys dataset. */
  public String getPath() {
    if (parent == null || parent instanceof Document || parent.parent instanceof Document) return name;
    return parent.getPath() + "." + name;
  }

  public String toString() { return name + "=" + content; }
}
