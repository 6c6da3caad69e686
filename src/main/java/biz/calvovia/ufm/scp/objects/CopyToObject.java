/*
 * Holds one SCP copy-to command from the script in public fields, then prepares and renders it.
 * performTokenization substitutes token values into each non-null field. checkObject splits a path
 * in localFilename into directory and name, fills a missing local name from the remote one, and
 * requires a local directory. toStringArray renders the command as three lines of markup. It reads
 * localFilename without a null check, so checkObject must run first.
 */
package biz.calvovia.ufm.scp.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This object represents a copyto command in the SCP Scriptfile.
 */
public class CopyToObject extends ScpCmdObject
{
	/**
	 * May hold a full path; checkObject moves its directory part into localDir.
	 */
	public String localFilename = null;
	public String localDir = null;			// required
	public String remoteFilename = null;	// optional (required when local is different)
	public String remoteDir = null;
	public int fileCount = 0;
	
	/**
	 * Constructor for CopyToObject.
	 */
	public CopyToObject()
	{
		super();
	}

	/**
	 * Go through the properties and replace tokens with values from token map.
	 * 
	 * @param tokens Hashtable
	 */
	public void performTokenization(Hashtable<String,String> tokens)
	{
		if (localFilename != null)
		{
			localFilename = Tokens.replace(localFilename, tokens);
		}
		if (localDir != null)
		{
			localDir = Tokens.replace(localDir, tokens);
		}
		if (remoteFilename != null)
		{
			remoteFilename = Tokens.replace(remoteFilename, tokens);
		}
		if (remoteDir != null)
		{
			remoteDir = Tokens.replace(remoteDir, tokens);
		}
	}
	
	public void checkObject()
	{
		if (localFilename == null && remoteFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the ftp put command.");
		}
		if (localFilename != null)
		{
			// Example: with "/" as separator, "/data/in/a.txt" gives localDir "/data/in" and
			// localFilename "a.txt". This replaces any localDir set separately.
			if (localFilename.indexOf(File.separator) != -1)
			{
				int index = localFilename.lastIndexOf(File.separator);
				localDir = localFilename.substring(0,index);
				localFilename = localFilename.substring(index+1);
			}
		}
		// The first check means remoteFilename is non-null here, so localFilename is never null
		// once this method returns.
		if (localFilename == null)
		{
			localFilename = remoteFilename;
		}
		// Either set directly or taken from the path split above.
		if (localDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a local directory for the ftp put command.");
		}
	}
	
	/**
	 * Print the current values of this ScpCmdObject to the logfile.
	 */
	public void printValues()
	{
		UFM.logger.info("         Local FileName   = " + (this.localFilename == null   ? "" : this.localFilename));
		UFM.logger.info("         Local Directory  = " + (this.localDir == null      ? "" : this.localDir));
		UFM.logger.info("         Remote FileName  = " + (this.remoteFilename == null ? "" : this.remoteFilename));
		UFM.logger.info("         Remote Directory = " + (this.remoteDir == null     ? "" : this.remoteDir));
	}

	/**
	 * This method converts this ScpCmdObject's values into String and returns them as an ArrayList object.
	 * 
	 * @return ArrayList containing 3 Strings.
	 */
	public ArrayList<String> toStringArray()
	{	
		ArrayList<String> strings = new ArrayList<String>();
		
		String fileStr = null;
		
		// After checkObject the name holds no separator, so the else branch is the usual one. This
		// branch still splits a path if checkObject was skipped.
		if (localFilename.indexOf(File.separator) != -1)
		{
			int index = localFilename.lastIndexOf(File.separator);
			String directory = localFilename.substring(0,index);
			String file = localFilename.substring(index+1);
			
			fileStr = '<' + CWConstants.FILE_ELEMENT + " dir=\"" + directory + "\">" + file + '<' +  '/' + CWConstants.FILE_ELEMENT + '>';
		}
		else
		{
			fileStr = '<' + CWConstants.FILE_ELEMENT + (localDir == null ? "" : " dir=\"" + localDir + '\"') + '>' + localFilename + '<' + '/' + CWConstants.FILE_ELEMENT + '>';
		}
		
		// The remotefile attribute is left out when there is no remote name, and remotedir is left
		// out when there is no remote directory.
		if (remoteFilename == null)
		{
			strings.add('<' + CWConstants.SCP_COPY_TO_ELEMENT + (remoteDir == null ? "" : " remotedir=\"" + remoteDir + '\"') + '>' +  LINE_SEPARATOR);
		}
		else
		{		
			strings.add('<' + CWConstants.SCP_COPY_TO_ELEMENT + (remoteDir == null ? "" : " remotedir=\"" + remoteDir + '\"') + " remotefile=\"" + remoteFilename + '\"' + '>' + LINE_SEPARATOR);
		}
		// The file element is indented by two spaces inside the copy-to element.
		strings.add("  " + fileStr + LINE_SEPARATOR);
		strings.add("</" + CWConstants.SCP_COPY_TO_ELEMENT + '>' + LINE_SEPARATOR);
	
		return strings;
	}
}
