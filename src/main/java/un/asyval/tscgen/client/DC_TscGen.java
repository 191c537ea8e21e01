/*
 * Registers the verification and action rules of a D_TscGen document. The first initRules attaches
 * a table-lookup connector to CUO.COD, mandatory and date checks to the begin and end dates,
 * mandatory checks to the tariff entries, the two model-filling rules on their numbered events,
 * and a closing rule on OPERATION_DONE. The second initRules adds the rules that need the screen.
 * It must be called only once the VD_TscGen has built its first form and page, because it casts
 * page 0 of form 0 to VP_TscGen.
 */
package un.asyval.tscgen.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.rules.KR_DataMandatory;

import un.asyval.tscgen.D_TscGen;
import un.asyval.tscgen.client.rules.R_ChkDate;
import un.asyval.tscgen.client.rules.R_ChkLanguage;
import un.asyval.tscgen.client.rules.R_EndOfTransaction;
import un.asyval.tscgen.client.rules.R_FillSADModel;
import un.asyval.tscgen.client.rules.R_FillTscModel;
import un.asyval.tscgen.client.rules.R_GenerateTsc;
import un.kernel.core.rules.KR_HTConnectorFactory;

public class DC_TscGen extends ClientDocument {
    void initRules(D_TscGen doc) {
        // The connector is built from table UN_CUO_TAB, key column CUO_COD and column CUO_NAM,
        // with CUO.NAM as its target, and it runs each time CUO.COD is verified.
        Rule ruleTarget = KR_HTConnectorFactory.getHTConnectorRule(
            doc,
            "UN_CUO_TAB",
            0,
            "CUO_COD",
            doc.ds("CUO").de("NAM"),
            "CUO_NAM");
        doc.ds("CUO").de("COD").addRule(ruleTarget, KernelEventConstants.DATA_VERIFY);

        doc.ds("REG").ds("DAT").de("BEG").addRule(KR_DataMandatory.sharedInstance(), KernelEventConstants.DATA_VERIFY);
        doc.ds("REG").ds("DAT").de("END").addRule(KR_DataMandatory.sharedInstance(), KernelEventConstants.DATA_VERIFY);
                
        doc.ds("TAR").ds("HSC").de("NB1").addRule(KR_DataMandatory.sharedInstance(),KernelEventConstants.DATA_VERIFY);
        doc.ds("TAR").ds("HSC").de("NB2").addRule(KR_DataMandatory.sharedInstance(),KernelEventConstants.DATA_VERIFY);
        doc.ds("TAR").ds("HSC").de("ORG").addRule(KR_DataMandatory.sharedInstance(),KernelEventConstants.DATA_VERIFY);
        
        // R_ChkDate goes on both dates after the mandatory rule, each with its own instance, so
        // verifying either date rechecks the pair.
        doc.ds("REG").ds("DAT").de("BEG").addRule(new R_ChkDate(), KernelEventConstants.DATA_VERIFY);
        doc.ds("REG").ds("DAT").de("END").addRule(new R_ChkDate(), KernelEventConstants.DATA_VERIFY);
        
        // R_FillSADModel empties and refills the SADS and TSCS lists when its event arrives.
        doc.addRule(new R_FillSADModel(), 2428);
        doc.addRule(new R_FillTscModel(), 2433);

        doc.addRule(new R_EndOfTransaction(doc), KernelEventConstants.OPERATION_DONE);
    }
    
    void initRules(D_TscGen doc, VD_TscGen vd) {
        doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        // The cast holds because VF_TscGen adds a VP_TscGen as its first page and VD_TscGen adds
        // that form as its first form.
        doc.addRule(new R_GenerateTsc((VP_TscGen)vd.getVisualFormAt(0).getVisualPageAt(0)), KernelEventConstants.FINAL_ACTION_REQUESTED);
    }
}
