package biz.calvovia.ufm.action.objects;

import java.util.ArrayList;

public class MQPutQuitObject 
	extends FMFileMQObject
{
	/**
	 * Constructor for the MQPutQuitObject class.
	 */
	public MQPutQuitObject()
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
     * Check MQPutQuitObject values.
     */
    public void checkObject()
    {
    	// NO-OP
    }
    
    /**
     * Print the object values.
     */
    public void printValues()
    {
    	// NO-OP
    }

	/**
	 * Return the string form of this object.
	 * 
	 * @return an array list of strings
	 */
    public ArrayList<String> toStringArray()
    {
    	// The queue settings come from the shared createMQTag, placed between the opening and
    	// closing tags.
    	ArrayList<String> list = new ArrayList<String>();
		
		String line = "<MQPutQuit>" + LINE_SEPARATOR;
		list.add(line);
		
		ArrayList<String> subList = createMQTag();
		
		for(int ii = 0; ii < subList.size(); ii++)
		{
			list.add(subList.get(ii));
		}
		
		line = "</MQPutQuit>" + LINE_SEPARATOR;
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
		// The third field is "MQPut", not "MQPutQuit", and updateType is not used.
		sb.append("MQPutQuit")
		  .append(", ")
		  .append(labelName)
		  .append(", ")
		  .append("MQPut")
		  .append(", ")
		  .append(createMQTagForStatusUpdate())
		  .append(LINE_SEPARATOR);
		
		return sb.toString();
    }
}
