/*
 * Base type for every action: the constructor derives actionName from the class name, and
 * subclasses supply tokenization, checking, logging and serialization. toStringForFile indents the
 * lines from toStringArray so they can be written into a file.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.action.handlers.ProcessActions;

import java.util.ArrayList;

public abstract class FMObject implements Cloneable
{
	/**
	 * The platform line separator ends each serialized line in the subclasses.
	 */
	protected final static String	LINE_SEPARATOR		= System.getProperty("line.separator");
	
	public String				labelName				= "default";
	public String				actionName				= null;
	public boolean				onErrorFail				= true;
	public ProcessActions		paClass					= null;
	
	public FMObject()
	{		
		// For example, for biz.calvovia.ufm.action.objects.FtpObject, the text between the last
		// "." and the last "Object" is "Ftp".
		int lastIndex = getClass().getName().lastIndexOf(".");
		int lastObjectIndex = getClass().getName().lastIndexOf("Object");
		if (lastIndex != -1)
		{
			this.actionName = getClass().getName().substring(lastIndex+1, lastObjectIndex);
		}
		else
		{
			this.actionName = getClass().getName().substring(0, lastObjectIndex);
		}
	}

	public abstract void performTokenization();
	public abstract void checkObject();
	public abstract void printValues();
	
	public abstract ArrayList<String> toStringArray();
	
	public abstract String toStringForStatusUpdate(final String status);

	@Override
	public Object clone() 
	{
        try 
        {
            // Object.clone gives a shallow copy, so references such as paClass are shared with the
            // original.
            return super.clone();
        } 
        catch (CloneNotSupportedException e) 
        {
            // This should never happen since we are Cloneable.
            return null;
        }
    }
	
	public String toStringForFile()
	{
		StringBuffer sb = new StringBuffer();
		
		ArrayList<String> list = this.toStringArray();
		for (int i = 0; i < list.size(); i++)
		{
			// Each line is indented by four spaces; the lines already carry their own separators.
			sb.append("    " + list.get(i));
		}
		
		return sb.toString();
	}
}
