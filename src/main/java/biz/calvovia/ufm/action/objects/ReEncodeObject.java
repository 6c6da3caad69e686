/*
 * Holds the settings of a ReEncode action: source file, target directory, optional target file
 * name, directory-creation flag, and the input and output encoding names. performTokenization
 * rewrites only the three path fields, so the encodings are used exactly as given. checkObject
 * rejects missing encodings before handing createDir and toDir to checkAndCreateDirectory, then
 * requires the source file and the target directory. The output methods render the same fields for
 * the log, as XML-like lines and as a status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

/**
 * ReEncodeObject is the object used to store a ReEncode action.
 * 
 */
public class ReEncodeObject extends FMFileObject
{
	public String srcFilename = null;
	public String toFile = null;
	public String toDir = null;
	public boolean createDir = false;
	/**
	 * Encoding names are stored as text and are never passed through Tokens.replace.
	 */
	public String inputEncoding = null;
	public String outputEncoding = null;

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
    	// Both encodings are checked first, so a missing encoding fails before
    	// checkAndCreateDirectory is called.
    	if (inputEncoding == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify an inputEncoding for the ReEncode action.");
    	}
    	if (outputEncoding == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify an outputEncoding for the ReEncode action.");
    	}

    	checkAndCreateDirectory(createDir, toDir);

		if (srcFilename == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a filename for the ReEncode action.");
    	}
		if (toDir == null)
	    {
	    	throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the ReEncode action.");
	    }
	}

	public void printValues()
	{	
    	UFM.logger.info("     Source File          = " + srcFilename);
    	UFM.logger.info("     Target Directory     = " + toDir);
    	UFM.logger.info("     Target File          = " + ((toFile == null) ? "" : toFile));
    	UFM.logger.info("     Input Encoding       = " + inputEncoding);
    	UFM.logger.info("     Output Encoding      = " + outputEncoding);
    	UFM.logger.info("     Create Directory     = " + createDir);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		String fileText = null;

		// Splits at the last separator. With separator '/', 'src/a.txt' gives dir 'src' and file
		// 'a.txt'. A bare name is written as <File>name</File>.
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

        // The two header forms differ only by the tofile attribute.
        if (toFile == null)
        {
    	    // createdir is written as Y or N here, while the status line prints the flag as true
    	    // or false.
    	    list.add("<ReEncode createdir=\"" + (createDir ? "Y" : "N") + "\" inputencoding=\"" + inputEncoding + "\" todir=\"" + toDir + "\" outputencoding=\"" + outputEncoding + "\">" + LINE_SEPARATOR);
	    }
        else
        {
    	    list.add("<ReEncode createdir=\"" + (createDir ? "Y" : "N") + "\" inputencoding=\"" + inputEncoding + "\" todir=\"" + toDir + "\" tofile=\"" + toFile + "\" outputencoding=\"" + outputEncoding + "\">" + LINE_SEPARATOR);
        }
	    list.add("  " + fileText + LINE_SEPARATOR);
	    list.add("</ReEncode>" + LINE_SEPARATOR);
	    
	    return list;
	}
	
	public String toStringForStatusUpdate(String status)
	{

        // Fields appear in the same order as in the XML header, with tofile only when it is set.
        if (toFile == null)
        {
    	    return "ReEncode, " + labelName + ", ReEncode, createdir=" + createDir + ", inputencoding=" + inputEncoding + ", srcFilename=" + srcFilename + ", todir=" + toDir + ", outputencoding=" + outputEncoding + LINE_SEPARATOR;
	    }

        return "ReEncode, " + labelName + ", ReEncode, createdir=" + createDir + ", inputencoding=" + inputEncoding + ", srcFilename=" + srcFilename + ", todir=" + toDir + ", tofile=" + toFile + ", outputencoding=" + outputEncoding + LINE_SEPARATOR;
	}
}
