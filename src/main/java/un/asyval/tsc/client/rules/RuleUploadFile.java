/*
 * Uploads a local file to the middle tier in chunks, waiting for the document's DOCUMENT_VERIFY
 * event and updating a file list table model as it goes. The file and the model come from the
 * batched events. Each chunk is sent with commandFileUpload, together with the total part count,
 * its own index and the temp file returned by the previous reply. When a reply carries an instance
 * id and no chunk failed, that id is stored in the model. Any failure resets the file's progress
 * to 0.
 */
package un.asyval.tsc.client.rules;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;

import un.asyval.tsc.client.TscFileListPanelModel;

public class RuleUploadFile extends AsynchronousRule {

    private transient int commandFileUpload = 0;

    public RuleUploadFile(Document document, int commandFileUpload) {
        super();
        this.commandFileUpload = commandFileUpload;
        supportMultiThread(true);
        addWaitEvent(document, KernelEventConstants.DOCUMENT_VERIFY);
    }

    protected void perform(KernelEvent e) {
        boolean error = false;

        KernelEvent[] kes = e.getAllEvents();
        File file = null;
        TscFileListPanelModel fileUploadTableModel = null;

        for (int i = kes.length - 1; i >= 0; i--)
            if (kes[i].getSource() instanceof File) {
                file = (File) kes[i].getSource();
            }
            else if (kes[i].getSource() instanceof TscFileListPanelModel) {
                fileUploadTableModel = (TscFileListPanelModel) kes[i].getSource();
            }

        try (FileInputStream fis = new FileInputStream(file)) {
            int bufLen = 64 * 1024;
            // The buffer is 64 KiB, or the file length plus 1 for smaller files, so a small file
            // is sent in one part.
            if (file.length() < (bufLen - 1)) {
                bufLen = (int) file.length() + 1;
            }
            byte[] part_data = new byte[bufLen];
            // The part count is a ceiling division: 150000 bytes with 65536-byte parts gives
            // (150000+65535)/65536 = 3. An empty file gives 0 parts, sends nothing and leaves the
            // instance id unset.
            long part_nber = (file.length() + part_data.length - 1) / part_data.length;
            int part_size = 0;
            long part_index = 0;
            int progress = 0;
            int oldProgress = 0;
            File fileTemp = null;
            long instanceId = -1;
            // The same buffer is reused for every part, and part_size tells how many of its bytes
            // are valid.
            while ((part_size = fis.read(part_data)) != -1 && !error) {

                DataSet source = new DataSet();
                source.add("part_nber", part_nber);
                source.add("part_index", part_index);
                source.add("part_size", part_size);
                source.add("part_data", part_data);
                source.add("file_temp", fileTemp);

                TransactionEvent te = e.getData().getDocument().applyMiddleEvent(commandFileUpload, source);
                if (te.getException() == null && te.getResult() != null) {
                    DataSet dest = te.getResult();
                    // The temp file from each reply is sent with the next part, so later parts
                    // name the file the middle tier returned.
                    fileTemp = (File) dest.de("file_temp").getContent();
                    part_index = part_index + 1;
                    // After part 2 of 3 the progress is 66; the model is updated only when that
                    // value rises.
                    progress = (int) ((100.0 * part_index) / part_nber);
                    if (progress > oldProgress) {
                        oldProgress = progress;
                        fileUploadTableModel.setProgress(file, oldProgress);
                    }
                    if (dest.de("instanceId") != null) {
                        instanceId = dest.de("instanceId").getLong(-1);
                    }
                }
                else {
                    error = true;
                }
            }

            if (instanceId >= 0 && !error)
                fileUploadTableModel.setInstanceId(file, instanceId);
        } catch (IOException ex) {
            error = true;
            System.out.println(ex);
        }
        if (error)
            fileUploadTableModel.setProgress(file, 0);
    }
}
