/*
 * Post clearance value list: the search criteria (CUO, DEC, REG, TAR), the declarations found
 * (SADS) with their calculated values (CAL), and the TSCs stored for the product (TSCS).
 */
package un.asyval.tscgen;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

public class D_TscGen extends Document {

  public D_TscGen() {
    super();
    add("LNG");

    DataSet cuo = seg("CUO");  // customs office
    cuo.add("COD");
    cuo.add("NAM");
    seg("DEC").add("COD");  // declarant

    DataSet dat = seg("REG").seg("DAT");
    dat.add("BEG").setDateType();
    dat.add("END").setDateType();

    DataSet hsc = seg("TAR").seg("HSC");
    hsc.add("NB1");  // commodity code
    hsc.add("NB2");  // national precision
    hsc.add("ORG");  // country of origin
    hsc.add("EXP");  // country of export

    DataSet cal = seg("CAL");
    cal.add("NBR");
    cal.add("MIN");
    cal.add("MAX");
    cal.add("AVR");
    cal.add("UNI");

    DataSet det = seg("DET");
    DataSet ini = det.seg("INI");
    ini.add("MIN");
    ini.add("MAX");
    det.add("NBR");
    det.add("MRG");
    det.add("MIN");
    det.add("MAX");
    det.add("AVR");
    det.add("UNI");

    DataSet cri = seg("CRI");
    cri.add("BRD");
    cri.add("DSC");

    addNumbered("SADS", DS_TscGenDecl.class);
    addNumbered("TSCS", DS_TscGenTscList.class);
  }
}
