/*
 * Single visual form, named from the un.asyval message bundle, that holds one VP_TscGen page and
 * reports that its tab strip need not stay visible.
 */
package un.asyval.tscgen.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_TscGen extends VisualForm {

    public VF_TscGen() {
        setName(lng("Preliminary list"));
    }

    protected void initializePages() {
        addPage(new VP_TscGen());
    }

    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

	private static final long serialVersionUID = 1L;
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyval", property);
	}
}
