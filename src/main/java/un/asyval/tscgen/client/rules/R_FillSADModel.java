/*
 * Rebuilds the SADS declaration list, the TSCS list and the CAL summary from a middle-tier query.
 * apply first deletes all rows and nulls the CAL, DET and CRI values, then verifies the document.
 * It sends a copy of the normal data through applyMiddleEvent. Each returned declaration is copied
 * into a new SADS row while the count, minimum, maximum and average of its STV value are gathered;
 * these go into CAL. The returned TSCS entries are then copied into new rows. Any failure returns
 * early, leaving the lists and summary empty.
 */
package un.asyval.tscgen.client.rules;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.asyval.tscgen.DS_TscGenDecl;
import un.asyval.tscgen.DS_TscGenTscList;

public class R_FillSADModel extends Rule
{
    protected void apply(KernelEvent kernelevent)
    {
        // The event source must be a Document, or the cast fails. normal supplies the fields to
        // clear and the error destinations.
        Document doc = (Document)kernelevent.getSource();
        DataSet normal = doc.getNormal();
        KNumberedSubDataSet decl_sds = (KNumberedSubDataSet) doc.ds("SADS");
        KNumberedSubDataSet tsc_sds = (KNumberedSubDataSet) doc.ds("TSCS");
        
        int i;
        // Counting down from countDocuments() to 1 deletes every row by its 1-based number; on an
        // empty list the body never runs.
        for(i = decl_sds.countDocuments(); i > 0; i--)
            decl_sds.deleteDocument(i);
        
        for(i = tsc_sds.countDocuments(); i > 0; i--)
            tsc_sds.deleteDocument(i);
        
        // Earlier summary values are nulled before anything else, so an invalid, failed or empty
        // query leaves none of them behind.
        normal.ds("CAL").de("NBR").tryToSetContentNull();
        normal.ds("CAL").de("MIN").tryToSetContentNull();
        normal.ds("CAL").de("MAX").tryToSetContentNull();
        normal.ds("CAL").de("AVR").tryToSetContentNull();
        normal.ds("CAL").de("UNI").tryToSetContentNull();
        
        normal.ds("DET").ds("INI").de("MIN").tryToSetContentNull();
        normal.ds("DET").ds("INI").de("MAX").tryToSetContentNull();
        normal.ds("DET").de("NBR").tryToSetContentNull();
        normal.ds("DET").de("MRG").tryToSetContentNull();
        normal.ds("DET").de("MIN").tryToSetContentNull();
        normal.ds("DET").de("MAX").tryToSetContentNull();
        normal.ds("DET").de("AVR").tryToSetContentNull();
        normal.ds("DET").de("UNI").tryToSetContentNull();
        
        normal.ds("CRI").de("BRD").tryToSetContentNull();
        normal.ds("CRI").de("DSC").tryToSetContentNull();
        
        // Verification runs on the cleared document. On failure the event is consumed, but only if
        // it was not already consumed, and nothing is sent.
        boolean isValid = doc.documentVerify();
        if(!isValid)
        {
            if(!kernelevent.isConsumed())
                kernelevent.consume();
        	return;
        }
        
        // The middle tier gets a fresh DataSet copied from normal rather than the document's own
        // data.
        DataSet source = new DataSet();
        source.copyFrom(doc.ds("normal"));
        
        TransactionEvent te = doc.applyMiddleEvent(2429, source);
        
        // A thrown exception or a missing result shows a modal error dialog and ends the rule,
        // with both lists still empty.
        if(te.getException() != null || te.getResult() == null)
        {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Error (Rule " + getClass().getName()) + ")" + lng("Please contact your system administrator"), lng("ERROR"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // The SADS content is taken as a List. An empty list puts one error on all seven criteria
        // fields and opens the error window.
        List sads = (List)te.getResult().de("SADS").getContent();
        if (sads.isEmpty())
        {
            setError( getList(new MessageDestination[] {
                    normal.ds("CUO").de("COD"),
                    normal.ds("DEC").de("COD"),
                    normal.ds("REG").ds("DAT").de("BEG"),
                    normal.ds("REG").ds("DAT").de("END"),
                    normal.ds("TAR").ds("HSC").de("NB1"),
                    normal.ds("TAR").ds("HSC").de("NB2"),
                    normal.ds("TAR").ds("HSC").de("ORG") }),
            lng("No SADs found for the given criteria"), 
            KernelEventConstants.DATA_VERIFY);
            doc.setErrorWindowVisible(true);
            return;
        }
        
        // An Err_flg element in the result, whatever its content, becomes the error text on the
        // same seven fields and stops before any row is filled.
        if(te.getResult().de("Err_flg") != null)
        {
            setError( getList(new MessageDestination[] {
                    normal.ds("CUO").de("COD"),
                    normal.ds("DEC").de("COD"),
                    normal.ds("REG").ds("DAT").de("BEG"),
                    normal.ds("REG").ds("DAT").de("END"),
                    normal.ds("TAR").ds("HSC").de("NB1"),
                    normal.ds("TAR").ds("HSC").de("NB2"),
                    normal.ds("TAR").ds("HSC").de("ORG") }),
            te.getResult().de("Err_flg").getContentString(), 
            KernelEventConstants.DATA_VERIFY);
            doc.setErrorWindowVisible(true);
            return;
        }
        
        DS_TscGenDecl decl;
        DataSet sadDoc;
        int nbr = 0;
        // min starts at Double.MAX_VALUE and max at 0, so the first STV always lowers min, and max
        // stays 0 if no STV is positive.
        double min = Double.MAX_VALUE;
        double max = 0.0D;
        double avg = 0.0D;
        String unit = null;
        String unitName = null;
        double unitValue = 0.0D;
        double totValue = 0.0D;
        for(Iterator it = sads.iterator(); it.hasNext();) {
            sadDoc = (DataSet)it.next();
            // Asking for number countDocuments() + 1 is how a new row is appended; the row is cast
            // to DS_TscGenDecl.
            decl = (DS_TscGenDecl) decl_sds.at(decl_sds.countDocuments() + 1);
            decl.ds("IDE").ds("CUO").de("COD").tryToSetContent(sadDoc.ds("keys").ds("IDE").ds("CUO").de("COD").getContent());
            decl.ds("IDE").ds("DEC").de("COD").tryToSetContent(sadDoc.ds("keys").ds("IDE").ds("DEC").de("COD").getContent());
            decl.ds("IDE").ds("REG").de("SER").tryToSetContent(sadDoc.ds("keys").ds("IDE").ds("REG").de("SER").getContent());
            decl.ds("IDE").ds("REG").de("NBR").tryToSetContent(sadDoc.ds("keys").ds("IDE").ds("REG").de("NBR").getContent());
            decl.ds("IDE").ds("REG").de("DAT").tryToSetContent(sadDoc.ds("keys").ds("IDE").ds("REG").de("DAT").getContent());
            decl.ds("IDE").ds("REG").de("ITM").tryToSetContent(sadDoc.ds("keys").ds("IDE").ds("REG").de("ITM").getContent());

            decl.ds("TAR").ds("HSC").de("NB1").tryToSetContent(sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB1").getContent());
            decl.ds("TAR").ds("HSC").de("NB2").tryToSetContent(sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB2").getContent());
            decl.ds("TAR").ds("HSC").de("NB3").tryToSetContent(sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB3").getContent());
            decl.ds("TAR").ds("HSC").de("NB4").tryToSetContent(sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB4").getContent());
            decl.ds("TAR").ds("HSC").de("NB5").tryToSetContent(sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB5").getContent());
            decl.ds("TAR").de("PRI").tryToSetContent(sadDoc.ds("normal").ds("TAR").de("PRI").getContent());
            decl.ds("TAR").de("STV").tryToSetContent(sadDoc.ds("normal").ds("TAR").de("STV").getContent());

            decl.ds("SUP").de("COD").tryToSetContent(sadDoc.ds("normal").ds("SUP").de("COD").getContent());
            decl.ds("SUP").de("NAM").tryToSetContent(sadDoc.ds("normal").ds("SUP").de("NAM").getContent());
            decl.ds("SUP").de("QTY").tryToSetContent(sadDoc.ds("normal").ds("SUP").de("QTY").getContent());

            decl.ds("PCK").de("NBR").tryToSetContent(sadDoc.ds("normal").ds("PCK").de("NBR").getContent());
            decl.ds("PCK").ds("TYP").de("COD").tryToSetContent(sadDoc.ds("normal").ds("PCK").ds("TYP").de("COD").getContent());
            decl.ds("PCK").ds("TYP").de("NAM").tryToSetContent(sadDoc.ds("normal").ds("PCK").ds("TYP").de("NAM").getContent());
            decl.ds("PCK").ds("MRK").de("MK1").tryToSetContent(sadDoc.ds("normal").ds("PCK").ds("MRK").de("MK1").getContent());
            decl.ds("PCK").ds("MRK").de("MK2").tryToSetContent(sadDoc.ds("normal").ds("PCK").ds("MRK").de("MK2").getContent());

            decl.ds("WGT").de("NET").tryToSetContent(sadDoc.ds("normal").ds("WGT").de("NET").getContent());
            decl.ds("WGT").de("GRS").tryToSetContent(sadDoc.ds("normal").ds("WGT").de("GRS").getContent());

            decl.ds("GDS").ds("ORG").de("CTY").tryToSetContent(sadDoc.ds("normal").ds("GDS").ds("ORG").de("CTY").getContent());
            // COE.CTY on the row is filled from the source's EXP.CTY, not from a COE entry.
            decl.ds("GDS").ds("COE").de("CTY").tryToSetContent(sadDoc.ds("normal").ds("GDS").ds("EXP").de("CTY").getContent());
            decl.ds("GDS").de("DSC").tryToSetContent(sadDoc.ds("normal").ds("GDS").de("DSC").getContent());
            decl.ds("GDS").de("DS3").tryToSetContent(sadDoc.ds("normal").ds("GDS").de("DS3").getContent());

            // unit and unitName are overwritten on each pass, so CAL.UNI ends up with the SUP.NAM
            // of the last declaration.
            unit = decl.ds("SUP").de("COD").getString("");
            unitName = decl.ds("SUP").de("NAM").getString("");
            // A missing STV reads as 0.0; it still counts toward nbr and pulls min down to 0.
            unitValue = decl.ds("TAR").de("STV").getDouble(0.0D);
            
            min = min > unitValue ? unitValue : min;
            max = max < unitValue ? unitValue : max;
            totValue += unitValue;
            nbr++;
            // The average is recomputed on each pass as the running total over the count. For STV
            // values 10, 20 and 60 this gives nbr 3, min 10, max 60 and avg 30.
            avg = totValue / nbr;
        }

        doc.ds("CAL").de("NBR").tryToSetContent(nbr);
        doc.ds("CAL").de("MIN").tryToSetContent(min);
        doc.ds("CAL").de("MAX").tryToSetContent(max);
        doc.ds("CAL").de("AVR").tryToSetContent(avg);
        doc.ds("CAL").de("UNI").tryToSetContent(unitName);
        
        DS_TscGenTscList tsc;
        DataSet tscDoc;
        
        // An empty TSCS list ends the rule with only the declarations and CAL filled.
        List tscs = (List)te.getResult().de("TSCS").getContent();
        if (tscs.isEmpty())
            return;
        
        // When Err_flg is present, the error is set on four criteria fields only, the error window
        // opens and no TSCS row is added.
        if(te.getResult().de("Err_flg") != null)
        {
            setError( getList(new MessageDestination[] {
                    normal.ds("CUO").de("COD"),
                    normal.ds("DEC").de("COD"),
                    normal.ds("REG").ds("DAT").de("BEG"),
                    normal.ds("REG").ds("DAT").de("END") }),
            te.getResult().de("Err_flg").getContentString(), 
            KernelEventConstants.DATA_VERIFY);
            doc.setErrorWindowVisible(true);
        }
        else
        {
            for(Iterator it = tscs.iterator(); it.hasNext();) 
            {
                tscDoc = (DataSet)it.next();
                // Entries are appended the same way as declarations; DID takes the instanceId from
                // the entry's keys.
                tsc = (DS_TscGenTscList) tsc_sds.at(tsc_sds.countDocuments() + 1);
                
                tsc.de("DID").tryToSetContent(tscDoc.ds("keys").de("instanceId").getContent());
                tsc.ds("IDE").ds("HSC").de("NB1").tryToSetContent(tscDoc.ds("normal").ds("IDE").ds("HSC").de("NB1").getContent());
                tsc.ds("IDE").ds("HSC").de("NB2").tryToSetContent(tscDoc.ds("normal").ds("IDE").ds("HSC").de("NB2").getContent());
                tsc.ds("IDE").ds("HSC").de("NB5").tryToSetContent(tscDoc.ds("normal").ds("IDE").ds("HSC").de("NB5").getContent());
                tsc.ds("IDE").ds("COO").de("COD").tryToSetContent(tscDoc.ds("normal").ds("IDE").ds("COO").de("COD").getContent());

                tsc.ds("GDS").de("DS2").tryToSetContent(tscDoc.ds("normal").ds("GDS").de("DS2").getContent());
                tsc.ds("GDS").de("BRD").tryToSetContent(tscDoc.ds("normal").ds("GDS").de("BRD").getContent());
                tsc.ds("GDS").de("MRG").tryToSetContent(tscDoc.ds("normal").ds("GDS").de("MRG").getContent());
                tsc.ds("GDS").de("MIN").tryToSetContent(tscDoc.ds("normal").ds("GDS").de("MIN").getContent());
                tsc.ds("GDS").de("MAX").tryToSetContent(tscDoc.ds("normal").ds("GDS").de("MAX").getContent());
                tsc.ds("GDS").de("CUR").tryToSetContent(tscDoc.ds("normal").ds("GDS").de("CUR").getContent());
                
                tsc.ds("AVR").de("NBR").tryToSetContent(tscDoc.ds("normal").ds("AVR").de("NBR").getContent());
                tsc.ds("AVR").de("MIN").tryToSetContent(tscDoc.ds("normal").ds("AVR").de("MIN").getContent());
                tsc.ds("AVR").de("MAX").tryToSetContent(tscDoc.ds("normal").ds("AVR").de("MAX").getContent());
                // The target names differ from the source here: AVR.AVR takes AVR.MNT and AVR.UNI
                // takes AVR.UNT.
                tsc.ds("AVR").de("AVR").tryToSetContent(tscDoc.ds("normal").ds("AVR").de("MNT").getContent());
                tsc.ds("AVR").de("UNI").tryToSetContent(tscDoc.ds("normal").ds("AVR").de("UNT").getContent());
            }
        }
    }
    
    /**
     * Looks up the given text as a key in the un.asyval message bundle; the dialog text is built
     * from several such lookups joined with the class name.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asyval", property);
    }
}
