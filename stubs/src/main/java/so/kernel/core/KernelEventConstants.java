// Stand-in of the host framework (the real one cannot be had): the kernel's own event ids.
package so.kernel.core;

public interface KernelEventConstants {
  int DATA_VERIFY = 1;
  int DOCUMENT_VERIFY = 2;
  int DOCUMENT_INIT = 3;
  int GUI_DOCUMENT_INIT = 4;
  int GUI_PAGE_GAIN_FOCUS = 5;
  int OPERATION_DONE = 6;
  int FINAL_ACTION_REQUESTED = 7;
  int DO_CLOSE = 8;
  int START_OPERATION = 9;
  int SEND_MAIL = 10;
  int PREPARE_ATTACHED_FINDER = 130;
}
