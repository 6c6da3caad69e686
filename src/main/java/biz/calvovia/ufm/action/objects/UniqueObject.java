/*
 * Holds the settings of a Unique action: a source file, a target file name, an optional target
 * directory and whether that directory may be created. performTokenization expands tokens in all
 * three paths in place from paClass.actionProperties, and checkObject requires both file names.
 * The output methods turn the fields into log lines, an XML fragment and a one-line status record.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class UniqueObject extends FMFileObject 
{
	public String srcFilename  = null;
	public String toFile       = null;	
	public String toDir        = null;	
	public boolean createDir   = false;
	
	@Override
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

	@Override
	public void checkObject()
	{
		// Directory handling runs before the two name checks, so it happens even when a later
		// check throws; srcFilename is checked before toFile.
		super.checkAndCreateDirectory(createDir, toDir);
		if (srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Unique action.");
		}
		if (toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a toFilename for the Unique action.");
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
		ArrayList<String> array = new ArrayList<String>();
		
		String fileTag = null;
		// Splits at the last File.separator: with separator /, logs/x.txt becomes dir logs and
		// file x.txt, while /x.txt gives an empty dir attribute. srcFilename must be non-null
		// here.
		if (srcFilename.indexOf(File.separator) != -1)
		{
			// split the path into the dir attribute and the file name
			int i = srcFilename.lastIndexOf(File.separator);
			String dirPiece  = srcFilename.substring(0, i);
			String filePiece = srcFilename.substring(i+1);

			fileTag = "<File dir=\"" + dirPiece + "\">" + filePiece +
					"</File>";
		}
		else
		{
			fileTag = "<File>" + srcFilename + "</File>";
		}
		// todir is optional, so when it is null the opening tag carries only tofile.
		if (toDir == null)
		{
			array.add("<Unique tofile=\"" + this.toFile + "\">" + LINE_SEPARATOR);
		}
		else
		{
			array.add("<Unique todir=\"" + this.toDir + "\" " 
					+ "tofile=\"" + this.toFile + "\">" + LINE_SEPARATOR);
		}
		array.add("  " + fileTag + LINE_SEPARATOR);
		array.add("</Unique>" + LINE_SEPARATOR);
		
		return array;
	}

	@Override
	public String toStringForStatusUpdate(String status) 
	{
		// Comma-separated record: the action name, the label, the action name again, then
		// createdir, srcFilename, todir and tofile as key=value pairs, ended by LINE_SEPARATOR.
		StringBuilder buf = new StringBuilder();
		buf.append("Unique");
		buf.append(", ");
		buf.append(labelName);
		buf.append(", ");
		buf.append("Unique");
		buf.append(", ");
		buf.append("createdir");
		buf.append("=");
		buf.append(this.createDir);
		buf.append(", ");
		buf.append("srcFilename");
		buf.append("=");
		buf.append(this.srcFilename);
		buf.append(", ");
		buf.append("todir");
		buf.append("=");
		buf.append(this.toDir);
		buf.append(", ");
		buf.append("tofile");
		buf.append("=");
		buf.append(this.toFile);
		buf.append(LINE_SEPARATOR);
		
		return buf.toString();
	}
}
