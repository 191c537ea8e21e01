/*
 * Rule that switches the facets of the first tab on the tariff specification code form depending
 * on whether the GDS currency field holds a value.
 */
package un.asyval.tsc.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyval.tsc.D_Tsc;
import un.asyval.tsc.client.VD_Tsc;
import un.asyval.tsc.client.VP_Tsc;

public class R_ChangeFacets extends Rule{
    private D_Tsc doc;
    private VD_Tsc vd; 

    /** Creates a new instance of R_ChangeFacets */
    public R_ChangeFacets(D_Tsc doc, VD_Tsc vd) {
        this.doc = doc;
        this.vd = vd;
    }
    
    @Override
    public void apply(KernelEvent e) {
        VP_Tsc vp = (VP_Tsc) vd.getForm(lng("Tariff spec. code")).getPageAtTabbedPane(0);
        // getString with an empty default treats a null currency like an empty one, so both select
        // NMU; any other text selects OthCurVal.
        if(!"".equals(doc.ds("GDS").de("CUR").getString(""))){
            System.out.println("Other");
            vp.changeFacets("OthCurVal");
        } else {
            System.out.println("Nat");
            vp.changeFacets("NMU");
        }
    }
    
    private static String lng(String property){
        return IntlObj.createMessage("un.asyval", property);
    }



}
