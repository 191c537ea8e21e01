/*
 * Form titled "List of refused values" that holds one VP_SadExceededValues page and returns false
 * from isTabbedPaneAlwaysVisible, like the other forms of this document.
 */
package un.asyval.tsc.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SadExceededValues extends VisualForm {
	public VF_SadExceededValues() {
		super();
		setName(lng("List of refused values"));
	}

	public void initializePages() {
		VP_SadExceededValues vpSad = new VP_SadExceededValues();
		addPage(vpSad);
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

	private static String lng(String s) {
		return IntlObj.createMessage("un.asyval", s);
	}
}
