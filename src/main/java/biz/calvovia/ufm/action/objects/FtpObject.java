/*
 * Holds the XML file path of an Ftp action and takes it through the same steps as the other
 * actions: token substitution, a check that the path is set, then logging and serialization.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

public class FtpObject extends FMObject
{
	public String 			xmlFile				= null;
	/**
	 * These counters start at zero, and nothing in this class changes them.
	 */
	public int			 	getFileCount		= 0;
	public int			 	putFileCount		= 0;

	@Override
	public void performTokenization()
	{
		if (this.xmlFile != null)
		{
			this.xmlFile = Tokens.replace(this.xmlFile, this.paClass.actionProperties);
		}
	}
	

	@Override
	public void checkObject()
	{
		if (this.xmlFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a xmlFile for the FTP action.");
		}
	}

	@Override
	public void printValues()
	{
		UFM.logger.info("     XML File             = " + this.xmlFile);
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		list.add("<Ftp xmlfile=\"" + this.xmlFile + "\" />" + FMObject.LINE_SEPARATOR);
		
		return list;
	}

	@Override
	public String toStringForStatusUpdate(final String status)
	{
		String line;
		
		// The third field is the fixed text "Ftp", and the status argument is not used.
		line = "Ftp, " +
			      this.labelName + ", " +
				  "Ftp, " +
				  "xmlfile=" + this.xmlFile + FMObject.LINE_SEPARATOR;
		
		return line;
	}
}
