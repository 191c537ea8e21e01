// Stand-in of the host framework (the real one cannot be had): a panel.
package so.swing;

import javax.swing.JPanel;

public class KPanel extends JPanel {
}
