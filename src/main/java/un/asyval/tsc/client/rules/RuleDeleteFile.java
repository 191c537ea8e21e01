/*
 * Sends a stored file's instance id to the middle tier under the command given at construction,
 * waiting for the document's DOCUMENT_VERIFY event. The id is the first Long source in the event
 * array, because the backward scan lets lower indexes overwrite higher ones. A failed call is only
 * printed to the console and is never shown to the user.
 */
package un.asyval.tsc.client.rules;

import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;

public class RuleDeleteFile extends AsynchronousRule {
    private transient int commandFileDelete = 0;

    public RuleDeleteFile(Document document, int commandFileDelete) {
	super();
	this.commandFileDelete = commandFileDelete;
	supportMultiThread(true);
	addWaitEvent(document, KernelEventConstants.DOCUMENT_VERIFY);
    }

    protected void perform(KernelEvent e) {
	KernelEvent[] kes = e.getAllEvents();
	Long instanceId = null;
	for (int i = kes.length - 1; i >= 0; i--)
	    if (kes[i].getSource() instanceof Long)
		instanceId = (Long) kes[i].getSource();

	DataSet source = new DataSet();
	source.add("instanceId", instanceId);

	TransactionEvent te = e.getData().getDocument().applyMiddleEvent(commandFileDelete, source);
	if (te.getException() != null || te.getResult() == null) {
	    System.out.println("Error in RuleDeleteFile instanceId = " + instanceId);
	}
    }

}
