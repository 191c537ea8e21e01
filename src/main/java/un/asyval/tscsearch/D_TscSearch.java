/*
 * Product finder: the criteria (COM, CRI), the stored TSCs found (TSCS), the details of the
 * selected one (DET, SEL) and, when called from a declaration item, the SAD flag.
 */
package un.asyval.tscsearch;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

public class D_TscSearch extends Document {

  public D_TscSearch() {
    super();
    add("LNG");
    add("SAD");  // true when called from a declaration item
    add("SEL");  // TSC code of the selected row

    DataSet hsc = seg("COM").seg("HSC");
    hsc.add("NB1");
    hsc.add("NB2");
    hsc.add("NB5");

    DataSet cri = seg("CRI");
    cri.add("ORG");
    cri.add("EXP");
    cri.add("BRD");
    cri.add("DSC");

    DataSet det = seg("DET");
    det.add("NB1");
    det.add("NB2");
    det.add("NB5");
    det.add("ORG");
    det.add("BRD");
    det.add("DSC");
    det.add("MIN");
    det.add("MAX");
    det.add("AVR");
    det.add("IMG");

    addNumbered("TSCS", DS_TscList.class);
  }
}
