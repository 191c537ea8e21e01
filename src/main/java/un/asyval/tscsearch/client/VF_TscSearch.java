/*
 * Form with a single VP_TscSearch page under the localized name "Product finder". It hides the tab
 * strip because isTabbedPaneAlwaysVisible returns false.
 */
package un.asyval.tscsearch.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_TscSearch extends VisualForm {
  private static final long serialVersionUID = 1L;

  public VF_TscSearch() {
    super();
    setName(lng("Product finder"));
  }

  @Override
  protected void initializePages() {
    addPage(new VP_TscSearch());
  }

  @Override
  public boolean isTabbedPaneAlwaysVisible() {
    return false;
  }

  private static String lng(String str) {
    return IntlObj.createMessage("un.asyval", str);
  }
}
