package biz.calvovia.ufm.watch;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.action.objects.FMObject;

import java.io.File;
import java.util.ArrayList;

/**
 * This object provides the logic to watch/monitor a file.
 */
public class FileWatch extends Watch
{
	private long lastModified = 0;
	
	/**
	 * Constructor for FileWatch.
	 * 
	 * @param filename String
	 */
	public FileWatch(String filename)
	{
		super(filename);
	}

	/**
	 * Check the file for a modification.
	 *
	 * @return ArrayList Return a list of strings that represent the files that were found.
	 */
	public ArrayList<String> check()
	{
		ArrayList<String> retAL = new ArrayList<String>();
		
		File tempFile = new File(this._completePathToTarget);
		long tempModifiedTime = tempFile.lastModified();
		// A missing file returns 0 and is never reported. The first check reports any existing
		// file because the initial value is 0.
		if (tempModifiedTime > this.lastModified)
		{
			retAL.add(this._completePathToTarget);
			this.lastModified = tempModifiedTime;
		}
		
		return retAL;
	}
	
	/**
	 * Print all of the values for this watch object.
	 */
	public void printValues()
	{
		UFM.logger.info("     Filename to be monitored = " + this._completePathToTarget);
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
		// Setting 0 makes the next check report the file again if it exists. The argument is
		// ignored.
		this.lastModified = 0;
	}
}
