/*
 * Registers the rules of the TSC parameter document: R_FillTSCModel on event 2428 for the document
 * alone, and, once a visual document exists, R_ChkLanguage at GUI document init and R_ValidateList
 * on event 2425.
 */
package un.asyval.tscparam.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.asyval.tscparam.D_TscParam;
import un.asyval.tscparam.client.rules.R_ChkLanguage;
import un.asyval.tscparam.client.rules.R_FillTSCModel;
import un.asyval.tscparam.client.rules.R_ValidateList;

public class DC_TscParam extends ClientDocument {

	public DC_TscParam() {
	}

	void initRules(D_TscParam doc) {
		doc.addRule(new R_FillTSCModel(), 2428);
	}

	void initRules(D_TscParam doc, VD_TscParam vd) {
		doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		doc.addRule(new R_ValidateList(vd, doc), 2425);
	}
}
