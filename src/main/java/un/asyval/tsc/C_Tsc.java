/*
 * Constants of the TSC document.
 */
package un.asyval.tsc;

public class C_Tsc {

  /**
   * Kernel-event ids of the FLP1 file list facet (TscVisualFacetFileListPanel), by position.
   */
  public static final int[] FILE_TRIGGERS = {
    7070,  // [0] upload a file
    7071,  // [1] attached: the file
    7072,  // [2] attached: the file list model
    7073,  // [3] download a file
    7074,  // [4] attached: the file instanceId
    7075,  // [5] attached: the destination file
    7076,  // [6] attached: the file list model
    7077,  // [7] delete a file
    7078,  // [8] attached: the file instanceId
    7079   // [9] attached: execute the file once downloaded
  };

  private C_Tsc() {
  }
}
