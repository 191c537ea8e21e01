// Stand-in of the host framework (the real one cannot be had): shows the end-of-transaction dialog (modal).
package un.kernel.client;

import so.kernel.client.KEndOfTransactionDialog;

public class KEndOfTransactionDialogDisplayer {
  @SuppressWarnings("deprecation")
  public static void showKEndOfTransaction(KEndOfTransactionDialog dlg) {
    dlg.show();
  }
}
