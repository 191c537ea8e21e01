package un.asyval.tsc.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Data;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_Export;
import so.kernel.core.client.rules.KR_Import;

import un.asyval.tsc.D_Tsc;
import un.asyval.tsc.client.rules.R_AddFile;
import un.asyval.tsc.client.rules.R_AfterXMLImportMng;
import un.asyval.tsc.client.rules.R_ChangeFacets;
import un.asyval.tsc.client.rules.R_ChkFormula;
import un.asyval.tsc.client.rules.R_EnableFields;
import un.asyval.tsc.client.rules.R_EndOfTransaction;
import un.asyval.tsc.client.rules.R_FillSADModel;
import un.asyval.tsc.client.rules.R_GetFldDetails;
import un.asyval.tsc.client.rules.R_InitFldDetails;
import un.kernel.core.rules.KR_HTConnectorFactory;


/**
 * Class that handles the business and document model business logic definition of the document.<br>
 * It contains the <code>initRules</code> methods that hold the rules definition for the document
 */
public class DC_Tsc extends ClientDocument {

  void initRules(D_Tsc doc) {

    // Rules to manage importations (GUI and from test case files)
    doc.addRule( new R_AfterXMLImportMng(doc),2038 );
    // Rule that loads the necessary data structure for XMLImport
    doc.addRule(new KR_Import(doc, 2038),2038 );

    // Rule for XML export
    doc.addRule( new KR_Export(doc, 2039), 2039);
  }
  
  void initRules(D_Tsc doc, VD_Tsc vd) {
    // Generator and deployer of SAD model
    doc.addRule( new R_FillSADModel(doc, vd), 2040);

    doc.addRule( new R_AddFile(doc, vd), 7064);
    
    doc.addRule( new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
    
    doc.addRule( new R_InitFldDetails(doc, vd), KernelEventConstants.GUI_DOCUMENT_INIT);
    // after KR_Import (registered first): the Overview pane shows the imported details text
    doc.addRule( new R_InitFldDetails(doc, vd), 2038);
    doc.addRule( new R_EnableFields(doc, vd), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
    doc.addRule( new R_GetFldDetails(doc, vd),KernelEventConstants.DOCUMENT_VERIFY);
    //------------------------------------------------------------------------
    // Facets management defined in R_ChangeFacets class. Executed when the 
    // GDS currency changes and when the page gains focus
    //------------------------------------------------------------------------
    doc.ds("GDS").de("CUR").addRule( new R_ChangeFacets(doc, vd), KernelEventConstants.DATA_VERIFY);
    doc.addRule( new R_ChangeFacets(doc, vd), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);

    // Reference data rules and connector
    define_ReferenceDataRules(doc,vd,false);

 }
  
  /**
   * Define the reference data rules (country code/name lookups) and the
   * formula check rule.
   */
  public static void define_ReferenceDataRules(D_Tsc doc, VD_Tsc vd, boolean lng_chg){
    
    Rule rule;

    String cty_tab = "UN_CTY_TAB";
    //------------------------------------------------------------------------
    // IDE fields of SAD document
    //------------------------------------------------------------------------
    // Country name from country code
    Data DIF[] = {doc.ds("IDE").ds("COO").de("NAM")};
    String DIC[] = { "CTY_DSC"};
    rule = KR_HTConnectorFactory.getHTConnectorRule(
        doc,             // Document
        cty_tab,         // Table name 
        0,               // Return column : 0 fields per non-zero elements in DIC
        "CTY_COD",       // Key column
        DIF,             // Index fields : field to be filled in
        DIC);            // Fields
    doc.ds("IDE").ds("COO").de("COD").addRule(rule, KernelEventConstants.DATA_VERIFY);

    // Country code from country name
    DIF = new Data[]{doc.ds("IDE").ds("COO").de("COD")};
    DIC = new String[]{ "CTY_COD"};
    rule = KR_HTConnectorFactory.getHTConnectorRule(
        doc,             // Document
        cty_tab,         // Table name 
        0,               // Column's position number: 0 fields per non-zero elements in DIC
        "CTY_DSC",       // Key column
        DIF,             // Data Call to be filled in
        DIC);            // Fields title
    doc.ds("IDE").ds("COO").de("NAM").addRule(rule, KernelEventConstants.DATA_VERIFY);
    
    //------------------------------------------------------------------------
    // GDS fields of SAD document
    //------------------------------------------------------------------------
    // Country name from country code
    DIF = new Data[]{doc.ds("GDS").ds("COE").de("NAM")};
    DIC = new String[]{ "CTY_DSC"};
    rule = KR_HTConnectorFactory.getHTConnectorRule(
        doc,             // Document
        cty_tab,         // Table name 
        0,               // Return column : 0 fields per non-zero elements in DIC
        "CTY_COD",       // Key column
        DIF,             // Index fields : field to be filled in
        DIC);            // Fields
    doc.ds("GDS").ds("COE").de("COD").addRule( rule, KernelEventConstants.DATA_VERIFY);

    // Country code from country name
    DIF = new Data[]{doc.ds("GDS").ds("COE").de("COD")};
    DIC = new String[]{ "CTY_COD"};
    rule = KR_HTConnectorFactory.getHTConnectorRule(
        doc,             // Document
        cty_tab,         // Table name 
        0,               // Return column : 0 fields per non-zero elements in DIC
        "CTY_DSC",       // Key column
        DIF,             // Index fields : field to be filled in
        DIC);            // Fields
    doc.ds("GDS").ds("COE").de("NAM").addRule( rule, KernelEventConstants.DATA_VERIFY);
    
    doc.ds("GDS").ds("FOR").de("COD").addRule( new R_ChkFormula(), KernelEventConstants.DATA_VERIFY);    

  }
  

}
