/*
 * Rule that sets which fields and operation events are enabled for the currently selected form and
 * page, and seeds the REG/RES value. The exceeded-values form clears the date range; the SAD page
 * locks everything but the date range and copies it from AVR; the TSC page unlocks fields
 * according to the started operation. Once a started operation exists, AVR ends up disabled on
 * every path.
 */
package un.asyval.tsc.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.tsc.D_Tsc;
import un.asyval.tsc.client.VD_Tsc;
import un.asyval.tsc.client.VF_SadExceededValues;
import un.asyval.tsc.client.VP_Sad;
import un.asyval.tsc.client.VP_Tsc;

public class R_EnableFields extends Rule {

    private D_Tsc doc;
    private VD_Tsc vd;

    public R_EnableFields(D_Tsc doc, VD_Tsc vd) {
        this.doc = doc;
        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent e) {
        VisualForm frm = vd.getSelectedForm();
        VisualPage pg = frm.getSelectedPage();
        // With no started operation nothing is changed, not even AVR.
        if (doc.getStartedOperation() == null) {
            return;
        }
        if (frm instanceof VF_SadExceededValues) {
            doc.ds("REG").de("RES").tryToSetOriginalContent("0");//initialize for further use
            // Both dates are cleared so this form starts with an empty range.
            doc.ds("REG").ds("DAT").de("BEG").tryToSetContentNull();
            doc.ds("REG").ds("DAT").de("END").tryToSetContentNull();
            doc.setEnabledOperationEvent(2040, true);
        } else {
            doc.ds("REG").de("RES").tryToSetOriginalContent("1");//initialize for further use but not to block date;
            if (pg instanceof VP_Sad) {
                // The whole document is disabled first and only the two REG/DAT dates are
                // re-enabled afterwards, so the order of these calls matters.
                doc.setEnabled(false);
                doc.ds("REG").ds("DAT").de("BEG").setEnabled(true);
                doc.ds("REG").ds("DAT").de("END").setEnabled(true);
                // BEG is copied from AVR/BEG and END from AVR/DAT.
                doc.ds("REG").ds("DAT").de("BEG").tryToSetContent(doc.ds("AVR").de("BEG").getContent());
                doc.ds("REG").ds("DAT").de("END").tryToSetContent(doc.ds("AVR").de("DAT").getContent());
                doc.setEnabledOperationEvent(2040, true);
            } else if (pg instanceof VP_Tsc) {
                //Compare is disabled on the TSC page
                doc.setEnabledOperationEvent(2040, false);
                if (doc.getStartedOperation().equals("View")) {
                    doc.setEnabled(false);
                    doc.ds("REG").ds("DAT").de("BEG").setEnabled(true);
                    doc.ds("REG").ds("DAT").de("END").setEnabled(true);
                } else {
                    // Enabling the whole document first lets the branches below switch off only
                    // the fields that must stay locked.
                    doc.setEnabled(true);
                    if (doc.getStartedOperation().equals("Retrieve")) {
                        doc.ds("IDE").ds("HSC").de("NB1").setEnabled(false);
                        doc.ds("IDE").ds("HSC").de("NB2").setEnabled(false);
                        doc.ds("IDE").ds("HSC").de("NB5").setEnabled(false);
                        doc.ds("IDE").ds("COO").de("COD").setEnabled(false);
                        doc.ds("IDE").ds("COO").de("NAM").setEnabled(false);
                        doc.ds("GDS").ds("COE").de("COD").setEnabled(false);
                        doc.ds("GDS").ds("COE").de("NAM").setEnabled(false);

                    } else if (doc.getStartedOperation().equals("New") && doc.de("GEN").getBoolean(false)) {
                        doc.ds("IDE").ds("HSC").de("NB1").setEnabled(false);
                        doc.ds("IDE").ds("HSC").de("NB2").setEnabled(false);
                        doc.ds("IDE").ds("HSC").de("NB5").setEnabled(true);
                        doc.ds("IDE").ds("COO").de("COD").setEnabled(false);
                        doc.ds("IDE").ds("COO").de("NAM").setEnabled(false);
                        doc.ds("GDS").ds("COE").de("COD").setEnabled(false);
                        doc.ds("GDS").ds("COE").de("NAM").setEnabled(false);
                    }
                }
                //if Operation is not New and 'select value' (selected field) is set, it should be disabled
                if (!doc.getStartedOperation().equals("New") && doc.ds("GDS").de("SEL").getBoolean(false)) {
                    doc.ds("GDS").de("SEL").setEnabled(false);
                } else {
                    doc.ds("GDS").de("SEL").setEnabled(true);
                }

                //Formula name always disabled
                doc.ds("GDS").ds("FOR").de("NAM").setEnabled(false);
            }
        }
        doc.ds("AVR").setEnabled(false);

    }
}
