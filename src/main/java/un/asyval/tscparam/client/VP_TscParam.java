/*
 * Page that lays out the search criteria and the product table and binds them to the document.
 * initVisualControls places the controls and creates the table. initFacets then binds each field
 * to its data element and the table to the TSCS rows, so it needs the table built first. initRules
 * disables the two date elements and sets the slider, whose listener is the only code here that
 * fills the dates. The slider, the date, count and deviation fields and the selectivity list
 * fields all write into the REG and LST sets that the rules later verify and send.
 */
package un.asyval.tscparam.client;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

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
import un.asyval.tscparam.D_TscParam;
import un.kernel.core.client.format.BigDecimalFormat;

public class VP_TscParam extends AWVisualTemplate {
	private static final long serialVersionUID = 1L;

	private JLabel labIcon = new JLabel();
	private transient ElfField fdt_from = elfFieldPool.getKPopupBox();
	private transient ElfField fdt_to = elfFieldPool.getKPopupBox();
	private transient ElfField Fld_Nbr = elfFieldPool.getKTextField();
	private transient ElfField Fld_Eca = elfFieldPool.getKTextField();
	private transient ElfField fld_list_code = elfFieldPool.getKTextField();
	private transient ElfField fld_list_name = elfFieldPool.getKTextField();
	/**
	 * Created once by initTableTsc and bound by initTscTableFacet; it stays null until
	 * initVisualControls has run.
	 */
	private transient KTable table; 
	private JSlider slider;
	
	

	public KTable getTable() {
		return table;
	} 
	
	/** Table's Column details */
	private static final transient String[] colHeader = new String[] {
	   lng("Comm. code"), lng("Prec. #2"), lng("Origin"), 
	   lng("Number"), lng("Average"), lng("Standard deviation"), lng("Relative standard deviation")
	};
	 
	/**
	 * Column widths passed to customizeTable, one for each entry of colHeader and colDOMMapper;
	 * these arrays and the facet array in initTscTableFacet must keep the same order and a length
	 * of seven.
	 */
	private int[] table_columns = { 120, 90, 70, 100, 100, 140, 157  };
	/**
	 * Paths of the TSCS row elements shown in each column, in header order; R_FillTSCModel writes
	 * these same paths, so a change here must be matched there.
	 */
	private static final transient String[] colDOMMapper = new String[] {
	   "IDE.HSC.NB1", "IDE.HSC.NB2", "IDE.COO.COD", "GDS.NBR", "GDS.AVR", 
	   "GDS.ECA", "GDS.REL"  };
	/**
	 * Table's Column details End
	 */

	/** Creates a new instance of VP_TscParam */
	public VP_TscParam() {
		super("asybrk.SAD", 820, 650);
		initVisualControlsI18n();
	}

	@SuppressWarnings("deprecation")
	public void initVisualControls() {
		addTitleStripeAndFlag(0, 0, 820, 25, lng("Value comparison"));

		addTitledBorder(10, 60, 800, 130, lng("Search criteria"));
		
		add(20, 85, 185, 20, lng("Reg. Date - From"));
		// Period in months, from 1 to 6. This constructor starts it at the midpoint, 3, so the
		// setValue(1) in initRules is a real change and fires the listener.
		slider = new JSlider(1,6);
		slider.setMajorTickSpacing(1);
		slider.setPaintLabels(true);
		slider.setBackground(new Color(255, 255, 255));
		slider.setBounds(370,170,150,40);
		slider.addChangeListener(new ChangeListener (){
			public void stateChanged(ChangeEvent e) {
				int value = slider.getValue();
				System.out.print(value);
				// Sets END to the current time, sets BEG to that time less the chosen number of
				// months, and stores the count in DLY. For example, 3 on 31 May gives a BEG of 28
				// or 29 February, because Calendar.add clamps the day to the shorter month.
				Calendar cal = Calendar.getInstance();
				Date now = new Date(System.currentTimeMillis());
				getDocument().ds("REG").ds("DAT").de("END").tryToSetContent(now);
				cal.setTime(now);
				// This steps back by whole months, not by days.
				cal.add(Calendar.MONTH,-value);
				getDocument().ds("REG").ds("DAT").de("BEG").tryToSetContent(cal.getTime());
				getDocument().ds("REG").ds("DAT").de("DLY").tryToSetContent(value);
				
			}
			 
		});
		add(370,85,100,20,lng("Period (Months)"));
		add(slider);
		add(20, 105, 100, 20, fdt_from, lng("Reg. Date - From"));
		add(200, 85, 40, 20, lng("To"));
		add(200, 105, 100, 20, fdt_to, lng("Reg. Date - To"));
		add(530, 85, 185, 20, lng("Number of declarations"));
		add(530, 105, 50, 20, Fld_Nbr, lng("Number of declarations"));
		add(670, 85, 185, 20, lng("Rel. standard deviation"));
		add(670, 105, 50, 20, Fld_Eca, lng("Standard deviation"));
		add(730, 105, 20, 20, lng("%"));
		add(20, 130, 185, 20, lng("Selectivity list"));
		add(20, 150, 150, 20, fld_list_code, lng("Selectivity list code"));
		add(200, 150, 250, 20, fld_list_name, lng("Selectivity list name"));

		addTitledBorder(10, 220, 800, 430, lng("List of products"));
		// The table is built here so that initFacets, which binds it, finds it non-null.
		initTableTsc();
	}

	public void initFacets() { 
		D_TscParam doc = (D_TscParam) getDocument();

		// The date, count and deviation fields map into REG and the list fields into LST; these
		// are the elements that R_FillTSCModel and R_ValidateList read.
		addFacetDate(fdt_from, doc.ds("REG").ds("DAT").de("BEG"), "Date");
		addFacetDate(fdt_to, doc.ds("REG").ds("DAT").de("END"), "Date");
		addFacetNumeric(Fld_Nbr, doc.ds("REG").de("NBR"), "Itm_Nbr");
		addFacetNumeric(Fld_Eca, doc.ds("REG").de("ECA"), "ADJRAT");
		addFacetText(fld_list_code, doc.ds("LST").de("COD"), "UX17");
		addFacetText(fld_list_name, doc.ds("LST").de("NAM"), "UX17"); 
		initTscTableFacet();

	}
	
	private Color evenColor = new Color(237, 243, 254); //for table UI enhencement
	private Color oddColor = new Color(204, 200, 250); //for table UI enhencement
	private void initTableTsc() {
		// The null check means a second call keeps the table already built instead of adding
		// another scroll pane.
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());	 
			JScrollPane sp = new JScrollPane(table);
			add(20, 240, 780, 400, sp);
			 
		} 
	}

	/**
	 * Binds the table to the TSCS rows: column i shows colDOMMapper[i] under header colHeader[i]
	 * through visualFacets[i]. The table must already exist.
	 */
	private void initTscTableFacet() 
	{
		D_TscParam doc = (D_TscParam) getDocument();
		SubDataSet decl = (SubDataSet) doc.ds("TSCS");
		DataField d = new DataField("TSCS", ds("TSCS"));
		
		BigDecimalFormat nbrFormat = new BigDecimalFormat("#,##0.00"); 
		// The first four columns (the two code parts, origin and count) are plain text fields. The
		// last three go through nbrFormat with the pattern #,##0.00.
		VisualFacet[] visualFacets = new VisualFacet[] { 
			new VisualFacetJTextField(decl, new JTextField()),
			new VisualFacetJTextField(decl, new JTextField()),
			new VisualFacetJTextField(decl, new JTextField()),
			new VisualFacetJTextField(decl, new JTextField()),
			new VisualFacetBigDecimal(decl, new JTextField(), nbrFormat),
			new VisualFacetBigDecimal(decl, new JTextField(), nbrFormat),
			new VisualFacetBigDecimal(decl, new JTextField(), nbrFormat)};
		
		addVisualFacet(new VisualFacetJTableSDS(d, table, colHeader, colDOMMapper, visualFacets, false, true));
		// Widths are applied after the facet has set up the columns. Single selection lets the
		// user pick one row at a time.
		table.customizeTable(table_columns, null);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		table.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}
		});
	}  	
	

	/**
	 * Disables BEG and END so the dates come only from the slider. It then sets a one-month
	 * period, which fills BEG, END and DLY through the listener before the user acts.
	 */
	public void initRules() {
		Document doc = getDocument();
		doc.ds("REG").ds("DAT").de("BEG").setEnabled(false);
		doc.ds("REG").ds("DAT").de("END").setEnabled(false);
		slider.setValue(1);
	}

	/**
	 * Looks up the localized text for the given key in the un.asyval message set.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asyval", property);
	}
}
