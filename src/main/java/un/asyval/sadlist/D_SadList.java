/*
 * SAD historic write off: only its language code (LNG).
 */
package un.asyval.sadlist;

import so.kernel.core.Document;

public class D_SadList extends Document {

  public D_SadList() {
    super();
    add("LNG");
  }
}
