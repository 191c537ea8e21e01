package un.asyval.tsc.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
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
import so.kernel.client.FormatDictionary;
import so.kernel.client.elf.ElfField;
import so.kernel.core.events.DoCloseEvent;
import so.swing.KImageViewer;
import so.swing.KTextField;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.adtcommons.client.visual.MyTabbedPaneUI;
import un.asyval.tsc.C_Tsc;
import un.asyval.tsc.D_Tsc;
import un.asyval.tsc.client.rules.R_OpenTar;

/**
 * VP_Tsc - Visual Panel class for editing TSC (Tariff Specification Code) data.
 *
 * This is a view class extending AWVisualTemplate. It creates and manages
 * the visual layout for editing tariff specification codes (TSC), including:
 *
 * Top Section - Tariff specification identification:
 *   - Commodity code and national precision
 *   - TSC
 *   - Country of origin (country code + name)
 *   - Country of export (country code + name)
 *
 * Middle Section - Product details:
 *   - Brand
 *   - Product photo image viewer
 *   - Web address
 *   - Product description
 *
 * Tariff specification description:
 *   - Formula (code + name)
 *   - Tolerance margin
 *   - Min/Max values
 *   - Period
 *   - Currency code
 *   - Selectivity file checkbox
 *   - Calculated values: sample size, first/last average dates, lowest/highest values,
 *     last average value + unit + unit name, standard deviation + relative standard deviation
 *
 * Product Details Tab Panel:
 *   - Overview: text panel for details
 *   - Gallery: file list panel
 *
 * @see D_Tsc (document)
 * @see R_OpenTar (rule on the commodity code)
 */
public class VP_Tsc extends AWVisualTemplate
{
    // =========================================================================
    // ELF FIELDS
    // =========================================================================
    // Each Fld_ variable holds an ElfField from the ElfFieldPool.

    // Commodity code segments (33a, 33b, 33e)
    private transient ElfField Fld_33a = elfFieldPool.getKTextField(); // HS code main part
    private transient ElfField Fld_33b = elfFieldPool.getKTextField(); // National precision (N3)
    private transient ElfField Fld_33e = elfFieldPool.getKTextField(); // TSC code

    // Country of origin
    private transient ElfField Fld_IdeCoo = elfFieldPool.getElfField(); // Country code
    private transient ElfField Fld_IdeCooNam = elfFieldPool.getElfField(); // Country name

    // Country of export
    private transient ElfField Fld_gdsCoe = elfFieldPool.getElfField(); // Country code
    private transient ElfField Fld_gdsCoeNam = elfFieldPool.getElfField(); // Country name

    // Product description
    private transient ElfField Fld_gdsDs2 = elfFieldPool.getElfField(); // Description (DS2)
    private transient ElfField Fld_gdsDs3 = elfFieldPool.getElfField(); // Description (DS3)

    // Brand
    private transient ElfField Fld_gdsBrd = elfFieldPool.getElfField();

    // Tariff specification (GDS-sourced)
    private transient ElfField Fld_gdsSel = elfFieldPool.getElfField(); // Selectivity file checkbox
    private transient ElfField Fld_ForCod = elfFieldPool.getElfField(); // Formula code
    private transient ElfField Fld_ForNam = elfFieldPool.getElfField(); // Formula name
    private transient ElfField Fld_gdsMin = elfFieldPool.getElfField(); // Minimum value
    private transient ElfField Fld_gdsMax = elfFieldPool.getElfField(); // Maximum value
    private transient ElfField Fld_gdsMrg = elfFieldPool.getElfField(); // Tolerance margin
    private transient KTextField Fld_gdsUrl = new KTextField(); // Web address
    private transient ElfField Fld_avrMnt = elfFieldPool.getElfField(); // Last average value (MNT)
    private transient ElfField Fld_avrMin = elfFieldPool.getElfField(); // Lowest value calculated (MIN)
    private transient ElfField Fld_avrMax = elfFieldPool.getElfField(); // Highest value calculated (MAX)
    private transient ElfField Fld_avrEca = elfFieldPool.getElfField(); // Standard deviation calculated (ECA)
    private transient ElfField Fld_avrEcaP = elfFieldPool.getElfField(); // Relative standard deviation (REL)
    private transient ElfField Fld_avrUnt = elfFieldPool.getElfField(); // AVR unit (UNT)
    private transient ElfField Fld_avrNam = elfFieldPool.getElfField(); // AVR unit name (NAM)
    private transient ElfField Fld_avrNbr = elfFieldPool.getElfField(); // AVR sample size (NBR)
    private transient ElfField Fld_avrDat = elfFieldPool.getElfField(); // AVR last average date (DAT)
    private transient ElfField Fld_avrDatFirst = elfFieldPool.getElfField(); // AVR first average date (BEG)
    private transient ElfField Fld_gdsPer = elfFieldPool.getElfField(); // GDS period in months (PER)
    private transient ElfField Fld_valCur = elfFieldPool.getElfField(); // GDS currency code (CUR)

    // Product image viewer
    private transient KImageViewer Fld_gdsPhot_det = new KImageViewer();

    // File list panel and components of the product details tab
    private transient TscFileListPanel flp1 = null;
    private JPanel panelDetails = null;
    private JTabbedPane productTabbedPane = null;
    private JTextPane fld_Details = null;

    // Chart panel for average value gauge
    public ChartPanel chartpanel = null;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    /**
     * Construct the VP_Tsc panel with screen dimensions 1000 x 600.
     */
    public VP_Tsc()
    {
        super("asybrk.SAD", 1000, 600);
        initVisualControlsI18n();
    }

    // =========================================================================
    // initVisualControls - Create and position all GUI components
    // =========================================================================

    /**
     * Create all GUI layout components (empty fields, labels, borders).
     *
     * Layout sections:
     *   - Top: Tariff specification identification (HS code, country origin/export)
     *   - Middle: Product details (photo, web URL, description)
     *   - Bottom: Tariff specification description (formula, values, calculated values)
     */
    public void initVisualControls()
    {
        int titledBorderY = 10;

        // Page title
        addTitleStripeAndFlag( 0, 0, 1011, 24, lng("Tariff Specification Code"));

        // Section borders
        addTitledBorder( 15, titledBorderY + PADDING +   10, 965 + RIGHT_PADDING, PADDING + 100 + BOTTOM_PADDING, lng("Tariff specification identification"));
        addTitledBorder( 15, titledBorderY + PADDING +  150, 965 + RIGHT_PADDING, PADDING + 300 + BOTTOM_PADDING, lng("Product details"));
        addTitledBorder( 15, titledBorderY + PADDING +  490, 965 + RIGHT_PADDING, PADDING + 152 + BOTTOM_PADDING, lng("Tariff specification description"));

        // Row 1: Commodity code, National precision, TSC code
        add(  30,  65, 150, 20, lng("Commodity code"));
        add(  30,  90, 100, 20,        Fld_33a, lng("Commodity code"));
        add( 135,  90,  40, 20,        Fld_33b, lng("Commodity code (national precision # 2"));
        add( 210,  65, 150, 20, lng("T.S.C."));
        add( 210,  90, 150, 20,        Fld_33e, lng("Tariff specification code"));

        // Row 2: Country of origin + Country of export
        add( 500,  65, 150, 20, lng("Country of origin"));
        add( 500,  90,  50, 20,        Fld_IdeCoo, lng("Country of origin"));
        add( 555,  90, 150, 20,        Fld_IdeCooNam, lng("Country of origin"));
        add( 750,  65, 150, 20, lng("Country of export"));
        add( 750,  90,  50, 20,        Fld_gdsCoe, lng("Country of export"));
        add( 805,  90, 150, 20,        Fld_gdsCoeNam, lng("Country of export"));

        // Row 3: Brand, Photo, Web address
        add(  30, 210, 150, 20, lng("Brand"));
        add(  30, 235, 200, 20,        Fld_gdsBrd, lng("Brand"));
        add( 850, 210,  85, 80,        Fld_gdsPhot_det, lng("Photo"));

        add( 300, 210, 150, 20, lng("Web address"));
        add( 300, 235, 400, 20,        Fld_gdsUrl, lng("Web address"));
        // Mouse listener for hyperlink-style browse behavior on double-click
        Fld_gdsUrl.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                String txt = Fld_gdsUrl.getText();
                if (txt != null && !txt.equals("") && txt.length() > 4)
                {
                    if (txt.substring(0,4).equalsIgnoreCase("www."))
                    {
                        VP_Tsc.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                    else if (txt.length() > 7 && txt.substring(0,7).equalsIgnoreCase("http://"))
                    {
                        VP_Tsc.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                }
            }

            public void mouseExited(MouseEvent e)
            {
                VP_Tsc.this.setCursor(Cursor.getDefaultCursor());
            }

            public void mouseClicked(MouseEvent event)
            {
               if (event.getClickCount() == 2)
               {
                    if (!Desktop.isDesktopSupported())
                    {
                        System.err.println( "Desktop doesn't support the browse action (fatal)" );
                        return;
                    }
                    Desktop desktop = Desktop.getDesktop();
                    if (!desktop.isSupported(Desktop.Action.BROWSE))
                    {
                        System.err.println( "Desktop doesn't support the browse action (fatal)" );
                        return;
                    }
                    try
                    {
                        String url = Fld_gdsUrl.getText();
                        URI uri = new URI(url.regionMatches(true, 0, "www.", 0, 4) ? "http://" + url : url);
                        desktop.browse(uri);
                    }
                    catch (Exception e)
                    {
                        System.err.println(e.getMessage());
                    }
                }
            }
        });

        // Row 4: Product description
        add(  30, 260, 450, 20, lng("Commercial product description"));
        add(  30, 285, 450, 20,        Fld_gdsDs2, lng("Commercial product description"));

        // Formula, tolerance, value limits, period, currency and selectivity
        add(  30, 545, 150, 20, lng("Formula"));
        add(  30, 570, 120, 20,        Fld_ForCod, lng("Formula code"));
        add( 160, 570, 140, 20,        Fld_ForNam, lng("Formula name"));
        add( 320, 545, 130, 20, lng("Tolerance margin"));
        add( 320, 570, 100, 20,        Fld_gdsMrg, lng("Tolerance margin"));
        add( 430, 570,  20, 20,        lng("%"));
        add( 460, 545, 150, 20, lng("Minimum value"));
        add( 460, 570, 100, 20,        Fld_gdsMin, lng("Minimum value"));
        add( 600, 545, 150, 20, lng("Maximum value"));
        add( 600, 570, 100, 20,        Fld_gdsMax, lng("Maximum value"));
        add( 750, 570, 150, 20, lng("Period (Months)"));
        add( 750, 590,  50, 20,        Fld_gdsPer, lng("Period"));
        add( 750, 610, 150, 20, lng("Currency code"));
        add( 750, 630,  50, 20,        Fld_valCur, lng("Currency code"));
        add( 750, 545, 230, 20,        Fld_gdsSel, lng("Linked to a selectivity value file"));

        // AVR (calculated values) box
        add(  30, 600, 170, 20, lng("Date of Calculated values"));
        add(  30, 630, 100, 20,        Fld_avrDatFirst, lng("First average date"));
        add( 160, 630, 100, 20,        Fld_avrDat, lng("Last average date"));
        add( 320, 600, 150, 20, lng("Sample size"));
        add( 320, 630, 100, 20,        Fld_avrNbr, lng("Sample size"));
        add( 460, 600, 150, 20, lng("Lowest value"));
        add( 460, 630, 100, 20,        Fld_avrMin, lng("Lowest value"));
        add( 600, 600, 150, 20, lng("Highest value"));
        add( 600, 630, 100, 20,        Fld_avrMax, lng("Highest value"));
        add(  30, 655, 150, 20, lng("Last average value"));
        add(  30, 675, 120, 20,        Fld_avrMnt, lng("Last average value"));
        add( 160, 655, 150, 20, lng("Unit"));
        add( 160, 675,  50, 20,        Fld_avrUnt, lng("Last average unit"));
        add( 220, 675, 190, 20,        Fld_avrNam, lng("Last average unit name"));
        add( 460, 655, 150, 20, lng("Standard deviation"));
        add( 460, 675, 100, 20,        Fld_avrEca, lng("Standard deviation"));
        add( 600, 655, 190, 20, lng("Relative standard deviation"));
        add( 600, 675, 100, 20,        Fld_avrEcaP, lng("Rel standard deviation"));
        add( 720, 675,  20, 20,        lng("%"));
    }

    // =========================================================================
    // initFacets - Bind document elements to visual components using Facets
    // =========================================================================

    /**
     * Bind document data elements (DE) to their visual components using
     * appropriate Facet configurations.
     * Also initializes product details tabs and the value gauge panel.
     */
    public void initFacets()
    {
        D_Tsc doc = (D_Tsc) getDocument();

        // Default the selectivity flag to false when it is unset
        if (doc.ds("GDS").de("SEL").getContent() == null)
        {
            doc.ds("GDS").de("SEL").tryToSetOriginalContent(false);
        }

        addFacetText( Fld_33a         , doc.ds("IDE").ds("HSC").de("NB1") , "HS_Code" );
        addFacetText( Fld_33b         , doc.ds("IDE").ds("HSC").de("NB2") , "N3" );       // National precision
        addFacetText( Fld_33e         , doc.ds("IDE").ds("HSC").de("NB5") , "X10" );      // TSC code alphanumeric
        addFacetHistorize( Fld_IdeCoo   , doc.ds("IDE").ds("COO").de("COD") , DHMMapManager.getModel( doc, "UN_CTY_TAB" , 0 ) , "CTY_CODNAM" );
        addFacetHistorize( Fld_IdeCooNam, doc.ds("IDE").ds("COO").de("NAM") , DHMMapManager.getModel( doc, "UN_CTY_TAB" , 3 ) , "CTY_NAM" );
        addFacetHistorize( Fld_gdsCoe   , doc.ds("GDS").ds("COE").de("COD") , DHMMapManager.getModel( doc, "UN_CTY_TAB" , 0 ) , "CTY_CODNAM" );
        addFacetHistorize( Fld_gdsCoeNam, doc.ds("GDS").ds("COE").de("NAM") , DHMMapManager.getModel( doc, "UN_CTY_TAB" , 3 ) , "CTY_NAM" );
        addFacetText( Fld_gdsBrd        , doc.ds("GDS").de("BRD")           , "UX30" );
        Fld_gdsPhot_det.setOpaque(false);
        addFacetImage( Fld_gdsPhot_det  , doc.de("IMG") );
        addFacetText( Fld_gdsUrl        , doc.ds("GDS").de("URL")           , "X100" );
        addFacetText( Fld_gdsDs2        , doc.ds("GDS").de("DS2")           , "UX50" );
        addFacetText( Fld_gdsDs3        , doc.ds("GDS").de("DS3")           , "UX50" );
        addFacetText( Fld_ForCod        , doc.ds("GDS").ds("FOR").de("COD") , "UX10" );
        addFacetText( Fld_ForNam        , doc.ds("GDS").ds("FOR").de("NAM") , "UX20" );
        addFacetNumeric( Fld_gdsMrg     , doc.ds("GDS").de("MRG")           , "ADJRAT" );
        addFacetNumeric( Fld_gdsMin     , doc.ds("GDS").de("MIN")           , "NMU" );
        addFacetNumeric( Fld_gdsMax     , doc.ds("GDS").de("MAX")           , "NMU" );
        addFacetText(  Fld_gdsPer       , doc.ds("GDS").de("PER")           , "N1" );
        addFacetHistorize( Fld_valCur    , doc.ds("GDS").de("CUR")           , DHMMapManager.getModel( doc, "UN_CUR_TAB" , 0 ) ,
                                                                         "CUR_COD [UN3] * 35; CUR_DSC [X35] 220"
                   );
        addFacetCheckBox(  Fld_gdsSel   , doc.ds("GDS").de("SEL"));
        addFacetNumeric(  Fld_avrMin    , doc.ds("AVR").de("MIN")           , "NMU" );
        addFacetNumeric(  Fld_avrMax    , doc.ds("AVR").de("MAX")           , "NMU" );
        addFacetNumeric(  Fld_avrMnt    , doc.ds("AVR").de("MNT")           , "NMU" );
        addFacetNumeric(  Fld_avrEca    , doc.ds("AVR").de("ECA")           , "NMU" );
        addFacetNumeric(  Fld_avrEcaP   , doc.ds("AVR").de("REL")           , "NMU" );
        addFacetText(  Fld_avrUnt       , doc.ds("AVR").de("UNT")           , "UX10" );
        addFacetText(  Fld_avrNam       , doc.ds("AVR").de("NAM")           , "UX50" );
        addFacetText(  Fld_avrNbr       , doc.ds("AVR").de("NBR")           , "N4" );
        addFacetDate(  Fld_avrDatFirst  , doc.ds("AVR").de("BEG")           , "Date" );
        addFacetDate(  Fld_avrDat       , doc.ds("AVR").de("DAT")           , "Date" );

        // Initialize product details tabs
        createProductDetails();

        // Initialize value gauge panel
        double min = doc.ds("AVR").de("MIN").getDouble(0.0);
        double max = doc.ds("AVR").de("MAX").getDouble(0.0);
        double avg = doc.ds("AVR").de("MNT").getDouble(0.0);
        addValuePanel(min,max,avg);
    }

    // =========================================================================
    // createProductDetails - Initialize the product details tab panel
    // =========================================================================

    /**
     * Create the product details tab panel with Overview and Gallery tabs.
     * Overview tab: details text pane
     * Gallery tab: file list panel
     */
    public void createProductDetails() {
        productTabbedPane = new JTabbedPane();
        productTabbedPane.setUI(new MyTabbedPaneUI());
        productTabbedPane.setBackground(new Color(244, 244, 244));
        panelDetails = new JPanel();

        fld_Details = new JTextPane();
        JScrollPane spNtsText = new JScrollPane(fld_Details);
        spNtsText.setBounds(5, 5, 995, 195);
        spNtsText.setFocusable(false);
        fld_Details.setToolTipText(lng("Details"));
        fld_Details.setBackground(new Color(244, 244, 244));
        panelDetails.setBackground(new Color(244, 244, 244));

        flp1 = new TscFileListPanel(getDocument(), getDefaultJLabelFont(), getDefaultJTextFieldFont());

        TscVisualFacetFileListPanel flFacet = new TscVisualFacetFileListPanel(getDocument().de("FLP1"),
                                                flp1,false,true,2029,
                                                2030,
                                                2031,
                                                2032,
                                                2033
                                                ,C_Tsc.FILE_TRIGGERS
                                                );

        flp1.setBounds(5, 5, 995, 195);
        productTabbedPane.addTab(lng("Overview"), spNtsText);
        productTabbedPane.addTab("Gallery", flFacet.getComponent());
        productTabbedPane.setBounds(50, 390, 900, 152);
        this.add(productTabbedPane,BorderLayout.CENTER);
    }

    // =========================================================================
    // initRules - Attach document rules to GUI components
    // =========================================================================

    /**
     * Attach business rules to visual components.
     * Main rule: R_OpenTar on the NB1 commodity code field.
     * Also closes the document on double-click on the panel when it was opened for viewing.
     */
    public void initRules()
    {
        D_Tsc doc = (D_Tsc) getDocument();

        // Lock the selectivity flag once it is set
        if (doc.ds("GDS").de("SEL").getBoolean(false))
        {
            doc.ds("GDS").de("SEL").setEnabled(false);
        }

        addRule( doc.ds("IDE").ds("HSC").de("NB1"), new R_OpenTar(doc), 130);
        this.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent event)
            {
                if (event.getClickCount() == 2 && getDocument().getStartedOperation().equals("View"))
                    getDocument().fire( new DoCloseEvent(getDocument()) );
            }
        });
    }

    // =========================================================================
    // PRODUCT DETAILS PANEL METHODS
    // =========================================================================

    /**
     * Set the text in the product overview details panel.
     * @param text description text
     */
    public void setFld_Details(String text)
    {
        fld_Details.setText(text);
    }

    /**
     * Get the text from the product overview details panel.
     * @return the details text
     */
    public String getFld_Details()
    {
        return fld_Details.getText();
    }

    // =========================================================================
    // CHANGE FACETS - Update numeric format for all value fields
    // =========================================================================

    /**
     * Change the numeric format of all value fields.
     * @param appliedFormat the format name looked up in the FormatDictionary
     */
    public void changeFacets(String appliedFormat)
    {
        Fld_avrMin.getFacetObj().setParam( new Object[] {FormatDictionary.getInstance().getNumericFormat(appliedFormat)});
        Fld_avrMax.getFacetObj().setParam( new Object[] {FormatDictionary.getInstance().getNumericFormat(appliedFormat)});
        Fld_gdsMin.getFacetObj().setParam( new Object[] {FormatDictionary.getInstance().getNumericFormat(appliedFormat)});
        Fld_gdsMax.getFacetObj().setParam( new Object[] {FormatDictionary.getInstance().getNumericFormat(appliedFormat)});
        Fld_avrMnt.getFacetObj().setParam( new Object[] {FormatDictionary.getInstance().getNumericFormat(appliedFormat)});
        Fld_avrEca.getFacetObj().setParam( new Object[] {FormatDictionary.getInstance().getNumericFormat(appliedFormat)});
        Fld_avrEcaP.getFacetObj().setParam( new Object[] {FormatDictionary.getInstance().getNumericFormat(appliedFormat)});
    }

    /**
     * Get the TscFileListPanel of the gallery tab.
     * @return the file list panel
     */
    public TscFileListPanel getTscFileListPanel()
    {
      return flp1;
    }

    // =========================================================================
    // VALUE GAUGE CHART - Creates a dial/gauge chart for average value
    // =========================================================================

    /**
     * Create a standard dial chart with a scale, a value indicator and a pin pointer.
     * @param title chart title
     * @param label dial label
     * @param dataset the value dataset
     * @param minimumValue minimum scale value
     * @param maximumValue maximum scale value
     * @param increment major tick increment
     * @param minorTicks number of minor ticks
     * @return a configured JFreeChart dial chart
     */
    public static JFreeChart createStandardDialChart(String title, String label, ValueDataset dataset, double minimumValue,
            double maximumValue, double increment, int minorTicks)
    {
        // Create a dial plot using the data in the dataset...
        DialPlot plot = new DialPlot();
        plot.setDataset(dataset);
        plot.setDialFrame(new StandardDialFrame());
        plot.setBackground(new DialBackground());
        DialTextAnnotation annotation1 = new DialTextAnnotation(label);
        annotation1.setFont(new Font("Dialog", Font.BOLD, 14));
        annotation1.setRadius(0.7);
        plot.addLayer(annotation1);
        DialValueIndicator dvi = new DialValueIndicator(0);
        plot.addLayer(dvi);
        StandardDialScale scale = new StandardDialScale(minimumValue, maximumValue, -120, -300, 10, 4);
        scale.setMajorTickIncrement(increment);
        scale.setMinorTickCount(minorTicks);
        scale.setTickRadius(0.88);
        scale.setTickLabelOffset(0.15);
        scale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 14));
        plot.addScale(0, scale);
        plot.addPointer(new DialPointer.Pin());
        DialCap cap = new DialCap();
        plot.setCap(cap);
        return new JFreeChart(title, plot);
    }

    /**
     * Add or update the value gauge chart panel.
     * Color ranges: red (low third), orange (middle), green (high third).
     * @param minValue lowest value
     * @param maxValue highest value
     * @param average average value
     */
    public void addValuePanel(double minValue, double maxValue, double average)
    {
        if(chartpanel != null)
        {
            remove(chartpanel);
        }
        if(minValue == maxValue)return;
        // Dataset
        DefaultValueDataset dataset = new DefaultValueDataset(average);
        // Major tick increment
        double ecart;
        if (maxValue < minValue) ecart = 1; else ecart = (maxValue - minValue) / 10;
        JFreeChart chart = createStandardDialChart("", "average", dataset, minValue, maxValue, ecart, 4);
        double plage = (maxValue - minValue) / 3;
        // Assign colors ranges
        DialPlot plot = (DialPlot) chart.getPlot();
        StandardDialRange green = new StandardDialRange(minValue + 2 * plage, maxValue, Color.green);
        green.setInnerRadius(0.52);
        green.setOuterRadius(0.55);
        plot.addLayer(green);
        StandardDialRange orange = new StandardDialRange(minValue + plage, minValue + 2 * plage, Color.orange);
        orange.setInnerRadius(0.52);
        orange.setOuterRadius(0.55);
        plot.addLayer(orange);
        StandardDialRange red = new StandardDialRange(minValue, minValue + plage, Color.red);
        red.setInnerRadius(0.52);
        red.setOuterRadius(0.55);
        plot.addLayer(red);
        // Color attributes
        GradientPaint gp = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), new Color(170, 170, 220));
        DialBackground db = new DialBackground(gp);
        db.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        plot.setBackground(db);
        plot.removePointer(0);
        plot.addPointer(new DialPointer.Pointer());
        chartpanel = new ChartPanel(chart);
        chartpanel.setBounds(850, 635, 125, 120);
        ColorUIResource colorUIResource = new ColorUIResource(new Color(255, 255, 255));
        chartpanel.getChart().setBackgroundPaint(colorUIResource);
        add(chartpanel);
    }

    // =========================================================================
    // i18n helper
    // =========================================================================

    /**
     * Shortcut for IntlObj.createMessage with the un.asyval message set.
     * @param property the message key
     * @return the translated message
     */
    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asyval", property);
    }
}
