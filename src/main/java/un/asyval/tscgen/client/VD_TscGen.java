/*
 * Visual document whose title comes from the un.asyval message bundle, holding the single
 * VF_TscGen form that carries the screen.
 */
package un.asyval.tscgen.client;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_TscGen extends KVisualDocument {
	
	public VD_TscGen() {
		setTitle(lng("Post clearance value list"));
	}
	
	/** Initialisation des onglets à utiliser */
	protected void initializeForms() {
		addForm(new VF_TscGen());
	}

	private static final long serialVersionUID = 1L;
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyval", property);
	}    

}
