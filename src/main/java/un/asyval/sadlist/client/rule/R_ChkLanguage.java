/*
 * Copies the visual document's locale language into the document's LNG element when fired.
 */
package un.asyval.sadlist.client.rule;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.sadlist.D_SadList;
import un.asyval.sadlist.client.VD_SadList;

public class R_ChkLanguage extends Rule{

  private VD_SadList vd;
  private D_SadList doc;
  
  public R_ChkLanguage(VD_SadList vd,D_SadList doc) {
    this.vd=vd;
    this.doc=doc;
  }

  public void apply(KernelEvent e) {
    doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
    // Runs after the set attempt, so the original content records whatever LNG then holds.
    doc.de("LNG").changeOriginalContent();
  }
  
}
