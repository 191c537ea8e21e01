/*
 * Fades a dialog out when a java.util.Timer runs it repeatedly, lowering opacity on the Swing
 * event thread and disposing the dialog at the end.
 */
package un.asyval.tsc.client;

import java.awt.GraphicsDevice;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Fader extends TimerTask{
  private JDialog jDialog=null;
  private JPanel jPanel=null;

  public Fader(JDialog jDialog) {
    this.jDialog=jDialog;
  }

  public Fader(JPanel jPanel) {
    this.jPanel=jPanel;
  }

  public void run(){
    if(jDialog!=null){
      // the dialog is changed on the event dispatch thread, not on the timer's
      SwingUtilities.invokeLater(new Runnable() {
        public void run(){
          // Each tick removes 0.01 opacity, about 100 ticks from 1.0; lacking translucency
          // support, the dialog is disposed at once.
          if(jDialog.getOpacity()>=0.01f && jDialog.getGraphicsConfiguration().getDevice()
              .isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)){
            jDialog.setOpacity(jDialog.getOpacity()-0.01f);
          }else{
            jDialog.dispose();
            // Fading is over, stop rescheduling
            cancel();
          }
        }
      });
    }
  }
 
}
