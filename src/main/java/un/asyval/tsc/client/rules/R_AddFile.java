/*
 * Rule that, during a New operation on a TSC page, opens a multi-select open dialog and adds the
 * chosen files to the page's file list model. apply checks the document and operation, then
 * addFile reuses the lazily built chooser from createJFileChooser and passes each selected file to
 * appendFile in selection order. appendFile either appends a file or, when the model already holds
 * a matching record, asks the user before replacing it.
 */
package un.asyval.tsc.client.rules;

import java.awt.ComponentOrientation;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.IconResourcer;
import so.swing.KOptionPane;

import un.asyval.tsc.D_Tsc;
import un.asyval.tsc.client.TscFileListPanel;
import un.asyval.tsc.client.TscFileListPanelModel;
import un.asyval.tsc.client.VD_Tsc;
import un.asyval.tsc.client.VP_Tsc;

public class R_AddFile extends Rule {

    D_Tsc doc;
    VD_Tsc vd;
    /**
     * Created on first use by createJFileChooser and kept afterwards, so later invocations reuse
     * the same dialog.
     */
    private JFileChooser chooser;

    /**
     * Shared formatter for byte counts in the replace prompt, grouping thousands: 1234567 is shown
     * as 1,234,567.
     */
    private static DecimalFormat df = new DecimalFormat("#,##0");
    
    /** Creates a new instance of R_AddFile */
    public R_AddFile(D_Tsc doc, VD_Tsc vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(final KernelEvent e) {
        // Without a document there is no operation to check, so the rule does nothing.
        if (doc == null) {
            return;
        }
        //Allow only on NEW operations
        if (!doc.getOperationClassName().equals("New")) {
            return;
        }
        
        VisualForm vf = vd.getSelectedForm();
        // Only a TSC page owns a file list; on any other page the rule leaves everything
        // unchanged.
        if (vf.getSelectedPage() instanceof VP_Tsc) {
            VP_Tsc vp = (VP_Tsc) vf.getSelectedPage();
            DataSet itm = doc.ds("GAL");
            addFile(vp, itm);
        }
    }

    //Lets the user pick files and adds them to the TSC file list of the page

    private void addFile(VP_Tsc vp, DataSet itm) {
        createJFileChooser();

        // Blocks until the user confirms or cancels; cancelling or an error leaves the file list
        // untouched.
        int selection = chooser.showOpenDialog(DesktopMain.sharedInstance());
        if (selection == JFileChooser.APPROVE_OPTION) {
            File[] files = chooser.getSelectedFiles();

            TscFileListPanel flp1 = vp.getTscFileListPanel();
            TscFileListPanelModel model = flp1.getTscFileListPanelModel();

            // add files selected via JFileChooser in order to TSC file list
            for (File file : files) {
                appendFile(file, model, itm);
            }
        }
    }

    //Appends the file in TSC file list table model, asking before replacing a file of the same name

    private void appendFile(File file, TscFileListPanelModel model, DataSet itm) {
        // Missing paths and directories are skipped silently, so only existing regular files reach
        // the model.
        if (file.exists() && file.isFile()) {
            // A non-null record means the model already holds a matching entry, which triggers the
            // replace prompt instead of a plain append.
            Object[] rec = model.getFileRec(file);
            if (rec != null) {
                String fileName = model.getFileNameAt(rec);
                long fileLength = model.getFileLengthAt(rec);
                Date fileDate = new Date(model.getFileDateAt(rec));

                Date dt = new Date(file.lastModified());

                // The icon URL is embedded in the HTML label so both the existing and the new file
                // are shown with the same image next to their size and date.
                URL url = TscFileListPanel.class.getResource("img/fileIcon.gif");
                JLabel infoLabel = new JLabel("<html><br>This folder already contains a file named \"" +
                    fileName + "\".<br><br>Would you like to replace the existing file:<br><img src=\""
                    + url + "\">" + df.format(fileLength) + " bytes, last modified on " + fileDate +
                    "<br><br>with this one?<br><img src=\"" + url + "\">"
                    + df.format(file.length()) + " bytes, last modified on " + dt + "<br><br></html>");

                    int result = KOptionPane.showConfirmDialog(null, infoLabel, "Warning: File name duplicated",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, IconResourcer.getIcon("img/message_yellow.gif"));

                    // Answering No or closing the dialog keeps the existing entry and drops the
                    // new file.
                    if (result == JOptionPane.YES_OPTION) {
                        model.replaceFileAt(rec, file, TransferHandler.COPY);
                    }
            } else {
                model.appendFile(file);
            }
        }
    }

    /**
     * Open mode, multi-selection, locale-based orientation and size are set on every call, so a
     * reused chooser gets these settings reapplied each time.
     */
    public JFileChooser createJFileChooser() {
        if (chooser == null) {
            chooser = new JFileChooser();
        }
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setMultiSelectionEnabled(true);
        chooser.setVisible(true);
        chooser.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
        chooser.setSize(400, 400);
        return chooser;
    }

    public void showMessage(String msg) {
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg, lng("Warning"), JOptionPane.INFORMATION_MESSAGE);
    }
    
    /**
     * Looks up the localized text for the given key in the un.asyval message set.
     */
    public static String lng(String property) {
        return IntlObj.createMessage("un.asyval", property);
    }
}
