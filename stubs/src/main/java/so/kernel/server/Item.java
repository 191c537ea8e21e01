// Stand-in of the server (the real one cannot be had): a declaration item of the sample data.
package so.kernel.server;

import java.time.LocalDate;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.util.calendar.DateValue;

final class Item {
  final Integer id;
  final Integer itm;
  final Integer pckNbr;
  final LocalDate day;
  final String cuo, dec, ser, nbr, nb1, nb2, nb5, org, exp, dsc, ds3, supCod, supNam, pckTyp, pckNam, pri;
  final double grs, net, stv, supQty;

  Item(ReferenceTable t, String[] r) {
    id = Integer.valueOf(r[t.column("ID")]);
    day = LocalDate.now().minusDays(Long.parseLong(r[t.column("DAYS")]));
    cuo = r[t.column("CUO")];
    dec = r[t.column("DEC")];
    ser = r[t.column("SER")];
    nbr = r[t.column("NBR")];
    itm = Integer.valueOf(r[t.column("ITM")]);
    nb1 = r[t.column("NB1")];
    nb2 = r[t.column("NB2")];
    nb5 = r[t.column("NB5")];
    org = r[t.column("ORG")];
    exp = r[t.column("EXP")];
    dsc = r[t.column("DSC")];
    ds3 = r[t.column("DS3")];
    grs = Double.parseDouble(r[t.column("GRS")]);
    net = Double.parseDouble(r[t.column("NET")]);
    stv = Double.parseDouble(r[t.column("STV")]);
    String c = r[t.column("SUP_COD")];
    supCod = c.isEmpty() ? null : c;
    supNam = supCod == null ? null : r[t.column("SUP_NAM")];
    supQty = supCod == null ? 0 : Double.parseDouble(r[t.column("SUP_QTY")]);
    pckNbr = Integer.valueOf(r[t.column("PCK_NBR")]);
    pckTyp = r[t.column("PCK_TYP")];
    pckNam = r[t.column("PCK_NAM")];
    pri = r[t.column("PRI")];
  }

  DateValue date() { return Store.date(day); }

  /** The weight a unit value per kilogram uses: net, else gross. */
  double weight() { return net > 0 ? net : grs; }

  /** The unit value in national currency: per supplementary unit when there is one, else per kilogram. */
  double unitValue() { return supCod != null ? stv / supQty : stv / weight(); }

  String unit() { return supCod != null ? supCod : "Kg"; }

  String unitName() { return supCod != null ? supNam : "Kilograms"; }

  /** The row of event 2041 (tsc R_FillSADModel): 14 values, [9] the weight, [11] null without a supplementary unit. */
  Object[] row2041() {
    return new Object[] { id, dec, cuo, date(), nbr, ser, itm, dsc, ds3, weight(), stv, supCod, supNam, supQty };
  }

  /** The item as the declaration lists of D_TscGen take it: keys{IDE..} and normal{TAR SUP PCK WGT GDS}. */
  DataSet entry() {
    DataSet e = new DataSet();
    DataSet k = e.seg("keys");
    k.add("instanceId", id);
    DataSet ide = k.seg("IDE");
    ide.seg("CUO").add("COD", cuo);
    ide.seg("DEC").add("COD", dec);
    DataSet reg = ide.seg("REG");
    reg.add("SER", ser);
    reg.add("NBR", nbr);
    reg.add("DAT").setDateType();
    reg.add("DAT", date());
    reg.add("ITM", itm);
    DataSet n = e.seg("normal");
    DataSet tar = n.seg("TAR");
    DataSet hsc = tar.seg("HSC");
    hsc.add("NB1", nb1);
    hsc.add("NB2", nb2);
    hsc.add("NB3", null);
    hsc.add("NB4", null);
    hsc.add("NB5", nb5);
    tar.add("PRI", pri);
    tar.add("STV", stv);
    DataSet sup = n.seg("SUP");
    sup.add("COD", supCod);
    sup.add("NAM", supNam);
    sup.add("QTY", supCod == null ? null : Double.valueOf(supQty));
    DataSet pck = n.seg("PCK");
    pck.add("NBR", pckNbr);
    pck.seg("TYP").add("COD", pckTyp);
    pck.seg("TYP").add("NAM", pckNam);
    pck.seg("MRK").add("MK1", "NO MARKS");
    pck.seg("MRK").add("MK2", null);
    n.seg("WGT").add("NET", net);
    n.seg("WGT").add("GRS", grs);
    DataSet gds = n.seg("GDS");
    gds.seg("ORG").add("CTY", org);
    gds.seg("EXP").add("CTY", exp);
    gds.add("DSC", dsc);
    gds.add("DS3", ds3);
    return e;
  }

  /** The item as a declaration hands it to the product finder: normal GEN.CTY.EPT.COD and ITM{TAR GDS}. */
  Document asDeclaration() {
    Document d = new Document();
    d.getKeys().add("instanceId", id);
    d.seg("GEN").seg("CTY").seg("EPT").add("COD", exp);
    DataSet itmSet = d.seg("ITM");
    DataSet hsc = itmSet.seg("TAR").seg("HSC");
    hsc.add("NB1", nb1);
    hsc.add("NB2", nb2);
    hsc.add("NB5", nb5);
    DataSet gds = itmSet.seg("GDS");
    gds.seg("ORG").add("CTY", org);
    gds.add("DSC", dsc);
    gds.add("DS3", ds3);
    return d;
  }
}
