/*
 * Holds the transfer mode of an ftp type command as a single char, binary by default, and writes
 * it as one self-closing Type element.
 */
package biz.calvovia.ufm.ftp.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.objects.CWConstants;

import java.util.ArrayList;
import java.util.Hashtable;

public class TypeObject
	extends FtpCmdObject
{
	public char mode = CWConstants.FTP_MODE_BINARY;
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#checkObject()
	 */
	public void checkObject()
	{
		// Only the ASCII and binary constants pass, and the binary default passes without any
		// setting.
		if ((this.mode != CWConstants.FTP_MODE_ASCII) && (this.mode != CWConstants.FTP_MODE_BINARY))
		{
			throw new IllegalArgumentException("Error: You must specify a valid value for the ftp mode command.");
		}
	}
	
	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#performTokenization(java.util.Hashtable)
	 */
	public void performTokenization(Hashtable<String, String> tokens)
	{
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#printValues()
	 */
	public void printValues()
	{
		// Any mode other than binary is logged as ASCII; checkObject limits the mode to those two.
		UFM.logger.info("         Mode             = " + (this.mode == CWConstants.FTP_MODE_BINARY ? "Binary" : "ASCII"));
	}

	/* (non-Javadoc)
	 * @see biz.calvovia.ufm.ftp.objects.FtpCmdObject#toStringArray()
	 */
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		// The char itself is written as the attribute value.
		result.add("<Type mode=\"" + this.mode + "\" />" + LINE_SEPARATOR);
		
		return result;
	}
}
