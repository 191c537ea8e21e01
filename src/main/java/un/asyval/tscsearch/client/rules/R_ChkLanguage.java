package un.asyval.tscsearch.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.tscsearch.D_TscSearch;
import un.asyval.tscsearch.client.VD_TscSearch;

/**
 * Set for TSC language of the connected user to be set
 *
 */
public class R_ChkLanguage extends Rule {

    private VD_TscSearch vd;

    private D_TscSearch doc;

    /**
     * Constructor.
     *
     * @param vd
     * @param doc
     */
    public R_ChkLanguage(VD_TscSearch vd, D_TscSearch doc) {
        this.vd = vd;
        this.doc = doc;
    }

    /**
     * Apply
     */
    public void apply(KernelEvent e) {
        doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
        doc.de("LNG").changeOriginalContent();
    }
}
