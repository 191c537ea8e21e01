// Stand-in of the host framework (the real one cannot be had): message translation from a resource
// bundle; a key with no translation answers the key itself.
package so.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class IntlObj {
  public static String createMessage(String bundle, String key) {
    try {
      return ResourceBundle.getBundle(bundle).getString(key);
    }
    catch (MissingResourceException ex) {
      return key;
    }
  }
}
