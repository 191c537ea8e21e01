/*
 * Search page of the product finder. Criteria fields are bound to COM.HSC and CRI, and a result
 * table is bound to the TSCS sub-dataset. Selecting a row copies its brand, description, code and
 * image into DET, SEL and the icon label. Double-clicking a row either fills the criteria and
 * fires event 2430 when the SAD flag is true, or opens that row in D_Tsc in View mode. The table
 * columns are read by fixed index, so colHeaderTsc, colDOMMapperTsc, the width arrays and the
 * facet array must keep the same nine-column order.
 */
package un.asyval.tscsearch.client;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.events.StartOperationEvent;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.asyval.tscsearch.D_TscSearch;
import un.asyval.tsc.client.rules.R_OpenTar;

public class VP_TscSearch extends AWVisualTemplate {
  private static final long serialVersionUID = 1L;

  /**
   * Shows the image bytes from column 8 of the selected row; displayDetail sets or clears it.
   */
  private JLabel labIcon = new JLabel();

  public JLabel getLabIcon() {
    return labIcon;
  }

  // fields
  private transient ElfField fdt_from   = elfFieldPool.getKPopupBox();
  private transient ElfField fdt_to     = elfFieldPool.getKPopupBox();

  /**
   * Search criteria: three commodity code parts, origin, export, brand and product keywords;
   * initFacets binds each to the document.
   */
  private transient ElfField Fld_33a = elfFieldPool.getKTextField();
  private transient ElfField Fld_33b = elfFieldPool.getKTextField();
  private transient ElfField Fld_33e = elfFieldPool.getKTextField();
  private transient ElfField Fld_org = elfFieldPool.getKTextField();
  private transient ElfField Fld_exp = elfFieldPool.getKTextField();
  private transient ElfField Fld_brd = elfFieldPool.getKTextField();
  private transient ElfField Fld_dsc = elfFieldPool.getKTextField();

  /**
   * Read back the brand and description that displayDetail writes into DET for the selected row.
   */
  private transient ElfField Fld_gdsDs1_det = elfFieldPool.getElfField();
  private transient ElfField Fld_gdsBrd_det = elfFieldPool.getElfField();

  private transient KTable tscTable;

  public KTable getTscTable() {
    return tscTable;
  }

  /**
   * Column titles by index: 0 code, 1 precision 2, 2 T.S.C., 3 origin, 4 export, 5 brand, 6
   * description, 7 DID, 8 IMG; the listeners read values at these indexes.
   */
  private static final transient String[] colHeaderTsc = new String[] { lng("Comm. code"),lng("Prec. #2"), lng("T.S.C."), lng("Origin"),    lng("Export"),  lng("Brand"  ), lng("Commercial description"), "DID",
                                                                   "IMG" };

  /**
   * Widths in column order; the zero widths keep DID and IMG out of sight while their values stay
   * readable through getValueAt.
   */
  private int[] table_columnsTsc      = { 100,                          70,                   50,            70,               70,                182,                        220,          0,0 };
  /**
   * Alternative width set, exposed only through its getter; it shows just the T.S.C., brand and
   * description columns.
   */
  private int[] table_columnsTscSpec =  { 0,                           0,                    50,            0,                0,                 300,                        412,          0,0  };

  public int[] getTable_columnsTsc() {
    return table_columnsTsc;
  }

  public int[] getTable_columnsTscSpec() {
    return table_columnsTscSpec;
  }

  /**
   * Data paths in the same order as colHeaderTsc, so column i of the table shows element i of each
   * TSCS row.
   */
  private static final transient String[] colDOMMapperTsc = new String[] { "IDE.HSC.NB1",
                                                                        "IDE.HSC.NB2",
                                                                        "IDE.HSC.NB5",
                                                                        "IDE.COO.COD",
                                                                        "GDS.COE.COD",
                                                                        "GDS.BRD",
                                                                        "GDS.DS2",
                                                                        "DID",
                                                                        "IMG" };

  public VP_TscSearch() {
    // Opens the page at 820 by 650; the layout coordinates in initVisualControls fit inside these
    // bounds.
    super("asybrk.SAD", 820, 650);
    initVisualControlsI18n();
  }

  public void initVisualControls() {
    addTitleStripeAndFlag(0, 0, 820, 25, lng("Product finder"));

    addTitledBorder(10, 60, 800, 140, lng("Search criteria"));
    add(20, 85, 185, 20, lng("Commodity code"));
    add(20, 105, 100, 20, Fld_33a, lng("Commodity code"));//label y+20
    add(125, 105, 40, 20, Fld_33b, lng("Commodity code (national precision # 2"));//label y+20
    add(200, 85, 185, 20, lng("T.S.C."));
    add(200, 105, 40, 20, Fld_33e, lng("Commodity code (national precision # 5"));//label y+20
    add(420, 85, 185, 20, lng("Country of origin"));
    add(420, 105, 40, 20, Fld_org, lng("Country of origin"));//label y+20
    add(630, 85, 185, 20, lng("Country of export"));
    add(630, 105, 40, 20, Fld_exp, lng("Country of export"));//label y+20
    add(20, 145, 185, 20, lng("Brand keyword"));
    add(20, 165, 370, 20, Fld_brd, lng("Brand keyword"));//label y+20
    add(420, 145, 185, 20, lng("Product keyword"));
    add(420, 165, 370, 20, Fld_dsc, lng("Product keyword"));//label y+20

    addTitledBorder(10, 220, 800, 200, lng("Tariff specification list"));
    addTitledBorder(10, 430, 800, 200, lng("Tariff specification details"));
    add(20, 450, 150, 20, lng("Brand"));
    add(20, 480, 450, 20, Fld_gdsBrd_det, lng("Brand"));
    add(20, 510, 450, 20, lng("Commercial product description"));
    add(20, 530, 450, 20, Fld_gdsDs1_det, lng("Commercial product description"));

    add(700, 450, 100, 100, labIcon);

    // The table is created after the criteria and detail layout, and it is placed in the list
    // border's area at y 240.
    initTableTsc();
  }

  @Override
  public void initFacets() {
    final D_TscSearch doc = (D_TscSearch)getDocument();

    // The three commodity code fields share this nested dataset, which R_OpenTar also watches
    // through NB1.
    DataSet hsc = ds("COM").ds("HSC");

    // The third argument is a format mask string handed to the framework; the masks differ per
    // field.
    addFacetText(Fld_33a,        hsc.de("NB1"),   "HS_Code");
    addFacetText(Fld_33b,        hsc.de("NB2"),   "N3");
    addFacetText(Fld_33e,        hsc.de("NB5"),   "X4");
    addFacetText(Fld_org,        ds("CRI").de("ORG"),   "UX4");
    addFacetText(Fld_exp,        ds("CRI").de("EXP"),   "UX4");
    addFacetText(Fld_brd,        ds("CRI").de("BRD"),   "UX30");
    addFacetText(Fld_dsc,        ds("CRI").de("DSC"),   "UX30");

    // The DET fields are filled by displayDetail rather than by the user, so they track the table
    // selection.
    addFacetText(Fld_gdsBrd_det , ds("DET").de("BRD"), "UX250");
    addFacetText(Fld_gdsDs1_det , ds("DET").de("DSC"), "UX250");

    initTscTableFacet();
  }

  private Color evenColor = new Color(237, 243, 254);
  private Color oddColor = new Color(204, 200, 250);

  /**
   * The null guard keeps repeated calls from building a second table and scroll pane.
   */
  private void initTableTsc() {
    if (tscTable == null) {
      tscTable = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
      JScrollPane sp = new JScrollPane(tscTable);
      add(20, 240, 780, 170, sp);
    }
  }

  private void initTscTableFacet() {
    D_TscSearch doc = (D_TscSearch) getDocument();
    SubDataSet decl = (SubDataSet) doc.ds("TSCS");

    // Wraps the TSCS dataset as the field whose rows feed the table facet.
    DataField d=new DataField("TSCS", ds("TSCS"));

    // One text facet per column, nine in all, in step with the header and mapping arrays.
    VisualFacet[] visualFacets = new VisualFacet[] { 
    		new VisualFacetJTextField(decl,new JTextField()), 
    		new VisualFacetJTextField(decl,new JTextField()),
    		new VisualFacetJTextField(decl,new JTextField()),
    		new VisualFacetJTextField(decl,new JTextField()),
    		new VisualFacetJTextField(decl,new JTextField()),
    		new VisualFacetJTextField(decl,new JTextField()),
    		new VisualFacetJTextField(decl,new JTextField()),
    		new VisualFacetJTextField(decl,new JTextField()),
    		new VisualFacetJTextField(decl,new JTextField()),
    };

    // Binds the table to TSCS using the headers and paths; later row values come from this
    // binding.
    addVisualFacet(new VisualFacetJTableSDS(d, tscTable, colHeaderTsc, colDOMMapperTsc,
        visualFacets, false, true));

    // Applies the widths only after binding, so they act on the nine columns the facet created.
    tscTable.customizeTable(table_columnsTsc, null);
    // With single selection, the minimum selected index used by the selection listener is the one
    // selected row.
    tscTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    tscTable.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {

      }

      public void keyPressed(KeyEvent e) {
      }

    });

    tscTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          int row = tscTable.rowAtPoint(new Point(e.getX(), e.getY()));
          int col = tscTable.columnAtPoint(new Point(e.getX(), e.getY()));
          // rowAtPoint and columnAtPoint return -1 when the click lies outside the cells, so such
          // clicks do nothing.
          if (row >= 0 && col >= 0) {
            // When the document's SAD flag is true, the code, precision, origin and export of the
            // row are copied into the criteria.
            if (getDocument().de("SAD") != null && getDocument().de("SAD").getBoolean(false)) {
              // prepara il doc per il successivo import
              ds("COM").ds("HSC").de("NB1").tryToSetContent(tscTable.getValueAt(row, 0));
              ds("COM").ds("HSC").de("NB2").tryToSetContent(tscTable.getValueAt(row, 1));
              ds("CRI").de("ORG").tryToSetContent(tscTable.getValueAt(row, 3));
              ds("CRI").de("EXP").tryToSetContent(tscTable.getValueAt(row, 4));
              // propaga la transaction
              getDocument().fire(new KernelEvent(2430));
            } else {
              // Otherwise the row's DID from hidden column 7 becomes the instanceId key for
              // opening D_Tsc in View mode.
              DataSet doc_keys = new DataSet("keys");
              doc_keys.add("instanceId").tryToSetContent(tscTable.getValueAt(row, 7));

              if (doc_keys != null)
                getDocument().fire(new StartOperationEvent(getDocument(), "un.asyval.tsc.D_Tsc", "View", doc_keys));
            }
          }
        }
      }
    });

    tscTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Skips events fired while the selection is still changing, so the detail is filled once
        // per settled selection.
        if (e.getValueIsAdjusting())
          return;

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {
          // Find out which indexes are selected.
          int minIndex = lsm.getMinSelectionIndex();
          displayDetail(minIndex);
        }
      }
    });
  }

  /**
   * For a valid row this writes brand and description into DET and clears MIN, MAX and AVR, so no
   * values are left from the previous row; SEL gets the T.S.C. from column 2. For row -1 nothing
   * changes.
   */
  public void displayDetail(int row) { // mostro il dettaglio specificazione sul
                                       // Data

    if (row != -1) {
      getDocument().ds("DET").de("BRD").tryToSetContent(tscTable.getValueAt(row, 5));
      getDocument().ds("DET").de("DSC").tryToSetContent(tscTable.getValueAt(row, 6));
      getDocument().ds("DET").de("MIN").tryToSetContent(null);
      getDocument().ds("DET").de("MAX").tryToSetContent(null);
      getDocument().ds("DET").de("AVR").tryToSetContent(null);

      getDocument().de("SEL").tryToSetContent(tscTable.getValueAt(row, 2));

      // Column 8 holds raw image bytes; a null value clears the icon instead of keeping the
      // previous row's image.
      Object obj = tscTable.getValueAt(row, 8);
      if (obj == null)
           labIcon.setIcon(null);
       else {
           Icon ic = new ImageIcon((byte[])obj);
           labIcon.setIcon(ic);
       }
    }


  }

  /**
   * R_OpenTar is tied to NB1 on event 130, and a double-click on the page background fires 2430,
   * like the table's double-click in SAD mode.
   */
  public void initRules() {
    addRule(this.getDocument().ds("COM").ds("HSC").de("NB1"), 
        new R_OpenTar(this.getDocument()),
        130);
	  this.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		  if (e.getClickCount() == 2) {
		      getDocument().fire(new KernelEvent(2430));
		  }
		}
	  });
  }

  /**
   * Looks up the given text in the un.asyval message bundle, for the labels and column titles
   * above.
   */
  private static String lng(String str) {
    return IntlObj.createMessage("un.asyval", str);
  }

}
