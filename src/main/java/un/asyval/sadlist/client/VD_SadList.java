package un.asyval.sadlist.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualDocument;

public class VD_SadList extends KVisualDocument {

  //--------------------------------------------------------------
  // Constructor and initialization part
  //--------------------------------------------------------------
  public VD_SadList() {
    super();
    //-- Title for the document own forms
    this.setTitle(lng("SAD Historic write off"));
  }

  
  /**
   * Initialize all the forms associated to the Document
   */
  protected void initializeForms() {
    // No own forms to add
  }

  private static String lng(String property){
    return IntlObj.createMessage("un.asyval", property);
  }


}
