/*
 * Visual document with a localized title and a single form, VF_TscParam; its locale is what
 * R_ChkLanguage copies into the document.
 */
package un.asyval.tscparam.client;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.KVisualDocument;

 public class VD_TscParam extends KVisualDocument {
	private static final long serialVersionUID = 1L;

	public VD_TscParam() {
		setTitle(lng("TSC Param"));
	}

	protected void initializeForms() {
		addForm(new VF_TscParam());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyval", property);
	}
}
