// Stand-in of the host framework (the real one cannot be had): a mail the host sends (into its outbox folder).
package so.kernel.core.events;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class SendMailEvent extends KernelEvent {
  private final List<String> to = new ArrayList<String>();
  private final List<Object> attachments = new ArrayList<Object>();
  private String subject = "";
  private String content = "";

  public SendMailEvent(Document doc) {
    super(doc, KernelEventConstants.SEND_MAIL);
  }

  public void addTo(String address) { to.add(address); }

  public void setSubject(String s) { subject = s; }

  public void setContent(String s) { content = s; }

  public void addAttachment(Document doc, CommitedServerEvent stored) { attachments.add(stored.getKeys()); }

  public void addAttachment(Document doc) { attachments.add(doc.getKeys()); }

  public List<String> getTo() { return to; }

  public String getSubject() { return subject; }

  public String getContent() { return content; }

  public List<Object> getAttachments() { return attachments; }
}
