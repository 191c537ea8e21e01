/*
 * Registers the client rules of the TSC search document on its kernel events. Criteria setup and
 * the language check run when the GUI document opens, and the import runs on the final action
 * request. Event 2430 reaches R_EndOfTransaction and is also fired by double-clicks on
 * VP_TscSearch.
 */
package un.asyval.tscsearch.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.asyval.tscsearch.D_TscSearch;
import un.asyval.tscsearch.client.rules.R_ChkLanguage;
import un.asyval.tscsearch.client.rules.R_CriteriaInit;
import un.asyval.tscsearch.client.rules.R_EndOfTransaction;
import un.asyval.tscsearch.client.rules.R_FillTSCModel;
import un.asyval.tscsearch.client.rules.R_ImportTsc;

public class DC_TscSearch extends ClientDocument {

  /**
   * Overload with no visual document; it registers nothing.
   */
  void initRules(D_TscSearch doc) {}

  void initRules(D_TscSearch doc, VD_TscSearch vd) {
		doc.addRule(new R_FillTSCModel(doc, vd), 2428);
		doc.addRule(new R_EndOfTransaction(doc, vd), 2430);
		doc.addRule(new R_CriteriaInit(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		doc.addRule(new R_ChkLanguage(vd,doc), KernelEventConstants.GUI_DOCUMENT_INIT);
		// The cast relies on VD_TscSearch holding one VF_TscSearch whose first page is a
		// VP_TscSearch.
		doc.addRule(
				new R_ImportTsc((VP_TscSearch)vd.getVisualFormAt(0).getVisualPageAt(0)),
				KernelEventConstants.FINAL_ACTION_REQUESTED);
  }
}
