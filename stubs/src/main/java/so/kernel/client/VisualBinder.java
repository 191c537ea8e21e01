// Stand-in of the host framework (the real one cannot be had): an opened document window and its document.
package so.kernel.client;

public interface VisualBinder {
  void setVisible(boolean b);

  /** The document shown. */
  Object getBinder();
}
