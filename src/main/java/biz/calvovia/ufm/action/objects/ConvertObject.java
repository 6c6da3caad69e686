/*
 * Holds the settings of a Convert action: a source file, a required target directory, an optional
 * target file name, a create-directory flag and a mode. The mode indexes
 * CWConstants.CONVERT_ARRAY, whose entry is the text written for it in logs, in the XML element
 * and in the status record. performTokenization substitutes property tokens into the three path
 * fields. checkObject validates those fields and the mode, and the other methods render them.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the attributes of the Convert block of the Action XML file; mode indexes
 * CWConstants.CONVERT_ARRAY and -1 means not set.
 */
public class ConvertObject extends FMFileObject
{
	public String 	srcFilename 	= null;
	public String 	toFile			= null;
	public String 	toDir 			= null;
    public boolean createDir = false;
    /**
     * Starts as CONVERT_NONE, which checkObject treats as unset. Any other value must be a valid
     * index into CONVERT_ARRAY, since printValues, toStringArray and toStringForStatusUpdate look
     * the mode up there.
     */
    public int     mode             = CWConstants.CONVERT_NONE;
    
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
		// The mode is tested first, so an unset mode fails before checkAndCreateDirectory is
		// called.
		if (this.mode == CWConstants.CONVERT_NONE)
		{
			throw new IllegalArgumentException("Error: You must specify a valid value for the mode attribute of the Convert action.");
		}

		checkAndCreateDirectory(this.createDir, this.toDir);

		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Convert action.");
		}
		// Unlike Append and DecryptFile, Convert requires a target directory and leaves the target
		// file optional.
		if (this.toDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the Convert action.");
		}
	}

	@Override
    public void printValues()
	{
		UFM.logger.info("     Source File          = " + this.srcFilename);
		UFM.logger.info("     Target Directory     = " + this.toDir);
		UFM.logger.info("     Target File          = " + (this.toFile == null ? "" : this.toFile));
		UFM.logger.info("     Mode                 = " + CWConstants.CONVERT_ARRAY[this.mode]);
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}
    
	@Override
    public ArrayList<String> toStringArray()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		String src = null;
		// The part before the last separator becomes the dir attribute and the rest becomes the
		// element text. A name with no separator becomes plain text with no dir attribute.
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
        
		// The tofile attribute is written only when a target file name was given, while mode and
		// todir are always written.
		if (this.toFile == null)
        {
			result.add("<Convert mode=\"" + CWConstants.CONVERT_ARRAY[this.mode] +
	            		 "\" todir=\"" + this.toDir + "\">" + LINE_SEPARATOR);
        }
        else
        {
        	result.add("<Convert mode=\"" + CWConstants.CONVERT_ARRAY[this.mode] +
            		 "\" todir=\"" + this.toDir + "\" tofile=\"" + this.toFile + "\">" + LINE_SEPARATOR);
        }
    	 result.add("  " + src + LINE_SEPARATOR);
     	 result.add("</Convert>" + LINE_SEPARATOR);
        
        return result;
	}
	
	@Override
    public String toStringForStatusUpdate(String status)
	{
    	String result;
    	
    	// The status record follows the same rule as the element, listing tofile only when it is
    	// set.
    	if (this.toFile == null)
        {
	        result = "Convert, " + this.labelName + ", Convert" + 
	        		 ", createdir="+this.createDir+
	        		 ", mode=" + CWConstants.CONVERT_ARRAY[this.mode] + 
	        		 ", srcFilename=" + this.srcFilename + 
	        		 ", todir=" + this.toDir + LINE_SEPARATOR;
        }
        else
        {
        	 result = "Convert, " + this.labelName + ", Convert" + 
  	        		 ", createdir="+this.createDir+
  	        		 ", mode=" + CWConstants.CONVERT_ARRAY[this.mode] +
  	        		 ", srcFilename="+ this.srcFilename + 
  	        		 ", todir="+this.toDir+
  	        		 ", tofile=" + this.toFile + LINE_SEPARATOR;
        }
        
        return result;
    }
}
