// Stand-in of the host framework (the real one cannot be had): the content of a date element.
package so.util.calendar;

import java.util.Date;

public class DateValue extends Date {
  public DateValue(long time) {
    super(time);
  }
}
