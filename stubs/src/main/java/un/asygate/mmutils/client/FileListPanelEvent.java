// Stand-in of the host framework (the real one cannot be had): a file-list operation told through the table model.
package un.asygate.mmutils.client;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class FileListPanelEvent extends TableModelEvent {
  /** The property name of each operation type: 1 delete, 2 change, 3 upload, 4 transfers done, 5 download, 6 execute. */
  public static final String[] PROPERTY_NAME = {
    "fileList.none", "fileList.delete", "fileList.change", "fileList.upload",
    "fileList.transfersDone", "fileList.download", "fileList.execute"
  };

  private final int opType;
  private final Object[] params;

  public FileListPanelEvent(TableModel source, int opType, Object[] params) {
    super(source);
    this.opType = opType;
    this.params = params;
  }

  public int getOpType() { return opType; }

  public Object[] getParams() { return params; }
}
