/*
 * A stored TSC of the D_TscSearch TSCS list.
 */
package un.asyval.tscsearch;

import so.kernel.core.DataSet;

public class DS_TscList extends DataSet {

  public DS_TscList() {
    super();
    add("DID");  // TSC instance id
    DataSet ide = seg("IDE");
    DataSet hsc = ide.seg("HSC");
    hsc.add("NB1");
    hsc.add("NB2");
    hsc.add("NB5");
    ide.seg("COO").add("COD");
    DataSet gds = seg("GDS");
    gds.seg("COE").add("COD");
    gds.add("DS2");
    gds.add("BRD");
    add("IMG");  // photo, byte[]
  }
}
