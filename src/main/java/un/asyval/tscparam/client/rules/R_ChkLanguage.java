/*
 * Copies the language code of the visual document's locale, such as en, into LNG at GUI document
 * init, then marks that value as the element's original content.
 */
package un.asyval.tscparam.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.tscparam.D_TscParam;
import un.asyval.tscparam.client.VD_TscParam;

public class R_ChkLanguage extends Rule  
{
	private VD_TscParam vd;
	private D_TscParam doc;

	public R_ChkLanguage(VD_TscParam vd, D_TscParam doc) 
	{
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) 
	{
		doc.de("LNG").tryToSetContent(vd.getLocale().getLanguage());
		doc.de("LNG").changeOriginalContent();
	}
}
