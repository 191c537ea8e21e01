// Stand-in of the host framework (the real one cannot be had): asks the host to open a document.
package so.kernel.core.events;

import java.util.Collections;
import java.util.HashMap;
import java.util.Enumeration;

import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class StartOperationEvent extends KernelEvent {
  private final String documentClassName;
  private final String operationName;
  private final DataSet keys;

  public StartOperationEvent(Document doc, String documentClassName, String operationName) {
    this(doc, documentClassName, operationName, null);
  }

  public StartOperationEvent(Document doc, String documentClassName, String operationName, DataSet keys) {
    super(doc, KernelEventConstants.START_OPERATION);
    this.documentClassName = documentClassName;
    this.operationName = operationName;
    this.keys = keys;
  }

  public String getDocumentClassName() { return documentClassName; }

  public String getOperationName() { return operationName; }

  public DataSet getKeys() { return keys; }

  /** The settings' shortcut of that class, or, for a class the settings don't hold, one with all rights. */
  public BinderShortcut getShortcut() {
    Enumeration<Integer> ids = ClientBinderInfo.getAllShortcutIdsForClass(documentClassName);
    if (ids.hasMoreElements()) return ClientBinderInfo.createBinderShortcut(ids.nextElement());
    return new BinderShortcut(0, documentClassName, documentClassName,
        Collections.<String, AbstractOperation>emptyMap(), new HashMap<Integer, String>(), -1);
  }
}
