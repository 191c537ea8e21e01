/*
 * A stored TSC of the D_TscGen TSCS list.
 */
package un.asyval.tscgen;

import so.kernel.core.DataSet;

/**
 * The TSCS table of VP_TscGen shows DID, the identification, brand, description and the five AVR
 * elements; GDS.MRG, MIN, MAX and CUR are held in the row but not shown as columns.
 */
public class DS_TscGenTscList extends DataSet {

  public DS_TscGenTscList() {
    super();
    add("DID");  // TSC instance id
    DataSet ide = seg("IDE");
    DataSet hsc = ide.seg("HSC");
    hsc.add("NB1");
    hsc.add("NB2");
    hsc.add("NB5");
    ide.seg("COO").add("COD");

    DataSet gds = seg("GDS");
    gds.add("DS2");
    gds.add("BRD");
    gds.add("MRG");
    gds.add("MIN");
    gds.add("MAX");
    gds.add("CUR");

    DataSet avr = seg("AVR");
    avr.add("NBR");
    avr.add("MIN");
    avr.add("MAX");
    avr.add("AVR");
    avr.add("UNI");
  }
}
