/*
 * Checks that LNG follows the locale at each stage: opening a New D_SadList under German gives
 * "de", firing DOCUMENT_INIT again picks up the new default locale, and GUI_DOCUMENT_INIT takes
 * the window's locale. Both JVM-wide default locales are restored in finally so later tests are
 * unaffected.
 */
package un.asyval.sadlist;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualDocument;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import un.asyval.DesktopTestBase;

class SadListTest extends DesktopTestBase {

  @Test
  void languageIsSetAtOpening() throws Exception {
    // Both locales are saved first because Locale and JComponent defaults are shared by the whole
    // JVM.
    Locale old = Locale.getDefault(), oldSwing = JComponent.getDefaultLocale();
    try {
      Locale.setDefault(Locale.GERMAN);
      JComponent.setDefaultLocale(Locale.GERMAN); // the windows' locale
      KVisualDocument vd = open("un.asyval.sadlist.D_SadList", "New", null);
      Document d = vd.getDocument();
      assertEquals("de", value(d, "LNG"));

      // each rule on its own event: the default locale at document init, the screen's at screen init
      Locale.setDefault(Locale.ITALIAN);
      // Events are fired on the Swing thread through edt, as they are when the desktop raises
      // them.
      edt(() -> { d.fire(new KernelEvent(d, KernelEventConstants.DOCUMENT_INIT)); return null; });
      assertEquals("it", value(d, "LNG"));
      edt(() -> {
        vd.setLocale(Locale.FRENCH);
        d.fire(new KernelEvent(d, KernelEventConstants.GUI_DOCUMENT_INIT));
        return null;
      });
      assertEquals("fr", value(d, "LNG"));
    }
    finally {
      Locale.setDefault(old);
      JComponent.setDefaultLocale(oldSwing);
    }
  }
}
