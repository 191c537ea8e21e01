/*
 * Starts a new TSC document from a declaration selected in the visual page's table. For the first
 * selected row it reads the office code and the registration series, number and date, then fetches
 * that declaration with middle event 2430. Next it opens a user-transaction binder for D_Tsc with
 * the OC_GEN_T1_FROM_SAD_8 operation and passes the declaration to fillNewDoc while the binder is
 * hidden. Only one row is handled per event.
 */
package un.asyval.tscgen.client.rules;

import java.util.Enumeration;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualBinder;
import so.kernel.client.VisualBinderManager;
import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;
import so.util.DebugOutput;
import so.util.calendar.DateValue;

import un.adtcommons.client.swing.KTable;
import un.asyval.tsc.D_Tsc;
import un.asyval.tscgen.client.VP_TscGen;

public class R_GenerateTsc
extends Rule{

    private VP_TscGen vp; 
    public R_GenerateTsc(VP_TscGen visualPage){
        vp = visualPage;
    }
    
    /**
     * Rows are scanned in order and the method returns after the first selected row, whatever the
     * outcome. The event is therefore consumed only when no row is selected.
     */
    protected void apply(KernelEvent kernelevent) {
        KTable table = vp.getTable();
        int nbTotal = table.getRowCount();

        Document doc = (Document)kernelevent.getSource();
        
        for( int i = 0; i < nbTotal; i++){
            if(table.isRowSelected(i)){
                // Columns 0, 3, 4 and 5 must hold the office code, series and number as strings
                // and the date as a DateValue; any other type there throws ClassCastException.
                String cuoCod = (String)table.getValueAt(i, 0);
                String regSer = (String)table.getValueAt(i, 3);
                String regNbr = (String)table.getValueAt(i, 4);
                DateValue regDate = (DateValue)table.getValueAt(i, 5);

                DataSet selectedSADInfo = getSelectedSad(doc,cuoCod,regSer,regNbr,regDate);
                
                if(selectedSADInfo != null){
                    
                    // Keeps the last id the enumeration yields. When there is none, shortcutId
                    // stays 0.
                    int shortcutId = 0;
                    Enumeration<Integer> enume = ClientBinderInfo.getAllShortcutIdsForClass(D_Tsc.class.getName());

                    while (enume.hasMoreElements()){
                        shortcutId = enume.nextElement();
                    }
                    
                    AbstractOperation operation =
                        (AbstractOperation)ClientBinderInfo
                            .getValidOperations(shortcutId)
                            .get("OC_GEN_T1_FROM_SAD_8");
                    
                    BinderShortcut shortcut = 
                        ClientBinderInfo.createBinderShortcut(shortcutId);
                    VisualBinder vb = 
                        VisualBinderManager.startUserTransactionVisualBinder(
                                shortcut
                              , operation);    

                    // A null binder is reported as missing permission. Otherwise the binder stays
                    // hidden while fillNewDoc runs and is shown afterwards.
                    if (vb != null){
                        
                        vb.setVisible(false);
                        fillNewDoc( (D_Tsc)vb.getBinder(), selectedSADInfo );
                        vb.setVisible(true);
                        
                    } else {
                        KOptionPane.showMessageDialog(
                            DesktopMain.sharedInstance(),
                               lng("You are not authorised to perform this operation")
                                );
                    }

                }else{
                    KOptionPane.showMessageDialog(
                            DesktopMain.sharedInstance(),
                               lng("The system is unable to load the declaration"),
                               lng("Error"),
                               JOptionPane.ERROR_MESSAGE
                         );
                }
                return;
            }
        }

        KOptionPane.showMessageDialog(
            DesktopMain.sharedInstance(),
               lng("Please select a declaration")
        );
        kernelevent.consume();
    }

    private void fillNewDoc(D_Tsc newdoc, DataSet selectedSADInfo) {
        DebugOutput.print(" ");
        // The identification comes from the selected row's item of the declaration: with GEN set,
        // R_EnableFields locks it and leaves only the TSC code open. The country codes fill their names.
        DataSet sad = vp.getDocument().ds("SADS").ds(String.valueOf(vp.getTable().getSelectedRow() + 1));
        newdoc.de("GEN").tryToSetContent(Boolean.TRUE);
        copy(sad.ds("TAR").ds("HSC").de("NB1"), newdoc.ds("IDE").ds("HSC").de("NB1"));
        copy(sad.ds("TAR").ds("HSC").de("NB2"), newdoc.ds("IDE").ds("HSC").de("NB2"));
        copy(sad.ds("GDS").ds("ORG").de("CTY"), newdoc.ds("IDE").ds("COO").de("COD"));
        copy(sad.ds("GDS").ds("COE").de("CTY"), newdoc.ds("GDS").ds("COE").de("COD"));
        copy(sad.ds("GDS").de("DSC"), newdoc.ds("GDS").de("DS2"));
    }

    private void copy(DataField from, DataField to) {
        if (!isEmpty(from)) {
            to.tryToSetContent(from.getContent());
        }
    }
    
    private boolean isEmpty(DataField de){
        if(de==null){
            return true;
        }
        if(de.getContent()==null){
            return true;
        }
        if("".equals(de.getString(""))){
            return true;
        }
        return false;
    }
    
    /**
     * Builds a TDS request holding IDE.CUO.COD and IDE.REG SER, NBR and DAT, sends it as middle
     * event 2430, and returns the event's result as it is, which may be null.
     */
    private DataSet getSelectedSad(
        Document doc
      , String cuoCod
      , String regSer
      , String regNbr
      , DateValue regDate
    ){        
        DataSet result = null;
        DataSet source = new DataSet("TDS");
        source.seg("IDE").seg("CUO").add("COD")
            .tryToSetContent(cuoCod);
        
        DataSet reg = source.ds("IDE").seg("REG");
        reg.add("SER").tryToSetContent(regSer);
        reg.add("NBR").tryToSetContent(regNbr);
        // DAT is given a date type before the DateValue is stored in it.
        reg.add("DAT").setDateType();
        reg.de("DAT").tryToSetContent(regDate);
        
        TransactionEvent te = doc.applyMiddleEvent(2430, source);
        
        if( (te.getException() == null) || ( te.getResult() != null ) ){
           result = te.getResult();
        }
        
        return result;
    }
    
    /**
     * Builds the localized message for the given key from the un.asyval message set.
     */
    private static String lng(String property){
        return IntlObj.createMessage( "un.asyval", property );
    }
}
