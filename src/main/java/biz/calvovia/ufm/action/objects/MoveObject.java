/*
 * Holds the settings of a Move action: a source file, a target directory, an optional target file
 * name and a flag that allows the directory to be created. performTokenization rewrites the path
 * fields through Tokens.replace using the action properties of paClass. checkObject then validates
 * them, and may create the directory on disk. The remaining methods render the same fields for the
 * log, as XML-like lines, or as one comma-separated status line. toStringArray dereferences
 * srcFilename, so it relies on checkObject having passed first.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

/**
 * MoveObject is the object used to store a Move action.
 * 
 */
public class MoveObject extends FMFileObject
{
    public String srcFilename = null;
    /**
     * Optional; when null, both the XML header and the status line leave out the tofile attribute.
     */
    public String toFile = null;
    public String toDir = null;
    public boolean createDir = false;

	/**
	 * Only non-null fields are tokenized, so unset fields stay null for the checks in checkObject.
	 */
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
		if (toDir != null)
		{
			toDir = Tokens.replace(toDir, paClass.actionProperties);
	    }
	}

    public void checkObject()
	{   

    	// With createDir set, a missing toDir is created together with any missing parent
    	// directories, and an existing one is left alone. Without the flag, the directory must
    	// already exist or the check fails.
    	if (createDir)
		{		
		    File targetDir = new File(toDir);
		    if (!targetDir.exists())
		    {
			    boolean result = targetDir.mkdirs();
			    if (result == false)
			    {
			        throw new IllegalArgumentException("Error: Cannot create directory: " + toDir);
			    }
			    UFM.logger.info("Successfully created directory: " + toDir);
	    	}
	    }    	
		else
		{
	    	File targetDir = new File(toDir);

		    if (targetDir.exists() == false)
		    {
		        throw new IllegalArgumentException("Target directory '" + toDir + "' does not exit.");
		    }
		}

		if (srcFilename == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a filename for the Move action.");
    	}
    	if (toDir == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the Move action.");
    	}
	}

	public void printValues()
	{	
    	UFM.logger.info("     FileName             = " + srcFilename);
    	UFM.logger.info("     Target Directory     = " + toDir);
    	UFM.logger.info("     Target File          = " + ((toFile == null) ? "" : toFile));
    	UFM.logger.info("     Create Directory     = " + createDir);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		String fileText = null;

		// Splits at the last separator. With separator '/', 'in/data/a.txt' gives dir 'in/data'
		// and file 'a.txt'. A name with no separator is written with no dir attribute.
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

        if (toFile == null)
        {	
        	list.add("<Move todir=\"" + toDir + "\">" + LINE_SEPARATOR);
	    }
	    else
	    {
	        list.add("<Move todir=\"" + toDir + "\" tofile=\"" + toFile + "\">" + LINE_SEPARATOR);
	    }
	    list.add("  " + fileText + LINE_SEPARATOR);
	    list.add("</Move>" + LINE_SEPARATOR);

	    return list;
	}
	
	public String toStringForStatusUpdate(String status)
	{

        if (toFile == null)
        {	
        	// The status line mirrors the XML header and adds tofile only when it is set.
        	return "Move, " + labelName + ", Move, createdir=" + createDir + ", srcFilename=" + srcFilename + ", todir=" + toDir + LINE_SEPARATOR;
	    }
	    
	    return "Move, " + labelName + ", Move, createdir=" + createDir + ", srcFilename=" + srcFilename + ", todir=" + toDir + ", tofile=" + toFile + LINE_SEPARATOR;
	}
}
