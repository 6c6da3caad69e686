/*
 * Holds the target directory of an ftp cd command and carries it through token replacement, a
 * non-null check, logging, and output as a single self-closing Cd element.
 */
package biz.calvovia.ufm.ftp.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;
import java.util.Hashtable;

public class CdObject
	extends FtpCmdObject
{
	public String targetDir = null;
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#checkObject()
	 */
	public void checkObject()
	{
		if (this.targetDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the ftp cd command.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#performTokenization(java.util.Hashtable)
	 */
	public void performTokenization(Hashtable<String, String> tokens)
	{
		if (this.targetDir != null)
		{
			// Only a set directory is rewritten, so a null one stays null and checkObject still
			// rejects it.
			this.targetDir = Tokens.replace(targetDir, tokens);
		}
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#printValues()
	 */
	public void printValues() 
	{
		UFM.logger.info("         Target Directory= " + this.targetDir);
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#toStringArray()
	 */
	public ArrayList<String> toStringArray() 
	{
		ArrayList<String> result = new ArrayList<String>();
		
		// The directory is written as is, so a null value would appear as the text null.
		result.add("<Cd remotedir=\"" + this.targetDir + "\" />" + LINE_SEPARATOR);
		
		return result;
	}
}
