/*
 * Holds the one setting of an Execute action, the path of an XML file, and validates, logs and
 * serializes it; performTokenization substitutes tokens in the path before checkObject requires it
 * to be set.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

public class ExecuteObject extends FMObject
{
	public String			xmlFile			= null;
	
	public ExecuteObject()
	{
		super();
	}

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
			throw new IllegalArgumentException("Error: You must specify a xmlFile for the Execute action.");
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
		
		// Written as a single self-closing element, so toStringForFile yields one indented line.
		list.add("<Execute xmlfile=\"" + this.xmlFile + "\" />" + FMObject.LINE_SEPARATOR);
		
		return list;
	}

	@Override
	public String toStringForStatusUpdate(final String status)
	{
		String line;
		
		// The status passed in becomes the third comma-separated field.
		line = "Execute, " +
			      this.labelName + ", " +
				  status + ", " +
				  "xmlfile=" + this.xmlFile + FMObject.LINE_SEPARATOR;
		
		return line;
	}

}
