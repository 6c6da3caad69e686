/*
 * Holds the settings of an Append action: a source file, a target file, an optional target
 * directory and a flag for creating that directory. performTokenization substitutes property
 * tokens into the three path fields and checkObject validates them. printValues, toStringArray and
 * toStringForStatusUpdate render the same fields as log lines, an XML element with one File child,
 * and a one-line comma-separated status record.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class AppendObject extends FMFileObject
{
	public String	srcFilename		= null;
	public String	toFile			= null;
	public String	toDir			= null;
    /**
     * Passed with toDir to checkAndCreateDirectory in checkObject.
     */
    public boolean createDir = false;
    
	@Override
    public void performTokenization()
    {
		if (this.srcFilename != null)
		{
			this.srcFilename = Tokens.replace(this.srcFilename, paClass.actionProperties);
		}
		if (this.toDir != null)
		{
			this.toDir = Tokens.replace(this.toDir, paClass.actionProperties);
		}
		if (this.toFile != null)
		{
			this.toFile = Tokens.replace(this.toFile, paClass.actionProperties);
		}
	}
	
	@Override
    public void checkObject()
	{
		// Called before the null checks, so it is reached with toDir as it stands, null included.
		checkAndCreateDirectory(this.createDir, this.toDir);

		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a source FileName for the Append action.");
		}
		if (this.toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFile for the Append action.");
		}
	}
	
	@Override
    public void printValues()
	{
		UFM.logger.info("     Source File          = " + this.srcFilename);
		UFM.logger.info("     Target Directory     = " + this.toDir);
		UFM.logger.info("     Target File          = " + this.toFile);
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}
    
	@Override
    public ArrayList<String> toStringArray()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		String src = null;
		// Splits srcFilename at its last platform separator into a dir attribute and the element
		// text. With separator '/', 'in/data/a.txt' gives dir="in/data" and text a.txt, and
		// '/a.txt' gives an empty dir. srcFilename must be non-null here, which checkObject
		// requires.
		if (this.srcFilename.indexOf(File.separator) != -1)
        {
			int index = this.srcFilename.lastIndexOf(File.separator);
        	String dirPart = this.srcFilename.substring(0, index);
        	String filePart = this.srcFilename.substring(index+1);
        	src = "<File dir=\"" + dirPart + "\">" + filePart + "</File>";
        }
        else
        {
        	src = "<File>" + this.srcFilename + "</File>";
        }
		
		// For Append, toDir is optional, so todir is written only when it is set, while tofile is
		// always written.
		if (this.toDir == null)
    	{
    		result.add("<Append tofile=\"" + this.toFile + "\">" + LINE_SEPARATOR);
    	}
    	else
    	{
    		result.add("<Append todir=\"" + this.toDir + "\" tofile=\"" + this.toFile + "\">" + LINE_SEPARATOR);
    	}
    	result.add("  " + src + LINE_SEPARATOR);
		result.add("</Append>" + LINE_SEPARATOR);
    	
        return result;
	}
	
	@Override
    public String toStringForStatusUpdate(String status)
	{
    	String result;
    	
    	if (this.toDir == null)
    	{
	        result = "Append, " + this.labelName + ", Append" + 
	        		 ", createdir="+this.createDir+", srcFilename=" + this.srcFilename + 
	        		 ", tofile=" + this.toFile + LINE_SEPARATOR;
    	}
    	else
    	{
    		result = "Append, " + this.labelName + ", Append" + 
        		 ", createdir="+this.createDir+", srcFilename=" + this.srcFilename + 
        		 ", todir=" + this.toDir + 
        		 ", tofile=" + this.toFile + LINE_SEPARATOR;
    	}

        return result;
    }
}
