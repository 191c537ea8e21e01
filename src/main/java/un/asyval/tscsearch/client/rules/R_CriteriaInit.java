/*
 * Prefills the search criteria from a data set passed as the first element of the parent
 * shortcut's "hidden" data. Operation event 2430 is turned off and then turned back on only when
 * that data exists. If the passed set has a TAR subset, the rule copies the two HS code parts and
 * the origin and export countries into the criteria. It also sets SAD, and it fires event 2428
 * when both HS parts are non-empty. Without TAR, the four criteria fields are enabled for manual
 * entry instead.
 */
package un.asyval.tscsearch.client.rules;

import java.util.ArrayList;

import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.tscsearch.D_TscSearch;
import un.asyval.tscsearch.client.VD_TscSearch;
import un.asyval.tscsearch.client.VP_TscSearch;

/**
 * Initialize cleaninng criteria with data coming from a TAR if there is
 * 
 */
public class R_CriteriaInit extends Rule {

    /** visual document */
    private VD_TscSearch vd;

    /** document */
    private D_TscSearch doc;

    /**
     * constructor.
     * 
     * @param vd
     *            visual document
     * @param doc
     *            document
     */
    public R_CriteriaInit(VD_TscSearch vd, D_TscSearch doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // This local shadows the constructor's doc field, so the rule works on whatever document
        // the visual document currently holds.
        D_TscSearch doc = (D_TscSearch) vd.getDocument();

        BinderShortcut sh = doc.getParentShortcut();
        Data hiddenData = sh.getData("hidden");

        // operation 2430 is disabled by default
        doc.setEnabledOperationEvent(2430, false);

        // Operation 2430 has already been switched off on every call, so it stays off whenever no
        // hidden data is passed.
        if (hiddenData != null) {

            // enable operation 2430 when hidden data is passed
            doc.setEnabledOperationEvent(2430, true);

            // The hidden content must be a list whose first element is a DataSet; an empty list or
            // another type throws here.
            ArrayList hidden = (ArrayList) hiddenData.getContent();
            DataSet originalTar = (DataSet) hidden.get(0);

            VP_TscSearch vp = (VP_TscSearch) vd.getSelectedForm().getSelectedPage();

            if (originalTar.ds("TAR") != null) {

                doc.de("SAD").tryToSetContent(true);

                // getString("") turns missing content into an empty string, so the criteria
                // receive "" rather than null.
                doc.ds("COM").ds("HSC")
                        .de("NB1")
                        .tryToSetContent(
                                originalTar.ds("TAR")
                                        .ds("HSC").de(
                                                "NB1")
                                        .getString(""));
                doc.ds("COM").ds("HSC")
                        .de("NB2")
                        .tryToSetContent(
                                originalTar.ds("TAR")
                                        .ds("HSC").de(
                                                "NB2")
                                        .getString(""));

                doc.ds("CRI").de("ORG").tryToSetContent(
                        originalTar.ds("GDS")
                                .ds("ORG")
                                .de("CTY").getString(""));

                // EXP is filled only when the passed set belongs to a document; otherwise EXP
                // keeps its earlier content.
                if (originalTar.getDocument() != null) {

                    doc.ds("CRI").de("EXP")
                            .tryToSetContent(
                                    originalTar.getDocument().ds(
                                            "GEN").ds(
                                            "CTY").ds(
                                            "EPT").de(
                                            "COD").getString(""));
                }

                // simulate search 
                if ((!doc.ds("COM").ds("HSC").de(
                        "NB1").getString("").equals("")) && (!doc.ds("COM").ds("HSC").de(
                        "NB2").getString("").equals(""))) {
                    // The check reads NB1 and NB2 back from this document after the copy. For
                    // example, NB1 "1234" with NB2 "" fires nothing.
                    doc.fire(new KernelEvent(doc, 2428));
                }
            } else {
                // Fields are enabled only on this branch; on the TAR branch their enabled state is
                // left as it was.
                doc.ds("COM").ds("HSC").de(
                        "NB1").setEnabled(true);
                doc.ds("COM").ds("HSC").de(
                        "NB2").setEnabled(true);
                doc.ds("CRI").de("ORG").setEnabled(true);
                doc.ds("CRI").de("EXP").setEnabled(true);
            }
        }
    }
}
