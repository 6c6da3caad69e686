/*
 * Holds the single XML file path for a SendEmail action. performTokenization substitutes tokens
 * from the action properties into the path, and checkObject rejects a missing path. The remaining
 * methods render the path for the log, as a self-closing SendEmail element, and as a
 * comma-separated status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

public class SendEmailObject extends FMObject
{
	public String xmlFile;
	public int    msgCount;
	
	public SendEmailObject()
	{
		super();
		
		this.xmlFile       = null;
		this.msgCount      = 0;
	}

	public void performTokenization()
	{
		if (this.xmlFile != null)
		{
			this.xmlFile = Tokens.replace(this.xmlFile, this.paClass.actionProperties);
		}
	}

	public void checkObject()
	{
		if (this.xmlFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a xmlFile for the SendEmail action.");
		}
	}
	
	public void printValues()
	{
		UFM.logger.info("     XML File             = "+ this.xmlFile);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> sb = new ArrayList<String>();
		// Yields one line: an xmlFile of mail.xml gives <SendEmail xmlfile="mail.xml" /> followed
		// by LINE_SEPARATOR.
		sb.add("<SendEmail xmlfile=\""+this.xmlFile+"\""+" />"+LINE_SEPARATOR);
		return sb;
	}
	
	public String toStringForStatusUpdate(String status)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SendEmail");
		sb.append(",");
		sb.append(" ");
		sb.append(this.labelName);
		sb.append(",");
		sb.append(" ");
		sb.append("SendEmail");
		sb.append(",");
		sb.append(" ");
		sb.append("xmlfile");
		sb.append("=");
		sb.append(this.xmlFile);
		sb.append(LINE_SEPARATOR);
		return sb.toString();
	}
}
