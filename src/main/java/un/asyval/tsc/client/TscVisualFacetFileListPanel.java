/*
 * Binds a file list panel to a data item whose content is the serialized file list, and turns
 * property changes from the component into server requests; the parameters of those changes match
 * the layouts the list model builds for its events. updateComponent deserializes the content into
 * the panel, and updateData serializes the panel back. Around each updateData call from the
 * listener, updateComponentRequired is cleared, so any updateComponent call during that write
 * returns at once. Uploads, downloads and deletes are fired as KernelEvents with attached
 * sub-events whose ids come from eventIds, and addRules registers rules on those ids.
 */
package un.asyval.tsc.client;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualBinderManager;
import so.kernel.core.AbstractOperation;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.util.DebugOutput;

import un.asygate.mmutils.client.FileListPanelEvent;
import un.asygate.mmutils.client.VD_Multimedia;
import un.asyval.tsc.client.rules.RuleDeleteFile;
import un.asyval.tsc.client.rules.RuleDownloadFile;
import un.asyval.tsc.client.rules.RuleExecuteFile;
import un.asyval.tsc.client.rules.RuleUploadFile;

public class TscVisualFacetFileListPanel extends AbstractVisualFacet<Component>
{
	private transient PropertyChangeListener pcl = null;
	private transient boolean updateComponentRequired = false;
	/**
	 * Indexes used: 0 upload with 1 file and 2 model; 3 download with 4 instance id, 5 file, 6
	 * model and 9 execute flag; 7 delete with 8 instance id.
	 */
	private transient int [] eventIds = null;
	/**
	 * Command id fired with the File as source to execute a ready file; RuleExecuteFile is
	 * registered on it.
	 */
	private transient int commandFileExecute = 0;
	private transient boolean lazyDownload = false;
	private transient boolean lazyDownloadInHistoryView = false;
	/**
	 * True when the document has no started operation; it selects which lazy-download flag applies
	 * and keeps the panel read-only.
	 */
	private transient boolean historyView = false;
	
	public TscVisualFacetFileListPanel(Data data, Component component, boolean lazyDownload, boolean lazyDownloadInHistoryView, 
			int commandFileUpload, int commandFileRetrieve, int commandFileDownload, int commandFileDelete, int commandFileExecute, 
			int [] eventIds)
	{
		super(data, component);
		this.commandFileExecute = commandFileExecute;
		this.eventIds = eventIds;		
		// A wrong-length array is only reported on standard output; construction goes on.
		if (eventIds == null || eventIds.length != 10)
			System.out.println ("Fatal Error: The length of VisualFacetFileListPanel eventsId array must be equal to 10");
		setLazyDownload(lazyDownload);
		setLazyDownloadInHistoryView(lazyDownloadInHistoryView);
		setUpdateComponentRequired(true);

		Document doc = getData().getDocument();
		historyView = (doc.getStartedOperation() == null);
		// Editable only inside a started operation whose name is not View.
		boolean editable = !historyView && !"View".equals(doc.getStartedOperation().getName());
		TscFileListPanel fileListPanel = (TscFileListPanel) getComponent();
		fileListPanel.setEditable(editable);
		pcl = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getNewValue() instanceof Object [])
				{
					Object [] params = ((Object []) evt.getNewValue());
					// Upload request: params[0] is the new local file, params[1] the model.
					if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[3]))
					{	
						File file = (File)params[0];
						DebugOutput.print(file.getAbsolutePath());
						serverUploadFile(file, (TscFileListPanelModel)params[1]);
					}
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[4]))
					{	
						setUpdateComponentRequired(false);
						updateData();		
						setUpdateComponentRequired(true);
					}
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[5]))
					{						
						// Under lazy download the request is skipped unless params[3], the always
						// flag, is true.
						if (!isLazyDownload() || ((Boolean) params[3]).booleanValue())
						{
							System.out.println ("server downloading file");							
							serverDownloadFile((Long)params[0], (File)params[1], (TscFileListPanelModel)params[2], false);
						}
					}
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[1]))
					{	
						// Content is stored only when updateData is set; the server copy is
						// deleted only when deleteFile is set.
						Boolean updateData = (Boolean)params[1];
						Boolean deleteFile = (Boolean)params[2];
						if (updateData)
						{
							setUpdateComponentRequired(false);
							updateData();
							setUpdateComponentRequired(true);
						}
						if (deleteFile)
							serverDeleteFile((Long)params[0]);
					}
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[2]))
					{	
						setUpdateComponentRequired(false);
						updateData();		
						setUpdateComponentRequired(true);
					}					
					else if (evt.getPropertyName().equals(FileListPanelEvent.PROPERTY_NAME[6]))
					{	
						executeFile((Long)params[0], (File)params[1], (TscFileListPanelModel)params[2]);
					}					
				}
			}
		};
		component.addPropertyChangeListener(pcl);	
		addRules(commandFileUpload, commandFileRetrieve, commandFileDownload, commandFileDelete, commandFileExecute);
		// In history view the panel is filled from the current content straight away.
		if (historyView)
		{
			updateComponent(null);			
		}
	}	
	
	/**
	 * Removes the listener first, then has the panel clear its local files before the superclass
	 * uninstalls.
	 */
	public void uninstallFacet()
	{
		if (pcl != null && getComponent() != null)
		{
			getComponent().removePropertyChangeListener(pcl);
			pcl = null;			
		}
		TscFileListPanel fileListPanel = (TscFileListPanel) getComponent();
		fileListPanel.clearFiles();
		super.uninstallFacet();
	}	

	public void setLazyDownload(boolean lazyDownload)
	{
		this.lazyDownload = lazyDownload;
	}
	
	public void setLazyDownloadInHistoryView(boolean lazyDownloadInHistoryView)
	{
		this.lazyDownloadInHistoryView = lazyDownloadInHistoryView;
	}
	
	private boolean isLazyDownload()
	{
		if (historyView)
			return lazyDownloadInHistoryView;
		else
			return lazyDownload;
	}
	
	private synchronized void setUpdateComponentRequired(boolean updateComponentRequired)
	{
		this.updateComponentRequired = updateComponentRequired;
	}
	
	private boolean isUpdateComponentRequired()
	{
		return updateComponentRequired;
	}
	
	/**
	 * Returns at once while updateComponentRequired is false. Null content passes a null stream to
	 * the panel. Otherwise the bytes are read through a stream that resolves only String, Integer,
	 * Long and Number, so any other class raises InvalidClassException, which is only printed.
	 */
	protected synchronized void updateComponent(Object value)
	{
		if (!isUpdateComponentRequired())
			return;
		TscFileListPanel fileListPanel = (TscFileListPanel) getComponent();
		byte [] bytes = (byte []) getData().getContent();
		ByteArrayInputStream bais;
		
		try 
		{
			if (bytes == null)
			{
				fileListPanel.readContent(null);
			}
			else
			{
				bais = new ByteArrayInputStream(bytes);
				ObjectInputStream ois = new ObjectInputStream(bais)
				{
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
					{
						String name = desc.getName();
						if (!"java.lang.String".equals(name) && !"java.lang.Integer".equals(name)
								&& !"java.lang.Long".equals(name) && !"java.lang.Number".equals(name))
							throw new InvalidClassException(name, "Unexpected class in file list content");
						return super.resolveClass(desc);
					}
				};
				fileListPanel.readContent(ois);
				ois.close();
				bais.close();
			}
		} 
		catch (IOException ex) 
		{
			System.out.println ("IOException = " + ex);
		}
		catch (ClassNotFoundException ex) 
		{
			System.out.println ("IOException = " + ex);			
		}
	}
	
	/**
	 * The flush before toByteArray moves buffered object data into the byte array. On an I/O error
	 * the content is set to null.
	 */
	protected synchronized void updateData()
	{
	    TscFileListPanel fileListPanel = (TscFileListPanel) getComponent();
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ObjectOutputStream oos;
	    
		try 
		{
			oos = new ObjectOutputStream(baos);
			fileListPanel.writeContent(oos);
			oos.flush();
			byte [] bytes = baos.toByteArray();
			oos.close();
			baos.close();
			getData().tryToSetContent(bytes);
		} 
		catch (IOException ex) 
		{
			getData().tryToSetContent(null);
		}
    }
	
	public String typeVerification(Object value)
	{
		return null;
	}
	
	/**
	 * Each rule is bound to the event id of the request it serves: upload to eventIds[0], download
	 * to eventIds[3], delete to eventIds[7], and execution to the execute command itself.
	 */
	private void addRules(int commandFileUpload, int commandFileRetrieve, int commandFileDownload, int commandFileDelete, int commandFileExecute)
	{
		Document doc = getData().getDocument();
		getData().addRule(new RuleUploadFile(doc, commandFileUpload), new KernelEvent(getData(), eventIds[0]));
		getData().addRule(new RuleDownloadFile(doc, commandFileRetrieve, commandFileDownload, commandFileExecute),  
				new KernelEvent(getData(), eventIds[3]));
		getData().addRule(new RuleDeleteFile(doc, commandFileDelete), new KernelEvent(getData(), eventIds[7]));
		getData().addRule(new RuleExecuteFile(), commandFileExecute);
	}
	
	private void serverUploadFile(File file, TscFileListPanelModel fileListPanelModel)
	{
		KernelEvent e = new KernelEvent(getData(), eventIds[0]);
		e.attach(new KernelEvent(file, eventIds[1]));
		e.attach(new KernelEvent(fileListPanelModel, eventIds[2]));
		getData().fire(e);
	}	
	
	private void serverDownloadFile(Long instanceId, File file, TscFileListPanelModel fileListPanelModel, boolean executeFile)
	{
		// Nothing is fetched when the local copy already exists.
		if (file.exists())
		{
			return;
		}
		System.out.println ("(getData().getDocument().getStartedOperation()" 
				+ getData().getDocument().getStartedOperation());
		// Without a started operation, the download goes through a new document. Its class name
		// comes from this class name cut at .client plus .D_Multimedia, so
		// un.asyval.tsc.client.TscVisualFacetFileListPanel gives un.asyval.tsc.D_Multimedia.
		if (getData().getDocument().getStartedOperation() == null)
		{
			// no operation running: download through a new multimedia document
			int shortcutId = 0;
			String multimediaDocumentName = this.getClass().getName();
			int i = multimediaDocumentName.lastIndexOf(".client");
			multimediaDocumentName = multimediaDocumentName.substring(0, i) + ".D_Multimedia";
			// Keeps reading until it finds a non-zero shortcut id. If the class has none, the
			// download is dropped without notice.
			for (Enumeration<Integer> enumeration = ClientBinderInfo.getAllShortcutIdsForClass(multimediaDocumentName); 
				shortcutId == 0 && enumeration.hasMoreElements(); shortcutId = enumeration.nextElement())
				;
			if (shortcutId == 0)
				return;
			BinderShortcut bs = DesktopMain.getBinderShortcut(shortcutId);			
			String opName = "New";
			AbstractOperation op = bs.getOperations().get(opName);
			VD_Multimedia vd_Multimedia = 
				(VD_Multimedia) VisualBinderManager.startUserTransactionVisualBinder(bs, op);
			Document doc = vd_Multimedia.getDocument();
			// The same four attachments as in the other branch are fired on the new document
			// instead of on this data item.
			KernelEvent e = new KernelEvent(doc, 1027);
			e.attach(new KernelEvent(instanceId, eventIds[4]));
			e.attach(new KernelEvent(file, eventIds[5]));
			e.attach(new KernelEvent(fileListPanelModel, eventIds[6]));
			e.attach(new KernelEvent(new Boolean(executeFile), eventIds[9]));
			doc.fire(e);
		}			
		else
		{
			KernelEvent e = new KernelEvent(getData(), eventIds[3]);
			e.attach(new KernelEvent(instanceId, eventIds[4]));
			e.attach(new KernelEvent(file, eventIds[5]));
			e.attach(new KernelEvent(fileListPanelModel, eventIds[6]));
			e.attach(new KernelEvent(new Boolean(executeFile), eventIds[9]));
			getData().fire(e);
		}			
	}

	private void serverDeleteFile(Long instanceId)
	{
		try 
		{
			// Deletion is requested only when the started operation reports isKnownIED() as false.
			// Any exception, including one from a missing operation, is swallowed, and no deletion
			// is requested.
			if (!getData().getDocument().getStartedOperation().isKnownIED())
			{
				KernelEvent e = new KernelEvent(getData(), eventIds[7]);
				e.attach(new KernelEvent(instanceId, eventIds[8]));
				getData().fire(e);
			}
		} 
		catch (Exception e)
		{
		}			
	}
	
	/**
	 * A file that is not ready is downloaded with the execute flag set. A ready file is executed
	 * by firing the execute command with the File as source.
	 */
	private void executeFile(Long instanceId, File file, TscFileListPanelModel fileListPanelModel)
	{
		if (!fileListPanelModel.isReady(file))
		{
			serverDownloadFile(instanceId, file, fileListPanelModel, true);
		}
		else
		{
			getData().fire(new KernelEvent(file, commandFileExecute));
		}
	}
}
