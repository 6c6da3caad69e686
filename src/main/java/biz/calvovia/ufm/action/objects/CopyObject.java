/*
 * Holds the settings of a Copy action: a source file, a required target directory, an optional
 * target file name and a create-directory flag. performTokenization substitutes property tokens
 * into the path fields and checkObject enforces the required ones. The remaining methods render
 * the fields as log lines, an XML element with one File child, and a comma-separated status
 * record.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class CopyObject extends FMFileObject
{
	public String	srcFilename		= null;
	public String	toFile			= null;
	public String	toDir			= null;
    public boolean createDir = false;
    
	@Override
    public void performTokenization()
	{
		if (this.srcFilename != null)
		{
			this.srcFilename = Tokens.replace(this.srcFilename, paClass.actionProperties);
		}
		if (this.toFile != null)
		{
			this.toFile = Tokens.replace(this.toFile, paClass.actionProperties);
		}
		if (this.toDir != null)
		{
			this.toDir = Tokens.replace(this.toDir, paClass.actionProperties);
		}	
	}
	
	@Override
    public void checkObject()
	{
		// Called before the null checks, so it receives toDir even when toDir is null and the
		// later check will fail.
		checkAndCreateDirectory(this.createDir, this.toDir);
		
		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Copy action.");
		}
		if (this.toDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the Copy action.");
		}
	}

	@Override
    public void printValues() 
	{
		UFM.logger.info("     Source File          = " + this.srcFilename);
		UFM.logger.info("     Target Directory     = " + this.toDir);
		// An unset target file is logged as an empty value rather than the word null.
		UFM.logger.info("     Target File          = " + (this.toFile == null ? "" : this.toFile));
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}
	
	@Override
    public ArrayList<String> toStringArray()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		String src = null;
		// With separator '/', 'out/r.csv' becomes <File dir="out">r.csv</File> and 'r.csv' becomes
		// <File>r.csv</File>. A null srcFilename would throw here, which is why checkObject
		// rejects it.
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

		if (this.toFile == null)
        {
			result.add("<Copy todir=\"" + this.toDir + "\">" + LINE_SEPARATOR);
        }
        else
        {
        	result.add("<Copy todir=\"" + this.toDir + "\" tofile=\"" + this.toFile + "\">" + LINE_SEPARATOR);
        }
     	result.add("  " + src + LINE_SEPARATOR);
     	result.add("</Copy>" + LINE_SEPARATOR);
        
        return result;
    }
	
	@Override
    public String toStringForStatusUpdate(String status)
	{
    	String result;
    	
    	// The status record follows toStringArray, so tofile appears only when a target file name
    	// was given.
    	if (this.toFile == null)
        {
	    	result = "Copy, " + this.labelName + ", Copy" + 
	    		 ", createdir="+this.createDir+
	    		 ", srcFilename=" + this.srcFilename + 
	    		 ", todir=" + this.toDir + LINE_SEPARATOR;
        }
        else
        {
        	result = "Copy, " + this.labelName + ", Copy" + 
		    		 ", createdir="+this.createDir+
		    		 ", srcFilename=" + this.srcFilename + 
		    		 ", todir=" + this.toDir + 
		    		 ", tofile=" + this.toFile + LINE_SEPARATOR;
        }
        
        return result;
    }
}
