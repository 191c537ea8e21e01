/*
 * Page that shows a tariff specification code's identification, a registration-date window,
 * lowest, highest and average values, a table of associated declarations and a dial gauge.
 * initVisualControls lays out labels and fields at fixed pixel positions and creates the table
 * once. initFacets then binds each field to a document element and binds the table to the SADS
 * sub-dataset, so the table must already exist when initFacets runs. Double-clicking a row opens
 * that declaration in view mode. addValuePanel rebuilds the gauge and keeps it in the public
 * chartpanel field so that the next call can remove it.
 */
package un.asyval.tsc.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.plaf.ColorUIResource;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KImageViewer;
import so.swing.KOptionPane;
import so.swing.KTitleStripe;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.asyval.tsc.D_Tsc;

public class VP_Sad extends AWVisualTemplate {

	/**
	 * Date popups bound in initFacets to REG.DAT.BEG and REG.DAT.END, the start and end of the
	 * registration-date window.
	 */
	private transient ElfField fdt_from = elfFieldPool.getKPopupBox();
	private transient ElfField fdt_to = elfFieldPool.getKPopupBox();

	private transient ElfField Fld_nbrValue = elfFieldPool.getKTextField();
	private transient ElfField Fld_minValue = elfFieldPool.getKTextField();
	private transient ElfField Fld_maxValue = elfFieldPool.getKTextField();
	private transient ElfField Fld_avgValue = elfFieldPool.getKTextField();
	private transient ElfField Fld_avgUnit = elfFieldPool.getKTextField();
	private transient ElfField Fld_avgVar = elfFieldPool.getKTextField();
	
	private transient ElfField Fld_33a = elfFieldPool.getKTextField();  	// IDE.HSC.NB1
	private transient ElfField Fld_33b = elfFieldPool.getKTextField();	// IDE.HSC.NB2
	private transient ElfField Fld_33e = elfFieldPool.getKTextField();	// IDE.HSC.NB5
	private transient ElfField Fld_IdeCoo = elfFieldPool.getElfField(); // IDE.COO.COD
	private transient ElfField Fld_IdeCooNam = elfFieldPool.getElfField(); //IDE.COO.NAM
	private transient KImageViewer Fld_gdsPhot_det  = new KImageViewer();
	/**
	 * Stays null until initTable runs from initVisualControls; initTableFacet and the mouse
	 * listener both dereference it.
	 */
	private transient KTable table;
	
	private final KTitleStripe labView = new KTitleStripe(new JLabel(lng("Associated declarations")));
	
	
	
	public KTable getTable() {
		return table;
	}
	/**
	 * Eight headers that match table_columns and colDOMMapper index by index. Entry 6 is rewritten
	 * in initTableFacet to carry the goods currency, which is safe only because this array belongs
	 * to the instance.
	 */
	private transient String[] colHeader = {
		lng("Description of goods")
		,lng("Commercial desc.")
		,lng("Office")
		,lng("Declarant")
		,lng("Registration")
		,lng("Item")
		,lng("Unit cost")
		,lng("DID.")
	}; 

	
	

	/**
	 * Pixel widths per column, applied by customizeTable. The DID column gets width 0, but its
	 * value is still read on a double-click.
	 */
	private final int[] table_columns = {
			250
			,167
			,50
			,100
			,180
			,50
			,150
			,0
	};

	/**
	 * Document path read for each column. Column 4 is widened by the concatenation map in
	 * initTableFacet, and column 7 holds the declaration id that is cast to Integer on a
	 * double-click.
	 */
	private static final transient String[] colDOMMapper = {
		"GDS.DSC", 
		"GDS.DS3", 
		"IDE.CUO.COD" , 
		"IDE.DEC.COD",
		"IDE.REG.SER",
		"IDE.REG.ITM",
		"UNI.MNT", 
		"DID", 
	};
	
	
	public VP_Sad() {
		super("asybrk.SAD",1000,700);
		initVisualControlsI18n();
	}

	/**
	 * Every position is absolute. titledBorderY is passed as the first, horizontal argument, the
	 * same slot where the other borders pass 700 and 320.
	 */
	public void initVisualControls() {
		int titledBorderY = 10;
		
		addTitleStripeAndFlag(0, 0, 1011, 24, labView);

		addTitledBorder(titledBorderY, 40 + 0, 300, 70, lng("Search criteria"));
		
		// An untitled inner box at 12,115 frames the "Calculated on" and "Supp. unit" row inside
		// the search-criteria area.
		addTitledBorder(titledBorderY + 2, 115, 296, 65, null);
		add(30, 60, 150, 20, lng("Reg. Date - From"));
		add(30, 80, 100, 20, fdt_from,lng("Reg. Date - From"));
		add(190, 60, 40, 20, lng("To"));
		add(190, 80, 100, 20, fdt_to, lng("Reg. Date - To"));

		add(30, 120, 150, 20, lng("Calculated on"));
		add(30, 140, 100, 20, Fld_nbrValue, lng("Calculated on"));
		
		add(190, 120, 100, 20, lng("Supp. unit"));
		add(190, 140, 80, 20, Fld_avgUnit,lng("Supp. unit"));

		addTitledBorder(700, 40 + 0, 300, 140, lng("Calculated values"));
		add(720, 60, 100, 20, lng("Lowest value"));
		add(720, 75, 120, 20, Fld_minValue,lng("Lowest value"));
		add(720, 95, 100, 20, lng("Highest value"));
		add(720, 110, 120, 20, Fld_maxValue,lng("Highest value"));
		add(720, 135, 100, 20, lng("Average"));
		add(720, 150, 120, 20, Fld_avgValue,lng("Average value"));
		
		addTitledBorder(320, 40 + 0, 370, 140, lng("Tariff specification identification"));
		add(340, 60, 150, 20, lng("Commodity code"));
		add(340, 80, 100, 20, Fld_33a,lng("Commodity code"));		
		add(450, 80, 40, 20, Fld_33b,lng("Commodity code (national precision # 2"));		
		
		add(500, 60, 150, 20, lng("T.S.C."));
		add(500, 80, 50, 20, Fld_33e,lng("Tarif specification code"));		
		add(580, 75, 85, 80, Fld_gdsPhot_det,lng("Photo"));
		add(340, 120, 150, 20, lng("Country of origin"));
		add(340, 140, 30, 20, Fld_IdeCoo,lng("Country of origin"));		
		add(380, 140, 170, 20, Fld_IdeCooNam,lng("Country of origin"));		

		addTitledBorder(titledBorderY, 200, 990, 500, lng("List of associated declarations"));

		
		// The table's scroll pane sits at 30,230, inside the list border that begins at 10,200.
		initTable();
		
	}
	
	/**
	 * Fields from IDE, GDS and IMG are read through the cast document, while REG and CAL are read
	 * through this page's own ds(). Each binding names a format such as "N3" or "NMU".
	 */
	public void initFacets() {		
		D_Tsc doc = (D_Tsc) getDocument();
		
		// Identification Tsc
		addFacetText(Fld_33a,doc.ds("IDE").ds("HSC").de("NB1"),"HS_Code");
		addFacetText(Fld_33b,doc.ds("IDE").ds("HSC").de("NB2"),"N3");
		addFacetText(Fld_33e,doc.ds("IDE").ds("HSC").de("NB5"),"X4");
        // The code field and the name field both use the UN_CTY_TAB model, but with column index 0
        // and 3 respectively.
        addFacetHistorize(Fld_IdeCoo, doc.ds("IDE").ds("COO").de("COD"),
                DHMMapManager.getModel(doc, "UN_CTY_TAB", 0), "CTY_CODNAM");
        addFacetHistorize(Fld_IdeCooNam, doc.ds("IDE").ds("COO").de("NAM"),
                DHMMapManager.getModel(doc, "UN_CTY_TAB", 3), "CTY_NAM");
		Fld_gdsPhot_det.setOpaque(false);
		addFacetImage(Fld_gdsPhot_det, doc.de("IMG"));
		
		
		addFacetDate(fdt_from, ds("REG").ds("DAT").de("BEG"),"Date");
		addFacetDate(fdt_to, ds("REG").ds("DAT").de("END"),"Date");

		addFacetText(Fld_nbrValue, ds("CAL").de("NBR"),"N4");
		
		addFacetNumeric(Fld_minValue, ds("CAL").de("MIN"),"NMU");
		addFacetNumeric(Fld_maxValue, ds("CAL").de("MAX"),"NMU");
		addFacetNumeric(Fld_avgValue, ds("CAL").de("AVR"),"NMU");
		addFacetNumeric(Fld_avgVar, ds("CAL").de("VAR"),"NMU");
		addFacetText(Fld_avgUnit, ds("CAL").de("UNI"),"UX50");
		
		// The table facet is bound after the scalar fields. It needs the table built by
		// initVisualControls.
		initTableFacet();
		
	    // The gauge takes its range from GDS.MIN and GDS.MAX, with 0 as the default, and its
	    // needle sits at their midpoint, not at CAL.AVR. For example, min 10 and max 30 give 20.
	    // If both are missing, the two zeros are equal and no gauge is drawn.
	    double min = doc.ds("GDS").de("MIN").getDouble(0);
	    double max = doc.ds("GDS").de("MAX").getDouble(0);
	    double avg = (max+min)/2;
	    
	    addValuePanel(min,max,avg);
	}

	
	/**
	 * Alternating row backgrounds passed to KTable.
	 */
	private Color evenColor = new Color(237, 243, 254);
	private Color oddColor = new Color(204, 200, 250);

	/**
	 * The null guard keeps a second call from adding another table and scroll pane.
	 */
	private void initTable() {
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor,
                    getDefaultJLabelBackground(), getDefaultJLabelForeground());

			JScrollPane sp = new JScrollPane(table);
			add(30, 230, 950, 450, sp);
		}
	}

	
	private void initTableFacet() {
		D_Tsc doc = (D_Tsc)getDocument();
		SubDataSet subDataSet = (SubDataSet) doc.ds("SADS");
		DataField dataField = new DataField("SADS",ds("SADS"));
		
		
		// One text editor for each of the eight columns, all bound to the same SADS sub-dataset.
		VisualFacet[] cellsEditors = {
				new VisualFacetJTextField(subDataSet,new JTextField())
				,new VisualFacetJTextField(subDataSet,new JTextField()) 
				,new VisualFacetJTextField(subDataSet,new JTextField())
				,new VisualFacetJTextField(subDataSet,new JTextField()) 
				,new VisualFacetJTextField(subDataSet,new JTextField()) 
				,new VisualFacetJTextField(subDataSet,new JTextField()) 
				,new VisualFacetJTextField(subDataSet,new JTextField()) 
				,new VisualFacetJTextField(subDataSet,new JTextField()) 
				};
		
		// Column 6, the unit cost, is formatted with the "OthCurVal" pattern.
		HashMap<Integer, String> fmtBigDecimal = new HashMap<Integer, String>();
		fmtBigDecimal.put(6, "OthCurVal");

		// Column 4 shows the registration serial, number and date joined together, keyed by that
		// column's index.
		Map<Integer,List<String>> cmp = new HashMap<Integer, List<String>>();
		List<String> colsToConcat = new ArrayList<String>();
		colsToConcat.add("IDE.REG.SER");
		colsToConcat.add("IDE.REG.NBR");
		colsToConcat.add("IDE.REG.DAT");
		cmp.put(4, colsToConcat);
		
		
		// A non-empty GDS.CUR appends the currency, giving for example "Unit cost (USD)". The else
		// branch restores the plain header, so a currency left from an earlier binding does not
		// stay in the header.
		if (! doc.ds("GDS").de("CUR").getString("").equals("")) {
			  colHeader[6] =lng("Unit cost")+" ("+doc.ds("GDS").de("CUR").getString("")+")";
		}else {
			  colHeader[6] = lng("Unit cost");
		}
		addVisualFacet(new VisualFacetJTableSDSImpl(dataField,table,  colHeader, colDOMMapper, cellsEditors, false, true,
                fmtBigDecimal, null, null, cmp));
		table.customizeTable(table_columns, null);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only double-clicks act. The row and column indexes are checked to be
				// non-negative so that a click outside any cell opens nothing.
				if (e.getClickCount() == 2) {
					int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
					int col = table.columnAtPoint(new Point(e.getX(), e.getY()));
					if (row >= 0 && col >= 0) {
						// Column 7 is the DID column, and its value must be an Integer or the cast
						// throws.
						showSadPan((Integer)table.getValueAt(row, 7));
					}
				}
			}
		});
	}
	/**
	 * Builds a key set with instanceId equal to did and a "View" operation event for
	 * un.broker.asysad.D_asysad. The event is fired only if the shortcut passes access right 2;
	 * otherwise an error dialog is shown.
	 */
	public void showSadPan(int did) {
        DataSet keysOfOpenOp = new DataSet();
        keysOfOpenOp.add("instanceId").tryToSetContent(did);
        StartOperationEvent ste = new StartOperationEvent(getDocument(),
        		"un.broker.asysad.D_asysad", "View", keysOfOpenOp);
            if (ste == null) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("You are not authorised to perform this operation"), lng("Error"), JOptionPane.ERROR_MESSAGE);
            }
            if (!ste.getShortcut().checkAccessRight(2)) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("You are not authorised to view the declaration"), lng("Error"), JOptionPane.ERROR_MESSAGE);
            } else getDocument().fire(ste);
		
		
	}
	public void initRules(){
		
	}
	
	/**
	 * Builds a dial that runs clockwise from -120 degrees over a 300-degree arc between lowerBound
	 * and upperBound. It has a text annotation at radius 0.7, a value indicator and a pin pointer,
	 * all drawing dataset 0.
	 */
	public static JFreeChart createStandardDialChart(String title, String unitsAnnotation, ValueDataset dataset,
			double lowerBound, double upperBound, double tickSize, int minorTickCount) {

		DialPlot dialplot = new DialPlot();
		dialplot.setDataset(dataset);
		dialplot.setDialFrame(new StandardDialFrame());
		dialplot.setBackground(new DialBackground());

		// Texte affiché sous l'aiguille
		DialTextAnnotation dialtextannotation = new DialTextAnnotation(unitsAnnotation);
		dialtextannotation.setFont(new Font("Dialog", Font.BOLD, 14));
		dialtextannotation.setRadius(0.7);
		dialplot.addLayer(dialtextannotation);

		// Valeur affichée sous le texte précédent
		DialValueIndicator dialvalueindicator = new DialValueIndicator(0);
		dialplot.addLayer(dialvalueindicator);

		// The tick increment of 10 and the minor count of 4 given to the constructor are replaced
		// at once by tickSize and minorTickCount.
		StandardDialScale standarddialscale = new StandardDialScale(lowerBound, upperBound, -120, -300, 10, 4);
		standarddialscale.setMajorTickIncrement(tickSize);
		standarddialscale.setMinorTickCount(minorTickCount);
		standarddialscale.setTickRadius(0.88);
		standarddialscale.setTickLabelOffset(0.15);
		standarddialscale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 14));
		dialplot.addScale(0, standarddialscale);
		dialplot.addPointer(new DialPointer.Pin());
		DialCap dialcap = new DialCap();
		dialplot.setCap(dialcap);
		return new JFreeChart(title, dialplot);

	}
	
	/**
	 * The old chart is removed before the equality test, so a call with minValue equal to maxValue
	 * clears the previous gauge and draws none.
	 */
	public void addValuePanel(double minValue,double maxValue,double avgValue) {
		
		if ( chartpanel != null) {
			 remove(chartpanel);
		}
		if (minValue == maxValue) {
		  return;
		}
		final DefaultValueDataset data = new DefaultValueDataset(avgValue); 
		// For example, 10 to 30 gives major ticks every 2. An inverted range falls back to 1, and
		// the zero branch cannot be reached after the early return.
		double ecart = maxValue < minValue?1:minValue==maxValue?0:(maxValue-minValue)/10;
        // Graphique
        JFreeChart chart = createStandardDialChart("", "average", data,
        		minValue, maxValue, ecart, 4);

        // Recupération des couleurs de la gauge
        double plage = (maxValue-minValue)/3;
        // plage splits the span into thirds. For 10 to 40 it is 10, which gives red from 10 to 20,
        // orange from 20 to 30 and green from 30 to 40, all drawn as the same thin ring between
        // radii 0.52 and 0.55.
        DialPlot dialplot = (DialPlot) chart.getPlot();
        /* 
         * Appel de la class StandardDialRange avec comme paramtres :
         *  - la taille de la plage (debut, fin)
         *  - la couleur
         */
        StandardDialRange green = new StandardDialRange(minValue+2*plage, maxValue, Color.green);
               green.setInnerRadius(0.52);
               green.setOuterRadius(0.55);
               dialplot.addLayer(green);
               
        StandardDialRange orange = new StandardDialRange(minValue+1*plage, minValue+2*plage, Color.orange);
               orange.setInnerRadius(0.52);
               orange.setOuterRadius(0.55);
               dialplot.addLayer(orange);
        
        StandardDialRange red = new StandardDialRange(minValue, minValue+plage, Color.red);
               red.setInnerRadius(0.52);
               red.setOuterRadius(0.55);
               dialplot.addLayer(red);
               
        // Gradient de couleur de fond (blanc vers bleu/gris)
        GradientPaint gp = new GradientPaint(new Point(), new Color(255,255,255), new Point(), new Color(170,170,220));
        // This gradient background replaces the plain DialBackground set in
        // createStandardDialChart.
        DialBackground db = new DialBackground(gp);
        db.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        dialplot.setBackground(db);
        
        // Remplacement de l'aiguille
        dialplot.removePointer(0);
        // Removing pointer 0 drops the pin added by createStandardDialChart, so the dial ends up
        // with only this needle-style pointer.
        dialplot.addPointer(new DialPointer.Pointer());
        
        // Style du graphique
        chartpanel =  new ChartPanel(chart);
        // A fixed 125 by 120 area at 870,117, to the right of the calculated-values labels.
        chartpanel.setBounds(870,117,125, 120);
      
        ColorUIResource c=new ColorUIResource(new Color(255, 255, 255));
        chartpanel.getChart().setBackgroundPaint(c);
        
        add(chartpanel);
		
	}
	/**
	 * Holds the chart currently on the page. It is null until a gauge is first drawn, and
	 * addValuePanel removes it before drawing again.
	 */
	public ChartPanel chartpanel=null;
	
	/**
	 * Static so that field initializers such as colHeader and labView can use it before the
	 * constructor runs. Keys are resolved in the un.asyval message bundle.
	 */
	private static String lng(String s) {
		return IntlObj.createMessage("un.asyval", s);
	}
}
