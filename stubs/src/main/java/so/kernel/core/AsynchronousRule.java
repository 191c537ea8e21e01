// Stand-in of the host framework (the real one cannot be had): a rule whose work may run on a worker thread.
package so.kernel.core;

import javax.swing.SwingUtilities;

public abstract class AsynchronousRule extends Rule {
  private boolean multiThread;

  public void supportMultiThread(boolean b) { multiThread = b; }

  /** The document waits for this rule's running work before it performs the given event. */
  public void addWaitEvent(Document doc, int eventId) {
    if (doc != null) doc.addWaitRule(this, eventId);
  }

  protected abstract void perform(KernelEvent e);

  private transient int running;

  protected void apply(final KernelEvent e) {
    if (!multiThread || !SwingUtilities.isEventDispatchThread()) {
      perform(e);
      return;
    }
    synchronized (this) { running++; }
    Thread t = new Thread(new Runnable() {
      public void run() {
        try { perform(e); }
        finally { synchronized (AsynchronousRule.this) { running--; AsynchronousRule.this.notifyAll(); } }
      }
    }, getClass().getSimpleName());
    t.setDaemon(true);
    t.start();
  }

  synchronized void waitIdle() {
    while (running > 0) {
      try { wait(); } catch (InterruptedException ex) { return; }
    }
  }
}
