/*
 * Rule bound to a D_Tsc document at construction whose apply leaves the document and event
 * untouched.
 */
package un.asyval.tsc.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.tsc.D_Tsc;

public class R_AfterXMLImportMng extends Rule {
  
    private D_Tsc doc;

    public R_AfterXMLImportMng(D_Tsc doc) {
        this.doc = doc;
    }

    @Override
    public void apply(KernelEvent e) {
    }
}
