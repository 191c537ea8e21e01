// Stand-in of the server (the real one cannot be had): answers the documents' middle events in process,
// on its own store in the folder named by the system property asyval.server.dir.
package so.kernel.server;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;

public class MiddleServer {
  static final String TSC = "un.asyval.tsc.D_Tsc";

  private static MiddleServer instance;

  final Store store;
  private final Events events;

  public static synchronized MiddleServer getInstance() {
    if (instance == null) instance = new MiddleServer();
    return instance;
  }

  /** Forgets the instance, so that the next one opens the folder the property names now (tests). */
  public static synchronized void reset() {
    instance = null;
  }

  private MiddleServer() {
    String d = System.getProperty("asyval.server.dir");
    File dir = d != null && d.length() > 0 ? new File(d) : new File(System.getProperty("user.home"), ".asyval-server");
    try {
      store = new Store(dir);
    }
    catch (Exception ex) {
      throw new IllegalStateException("Cannot open the server store " + dir + ": " + ex.getMessage(), ex);
    }
    events = new Events(this);
  }

  /** The answer to a middle event of a document of that class. */
  public synchronized DataSet apply(String documentClass, int eventId, DataSet request) throws Exception {
    return events.apply(documentClass, eventId, request);
  }

  /** Stores a new instance of the document's normal tree; answers {keys{instanceId}, normal} as stored. */
  public synchronized DataSet store(String documentClass, DataSet normal) throws Exception {
    return save(documentClass, null, normal);
  }

  /** Replaces a stored instance; answers {keys{instanceId}, normal} as stored. */
  public synchronized DataSet update(String documentClass, Object instanceId, DataSet normal) throws Exception {
    Integer id = id(instanceId);
    if (id == null) throw new IllegalArgumentException("No instanceId to update");
    return save(documentClass, id, normal);
  }

  private DataSet save(String cls, Integer id, DataSet normal) throws Exception {
    DataSet copy = new DataSet("normal");
    copy.copyFrom(normal);
    if (TSC.equals(cls)) computeAvr(copy);
    id = store.save(cls, id, copy);
    return answer(id, copy);
  }

  static DataSet answer(Integer id, DataSet normal) {
    DataSet a = new DataSet();
    a.seg("keys").add("instanceId", id);
    a.put(normal);
    return a;
  }

  /** The normal tree of a stored instance, or null. */
  public synchronized DataSet load(String documentClass, Object instanceId) throws Exception {
    Integer id = id(instanceId);
    return id == null ? null : store.load(documentClass, id);
  }

  static Integer id(Object o) {
    if (o instanceof Number) return ((Number) o).intValue();
    if (o instanceof DataField) return id(((DataField) o).getContent());
    if (o != null && o.toString().trim().matches("\\d{1,9}")) return Integer.valueOf(o.toString().trim());
    return null;
  }

  /**
   * A stored declaration item as a declaration hands it to the product finder: a Document whose normal holds
   * GEN.CTY.EPT.COD (export country) and the item ITM {TAR.HSC.NB1, NB2, NB5, GDS.ORG.CTY, GDS.DSC, GDS.DS3}; or null.
   */
  public synchronized so.kernel.core.Document declarationItem(Integer instanceId) throws Exception {
    Item first = null;
    for (Item it : store.items())
      if (it.id.equals(instanceId) && (first == null || it.itm < first.itm)) first = it;
    return first == null ? null : first.asDeclaration();
  }

  /** A reference table (UN_CTY_TAB, UN_CUR_TAB, UN_CUO_TAB, UN_RAT_TAB ...), or null. */
  public synchronized ReferenceTable getTable(String name) {
    return store.table(name);
  }

  // ---- the calculated values of a TSC
  /**
   * AVR of a TSC from the declaration items of its identification registered in its last GDS.PER months
   * (12 when not given): count, first and last dates, lowest, highest and average unit value, standard and
   * relative deviation, unit; unit values in GDS.CUR when one is set.
   */
  void computeAvr(DataSet tsc) {
    int per = Events.num(tsc, "GDS.PER", 12).intValue();
    if (per <= 0) per = 12;
    LocalDate from = LocalDate.now().minusMonths(per);
    String cur = Events.s(tsc, "GDS.CUR");
    List<Item> found = new ArrayList<Item>();
    List<Double> values = new ArrayList<Double>();
    for (Item it : store.items())
      if (matchesTsc(it, tsc) && !it.day.isBefore(from) && !it.day.isAfter(LocalDate.now())) {
        found.add(it);
        values.add(unitValue(it, cur));
      }
    double[] st = stats(values);
    DataSet avr = tsc.seg("AVR");
    avr.add("NBR", found.size());
    Date beg = null, end = null;
    for (Item it : found) {
      if (beg == null || it.date().before(beg)) beg = it.date();
      if (end == null || it.date().after(end)) end = it.date();
    }
    avr.add("BEG").setDateType();
    avr.add("BEG", beg);
    avr.add("DAT").setDateType();
    avr.add("DAT", end);
    avr.add("MIN", st[3]);
    avr.add("MAX", st[4]);
    avr.add("MNT", st[0]);
    avr.add("ECA", st[1]);
    avr.add("REL", st[2]);
    Item last = found.isEmpty() ? null : found.get(found.size() - 1);
    avr.add("UNT", last == null ? "" : last.unit());
    avr.add("NAM", last == null ? "" : last.unitName());
  }

  /** Average, standard deviation, relative deviation (%), lowest, highest; all 0 for no value. */
  static double[] stats(List<Double> values) {
    if (values.isEmpty()) return new double[5];
    double sum = 0, sum2 = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
    for (double v : values) {
      sum += v;
      sum2 += v * v;
      min = Math.min(min, v);
      max = Math.max(max, v);
    }
    int n = values.size();
    double avg = sum / n;
    double std = Math.sqrt(Math.max(0, sum2 / n - avg * avg));
    return new double[] { avg, std, avg == 0 ? 0 : std * 100 / avg, min, max };
  }

  /** The item's unit value, in the currency when one is given and its rate is known at the item's date. */
  double unitValue(Item it, String cur) {
    double v = it.unitValue();
    if (cur == null || cur.isEmpty()) return v;
    ReferenceTable t = store.table("UN_RAT_TAB");
    Number rate = Store.validAt(t, it.date(), "RAT_EXC", "CUR_COD", cur);
    Number ref = Store.validAt(t, it.date(), "CUR_REF", "CUR_COD", cur);
    if (rate == null || ref == null || rate.doubleValue() == 0) return v;
    return it.stv * ref.intValue() / rate.doubleValue() / (it.supCod != null ? it.supQty : it.weight());
  }

  /** An item matches a TSC when code, precision, TSC code, origin and export country equal (those given). */
  static boolean matchesTsc(Item it, DataSet tsc) {
    return Events.eq(Events.s(tsc, "IDE.HSC.NB1"), it.nb1) && Events.eq(Events.s(tsc, "IDE.HSC.NB2"), it.nb2)
        && Events.eq(Events.s(tsc, "IDE.HSC.NB5"), it.nb5) && Events.eq(Events.s(tsc, "IDE.COO.COD"), it.org)
        && Events.eq(Events.s(tsc, "GDS.COE.COD"), it.exp);
  }
}
