/*
 * Form titled "Associated declarations" that holds one VP_Sad page and returns false from
 * isTabbedPaneAlwaysVisible.
 */
package un.asyval.tsc.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Sad extends VisualForm {
	public VF_Sad() {
		super();
		setName(lng("Associated declarations"));
	}

	public void initializePages() {
		VP_Sad vpSad = new VP_Sad();
		addPage(vpSad);
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

	private static String lng(String s) {
		return IntlObj.createMessage("un.asyval", s);
	}
}
