/*
 * A declaration item of the D_TscGen SADS list.
 */
package un.asyval.tscgen;

import so.kernel.core.DataSet;

/**
 * Same IDE shape as DS_Sad, without its DID element; adds the tariff line (TAR), supplementary
 * unit (SUP), packages (PCK), weights (WGT) and origin and export countries under GDS.
 */
public class DS_TscGenDecl extends DataSet {

  public DS_TscGenDecl() {
    super();
    // IDE.CUO.COD and IDE.REG.SER, NBR and DAT supply the declarations-table columns that
    // R_GenerateTsc reads by index.
    DataSet ide = seg("IDE");
    ide.seg("CUO").add("COD");
    ide.seg("DEC").add("COD");
    DataSet reg = ide.seg("REG");
    reg.add("SER");
    reg.add("NBR");
    reg.add("DAT").setDateType();
    reg.add("ITM");

    DataSet tar = seg("TAR");
    DataSet hsc = tar.seg("HSC");
    hsc.add("NB1");
    hsc.add("NB2");
    hsc.add("NB3");
    hsc.add("NB4");
    hsc.add("NB5");
    tar.add("PRI");
    // VP_TscGen shows this element as the last, numeric column of the declarations table.
    tar.add("STV");  // statistical value

    DataSet sup = seg("SUP");  // supplementary unit
    sup.add("COD");
    sup.add("NAM");
    sup.add("QTY");

    DataSet pck = seg("PCK");
    pck.add("NBR");
    DataSet typ = pck.seg("TYP");
    typ.add("COD");
    typ.add("NAM");
    DataSet mrk = pck.seg("MRK");
    mrk.add("MK1");
    mrk.add("MK2");

    DataSet wgt = seg("WGT");
    wgt.add("NET");
    wgt.add("GRS");

    DataSet gds = seg("GDS");
    gds.seg("ORG").add("CTY");
    gds.seg("COE").add("CTY");  // export country
    gds.add("DSC");
    gds.add("DS3");
  }
}
