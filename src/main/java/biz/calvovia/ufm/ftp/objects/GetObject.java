/*
 * Holds the local and remote names and directories of an ftp get command. performTokenization
 * rewrites each set field. checkObject requires a name, moves any directory part of the local name
 * into localDir, defaults the remote name to the local one and requires a local directory.
 * toStringArray writes a Get element wrapping a File element, and printValues logs null fields as
 * empty text.
 */
package biz.calvovia.ufm.ftp.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class GetObject
	extends FtpCmdObject
{
	public String localFilename = null;
	public String localDir = null;
	public String remoteFilename = null;
	public String remoteDir = null;
	
	public int fileCount = 0;
	
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#performTokenization(java.util.Hashtable)
	 */
	public void performTokenization(Hashtable<String, String> tokens)
	{
		// Each set field is rewritten and nulls stay null, so the defaults and checks in
		// checkObject still see them; the split in checkObject works on whatever value the field
		// holds when it runs.
		if (this.localFilename != null)
		{
			this.localFilename = Tokens.replace(localFilename, tokens);
		}
		
		if (this.localDir != null)
		{
			this.localDir = Tokens.replace(localDir, tokens);
		}
		
		if (this.remoteFilename != null)
		{
			this.remoteFilename = Tokens.replace(remoteFilename, tokens);
		}
		
		if (this.remoteDir != null)
		{
			this.remoteDir = Tokens.replace(remoteDir, tokens);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#checkObject()
	 */
	public void checkObject()
	{
		// At least one of the two names must be set; either one alone is enough at this point.
		if ((this.localFilename == null) && (this.remoteFilename == null))
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the ftp get command.");
		}
		// Splits at the last File.separator, replacing any localDir already set; with a /
		// separator, in/a.txt gives localDir in and localFilename a.txt.
		if ((this.localFilename != null) && (this.localFilename.indexOf(File.separator) != -1))
		{
			int index = this.localFilename.lastIndexOf(File.separator);
			this.localDir = this.localFilename.substring(0, index);
			this.localFilename = this.localFilename.substring(index + 1);
		}
		// The remote name copies the local name after the split, so the example above fetches
		// remote file a.txt, not in/a.txt.
		if (this.remoteFilename == null)
		{
			this.remoteFilename = this.localFilename;
		}

        // Checked last, so a directory taken from the local name satisfies it; a remote name alone
        // with no localDir fails here.
        if (this.localDir == null)
        {
			throw new IllegalArgumentException("Error: You must specify a local directory for the ftp get command.");
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#printValues()
	 */
	public void printValues()
	{
		// Null fields are logged as empty text rather than as null.
		UFM.logger.info("         Local FileName   = " + (this.localFilename == null ? "" : this.localFilename));
		UFM.logger.info("         Local Directory  = " + (this.localDir == null ? "" : this.localDir));
		UFM.logger.info("         Remote FileName  = " + (this.remoteFilename == null ? "" : this.remoteFilename));
		UFM.logger.info("         Remote Directory = " + (this.remoteDir == null ? "" : this.remoteDir));
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#toStringArray()
	 */
	public ArrayList<String> toStringArray()
	{
		String fileLine = null;
		ArrayList<String> result = new ArrayList<String>();
		
		// A local name still holding a separator here is written with a dir attribute, else the local
		// directory is; a null name, which checkObject allows, leaves the File element empty.
		if ((this.localFilename != null) && (this.localFilename.indexOf(File.separator) != -1))
		{
			int index = this.localFilename.lastIndexOf(File.separator);
			String dir = this.localFilename.substring(0, index);
			String filename = this.localFilename.substring(index + 1);
			fileLine = "<" + CWConstants.FILE_ELEMENT + " dir=\"" + dir + "\">" + filename + "</" + CWConstants.FILE_ELEMENT + ">";
		}
		else
		{
			fileLine = "<" + CWConstants.FILE_ELEMENT + (this.localDir == null ? "" : " dir=\"" + this.localDir + "\"") + ">" + (this.localFilename == null ? "" : this.localFilename) + "</" + CWConstants.FILE_ELEMENT + ">";
		}
		
		// After checkObject the remote name is never null, so the remotefile form is the one normally
		// written. A null remote directory is left out.
		if (this.remoteFilename == null)
		{
			result.add("<Get" + (this.remoteDir == null ? "" : " remotedir=\"" + this.remoteDir + "\"") + ">" + LINE_SEPARATOR);
		}
		else
		{
			result.add("<Get" + (this.remoteDir == null ? "" : " remotedir=\"" + this.remoteDir + "\"") + " " + CWConstants.REMOTE_FILE_ATTRIBUTE + "=\"" + this.remoteFilename + "\">" + LINE_SEPARATOR);
		}
		
		result.add("  " + fileLine + LINE_SEPARATOR);
		result.add("</Get>" + LINE_SEPARATOR);
		
		return result;
	}
}
