// Stand-in of the server (the real one cannot be had): the middle events of each document class, computed
// from the request and the store.
package so.kernel.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.rules.DocumentRead_Item;

final class Events {
  private final MiddleServer server;
  private final Store store;

  Events(MiddleServer server) {
    this.server = server;
    this.store = server.store;
  }

  DataSet apply(String cls, int id, DataSet r) throws Exception {
    if (MiddleServer.TSC.equals(cls)) {
      switch (id) {
        case 2041: return tscDeclarations(r);
        case 2042: return formula(r);
        case 2029: return upload(r);
        case 2030: return retrieve(r);
        case 2031: return download(r);
        case 2032: return delete(r);
      }
    }
    else if ("un.asyval.tscgen.D_TscGen".equals(cls)) {
      switch (id) {
        case 2429: return genSearch(r);
        case 2430: return genDeclaration(r);
        case 2431: return list("SADS", entries(genItems(r, true)));
        case 2432: return list("TSCS", tscs(r, "TAR.HSC.NB1", "TAR.HSC.NB2", "TAR.HSC.ORG"));
      }
    }
    else if ("un.asyval.tscparam.D_TscParam".equals(cls)) {
      switch (id) {
        case 2429: return products(r);
        case 2426: return selectivityList(r);
      }
    }
    else if ("un.asyval.tscsearch.D_TscSearch".equals(cls)) {
      if (id == 2429) return search(r);
    }
    throw new UnsupportedOperationException("The server has no middle event " + id + " for " + cls);
  }

  // ---- request reading
  static Data at(DataSet root, String path) {
    DataSet d = root;
    String[] p = path.split("\\.");
    for (int i = 0; i < p.length - 1 && d != null; i++) d = d.ds(p[i]);
    if (d == null) return null;
    Data f = d.de(p[p.length - 1]);
    return f != null ? f : d.ds(p[p.length - 1]);
  }

  static Object content(DataSet root, String path) {
    Data d = at(root, path);
    return d == null ? null : d.getContent();
  }

  /** The trimmed text at the path, "" when absent. */
  static String s(DataSet root, String path) {
    Object o = content(root, path);
    return o == null ? "" : o.toString().trim();
  }

  static Number num(DataSet root, String path, Number dflt) {
    Data d = at(root, path);
    if (!(d instanceof DataField) || d.getContent() == null) return dflt;
    double v = ((DataField) d).getDouble(Double.NaN);
    return Double.isNaN(v) ? dflt : v;
  }

  static LocalDate day(DataSet root, String path) {
    Object o = content(root, path);
    return o instanceof Date ? Store.day((Date) o) : null;
  }

  /** A criterion matches when it is not given or equals the value (case ignored). */
  static boolean eq(String crit, String v) {
    return crit.isEmpty() || crit.equalsIgnoreCase(v == null ? "" : v.trim());
  }

  static boolean prefix(String crit, String v) {
    return crit.isEmpty() || (v != null && v.trim().toUpperCase().startsWith(crit.toUpperCase()));
  }

  static boolean contains(String crit, String... vs) {
    if (crit.isEmpty()) return true;
    for (String v : vs) if (v != null && v.toUpperCase().contains(crit.toUpperCase())) return true;
    return false;
  }

  static boolean between(LocalDate d, LocalDate beg, LocalDate end) {
    return (beg == null || !d.isBefore(beg)) && (end == null || !d.isAfter(end));
  }

  static DataSet list(String name, List<?> l) {
    DataSet a = new DataSet();
    a.add(name, l);
    return a;
  }

  static DataSet read(int type, DataSet ds) {
    DataSet a = new DataSet();
    a.setContentSilently(new DocumentRead_Item(type, ds));
    return a;
  }

  // ---- D_Tsc
  /** 2041: the items of the TSC registered between REG.DAT.BEG and END, within (RES "1") or outside GDS.MIN..MAX. */
  private DataSet tscDeclarations(DataSet r) {
    boolean within = !"0".equals(s(r, "REG.RES"));
    double min = num(r, "GDS.MIN", -Double.MAX_VALUE).doubleValue();
    double max = num(r, "GDS.MAX", Double.MAX_VALUE).doubleValue();
    String cur = s(r, "GDS.CUR");
    List<Item> found = new ArrayList<Item>();
    for (Item it : store.items()) {
      if (!MiddleServer.matchesTsc(it, r) || !between(it.day, day(r, "REG.DAT.BEG"), day(r, "REG.DAT.END"))) continue;
      double v = server.unitValue(it, cur);
      if ((v >= min && v <= max) == within) found.add(it);
    }
    found.sort(Comparator.comparing((Item it) -> it.day).thenComparing(it -> it.id).thenComparing(it -> it.itm));
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Item it : found) rows.add(it.row2041());
    return list("SADS", rows);
  }

  /** 2042: the formula of code COD. */
  private DataSet formula(DataSet r) {
    String[] row = store.table("UN_FOR_TAB").find("COD", s(r, "COD"));
    if (row == null) return read(DocumentRead_Item.NOT_FOUND, null);
    DataSet f = new DataSet();
    f.add("COD", row[0]);
    f.add("NAM", row[1]);
    return read(DocumentRead_Item.FOUND, f);
  }

  /** 2029: a part of a file; the first part (no file_temp) starts a new stored file. */
  private DataSet upload(DataSet r) throws Exception {
    File f = (File) content(r, "file_temp");
    long id;
    if (f == null) {
      id = store.newFileId();
      f = store.file(id);
      f.delete();
    }
    else id = Long.parseLong(f.getName());
    int size = num(r, "part_size", 0).intValue();
    byte[] data = (byte[]) content(r, "part_data");
    try (FileOutputStream out = new FileOutputStream(f, true)) {
      if (data != null && size > 0) out.write(data, 0, size);
    }
    DataSet a = new DataSet();
    a.add("file_temp", f);
    a.add("instanceId", Long.valueOf(id));
    return a;
  }

  private File storedFile(DataSet r) {
    Number id = num(r, "instanceId", null);
    return id == null ? null : store.file(id.longValue());
  }

  /** 2030: the stored file of instanceId, to be read by 2031. */
  private DataSet retrieve(DataSet r) {
    File f = storedFile(r);
    if (f == null || !f.isFile()) return read(DocumentRead_Item.NOT_FOUND, null);
    DataSet d = new DataSet();
    d.add("temp_file", f);
    d.add("file_Length", Long.valueOf(f.length()));
    return read(DocumentRead_Item.FOUND, d);
  }

  /** 2031: up to buf_length bytes of file_temp after skip_length. */
  private DataSet download(DataSet r) throws Exception {
    File f = (File) content(r, "file_temp");
    byte[] buf = new byte[Math.max(1, num(r, "buf_length", 65536).intValue())];
    int n;
    try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
      in.seek(num(r, "skip_length", 0).longValue());
      n = Math.max(0, in.read(buf));
    }
    DataSet a = new DataSet();
    a.add("part_data", java.util.Arrays.copyOf(buf, n));
    a.add("part_size", n);
    return a;
  }

  /** 2032: removes the stored file of instanceId. */
  private DataSet delete(DataSet r) {
    File f = storedFile(r);
    DataSet a = new DataSet();
    a.add("instanceId", content(r, "instanceId"));
    a.add("deleted", f != null && f.delete());
    return a;
  }

  // ---- D_TscGen
  /** The items of the criteria: office, declarant, registration dates, code, precision, origin, export (those given). */
  private List<Item> genItems(DataSet r, boolean codePrefix) {
    List<Item> l = new ArrayList<Item>();
    for (Item it : store.items())
      if (eq(s(r, "CUO.COD"), it.cuo) && eq(s(r, "DEC.COD"), it.dec)
          && between(it.day, day(r, "REG.DAT.BEG"), day(r, "REG.DAT.END"))
          && (codePrefix ? prefix(s(r, "TAR.HSC.NB1"), it.nb1) : eq(s(r, "TAR.HSC.NB1"), it.nb1))
          && eq(s(r, "TAR.HSC.NB2"), it.nb2) && eq(s(r, "TAR.HSC.ORG"), it.org) && eq(s(r, "TAR.HSC.EXP"), it.exp))
        l.add(it);
    l.sort(Comparator.comparing((Item it) -> it.day).thenComparing(it -> it.id).thenComparing(it -> it.itm));
    return l;
  }

  private static List<DataSet> entries(List<Item> items) {
    List<DataSet> l = new ArrayList<DataSet>();
    for (Item it : items) l.add(it.entry());
    return l;
  }

  /** 2429: the declaration items of the criteria and the stored TSCs of that product. */
  private DataSet genSearch(DataSet r) throws Exception {
    DataSet a = list("SADS", entries(genItems(r, false)));
    a.add("TSCS", tscs(r, "TAR.HSC.NB1", "TAR.HSC.NB2", "TAR.HSC.ORG"));
    return a;
  }

  /** 2430: the first item of the declaration office + series + number + date, or null. */
  private DataSet genDeclaration(DataSet r) {
    Item first = null;
    for (Item it : store.items())
      if (it.cuo.equals(s(r, "IDE.CUO.COD")) && it.ser.equals(s(r, "IDE.REG.SER")) && it.nbr.equals(s(r, "IDE.REG.NBR"))
          && it.day.equals(day(r, "IDE.REG.DAT")) && (first == null || it.itm < first.itm))
        first = it;
    return first == null ? null : first.entry();
  }

  /** The stored TSCs whose code, precision and origin equal the criteria at those paths (those given). */
  private List<DataSet> tscs(DataSet r, String nb1, String nb2, String org) throws Exception {
    List<DataSet> l = new ArrayList<DataSet>();
    for (Map.Entry<Integer, DataSet> e : store.all(MiddleServer.TSC).entrySet()) {
      DataSet t = e.getValue();
      if (eq(s(r, nb1), s(t, "IDE.HSC.NB1")) && eq(s(r, nb2), s(t, "IDE.HSC.NB2")) && eq(s(r, org), s(t, "IDE.COO.COD")))
        l.add(MiddleServer.answer(e.getKey(), complete(t)));
    }
    return l;
  }

  /** The paths the TSC lists read, made when a stored tree lacks them. */
  private static final String[] TSC_PATHS = { "IDE.HSC.NB1", "IDE.HSC.NB2", "IDE.HSC.NB5", "IDE.COO.COD", "GDS.COE.COD",
      "GDS.DS2", "GDS.BRD", "GDS.MRG", "GDS.MIN", "GDS.MAX", "GDS.CUR", "AVR.NBR", "AVR.MIN", "AVR.MAX", "AVR.MNT",
      "AVR.UNT", "IMG" };

  static DataSet complete(DataSet t) {
    for (String p : TSC_PATHS) {
      DataSet d = t;
      String[] n = p.split("\\.");
      for (int i = 0; i < n.length - 1; i++) d = d.seg(n[i]);
      d.add(n[n.length - 1]);
    }
    return t;
  }

  // ---- D_TscParam
  /**
   * 2429: per 10-digit code and origin, over the items registered between REG.DAT.BEG and END: count, average,
   * standard and relative deviation of the unit value; those with count >= REG.NBR and relative deviation >= REG.ECA.
   */
  private DataSet products(DataSet r) {
    Map<String, List<Double>> groups = new TreeMap<String, List<Double>>();
    for (Item it : store.items()) {
      if (!between(it.day, day(r, "REG.DAT.BEG"), day(r, "REG.DAT.END"))) continue;
      String key = it.nb1 + it.nb2 + ";" + it.org;
      if (!groups.containsKey(key)) groups.put(key, new ArrayList<Double>());
      groups.get(key).add(it.unitValue());
    }
    double nbr = num(r, "REG.NBR", 0).doubleValue(), eca = num(r, "REG.ECA", 0).doubleValue();
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Map.Entry<String, List<Double>> g : groups.entrySet()) {
      double[] st = MiddleServer.stats(g.getValue());
      if (g.getValue().size() < nbr || st[2] < eca) continue;
      String[] k = g.getKey().split(";", -1);
      rows.add(new Object[] { k[0], k[1], g.getValue().size(), st[0], st[1], st[2] });
    }
    return list("TSCS", rows);
  }

  /** 2426: keeps the products found as the selectivity list LST.COD / LST.NAM; ERR when the code is empty or taken. */
  private DataSet selectivityList(DataSet r) throws Exception {
    DataSet a = new DataSet();
    String code = s(r, "LST.COD");
    if (code.isEmpty()) a.add("ERR", "List code is mandatory");
    else if (store.list(code).exists()) a.add("ERR", "List code already exists");
    else {
      DataSet l = new DataSet("LST");
      l.seg("LST").copyFrom(r.ds("LST"));
      if (r.ds("REG") != null) l.seg("REG").copyFrom(r.ds("REG"));
      if (r.ds("TSCS") != null) l.addNumbered("TSCS", DataSet.class).copyFrom(r.ds("TSCS"));
      so.kernel.core.client.rules.TreeXml.write(l, "list", store.list(code));
      a.add("COD", code);
    }
    return a;
  }

  // ---- D_TscSearch
  /** 2429: the stored TSCs of the code parts (prefixes), origin, export, brand and product keywords given. */
  private DataSet search(DataSet r) throws Exception {
    List<DataSet> l = new ArrayList<DataSet>();
    for (Map.Entry<Integer, DataSet> e : store.all(MiddleServer.TSC).entrySet()) {
      DataSet t = e.getValue();
      if (prefix(s(r, "COM.HSC.NB1"), s(t, "IDE.HSC.NB1")) && prefix(s(r, "COM.HSC.NB2"), s(t, "IDE.HSC.NB2"))
          && prefix(s(r, "COM.HSC.NB5"), s(t, "IDE.HSC.NB5")) && eq(s(r, "CRI.ORG"), s(t, "IDE.COO.COD"))
          && eq(s(r, "CRI.EXP"), s(t, "GDS.COE.COD")) && contains(s(r, "CRI.BRD"), s(t, "GDS.BRD"))
          && contains(s(r, "CRI.DSC"), s(t, "GDS.DS2"), s(t, "GDS.DSC")))
        l.add(MiddleServer.answer(e.getKey(), complete(t)));
    }
    return list("TSCS", l);
  }
}
