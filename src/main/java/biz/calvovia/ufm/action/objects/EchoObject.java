package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

/**
 * Holds the attributes of the Echo block of the Action XML file.
 */
public class EchoObject extends FMObject
{
	/**
	 * Echo extends FMObject rather than FMFileObject, so it has no file or directory attributes.
	 */
	public String	text	= null;

	@Override
    public void performTokenization()
	{
		if (this.text != null)
		{
			this.text = Tokens.replace(this.text, paClass.actionProperties);
		}
	}
	
	@Override
    public void checkObject()
	{
		if (this.text == null)
		{
			throw new IllegalArgumentException("Error: You must specify a text for the Echo action.");
		}
	}

	@Override
    public void printValues()
	{
		UFM.logger.info("     Text                 = " + this.text);
	}
	
	@Override
    public ArrayList<String> toStringArray()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		// The open tag, text and close tag are one entry, so the element forms one output line and
		// an enclosing element's indent goes only before it.
		result.add("<Echo>" + this.text + "</Echo>" + LINE_SEPARATOR);
     	
        return result;
	}
	
	@Override
    public String toStringForStatusUpdate(String status)
	{
    	String result;
    	
        result = "Echo, " + this.labelName + ", Echo, Text=" + this.text + LINE_SEPARATOR;
        
        return result;
    }
}
