// Stand-in of the host framework (the real one cannot be had): a striped table with column widths.
package un.adtcommons.client.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class KTable extends JTable {
  private final boolean striped;
  private final Color even;
  private final Color odd;

  /** Cells in the font, rows rowHeight high, striped even/odd; the header in headerBg/headerFg. */
  public KTable(Font font, int rowHeight, boolean striped, Color even, Color odd, Color headerBg, Color headerFg) {
    this.striped = striped;
    this.even = even;
    this.odd = odd;
    if (font != null) {
      setFont(font);
      getTableHeader().setFont(font);
    }
    if (rowHeight > 0) setRowHeight(rowHeight);
    if (headerBg != null) getTableHeader().setBackground(headerBg);
    if (headerFg != null) getTableHeader().setForeground(headerFg);
    setFillsViewportHeight(true);
  }

  public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
    Component c = super.prepareRenderer(renderer, row, column);
    if (striped && !isRowSelected(row)) {
      Color bg = row % 2 == 0 ? even : odd;
      if (bg != null) c.setBackground(bg);
    }
    return c;
  }

  /** Applies the widths to the existing columns; a width of 0 hides the column, whose values stay readable. */
  public void customizeTable(int[] widths, Object options) {
    if (widths == null) return;
    for (int i = 0; i < widths.length && i < getColumnModel().getColumnCount(); i++) {
      TableColumn col = getColumnModel().getColumn(i);
      if (widths[i] <= 0) {
        col.setMinWidth(0);
        col.setMaxWidth(0);
        col.setPreferredWidth(0);
        col.setResizable(false);
      }
      else {
        col.setMaxWidth(Integer.MAX_VALUE);
        col.setMinWidth(15);
        col.setPreferredWidth(widths[i]);
        col.setResizable(true);
      }
    }
  }
}
