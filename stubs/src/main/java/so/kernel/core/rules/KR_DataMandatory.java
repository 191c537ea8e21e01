// Stand-in of the host framework (the real one cannot be had): flags an empty mandatory field.
package so.kernel.core.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class KR_DataMandatory extends Rule {
  private static final KR_DataMandatory INSTANCE = new KR_DataMandatory();

  public static KR_DataMandatory sharedInstance() { return INSTANCE; }

  protected void apply(KernelEvent e) {
    DataField f = e.getDataField();
    if (f != null && f.getString("").trim().length() == 0)
      setError(f, IntlObj.createMessage("un.asyval", "Mandatory field"), e);
  }
}
