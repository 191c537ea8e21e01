/*
 * Top-level visual document with a localized "TSC Search" title; its one form, VF_TscSearch, is
 * added when the base class calls initializeForms.
 */
package un.asyval.tscsearch.client;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_TscSearch extends KVisualDocument {
  private static final long serialVersionUID = 1L;

  public VD_TscSearch() {
    super();
    setTitle(lng("TSC Search"));
  }

  @Override
  protected void initializeForms() {
      addForm(new VF_TscSearch());
  }

  private static String lng(String str) {
    return IntlObj.createMessage("un.asyval", str);
  }
}
