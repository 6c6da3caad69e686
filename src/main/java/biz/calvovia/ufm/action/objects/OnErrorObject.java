/*
 * Groups an optional Execute action and an optional SendEmail action for error handling. Checking,
 * logging and XML rendering are forwarded to whichever of the two is set, Execute first. With
 * neither set, checkObject does nothing and toStringArray returns an empty list.
 */
package biz.calvovia.ufm.action.objects;

import java.util.ArrayList;

/**
 * OnErrorObject is the object used to store a OnError action.
 * 
 */
public class OnErrorObject extends FMObject
{
	public ExecuteObject eo = null;
	public SendEmailObject seo = null;

	public void performTokenization()
	{
	}

    public void checkObject()
	{   
    	if (eo != null)
    	{
    		eo.checkObject();
    	}
    	if (seo != null)
    	{
    		seo.checkObject();
    	}
	}

	public void printValues()
	{
    	if (eo != null)
    	{
    		eo.printValues();
    	}
    	if (seo != null)
    	{
    		seo.printValues();
    	}
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
    	if (eo != null)
    	{
    		// Appends the nested action's lines unchanged, so the Execute lines come before the
    		// SendEmail lines.
    		ArrayList<String> sub = eo.toStringArray();
    		for (int i = 0; i < sub.size(); ++i)
    		{
    			list.add(sub.get(i));
    		}
    	}
    	if (seo != null)
    	{
    		ArrayList<String> sub = seo.toStringArray();
    		for (int i = 0; i < sub.size(); ++i)
    		{
    			list.add(sub.get(i));
    		}
    	}
	    
	    return list;
	}

	public String toStringForStatusUpdate(String status)
	{
	    // The status line names only the label, not the wrapped actions.
	    return "OnError, " + labelName + ", Error, " + LINE_SEPARATOR;
	}
}
