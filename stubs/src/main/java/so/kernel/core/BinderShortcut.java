// Stand-in of the host framework (the real one cannot be had): a desktop entry of the binder settings.
package so.kernel.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BinderShortcut {
  private final int id;
  private final String documentClassName;
  private final String title;
  private final Map<String, AbstractOperation> operations;
  private final Map<Integer, String> eventLabels;
  private final int rights;
  private final Map<String, Data> data = new HashMap<String, Data>();

  public BinderShortcut(int id, String documentClassName, String title, Map<String, AbstractOperation> operations,
      Map<Integer, String> eventLabels, int rights) {
    this.id = id;
    this.documentClassName = documentClassName;
    this.title = title;
    this.operations = new LinkedHashMap<String, AbstractOperation>(operations);
    this.eventLabels = eventLabels;
    this.rights = rights;
  }

  public int getId() { return id; }

  public String getDocumentClassName() { return documentClassName; }

  public String getTitle() { return title; }

  public Map<String, AbstractOperation> getOperations() { return operations; }

  public String getEventLabel(int eventId) {
    String l = eventLabels.get(eventId);
    return l == null ? String.valueOf(eventId) : l;
  }

  /** Data handed to the document by the calling transaction ("hidden"), or null. */
  public Data getData(String name) { return data.get(name); }

  public void setData(String name, Data d) { data.put(name, d); }

  /** True when the rights of the settings hold that right (a bit mask; all rights by default). */
  public boolean checkAccessRight(int right) {
    return (rights & right) == right;
  }
}
