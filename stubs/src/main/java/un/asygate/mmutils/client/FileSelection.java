// Stand-in of the host framework (the real one cannot be had): files offered to drag-and-drop and the clipboard.
package un.asygate.mmutils.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class FileSelection implements Transferable {
  private final Vector<File> files;

  public FileSelection(Vector<File> files) {
    this.files = files;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] {DataFlavor.javaFileListFlavor};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return DataFlavor.javaFileListFlavor.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
    return new ArrayList<File>(files);
  }
}
