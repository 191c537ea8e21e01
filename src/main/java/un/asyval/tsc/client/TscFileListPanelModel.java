/*
 * Holds the rows of a file list table, each an Object array laid out by the FILE_* slot constants,
 * and keeps a local copy of every listed file in a private folder under the local cache. Files
 * enter through insertFileAt, appendFile or replaceFileAt, which copy or move them into that
 * folder and then raise event 3 so a listener uploads them. setProgress and setInstanceId record
 * the outcome of a transfer. writeContent and readContent turn the rows into a stream of five
 * values per row, and readContent requests a download (event 5) for each row that has an instance
 * id but no local copy. Server-side actions are not performed here; they are reported as
 * FileListPanelEvent table events.
 */
package un.asyval.tsc.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;

import so.kernel.client.cache.LocalCache;

import un.asygate.mmutils.client.FileListPanelEvent;

public class TscFileListPanelModel extends DefaultTableModel
{	
	private static final long serialVersionUID = 1L;

	/**
	 * Slot positions inside each row array, with FILE_REC_LENGTH as the array size; with the
	 * default column count of 2 the table shows only the name and File slots unless setColumnCount
	 * widens it.
	 */
	static final int FILE_NAME = 0;
	static final int FILE_OBJECT = 1;
	static final int FILE_PROGRESS = 2;
	static final int FILE_INSTANCE_ID = 3;
	static final int FILE_LENGTH = 4;
	static final int FILE_DATE = 5;
	static final int FILE_REC_LENGTH = 6;
	
	/**
	 * Chunk size in bytes for the read-write loop in copyFile.
	 */
	static final int BUFFER_SIZE = 1024;
	
	/**
	 * Row store read by getRowCount, getValueAt and getFileRecAt in place of the superclass data;
	 * each element is an Object[FILE_REC_LENGTH].
	 */
	private transient Vector<Object> vector = null;
	/**
	 * Created lazily by prepareTempDir and reset to null by clearFiles, so the next call that
	 * needs it creates a fresh folder.
	 */
	private transient File tempDir = null;	
	private transient boolean editable = false;
	/**
	 * True only while readContent is replacing the rows, including when it fails, thanks to its
	 * finally block.
	 */
	boolean updatingContent = false;
	private int column_count = 2;
	
	/**
	 * Cache root resolved once per model; the temporary base folder is created beneath it.
	 */
	File localCacheBaseFolder = LocalCache.getCacheFileForRead("");	

	public TscFileListPanelModel()
	{
		vector = new Vector<Object>();
	}        
	
	/**
	 * Runs its body at most once per folder: it creates the base folder if needed, then a uniquely
	 * named entry inside it that convertFileToDir turns into a directory. Any failure ends the JVM
	 * with exit status 1 instead of returning with tempDir unusable.
	 */
	private void prepareTempDir()
	{
		if (tempDir != null)
			return;
		
		try 
		{
			File dndBaseFolder = new File(localCacheBaseFolder, ".tmpFileListPanel");
			if (!dndBaseFolder.exists())
			{
				// deleteOnExit is registered before mkdir; a directory is only removed at exit if
				// it is empty by then.
				dndBaseFolder.deleteOnExit();
				dndBaseFolder.mkdir();
			}
			// createTempFile supplies a unique name with prefix dnd; the placeholder file is then
			// swapped for a directory at the same path.
			tempDir = File.createTempFile("dnd", "", dndBaseFolder);
			boolean ok = convertFileToDir(tempDir);
			if (!ok) 
			{
				System.out.println("Temporary directory could not be created: " + tempDir.getAbsolutePath());
				System.exit(1);
			}
		} 
		catch (IOException ex) 
		{
			System.out.println(ex);
			System.exit(1);
		}
	}
	
	/**
	 * Each step runs only if the previous one succeeded, so false means either the placeholder
	 * could not be deleted or the directory could not be created.
	 */
	private synchronized boolean convertFileToDir(File file)
	{
		boolean result = file.delete();
		if (result)	
			result = file.mkdir();
		if (result)
			file.deleteOnExit();		
		return result;
	}
        
    /**
     * Writes the row count, then name, progress, instance id, length and date for each row, in
     * this exact order, which readContent reads back. The File slot is not written because
     * readContent rebuilds it from the name.
     */
    public void writeContent(ObjectOutputStream out) throws IOException
    {    
    	prepareTempDir();
    	out.writeInt(getRowCount());
		for (int i = 0; i < getRowCount(); i++)
		{
			Object [] rec = getFileRecAt(i);			
			out.writeObject(rec[FILE_NAME]);
			out.writeObject(rec[FILE_PROGRESS]);
			out.writeObject(rec[FILE_INSTANCE_ID]);
			out.writeObject(rec[FILE_LENGTH]);
			out.writeObject(rec[FILE_DATE]);			
		}		
    }
    
    /**
     * A null stream leaves the rows untouched. For rows with an instance id, the stored progress
     * is replaced: it becomes 100 if the local copy exists, otherwise 0 plus a download request.
     * For example, a row a.pdf with id 42 and no file in tempDir gets progress 0 and fires event 5
     * for 42. Rows without an id keep their stored progress.
     */
    public void readContent(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    	if (in == null)
    		return;    	
    	
    	updatingContent = true;    	
    	try
    	{
	    	prepareTempDir();
        	
			int size = in.readInt();
			Vector<Object> v = new Vector<Object>();
			for (int i = 0; i < size; i++)
			{
				Object [] row = new Object[FILE_REC_LENGTH];		
				row[FILE_NAME] = in.readObject();
				// fileInTempDir throws for names that resolve outside tempDir; that aborts the
				// read before the swap below, so the old rows remain.
				File file = fileInTempDir((String) row[FILE_NAME]);
				row[FILE_OBJECT] = file;
				row[FILE_PROGRESS] = in.readObject();
				row[FILE_INSTANCE_ID] = in.readObject();
				if (file.exists() && row[FILE_INSTANCE_ID] != null)
					row[FILE_PROGRESS] = new Integer(100);
				else if (!file.exists() && row[FILE_INSTANCE_ID] != null)
				{
					row[FILE_PROGRESS] = new Integer(0);
					// The download event fires while the new rows are still only in v, so lookups
					// in this model during the event see the old rows.
					downloadFile(file, row[FILE_INSTANCE_ID]);
				}
				row[FILE_LENGTH] = in.readObject();
				row[FILE_DATE] = in.readObject();
				v.add(row);
			}
			// The new row list replaces the old one in a single assignment, and the old list is
			// emptied afterwards; no table event is fired here.
			Vector<Object> old = vector;
			vector = v;
			old.clear();
    	}
    	finally
    	{
    		updatingContent = false;
    	}
    }
    
    /**
     * Accepts tempDir/name only if its canonical parent is the canonical tempDir. Names such as
     * ../x or sub/x therefore fail with an IOException.
     */
    private File fileInTempDir(String name) throws IOException
    {
    	File file = new File(tempDir, name);
    	File parent = file.getCanonicalFile().getParentFile();
    	if (parent == null || !parent.equals(tempDir.getCanonicalFile()))
    		throw new IOException("Invalid file name: " + name);
    	return file;
    }
    
    public boolean isUpdatingContent()
    {
    	return updatingContent;
    }
    
    public String getPath()
    {
    	return tempDir.getPath();
    }

    public void setEditable(boolean editable)
    {
    	this.editable = editable;
    }
    
    public boolean isEditable()
    {
    	return editable;
    }
    
	public int getRowCount()
	{
		// Checked for null because the superclass constructor can call this override before the
		// field is assigned.
		if(vector == null)
		{
			return 0;
		}

		return vector.size();
	}

    public void setColumnCount(int size)
    {
    	column_count = size;
    }
    
	public int getColumnCount()
	{
		return column_count;
	}
	
	public boolean isCellEditable(int row, int column)
	{
		// Only the name cell can be edited, and only when the model is editable and the row is
		// registered with progress of at least 100.
		return editable && column == FILE_NAME && isReady(row);
	}	

    public Object getValueAt(int row, int column)
    {
    	// Rows past the end give null. The column is used directly as an index into the row array.
    	if (row < getRowCount())
    	{    			
			Object [] rec = getFileRecAt(row);
			return rec[column];
    	}
    	return null;	
    }
    
    /**
     * 0 - succès
     * 1 - le fichier destination existe déjà
     * 2 - raison inconnue
     */
    public int setFileNameAt(Object aValue, int row, int column)
    {
    	// Also returns 0 when nothing is renamed: for a column other than the name, an unchanged
    	// name, or a row whose local file no longer exists (the name is then left as it was).
    	if (column != FILE_NAME)
    		return 0;
    	Object [] rec = getFileRecAt(row);
    	if (aValue.equals(rec[FILE_NAME]))
    		return 0;
		File file = (File) rec[FILE_OBJECT];    	
    	if (file.exists())
    	{
    		File newFile;
    		try
    		{
    			// A name that resolves outside tempDir maps to code 2.
    			newFile = fileInTempDir((String) aValue);
    		}
    		catch (IOException ex)
    		{
    			return 2;
    		}
    		if (newFile.exists())
    			return 1;
    		else if (file.renameTo(newFile))
    		{
    			// On success the row takes the new name and File, and a cell update fires. Event 2
    			// then follows, and the facet's listener answers it by storing the content.
    			rec[FILE_NAME] = aValue;
    			rec[FILE_OBJECT] = newFile;
    			newFile.deleteOnExit();
        		fireTableCellUpdated(row, column);
        		renameFile();
        		
        		return 0;
    		}
    		else
    			return 2;
    	}
    	return 0;    	
    }
    
    public void removeRow(int row)
    {
    	removeRow(row, true);
	}
	
    /**
     * When fileDelete is true, deletes the local copy first. It then removes the row and fires the
     * deletion, then raises event 1 with updateData true; fileDelete is passed on as the flag that
     * asks for the server copy to be deleted too.
     */
    public void removeRow(int row, boolean fileDelete)
    {
    	Object [] rec = getFileRecAt(row);
        if (fileDelete)
    	{
    		File file = (File) rec[FILE_OBJECT];
    		file.delete();
    	}
	   	vector.removeElementAt(row);
	   	fireTableRowsDeleted(row, row);
	   	deleteFile(rec[FILE_INSTANCE_ID], true, fileDelete);
    }
    
    /**
     * Drops a row whose local copy has disappeared, which also requests deletion of the server
     * copy.
     */
    public void removeRowIfFileDeleted(int row)
    {
    	Object [] rec = getFileRecAt(row);
    	File file = (File) rec[FILE_OBJECT];
    	if (!file.exists())
    		removeRow(row, true);
	}
	
    public void insertRow(int row, Object data)
    {
    	// data must be an Object[] row laid out by the FILE_* slots, since getFileRecAt casts
    	// every element to Object[].
    	vector.add(row, data);
	   	fireTableRowsInserted(row, row);
    }
    
    public String getFileNameAt(Object [] rec)
    {
    	return (String) rec[FILE_NAME];	
    }
    
    public File getFileAt(Object [] rec)
    {
    	return (File) rec[FILE_OBJECT];
    }
    
    public long getFileLengthAt(Object [] rec)
    {
    	// Unboxing requires the slot to hold a Long.
    	return ((Long) rec[FILE_LENGTH]).longValue();	
    }
    
    public long getFileDateAt(Object [] rec)
    {
    	return ((Long) rec[FILE_DATE]).longValue();	
    }
    
    public String getFileNameAt(int row)
    {
    	return getFileNameAt(getFileRecAt(row));	
    }
    
    public File getFileAt(int row)
    {
    	return getFileAt(getFileRecAt(row));
    }
    
    public long getFileLengthAt(int row)
    {
    	return getFileLengthAt(getFileRecAt(row));	
    }
    
    public long getFileDateAt(int row)
    {
    	return getFileDateAt(getFileRecAt(row));	
    }
   
    public Object getInstanceId(File file)
    {
    	Object [] rec = getFileRec(file);
    	return rec[FILE_INSTANCE_ID];
    }
    
    public Object getInstanceIdAt(int row)
    {
    	return getInstanceIdAt(getFileRecAt(row));
    }

    public Object getInstanceIdAt(Object [] rec)
    {
    	return rec[FILE_INSTANCE_ID];
    }
    
    public int getProgressAt(int row)
    {
    	return getProgressAt(getFileRecAt(row));
    }
    
    public int getProgressAt(Object [] rec)
    {
    	Object progress = rec[FILE_PROGRESS];
  		if (progress == null)
  			return 0;
		return  ((Integer) progress).intValue();    				
    }    
    
    public boolean isRegistered(int row)
    {
    	return isRegistered(getFileRecAt(row));
    }
    
    public boolean isRegistered(Object [] rec)
    {
    	// Registered means the id slot holds a Long of 0 or more.
    	return rec[FILE_INSTANCE_ID] != null && ((Long) rec[FILE_INSTANCE_ID]).longValue() >= 0L;
    }
    
    public boolean isReady(int row)
    {
    	Object [] rec = getFileRecAt(row);
    	// Ready means registered and with progress of at least 100.
    	return rec[FILE_INSTANCE_ID] != null && ((Long) rec[FILE_INSTANCE_ID]).longValue() >= 0L &&
    		rec[FILE_PROGRESS] != null && ((Integer) rec[FILE_PROGRESS]).longValue() >= 100L;
    }
    
    public boolean isReady(File file)
    {
    	Object [] rec = getFileRec(file);
    	return rec[FILE_INSTANCE_ID] != null && ((Long) rec[FILE_INSTANCE_ID]).longValue() >= 0L &&
    		rec[FILE_PROGRESS] != null && ((Integer) rec[FILE_PROGRESS]).intValue() >= 100;
    }
    
	public void setProgress(File file, int progress)
	{
		Object [] row = getFileRec(file);		
		// Zero or negative progress is stored as null; getProgressAt reads that back as 0, and
		// isInProgress does not count it.
		if (progress <= 0)
			row[FILE_PROGRESS] = null;
		else
			row[FILE_PROGRESS] = new Integer(progress);
		fireTableDataChanged();
	}

    public void setInstanceId(File file, long instanceId)
    {
    	Object [] rec = getFileRec(file);    	
		// A negative id clears the slot. In either case progress is set to 100, and event 4 is
		// raised only when no row is still transferring.
		if (instanceId < 0L)
			rec[FILE_INSTANCE_ID] = null;
		else
			rec[FILE_INSTANCE_ID] = new Long(instanceId);
		rec[FILE_PROGRESS] = new Integer(100);
	
	  	if (!isInProgress())
	  	{
	  		// event 4: all transfers finished, data must be updated
	  		fireTableChanged(new FileListPanelEvent(this, 4, new Object [] {this}));
	  	}	    	
    }
    
    private boolean isInProgress()
    {
    	Object [] rec = null;
    	// A row counts as transferring when it has no instance id and a positive progress; a
    	// freshly inserted row with progress 0 does not count.
    	for (int i=getRowCount()-1; i>=0; i--)
    	{
    		rec = getFileRecAt(i);
    		if (rec[FILE_INSTANCE_ID] == null && getProgressAt(rec) > 0)
    			return true;
    	}
    	return false;
    }
    
    /**
     * Deletes each local copy and then the folder. The rows stay in the model, and the next call
     * to prepareTempDir creates a new folder.
     */
    public void clearFiles()
    {
    	Object [] rec = null;
    	for (int i=getRowCount()-1; i>=0; i--)
    	{
    		rec = getFileRecAt(i);
    		File file = (File) rec[FILE_OBJECT];
    		file.delete();
    	}
    	if (tempDir != null)
    	{
    		tempDir.delete();
    		tempDir = null;
    	}
    }

    public Object [] getFileRec(File file)
    {
    	Object [] rec = null;
    	// Searches from the last row and compares only the file's name, not its path, with the
    	// name slot. With duplicate names the last match wins; with no match it returns null.
    	for (int i=getRowCount()-1; i>=0; i--)
    	{
    		rec = getFileRecAt(i);
    		if (file.getName().equals(rec[FILE_NAME]))
    			return rec;
    	}
    	return null;
    }
    
    public Object [] getFileRecAt(int row)
    {
    	return (Object []) vector.get(row);
    }

    /**
     * Overwrites a row's local copy with file, by copy or by move. Any other action, or a failed
     * delete, copy or rename, returns without touching the row. On success the row becomes
     * unregistered with progress 0, event 1 asks for the old server copy to be deleted without
     * storing content, length and date are refreshed, and event 3 requests a new upload.
     */
    public void replaceFileAt(Object [] rec, File file, int action)
    {
    	if (!file.exists()) 
			return;
			
    	boolean result = false; 
    	File tempFile = (File) rec[FILE_OBJECT];    	
    	if (action == TransferHandler.COPY)
    		result = tempFile.delete() && copyFile(file, tempFile);
    	else if (action == TransferHandler.MOVE)
    		result = tempFile.delete() && file.renameTo(tempFile);
    	if (!result)
    		return;
    	tempFile.deleteOnExit();
    	
    	rec[FILE_PROGRESS] = new Integer(0);
    	deleteFile(rec[FILE_INSTANCE_ID], false, true);
    	// The id must be cleared before uploadFile runs, because uploadFile does nothing for a row
    	// that already has an instance id.
    	rec[FILE_INSTANCE_ID] = null;
    	rec[FILE_LENGTH] = new Long(tempFile.length());
    	rec[FILE_DATE] = new Long(tempFile.lastModified());
    	uploadFile(tempFile);
    }
    
    public void insertFileAt(int row, File file, int action)
    {
    	if (!file.exists()) 
			return;
			
    	// A negative row means append. appendFile passes vector.size(), which is never negative,
    	// so this branch never recurses.
    	if (row < 0)
    	{
    		appendFile(file, action);
    		return;
    	}
		Object [] rec = new Object[FILE_REC_LENGTH];
		rec[FILE_NAME] = file.getName();
		rec[FILE_PROGRESS] = new Integer(0);
		rec[FILE_INSTANCE_ID] = null;
		boolean result; 
		if (action == TransferHandler.NONE)
		{
    		System.out.println ("Error: TransferHandler.NONE");
    		return;
		}
		prepareTempDir();
		// The local copy keeps the source name inside tempDir. With COPY, an existing file of that
		// name there is overwritten; any action other than COPY or NONE is treated as a move.
		File tempFile = new File(tempDir, file.getName());
		
		if (action == TransferHandler.COPY)
			result = copyFile(file, tempFile);
		else
    			result = file.renameTo(tempFile);
		tempFile.deleteOnExit();
    		
		if (result)
		{
			rec[FILE_OBJECT] = tempFile;
    		rec[FILE_LENGTH] = new Long(tempFile.length());
    		rec[FILE_DATE] = new Long(tempFile.lastModified());
   			// The row is added before uploadFile, which finds it by name through getInstanceId.
   			vector.add(row, rec);
    		fireTableDataChanged();
   			uploadFile(tempFile);
    	}
    }
    
    public void appendFile(File file)
    {
    	appendFile(file, TransferHandler.COPY);    	
    }
    
    public void appendFile(File file, int action)
    {
    	int i = vector.size();
    	insertFileAt(i, file, action);
    }
    
    /**
     * Streams in to out in BUFFER_SIZE chunks, then copies the modification time. Any I/O error is
     * printed and gives false, possibly after out was partly written.
     */
    public boolean copyFile(File in, File out)
    {
    	try (FileInputStream fis  = new FileInputStream(in);
    		FileOutputStream fos = new FileOutputStream(out))
    	{
     		byte[] buf = new byte[BUFFER_SIZE];
     		int i = 0;
    		while ((i = fis.read(buf)) != -1) 
    		{
    			fos.write(buf, 0, i);
    		}
    		setAttributes(in, out);
    		return true;
    	} 
    	catch (IOException ex) 
    	{
			System.out.println(ex);
    	}
    	return false;
    }

    private void setAttributes(File in, File out)
    {
    	out.setLastModified(in.lastModified());
    }
        
    private void uploadFile(File file)
    {
    	Object instanceId = getInstanceId(file);
    	if (instanceId != null)
    		return;
    	
		// event 3: register (upload) the file on the server
		fireTableChanged(new FileListPanelEvent(this, 3, new Object [] {file, this}));
    }
    
    public void downloadFile(File file, Object instanceId)
    {    	
    	downloadFile(file, instanceId, false);
    }

    /**
     * The always flag travels as the fourth parameter; the facet's listener downloads even under
     * lazy download when it is true.
     */
    public void downloadFile(File file, Object instanceId, boolean always)
    {    	
		// event 5: retrieve the file from the server
		fireTableChanged(new FileListPanelEvent(this, 5, new Object [] {instanceId, file, this, new Boolean(always)}));		
    }
    
    private void renameFile()
    {
    	// event 2: file renamed
    	fireTableChanged(new FileListPanelEvent(this, 2, new Object [] {}));		
    }
    
    private void deleteFile(Object instanceId, boolean updateData, boolean deleteFile)
    {    	
		// event 1: file deleted
		fireTableChanged(new FileListPanelEvent(this, 1, new Object [] {instanceId, new Boolean(updateData), new Boolean(deleteFile)}));		
    }    
}
