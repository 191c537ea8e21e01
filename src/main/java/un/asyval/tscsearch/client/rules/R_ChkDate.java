/*
 * Checks the BEG and END date fields of the data set that owns the event's field. When both are
 * filled, it flags both fields if begin falls after end, and flags END if it lies after the
 * current instant. A disabled field or a missing date skips all checks.
 */
package un.asyval.tscsearch.client.rules;

import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;

/**
 * Check consistency between dates.
 *
 */
public class R_ChkDate extends Rule {

    protected void apply(KernelEvent e) {
        DataField d = e.getDataField();
        if (!d.isEnabled()) {
            return;
        }

        DataSet dat = d.getParent();

        Date begin = (Date) dat.de("BEG").getContent();
        Date end = (Date) dat.de("END").getContent();
        Date now = new Date();

        // one of them is empty do not do anything.
        if ((begin == null)||(end == null)) {
            return;
        }

		// Date.after is strict, so equal begin and end dates pass. This check and the future check
		// are independent, so one call can set both errors.
		if (begin.after(end)) {
			setError(getList(new MessageDestination[]{
				dat.de("BEG"),
				dat.de("END")
			}), lng("Begin date should be before end date"), e);
		}

		if (end.after(now)) {
			setError(dat.de("END"), lng("End date cannot be in the future"), e);
		}
	}

	/**
	 * Translation for TSC.
	 *
	 * @param property des parametres
	 * @return String
	 */
	private static String lng(String property) {
		// The message is looked up in the "un.asyval" bundle, using the English text as the key.
		return IntlObj.createMessage("un.asyval", property);
	}
}
