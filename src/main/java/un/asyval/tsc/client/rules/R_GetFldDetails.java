/*
 * Copies the details text from the first tab of the form titled with the localized "Tariff spec.
 * code" into GDS/DSC, as that element's original content; R_InitFldDetails fills that same tab's
 * field from GDS/DSC.
 */
package un.asyval.tsc.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.tsc.D_Tsc;
import un.asyval.tsc.client.VD_Tsc;
import un.asyval.tsc.client.VP_Tsc;

public class R_GetFldDetails extends Rule {
	private D_Tsc doc;
	private VD_Tsc vd;

	public R_GetFldDetails(D_Tsc doc, VD_Tsc vd) {
		this.doc = doc;
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		VP_Tsc vp = (VP_Tsc) vd.getForm(lng("Tariff spec. code")).getPageAtTabbedPane(0);

		doc.ds("GDS").de("DSC").tryToSetOriginalContent(vp.getFld_Details());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyval", property);
	}
}
