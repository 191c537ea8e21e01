// Stand-in of the host framework (the real one cannot be had): the local cache folder of the client
// (system property asyval.cache, default asyval-cache under java.io.tmpdir).
package so.kernel.client.cache;

import java.io.File;

public class LocalCache {
  public static File getCacheFileForRead(String relPath) {
    File base = new File(System.getProperty("asyval.cache",
        new File(System.getProperty("java.io.tmpdir"), "asyval-cache").getPath()));
    base.mkdirs();
    return relPath == null || relPath.length() == 0 ? base : new File(base, relPath);
  }
}
