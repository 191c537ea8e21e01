// Stand-in of the host framework (the real one cannot be had): a decimal format that parses to BigDecimal.
package un.kernel.core.client.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BigDecimalFormat extends DecimalFormat {
  /** A pattern such as "#,##0.00", with a comma for grouping and a dot for decimals whatever the locale. */
  public BigDecimalFormat(String pattern) {
    super(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    setParseBigDecimal(true);
  }
}
