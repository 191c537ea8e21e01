/*
 * Downloads a stored file from the middle tier into a local file in chunks, reporting progress to
 * a file list table model, and can open the file afterwards. perform collects the instance id,
 * destination file, model and execute flag from the batched events. It then asks
 * commandFileRetrieve for the server-side temp file and its length and waits until the model stops
 * updating. Next, downloadFile pulls the content with repeated commandFileDownload calls. On
 * success with the execute flag set, commandFileExecute is fired with the file; in history view a
 * close event then goes to the document whatever the outcome.
 */
package un.asyval.tsc.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;

import so.kernel.client.DesktopMain;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.asyval.tsc.client.TscFileListPanelModel;

public class RuleDownloadFile extends AsynchronousRule {
    /**
     * In history view the document comes from the event source instead of the event data, and the
     * started-operation check is skipped.
     */
    private transient boolean historyView;
    private transient int commandFileRetrieve = 0;
    private transient int commandFileDownload = 0;
    private transient int commandFileExecute = 0;

    public RuleDownloadFile(Document document,
                            int commandFileRetrieve,
                            int commandFileDownload,
                            int commandFileExecute) {
        // Defaults to the non-history view.
        this(document, false, commandFileRetrieve, commandFileDownload, commandFileExecute);
    }

    public RuleDownloadFile(Document document,
                            boolean historyView,
                            int commandFileRetrieve,
                            int commandFileDownload,
                            int commandFileExecute) {
        super();
        this.historyView = historyView;
        this.commandFileRetrieve = commandFileRetrieve;
        this.commandFileDownload = commandFileDownload;
        this.commandFileExecute = commandFileExecute;
        supportMultiThread(true);
        addWaitEvent(document, KernelEventConstants.DOCUMENT_VERIFY);
    }

    private Document getDocument(KernelEvent e) {
        if (historyView)
            return (Document) e.getSource();
        else
            return e.getData().getDocument();
    }

    protected void perform(KernelEvent e) {
        // Outside history view, nothing happens unless the document has a started operation.
        if (!historyView)
            if (getDocument(e).getStartedOperation() == null)
                return;
        boolean error = false;

        KernelEvent[] kes = e.getAllEvents();
        Long instanceId = null;
        File destFile = null;
        TscFileListPanelModel fileUploadTableModel = null;
        Boolean executeFile = false;

        // Because the scan runs from the end, the lowest-index event of each type wins;
        // executeFile stays false when no Boolean event is present.
        for (int i = kes.length - 1; i >= 0; i--)
            if (kes[i].getSource() instanceof Long) {
                instanceId = (Long) kes[i].getSource();
            }
            else if (kes[i].getSource() instanceof File) {
                destFile = (File) kes[i].getSource();
            }
            else if (kes[i].getSource() instanceof TscFileListPanelModel) {
                fileUploadTableModel = (TscFileListPanelModel) kes[i].getSource();
            }
            else if (kes[i].getSource() instanceof Boolean) {
                executeFile = (Boolean) kes[i].getSource();
            }

        DataSet source = new DataSet();
        source.add("instanceId", instanceId);

        TransactionEvent te = getDocument(e).applyMiddleEvent(commandFileRetrieve, source);
        if (te.getException() == null && te.getResult() != null) {
            DataSet dest = te.getResult();
            // Item type 1 carries the data set holding the temp file and its length; any other
            // type counts as an error.
            DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
            if (item.getType() == 1) {
                DataSet data = item.getDataSet();

                File tempFile = (File) data.de("temp_file").getContent();
                long file_length = data.de("file_Length").getLong(0);

                System.out.println("TempFile = " + tempFile.getPath());
                try {
                    // Polls every 20 ms until the model reports it is no longer updating. An
                    // interrupt only prints the trace, after which the download goes ahead.
                    while (fileUploadTableModel.isUpdatingContent()) {
                        System.out.println("waiting for component update . . .  .");
                        Thread.sleep(20);
                    }
                } catch (InterruptedException ex1) {
                    ex1.printStackTrace();
                }

                // downloadFile returns true on failure, so error holds its result directly.
                error = downloadFile(e, fileUploadTableModel, tempFile, destFile, file_length);
            }
            else {
                error = true;
            }
        }
        else {
            error = true;
        }

        // A failure is reported to the user only when the file was meant to be opened.
        if (executeFile && error)
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "The file \"" + destFile.getName()
                + "\" could not be downloaded", "Error", JOptionPane.ERROR_MESSAGE);
        if (historyView) {
            if (executeFile && !error)
                getDocument(e).fire(new KernelEvent(destFile, commandFileExecute));
            // In history view the document is closed after every attempt, whether or not it
            // succeeded.
            getDocument(e).fire(new DoCloseEvent(getDocument(e)));
        }
        else {
            if (executeFile && !error)
                e.getData().fire(new KernelEvent(destFile, commandFileExecute));
        }
    }

    private boolean downloadFile(KernelEvent e,
                                 TscFileListPanelModel fileUploadTableModel,
                                 File file,
                                 File destFile,
                                 long file_length) {
        // Chunks are 64 KiB, or the file length plus 1 for smaller files: a 1000-byte file uses a
        // 1001-byte request.
        int buf_length = 64 * 1024;
        if (file_length < (buf_length - 1)) {
            buf_length = (int) file_length + 1;
        }
        long skip_length = 0;
        int oldProgress = -1;
        boolean error = false;
        try (FileOutputStream fos = new FileOutputStream(destFile)) {
            int part_size = 0;
            while (skip_length < file_length && !error) {
                // Progress is the share already written; for example, 32768 of 65536 bytes gives
                // 50. The model is told only when the percentage rises.
                int progress = (int) ((100.0 * skip_length) / file_length);
                if (progress > oldProgress) {
                    oldProgress = progress;
                    fileUploadTableModel.setProgress(destFile, progress);
                }

                DataSet source = new DataSet();
                source.add("file_temp", file);
                source.add("buf_length", buf_length);
                source.add("skip_length", skip_length);
                // Each request sends the server temp file, the chunk size and the offset. The
                // reply's first part_size bytes are appended and advance the offset until it
                // reaches the file length.
                TransactionEvent te = getDocument(e).applyMiddleEvent(commandFileDownload, source);
                if (te.getException() == null && te.getResult() != null) {
                    DataSet dest = te.getResult();
                    byte[] part_data = (byte[]) dest.de("part_data").getContent();
                    part_size = dest.de("part_size").getInt(0);

                    fos.write(part_data, 0, part_size);
                    skip_length += part_size;
                }
                else {
                    error = true;
                }
            }
            fos.flush();
            // 100% is set only after every chunk has arrived. An IOException counts as an error
            // and is printed.
            if (!error)
                fileUploadTableModel.setProgress(destFile, 100);
        } catch (IOException ex) {
            error = true;
            System.out.println(ex);
        }
        return error;
    }

}
