/*
 * Holds the settings of an unzip action: the archive path, the target directory and whether that
 * directory may be created. Tokens in both paths are replaced in place from
 * paClass.actionProperties, and checkObject requires an archive path. The other methods render the
 * same fields as log lines, an XML fragment or a one-line status record.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class UnZipObject extends FMFileObject 
{
	public String toDir        = null;
	public String zipFilename  = null;
	public boolean createDir   = false;
	
	@Override
	public void performTokenization() 
	{
		if (zipFilename != null)
		{
			zipFilename = Tokens.replace(zipFilename, paClass.actionProperties);
		}
		if (toDir != null)
		{
			toDir = Tokens.replace(toDir, paClass.actionProperties);
		}
	}

	@Override
	public void checkObject()
	{
		// The target directory is handled before the archive path is checked, so it is processed
		// even when the method then throws for a missing zipFilename.
		super.checkAndCreateDirectory(createDir, toDir);
		if (zipFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the UnZip action.");
		}
	}

	@Override
	public void printValues()
	{
		UFM.logger.info("     Source File          = " + this.zipFilename);
		UFM.logger.info("     Target Directory     = " + this.toDir);
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}

	@Override
	public ArrayList<String> toStringArray() 
	{
		ArrayList<String> array = new ArrayList<String>();
		
		String fileTag = null;
		// Expects zipFilename to be non-null, as checkObject requires. With separator /,
		// in/data/a.zip splits at the last separator into dir in/data and file a.zip, while a name
		// without a separator becomes plain element text.
		if (zipFilename.indexOf(File.separator) != -1)
		{
			// split the path into the dir attribute and the file name
			int i = zipFilename.lastIndexOf(File.separator);
			String dirPiece  = zipFilename.substring(0, i);
			String filePiece = zipFilename.substring(i+1);
			
			fileTag = "<File dir=\"" + dirPiece + "\">" + filePiece +
				"</File>";
		}
		else
		{
			fileTag = "<File>" + zipFilename + "</File>";
		}
		
		array.add("<UnZip todir=\"" + this.toDir + "\">" + LINE_SEPARATOR);
		array.add("  " + fileTag + LINE_SEPARATOR);
		array.add("</UnZip>" + LINE_SEPARATOR);
		
		return array;
	}

	@Override
	public String toStringForStatusUpdate(String status) 
	{
		// Builds one comma-separated line: the action name, the label, the action name again, then
		// createdir, srcFilename and todir as key=value pairs, ended by LINE_SEPARATOR.
		StringBuilder buf = new StringBuilder();
		buf.append("UnZip");
		buf.append(", ");
		buf.append(labelName);
		buf.append(", ");
		buf.append("UnZip");
		buf.append(", ");
		buf.append("createdir");
		buf.append("=");
		buf.append(this.createDir);
		buf.append(", ");
		buf.append("srcFilename");
		buf.append("=");
		buf.append(this.zipFilename);
		buf.append(", ");
		buf.append("todir");
		buf.append("=");
		buf.append(this.toDir);
		buf.append(LINE_SEPARATOR);
		
		return buf.toString();
	}
}
