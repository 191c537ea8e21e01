/*
 * Swing panel that lists files in a two-column table showing each file's name and its transfer
 * progress, with Save, Delete and View buttons, a right-click cut/copy/paste menu, drag and drop,
 * and double-click download. The rows live in a TscFileListPanelModel that init creates and shares
 * with the table, so every action here goes through that one model. Table model events that are
 * FileListPanelEvents are re-fired as property changes of this panel, and View fires one too, so
 * outside listeners react through property change listeners. Saving and loading content is handed
 * straight to the model.
 */
package un.asyval.tsc.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.KPanel;

import un.adtcommons.client.swing.KTable;
import un.asygate.mmutils.client.FileListPanelEvent;
import un.asygate.mmutils.client.FileSelection;

/**
 * This component displays a panel with a table that lists uploaded/downloaded files
 *
 */
public class TscFileListPanel extends KPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Indexed by dndInfoAction: entry 0 is empty and clears the label, and entries 1 and 2 are
	 * drag hints. lng is called here from a static initializer, before any panel exists.
	 */
	private static String[] dndInfoStr = new String[] {
		"",
		lng("COPY file"),
		lng("MOVE file (press Ctrl to copy)")};
	
	/**
	 * Formats byte counts with grouping separators in the default locale, e.g. 1234567 becomes
	 * "1,234,567" under an English locale.
	 */
	private static DecimalFormat df = new DecimalFormat("#,##0");

	/**
	 * Created in init and shared with the table, so the model's data reaches the screen only
	 * through this instance.
	 */
	private transient TscFileListPanelModel model = null;
	private transient KTable table = null;
	
	private transient Font cellFont = null;
	private transient Font headerFont = null;
	
	private transient JButton addButton = null;
	private transient JButton delButton = null;
	private transient JButton runButton = null;
	private transient JLabel dndInfoLabel  = null;
	
	/**
	 * Starts at 0, which matches the call setDndInfo(0) in init, so that first call returns early
	 * and the label keeps the empty text of new JLabel().
	 */
	private transient int dndInfoAction = 0;
	private transient JPopupMenu popupMenu = null;
	private transient JMenuItem cutMenuItem = null;
	private transient JMenuItem copyMenuItem = null;
	private transient JMenuItem pasteMenuItem = null;
	/**
	 * Kept across calls so that each Save reuses the same chooser instead of building a new one.
	 */
	private JFileChooser chooser;

	public TscFileListPanel(Font headerFont, Font cellFont)
	{
		this.cellFont = cellFont;
		this.headerFont = headerFont;
		init();
	}
	
	public TscFileListPanel(Document doc, Font headerFont, Font cellFont)
	{
		this(headerFont, cellFont);
	}
		
	/**
	 * Writes only the model's content, so readContent must be given a stream written by this
	 * method.
	 */
	public void writeContent(ObjectOutputStream out) throws IOException
	{		
		model.writeContent(out);    
	}
	public void readContent(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		model.readContent(in);
	}

	/**
	 * Hides only Save and Delete, and View stays visible. The model's editable flag also decides
	 * whether Cut and Paste are enabled in the popup menu and whether rows are removed after a
	 * MOVE drag.
	 */
	public void setEditable(boolean editable)
	{
		delButton.setVisible(editable);
		addButton.setVisible(editable);
		model.setEditable(editable);
	}
	
	/**
	 * Instance field initializers run before the constructor body, so these colors already hold
	 * their values when init passes them to KTable.
	 */
	private Color evenColor = new Color(237, 243, 254);
	private Color oddColor = new Color(204, 200, 250);

	private void init()
	{
		
		model = new TscFileListPanelModel();
		// Two columns, name and progress; headerValues and headerPreferredWidths below each have
		// exactly two entries, so the column loop depends on this count.
		model.setColumnCount(2);
				
		setLayout(new BorderLayout());
		
		JPanel toolBarPanel = new JPanel();
		JPanel titlePanel = new JPanel();
		JPanel header = new JPanel();
		header.setLayout(new BorderLayout());
		header.setBackground(new Color(244, 244, 244));
		
		toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		toolBarPanel.add(addButton = new KButton("Save"));
		toolBarPanel.add(delButton = new KButton("Delete"));
		toolBarPanel.add(runButton = new KButton("View"));
		toolBarPanel.add(dndInfoLabel = new JLabel());
		
		setDndInfo(0);
		
		toolBarPanel.setBackground(new Color(244, 244, 244));
		header.add(toolBarPanel, BorderLayout.WEST);
		
		titlePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		final JLabel title = new JLabel(lng(" "));
		title.setForeground(new Color(0, 91, 57));
		titlePanel.setBackground(new Color(244, 244, 244));
		titlePanel.add(title);
		
		header.add(titlePanel, BorderLayout.CENTER);
		
		add(header, BorderLayout.NORTH);
		this.setBackground(new Color(244, 244, 244));
		this.setOpaque(false);
		
		// One listener for all three buttons, dispatched by comparing the event source with the
		// stored button fields.
		ActionListener actionListener =  new  ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource() == addButton)
					addFile();
				else if (e.getSource() == delButton)
					delFile();
				else if (e.getSource() == runButton)
					runFile();
			}
			
		};		
		addButton.addActionListener(actionListener);
		delButton.addActionListener(actionListener);   
		runButton.addActionListener(actionListener); 
		
		table = new KTable(new Font("Arial", Font.BOLD, 12), 20, true, evenColor, oddColor, new Color(255, 255, 255), new Color(0, 91, 57))
		{
			
			private static final long serialVersionUID = 1L;

			// Builds the tip from the row's record, e.g. "a.txt, 1,234 bytes, modified on <date>,
			// InstanceId = <id>". Outside the rows it returns null, so no tip is shown.
			public String getToolTipText(MouseEvent e)
			{
				String tip = null;
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				TscFileListPanelModel model = (TscFileListPanelModel) this.getModel();
				if (rowIndex >= 0 && rowIndex < model.getRowCount())
				{
					Object[] rec = model.getFileRecAt(rowIndex);				
					String fileName = model.getFileNameAt(rec);
					long fileLength = model.getFileLengthAt(rec);
					Date fileDate = new Date(model.getFileDateAt(rec));
					tip = fileName+", "+df.format(fileLength)+" bytes, modified on "+fileDate;
					tip+=", InstanceId = "+model.getInstanceIdAt(rec);
				}
				return tip;
			 }
			
			// FileListPanelEvents are turned into property changes of the panel and are not passed
			// to super, so the table does not process them. Every other model event takes the
			// normal JTable path.
			public void tableChanged(TableModelEvent e)
			{
				if (e instanceof FileListPanelEvent)
				{
					FileListPanelEvent ev = (FileListPanelEvent) e;
					firePropertyChanged(ev.getOpType(), ev.getParams());
				}
				else
					super.tableChanged(e);
			}
			
			// Renaming goes through model.setFileNameAt, not super. A result of 1 means a
			// duplicate name and 2 means illegal characters, and each shows an error dialog. Any
			// other result shows nothing.
			public void setValueAt(Object aValue, int row, int column)
			{
				TscFileListPanelModel model = (TscFileListPanelModel) this.getModel();
				int error = model.setFileNameAt(aValue, row, column);
				if (error == 1)				
					KOptionPane.showMessageDialog(null, "File name \""+aValue+"\" already exists", lng("Error: File name incorrect"), JOptionPane.ERROR_MESSAGE, IconResourcer.getIcon("img/message_red.gif"));
				else if (error == 2)
					KOptionPane.showMessageDialog(null, "File name \""+aValue+"\" contains illegal charecters", lng("Error: File name incorrect"), JOptionPane.ERROR_MESSAGE, IconResourcer.getIcon("img/message_red.gif"));
			}
		};
		table.setModel(model);
		// handler is an instance field initializer and has already run before init, so a non-null
		// handler is installed here.
		table.setTransferHandler(handler);
		table.setDragEnabled(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		String[] headerValues = new String[] {lng("Uploaded file name"), lng("File progress")};
		int[] headerPreferredWidths = new int[] {500, 50};

		// the last column shows a progress bar, the others use the cell font
		DefaultTableCellRenderer statusCellRenderer = new DefaultTableCellRenderer()
		{
			
			private static final long serialVersionUID = 1L;
			// One progress bar is reused to paint every progress cell, so its value and text are
			// reset on each call.
			JProgressBar status = new JProgressBar(0, 100);
			public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				Component comp = null;
				// Reads the panel's model field. The local declared just below shadows it only
				// inside this branch.
				if (column == model.getColumnCount() - 1)
				{
					status.setOpaque(false); 
					status.setBorderPainted(false);
					status.setStringPainted(true);
					TscFileListPanelModel model = (TscFileListPanelModel) table.getModel();
					// A ready row shows a full bar reading "ready". Otherwise the bar shows the
					// model's percentage, e.g. 42 gives a bar at 42 and the text "42 %".
					if (model.isReady(row))
					{
						status.setValue(100);
						status.setString("ready");
					}
					else
					{
						int progress = model.getProgressAt(row);
						status.setValue(progress);
						status.setString(""+progress+" %");						
					}
					comp = status;
				}
				else
				{
					// Name cells use the default rendering but with the cell font given to the
					// constructor.
					comp = super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
					comp.setFont(cellFont);
				}
				return comp;
			}};
		TableColumn column = null;
		// The same renderer goes on every column. It picks the progress bar or the text by the
		// column index.
		for (int i = 0;  i < model.getColumnCount(); i++)
		{
			column = table.getColumnModel().getColumn(i);
			column.setHeaderValue(headerValues[i]);
			column.setPreferredWidth(headerPreferredWidths[i]);
			column.setCellRenderer(statusCellRenderer);

		}
		table.setOpaque(false); 
		table.setBackground(new Color(244, 244, 244));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setBackground(new Color(244, 244, 244));
		scrollPane.getViewport().setOpaque(false);
		scrollPane.getViewport().setBackground(new Color(244, 244, 244));		
		scrollPane.setOpaque(false);		
		this.add(scrollPane, BorderLayout.CENTER);
		
		// A null drop location means the drag has left the table or the drop has ended, so the
		// hint label is cleared.
		table.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if ("dropLocation".equals(evt.getPropertyName()) &&
					evt.getNewValue() == null)
				{
					setDndInfo(0);
				}
			}
	
		});
		
		setMappings(table); 

		table.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				maybeShowPopup(e);
			}

			// Checked on both press and release because platforms differ on which of the two is
			// the popup trigger. The menu is built on the first trigger, and its enabled states
			// are refreshed before each show.
			private void maybeShowPopup(MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					if (popupMenu == null)
						popupMenu = createPopupMenu();
					updatePopupMenu();
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				} 
			}

			// With clickCount > 1 the selected files are downloaded, and only an exact double
			// click also runs View. A triple click therefore downloads but does not fire View.
			public void mouseClicked(MouseEvent e)
			{
				super.mouseClicked(e);
				if (e.getClickCount() > 1)
					downloadSelectedFiles();
				if (e.getClickCount() == 2)
					runFile();
			}
		});
		
	}
	
	/**
	 * Walks the selected rows from last to first. It asks the model to download only registered
	 * records whose local file does not exist yet, so files already on disk are not fetched again.
	 */
	private void downloadSelectedFiles()
	{
		int[] rows = table.getSelectedRows();
		if (rows != null)
		{
			Object[] rec = null;
			File file = null;
			for (int i = rows.length - 1; i >= 0; i--)
			{
				rec = model.getFileRecAt(rows[i]);
				if (model.isRegistered(rec))
				{
					file = model.getFileAt(rec);
					if (!file.exists())
						model.downloadFile(file, model.getInstanceIdAt(rec), true);
				}
			}
		}
	}
	
	/**
	 * Maps the operation type to a name through FileListPanelEvent.PROPERTY_NAME. The old value is
	 * null, so firePropertyChange always notifies listeners.
	 */
	private void firePropertyChanged(int opType, Object[] params)
	{
	    firePropertyChange(FileListPanelEvent.PROPERTY_NAME[opType], null, params);		
	}
	   
	/**
	 * Registers the standard TransferHandler cut, copy and paste actions under their own names, so
	 * the popup items can look them up by action command. It also binds the Delete key to delFile
	 * through the table's input map.
	 */
	private void setMappings(JTable table)
	{
		 ActionMap map = table.getActionMap();       
		 map.put(TransferHandler.getCutAction().getValue(Action.NAME),
			  TransferHandler.getCutAction());
		 map.put(TransferHandler.getCopyAction().getValue(Action.NAME),
			  TransferHandler.getCopyAction());
		 map.put(TransferHandler.getPasteAction().getValue(Action.NAME),
			  TransferHandler.getPasteAction());
		 AbstractAction actionDelete = new AbstractAction() {			 
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e)
			{
				TscFileListPanel.this.delFile();
			}};
		 KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		 table.getInputMap().put(keyStroke, "deleteSelectedRows");
		 map.put("deleteSelectedRows", actionDelete);
	}

	/**
	 * Can only run after createPopupMenu has built the items. Cut needs a selection and an
	 * editable model, Copy needs a selection, and Paste needs a file list on the system clipboard
	 * and an editable model.
	 */
	private void updatePopupMenu()
	{
		cutMenuItem.setEnabled(table.getSelectedRowCount() > 0 && model.isEditable());
		copyMenuItem.setEnabled(table.getSelectedRowCount() > 0);
		Clipboard clipboard =
			Toolkit.getDefaultToolkit().getSystemClipboard();
		pasteMenuItem.setEnabled(clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor) &&
			clipboard.getContents(null) != null && model.isEditable());
	}

	/**
	 * Each item's action command is the name of a TransferHandler action. The shared listener
	 * fetches that action from the table's ActionMap and runs it with the table as the source, so
	 * the table's handler does the transfer.
	 */
	public JPopupMenu createPopupMenu()
	{
		JPopupMenu	menu = new JPopupMenu();

		ActionListener actionListener =  new  ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String action = e.getActionCommand();
				Action a = table.getActionMap().get(action);
				if (a != null)
				{
					a.actionPerformed(new ActionEvent(table,
						ActionEvent.ACTION_PERFORMED, null));
				}
			}
		};

		cutMenuItem = new JMenuItem(lng("Cut"));
		cutMenuItem.setActionCommand((String)TransferHandler.getCutAction().getValue(Action.NAME));
		cutMenuItem.addActionListener(actionListener);
		cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
		cutMenuItem.setMnemonic(KeyEvent.VK_T);
		cutMenuItem.setEnabled(model.isEditable());
		menu.add(cutMenuItem);

		copyMenuItem = new JMenuItem(lng("Copy"));
		copyMenuItem.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
		copyMenuItem.addActionListener(actionListener);
		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
		copyMenuItem.setMnemonic(KeyEvent.VK_C);
		menu.add(copyMenuItem);

		pasteMenuItem = new JMenuItem(lng("Paste"));
		pasteMenuItem.setActionCommand((String)TransferHandler.getPasteAction().getValue(Action.NAME));
		pasteMenuItem.addActionListener(actionListener);
		pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
		pasteMenuItem.setMnemonic(KeyEvent.VK_P);
		pasteMenuItem.setEnabled(model.isEditable());
		menu.add(pasteMenuItem);

		return menu;
	}

	/**
	 * Returns early when the action has not changed. The action must be 0, 1 or 2 to index
	 * dndInfoStr.
	 */
	private void setDndInfo(int action)
	{
		if (dndInfoAction == action)
			return;
		dndInfoAction = action;
		dndInfoLabel.setText(dndInfoStr[dndInfoAction]);
	}
	
	/**
	 * Reuses the cached chooser and sets it up for opening several files at once. addFile calls
	 * this before showing the dialog.
	 */
	public JFileChooser createJFileChooser()
	{
		if (chooser == null)
			chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setMultiSelectionEnabled(true);
		chooser.setVisible(true);
		chooser.applyComponentOrientation(
			ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
		chooser.setSize(400, 400);
		
		return chooser;
	}
	
	
	/**
	 * Each approved file goes through appendFile, so directories and name clashes are handled one
	 * file at a time.
	 */
	private void addFile()
	{
		createJFileChooser();
		int selection = chooser.showOpenDialog(DesktopMain.sharedInstance());
	
		if (selection == JFileChooser.APPROVE_OPTION)
		{
			File[] files = chooser.getSelectedFiles();
			for(final File file : files)
			appendFile(file);
		}
	}
	
	/**
	 * Skips directories and missing paths. A non-null record from getFileRec means the list
	 * already holds a file with the same name, so a dialog compares both sizes and dates and
	 * replaces the file only on Yes. Otherwise the file is appended.
	 */
	private void appendFile(File file)
	{
		if (file.exists() && file.isFile())
		{
			Object[] rec = model.getFileRec(file);
			if (rec != null)
			{
				String fileName = model.getFileNameAt(rec);
				long fileLength = model.getFileLengthAt(rec);
				Date fileDate = new Date(model.getFileDateAt(rec));
				
				Date dt = new Date(file.lastModified());
				URL url = TscFileListPanel.class.getResource("img/fileIcon.gif");
				JLabel infoLabel = new JLabel("<html><br>This folder already contains a file named "+
					"\""+fileName+"\".<br><br>Would you like to replace the existing file:<br>"+
					"<img src=\""+url+"\">"+df.format(fileLength)+" bytes, last modified on "+fileDate+"<br><br>"+
					"with this one?<br><img src=\""+url+"\">"+df.format(file.length())+" bytes, last modified on "+dt+"<br><br>"+
					"</html>");
				int result = KOptionPane.showConfirmDialog(null,
					infoLabel, "Warning: File name duplicated", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, IconResourcer.getIcon("img/message_yellow.gif"));
				if (result == JOptionPane.YES_OPTION)
					model.replaceFileAt(rec, file, TransferHandler.COPY);
			}
			else
				model.appendFile(file);
		}
		
	}
	
	/**
	 * After confirmation, rows are removed from the highest index down so earlier removals do not
	 * shift indices still to be removed. For selected rows {1,3}, row 3 goes first and then row 1;
	 * going upward would remove the original row 4 second.
	 */
	private void delFile()
	{
		int[] rows = table.getSelectedRows();
		if (rows != null && rows.length > 0)
		{
			String infoStr = null;
			if (rows.length > 1)				
				infoStr = lng("Do you want to delete the "+rows.length+" selected files?");
			else
				infoStr = lng("Do you want to delete the selected file?");

			int result = KOptionPane.showConfirmDialog(
				null,
				infoStr, lng("Warning: File being deleted"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
				IconResourcer.getIcon("img/message_yellow.gif"));
			if (result == JOptionPane.YES_OPTION)				
				for (int i = rows.length - 1; i >= 0; i--)
					model.removeRow(rows[i]);
		}
	}
	
	/**
	 * Warns when nothing is selected. Otherwise it fires operation 6 once per selected row, last
	 * row first, with the instance id, the file and the model as parameters.
	 */
	private void runFile()
	{
		int[] rows = table.getSelectedRows();
		if (rows.length == 0)
			KOptionPane.showMessageDialog(null, lng("Please select a file to view"), lng("Error: No file selected"), JOptionPane.WARNING_MESSAGE, IconResourcer.getIcon("img/message_red.gif"));
		else
		{
			for (int i = rows.length - 1; i >= 0; i--)
			{
				File file = model.getFileAt(rows[i]);
				Object instanceId = model.getInstanceIdAt(rows[i]);
				firePropertyChanged(6, new Object[] {instanceId, file, model});
			}
		}
	}
   
	public void clearFiles()
	{
		model.clearFiles();
	}
	
	/**
	 * Offers copy or move. Only registered rows whose file exists locally are exported. listPath
	 * holds the parent folder of the first file collected and is reset at the start and end of
	 * each transfer.
	 */
	private TransferHandler handler = new TransferHandler()
	{
		private static final long serialVersionUID = 1L;
		private String listPath = null;

		public int getSourceActions(JComponent c)
		{
			return COPY_OR_MOVE;
		}
		
		public Transferable createTransferable(JComponent c)
		{
			listPath = null;
			JTable table = (JTable) c;
			if (table.getModel() instanceof TscFileListPanelModel)
			{
				TscFileListPanelModel model = (TscFileListPanelModel) table.getModel();
				int[] rows = table.getSelectedRows();
				Object[] rec = null;
				File file = null;
				if (rows != null)
				{
					Vector<File> l = new Vector<File>();
					boolean ghostFile = false;
					// Rows whose local file is missing set ghostFile. The transfer still goes
					// ahead with the files that do exist, even when none do, and the user is
					// warned.
					for (int i = rows.length - 1; i >= 0; i--)
					{
						rec = model.getFileRecAt(rows[i]);
						if (model.isRegistered(rec))
						{
							file = model.getFileAt(rec);
							if (file.exists())
							{								
								l.add(file);
								if (listPath == null)									
									listPath = file.getParent();
							}
							else
								ghostFile = true;							
						}
					}
					if (ghostFile)
						KOptionPane.showMessageDialog(null, lng("Only ready files can be copied or moved. Please double click on a file to start download"), lng("Warning: File not ready"), JOptionPane.WARNING_MESSAGE, IconResourcer.getIcon("img/message_yellow.gif"));
					return new FileSelection(l);
				}
			}
			return null;
		}
		// After a MOVE from an editable model, the model checks each selected row from last to
		// first and may remove it.
		public void exportDone(JComponent c, Transferable t, int action)
		{
			JTable table = (JTable) c;
			if (table.getModel() instanceof TscFileListPanelModel)
			{
				TscFileListPanelModel model = (TscFileListPanelModel) table.getModel();
				if (model.isEditable() && (action == MOVE))
				{
					int[] rows = table.getSelectedRows();
					for (int i = rows.length - 1; i >= 0; i--)
						model.removeRowIfFileDeleted(rows[i]);
				}
			}
			listPath = null;
			super.exportDone(c, t, action);
		}
	};
	
	/**
	 * Looks up a localized message under the "un.asyval" key space, falling back to whatever
	 * IntlObj returns for the key.
	 */
	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asyval", property);
	}
	
	/**
	 * Returns the same model the table uses, so any change made through it shows up in the panel.
	 */
	public TscFileListPanelModel getTscFileListPanelModel()
	{
		return model;
	}
}
