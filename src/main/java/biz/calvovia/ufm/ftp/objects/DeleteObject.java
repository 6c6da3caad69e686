/*
 * Holds the remote file, and optionally the remote directory, of an ftp delete command.
 * checkObject requires the file, performTokenization rewrites both fields, and toStringArray
 * writes them as one self-closing Delete element with the file under the CWConstants remote-file
 * attribute name.
 */
package biz.calvovia.ufm.ftp.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;

import java.util.ArrayList;
import java.util.Hashtable;

public class DeleteObject
	extends FtpCmdObject
{
	public String remoteDir = null;
	public String remoteFile = null;
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#checkObject()
	 */
	public void checkObject()
	{
		// Only the file is required; a missing directory is allowed and is later left out of the
		// output.
		if (this.remoteFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a remote file for the ftp Delete command.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#performTokenization(java.util.Hashtable)
	 */
	public void performTokenization(Hashtable<String, String> tokens)
	{
		// Each field is rewritten only when set, so nulls survive for checkObject and for the
		// optional remotedir attribute.
		if (this.remoteDir != null)
		{
			this.remoteDir = Tokens.replace(remoteDir, tokens);
		}
		
		if (this.remoteFile != null)
		{
			this.remoteFile = Tokens.replace(remoteFile, tokens);
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#printValues()
	 */
	public void printValues() 
	{
		// Unset fields are logged as the text null.
		UFM.logger.info("         Remote Directory = " + this.remoteDir);
		UFM.logger.info("         Remote File      = " + this.remoteFile);
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#toStringArray()
	 */
	public ArrayList<String> toStringArray() 
	{
		ArrayList<String> result = new ArrayList<String>();
		
		// A null remote directory is left out, so it is not read back as a folder named "null".
		result.add("<Delete " + (this.remoteDir == null ? "" : "remotedir=\"" + this.remoteDir + "\" ") + CWConstants.REMOTE_FILE_ATTRIBUTE + "=\"" + this.remoteFile + "\" />" + LINE_SEPARATOR);
		
		return result;
	}
}
