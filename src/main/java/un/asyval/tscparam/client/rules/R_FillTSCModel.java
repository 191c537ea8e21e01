/*
 * Rebuilds the TSCS product rows from a middle-tier query. It clears the old rows, verifies the
 * document and checks the count and deviation criteria. It then sends a copy of the normal data
 * set with event 2429 and turns each returned row array into a DS_TscProduct. Validation errors
 * stop the rule and open the error window; a failed transaction shows a message dialog instead.
 */
package un.asyval.tscparam.client.rules;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.FormatDictionary;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.asyval.tscparam.DS_TscProduct;

public class R_FillTSCModel extends Rule {

    /** Creates a new instance of R_FillTSCModel */
    public R_FillTSCModel() {
    }
    protected void apply(KernelEvent kernelevent) {
        Document doc = (Document)kernelevent.getSource();
        DataSet normal = doc.getNormal();
        KNumberedSubDataSet product_sds = (KNumberedSubDataSet)doc.ds("TSCS");
        // Counts down from the last row to 1, so each index still names an existing row while the
        // later ones are removed. Clearing comes first, so even a failed search leaves the table
        // empty.
        for(int i = product_sds.countDocuments(); i > 0; i--)
            product_sds.deleteDocument(i);

        // When verification fails, the event is consumed and nothing is sent.
        if(!doc.documentVerify())
        {
            if(!kernelevent.isConsumed())
                kernelevent.consume();
            return;
        }
        DataSet source = new DataSet();
        source.copyFrom(doc.ds("normal"));
        // Both NBR and ECA must be present and greater than zero. For example, NBR 5 with ECA 0
        // fails here and marks both fields.
        if(normal.ds("REG").de("NBR").getContent() == null || normal.ds("REG").de("NBR").getInt(0) <= 0
            || normal.ds("REG").de("ECA").getContent() == null || normal.ds("REG").de("ECA").getInt(0) <= 0)
        {
            setError(
                getList
                (
                    new MessageDestination[] 
                    {
                        normal.ds("REG").de("NBR"), normal.ds("REG").de("ECA"), normal.ds("REG").de("NBR"), normal.ds("REG").de("ECA")
                    }
                ), "No Products found for the given criteria", KernelEventConstants.DATA_VERIFY);
            doc.setErrorWindowVisible(true);
            return;
        }
        TransactionEvent te = doc.applyMiddleEvent(2429, source);
        if(te.getException() == null && te.getResult() != null)
        {
            // TSCS in the result is a List whose entries are Object[] rows.
            List tscs = (List)te.getResult().de("TSCS").getContent();
            // The empty list is checked before Err_flg, so an empty result reports the generic
            // message even when Err_flg is set.
            if(tscs.isEmpty())
            {
                setError(getList(new MessageDestination[] {
                    normal.ds("REG").ds("DAT").de("BEG"), normal.ds("REG").ds("DAT").de("END"), normal.ds("REG").de("NBR"), normal.ds("REG").de("ECA")
                }), "No Products found for the given criteria", KernelEventConstants.DATA_VERIFY);
                doc.setErrorWindowVisible(true);
                return;
            }
            if(te.getResult().de("Err_flg") != null)
            {
                setError(getList(new MessageDestination[] {
                    normal.ds("REG").ds("DAT").de("BEG"), normal.ds("REG").ds("DAT").de("END"), normal.ds("REG").de("NBR"), normal.ds("REG").de("ECA")
                }), te.getResult().de("Err_flg").getContentString(), KernelEventConstants.DATA_VERIFY);
                doc.setErrorWindowVisible(true);
                return;
            }
            for(Iterator it = tscs.iterator(); it.hasNext();)
            {
                // Each row holds, in order, the commodity code, origin, count, average, standard
                // deviation and relative deviation, matching the table columns.
                Object productDoc[] = (Object[])it.next();
                Object resultHsc = productDoc[0];
                Object resultOrigin = productDoc[1];
                Object resultNbr = productDoc[2];
                Object resultAvg = productDoc[3];
                Object resultDeviation = productDoc[4];
                Object resultCoef = productDoc[5];
                // Addresses the position after the last row, so each result row is added at the
                // end.
                DS_TscProduct product = (DS_TscProduct)product_sds.at(product_sds.countDocuments() + 1);
                DecimalFormat format = FormatDictionary.getInstance().getBigDecimalFormat("NMU");
                // The code needs at least 10 characters: the first 8 go to NB1 and characters 9
                // and 10 go to NB2, so 1234567890 gives 12345678 and 90. A shorter code throws
                // StringIndexOutOfBoundsException.
                product.ds("IDE").ds("HSC").de("NB1").tryToSetContent(((String)resultHsc).substring(0, 8));
                product.ds("IDE").ds("HSC").de("NB2").tryToSetContent(((String)resultHsc).substring(8, 10));
                product.ds("IDE").ds("COO").de("COD").tryToSetContent(resultOrigin);
                product.ds("GDS").de("NBR").tryToSetContent(resultNbr);
                // The three measures are stored as text, formatted with the NMU BigDecimal format
                // from FormatDictionary.
                product.ds("GDS").de("AVR").tryToSetContent(format.format(resultAvg));
                product.ds("GDS").de("ECA").tryToSetContent(format.format(resultDeviation));
                product.ds("GDS").de("REL").tryToSetContent(format.format(resultCoef));
            }

        } else
        {
            // Reached when the transaction raised an exception or returned no result; the message
            // includes the rule's class name.
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Error (Rule " + getClass().getName())
                + ")" + lng("Please contact your system administrator"), lng("ERROR"), JOptionPane.ERROR_MESSAGE);
        }
    }
    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asyval", property);
    }
}
