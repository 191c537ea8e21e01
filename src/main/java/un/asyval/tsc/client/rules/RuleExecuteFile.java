package un.asyval.tsc.client.rules;

import java.io.File;
import java.io.IOException;

import so.kernel.client.OSBrowser;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class RuleExecuteFile extends Rule {

    public void apply(KernelEvent e) {
        File file = (File) e.getSource();
        try {
            OSBrowser.displayURL(file.toURI().toURL().toString());
        } catch (IOException ex) {
        }
    }
}
