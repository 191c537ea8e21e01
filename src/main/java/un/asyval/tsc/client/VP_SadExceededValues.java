/*
 * Builds a Swing form for a tariff specification that lists refused declarations alongside search
 * criteria, computed statistics and a dial gauge. initVisualControls places the labels, fields,
 * bordered frames and the table. initFacets then binds each field to a path in the D_Tsc document,
 * binds the table rows to the SADS_EXC subset, and draws the dial from the goods minimum and
 * maximum. The table and chart panel are fields shared between these steps, so initTable must have
 * created the table before initTableFacet binds and customises it. Double-clicking a row opens
 * that row's declaration by firing a StartOperationEvent.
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

public class VP_SadExceededValues extends AWVisualTemplate {
    //table d'affichage de la liste.
    private transient KTable table;
    /**
     * Returns null until initTable has run.
     */
    public KTable getTable(){return table;}

    //les composantes graphiques
    private transient ElfField fdt_from = elfFieldPool.getKPopupBox();
    private transient ElfField fdt_to = elfFieldPool.getKPopupBox();
    private transient ElfField Fld_nbrValue = elfFieldPool.getKTextField();
    private transient ElfField Fld_minValue= elfFieldPool.getKTextField();
    private transient ElfField Fld_maxValue= elfFieldPool.getKTextField();
    private transient ElfField Fld_avgValue= elfFieldPool.getKTextField();
    private transient ElfField Fld_avgUnit= elfFieldPool.getKTextField();
    private transient ElfField Fld_avgVar= elfFieldPool.getKTextField();

    private transient ElfField Fld_33a = elfFieldPool.getKTextField();
    private transient ElfField Fld_33b = elfFieldPool.getKTextField();
    private transient ElfField Fld_33e = elfFieldPool.getKTextField();

    private transient ElfField Fld_IdeCoo = elfFieldPool.getElfField();
    private transient ElfField Fld_IdeCooNam = elfFieldPool.getElfField();
    private transient KImageViewer Fld_gdsPhot_det = new KImageViewer();

    /**
     * Built in a field initializer, so lng runs when the instance is created, before the
     * constructor body.
     */
    private KTitleStripe labView = new KTitleStripe(new JLabel(lng("List of refused values")));

    //en-tête de la table.
    private static final transient String[] colHeader=
    {
        lng("Description of goods"),
        lng("Commercial desc."),
        lng("Office"),
        lng("Declarant"),
        lng("Registration"),
        lng("Item"),
        lng("Unit cost"),
        lng("DID.")
    };

    //largeur des colonnes de la table
    private int[] table_columns= new int[]{250, 167, 50, 100, 180, 50, 150, 0};
    //le mapping à appliquer sur chaque colonne (chemins des données dans le DOM)
    private static final transient String[] colDOMMapper ={
        "GDS.DSC",
        "GDS.DS3",
        "IDE.CUO.COD",
        "IDE.DEC.COD",
        "IDE.REG.SER",
        "IDE.REG.ITM",
        "UNI.MNT",
        "DID"
    };

    /**
    * Constructeur.
    */
    public VP_SadExceededValues()
    {
        // The two numbers are the width and height of the facet window.
        super("asybrk.SAD", 1000, 700);// largeur et longueur du fenêtrage des Facets
        initVisualControlsI18n();//initialisation éventuelle des templates de la Feuille en internationalisant les champs
    }

    public void initVisualControls(){
        int titledBorderY = 10;

        // Positions use absolute pixel coordinates in the order x, y, width, height.
        addTitleStripeAndFlag(0,0,1011,24, labView);
        //<<<<<< Cadre critères de recherche
        addTitledBorder(10, 40, 300, 70, lng("Search criteria"));
        // A second frame with no title sits under the search frame and groups the calculation
        // count and unit fields.
        addTitledBorder(12, 115, 296, 65, null);
        add(30, 60, 150, 20, lng("Reg. Date - From"));
        add(30, 80, 100, 20, fdt_from, lng("Reg. Date - From"));
        add(190, 60, 40, 20, lng("To"));
        add(190, 80, 100, 20, fdt_to, lng("Reg. Date - To"));

        add(30, 120, 150, 20, lng("Calculated on"));
        add(30, 140, 100, 20, Fld_nbrValue, lng("Calculated on"));
        add(190, 120, 100, 20, lng("Unit"));
        add(190, 140, 80, 20, Fld_avgUnit, lng("Unit"));

        addTitledBorder(700, 40, 300, 140, lng("Calculated values"));
        add(720, 60, 100, 20, lng("Lowest value"));
        add(720, 75, 120, 20, Fld_minValue, lng("Lowest value"));
        add(720, 95, 100, 20, lng("Highest value"));
        add(720, 110, 120, 20, Fld_maxValue, lng("Highest value"));
        add(720, 135, 100, 20, lng("Average"));
        add(720, 150, 120, 20, Fld_avgValue, lng("Average value"));

        addTitledBorder(320, 40, 370, 140, lng("Tariff specification identification"));
        add(340, 60, 150, 20, lng("Commodity code"));
        add(340, 80, 100, 20, Fld_33a, lng("Commodity code"));
        // Fld_33a and Fld_33b sit side by side so the two parts of the commodity code read as one
        // value.
        add(450, 80, 40, 20, Fld_33b, lng("Commodity code (national precision # 2"));
        add(500, 60, 150, 20, lng("T.S.C."));
        add(500, 80, 50, 20, Fld_33e, lng("Tariff specification identification"));
        add(580, 75, 85, 80, Fld_gdsPhot_det, lng("Photo"));

        add(340, 120, 150, 20, lng("Country of origin"));
        add(340, 140, 30, 20, Fld_IdeCoo, lng("Country of origin"));
        add(380, 140, 170, 20, Fld_IdeCooNam, lng("Country of origin"));

        //<<<<<< Cadre de données
        addTitledBorder(10, 200, 990, 500, lng("List of refused declarations"));

        initTable(); //Initialise la table
    }

    public void initFacets(){
        // Tariff, origin and photo fields are bound through doc.ds, while the period and
        // calculated values use the template's own ds lookup.
        D_Tsc doc=(D_Tsc)getDocument();

        //Tarif
        addFacetText(Fld_33a, doc.ds("IDE").ds("HSC").de("NB1"),"HS_Code");
        addFacetText(Fld_33b, doc.ds("IDE").ds("HSC").de("NB2"),"N3");
        addFacetText(Fld_33e, doc.ds("IDE").ds("HSC").de("NB5"),"X4");

        //Zone géographique
        addFacetHistorize(Fld_IdeCoo,doc.ds("IDE").ds("COO").de("COD"),
                            DHMMapManager.getModel(doc, "UN_CTY_TAB", 0),"CTY_CODNAM");
        addFacetHistorize(Fld_IdeCooNam, doc.ds("IDE").ds("COO").de("NAM"),
                            DHMMapManager.getModel(doc, "UN_CTY_TAB", 3),"CTY_NAM");
        // Making the viewer transparent lets the panel background show around the photo.
        Fld_gdsPhot_det.setOpaque(false);
        addFacetImage(Fld_gdsPhot_det, doc.de("IMG"));

        //Période
        addFacetDate(fdt_from, ds("REG").ds("DAT").de("BEG"), "Date");
        addFacetDate(fdt_to, ds("REG").ds("DAT").de("END"), "Date");

        //les valeurs calculées
        addFacetText(Fld_nbrValue, ds("CAL").de("NBR"), "N4");
        // The min, max and average text fields are numeric facets, so they display formatted
        // numbers rather than raw text.
        addFacetNumeric(Fld_minValue, ds("CAL").de("MIN"), "NMU");
        addFacetNumeric(Fld_maxValue, ds("CAL").de("MAX"),"NMU");
        addFacetNumeric(Fld_avgValue, ds("CAL").de("AVR"),"NMU");
        addFacetNumeric(Fld_avgVar, ds("CAL").de("VAR"),"NMU");
        addFacetText(Fld_avgUnit, ds("CAL").de("UNI"),"UX50");

        //Initialise la table
        initTableFacet();

        //Initialise le DialChart
        double min = doc.ds("GDS").de("MIN").getDouble(0);
        // The dial's range comes from the goods MIN and MAX elements, not from the CAL values
        // shown in the text fields.
        double max = doc.ds("GDS").de("MAX").getDouble(0);
        // The needle shows the midpoint of the range: with min 10 and max 40 it points at 25.
        double avg = (max + min)/2;
        addValuePanel(min,max,avg);
    }

    /**
     * Row background colours that KTable alternates between even and odd rows.
     */
    private Color evenColor = new Color(237,243,254);
    private Color oddColor = new Color(204,200,250);

    /**
     * initialise la table de la liste
     */
    private void initTable(){
        // The null check keeps a repeated call from adding a second scroll pane.
        if (table== null){
            //création de la table
            table=new KTable(getDefaultJLabelFont(), 20, true, evenColor, oddColor, getDefaultJLabelBackground(), getDefaultJLabelForeground());
          JScrollPane sp=new JScrollPane(table);
            add(30,230,950,450,sp);
        }
    }

    /**
     * initialise le remplissage de lignes de la liste
     */
    private void initTableFacet() {
        D_Tsc doc = (D_Tsc)getDocument();

        // The same SADS_EXC subset supplies the rows (through fld) and the per-cell editors
        // (through vfs).
        SubDataSet decl = (SubDataSet) doc.ds("SADS_EXC");
        DataField fld = new DataField("SADS_EXC",  ds("SADS_EXC"));
        // One text-field facet per column, so the array length must match the eight entries of
        // colHeader and colDOMMapper.
        VisualFacet[] vfs={
            new VisualFacetJTextField(decl, new JTextField()),
            new VisualFacetJTextField(decl, new JTextField()),
            new VisualFacetJTextField(decl, new JTextField()),
            new VisualFacetJTextField(decl, new JTextField()),
            new VisualFacetJTextField(decl, new JTextField()),
            new VisualFacetJTextField(decl, new JTextField()),
            new VisualFacetJTextField(decl, new JTextField()),
            new VisualFacetJTextField(decl, new JTextField()),
        };
        HashMap<Integer, String> fmtBigDecimal = new HashMap<Integer, String>();
        // Column 6, Unit cost, is formatted with the OthCurVal pattern; other columns are left
        // unformatted.
        fmtBigDecimal.put(6, "OthCurVal");

        //la colonne "Registration" concatène série, numéro et date
        Map<Integer, List<String>> concatMap = new HashMap<Integer, List<String>>();
         List<String> colsToConcat = new ArrayList<String>();
         colsToConcat.add("IDE.REG.SER");
         colsToConcat.add("IDE.REG.NBR");
         colsToConcat.add("IDE.REG.DAT");

         // Key 4 is the Registration column, whose cell is built from the three paths in this list
         // rather than from IDE.REG.SER alone.
         concatMap.put(4, colsToConcat);
         addVisualFacet(new VisualFacetJTableSDSImpl(fld, table, colHeader,
            colDOMMapper, vfs, false, true, fmtBigDecimal, null, null, concatMap
         ));

        // Applies table_columns widths once the binding has created the columns.
        table.customizeTable(table_columns, null);
        //Listener de la table
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                //double-clic : affichage de la déclaration de la ligne
                if (e.getClickCount() == 2) {
                    // Both row and column are resolved so a click outside any cell (either index
                    // -1) is ignored.
                    int firstRow = table.rowAtPoint(new Point(e.getX(), e.getY()));
                    int firstCol = table.columnAtPoint(new Point(e.getX(), e.getY()));
                    if(firstRow>=0 && firstCol>=0){
                        // Column 7 is the hidden DID column; the cast requires that cell to hold
                        // an Integer.
                        showSadPan(((Integer)table.getValueAt(firstRow, 7)).intValue());
                    }
                }
            }
        });

    }

    /**
     * Affiche la déclaration Sad
     */
    public void showSadPan(int did) {
        // The declaration id travels to the View operation as the instanceId element of a new data
        // set.
        DataSet item = new DataSet();
        item.add("instanceId").tryToSetContent(did);
        StartOperationEvent ste = new StartOperationEvent(getDocument(),"un.broker.asysad.D_asysad", "View", item);
        if (ste == null)
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("You are not authorised to perform this operation"), lng("Error"), JOptionPane.ERROR_MESSAGE);

        // The declaration opens only when access right 2 is granted; otherwise an error dialog is
        // shown instead of firing the event.
        if (!ste.getShortcut().checkAccessRight(2))
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("You are not authorised to view the declaration"), lng("Error"), JOptionPane.ERROR_MESSAGE);
                else getDocument().fire(ste);
    }


    public void initRules(){
    }

    public ChartPanel chartpanel = null;

    /**
     * Assembles a dial with a frame, background, unit caption, value readout, scale, pin pointer
     * and centre cap, all driven by dataModel.
     */
    public static JFreeChart createStandardDialChart(String title,
                                                    String unit,
                                                    ValueDataset dataModel,
                                                    double min, double max,
                                                    double tick, int minorTick) {
        DialPlot plot = new DialPlot();
        plot.setDataset(dataModel);
        plot.setDialFrame(new StandardDialFrame());
        plot.setBackground(new DialBackground());
        DialTextAnnotation annotation1 = new DialTextAnnotation(unit);
        annotation1.setFont(new Font("Dialog", Font.BOLD, 14));
        // A radius of 0.7 places the unit caption inside the tick ring, which sits at 0.88.
        annotation1.setRadius(0.7);

        plot.addLayer(annotation1);
        // Index 0 ties the readout to the first dataset, the one set above.
        DialValueIndicator dvi = new DialValueIndicator(0);
        plot.addLayer(dvi);
        // The scale starts at -120 degrees and sweeps -300 degrees; the 10.0 and 4 given here are
        // replaced by tick and minorTick on the next two lines.
        StandardDialScale scale = new StandardDialScale(min, max,-120, -300, 10.0, 4);
        scale.setMajorTickIncrement(tick);
        scale.setMinorTickCount(minorTick);
        scale.setTickRadius(0.88);
        scale.setTickLabelOffset(0.15);
        scale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 14));
        // Registered as scale 0 so the readout and the pointer, both on dataset 0, use it.
        plot.addScale(0, scale);
        plot.addPointer(new DialPointer.Pin());

        // add a cap
        DialCap cap = new DialCap();
        plot.setCap(cap);

        return new JFreeChart(title, plot);

    }

    /**
     * Def. du composant JFree de la moyenne
     */
    public void addValuePanel(double min, double max, double avg) {
        //Supprimer le panel en cours d'affichage
        if (chartpanel!=null){
            // The old chart is removed first so a redraw never stacks two panels at the same spot.
            remove(chartpanel);
        }

        // With equal bounds there is no range to draw, so the panel stays removed and nothing
        // replaces it.
        if (min==max) return;

        DefaultValueDataset dataset= new DefaultValueDataset(avg);
        // The major tick step is a tenth of the range, for example 3 for min 10 and max 40; if max
        // is below min the step falls back to 1.
        double pas = (max<min? 1: (max-min)/10);

        JFreeChart chart = createStandardDialChart("","average",dataset,
                                             min,max,
                                             pas,4);


            //trois plages égales : rouge, orange, vert
            double lgt = (max-min)/3;
            // The range is split into three equal bands: for min 10 and max 40, lgt is 10, so red
            // covers 10 to 20, orange 20 to 30 and green 30 to 40.
            DialPlot dialPlot = (DialPlot)chart.getPlot();
            StandardDialRange range1 = new StandardDialRange(min+2*lgt,max,Color.green);
            // All three bands share the same narrow ring between radius 0.52 and 0.55.
            range1.setInnerRadius(0.52);
            range1.setOuterRadius(0.55);
            dialPlot.addLayer(range1);

            StandardDialRange range2 = new StandardDialRange(min+1*lgt,min+2*lgt,Color.orange);
            range2.setInnerRadius(0.52);
            range2.setOuterRadius(0.55);
            dialPlot.addLayer(range2);

            StandardDialRange range3 = new StandardDialRange(min,min+1*lgt,Color.red);
            range3.setInnerRadius(0.52);
            range3.setOuterRadius(0.55);
            dialPlot.addLayer(range3);

            GradientPaint gp = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), new Color(170, 170, 220) );
            DialBackground db = new DialBackground(gp);
            // The vertical transformer stretches the white-to-lavender gradient over the dial's
            // height, since both gradient points are the origin.
            db.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
            dialPlot.setBackground(db);

            // Removes the pointer at index 0 and puts a full Pointer in its place.
            dialPlot.removePointer(0);
            dialPlot.addPointer(new DialPointer.Pointer());

        chartpanel =  new ChartPanel(chart);
        // Absolute bounds place the gauge inside the form's top-right area.
        chartpanel.setBounds(870,117, 125, 120);

        ColorUIResource x= new ColorUIResource(new Color(255, 255, 255));
             // The chart background is set to white through a ColorUIResource.
             chartpanel.getChart().setBackgroundPaint(x);
        add(chartpanel);
   }

    private static String lng(String st)
    {
        // Static because the static colHeader initializer calls it; each text is resolved as a
        // message key in the un.asyval bundle.
        return IntlObj.createMessage("un.asyval", st);
    }
}
