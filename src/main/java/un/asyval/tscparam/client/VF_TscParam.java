/*
 * Form holding a single page, VP_TscParam, with a name localized from the un.asyval message set;
 * isTabbedPaneAlwaysVisible returns false.
 */
package un.asyval.tscparam.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_TscParam extends VisualForm {
	private static final long serialVersionUID = 1L;

	public VF_TscParam() {
		setName(lng("Value comparison"));
	}

	protected void initializePages() {
		addPage(new VP_TscParam());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asyval", property);
	}
}
