// Stand-in of the host framework (the real one cannot be had): an event fired on a Data, with attached events.
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

public class KernelEvent {
  private final Object source;
  private final int id;
  private Data data;
  private boolean consumed;
  private final List<KernelEvent> attached = new ArrayList<KernelEvent>();

  public KernelEvent(Object source, int id) {
    this.source = source;
    this.id = id;
    if (source instanceof Data) data = (Data) source;
  }

  public KernelEvent(int id) {
    this(null, id);
  }

  public Object getSource() { return source; }

  public int getID() { return id; }

  /** The Data the event was fired on. */
  public Data getData() { return data; }

  void setData(Data d) { data = d; }

  public DataField getDataField() { return data instanceof DataField ? (DataField) data : null; }

  public void attach(KernelEvent e) { attached.add(e); }

  /** This event followed by the attached ones. */
  public KernelEvent[] getAllEvents() {
    List<KernelEvent> all = new ArrayList<KernelEvent>();
    all.add(this);
    all.addAll(attached);
    return all.toArray(new KernelEvent[0]);
  }

  public void consume() { consumed = true; }

  public boolean isConsumed() { return consumed; }
}
