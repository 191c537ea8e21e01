/*
 * Lets the user pick a commodity code from past declarations. On a finder-preparation event it
 * sends a copy of the document's criteria as middle event 2431. It then groups the returned
 * declarations by NB1, NB2, origin country and export country, counting each group, and shows the
 * groups in a borderless table dialog placed relative to the visual page. Double-clicking a row
 * writes its four values into TAR.HSC and fires kernel event 2428. Focus loss and double-clicks
 * start a Fader on the dialog. The fields table, sp and finder are shared between openFindtar,
 * initTable and the dialog constructor, so the table is always built before any listener is
 * attached.
 */
package un.asyval.tscgen.client.rules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.asyval.tsc.client.Fader;

public class R_FindHsc extends Rule {
    private KVisualPage vp;
    private DataSet set;
    /**
     * Set by initTable while FinderDialog is being built. It is null before the first finder opens
     * and replaced each time another one opens, as is sp.
     */
    private transient KTable table = null;
    private JScrollPane sp = null;
    private FinderDialog finder;
    /**
     * Read once in the constructor from the default screen device. When true, every dialog opened
     * later is drawn slightly translucent.
     */
    private boolean translucencySupported = false;

    /**
     * Preferred widths of the five columns, in title order: code, prec., origin, export and count.
     * They are passed to customizeTable.
     */
    private int[] table_columns = {100, 70, 100, 100, 50};

    public R_FindHsc(DataSet set, KVisualPage vp) {
        this.set = set;
        this.vp = vp;

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        translucencySupported = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
    }

    /**
     * The cast means this rule may only be attached to PrepareAttachedFinderEvent. The event is
     * consumed even when no dialog opens.
     */
    public void apply(KernelEvent e) {

        PrepareAttachedFinderEvent ev = (PrepareAttachedFinderEvent) e;
        
        openFindtar(ev.getDocument());

        e.consume();
    }

    /**
     * Returns true only when the dialog was built. Every other path reports its problem, either in
     * the document's error window or in a message dialog, and returns false.
     */
    private boolean openFindtar(Document doc) {
        
        DataSet normal = doc.getNormal();
        DataSet source = new DataSet();
        source.copyFrom(doc.ds("normal"));

        // If a registration date (begin or end) has no content, no server call is made. The criteria
        // fields, including TAR.HSC NB1 and NB2, are flagged with the no-SADs message instead.
        if(normal.ds("REG").ds("DAT").de("BEG").getContent()==null
           ||normal.ds("REG").ds("DAT").de("END").getContent()==null
           )
        {
            this.setError( this.getList(
                    new MessageDestination[]
                        { normal.ds("CUO").de("COD")
                        , normal.ds("DEC").de("COD")
                        , normal.ds("REG").ds("DAT").de("BEG")
                        , normal.ds("REG").ds("DAT").de("END")
                        , normal.ds("TAR").ds("HSC").de("NB1")
                        , normal.ds("TAR").ds("HSC").de("NB2")
                        } ) ,
                    lng("No SADs found for the given criteria")
                , KernelEventConstants.DATA_VERIFY);

            doc.setErrorWindowVisible(true);

            return false;
        }
        TransactionEvent te = doc.applyMiddleEvent(2431, source);
        Object[][] objectResult = null; 
        if ((te.getException() == null) && (te.getResult() != null)) {

            // An empty list gets the fixed no-SADs message on seven fields, including ORG. Err_flg
            // is tested only after the list is known to have entries, and its text replaces that
            // message.
            List sads = (List) te.getResult().de("SADS").getContent();
            if(sads.isEmpty()){
                this.setError( this.getList(
                        new MessageDestination[]
                            { normal.ds("CUO").de("COD")
                            , normal.ds("DEC").de("COD")
                            , normal.ds("REG").ds("DAT").de("BEG")
                            , normal.ds("REG").ds("DAT").de("END")
                            , normal.ds("TAR").ds("HSC").de("NB1")
                            , normal.ds("TAR").ds("HSC").de("NB2")
                            , normal.ds("TAR").ds("HSC").de("ORG")
                            } ) ,
                        lng("No SADs found for the given criteria")
                    , KernelEventConstants.DATA_VERIFY);

                doc.setErrorWindowVisible(true);

                return false;
            }
            
            if(te.getResult().de("Err_flg") != null){

                this.setError( this.getList(
                        new MessageDestination[]
                            { normal.ds("CUO").de("COD")
                            , normal.ds("DEC").de("COD")
                            , normal.ds("REG").ds("DAT").de("BEG")
                            , normal.ds("REG").ds("DAT").de("END")
                            , normal.ds("TAR").ds("HSC").de("NB1")
                            , normal.ds("TAR").ds("HSC").de("NB2")
                            , normal.ds("TAR").ds("HSC").de("ORG")
                            } ) ,
                        te.getResult().de("Err_flg").getContentString()
                    , KernelEventConstants.DATA_VERIFY);

                doc.setErrorWindowVisible(true);
                return false;
            }
            
            // Groups declarations by the four values joined into one string, each taken as an
            // empty string when null. The first occurrence of a key stores a five-cell row whose
            // last cell holds the count 1; later occurrences increment that cell in place. For
            // example, three declarations sharing code, precision, origin and export country give
            // one row with count 3.
            HashMap map = new HashMap();
            
            Iterator it = sads.iterator();
            while(it.hasNext()){
                DataSet sadDoc = (DataSet) it.next();
                String key = sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB1").getString("")
                        + sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB2").getString("")
                        + sadDoc.ds("normal").ds("GDS").ds("ORG").de("CTY").getString("")
                        + sadDoc.ds("normal").ds("GDS").ds("EXP").de("CTY").getString("");
                
                if(map.containsKey(key) == false){
                    Object[] obj = {
                            sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB1").getString(""),
                            sadDoc.ds("normal").ds("TAR").ds("HSC").de("NB2").getString(""),
                            sadDoc.ds("normal").ds("GDS").ds("ORG").de("CTY").getString(""),
                            sadDoc.ds("normal").ds("GDS").ds("EXP").de("CTY").getString(""),
                            1
                    };
                    map.put(key,obj);
                }else{
                    Object[] obj = (Object[])map.get(key);
                    obj[4] = (Integer)obj[4] + 1;
                }
            }
            
            // Copies the grouped rows into the table array. HashMap iteration order is
            // unspecified, so finder rows do not follow the server's order.
            int size = map.size();
            int j = 0;
            objectResult = new Object[size][5];
            
            Iterator i = map.entrySet().iterator();
            while(i.hasNext()){
                Map.Entry me = (Map.Entry)i.next();
                Object[] value = (Object[])me.getValue();
                objectResult[j] = value;
                j++;
            }
        } else {
            KOptionPane.showMessageDialog(
                DesktopMain.sharedInstance(),
                   lng("Error (Rule "+this.getClass().getName())+")"
                   +lng("Please contact your system administrator"),
                   lng("ERROR"),
                   JOptionPane.ERROR_MESSAGE
             );
        }
        
        // objectResult stays null only on the exception or no-result branch, and then no dialog
        // opens.
        if(objectResult==null){
            return false;
        }

        // Starts from the desktop frame's origin when that frame exists and adds a fixed offset of
        // 420 by 338 to the visual document's position. A document at (10,20) in a desktop at
        // (0,0) puts the dialog at (430,358).
        int xDesktop = 0;
        int yDesktop = 0;

        if (DesktopMain.sharedInstance() != null) {
            xDesktop = DesktopMain.sharedInstance().getBounds().x;
            yDesktop = DesktopMain.sharedInstance().getBounds().y;
        }

        int posX = vp.getVisualDocument().getBounds().x + 420 + xDesktop;
        int posY = vp.getVisualDocument().getBounds().y + 338 + yDesktop;

        // The constructor creates table and sp through initTable, so the listeners below never see
        // them null.
        finder = new FinderDialog(objectResult, posX, posY, 100, 100);

        // Each trigger makes a new java.util.Timer that runs Fader on the dialog after a delay and
        // then every 5 ms. The delay is 500 ms on focus loss or a double-click on the scroll pane,
        // and 100 ms after a double-click in the table or on the dialog.
        finder.addWindowFocusListener(new WindowFocusListener() {
           public void windowLostFocus(WindowEvent e) {
              Timer timer = new Timer(true);
              timer.schedule(new Fader(finder), 500, 5);
           }

           public void windowGainedFocus(WindowEvent e) {
           }
        });

        sp.addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent event) {
              if (event.getClickCount() == 2) {
                 Timer timer = new Timer(true);
                 timer.schedule(new Fader(finder), 500, 5);
              }
           }
        });

        // Row and column come from the click point and are -1 when the click misses the cells;
        // then nothing is written, but the dialog still fades. Otherwise the four string cells of
        // the row are copied into TAR.HSC and event 2428 is fired on the document.
        table.addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent event) {
              if (event.getClickCount() == 2) {
                 int row = table.rowAtPoint(new Point(event.getX(), event.getY()));
                 int col = table.columnAtPoint(new Point(event.getX(), event.getY()));

                 if ((row >= 0) && (col >= 0)) {
                    String nb1 = (String)table.getValueAt(row, 0);
                    String nb2 = (String)table.getValueAt(row, 1);
                    String org = (String)table.getValueAt(row, 2);
                    String exp = (String)table.getValueAt(row, 3);
                    doc.ds("TAR").ds("HSC").de("NB1").tryToSetContent(nb1);
                    doc.ds("TAR").ds("HSC").de("NB2").tryToSetContent(nb2);
                    doc.ds("TAR").ds("HSC").de("ORG").tryToSetContent(org);
                    doc.ds("TAR").ds("HSC").de("EXP").tryToSetContent(exp);
                    doc.fire(new KernelEvent(doc, 2428));
                 }

                 Timer timer = new Timer(true);
                 timer.schedule(new Fader(finder), 100, 5);
              }
           }
        });

        finder.addMouseListener(new MouseAdapter() {
           public void mouseClicked(MouseEvent event) {
              if (event.getClickCount() == 2) {
                 Timer timer = new Timer(true);
                 timer.schedule(new Fader(finder), 100, 5);
              }
           }
        });

        return true;
    }

    /**
     * Alternating row colours, handed to KTable together with the page's default label font and
     * colours.
     */
    private Color evenColor = new Color(237, 243, 254);
    private Color oddColor = new Color(204, 200, 250);

    /**
     * Builds a model over the grouped rows with localized column titles, then wraps the table in a
     * new scroll pane. It overwrites the table and sp fields, so the most recently opened finder
     * owns them.
     */
    private void initTable(Object[][] objectResult) {
        String[] titreColonnes = {
              lng("Commodity code"),
              lng("Prec."),
              lng("Country origin"),
              lng("Country of export"),
              lng("Nbr. of dec.")
        };

        // Every cell reports itself as not editable, so double-clicking a row never opens a cell
        // editor.
        DefaultTableModel dtm = new DefaultTableModel(objectResult, titreColonnes) {
           public boolean isCellEditable(int iRowIndex, int iColumnIndex) {
              return false;
           }
        };
        table = new KTable(vp.getDefaultJLabelFont(), 20, true, evenColor, oddColor,
                           vp.getDefaultJLabelBackground(), vp.getDefaultJLabelForeground());
        table.setModel(dtm);
        table.setBackground(new Color(244, 244, 244));
        table.setPreferredScrollableViewportSize(new Dimension(500, 300));
        sp = new JScrollPane(table);
        sp.setPreferredSize(new Dimension(504, 400));
        sp.setBackground(new Color(244, 244, 244));
    }

    /**
     * An inner, non-static class. It calls the enclosing rule's initTable and reads its table, sp,
     * table_columns and translucencySupported fields.
     */
    public class FinderDialog extends JDialog {

        /**
         * Sizes and positions the scroll pane, gives its viewport the same grey as the dialog,
         * then adds it to the dialog.
         */
        public void add(int x, int y, int width, int height, JScrollPane panel) {
            panel.setSize(width, height);
            panel.setLocation(x, y);
            JViewport view = panel.getViewport();
            if (view != null) {
                view.setBackground(new Color(244, 244, 244));
            }
            add(panel);
        }

        /**
         * The order matters: initTable must run before customizeTable and before the scroll pane
         * is added. setBounds gives 100 by 100, but pack then resizes the dialog to its content's
         * preferred size, such as the scroll pane's 504 by 400.
         */
        public FinderDialog(Object[][] objectResult, int x, int y, int width, int height) {

            setLocationRelativeTo(getParent().getParent());
            setUndecorated(true);
            initTable(objectResult);
            table.customizeTable(table_columns, null);
            add(x + 5, y + 15, 400, 400, sp);
            setBounds(x, y, width, height);
            setBackground(new Color(244, 244, 244));
            // Opacity drops by 0.1 only when the screen supports translucent windows.
            // Window.setOpacity throws on unsupported screens and needs an undecorated window,
            // which setUndecorated above provides.
            if (translucencySupported) {
                setOpacity(getOpacity() - 0.1f);
            }
            setVisible(true);
            pack();
        }
    }
    
    /**
     * Builds the localized message for the given key from the un.asyval message set.
     */
    private static String lng(String property){
        return IntlObj.createMessage( "un.asyval", property );
    }

}
