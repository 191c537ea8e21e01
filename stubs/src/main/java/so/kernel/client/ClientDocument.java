// Stand-in of the host framework (the real one cannot be had): base of a document's client rules (DC_*);
// the host finds their initRules overloads by reflection (VisualBinderManager).
package so.kernel.client;

public class ClientDocument {
  public ClientDocument() {
  }
}
