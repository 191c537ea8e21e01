// Stand-in of the host framework (the real one cannot be had): the visual document of a multimedia
// document (files downloaded through their own document); it has no forms of its own.
package un.asygate.mmutils.client;

import so.kernel.client.KVisualDocument;

public class VD_Multimedia extends KVisualDocument {
  public VD_Multimedia() {
    super();
    setTitle("Multimedia");
  }
}
