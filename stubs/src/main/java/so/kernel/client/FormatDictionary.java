// Stand-in of the host framework (the real one cannot be had): the named display formats of the fields.
package so.kernel.client;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import un.kernel.core.client.format.BigDecimalFormat;

public class FormatDictionary {
  private static final FormatDictionary INSTANCE = new FormatDictionary();
  private static final Pattern TEXT = Pattern.compile("(U?)([XN])(\\d+)");

  /** What a text format lets into its field: upper case, the characters refused (a regex) and the max length. */
  public static final class TextFormat {
    public final boolean upper;
    public final String refused;
    public final int maxLength;

    TextFormat(boolean upper, String refused, int maxLength) {
      this.upper = upper;
      this.refused = refused;
      this.maxLength = maxLength;
    }
  }

  private final Map<String, String> numeric = new HashMap<String, String>();

  private FormatDictionary() {
    numeric.put("NMU", "#,##0.00");        // national money
    numeric.put("OthCurVal", "#,##0.000"); // value in another currency
    numeric.put("ADJRAT", "##0.00");       // rate, percent
    numeric.put("Itm_Nbr", "#0");          // count
  }

  public static FormatDictionary getInstance() { return INSTANCE; }

  /** The numeric format of that name (parses to BigDecimal); an unknown name gets "#,##0.##". */
  public DecimalFormat getNumericFormat(String name) {
    String p = numeric.get(name);
    return new BigDecimalFormat(p == null ? "#,##0.##" : p);
  }

  public DecimalFormat getBigDecimalFormat(String name) {
    return getNumericFormat(name);
  }

  /** The date format ("Date"): dd/MM/yyyy, strict. */
  public SimpleDateFormat getDateFormat(String name) {
    SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
    f.setLenient(false);
    return f;
  }

  /** A text format: [U]X<n> any characters, [U]N<n> digits, U upper case, n the max length; HS_Code 8 digits. */
  public TextFormat getTextFormat(String name) {
    if ("HS_Code".equals(name)) return new TextFormat(false, "[^0-9]", 8);
    if ("Date".equals(name)) return new TextFormat(false, "[^0-9/]", 10);
    Matcher m = name == null ? null : TEXT.matcher(name);
    if (m == null || !m.matches()) return new TextFormat(false, null, 0);
    return new TextFormat(m.group(1).length() > 0, "N".equals(m.group(2)) ? "[^0-9]" : null, Integer.parseInt(m.group(3)));
  }
}
