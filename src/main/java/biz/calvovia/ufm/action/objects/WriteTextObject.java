/*
 * Holds the settings of a WriteText action: target directory and file, the text, an append flag
 * and whether the directory may be created. Tokens in both paths and in the text are replaced in
 * place from paClass.actionProperties, and checkObject requires all three. The output methods
 * render the fields as log lines, an XML fragment and a status record.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.util.ArrayList;

public class WriteTextObject extends FMFileObject 
{
	public String toFile       = null;
	public String toDir        = null;
	public boolean append      = false;
	public String text         = null;	
	public boolean createDir   = false;
	
	@Override
	public void performTokenization() 
	{
		if (toDir != null)
		{
			toDir = Tokens.replace(toDir, paClass.actionProperties);
		}
		if (toFile != null)
		{
			toFile = Tokens.replace(toFile, paClass.actionProperties);
		}
		if (text != null)
		{
			text = Tokens.replace(text, paClass.actionProperties);
			// Each call appends one more platform line separator to text, so running tokenization
			// twice leaves two. This ending also closes the text line in toStringArray.
			text += System.getProperty("line.separator");
		}
	}

	@Override
	public void checkObject()
	{
		// Here toDir is required and checked before checkAndCreateDirectory runs; toFile and text
		// are checked only after the directory step.
		if (toDir == null)
		{
			throw new IllegalArgumentException("Error: You must specify a TargetDirectory for the WriteText action.");
		}
		super.checkAndCreateDirectory(createDir, toDir);
		if (toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the WriteText action.");
		}
		if (text == null)
		{
			throw new IllegalArgumentException("Error: You must specify a text for the WriteText action.");
		}
	}

	@Override
	public void printValues()
	{
		UFM.logger.info("     Target Directory     = " + (this.toDir == null ? "" : this.toDir));
		UFM.logger.info("     Target File          = " + this.toFile);
		UFM.logger.info("     Append               = " + this.append);
		UFM.logger.info("     Text                 = " + this.text);
		UFM.logger.info("     Create Directory     = " + this.createDir);
	}

	@Override
	public ArrayList<String> toStringArray() 
	{
		ArrayList<String> array = new ArrayList<String>();
		if (toDir == null)
		{
			array.add("<WriteText tofile=\"" + this.toFile + "\">" + LINE_SEPARATOR);
		}
		else
		{
			array.add("<WriteText todir=\"" + this.toDir + "\" " 
					+ "tofile=\"" + this.toFile + "\">" + LINE_SEPARATOR);
		}
		// The text is added as its own element, unindented and with no line ending of its own;
		// after tokenization it already ends with the platform separator.
		array.add(this.text);		
		array.add("</WriteText>" + LINE_SEPARATOR);
		
		return array;
	}

	@Override
	public String toStringForStatusUpdate(String status) 
	{
		StringBuilder buf = new StringBuilder();
		buf.append("WriteText");
		buf.append(", ");
		buf.append(labelName);
		buf.append(", ");
		buf.append("WriteText");
		buf.append(", ");
		buf.append("createdir");
		buf.append("=");
		buf.append(this.createDir);
		buf.append(", ");
		// todir is written to the record only when it is set, while tofile always appears.
		if (toDir == null)
		{
			buf.append("tofile");
			buf.append("=");
			buf.append(this.toFile);
			buf.append(", ");
		}
		else
		{
			buf.append("todir");
			buf.append("=");
			buf.append(this.toDir);
			buf.append(", ");
			buf.append("tofile");
			buf.append("=");
			buf.append(this.toFile);
			buf.append(", ");
		}
		buf.append("append");
		buf.append("=");
		buf.append(this.append);
		buf.append(", ");
		buf.append("Text");
		buf.append("=");
		buf.append(this.text);
		buf.append(LINE_SEPARATOR);
		
		return buf.toString();
	}
}
