// Stand-in of the host framework (the real one cannot be had): the XML form of a document tree, used by the
// XML import/export rules and by the server stand-in's document files.
package so.kernel.core.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.util.calendar.DateValue;

/**
 * A dataset is an element holding its children; a numbered list has attribute rows="row class" and one
 * element "row" per row; a field has attribute t (S String, I Integer, L Long, D Double, N BigDecimal,
 * B Boolean, T date as milliseconds, X bytes in base64, 0 null) and its value as text.
 */
public final class TreeXml {
  private TreeXml() {}

  public static void write(DataSet tree, String rootName, File file) throws IOException {
    try {
      org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = xml.createElement(rootName);
      xml.appendChild(root);
      children(xml, root, tree);
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "1");
      File dir = file.getAbsoluteFile().getParentFile();
      if (dir != null) dir.mkdirs();
      try (OutputStream out = new FileOutputStream(file)) {
        t.transform(new DOMSource(xml), new StreamResult(out));
      }
    }
    catch (Exception ex) {
      throw new IOException("Cannot write " + file + ": " + ex.getMessage(), ex);
    }
  }

  /** The tree read from the file, as a dataset named after the root element. */
  public static DataSet read(File file) throws IOException {
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
      DataSet tree = new DataSet(root.getTagName());
      fill(tree, root);
      return tree;
    }
    catch (IOException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw new IOException("Cannot read " + file + ": " + ex.getMessage(), ex);
    }
  }

  private static void children(org.w3c.dom.Document xml, Element el, DataSet set) {
    for (Data d : set.getChildren()) {
      Element c = xml.createElement(set instanceof KNumberedSubDataSet ? "row" : d.getName());
      el.appendChild(c);
      if (d instanceof KNumberedSubDataSet) c.setAttribute("rows", ((KNumberedSubDataSet) d).getRowClass().getName());
      if (d instanceof DataSet) children(xml, c, (DataSet) d);
      else field(c, (DataField) d);
    }
  }

  private static void field(Element c, DataField f) {
    Object v = f.getContent();
    String t;
    String text;
    if (v == null) { t = f.isDateType() ? "T" : "0"; text = ""; }
    else if (v instanceof Date) { t = "T"; text = String.valueOf(((Date) v).getTime()); }
    else if (v instanceof byte[]) { t = "X"; text = Base64.getEncoder().encodeToString((byte[]) v); }
    else {
      t = v instanceof Integer ? "I" : v instanceof Long ? "L" : v instanceof Double ? "D" : v instanceof BigDecimal ? "N"
          : v instanceof Boolean ? "B" : "S";
      text = v.toString();
    }
    c.setAttribute("t", t);
    c.setTextContent(text);
  }

  private static void fill(DataSet set, Element el) throws ReflectiveOperationException {
    NodeList nl = el.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      if (nl.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
      Element c = (Element) nl.item(i);
      if (set instanceof KNumberedSubDataSet) {
        KNumberedSubDataSet list = (KNumberedSubDataSet) set;
        fill(list.at(list.countDocuments() + 1), c);
      }
      else if (c.hasAttribute("rows")) {
        Class<? extends DataSet> rowClass = DataSet.class;
        try { rowClass = Class.forName(c.getAttribute("rows")).asSubclass(DataSet.class); }
        catch (ClassNotFoundException ex) { /* plain rows */ }
        fill(set.addNumbered(c.getTagName(), rowClass), c);
      }
      else if (c.hasAttribute("t")) {
        DataField f = set.add(c.getTagName());
        if ("T".equals(c.getAttribute("t"))) f.setDateType();
        f.setContentSilently(value(c.getAttribute("t"), c.getTextContent()));
      }
      else fill(set.seg(c.getTagName()), c);
    }
  }

  private static Object value(String t, String s) {
    switch (t.charAt(0)) {
      case '0': return null;
      case 'I': return Integer.valueOf(s.trim());
      case 'L': return Long.valueOf(s.trim());
      case 'D': return Double.valueOf(s.trim());
      case 'N': return new BigDecimal(s.trim());
      case 'B': return Boolean.valueOf(s.trim());
      case 'T': return s.trim().isEmpty() ? null : new DateValue(Long.parseLong(s.trim()));
      case 'X': return Base64.getDecoder().decode(s.trim());
      default: return s;
    }
  }
}
