// Stand-in of the host framework (the real one cannot be had): a named group of elements.
package so.kernel.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataSet extends Data {
  private final Map<String, Data> children = new LinkedHashMap<String, Data>();

  public DataSet() {
    super(null);
  }

  public DataSet(String name) {
    super(name);
  }

  /** The sub-dataset of that name, or null. */
  public DataSet ds(String name) {
    Data d = children.get(name);
    return d instanceof DataSet ? (DataSet) d : null;
  }

  /** The field of that name, or null. */
  public DataField de(String name) {
    Data d = children.get(name);
    return d instanceof DataField ? (DataField) d : null;
  }

  /** The field of that name, made when missing. */
  public DataField add(String name) {
    DataField f = de(name);
    return f != null ? f : (DataField) put(new DataField(name));
  }

  public void add(String name, Object value) {
    add(name).setContentSilently(value);
  }

  /** The sub-dataset of that name, made when missing. */
  public DataSet seg(String name) {
    DataSet d = ds(name);
    return d != null ? d : (DataSet) put(new DataSet(name));
  }

  /** A numbered list of rows of the given row class. */
  public KNumberedSubDataSet addNumbered(String name, Class<? extends DataSet> rowClass) {
    return (KNumberedSubDataSet) put(new KNumberedSubDataSet(name, rowClass));
  }

  /** Puts an element under its name, replacing one of the same name. */
  public Data put(Data d) {
    d.parent = this;
    children.put(d.getName(), d);
    return d;
  }

  public Collection<Data> getChildren() {
    return new ArrayList<Data>(children.values());
  }

  /** Copies the tree and the contents of the other dataset into this one, making what is missing. */
  public void copyFrom(DataSet other) {
    if (other == null) return;
    content = other.content;
    for (Data d : other.getChildren()) {
      if (d instanceof KNumberedSubDataSet) {
        KNumberedSubDataSet src = (KNumberedSubDataSet) d;
        DataSet mine = ds(d.getName());
        KNumberedSubDataSet dst = mine instanceof KNumberedSubDataSet ? (KNumberedSubDataSet) mine
            : addNumbered(d.getName(), src.getRowClass());
        dst.copyFrom(src);
      }
      else if (d instanceof DataSet) {
        seg(d.getName()).copyFrom((DataSet) d);
      }
      else {
        add(d.getName()).copyFrom((DataField) d);
      }
    }
    changed();
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    for (Data d : children.values()) d.setEnabled(b);
  }

  public void clearErrors() {
    super.clearErrors();
    for (Data d : getChildren()) d.clearErrors();
  }
}
