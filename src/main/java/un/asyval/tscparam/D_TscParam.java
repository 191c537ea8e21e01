/*
 * Value comparison: the period and thresholds (REG), the selectivity list to create (LST) and the
 * products found (TSCS).
 */
package un.asyval.tscparam;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

public class D_TscParam extends Document {

  public D_TscParam() {
    super();
    add("LNG");

    DataSet reg = seg("REG");
    DataSet dat = reg.seg("DAT");
    dat.add("BEG").setDateType();
    dat.add("END").setDateType();
    dat.add("DLY");  // period in months
    reg.add("NBR");  // minimum number of declarations
    reg.add("ECA");  // relative standard deviation, %

    DataSet lst = seg("LST");  // selectivity list
    lst.add("COD");
    lst.add("NAM");

    addNumbered("TSCS", DS_TscProduct.class);
  }
}
