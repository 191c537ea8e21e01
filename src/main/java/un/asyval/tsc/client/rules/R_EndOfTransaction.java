/*
 * Rule run after an operation completes that shows an end-of-transaction dialog, optionally mails
 * the document, and then acts on the chosen option. The mail panel binds a combo box to a
 * temporary field, so the recipient chosen there is read back from fld_destinee. Option 1 closes
 * the document; option 4 closes it and starts a fresh New operation on D_Tsc.
 */
package un.asyval.tsc.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;

import un.asyval.tsc.D_Tsc;
import un.asyval.tsc.client.VD_Tsc;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

public class R_EndOfTransaction extends Rule {

    private VD_Tsc vd;
    private D_Tsc doc;


    public R_EndOfTransaction(VD_Tsc vd) {
        this.vd = vd;
        doc = (D_Tsc) vd.getDocument();
    }

    @Override
    public void apply(KernelEvent e) {
        // The rule relies on being fired with an OperationDoneEvent; any other event type fails
        // this cast.
        OperationDoneEvent ev = (OperationDoneEvent) e;

        VisualForm vf = vd.getSelectedForm();
        KVisualPage vp = (KVisualPage) vf.getSelectedPage();

        //Creo dialog di fine operazione
        String message = ev.getFinalAction().getHumanName() + " " + lng("is done.");
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), message);
        JCheckBox printDocument = new JCheckBox(lng("Print document"));
        KOuterPage mailPanel = new KOuterPage(vd);
        mailPanel.setLayout(new BorderLayout(15, 0));
        JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));

        mailPanel.add(BorderLayout.WEST, sendTo);
        JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
        mailPanel.add(BorderLayout.CENTER, destinee);
        DataField fld_destinee = mailPanel.tmp("fld_destinee");
        // The facet ties the combo box to fld_destinee with the ANY35 format and the
        // history_email_recievers history key, so previous recipients can be offered.
        mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");

        // The dialog is shown before any option or checkbox is read, so the values below reflect
        // the user's choices.
        KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);

        //azioni
        int option = dlg.getOption();
        if (printDocument.isSelected()) {
        }
        if (sendTo.isSelected()) {
            SendMailEvent sme = new SendMailEvent(doc);
            sme.addTo(fld_destinee.getString(""));
            sme.setSubject(lng("Subject"));
            sme.setContent(lng("Body"));
            // A committed server event is attached along with the document; otherwise only the
            // document is attached.
            if (ev.getServerEvent() instanceof CommitedServerEvent) {
                sme.addAttachment(doc, (CommitedServerEvent) ev.getServerEvent());
            } else {
                sme.addAttachment(doc);
            }
            doc.fire(sme);
        }
        // Only options 1 and 4 close the document; any other value leaves it open.
        if (option == 1) {
            doc.fire(new DoCloseEvent(ev.getDocument()));
        }
        if (option == 4) {
            doc.fire(new DoCloseEvent(ev.getDocument()));
            String ope;
            //repeat operation always from basic New operation
            ope = "New";
            doc.fire(new StartOperationEvent(doc, "un.asyval.tsc.D_Tsc", ope));
        }

    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asyval", property);
    }


}
