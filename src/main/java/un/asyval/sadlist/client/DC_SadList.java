/*
 * Registers client-side rules for the SadList document, one at document initialisation and one at
 * GUI initialisation.
 */
package un.asyval.sadlist.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Document;
import so.kernel.core.KernelEventConstants;

import un.asyval.sadlist.D_SadList;
import un.asyval.sadlist.client.rule.R_ChkLanguage;
import un.asyval.sadlist.client.rule.R_SetLocale;

public class DC_SadList extends ClientDocument{
    
      
  public DC_SadList() {
    super();
  }

  protected void initRules(Document doc) {
    doc.addRule(new R_SetLocale(), KernelEventConstants.DOCUMENT_INIT);
  }  

  /**
   * Package-private; needs the visual document so the language rule can read its locale.
   */
  void initRules(D_SadList doc, VD_SadList vd){
    doc.addRule(new R_ChkLanguage(vd,doc),KernelEventConstants.GUI_DOCUMENT_INIT);
  }

}
