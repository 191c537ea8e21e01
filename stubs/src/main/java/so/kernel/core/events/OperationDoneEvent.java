// Stand-in of the host framework (the real one cannot be had): fired on OPERATION_DONE after a final action.
package so.kernel.core.events;

import so.kernel.core.Document;
import so.kernel.core.FinalAction;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class OperationDoneEvent extends KernelEvent {
  private final FinalAction finalAction;
  private final Object serverEvent;

  public OperationDoneEvent(Document doc, FinalAction finalAction, Object serverEvent) {
    super(doc, KernelEventConstants.OPERATION_DONE);
    this.finalAction = finalAction;
    this.serverEvent = serverEvent;
  }

  public FinalAction getFinalAction() { return finalAction; }

  /** A CommitedServerEvent when the server stored the document, else null. */
  public Object getServerEvent() { return serverEvent; }

  public Document getDocument() { return (Document) getSource(); }
}
