// Stand-in of the host framework (the real one cannot be had): the window of an opened document: its
// forms (tabs when several), a toolbar with the operation's event buttons, its final action and Close.
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import so.kernel.client.elf.ElfFacet;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.FinalAction;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.server.MiddleServer;
import so.swing.KOptionPane;

public class KVisualDocument extends JFrame implements VisualBinder {
  private Document document;
  private final List<VisualForm> forms = new ArrayList<VisualForm>();
  private JTabbedPane formTabs;
  private final JToolBar toolbar = new JToolBar();
  private final Map<Integer, JButton> eventButtons = new HashMap<Integer, JButton>();
  private boolean ready;

  public KVisualDocument() {
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    toolbar.setFloatable(false);
    getContentPane().add(toolbar, BorderLayout.NORTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        for (VisualForm f : forms) for (VisualPage p : f.getPages()) p.uninstallFacets();
      }
    });
  }

  /** Adds the document's forms; called by the host once the document and its operation are set. */
  protected void initializeForms() {
  }

  /** The visual document's own rules, after the forms and pages exist. */
  protected void initRules() {
  }

  public void addForm(VisualForm f) {
    forms.add(f);
    f.setVisualDocument(this);
  }

  public Document getDocument() { return document; }

  public void setDocument(Document d) { document = d; }

  /** The document (VisualBinder). */
  public Object getBinder() { return document; }

  public List<VisualForm> getForms() { return new ArrayList<VisualForm>(forms); }

  public VisualForm getSelectedForm() {
    if (formTabs != null && formTabs.getSelectedIndex() >= 0) return forms.get(formTabs.getSelectedIndex());
    return forms.isEmpty() ? null : forms.get(0);
  }

  public VisualForm getForm(String name) {
    for (VisualForm f : forms) if (name != null && name.equals(f.getName())) return f;
    return null;
  }

  public VisualForm getVisualFormAt(int i) { return forms.get(i); }

  /** The format of 35 free characters. */
  public static Object fmt_ANY35() { return "ANY35"; }

  public void close() {
    dispose();
  }

  // ---- built by the host once the forms and pages exist
  void buildWindow() {
    JComponent center;
    if (forms.size() == 1) center = forms.get(0);
    else if (forms.isEmpty()) center = new JPanel();
    else {
      formTabs = new JTabbedPane();
      for (VisualForm f : forms) formTabs.addTab(f.getName(), f);
      formTabs.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) { pageFocus(); }
      });
      center = formTabs;
    }
    for (VisualForm f : forms) f.buildPages();
    getContentPane().add(center, BorderLayout.CENTER);

    AbstractOperation op = document.getStartedOperation();
    BinderShortcut bs = document.getParentShortcut();
    if (op != null) {
      for (final int id : op.getEvents()) {
        JButton b = new JButton(bs == null ? String.valueOf(id) : bs.getEventLabel(id));
        b.setEnabled(document.isEnabledOperationEvent(id));
        b.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try { fireOperationEvent(id); }
            catch (RuntimeException ex) { failed(ex); }
          }
        });
        eventButtons.put(id, b);
        toolbar.add(b);
      }
      if (op.getFinalAction() != null) {
        toolbar.addSeparator();
        JButton fin = new JButton(op.getFinalAction().getHumanName());
        fin.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try { finalAction(); }
            catch (RuntimeException ex) { failed(ex); }
          }
        });
        toolbar.add(fin);
      }
    }
    toolbar.add(Box.createHorizontalGlue());
    JButton close = new JButton("Close");
    close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { close(); }
    });
    toolbar.add(close);
  }

  void setReady() { ready = true; }

  private void failed(RuntimeException ex) {
    ex.printStackTrace();
    KOptionPane.showMessageDialog(this, String.valueOf(ex), "Error", JOptionPane.ERROR_MESSAGE);
  }

  void setEventEnabled(int id, boolean b) {
    JButton button = eventButtons.get(id);
    if (button != null) button.setEnabled(b);
  }

  /** GUI_PAGE_GAIN_FOCUS on the document, once the window is ready. */
  void pageFocus() {
    if (ready && document != null) document.fire(new KernelEvent(document, KernelEventConstants.GUI_PAGE_GAIN_FOCUS));
  }

  /** Showing the window again shows its page: GUI_PAGE_GAIN_FOCUS. */
  public void setVisible(boolean b) {
    boolean shown = b && !isVisible();
    super.setVisible(b);
    if (shown) pageFocus();
  }

  // ---- the toolbar's actions (run on the EDT)
  /** The focused field commits its text, as its focus loss would: a quick click acts before that loss. */
  private void commitFocusedField() {
    Component c = getMostRecentFocusOwner();
    if (c instanceof ElfField && ((ElfField) c).getFacetObj() instanceof ElfFacet) ((ElfFacet) ((ElfField) c).getFacetObj()).commit();
  }

  /** Fires the operation event as its toolbar button does; false when the operation greys it. */
  public boolean fireOperationEvent(final int id) {
    return VisualBinderManager.onEdt(new java.util.concurrent.Callable<Boolean>() {
      public Boolean call() {
        if (!document.isEnabledOperationEvent(id)) return false;
        commitFocusedField();
        document.fire(new KernelEvent(document, id));
        repaint();   // what the event's rules added to a page (a new gauge) shows at once
        return true;
      }
    });
  }

  /** Runs the operation's final action as its button does; true when it completed. */
  public boolean finalAction() {
    return VisualBinderManager.onEdt(new java.util.concurrent.Callable<Boolean>() {
      public Boolean call() { return doFinalAction(); }
    });
  }

  private boolean doFinalAction() {
    AbstractOperation op = document.getStartedOperation();
    FinalAction fa = op == null ? null : op.getFinalAction();
    if (fa == null) return false;
    commitFocusedField();
    KernelEvent req = new KernelEvent(document, KernelEventConstants.FINAL_ACTION_REQUESTED);
    document.fire(req);
    if (req.isConsumed()) return false;
    if (!document.documentVerify()) {
      document.setErrorWindowVisible(true);
      return false;
    }
    CommitedServerEvent commited = null;
    String cls = document.getClass().getName();
    try {
      DataSet answer = null;
      if ("store".equals(fa.getServerAction())) answer = MiddleServer.getInstance().store(cls, document.getNormal());
      else if ("update".equals(fa.getServerAction())) {
        Object id = document.getKeys().de("instanceId") == null ? null : document.getKeys().de("instanceId").getContent();
        answer = MiddleServer.getInstance().update(cls, id, document.getNormal());
      }
      if (answer != null) {
        if (answer.ds("normal") != null) document.getNormal().copyFrom(answer.ds("normal"));
        if (answer.ds("keys") != null) document.getKeys().copyFrom(answer.ds("keys"));
        DataSet keys = new DataSet("keys");
        keys.copyFrom(document.getKeys());
        commited = new CommitedServerEvent(keys);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      KOptionPane.showMessageDialog(this, fa.getHumanName() + " failed: " + ex.getMessage(), "Server error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    document.fire(new OperationDoneEvent(document, fa, commited));
    return true;
  }
}
