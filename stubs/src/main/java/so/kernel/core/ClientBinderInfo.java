// Stand-in of the host framework (the real one cannot be had): reads the binder settings
// (binder.properties on the class path): the documents, their operations, event buttons and final actions.
package so.kernel.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ClientBinderInfo {
  private static Properties settings;

  private static synchronized Properties settings() {
    if (settings == null) {
      settings = new Properties();
      try (InputStream in = ClientBinderInfo.class.getResourceAsStream("/binder.properties")) {
        if (in != null) settings.load(in);
      }
      catch (IOException ex) {
        System.out.println("Binder settings unreadable: " + ex);
      }
    }
    return settings;
  }

  private static String get(String key) {
    String v = settings().getProperty(key);
    return v == null ? null : v.trim();
  }

  private static List<String> list(String key) {
    List<String> out = new ArrayList<String>();
    String v = get(key);
    if (v != null) for (String s : v.split(",")) if (s.trim().length() > 0) out.add(s.trim());
    return out;
  }

  public static List<Integer> getAllShortcutIds() {
    List<Integer> out = new ArrayList<Integer>();
    for (String s : list("shortcuts")) out.add(Integer.valueOf(s));
    return out;
  }

  public static Enumeration<Integer> getAllShortcutIdsForClass(String className) {
    List<Integer> out = new ArrayList<Integer>();
    for (Integer id : getAllShortcutIds()) if (className.equals(get(id + ".class"))) out.add(id);
    return Collections.enumeration(out);
  }

  public static Map<String, AbstractOperation> getValidOperations(int shortcutId) {
    Map<String, AbstractOperation> ops = new LinkedHashMap<String, AbstractOperation>();
    for (String name : list(shortcutId + ".operations")) {
      String p = shortcutId + ".op." + name + ".";
      List<String> ev = list(p + "events");
      int[] events = new int[ev.size()];
      for (int i = 0; i < events.length; i++) events[i] = Integer.parseInt(ev.get(i));
      String fin = get(p + "final");
      String action = get(p + "action");
      ops.put(name, new AbstractOperation(name, get(p + "class"), events,
          fin == null ? null : new FinalAction(fin, action == null ? "none" : action)));
    }
    return ops;
  }

  /** The shortcut of the settings, or null when the id is unknown. */
  public static BinderShortcut createBinderShortcut(int shortcutId) {
    String cls = get(shortcutId + ".class");
    if (cls == null) return null;
    Map<Integer, String> labels = new HashMap<Integer, String>();
    for (String k : settings().stringPropertyNames())
      if (k.startsWith(shortcutId + ".event.")) labels.put(Integer.valueOf(k.substring(k.lastIndexOf('.') + 1)), get(k));
    String rights = get(shortcutId + ".rights");
    return new BinderShortcut(shortcutId, cls, get(shortcutId + ".title"), getValidOperations(shortcutId), labels,
        rights == null ? -1 : Integer.parseInt(rights));
  }
}
