/*
 * Holds a ReplaceText action: source file, optional target directory, target file, find and
 * replace text, and row and column ranges held as StartEnd pairs. Range text is parsed into these
 * pairs by convertRTValue, where an end of -1 means open-ended and prints as '*'. checkObject
 * first passes createDir and toDir to checkAndCreateDirectory and then validates every field. The
 * output methods render the same values for the log, as XML-like lines and as a status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.StringUtilities;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.StartEnd;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * ReplaceTextObject is the object used to store a ReplaceText action.
 * 
 */
public class ReplaceTextObject extends FMFileObject
{
    public String srcFilename = null;
    public String toFile = null;
    public String toDir = null;
    public String findText = null;
    public String replaceText = null;
    /**
     * Ranges must keep start at 1 or more, and end either at -1 (open) or at 1 or more, as
     * checkObject enforces.
     */
    public StartEnd row = new StartEnd();
    public StartEnd column = new StartEnd();
    public boolean createDir = false;

	/**
	 * findText and replaceText are not tokenized.
	 */
	public void performTokenization()
	{
		if (srcFilename != null)
		{
			srcFilename = Tokens.replace(srcFilename, paClass.actionProperties);
	    }
		if (toDir != null)
		{
			toDir = Tokens.replace(toDir, paClass.actionProperties);
	    }
		if (toFile != null)
		{
			toFile = Tokens.replace(toFile, paClass.actionProperties);
	    }
	}

    public void checkObject()
	{
    	checkAndCreateDirectory(createDir, toDir);

		if (srcFilename == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a filename for the ReplaceText action.");
    	}
		if (toFile == null)
    	{
    		throw new IllegalArgumentException("Error: You must specify a toFilename for the ReplaceText action.");
    	}
		// An empty find or replace text is rejected as well as null.
		if (findText == null || "".equals(findText))
    	{
    		throw new IllegalArgumentException("Error: You must specify a find for the ReplaceText action.");
    	}
		if (replaceText == null || "".equals(replaceText))
    	{
    		throw new IllegalArgumentException("Error: You must specify a replace for the ReplaceText action.");
    	}
    	if (row.start < 1)
    	{
    		throw new IllegalArgumentException("Error: You must specify a row start value that is greater then zero for the ReplaceText action.");
    	}
    	// End values of -1 pass this check and mean "to the end"; 0 and anything below -1 are
    	// rejected.
    	if (row.end < -1 || row.end == 0)
    	{
    		throw new IllegalArgumentException("Error: You must specify a row end value that is greater then zero for the ReplaceText action.");
    	}
    	if (column.start < 1)
    	{
    		throw new IllegalArgumentException("Error: You must specify a column start value that is greater then zero for the ReplaceText action.");
    	}
    	if (column.end < -1 || column.end == 0)
    	{
    		throw new IllegalArgumentException("Error: You must specify a column end value that is greater then zero for the ReplaceText action.");
    	}
	}

    public void printValues()
	{   
    	UFM.logger.info("     Source File          = " + srcFilename);
    	UFM.logger.info("     Target Directory     = " + toDir);
    	UFM.logger.info("     Target File          = " + toFile);
    	UFM.logger.info("     Find                 = " + findText);
    	UFM.logger.info("     Replace              = " + replaceText);
    	UFM.logger.info("     Rows                 = " + row.start + ":" + (row.end == -1 ? "*" : row.end));
    	UFM.logger.info("     Columns              = " + column.start + ":" + ((column.end == -1) ? "*" : column.end));
    	UFM.logger.info("     Create Directory     = " + createDir);    	
	}

	/**
	 * Parses range text into se. '*' and '1:*' give 1 and -1 directly. Otherwise start comes from
	 * the first ':'-separated token through stringToInt with 1 as the default, and end from the
	 * second token with -1 as the default. '5' has no second token, so end is set to -1. An empty
	 * string or ':' has no tokens and falls back to 1 and -1.
	 */
	public void convertRTValue(String val, StartEnd se)
	{
		if ("*".equals(val) || "1:*".equals(val))
		{
			se.start = 1;
			se.end = -1;
		}
		else
		{
	        StringTokenizer st = new StringTokenizer(val, ":");

	        if (st.hasMoreTokens())
	        {
	        	se.start = StringUtilities.stringToInt(st.nextToken(), 1);
	        	if (st.hasMoreTokens())
	        	{
	        		se.end = StringUtilities.stringToInt(st.nextToken(), -1);
	        	}
	        	else
	        	{
	        		se.end = -1;
	        	}
	        }
	        else
	        {
	        	se.start = 1;
	        	se.end = -1;
	        }
		}
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<String>();
		String fileText = null;

		// End -1 is written as '*', so a full range prints as '1:*', which convertRTValue reads
		// back as 1 and -1.
		String rowsText = row.start + ":" + (row.end == -1 ? "*" : row.end);
		String columnsText = column.start + ":" + ((column.end == -1) ? "*" : column.end);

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

        // todir is left out when no target directory is set; tofile is always written because
        // checkObject requires it.
        if (toDir == null)
        {	
        	list.add("<ReplaceText tofile=\"" + toFile + "\" rows=\"" + rowsText + "\" columns=\"" + columnsText + "\">" + LINE_SEPARATOR);
	    }
	    else
	    {
	        list.add("<ReplaceText todir=\"" + toDir + "\" tofile=\"" + toFile + "\" rows=\"" + rowsText + "\" columns=\"" + columnsText + "\">" + LINE_SEPARATOR);
	    }

	    // Find and replace text are inserted exactly as stored, since they are not tokenized.
	    list.add("  <Find>" + findText + "</Find>" + LINE_SEPARATOR);
        list.add("  <Replace>" + replaceText + "</Replace>" + LINE_SEPARATOR);
	    
	    list.add("  " + fileText + LINE_SEPARATOR);
	    list.add("</ReplaceText>" + LINE_SEPARATOR);
	    
	    return list;
	}
	
	public String toStringForStatusUpdate(String status)
	{
		String rowsText = row.start + ":" + (row.end == -1 ? "*" : row.end);
		String columnsText = column.start + ":" + ((column.end == -1) ? "*" : column.end);

	    // Unlike the XML, the status line always includes todir, which reads as null when it is
	    // unset.
	    return "ReplaceText, " + labelName + ", ReplaceText, createdir=" + createDir + ", srcFilename=" + srcFilename + ", todir=" + toDir + ", tofile=" + toFile + ", rows=" + rowsText + ", columns=" + columnsText + ", Find=" + findText + ", Replace=" + replaceText + LINE_SEPARATOR;
	}
}
