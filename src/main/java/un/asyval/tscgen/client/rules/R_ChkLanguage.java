/*
 * On GUI document init, copies the language code of the visual document's locale into LNG, then
 * calls changeOriginalContent so that the value set this way becomes the field's original content.
 */
package un.asyval.tscgen.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.tscgen.D_TscGen;
import un.asyval.tscgen.client.VD_TscGen;

/**
 * Regle qui permet de positionner le champ LNG sur la bonne valeur
 */
public class R_ChkLanguage extends Rule
{
	private VD_TscGen vd;
	private D_TscGen doc;
	
	public R_ChkLanguage(VD_TscGen vd, D_TscGen doc) {
		this.vd = vd;
		this.doc = doc;
	}
		
    public void apply(KernelEvent e) {
    	doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
    	doc.de("LNG").changeOriginalContent();
    }
}
