/*
 * Holds a RemoveDir action made of the directory to remove and a removeAll flag. Only targetDir is
 * tokenized and required. toStringArray renders both values as a single self-closing element, with
 * removeall written as true or false.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

/**
 * RemoveDirObject is the object used to store a RemoveDir action.
 * 
 */
public class RemoveDirObject extends FMFileObject
{
    public String targetDir = null;
    public boolean removeAll = false;

	public void performTokenization()
	{
		if (targetDir != null)
		{
			targetDir = Tokens.replace(targetDir, paClass.actionProperties);
	    }
	}

    public void checkObject()
	{   
    	if (targetDir == null)
	    {
	    	throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the RemoveDir action.");
	    }    	
	}

    public void printValues()
	{   
    	UFM.logger.info("     Target Directory     = " + targetDir);
    	UFM.logger.info("     Remove All           = " + removeAll);    	
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();

    	// Unlike the file actions, this has no File child; everything sits in one element on one
    	// line.
    	list.add("<RemoveDir dir=\"" + targetDir + "\" removeall=\"" + removeAll + "\" />" + LINE_SEPARATOR);
	    
	    return list;
	}

	public String toStringForStatusUpdate(String status)
	{
		return "RemoveDir, " + labelName + ", RemoveDir, removeall=" + removeAll + ", dir=" + targetDir + LINE_SEPARATOR;
	}
}
