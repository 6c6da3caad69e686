package biz.calvovia.ufm.scp.objects;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base for script commands. The command name comes from the class name, so subclasses must be
 * named with an "Object" suffix.
 */
public abstract class ScpCmdObject
{
	public String cmdName = null;
	
	/**
	 * Constant used as the newline character(s).
	 */
	protected static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Constructor for ScpCmdObject.
	 */
	public ScpCmdObject()
	{
		super();
		
		// Example: "biz.calvovia.ufm.scp.objects.CopyToObject" gives cmdName "CopyTo". Without
		// "Object" in the name, substring throws.
		int index = this.getClass().getName().lastIndexOf(".");
		int suffixIndex = this.getClass().getName().lastIndexOf("Object");
		if (index != -1)
		{
			this.cmdName = this.getClass().getName().substring(index + 1, suffixIndex);
		}
		else
		{
			this.cmdName = this.getClass().getName().substring(0, suffixIndex);
		}
	}

	/**
	 * Go through the properties and replace tokens with values from token map.
	 * 
	 * @param tokens Hashtable
	 */
	public abstract void performTokenization(Hashtable<String,String> tokens);
	
	/**
	 * Do extra checks.
	 */
	public abstract void checkObject();
	
	/**
	 * Print the current values of this ScpCmdObject to the logfile.
	 */
	public abstract void printValues();
	
	/**
	 * This method converts this ScpCmdObject's values into String and returns them as an ArrayList object.
	 * 
	 * @return ArrayList
	 */
	public abstract ArrayList<String> toStringArray();
	
}
