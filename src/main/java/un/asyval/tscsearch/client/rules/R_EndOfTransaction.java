/*
 * Ends the search by writing the user's choice back into the transaction passed as "hidden" data,
 * then closing the document. With hidden data, an empty SEL shows a warning beside the window and
 * returns, so the document stays open. Otherwise, if the passed set has a TAR subset, the
 * criteria, the selection and a combined goods description are copied into it. Without hidden
 * data, the document simply closes.
 */
package un.asyval.tscsearch.client.rules;

import java.util.ArrayList;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;

import un.adtcommons.client.visual.WarningDialog;
import un.asyval.tscsearch.D_TscSearch;
import un.asyval.tscsearch.client.VD_TscSearch;

/**
 * At the end, copies the TSC selected from the list to the original transaction
 *
 */

public class R_EndOfTransaction extends Rule {

    private D_TscSearch doc;

    private VD_TscSearch vd;

    /**
     * Constructor.
     *
     * @param doc
     *            Document
     * @param vd
     *            Visual document
     */

    public R_EndOfTransaction(D_TscSearch doc, VD_TscSearch vd) {
        this.doc = doc;
        this.vd = vd;
    }

    /**
     * Apply
     */
    public void apply(KernelEvent e) {
        // This local shadows the doc field; the rule acts on the document the visual document
        // currently shows.
        D_TscSearch doc = (D_TscSearch) vd.getDocument();

        BinderShortcut sh = doc.getParentShortcut();
        Data hiddenData = sh.getData("hidden");

        if (hiddenData != null) {

            ArrayList hidden = (ArrayList) hiddenData.getContent();
            DataSet originalTar = (DataSet) hidden.get(0);

            // A missing or empty SEL stops the rule here, before anything is copied or closed.
            if (doc.de("SEL").getString("").equals("")) {
                int xDesktop = 0;
                int yDesktop = 0;

                // With no shared desktop, the offset stays zero and the dialog is placed relative
                // to the window alone.
                if (DesktopMain.sharedInstance() != null) {
                    xDesktop = DesktopMain.sharedInstance().getBounds().x;
                    yDesktop = DesktopMain.sharedInstance().getBounds().y;
                }

                // For example, a desktop at x 0 and a window at x 100 with width 600 give x = 575.
                // That puts the 180-pixel dialog near the right edge, 135 pixels below the window
                // top.
                int x = xDesktop + vd.getBounds().x + vd.getBounds().width-125;
                int y = yDesktop + vd.getBounds().y + 135;

                new WarningDialog(lng(" Please select a TSC "), x, y, 180, 30);
                return;
            }

            // Without a TAR subset, nothing is written back, but the document still closes below.
            if (originalTar.ds("TAR") != null) {
                if (originalTar.getDocument() != null)
                    originalTar.getDocument().ds("GEN").ds(
                            "CTY").ds("EPT").de(
                            "COD").tryToSetContent(
                            doc.ds("CRI").de("EXP").getString(
                                    ""));

                originalTar.ds("GDS").ds("ORG").de(
                        "CTY").tryToSetContent(
                        doc.ds("CRI").de("ORG").getString(
                                ""));

                originalTar.ds("TAR").ds("HSC").de(
                        "NB1").tryToSetContent(
                        doc.ds("COM").ds("HSC").de(
                                "NB1").getString(""));

                originalTar.ds("TAR").ds("HSC").de(
                        "NB2").tryToSetContent(
                        doc.ds("COM").ds("HSC").de(
                                "NB2").getString(""));

                // NB5 of the original transaction receives the selected TSC value.
                originalTar.ds("TAR").ds("HSC").de(
                        "NB5").tryToSetContent(
                        doc.de("SEL").getString(""));

                if (originalTar.ds("GDS") != null) {
                    // DS3 joins trimmed brand and description with one space, so " Acme " and
                    // "Widget" give "Acme Widget", and two empty values give " ". The field is
                    // then disabled, leaving the copied text read-only.
                    originalTar.ds("GDS").de("DS3").tryToSetContent(
                            doc.ds("DET").de("BRD").getString(
                                    "").trim()
                                    + " "
                                    + doc.ds("DET").de(
                                            "DSC").getString("").trim());

                    originalTar.ds("GDS").de(
                            "DS3").setEnabled(false);
                }
            }
        }

        // This is reached on every path except the missing-selection warning.
        doc.fire(new DoCloseEvent(doc));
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
