// Stand-in of the host framework (the real one cannot be had): the user asked for a field's finder.
package so.kernel.core.events;

import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class PrepareAttachedFinderEvent extends KernelEvent {
  public PrepareAttachedFinderEvent(DataField field) {
    super(field, KernelEventConstants.PREPARE_ATTACHED_FINDER);
  }

  public Document getDocument() { return getData().getDocument(); }
}
