/*
 * Commodity code finder: on event 130 (PREPARE_ATTACHED_FINDER) of a commodity code field, asks the
 * host to open the tariff at that code (View, keys HSC = the field's value). Used by D_Tsc and
 * D_TscSearch.
 */
package un.asyval.tsc.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;

public class R_OpenTar extends Rule {

  /** The tariff document of the host. */
  public static final String TARIFF_CLASS = "un.asytar.D_Tar";

  private Document doc;

  public R_OpenTar(Document doc) {
    this.doc = doc;
  }

  public void apply(KernelEvent e) {
    DataField field = e.getDataField();
    DataSet keys = new DataSet("keys");
    keys.add("HSC").tryToSetContent(field == null ? "" : field.getString("").trim());
    doc.fire(new StartOperationEvent(doc, TARIFF_CLASS, "View", keys));
    e.consume();
  }
}
