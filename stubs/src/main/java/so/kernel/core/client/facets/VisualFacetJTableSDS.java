// Stand-in of the host framework (the real one cannot be had): a table showing the rows of a sub-dataset.
package so.kernel.core.client.facets;

import java.awt.Component;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.VisualFacet;
import un.adtcommons.client.swing.KTable;

/**
 * One table row per row of the sub-dataset wrapped by the DataField, read live; column i is the content of
 * the element at the dotted path domPaths[i] of the row ("IDE.REG.SER" = row.ds("IDE").ds("REG").de("SER")).
 * getValueAt answers the raw content; the cell facets make the displayed text. The table follows rows
 * appended or deleted and changes of the shown elements.
 */
public class VisualFacetJTableSDS extends AbstractVisualFacet<KTable> {
  private final DataSet rows;
  private final String[] headers;
  private final String[] paths;
  private final VisualFacet[] cellFacets;
  private final boolean editable;
  private final Model model = new Model();
  private final Map<Data, Integer> watched = new IdentityHashMap<Data, Integer>();
  private final transient Data.Listener cellListener = new Data.Listener() {
    public void dataChanged(Data d) {
      Integer r = watched.get(d);
      if (r != null && r < model.getRowCount()) model.fireTableRowsUpdated(r, r);
    }
  };
  private final transient Data.Listener rowsListener = new Data.Listener() {
    public void dataChanged(Data d) { refresh(); }
  };

  public VisualFacetJTableSDS(DataField sds, KTable table, String[] headers, String[] domPaths, VisualFacet[] cellFacets,
      boolean editable, boolean rowSelection) {
    super(sds, table);
    rows = sds.getWrapped() != null ? sds.getWrapped() : sds.getContent() instanceof DataSet ? (DataSet) sds.getContent() : null;
    this.headers = headers;
    this.paths = domPaths;
    this.cellFacets = cellFacets;
    this.editable = editable;
    table.setModel(model);
    table.setRowSelectionAllowed(rowSelection);
    table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(JTable t, Object value, boolean sel, boolean focus, int row, int col) {
        int r = t.convertRowIndexToModel(row), c = t.convertColumnIndexToModel(col);
        Component comp = super.getTableCellRendererComponent(t, display(r, c, value), sel, focus, row, col);
        setHorizontalAlignment(value instanceof Number ? JLabel.RIGHT : JLabel.LEFT);
        return comp;
      }
    });
    if (rows != null) rows.addListener(rowsListener);
    watch();
  }

  /** The row (from 0), or null. */
  protected DataSet row(int r) {
    if (rows instanceof KNumberedSubDataSet) return rows.ds(String.valueOf(r + 1));
    List<DataSet> l = rowList();
    return r >= 0 && r < l.size() ? l.get(r) : null;
  }

  private List<DataSet> rowList() {
    List<DataSet> l = new ArrayList<DataSet>();
    if (rows != null) for (Data d : rows.getChildren()) if (d instanceof DataSet) l.add((DataSet) d);
    return l;
  }

  protected int rowCount() {
    if (rows instanceof KNumberedSubDataSet) return ((KNumberedSubDataSet) rows).countDocuments();
    return rowList().size();
  }

  /** The element at a dotted path of a row, or null. */
  protected static DataField element(DataSet row, String path) {
    String[] p = path.split("\\.");
    for (int i = 0; row != null && i < p.length - 1; i++) row = row.ds(p[i]);
    return row == null ? null : row.de(p[p.length - 1]);
  }

  /** The raw content of a cell. */
  public Object getValueAt(int r, int c) {
    DataField f = element(row(r), paths[c]);
    return f == null ? null : f.getContent();
  }

  /** The text shown in a cell. */
  protected String display(int r, int c, Object value) {
    VisualFacet f = cellFacets != null && c < cellFacets.length ? cellFacets[c] : null;
    return f != null ? f.format(value) : VisualFacet.text(value);
  }

  /** Listens to the shown elements of every row. */
  private void watch() {
    for (Data d : watched.keySet()) d.removeListener(cellListener);
    watched.clear();
    int n = rowCount();
    for (int r = 0; r < n; r++) {
      DataSet row = row(r);
      for (String p : paths) {
        DataField f = element(row, p);
        if (f != null && !watched.containsKey(f)) {
          watched.put(f, r);
          f.addListener(cellListener);
        }
      }
    }
  }

  protected void updateComponent(Object value) {
    watch();
    model.fireTableDataChanged();
  }

  protected void updateData() {}

  public void uninstallFacet() {
    for (Data d : watched.keySet()) d.removeListener(cellListener);
    watched.clear();
    if (rows != null) rows.removeListener(rowsListener);
    super.uninstallFacet();
  }

  private class Model extends AbstractTableModel {
    public int getRowCount() { return rowCount(); }

    public int getColumnCount() { return paths.length; }

    public String getColumnName(int c) {
      return headers != null && c < headers.length ? headers[c] : paths[c];
    }

    public Object getValueAt(int r, int c) { return VisualFacetJTableSDS.this.getValueAt(r, c); }

    public boolean isCellEditable(int r, int c) { return editable; }

    public void setValueAt(Object v, int r, int c) {
      DataField f = element(row(r), paths[c]);
      if (f != null) f.tryToSetContent(v);
    }
  }
}
