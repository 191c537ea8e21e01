// Stand-in of the host framework (the real one cannot be had): debug trace.
package so.util;

public class DebugOutput {
  public static void print(String s) {
    if (Boolean.getBoolean("asyval.debug")) System.out.println(s);
  }
}
