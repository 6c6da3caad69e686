package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;

import java.util.ArrayList;

public class IfObject 
	extends FMObject
{
	// If properties
	/**
	 * the "if" label name
	 */
	public String ifLabelName = "default";
	
	/**
	 * the "if" action name - short name (not FQN)
	 */
	public String ifActionName = null;
	
	/**
	 * the "if" fieldname attribute
	 */
	public String ifFieldName = null;

	/**
	 * the "if" operator attribute 
	 * Values: EQ, NE, LT, LE, GT, GE
	 */
	public String operator    = null;
	
	/**
	 * the "if" value attribute
	 */
	public String value       = null;
	
	/**
	 * the action list
	 */
	public ArrayList<FMObject> actionAL = null;	
	
	/**
	 * the "else" element
	 */
	public ElseObject eo        = null;
	
	/**
	 * Constructor for the IfObject class.
	 */
	public IfObject()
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
	 * Check IfObject
	 */
	public void checkObject()
	{
		// The class name is built before the blank checks, so a null action name yields the text
		// "nullObject" here; it is only used after the checks below have rejected that case.
		String fqn = "biz.calvovia.ufm.action.objects." + ifActionName + "Object";
        
        if (ifLabelName == null || "".equals(ifLabelName))
		{
			throw new IllegalArgumentException("Error: The labelname attribute for the 'If' action cannot be blank.");
		}
        if (ifActionName == null || "".equals(ifActionName))
		{
			throw new IllegalArgumentException("Error: The actionname attribute for the 'If' action cannot be blank.");
		}
        if (ifFieldName == null || "".equals(ifFieldName))
		{
			throw new IllegalArgumentException("Error: The fieldname attribute for the 'If' action cannot be blank.");
		}
        // Checks run in a fixed order and stop at the first failure: label, action name, field
        // name, then the reflective field lookup, then operator and value.
        try
        {
			// The action name must be the short class name without the "Object" suffix; e.g.
			// "MQReceive" resolves to biz.calvovia.ufm.action.objects.MQReceiveObject.
			Class<?> cClass = Class.forName(fqn);
			// A throwaway instance is created only to read its class; the target must have a
			// public no-argument constructor or this ends in InstantiationException or
			// IllegalAccessException.
			FMObject object = (FMObject)cClass.newInstance();
			// The field name is case sensitive and must name a public field, inherited ones
			// included, because getField sees only public members.
			boolean valid = isFieldFromClass(object, ifFieldName);
			if(!valid)
			{
				throw new IllegalArgumentException("Error: The fieldname attribute called '" 
												+ ifFieldName 
												+ "' does not exist for class: "
												+ ifActionName + "Object");
			}
        }
        catch (InstantiationException e)
		{
        	UFM.logger.fatal("InstantiationException: " + e.getLocalizedMessage());
        	throw new IllegalArgumentException("Error: Cannot instantiate the class called: "
											   + ifActionName + "Object");
		}			
		catch (IllegalAccessException e)
		{
			UFM.logger.fatal("IllegalAccessException: " + e.getLocalizedMessage());
			throw new IllegalArgumentException("Error: The fieldname attribute for the 'If' " +
											   "had IllegalAccessException error.");
		}
		catch (ClassNotFoundException e)
		{
			UFM.logger.fatal("ClassNotFoundException: " + e.getLocalizedMessage());
			throw new IllegalArgumentException("Error: Cannot find the class called: "
											   + ifActionName + "Object");
		}
        if (operator == null || "".equals(operator))
		{
			throw new IllegalArgumentException("Error: The operator attribute for the 'If' action cannot be blank.");
		}
        // Operator matching is exact and case sensitive, so "eq" is rejected.
        if (!"EQ".equals(operator)
        	&&
        	!"NE".equals(operator)
        	&&
        	!"LT".equals(operator)
        	&&
        	!"LE".equals(operator)
        	&&
        	!"GT".equals(operator)
        	&&
        	!"GE".equals(operator))
		{
			throw new IllegalArgumentException("Error: The operator attribute " +
											   "for the 'If' action must contain one of " +
											   "the following values: EQ, NE, LT, LE, GT or GE.  " +
											   "It currently contains: " + operator);
		}
        // The value is kept as text; this method does not check it against the operator or the
        // field type.
        if (value == null || "".equals(value))
		{
			throw new IllegalArgumentException("Error: The value attribute for the 'If' action cannot be blank.");
		}
	}

	/**
	 * check for valid attribute 
	 * @param obj    - the object
	 * @param fieldName - the object field name
	 * @return the field valid - true or false
	 */
	private boolean isFieldFromClass(FMObject obj,
                                   	 String fieldName) 
	{
		// Every lookup failure is logged and reported as false, so the caller raises one error
		// whatever the cause.
		boolean rc = false;
        Class<?> cClass = obj.getClass();
        try 
        {
        	cClass.getField(fieldName);
			rc = true;
		}
        catch (SecurityException e) 
        {
			UFM.logger.fatal("SecurityException: " + e.getLocalizedMessage());
		}
        catch (NoSuchFieldException e) 
        {
			UFM.logger.fatal("NoSuchFieldException: " + e.getLocalizedMessage());
		}
        catch (IllegalArgumentException e) 
        {
			UFM.logger.fatal("IllegalArgumentException: " + e.getLocalizedMessage());
		}

		return rc;
	}

	/**
     * Print the object values.
     */
    public void printValues()
    {
        UFM.logger.info("     labelname            = " + ifLabelName);
        UFM.logger.info("     actionname           = " + ifActionName);
        UFM.logger.info("     fieldname            = " + ifFieldName);
  		UFM.logger.info("     operator             = " + operator);
		UFM.logger.info("     value                = " + value);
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
		// Attribute values are written as they stand, with no XML escaping, so a quote or angle
		// bracket in a value lands in the output unchanged.
		String line = "<If labelname=\"" + ifLabelName 
					+ "\" "
					+ "actionname" + "=\"" + ifActionName + "\" "
					+ "fieldname" + "=\"" + ifFieldName + "\" "
					+ "operator" + "=\"" + operator + "\" "
					+ "value" + "=\"" + value + "\">"
					+ LINE_SEPARATOR;
		list.add(line);
		
		if (actionAL != null)
		{
			for(int ii = 0; ii < actionAL.size(); ii++)
			{
				FMObject object = actionAL.get(ii);
				// Nested actions are indented two spaces per level, so deeper nesting repeats the
				// indent through recursion.
				ArrayList<String> nestedList = object.toStringArray();
				for(int jj = 0; jj < nestedList.size(); jj++)
				{
					String nestedLine = nestedList.get(jj);
					list.add("  " + nestedLine);
				}
			}
		}			
		
		line = "</If>" + LINE_SEPARATOR;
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
		// Uses the inherited labelName, not ifLabelName, which is only the "if" attribute.
		sb.append("If")
		  .append(", ")
		  .append(labelName)
		  .append(", ")
		  .append("If")
		  .append(", ")
		  .append("actionname")
		  .append("=")
		  .append(ifActionName)
		  .append(", ")
		  .append("fieldname")
		  .append("=")
		  .append(ifFieldName)
		  .append(", ")
		  .append("operator")
		  .append("=")
		  .append(operator)
		  .append(", ")
		  .append("value")
		  .append("=")
		  .append(value)
		  .append(LINE_SEPARATOR);
		
		return sb.toString();
	}
}
