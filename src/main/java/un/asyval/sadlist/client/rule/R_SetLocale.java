/*
 * On DOCUMENT_INIT, sets LNG to the language of the default locale and makes it the original
 * content; R_ChkLanguage later sets the screen's language.
 */
package un.asyval.sadlist.client.rule;

import java.util.Locale;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class R_SetLocale extends Rule {

  public R_SetLocale() {
  }

  public void apply(KernelEvent e) {
    Document doc = e.getData().getDocument();
    doc.de("LNG").tryToSetContent(Locale.getDefault().getLanguage());
    doc.de("LNG").changeOriginalContent();
  }
}
