package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

public class LaunchObject
	extends FMObject
{
	public String xmlFile = null;

	/**
	 * Constructor for the LaunchObject class.
	 */
	public LaunchObject()
	{
		super();
	}

	/**
	 * Perform tokenization on specific fields.
	 */
	public void performTokenization()
	{
		// A null file name is left alone here and is reported by checkObject instead.
		if (xmlFile != null)
		{
			xmlFile = Tokens.replace(xmlFile, paClass.actionProperties);
		}
	}
	
    /**
     * Check LaunchObject
     */
    public void checkObject()
    {
    	// Only null is rejected; an empty string passes this check.
    	if (xmlFile == null)
        {
        	throw new IllegalArgumentException("Error: You must specify an UFM Workflow XML filename for the Sechdule action.");
        }
	}

	/**
     * Print the object values.
     */
    public void printValues()
	{
		UFM.logger.info("     UFM Workflow XML    = " + xmlFile);	
	}
    
	/**
	 * Return the string form of this object.
	 * 
	 * @return an array list of strings
	 */
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		
		// The file name is written without XML escaping.
		String line = "<Launch xmlfile=\"" + xmlFile + "\" />" + LINE_SEPARATOR;
		list.add(line);

		return list;
	}
	
	/**
	 * Return a string form of this object suitable for status update.
	 * 
	 * @param updateType - the update type
	 * @return the string to use
	 */
	public String toStringForStatusUpdate(String updateType)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Launch")
		  .append(", ")
		  .append(labelName)
		  .append(", ")
		  .append("Launch")
		  .append(", ")
		  .append("xmlfile")
		  .append("=")
		  .append(xmlFile)
		  .append(LINE_SEPARATOR);
		
		return sb.toString();
	}
}
