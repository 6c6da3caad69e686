/*
 * Holds the list of files named in a Delete action. performTokenization substitutes property
 * tokens into every entry of the list and checkObject requires at least one entry. The remaining
 * methods render the list as log lines, an XML element with one File child per name, and a status
 * record.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the attributes of the Delete block of the Action XML file.
 */
public class DeleteObject extends FMFileObject
{
	public String[]	filenames	= null;
	
	@Override
    public void performTokenization()
	{
		// The loop has no null test, so the array must already be set when this runs.
		for (int i=0; i<this.filenames.length; i++)
		{
			this.filenames[i] = Tokens.replace(this.filenames[i], paClass.actionProperties);
		}
	}
	
	@Override
    public void checkObject()
	{
		if (this.filenames == null || this.filenames.length == 0)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Delete action.");
		}
	}

	@Override
    public void printValues()
	{
		// The first name shares the FileName label, and each later name gets its own line,
		// indented to the same column.
		UFM.logger.info("     FileName             = " + this.filenames[0]);
		for (int i=1; i<this.filenames.length; i++)
		{
			UFM.logger.info("                            " + this.filenames[i]);
		}
	}
	
	@Override
    public ArrayList<String> toStringArray()
	{
		ArrayList<String> result = new ArrayList<String>();
		
		result.add("<Delete>" + LINE_SEPARATOR);
		for (int i=0; i<this.filenames.length; i++)
		{
			// Each name is split at its last separator, so with '/', 'tmp/x.log' gives <File
			// dir="tmp">x.log</File>.
			if (this.filenames[i].indexOf(File.separator) != -1)
	        {
				int index = this.filenames[i].lastIndexOf(File.separator);
	        	String dirPart = this.filenames[i].substring(0, index);
	        	String filePart = this.filenames[i].substring(index+1);
	         	result.add("  <File dir=\"" + dirPart + "\">" + filePart + "</File>" + LINE_SEPARATOR);
	        }
	        else
	        {
	        	result.add("  <File>" + this.filenames[i] + "</File>" + LINE_SEPARATOR);
	        }
		}
     	result.add("</Delete>" + LINE_SEPARATOR);
     	
        return result;
	}
	
	@Override
    public String toStringForStatusUpdate(String status)
	{
    	String result;
    	
    	result = "Delete, " + this.labelName + ", Delete" + 
    	         ", filenames=" + StringUtilities.toStringFromArrayOfString(this.filenames) + LINE_SEPARATOR;
        
        return result;
    }
}
