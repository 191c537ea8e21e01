/*
 * Runs a TSC search and loads the results into the TSCS list. It first empties the list, verifies
 * the document, and clears the detail fields and the page icon. It then sends a set filled from
 * "normal" as middle event 2429. A failed or null result shows an error dialog. An empty result,
 * or one carrying an Err_flg field, marks every criteria field with an error. Otherwise, each
 * returned document becomes a new TSCS entry, and the table's column set is chosen by which
 * criteria are filled.
 */
package un.asyval.tscsearch.client.rules;

import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.asyval.tscsearch.DS_TscList;
import un.asyval.tscsearch.D_TscSearch;
import un.asyval.tscsearch.client.VD_TscSearch;
import un.asyval.tscsearch.client.VP_TscSearch;

/**
 * TSC search : Retrieve TSC documents from the server then fill the TscList datasets.
 *
 */
public class R_FillTSCModel extends Rule {

    private D_TscSearch doc;

    private VD_TscSearch vd;

    /**
     * Constructor.
     *
     * @param doc
     *            doc
     * @param vd
     *            vd
     */
    public R_FillTSCModel(D_TscSearch doc, VD_TscSearch vd) {
        this.doc = doc;
        this.vd = vd;
    }

    /**
     * Apply
     *
     * @param kernelevent KernelEvent
     */
    protected void apply(KernelEvent kernelevent) {

        // This uses the event's source document rather than the doc field.
        Document doc = (Document) kernelevent.getSource();

        DataSet normal = doc.getNormal();

        // The cast requires TSCS to be a numbered subset; its entries are indexed from 1.
        KNumberedSubDataSet tsc_sds = (KNumberedSubDataSet) doc.ds("TSCS");

        // nettoyage liste TSC
        for (int i = tsc_sds.countDocuments(); i > 0; i--) {
            // Deleting from the highest index down to 1 avoids shifting the entries still to be
            // deleted; three entries are removed as 3, 2, 1.
            tsc_sds.deleteDocument(i);
        }

        // Verification pre-conditions
        if (!doc.documentVerify()) {
            // When verification fails, the list is left empty, the details keep their old values
            // and no request is sent.
            if (!kernelevent.isConsumed()) {
                kernelevent.consume();
            }
            return;
        }

        // Reset details
        normal.ds("DET").de("NB1").tryToSetContentNull();
        normal.ds("DET").de("NB2").tryToSetContentNull();
        normal.ds("DET").de("NB5").tryToSetContentNull();

        normal.ds("DET").de("ORG").tryToSetContentNull();
        normal.ds("DET").de("BRD").tryToSetContentNull();
        normal.ds("DET").de("DSC").tryToSetContentNull();
        normal.ds("DET").de("MIN").tryToSetContentNull();
        normal.ds("DET").de("MAX").tryToSetContentNull();
        normal.ds("DET").de("AVR").tryToSetContentNull();

        // IMG is cleared together with the label icon below, so no earlier image stays on screen.
        normal.ds("DET").de("IMG").tryToSetContentNull();

        VisualPage pg = vd.getSelectedForm().getSelectedPage();

        // The icon is reset only when the selected page is the search page.
        if (pg instanceof VP_TscSearch) {
            ((VP_TscSearch) pg).getLabIcon().setIcon(null);
        }


        // Making transaction
        DataSet source = new DataSet();
        
        // The request carries a fresh DataSet filled from normal by copyFrom, not the normal set
        // object itself.
        source.copyFrom(doc.ds("normal"));
        
        // The result is read right after this call returns, from the returned TransactionEvent.
        TransactionEvent te = doc.applyMiddleEvent(2429, source);


        // Either an exception or a null result counts as failure, and the list stays empty.
        if ((te.getException() != null) || (te.getResult() == null)) {

            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                    lng("Error (Rule " + this.getClass().getName()) + ")" + lng(
                            "Please contact your system administrator"),
                    lng("ERROR"), JOptionPane.ERROR_MESSAGE);

        } else {
            // Files in result ?
            List tscs = (List) te.getResult().de("TSCS").getContent();

            // The TSCS content of the result is cast to a List and must be non-null here.
            if (tscs.isEmpty()) {

                // no tsc found, error to set
                setError(
                        getList(new MessageDestination[] {
                                normal.ds("COM").ds("HSC").de("NB1"),
                                normal.ds("COM").ds("HSC").de("NB2"),
                                normal.ds("COM").ds("HSC").de("NB5"),
                                normal.ds("CRI").de("ORG"),
                                normal.ds("CRI").de("EXP"),
                                normal.ds("CRI").de("BRD"),
                                normal.ds("CRI").de("DSC")
                        }), "No TSCs found for the given criteria", KernelEventConstants.DATA_VERIFY);
                // The error window is opened so the user sees the no-result message attached to
                // the criteria fields.
                doc.setErrorWindowVisible(true);
            } else {
                // TSCs found, loading to the list

                if (te.getResult().de("Err_flg") != null) {
                    // Only the presence of Err_flg is tested; its content becomes the message, and
                    // no rows are loaded even though results exist.
                    setError(getList(new MessageDestination[] {
                            normal.ds("COM").ds("HSC").de("NB1"),
                            normal.ds("COM").ds("HSC").de("NB2"),
                            normal.ds("COM").ds("HSC").de("NB5"),
                            normal.ds("CRI").de("ORG"),
                            normal.ds("CRI").de("EXP"),
                            normal.ds("CRI").de("BRD"),
                            normal.ds("CRI").de("DSC")
                    }), te.getResult().de("Err_flg").getContentString(), KernelEventConstants.DATA_VERIFY);
                    doc.setErrorWindowVisible(true);

                } else {

                    Iterator it = tscs.iterator();

                    while (it.hasNext()) {

                        DataSet tscDoc = (DataSet) it.next();

                        // Asking for index count+1 appends the next entry, so after the clear the
                        // first result goes to 1, the next to 2, and so on.
                        final DS_TscList tsc = (DS_TscList) tsc_sds.at(tsc_sds.countDocuments() + 1);
                        // DID comes from the result's keys.instanceId, while the other columns
                        // come from its normal subtree.
                        tsc.de("DID").tryToSetContent(tscDoc.ds("keys").de("instanceId").getContent());
                        tsc.ds("IDE").ds("HSC").de("NB1").tryToSetContent(
                                tscDoc.ds("normal").ds("IDE").ds("HSC").de(
                                        "NB1").getContent());
                        tsc.ds("IDE").ds("HSC").de("NB2").tryToSetContent(
                                tscDoc.ds("normal").ds("IDE").ds("HSC").de(
                                        "NB2").getContent());
                        tsc.ds("IDE").ds("HSC").de("NB5").tryToSetContent(
                                tscDoc.ds("normal").ds("IDE").ds("HSC").de(
                                        "NB5").getContent());
                        tsc.ds("IDE").ds("COO").de("COD").tryToSetContent(
                                tscDoc.ds("normal").ds("IDE").ds("COO").de(
                                        "COD").getContent());
                        tsc.ds("GDS").ds("COE").de("COD").tryToSetContent(
                                tscDoc.ds("normal").ds("GDS").ds("COE").de(
                                        "COD").getContent());
                        tsc.ds("GDS").de("DS2").tryToSetContent(
                                tscDoc.ds("normal").ds("GDS").de("DS2").getContent());
                        tsc.ds("GDS").de("BRD").tryToSetContent(
                                tscDoc.ds("normal").ds("GDS").de("BRD").getContent());

                        // Get image TSC
                        tsc.de("IMG").tryToSetContent(
                                tscDoc.ds("normal").de("IMG").getContent());
                    }

                    VP_TscSearch vp = (VP_TscSearch) vd.getSelectedForm().getSelectedPage();

                    // redefine table columns when HS codes and both countries are informed
                    if ((!doc.ds("COM").ds("HSC").de("NB1").getString("").equals(
                            "")) && (!doc.ds("COM").ds("HSC").de("NB2").getString(
                            "").equals(""))
                            && (!doc.ds("CRI").de("ORG").getString("").equals("")) && (!doc.ds(
                            "CRI").de("EXP").getString("").equals(""))) {

                        vp.getTscTable().customizeTable(vp.getTable_columnsTscSpec(), null);
                    } else {

                        vp.getTscTable().customizeTable(vp.getTable_columnsTsc(), null);
                    }
                }
            }
        }
    }
    
    /**
     * Translation for TSC.
     * 
     * @param property des parametres
     * @return String
     */
    private static String lng(String property) {
        // The message is looked up in the "un.asyval" bundle, using the English text as the key.
        return IntlObj.createMessage("un.asyval", property);
    }
}
