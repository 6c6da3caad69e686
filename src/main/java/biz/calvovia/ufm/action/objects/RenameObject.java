/*
 * Holds a Rename action: the source file and the new file name, both tokenized and both required
 * by checkObject. toStringArray writes a Rename element with tofile as its attribute and the
 * source as a File child, split into dir and name at the last separator. toStringForStatusUpdate
 * gives the same two values on one line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

/**
 * RenameObject is the object used to store a Rename action.
 * 
 */
public class RenameObject extends FMFileObject
{
	public String srcFilename = null;
	public String toFile = null;

	public void performTokenization()
	{
		if (srcFilename != null)
		{
			srcFilename = Tokens.replace(srcFilename, paClass.actionProperties);
	    }
		if (toFile != null)
		{
			toFile = Tokens.replace(toFile, paClass.actionProperties);
	    }
	}

    public void checkObject()
	{   
		if (srcFilename == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a FileName for the Rename action.");
    	}
		if (toFile == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a ToFileName for the Rename action.");
    	}
	}

    public void printValues()
	{   
		UFM.logger.info("     Source File          = " + srcFilename);
    	UFM.logger.info("     Target File          = " + toFile);
	}

	public ArrayList<String> toStringArray()
	{
    	ArrayList<String> list = new ArrayList<String>();

	    String fileText = null; 

	    // 'a.txt' has no separator and yields <File>a.txt</File>. With separator '/', 'x/a.txt'
	    // yields dir 'x' and file 'a.txt'.
	    if (srcFilename.indexOf(File.separator) != -1)
	    {
	        int x = srcFilename.lastIndexOf(File.separator);

	        String sourceDir = srcFilename.substring(0, x);
	        String sourceFile = srcFilename.substring(x + 1);
	        fileText = "<File dir=\"" + sourceDir + "\">" + sourceFile + "</File>";
	    }
	    else
	    {
	    	fileText = "<File>" + srcFilename + "</File>";
	    }

    	// The only attribute is tofile; the element carries no target directory.
    	list.add("<Rename tofile=\"" + toFile + "\">" + LINE_SEPARATOR);
        list.add("  " + fileText + LINE_SEPARATOR);
        list.add("</Rename>" + LINE_SEPARATOR);
	    
	    return list;
	}
	
	public String toStringForStatusUpdate(String status)
	{
	    return "Rename, " + labelName + ", Rename, srcFilename=" + srcFilename + ", tofile=" + toFile + LINE_SEPARATOR;
	}
}
