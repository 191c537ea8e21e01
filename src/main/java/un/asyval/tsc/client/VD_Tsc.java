/*
 * Top-level visual document for the Tsc document, sized 1000 by 700 with a localized title. It
 * always adds the Tsc form, and adds the associated-declarations and refused-values forms only
 * when a started operation exists and is not named "New".
 */
package un.asyval.tsc.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;
import so.kernel.core.Document;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_Tsc extends KVisualDocument implements Zoomable {
	public VD_Tsc() {
		super();
		setTitle(lng("Tsc Document"));
		setSize(1000, 700);
	}

	public 	void initializeForms() {
		VF_Tsc vf_tsc = new VF_Tsc();
		addForm(vf_tsc);
		
		Document doc = getDocument();
		// The null check comes first so that getName() is never called when no operation has been
		// started.
		if( doc.getStartedOperation() != null && 
			!doc.getStartedOperation().getName().equals("New") ) {
			VF_Sad vf_sad = new VF_Sad();
			addForm(vf_sad);
			VF_SadExceededValues vf_sadExc = new VF_SadExceededValues();
			addForm(vf_sadExc);
		}

	}

	protected void initRules() {
	}

	private static String lng(String s) {
		return IntlObj.createMessage("un.asyval", s);
	}
}
