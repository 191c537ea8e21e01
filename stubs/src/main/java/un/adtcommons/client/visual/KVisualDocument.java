// Stand-in of the host framework (the real one cannot be had): the visual document the application
// documents extend; each adds its forms in initializeForms.
package un.adtcommons.client.visual;

public abstract class KVisualDocument extends so.kernel.client.KVisualDocument {
  public KVisualDocument() {
    super();
  }

  protected abstract void initializeForms();
}
