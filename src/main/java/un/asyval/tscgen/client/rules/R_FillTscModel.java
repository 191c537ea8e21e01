/*
 * Clears the TSC rows and the DET fields of the current document, verifies it, then sends a copy
 * of its normal data as middle event 2432 and copies each returned record into a new row of the
 * numbered sub-dataset TSCS. The rule runs on a kernel event whose source is the Document. If
 * verification fails, the event is consumed and no server call is made. If the server sets
 * Err_flg, that text is shown in the error window against the criteria fields and no rows are
 * added. If the call raises an exception or returns no result, a generic error dialog is shown.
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

import un.asyval.tscgen.DS_TscGenTscList;

public class R_FillTscModel
extends Rule {

    protected void apply(KernelEvent kernelevent) {
        Document    doc    = (Document)kernelevent.getSource();
        DataSet     normal = doc.getNormal();
        
        // Clean data
        KNumberedSubDataSet tsc_sds = 
            (KNumberedSubDataSet)doc.ds("TSCS");
        
        // Deletes rows from the last index down to 1, so removing one row never shifts the index
        // of a row still to be deleted. With 3 rows it deletes 3, 2 and 1, which also shows that
        // row indices start at 1.
        for(int i=tsc_sds.countDocuments();i>0;i--){
            tsc_sds.deleteDocument(i);
        }
        
        // Clears every DET field that this rule fills or that relates to the list, so values from
        // an earlier search are not left beside an emptied list.
        normal.ds("DET")
        .ds("INI")
        .de("MIN")
        .tryToSetContentNull();
        normal.ds("DET")
        .ds("INI")
        .de("MAX")
        .tryToSetContentNull();
        normal.ds("DET")
        .de("NBR")
        .tryToSetContentNull();
        normal.ds("DET")
        .de("MRG")
        .tryToSetContentNull();
        normal.ds("DET")
        .de("MIN")
        .tryToSetContentNull();
        normal.ds("DET")
        .de("MAX")
        .tryToSetContentNull();
        normal.ds("DET")
        .de("AVR")
        .tryToSetContentNull();
        normal.ds("DET")
        .de("UNI")
        .tryToSetContentNull();

        // Verification runs only after clearing, so a failed check leaves the list empty. The
        // event is consumed at most once, thanks to the isConsumed guard, and the rule stops
        // there.
        if( doc.documentVerify() == false ){
            if (kernelevent.isConsumed() == false){
                kernelevent.consume();
            }
            return;
        }
        
        // The request is a copy of the normal dataset, not the live dataset itself.
        DataSet source = new DataSet();
        source.copyFrom(doc.ds("normal"));
        TransactionEvent te = doc.applyMiddleEvent(2432, source);
        if( (te.getException() == null) && ( te.getResult() != null ) ){
            // Fill tsc detail list
            List tscs = (List)te.getResult().de("TSCS").getContent();
            // If Err_flg is present, whether or not the list has entries, its text becomes a
            // DATA_VERIFY error on the office, declaration and registration date fields, and no
            // rows are filled. An empty list without it leaves TSCS empty and shows no message.
            if(te.getResult().de("Err_flg") != null)
            {
                this.setError( this.getList(
                        new MessageDestination[]
                            { normal.ds("CUO").de("COD")
                            , normal.ds("DEC").de("COD")
                            , normal.ds("REG").ds("DAT").de("BEG")
                            , normal.ds("REG").ds("DAT").de("END")
                            } ) ,
                        te.getResult().de("Err_flg").getContentString()
                    , KernelEventConstants.DATA_VERIFY);

                doc.setErrorWindowVisible(true);
                return ;
            }
            if( tscs.isEmpty() == false ){
                
                // Each item is a DataSet with keys and normal parts. Indexing at
                // countDocuments()+1 addresses the slot one past the last row, which is used as
                // the new row. Right after the clear above, the first item goes to index 1, the
                // second to index 2, and so on.
                Iterator it = tscs.iterator();
                while(it.hasNext()){
                    DataSet tscDoc = (DataSet) it.next();
                    
                    DS_TscGenTscList tsc = 
                        (DS_TscGenTscList)tsc_sds
                            .at(tsc_sds.countDocuments()+1);

                    // DID is taken from the item's keys part, while every other value comes from
                    // its normal part.
                    tsc.de("DID")
                           .tryToSetContent(tscDoc.ds("keys").de("instanceId").getContent());
                    
                    tsc.ds("IDE").ds("HSC").de("NB1")
                        .tryToSetContent(tscDoc.ds("normal").ds("IDE").ds("HSC").de("NB1").getContent());
                    tsc.ds("IDE").ds("HSC").de("NB2")
                        .tryToSetContent(tscDoc.ds("normal").ds("IDE").ds("HSC").de("NB2").getContent());
                    tsc.ds("IDE").ds("HSC").de("NB5")
                    .tryToSetContent(tscDoc.ds("normal").ds("IDE").ds("HSC").de("NB5").getContent());
                    tsc.ds("IDE").ds("COO").de("COD")
                        .tryToSetContent(tscDoc.ds("normal").ds("IDE").ds("COO").de("COD").getContent());                 

                    tsc.ds("GDS").de("DS2")
                        .tryToSetContent(tscDoc.ds("normal").ds("GDS").de("DS2").getContent());
                    tsc.ds("GDS").de("BRD")
                        .tryToSetContent(tscDoc.ds("normal").ds("GDS").de("BRD").getContent());   
                    tsc.ds("GDS").de("MRG")
                        .tryToSetContent(tscDoc.ds("normal").ds("GDS").de("MRG").getContent());  
                    tsc.ds("GDS").de("MIN")
                        .tryToSetContent(tscDoc.ds("normal").ds("GDS").de("MIN").getContent());  
                    tsc.ds("GDS").de("MAX")
                        .tryToSetContent(tscDoc.ds("normal").ds("GDS").de("MAX").getContent()); 
                    tsc.ds("GDS").de("CUR")
                        .tryToSetContent(tscDoc.ds("normal").ds("GDS").de("CUR").getContent());
                    
                    tsc.ds("AVR").de("NBR")
                        .tryToSetContent(tscDoc.ds("normal").ds("AVR").de("NBR").getContent());
                    tsc.ds("AVR").de("MIN")
                        .tryToSetContent(tscDoc.ds("normal").ds("AVR").de("MIN").getContent());
                    tsc.ds("AVR").de("MAX")
                        .tryToSetContent(tscDoc.ds("normal").ds("AVR").de("MAX").getContent());
                    // The field names differ only in this block: AVR.AVR is filled from the
                    // source's MNT and AVR.UNI from UNT.
                    tsc.ds("AVR").de("AVR")
                        .tryToSetContent(tscDoc.ds("normal").ds("AVR").de("MNT").getContent());
                    tsc.ds("AVR").de("UNI")
                        .tryToSetContent(tscDoc.ds("normal").ds("AVR").de("UNT").getContent());   
                 }
            }
        }else{
            // Reached when the call raised an exception or returned no result. Here the rule only
            // shows a dialog: it sets no rule error and does not consume the event.
            KOptionPane.showMessageDialog(
                DesktopMain.sharedInstance(),
                   lng("Error (Rule "+this.getClass().getName())+")"
                   +lng("Please contact your system administrator"),
                   lng("ERROR"),
                   JOptionPane.ERROR_MESSAGE
             );
        } 
    }
    
    /**
     * Builds the localized message for the given key from the un.asyval message set.
     */
    private static String lng(String property){
        return IntlObj.createMessage( "un.asyval", property );
    }
}
