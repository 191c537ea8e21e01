// Stand-in of the host framework (the real one cannot be had): a list of rows numbered from 1.
package so.kernel.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KNumberedSubDataSet extends SubDataSet {
  private final Class<? extends DataSet> rowClass;
  private final List<DataSet> rows = new ArrayList<DataSet>();

  public KNumberedSubDataSet(String name, Class<? extends DataSet> rowClass) {
    super(name);
    this.rowClass = rowClass == null ? DataSet.class : rowClass;
  }

  public Class<? extends DataSet> getRowClass() { return rowClass; }

  public int countDocuments() { return rows.size(); }

  public void deleteDocument(int rowNo) {
    rows.remove(rowNo - 1);
    changed();
  }

  /** Row rowNo (from 1); at(count + 1) appends a new row of the row class. */
  public DataSet at(int rowNo) {
    if (rowNo == rows.size() + 1) {
      DataSet row;
      try {
        row = rowClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException ex) {
        throw new IllegalStateException("Cannot create a row of " + rowClass.getName(), ex);
      }
      row.parent = this;
      rows.add(row);
      changed();
    }
    return rows.get(rowNo - 1);
  }

  public DataSet ds(String name) {
    try {
      int i = Integer.parseInt(name);
      return i >= 1 && i <= rows.size() ? rows.get(i - 1) : null;
    }
    catch (NumberFormatException ex) {
      return super.ds(name);
    }
  }

  public Collection<Data> getChildren() {
    return new ArrayList<Data>(rows);
  }

  public void copyFrom(DataSet other) {
    for (int i = countDocuments(); i > 0; i--) rows.remove(i - 1);
    if (other instanceof KNumberedSubDataSet)
      for (Data d : other.getChildren()) at(countDocuments() + 1).copyFrom((DataSet) d);
    changed();
  }

  public void setEnabled(boolean b) {
    super.setEnabled(b);
    for (DataSet r : rows) r.setEnabled(b);
  }
}
