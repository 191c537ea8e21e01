// Stand-in of the host framework (the real one cannot be had): a rule run when its event is fired.
package so.kernel.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Rule implements Serializable {

  protected abstract void apply(KernelEvent e);

  public List<MessageDestination> getList(MessageDestination[] dests) {
    return new ArrayList<MessageDestination>(Arrays.asList(dests));
  }

  public void setError(DataField f, String msg) {
    if (f != null) f.addError(msg);
  }

  public void setError(DataField f, String msg, DataField f2, int eventId) {
    setError(f, msg);
    setError(f2, msg);
  }

  public void setError(DataField f, String msg, KernelEvent e) {
    setError(f, msg);
  }

  public void setError(DataField f, String msg, int eventId) {
    setError(f, msg);
  }

  public void setError(List<MessageDestination> dests, String msg, KernelEvent e) {
    for (MessageDestination d : dests) if (d instanceof DataField) setError((DataField) d, msg);
  }

  public void setError(List<MessageDestination> dests, String msg, int eventId) {
    setError(dests, msg, (KernelEvent) null);
  }
}
