// Stand-in of the host framework (the real one cannot be had): the rule that imports a document from an XML file.
package so.kernel.core.client.rules;

import java.io.File;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class KR_Import extends Rule {
  private final transient Document doc;
  private final int eventId;

  public KR_Import(Document doc, int eventId) {
    this.doc = doc;
    this.eventId = eventId;
  }

  protected void apply(KernelEvent e) {
    if (e.getID() != eventId) return;
    File f = KR_Export.chooseFile(false);
    if (f == null) return;
    try {
      doc.getNormal().copyFrom(TreeXml.read(f));
      System.out.println("Imported " + doc.getName() + " from " + f);
    }
    catch (Exception ex) {
      KR_Export.failed(ex);
    }
  }
}
