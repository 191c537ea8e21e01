// Stand-in of the server (the real one cannot be had): its store in a folder, seeded on first use with the
// reference tables and sample declaration items of stubs/src/main/resources/server.
package so.kernel.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import so.kernel.core.DataSet;
import so.kernel.core.client.rules.TreeXml;
import so.util.calendar.DateValue;

public class Store {
  /** The seed files, copied into the folder when missing there. */
  static final String[] SEED = { "UN_CTY_TAB", "UN_CUR_TAB", "UN_CUO_TAB", "UN_RAT_TAB", "UN_FOR_TAB", "DECLARATIONS" };

  final File dir;
  private final Map<String, ReferenceTable> tables = new HashMap<String, ReferenceTable>();
  private List<Item> items;

  Store(File dir) throws IOException {
    this.dir = dir;
    dir.mkdirs();
    for (String name : SEED) {
      File f = new File(dir, name + ".csv");
      if (f.exists()) continue;
      InputStream in = Store.class.getResourceAsStream("/server/" + name + ".csv");
      if (in == null) throw new IOException("Missing seed resource /server/" + name + ".csv");
      try { Files.copy(in, f.toPath()); } finally { in.close(); }
    }
  }

  // ---- dates
  static LocalDate day(Date d) {
    return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
  }

  static DateValue date(LocalDate d) {
    return new DateValue(d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  // ---- reference tables and declaration items
  /** A table of the folder (NAME.csv, ';' separated, header first); a column DAYS_AGO becomes VAL_BEG, a date. */
  ReferenceTable table(String name) {
    ReferenceTable t = tables.get(name);
    if (t != null || !new File(dir, name + ".csv").exists()) return t;
    try (BufferedReader r = Files.newBufferedReader(new File(dir, name + ".csv").toPath(), StandardCharsets.UTF_8)) {
      String[] cols = split(r.readLine());
      int days = -1;
      for (int i = 0; i < cols.length; i++) if (cols[i].equals("DAYS_AGO")) { cols[i] = "VAL_BEG"; days = i; }
      t = new ReferenceTable(cols);
      for (String line; (line = r.readLine()) != null;) {
        if (line.trim().isEmpty()) continue;
        String[] row = java.util.Arrays.copyOf(split(line), cols.length);
        for (int i = 0; i < row.length; i++) if (row[i] == null) row[i] = "";
        if (days >= 0) row[days] = LocalDate.now().minusDays(Long.parseLong(row[days])).toString();
        t.getRows().add(row);
      }
    }
    catch (IOException ex) {
      throw new IllegalStateException("Cannot read table " + name, ex);
    }
    tables.put(name, t);
    return t;
  }

  private static String[] split(String line) {
    String[] s = line.split(";", -1);
    for (int i = 0; i < s.length; i++) s[i] = s[i].trim();
    return s;
  }

  List<Item> items() {
    if (items == null) {
      items = new ArrayList<Item>();
      ReferenceTable t = table("DECLARATIONS");
      for (String[] row : t.getRows()) items.add(new Item(t, row));
    }
    return items;
  }

  /**
   * The value of returnCol in the row of the key that is valid at that date: the row with the latest VAL_BEG
   * not after the date (any row when the table has no VAL_BEG); a Double, or null.
   */
  public static Number validAt(ReferenceTable t, Date at, String returnCol, String keyCol, String key) {
    int k = t.column(keyCol), v = t.column(returnCol), b = t.column("VAL_BEG");
    if (k < 0 || v < 0 || key == null) return null;
    LocalDate when = at == null ? LocalDate.now() : day(at);
    String[] best = null;
    for (String[] r : t.getRows()) {
      if (!r[k].equals(key.trim())) continue;
      if (b < 0) { best = r; break; }
      if (LocalDate.parse(r[b]).isAfter(when)) continue;
      if (best == null || r[b].compareTo(best[b]) > 0) best = r;
    }
    try { return best == null ? null : Double.valueOf(best[v]); }
    catch (NumberFormatException ex) { return null; }
  }

  // ---- documents: docs/<class>/<instanceId>.xml
  private File docDir(String cls) {
    return new File(new File(dir, "docs"), cls);
  }

  /** The stored instances of the class, by instanceId. */
  TreeMap<Integer, DataSet> all(String cls) throws IOException {
    TreeMap<Integer, DataSet> m = new TreeMap<Integer, DataSet>();
    for (Integer id : ids(docDir(cls), ".xml")) m.put(id, TreeXml.read(new File(docDir(cls), id + ".xml")));
    return m;
  }

  DataSet load(String cls, int id) throws IOException {
    File f = new File(docDir(cls), id + ".xml");
    return f.exists() ? TreeXml.read(f) : null;
  }

  /** Saves the tree under that id, or under a new one when id is null; answers the id. */
  synchronized Integer save(String cls, Integer id, DataSet normal) throws IOException {
    if (id == null) {
      List<Integer> ids = ids(docDir(cls), ".xml");
      id = ids.isEmpty() ? 1 : ids.get(ids.size() - 1) + 1;
    }
    TreeXml.write(normal, "normal", new File(docDir(cls), id + ".xml"));
    return id;
  }

  private static List<Integer> ids(File d, String ext) {
    List<Integer> l = new ArrayList<Integer>();
    String[] names = d.list();
    if (names != null)
      for (String n : names)
        if (n.endsWith(ext) && n.substring(0, n.length() - ext.length()).matches("\\d{1,9}"))
          l.add(Integer.valueOf(n.substring(0, n.length() - ext.length())));
    java.util.Collections.sort(l);
    return l;
  }

  // ---- uploaded files: files/<instanceId>, ids from files/next
  File file(long id) {
    return new File(new File(dir, "files"), String.valueOf(id));
  }

  synchronized long newFileId() throws IOException {
    File next = new File(new File(dir, "files"), "next");
    next.getParentFile().mkdirs();
    long id = next.exists() ? Long.parseLong(new String(Files.readAllBytes(next.toPath()), StandardCharsets.UTF_8).trim()) : 1;
    Files.write(next.toPath(), String.valueOf(id + 1).getBytes(StandardCharsets.UTF_8));
    return id;
  }

  // ---- selectivity lists: lists/<code>.xml
  File list(String code) {
    return new File(new File(dir, "lists"), code.replaceAll("[^A-Za-z0-9_.-]", "_") + ".xml");
  }
}
