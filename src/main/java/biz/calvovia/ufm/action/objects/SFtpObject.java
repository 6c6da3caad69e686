/*
 * Holds an SFtp action whose only required setting is the path of an XML file. That path is
 * tokenized, checked for null, logged, and rendered as a single self-closing element or as a
 * status line. The getFileCount and putFileCount counters start at zero and are not changed by any
 * method here.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

/**
 * SFtpObject is the object used to store a Sftp action.
 * 
 */
public class SFtpObject extends FMObject
{
	public String xmlFile = null;
	public int getFileCount = 0;
	public int putFileCount = 0;

    public void performTokenization()
	{
		if (xmlFile != null)
		{
			xmlFile = Tokens.replace(xmlFile, paClass.actionProperties);
	    }
	}

    public void checkObject()
	{   
    	if (xmlFile == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a xmlFile for the SFTP action.");
    	}
	}

    public void printValues()
	{	
    	UFM.logger.info("     XML File             = " + xmlFile);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();

		list.add("<SFtp xmlfile=\"" + xmlFile + "\" />" + LINE_SEPARATOR);
	    
	    return list;
	}
	public String toStringForStatusUpdate(String status)
	{
		// The status line ends with a plain newline character rather than LINE_SEPARATOR.
		return "SFtp, " + labelName + ", SFtp, xmlfile=" + xmlFile + "\n";
	}
}
