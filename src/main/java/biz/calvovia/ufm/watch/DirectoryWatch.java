package biz.calvovia.ufm.watch;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.FMObject;
import biz.calvovia.ufm.handlers.DirectoryWatchFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This object provides the logic to watch/monitor a directory.
 */
public class DirectoryWatch extends Watch
{
	private String mainFilename = null;
	private HashMap<String,Long> fileList = null;
	private String[] filter = null;
	private FileFilter dirWatchFilter = null;
	private File file = null;

	/**
	 * Constructor for DirectoryWatch.
	 * 
	 * @param mainFilename
	 * @param filter
	 * @param deferScan
	 */
	public DirectoryWatch(String mainFilename, String[] filter, boolean deferScan)
	{
		super(mainFilename);
		
		this.filter = filter;
		this.mainFilename = mainFilename;
		this.dirWatchFilter = new DirectoryWatchFilter(filter);
		this.file = new File(mainFilename);
		this.fileList = new HashMap<String,Long>(100);
		
		// With deferScan false, files already present are recorded as seen and are not reported by
		// the first check. With deferScan true, the first check reports all of them. listFiles
		// returns null if the directory is missing, and the loop then throws.
		if (!deferScan)
		{
			File[] currentFileList = this.file.listFiles(this.dirWatchFilter);
			
			for (int i = 0; i < currentFileList.length; i++)
			{
				String key = currentFileList[i].getName();
				this.fileList.put(key,new Long(currentFileList[i].lastModified()));
			}
		}
	}
	
	/**
	 * Check the directory.
	 *
	 * @return ArrayList Return a list of strings that represent the files that were found.
	 */
	public ArrayList<String> check()
	{
		ArrayList<String> foundKeysAL = new ArrayList<String>();
		
		File[] currentFileList = this.file.listFiles(this.dirWatchFilter);
		// A directory that is gone or cannot be read gives null; nothing is found this time, and
		// the files seen so far are kept for when it is back.
		if (currentFileList == null)
		{
			return foundKeysAL;
		}
		
		for (int i = 0; i < currentFileList.length; i++)
		{
			String key = currentFileList[i].getName();
			Long oldTimestamp = this.fileList.get(key);
			
			long oldLastModified = 0;
			if (oldTimestamp != null)
			{
				oldLastModified = oldTimestamp.longValue();
			}
			
			// A file not seen before is reported and recorded.
			if (oldTimestamp == null)
			{
				this.fileList.put(key,new Long(currentFileList[i].lastModified()));
				foundKeysAL.add(currentFileList[i].getAbsolutePath());
			}
			else if (oldLastModified != currentFileList[i].lastModified())
			{
				this.fileList.put(key,new Long(currentFileList[i].lastModified()));
				foundKeysAL.add(currentFileList[i].getAbsolutePath());
			}
		}
		
		// Forget files that no longer exist in the directory.
		Set<String> fileListKeys = this.fileList.keySet();
		Iterator<String> iter = fileListKeys.iterator();
		while (iter.hasNext())
		{
			String itemKey = iter.next();
			String fullFilename = this.mainFilename + File.separator + itemKey;
			File tempFile = new File(fullFilename);
			if (!tempFile.exists())
			{
				iter.remove();
			}
		}
		
		return foundKeysAL;
	}
	
	/**
	 * Print all of the values for this watch object.
	 */
	public void printValues()
	{
		UFM.logger.info("     Directory to be monitored = " + this.mainFilename);
		for (int i = 0; i < this.filter.length; i++)
		{
			UFM.logger.info("     Extension to be monitored = " + this.filter[i]);
		}
		
		if (this.actionAL != null)
		{
			UFM.logger.info("     Watch Actions to be processed:");
			for (int i = 0; i < this.actionAL.size(); i++)
			{
				FMObject ufmObj = this.actionAL.get(i);
				UFM.logger.info("       Action [" + (i + 1) + "]         = " + ufmObj.actionName);
			}
		}
	}
	
	/**
	 * Reset this files timestamp so it can be reprocessed.
	 * 
	 * @param fileToReset String
	 */
	public void resetLastModified(String fileToReset)
	{
		// Only the file name is used as the key, so any directory in fileToReset is ignored. A
		// stored timestamp of 0 differs from a real one, so the next check reports the file again.
		File tempFile = new File(fileToReset);
		String key = tempFile.getName();
		this.fileList.put(key, new Long(0));
	}
}
