/*
 * Rule that validates a formula code field against the server and fills or clears the formula
 * name. apply sends the code through middle event 2042, reads back a DocumentRead_Item, and writes
 * its name into GDS/FOR/NAM only when the returned code matches the document's code; each failing
 * check clears that name, and a server exception or empty result sets an error on the field.
 */
package un.asyval.tsc.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.asyval.tsc.D_Tsc;

/**
 * Rule to check the formula code
 */
public class R_ChkFormula extends Rule {

    @Override
    protected void apply(KernelEvent e) {
        DataField d = e.getDataField();
        doc = (D_Tsc) d.getDocument();
        if (doc == null) {
            return;
        }
        if (!d.isEnabled()) {
            return;
        }
        //special for null content
        if (d.getContent() == null || d.getContentString().trim().equals("")) {
            doc.ds("GDS").ds("FOR").de("NAM").tryToSetContent("");
            return;
        }
        //let's do the check
        DataSet source = new DataSet();
        source.add("COD");
        source.de("COD").copyFrom(d);
        TransactionEvent te = doc.applyMiddleEvent(2042, source);
        if (te.getException() == null && te.getResult() != null && te.getResult().getContent() != null) {
            DataSet dest = te.getResult();
                        
            DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
            // Type 3 in the returned item is treated as an incorrect code.
            if (item.getType() == 3) {                
                setError(d, lng("Formula code incorrect"));
                doc.ds("GDS").ds("FOR").de("NAM").tryToSetContent("");
            } else {
                DataSet sec = item.getDataSet();
                // Both codes are compared after trimming, so " A1 " and "A1" match; a mismatch is
                // reported as an inexistent code.
                if (!sec.de("COD").getString("").trim().equals(doc.ds("GDS").ds("FOR").de("COD").getString("").trim())) {
                    setError(d, lng("Formula code inexistent"), d, KernelEventConstants.DATA_VERIFY);
                    doc.ds("GDS").ds("FOR").de("NAM").tryToSetContent("");

                } else {
                    doc.ds("GDS").ds("FOR").de("NAM").tryToSetContent(sec.de("NAM").getContent());//everything is ok
                }
            }
        } else {
            // Reached when the server raised an exception or returned no result content.
            setError(d, lng("System error: Server exception in rule un.broker.valctlfile.client.rules.R_ChkFormula"), e);
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asyval", property);
    }


    private D_Tsc doc;
}
