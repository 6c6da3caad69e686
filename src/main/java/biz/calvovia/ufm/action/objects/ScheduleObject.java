package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

/**
 * ScheduleObject is the object used to store a Schedule action.
 * 
 */
public class ScheduleObject extends FMObject
{
	/**
	 * Path to an XML file; it is tokenized before checkObject validates it.
	 */
	public String xmlFile = null;

	public void performTokenization()
	{
		if (xmlFile != null)
		{
			xmlFile = Tokens.replace(xmlFile, paClass.actionProperties);
	    }
	}

    /**
     * Only the XML file path is required here.
     */
    public void checkObject()
	{   
    	if (xmlFile == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a xmlFile for the Schedule action.");
    	}
	}

    public void printValues()
	{	
    	UFM.logger.info("     XML File             = " + xmlFile);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();

		list.add("<Schedule xmlfile=\"" + xmlFile + "\" />" + LINE_SEPARATOR);
	            
	    return list;
	}
	public String toStringForStatusUpdate(String status)
	{
		// Unlike the other actions, the third field is the status passed in, not a fixed name.
		return "Schedule, " + labelName + ", " + status + ", xmlfile=" + xmlFile + LINE_SEPARATOR;
	}
}
