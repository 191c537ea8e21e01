/*
 * Page of the post clearance value list. The criteria are bound to CUO, DEC, REG.DAT and TAR.HSC,
 * the calculated values to CAL, and two tables to the SADS declarations and the TSCS list.
 * R_GenerateTsc reads the selected declaration from getTable() by fixed index: column 0 office,
 * 3 series, 4 number and 5 date, so colHeaderSad, colDOMMapperSad, the widths and the facets must
 * keep that order. The commodity code opens the R_FindHsc finder (event 130).
 */
package un.asyval.tscgen.client;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetBigDecimal;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.asyval.tscgen.D_TscGen;
import un.asyval.tscgen.client.rules.R_FindHsc;
import un.kernel.core.client.format.BigDecimalFormat;

/**
 * Built in two steps: initVisualControls places labels, fields, borders and the two scrolled
 * tables, then initFacets binds each field to its element and attaches the table facets.
 * initTableFacets calls methods on table and tscTable, so the tables made by initTables must
 * already exist. initRules disables CAL and attaches the commodity code finder.
 */
public class VP_TscGen extends AWVisualTemplate {
  private static final long serialVersionUID = 1L;

  // criteria
  private transient ElfField Fld_cuoCod = elfFieldPool.getKTextField();
  /**
   * Fields are taken from elfFieldPool as the panel is built; transient keeps them out of the
   * panel's Java serialization.
   */
  private transient ElfField Fld_cuoNam = elfFieldPool.getKTextField();
  private transient ElfField Fld_decCod = elfFieldPool.getKTextField();
  private transient ElfField fdt_from   = elfFieldPool.getKPopupBox();
  private transient ElfField fdt_to     = elfFieldPool.getKPopupBox();
  private transient ElfField Fld_33a    = elfFieldPool.getKTextField();  // TAR.HSC.NB1
  private transient ElfField Fld_33b    = elfFieldPool.getKTextField();  // TAR.HSC.NB2
  private transient ElfField Fld_org    = elfFieldPool.getKTextField();
  private transient ElfField Fld_exp    = elfFieldPool.getKTextField();

  // calculated values
  private transient ElfField Fld_nbrValue = elfFieldPool.getKTextField();
  private transient ElfField Fld_minValue = elfFieldPool.getKTextField();
  private transient ElfField Fld_maxValue = elfFieldPool.getKTextField();
  private transient ElfField Fld_avgValue = elfFieldPool.getKTextField();
  private transient ElfField Fld_avgUnit  = elfFieldPool.getKTextField();

  /**
   * Created by initTables and null until then.
   */
  private transient KTable table;
  private transient KTable tscTable;

  /** The declarations table, read by R_GenerateTsc. */
  public KTable getTable() {
    return table;
  }

  public KTable getTscTable() {
    return tscTable;
  }

  /**
   * Header, width, path and cell-facet arrays are matched by position: column i takes
   * colHeaderSad[i], table_columnsSad[i], colDOMMapperSad[i] and sadFacets[i]. All four have eight
   * entries and must change together. lng runs here in a static initializer, so these messages are
   * built when the class loads.
   */
  private static final transient String[] colHeaderSad = new String[] { lng("Office"), lng("Declarant"), lng("Item"),
      lng("Series"), lng("Number"), lng("Date"), lng("Description of goods"), lng("Statistical value") };

  /**
   * One width per column, in the same order, e.g. 370 for the goods description at index 6.
   */
  private int[] table_columnsSad = { 60, 110, 40, 50, 80, 90, 370, 150 };

  /**
   * Paths are relative to a DS_TscGenDecl row; TAR.STV at index 7 is the only numeric column and
   * meets the VisualFacetBigDecimal at index 7 of sadFacets.
   */
  private static final transient String[] colDOMMapperSad = new String[] { "IDE.CUO.COD",
                                                                          "IDE.DEC.COD",
                                                                          "IDE.REG.ITM",
                                                                          "IDE.REG.SER",
                                                                          "IDE.REG.NBR",
                                                                          "IDE.REG.DAT",
                                                                          "GDS.DSC",
                                                                          "TAR.STV" };

  /**
   * Twelve columns; the last, DID, has width 0 in table_columnsTsc, so each row carries the TSC
   * instance id beside the visible columns.
   */
  private static final transient String[] colHeaderTsc = new String[] { lng("Comm. code"), lng("Prec. #2"), lng("T.S.C."),
      lng("Origin"), lng("Brand"), lng("Commercial description"), lng("Number"), lng("Lowest value"),
      lng("Highest value"), lng("Average"), lng("Supp. unit"), "DID" };

  private int[] table_columnsTsc = { 90, 60, 50, 50, 120, 200, 60, 80, 80, 80, 80, 0 };

  /**
   * AVR.MIN, MAX and AVR at indexes 7 to 9 meet the three VisualFacetBigDecimal entries of
   * tscFacets; AVR.NBR at 6 and AVR.UNI at 10 use text facets.
   */
  private static final transient String[] colDOMMapperTsc = new String[] { "IDE.HSC.NB1",
                                                                          "IDE.HSC.NB2",
                                                                          "IDE.HSC.NB5",
                                                                          "IDE.COO.COD",
                                                                          "GDS.BRD",
                                                                          "GDS.DS2",
                                                                          "AVR.NBR",
                                                                          "AVR.MIN",
                                                                          "AVR.MAX",
                                                                          "AVR.AVR",
                                                                          "AVR.UNI",
                                                                          "DID" };

  public VP_TscGen() {
    super("asybrk.SAD", 1000, 700);
    initVisualControlsI18n();
  }

  /**
   * Positions are absolute (x, y, width, height): criteria 40 to 155, calculated values 165 to
   * 230, declarations 240 to 490, TSC list 500 to 690. The tables from initTables fall inside the
   * last two borders, e.g. the declarations pane runs from 260 to 480.
   */
  public void initVisualControls() {
    addTitleStripeAndFlag(0, 0, 1011, 24, lng("Post clearance value list"));

    addTitledBorder(10, 40, 990, 115, lng("Search criteria"));
    add(30, 60, 150, 20, lng("Customs office"));
    add(30, 80, 60, 20, Fld_cuoCod, lng("Customs office code"));
    add(95, 80, 200, 20, Fld_cuoNam, lng("Customs office name"));
    add(320, 60, 150, 20, lng("Declarant"));
    add(320, 80, 120, 20, Fld_decCod, lng("Declarant code"));
    add(470, 60, 150, 20, lng("Reg. Date - From"));
    add(470, 80, 100, 20, fdt_from, lng("Reg. Date - From"));
    add(590, 60, 40, 20, lng("To"));
    add(590, 80, 100, 20, fdt_to, lng("Reg. Date - To"));
    add(30, 105, 150, 20, lng("Commodity code"));
    add(30, 125, 100, 20, Fld_33a, lng("Commodity code"));
    add(135, 125, 40, 20, Fld_33b, lng("Commodity code (national precision # 2"));
    add(320, 105, 150, 20, lng("Country of origin"));
    add(320, 125, 40, 20, Fld_org, lng("Country of origin"));
    add(470, 105, 150, 20, lng("Country of export"));
    add(470, 125, 40, 20, Fld_exp, lng("Country of export"));

    addTitledBorder(10, 165, 990, 65, lng("Calculated values"));
    add(30, 180, 150, 20, lng("Calculated on"));
    add(30, 200, 80, 20, Fld_nbrValue, lng("Calculated on"));
    add(200, 180, 150, 20, lng("Lowest value"));
    add(200, 200, 120, 20, Fld_minValue, lng("Lowest value"));
    add(370, 180, 150, 20, lng("Highest value"));
    add(370, 200, 120, 20, Fld_maxValue, lng("Highest value"));
    add(540, 180, 150, 20, lng("Average"));
    add(540, 200, 120, 20, Fld_avgValue, lng("Average value"));
    add(710, 180, 150, 20, lng("Supp. unit"));
    add(710, 200, 200, 20, Fld_avgUnit, lng("Supp. unit"));

    addTitledBorder(10, 240, 990, 250, lng("List of declarations"));
    addTitledBorder(10, 500, 990, 190, lng("Tariff specification list"));

    // Runs last, after the borders, and creates the tables that initTableFacets later configures.
    initTables();
  }

  public void initFacets() {
    D_TscGen doc = (D_TscGen) getDocument();

    addFacetText(Fld_cuoCod, doc.ds("CUO").de("COD"), "UX10");
    addFacetText(Fld_cuoNam, doc.ds("CUO").de("NAM"), "UX50");
    addFacetText(Fld_decCod, doc.ds("DEC").de("COD"), "UX17");
    addFacetDate(fdt_from, doc.ds("REG").ds("DAT").de("BEG"), "Date");
    addFacetDate(fdt_to, doc.ds("REG").ds("DAT").de("END"), "Date");
    addFacetText(Fld_33a, doc.ds("TAR").ds("HSC").de("NB1"), "HS_Code");
    addFacetText(Fld_33b, doc.ds("TAR").ds("HSC").de("NB2"), "N3");
    addFacetText(Fld_org, doc.ds("TAR").ds("HSC").de("ORG"), "UX4");
    addFacetText(Fld_exp, doc.ds("TAR").ds("HSC").de("EXP"), "UX4");

    // MIN, MAX and AVR take numeric facets so CAL holds numbers there; NBR and UNI stay text
    // facets.
    addFacetText(Fld_nbrValue, ds("CAL").de("NBR"), "N4");
    addFacetNumeric(Fld_minValue, ds("CAL").de("MIN"), "NMU");
    addFacetNumeric(Fld_maxValue, ds("CAL").de("MAX"), "NMU");
    addFacetNumeric(Fld_avgValue, ds("CAL").de("AVR"), "NMU");
    addFacetText(Fld_avgUnit, ds("CAL").de("UNI"), "UX50");

    // Table facets are attached after the field facets, once the document is available through
    // getDocument().
    initTableFacets();
  }

  /**
   * Both KTables receive this pair of row colors.
   */
  private Color evenColor = new Color(237, 243, 254);
  private Color oddColor = new Color(204, 200, 250);

  /**
   * Each table is created only while its field is null, so a second call adds no further table or
   * scroll pane.
   */
  private void initTables() {
    if (table == null) {
      table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
      JScrollPane sp = new JScrollPane(table);
      add(30, 260, 950, 220, sp);
    }
    if (tscTable == null) {
      tscTable = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
      JScrollPane sp = new JScrollPane(tscTable);
      add(30, 520, 950, 160, sp);
    }
  }

  private void initTableFacets() {
    D_TscGen doc = (D_TscGen) getDocument();
    // A single format instance is shared by every BigDecimal cell facet of both tables.
    BigDecimalFormat nbrFormat = new BigDecimalFormat("#,##0.00");

    // Each cell facet is built on the SADS list itself, cast to SubDataSet, rather than on a
    // single row.
    SubDataSet decl = (SubDataSet) doc.ds("SADS");
    VisualFacet[] sadFacets = new VisualFacet[] {
        new VisualFacetJTextField(decl, new JTextField()),
        new VisualFacetJTextField(decl, new JTextField()),
        new VisualFacetJTextField(decl, new JTextField()),
        new VisualFacetJTextField(decl, new JTextField()),
        new VisualFacetJTextField(decl, new JTextField()),
        new VisualFacetJTextField(decl, new JTextField()),
        new VisualFacetJTextField(decl, new JTextField()),
        new VisualFacetBigDecimal(decl, new JTextField(), nbrFormat) };
    // Headers, paths and cell facets go in together and are matched by index; the table facet is
    // registered like the field facets.
    addVisualFacet(new VisualFacetJTableSDS(new DataField("SADS", ds("SADS")), table, colHeaderSad, colDOMMapperSad,
        sadFacets, false, true));
    // Applies the column widths from table_columnsSad to the declarations table.
    table.customizeTable(table_columnsSad, null);
    // R_GenerateTsc starts the TSC from the first selected declaration
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Same pattern for the stored TSCs: twelve cell facets for twelve columns.
    SubDataSet tscs = (SubDataSet) doc.ds("TSCS");
    VisualFacet[] tscFacets = new VisualFacet[] {
        new VisualFacetJTextField(tscs, new JTextField()),
        new VisualFacetJTextField(tscs, new JTextField()),
        new VisualFacetJTextField(tscs, new JTextField()),
        new VisualFacetJTextField(tscs, new JTextField()),
        new VisualFacetJTextField(tscs, new JTextField()),
        new VisualFacetJTextField(tscs, new JTextField()),
        new VisualFacetJTextField(tscs, new JTextField()),
        new VisualFacetBigDecimal(tscs, new JTextField(), nbrFormat),
        new VisualFacetBigDecimal(tscs, new JTextField(), nbrFormat),
        new VisualFacetBigDecimal(tscs, new JTextField(), nbrFormat),
        new VisualFacetJTextField(tscs, new JTextField()),
        new VisualFacetJTextField(tscs, new JTextField()) };
    addVisualFacet(new VisualFacetJTableSDS(new DataField("TSCS", ds("TSCS")), tscTable, colHeaderTsc, colDOMMapperTsc,
        tscFacets, false, true));
    tscTable.customizeTable(table_columnsTsc, null);
    // Single selection, as on the declarations table.
    tscTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * The calculated values are shown only; the commodity code opens the finder of R_FindHsc.
   */
  public void initRules() {
    Document doc = getDocument();
    doc.ds("CAL").setEnabled(false);
    // Only NB1 gets the finder; the rule is given the TAR dataset and this page, and it runs on
    // event 130.
    addRule(doc.ds("TAR").ds("HSC").de("NB1"), new R_FindHsc(doc.ds("TAR"), this), 130);
  }

  /**
   * Static because the static header arrays call it at class load; every message is looked up
   * under "un.asyval".
   */
  private static String lng(String str) {
    return IntlObj.createMessage("un.asyval", str);
  }
}
