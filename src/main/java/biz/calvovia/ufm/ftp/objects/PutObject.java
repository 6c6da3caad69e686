/*
 * Holds the local and remote names and directories of an ftp put command. performTokenization
 * rewrites each set field. checkObject requires a name, moves any directory part of the local name
 * into localDir, defaults the local name to the remote one and requires a local directory.
 * toStringArray writes a Put element wrapping a File element, and printValues logs null fields as
 * empty text.
 */
package biz.calvovia.ufm.ftp.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class PutObject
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
		// Nulls are left alone so checkObject can still tell which names were given.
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
		// Either name alone passes this check.
		if ((this.localFilename == null) && (this.remoteFilename == null))
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the ftp put command.");
		}
		if ((this.localFilename != null) && (this.localFilename.indexOf(File.separator) != -1))
		{
			int index = this.localFilename.lastIndexOf(File.separator);
			this.localDir = this.localFilename.substring(0, index);
			this.localFilename = this.localFilename.substring(index + 1);
		}
		// The default is copied after the split, so it is never split itself: with a / separator,
		// a remote name out/b.txt and no local name leave localFilename as out/b.txt, and
		// toStringArray then writes dir out with name b.txt.
		if (this.localFilename == null)
		{
			this.localFilename = this.remoteFilename;						
		}

        // Checked after the split, so a directory inside the local name satisfies it; a separator
        // in the defaulted name does not, and localDir must then be set directly.
        if (this.localDir == null)
        {
			throw new IllegalArgumentException("Error: You must specify a local directory for the ftp put command.");
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#printValues()
	 */
	public void printValues()
	{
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
		// directory is; a null name throws a NullPointerException.
		if (this.localFilename.indexOf(File.separator) != -1)
		{
			int index = this.localFilename.lastIndexOf(File.separator);
			String dir = this.localFilename.substring(0, index);
			String filename = this.localFilename.substring(index + 1);
			fileLine = "<" + CWConstants.FILE_ELEMENT + " dir=\"" + dir + "\">" + filename + "</" + CWConstants.FILE_ELEMENT + ">";
		}
		else
		{
			fileLine = "<" + CWConstants.FILE_ELEMENT + (this.localDir == null ? "" : " dir=\"" + this.localDir + "\"") + ">" + this.localFilename + "</" + CWConstants.FILE_ELEMENT + ">";
		}
		
		// Without a remote name the remotefile attribute is left out, and so is a null remote
		// directory.
		if (this.remoteFilename == null)
		{
			result.add("<Put" + (this.remoteDir == null ? "" : " remotedir=\"" + this.remoteDir + "\"") + ">" + LINE_SEPARATOR);
		}
		else
		{
			// The remote name written here is the one given, never derived from the local name.
			result.add("<Put" + (this.remoteDir == null ? "" : " remotedir=\"" + this.remoteDir + "\"") + " " + CWConstants.REMOTE_FILE_ATTRIBUTE + "=\"" + this.remoteFilename + "\">" + LINE_SEPARATOR);
		}
		
		result.add("  " + fileLine + LINE_SEPARATOR);
		result.add("</Put>" + LINE_SEPARATOR);
		
		return result;
	}
}
