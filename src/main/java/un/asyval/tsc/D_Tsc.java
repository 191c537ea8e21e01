/*
 * Tariff specification code (TSC): its identification (IDE), product details and values (GDS),
 * the values the server computed (AVR), the gallery (FLP1, IMG) and, for the associated and
 * refused declarations forms, the date range (REG), the calculated values (CAL) and the two
 * declaration lists (SADS, SADS_EXC).
 */
package un.asyval.tsc;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

public class D_Tsc extends Document {

  public D_Tsc() {
    super();
    add("IMG");   // photo, byte[]
    add("FLP1");  // file list of the gallery, serialized byte[]
    add("GEN");   // true when generated from a declaration (locks the identification)
    seg("GAL");

    DataSet ide = seg("IDE");
    DataSet hsc = ide.seg("HSC");
    hsc.add("NB1");  // commodity code
    hsc.add("NB2");  // national precision
    hsc.add("NB5");  // TSC code
    DataSet coo = ide.seg("COO");  // country of origin
    coo.add("COD");
    coo.add("NAM");

    DataSet gds = seg("GDS");
    DataSet coe = gds.seg("COE");  // country of export
    coe.add("COD");
    coe.add("NAM");
    gds.add("BRD");
    gds.add("URL");
    gds.add("DS2");
    gds.add("DS3");
    gds.add("DSC");  // details text (Overview)
    DataSet frm = gds.seg("FOR");  // formula
    frm.add("COD");
    frm.add("NAM");
    gds.add("MRG");
    gds.add("MIN");
    gds.add("MAX");
    gds.add("PER");  // period in months
    gds.add("CUR");
    gds.add("SEL");

    DataSet avr = seg("AVR");  // computed by the server on store and update
    avr.add("MIN");
    avr.add("MAX");
    avr.add("MNT");
    avr.add("ECA");
    avr.add("REL");
    avr.add("UNT");
    avr.add("NAM");
    avr.add("NBR");
    avr.add("BEG").setDateType();
    avr.add("DAT").setDateType();

    DataSet reg = seg("REG");
    DataSet dat = reg.seg("DAT");
    dat.add("BEG").setDateType();
    dat.add("END").setDateType();
    reg.add("RES");  // "1" respected values (SADS), "0" exceeded values (SADS_EXC)

    DataSet cal = seg("CAL");
    cal.add("NBR");
    cal.add("MIN");
    cal.add("MAX");
    cal.add("AVR");
    cal.add("VAR");
    cal.add("UNI");

    addNumbered("SADS", DS_Sad.class);
    addNumbered("SADS_EXC", DS_Sad.class);
  }
}
