/*
 * Creates the selectivity list on the server. It requires a list code, verifies the document and
 * sends a copy of the normal data set with event 2426. If no ERR comes back, it shows a completion
 * dialog and then closes the document.
 */
package un.asyval.tscparam.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.DoCloseEvent;
import so.swing.KOptionPane;

import un.asyval.tscparam.D_TscParam;
import un.asyval.tscparam.client.VD_TscParam;

public class R_ValidateList extends Rule
{
    private VD_TscParam vd;
    private D_TscParam doc;
    public R_ValidateList(VD_TscParam vd, D_TscParam doc) {
        this.vd = vd;
        this.doc = doc;
    }
    protected void apply(KernelEvent kernelevent)
    {
        // Works on the event source, not on the doc field.
        Document doc = (Document)kernelevent.getSource();
        // getString("") turns a missing code into an empty string, so both a missing and an empty
        // code are rejected and marked on both list fields.
        if(doc.ds("LST").de("COD").getString("").equals(""))
        {
            setError(getList(new MessageDestination[] {
                doc.ds("LST").de("COD"), doc.ds("LST").de("NAM")
            }), lng("Selectivity list, input required"), KernelEventConstants.DATA_VERIFY);
            doc.setErrorWindowVisible(true);
            return;
        }
        // When verification fails, the event is consumed and nothing is sent.
        if(!doc.documentVerify())
        {
            if(!kernelevent.isConsumed())
                kernelevent.consume();
            return;
        }
        DataSet source = new DataSet();
        source.copyFrom(doc.ds("normal"));
        TransactionEvent te = doc.applyMiddleEvent(2426, source);
        if(te.getException() == null && te.getResult() != null)
        {
            // ERR holds a message key, which is localized through lng before it is shown against
            // the list fields.
            if(te.getResult() != null && te.getResult().de("ERR") != null)
            {
                setError(getList(new MessageDestination[] {
                    doc.ds("LST").de("COD"), doc.ds("LST").de("NAM")
                }), lng(te.getResult().de("ERR").getString("")), KernelEventConstants.DATA_VERIFY);
                doc.setErrorWindowVisible(true);
                return;
            }
            VisualForm vf = vd.getSelectedForm();
            KVisualPage vp = (KVisualPage)vf.getSelectedPage();
            KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("List creation is done."));
            // DoCloseEvent is fired only after the dialog has returned, so the document closes
            // once the user has acknowledged it.
            dlg.show();
            doc.fire(new DoCloseEvent(doc));
        } else
        {
            // Reached when the transaction raised an exception or returned no result; the document
            // stays open.
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Error (Rule " + getClass().getName())
                + ")" + lng("Please contact your system administrator"), lng("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }
    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asyval", property);
    }
}
