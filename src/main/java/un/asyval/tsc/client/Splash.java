/*
 * Shows an undecorated, centred dialog with a fixed label and starts fading it after 500 ms, one
 * Fader step every 5 ms.
 */
package un.asyval.tsc.client;

import java.awt.GridLayout;
import java.util.Timer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Splash extends JDialog{
  
  public Splash() {
    super();
    setUndecorated(true);
    JPanel main =new JPanel(new GridLayout(1,1));
    main.setOpaque(false);
    JLabel label=new JLabel(" NO ACTION ");
    label.setOpaque(false);
    add(main);
    main.add(label);
    setVisible(true);
    pack();
    setLocationRelativeTo(null);
    // A daemon timer, so it won't keep the JVM running.
    Timer timer = new Timer(true);
    timer.schedule(new Fader(this),500L,5L);
  }
  
}
