/*
 * Holds the remote directory of an ftp mkdir command and carries it through token replacement, a
 * non-null check, logging, and output as one self-closing MkDir element.
 */
package biz.calvovia.ufm.ftp.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;
import java.util.Hashtable;

public class MkDirObject
	extends FtpCmdObject
{
	public String remoteDir = null;
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#checkObject()
	 */
	public void checkObject()
	{
		if (this.remoteDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the ftp MkDir command.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#performTokenization(java.util.Hashtable)
	 */
	public void performTokenization(Hashtable<String, String> tokens)
	{
		// Only a set directory is rewritten, so a null one still reaches checkObject and is
		// rejected there.
		if (this.remoteDir != null)
		{
			this.remoteDir = Tokens.replace(remoteDir, tokens);
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#printValues()
	 */
	public void printValues() 
	{
		UFM.logger.info("         Target Directory = " + this.remoteDir);
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#toStringArray()
	 */
	public ArrayList<String> toStringArray() 
	{
		ArrayList<String> result = new ArrayList<String>();
		
		// Written as is under the remotedir attribute; a null value would appear as the text null.
		result.add("<MkDir remotedir=\"" + this.remoteDir + "\" />" + LINE_SEPARATOR);
		
		return result;
	}
}
