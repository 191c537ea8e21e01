/*
 * A product of the D_TscParam TSCS list: commodity code and origin, with its figures.
 */
package un.asyval.tscparam;

import so.kernel.core.DataSet;

public class DS_TscProduct extends DataSet {

  public DS_TscProduct() {
    super();
    DataSet ide = seg("IDE");
    DataSet hsc = ide.seg("HSC");
    hsc.add("NB1");
    hsc.add("NB2");
    ide.seg("COO").add("COD");
    DataSet gds = seg("GDS");
    gds.add("NBR");  // number of declarations
    gds.add("AVR");
    gds.add("ECA");  // standard deviation
    gds.add("REL");  // relative standard deviation
  }
}
