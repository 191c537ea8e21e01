/*
 * Cross-checks the BEG and END dates that share a parent with the field being verified. It flags
 * both when BEG is after END, and flags END when it lies after the current time.
 */
package un.asyval.tscgen.client.rules;

import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;

public class R_ChkDate extends Rule {
    protected void apply(KernelEvent e) {
        DataField d = e.getDataField();
        // Disabled fields are skipped, so no error is raised for them.
        if (!d.isEnabled())
            return;
        DataSet dat = d.getParent();
        Date begin = (Date)dat.de("BEG").getContent();
        Date end = (Date)dat.de("END").getContent();
        Date now = new Date();
        // Nothing is checked until both dates hold values. Both errors can arise in one pass: if
        // END is tomorrow and BEG is the day after, both fields get the order error and END also
        // gets the future error.
        if (begin != null && end != null) {
            if (begin.after(end)) {
                // Message d'erreur
                setError(
                    getList(new MessageDestination[] { dat.de("BEG"), dat.de("END")}),
                    lng("Begin date should be before end date"),
                    e);
            }
            if (end.after(now)) {
                // Message d'erreur
                setError(
                    dat.de("END"),
                    lng("End date cannot be in the future"),
                    e);
            }
        }
    }
    
    private static String lng(String property) {
        return IntlObj.createMessage("un.asyval", property);
    }
}
