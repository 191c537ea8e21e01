// Stand-in of the host framework (the real one cannot be had): a facet binding a Data to a component.
package so.kernel.core.client.facets;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import so.kernel.client.VisualPage;
import so.kernel.core.Data;
import so.kernel.core.VisualFacet;

/**
 * Listens to its Data and calls updateComponent(content) when the data changes; subclasses call updateData()
 * to push the component's value. A component that has no parent yet shows the data when it is placed in a
 * container (the page's own facets refresh at once).
 */
public abstract class AbstractVisualFacet<T> implements VisualFacet {
  private final Data data;
  private final T component;
  private transient Data.Listener listener;
  private Object[] params;

  public AbstractVisualFacet(Data data, T component) {
    this.data = data;
    this.component = component;
    VisualPage.facetMade(this);
    if (data != null) {
      listener = new Data.Listener() {
        public void dataChanged(Data d) { AbstractVisualFacet.this.dataChanged(d); }
      };
      data.addListener(listener);
    }
    if (component instanceof Component && ((Component) component).getParent() == null) {
      final Component c = (Component) component;
      c.addHierarchyListener(new HierarchyListener() {
        public void hierarchyChanged(HierarchyEvent e) {
          if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) == 0 || c.getParent() == null) return;
          c.removeHierarchyListener(this);
          if (listener != null) refresh();
        }
      });
    }
  }

  public Data getData() { return data; }

  public T getComponent() { return component; }

  /** Shows the value in the component. */
  protected abstract void updateComponent(Object value);

  /** Pushes the component's value into the data. */
  protected abstract void updateData();

  /** An error message when the value does not fit, else null. */
  public String typeVerification(Object value) { return null; }

  /** Shows the data's current content. */
  public void refresh() {
    updateComponent(data == null ? null : data.getContent());
  }

  /** The data's content, enabled state or errors changed. */
  protected void dataChanged(Data d) {
    refresh();
  }

  public void setParam(Object[] params) {
    this.params = params;
    refresh();
  }

  public void uninstallFacet() {
    if (data != null && listener != null) data.removeListener(listener);
    listener = null;
  }
}
