// Stand-in of the host framework (the real one cannot be had): the look of the pages' tabbed panes.
package un.adtcommons.client.visual;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class MyTabbedPaneUI extends BasicTabbedPaneUI {
}
