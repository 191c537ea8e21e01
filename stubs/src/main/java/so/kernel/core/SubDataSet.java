// Stand-in of the host framework (the real one cannot be had): a dataset nested in a document.
package so.kernel.core;

public class SubDataSet extends DataSet {
  public SubDataSet(String name) {
    super(name);
  }
}
