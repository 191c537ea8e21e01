/*
 * Fires a DoCloseEvent on the document it was built with, whatever event triggers it; DC_TscGen
 * binds it to OPERATION_DONE.
 */
package un.asyval.tscgen.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;

import un.asyval.tscgen.D_TscGen;

/**
 * Regle qui ferme le document
 */
public class R_EndOfTransaction extends Rule {
    private D_TscGen doc;
    public R_EndOfTransaction(D_TscGen doc) {
        this.doc = doc;
    }
    
	public void apply(KernelEvent e) {
		doc.fire(new DoCloseEvent(doc));
	}        
}
