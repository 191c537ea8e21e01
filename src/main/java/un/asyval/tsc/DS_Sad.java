/*
 * A declaration item of the SADS and SADS_EXC lists of D_Tsc, with its unit value (UNI.MNT).
 */
package un.asyval.tsc;

import so.kernel.core.DataSet;

public class DS_Sad extends DataSet {

  public DS_Sad() {
    super();
    add("DID");  // declaration instance id, Integer
    DataSet ide = seg("IDE");
    ide.seg("CUO").add("COD");
    ide.seg("DEC").add("COD");
    DataSet reg = ide.seg("REG");
    reg.add("SER");
    reg.add("NBR");
    reg.add("DAT").setDateType();
    reg.add("ITM");
    DataSet gds = seg("GDS");
    gds.add("DSC");
    gds.add("DS3");
    seg("UNI").add("MNT");
  }
}
