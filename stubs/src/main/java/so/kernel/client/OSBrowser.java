// Stand-in of the host framework (the real one cannot be had): opens a URL or a file with the desktop.
package so.kernel.client;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import so.swing.KOptionPane;

public class OSBrowser {
  public static void displayURL(String url) throws IOException {
    if (!KOptionPane.isBatch() && Desktop.isDesktopSupported()) {
      Desktop d = Desktop.getDesktop();
      try {
        URI uri = new URI(url);
        if ("file".equals(uri.getScheme()) && d.isSupported(Desktop.Action.OPEN)) {
          d.open(new File(uri));
          return;
        }
        if (d.isSupported(Desktop.Action.BROWSE)) {
          d.browse(uri);
          return;
        }
      }
      catch (URISyntaxException ex) {
        throw new IOException(ex);
      }
      catch (IOException ex) {
        // nothing opens it: say where it is
      }
    }
    System.out.println("[browse] " + url);
  }
}
