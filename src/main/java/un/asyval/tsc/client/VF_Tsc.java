/*
 * Form titled "Tariff spec. code" that holds one VP_Tsc page and returns false from
 * isTabbedPaneAlwaysVisible.
 */
package un.asyval.tsc.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Tsc extends VisualForm {
	public VF_Tsc() {
		super();
		setName(lng("Tariff spec. code"));
	}

	public void initializePages() {
		VP_Tsc vpTsc = new VP_Tsc();
		addPage(vpTsc);
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

	private static String lng(String s) {
		return IntlObj.createMessage("un.asyval", s);
	}
}
