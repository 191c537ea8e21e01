// Stand-in of the host framework (the real one cannot be had): a text field.
package so.swing;

import javax.swing.JTextField;

public class KTextField extends JTextField {
}
