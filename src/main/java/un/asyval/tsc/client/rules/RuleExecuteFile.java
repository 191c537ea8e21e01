/*
 * Opens the File carried as the event source through OSBrowser using its file URL. It shows an
 * error dialog naming the file when the URL cannot be built or displayed.
 */
package un.asyval.tsc.client.rules;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import so.kernel.client.DesktopMain;
import so.kernel.client.OSBrowser;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

public class RuleExecuteFile extends Rule {

    public void apply(KernelEvent e) {
        File file = (File) e.getSource();
        try {
            OSBrowser.displayURL(file.toURI().toURL().toString());
        } catch (IOException ex) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "The file \"" + file.getName()
                + "\" could not be opened", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
