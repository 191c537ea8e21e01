// Stand-in of the host framework (the real one cannot be had): a leaf element with typed content.
package so.kernel.core;

import java.math.BigDecimal;
import java.util.Date;

import so.util.calendar.DateValue;

public class DataField extends Data implements MessageDestination {
  private boolean dateType;
  private DataSet wrapped;

  public DataField(String name) {
    super(name);
  }

  /** A field whose content is a sub-dataset, for a table facet. */
  public DataField(String name, DataSet wrapped) {
    super(name);
    this.wrapped = wrapped;
    this.content = wrapped;
  }

  public DataSet getWrapped() { return wrapped; }

  public void setDateType() { dateType = true; }

  public boolean isDateType() { return dateType; }

  public void setContentSilently(Object value) {
    if (dateType && value instanceof Date && !(value instanceof DateValue))
      value = new DateValue(((Date) value).getTime());
    super.setContentSilently(value);
  }

  public String getContentString() {
    return content == null ? null : content.toString();
  }

  public String getString(String dflt) {
    return content == null ? dflt : content.toString();
  }

  private Number number() {
    if (content instanceof Number) return (Number) content;
    if (content instanceof String && ((String) content).trim().length() > 0) {
      try { return new BigDecimal(((String) content).trim().replace(",", "")); }
      catch (NumberFormatException ex) { return null; }
    }
    return null;
  }

  public double getDouble(double dflt) {
    Number n = number();
    return n == null ? dflt : n.doubleValue();
  }

  public int getInt(int dflt) {
    Number n = number();
    return n == null ? dflt : n.intValue();
  }

  public long getLong(long dflt) {
    Number n = number();
    return n == null ? dflt : n.longValue();
  }

  public boolean getBoolean(boolean dflt) {
    if (content instanceof Boolean) return (Boolean) content;
    if (content instanceof String) return Boolean.parseBoolean((String) content);
    return dflt;
  }

  public void copyFrom(DataField f) {
    dateType = f.dateType;
    setContentSilently(f.getContent());
    changed();
  }
}
