package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;

import java.util.ArrayList;

public class LoopObject 
	extends FMObject
{
	// Loop properties
	/**
	 * the "start" attribute value
	 */
	public int start = 1;
	
	/**
	 * the "end" attribute value
	 */
	public int end = 1;

	/**
	 * the "by" attribute value
	 */
	public int by = 1;
	
	/**
	 * the action list
	 */
	public ArrayList<FMObject> actionAL = null;	
	
	/**
	 * Constructor for the LoopObject class.
	 */
	public LoopObject()
	{
		super();
	}

	/**
	 * Perform tokenization on specific fields.
	 */
	public void performTokenization()
	{
		// NO-OP
	}
	
	/**
	 * Check LoopObject
	 */
	public void checkObject()
	{
		// A zero step is refused because the counter would never move from start toward end.
		if (by == 0)
		{
			throw new IllegalArgumentException("Error: The 'by' attribute for the 'Loop' action cannot be zero.");
		}
		// The step sign sets the direction: a positive step needs end >= start, a negative one end
		// <= start; e.g. start=1, end=10, by=2 passes, while start=1, end=10, by=-2 fails.
		if (by > 0)
		{
			if (end < start)
			{
				throw new IllegalArgumentException("Error: The 'start' attribute cannot be less than 'end' attribute.");
			}
		}
		else
		{
			if (end > start)
			{
				throw new IllegalArgumentException("Error: The 'end' attribute cannot be less than 'start' attribute.");
			}
		}		
	}

	/**
     * Print the object values.
     */
    public void printValues()
    {
        UFM.logger.info("     start                = " + start);
        UFM.logger.info("     end                  = " + end);
        UFM.logger.info("     by                   = " + by);
        if (actionAL != null)
        {
            UFM.logger.info("     If Actions to be processed:");
            for(int ii=0; ii<actionAL.size(); ii++)
            {
            	FMObject object = actionAL.get(ii);
                UFM.logger.info("       Action [" + (ii + 1) + "]         = " + object.actionName);
            }
        }
    }
    
	/**
	 * Return the string form of this object.
	 * 
	 * @return an array list of strings
	 */
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		// The tag is rebuilt from the current int fields, so any token text in the source
		// attributes is not kept.
		String line = "<Loop start=\"" + start 
					+ "\" " 
					+ "end" + "=\"" + end 
					+ "\" " 
					+ "by" + "=\"" + by 
					+ "\">"
					+ LINE_SEPARATOR;
		list.add(line);
		
		// Child actions are nested one level deeper with a two-space indent each.
		if (actionAL != null)
		{
			for(int ii = 0; ii < actionAL.size(); ii++)
			{
				FMObject object = actionAL.get(ii);
				ArrayList<String> nestedList = object.toStringArray();
				for(int jj = 0; jj < nestedList.size(); jj++)
				{
					String nestedLine = nestedList.get(jj);
					list.add("  " + nestedLine);
				}
			}
		}			
		
		line = "</Loop>" + LINE_SEPARATOR;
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
		sb.append("Loop")
		  .append(", ")
		  .append(labelName)
		  .append(", ")
		  .append("Loop")
		  .append(", ")
		  .append("start")
		  .append("=")
		  .append(start)
		  .append(", ")
		  .append("end")
		  .append("=")
		  .append(end)
		  .append(", ")
		  .append("by")
		  .append("=")
		  .append(by)
		  .append(LINE_SEPARATOR);
		
		return sb.toString();
	}
}
