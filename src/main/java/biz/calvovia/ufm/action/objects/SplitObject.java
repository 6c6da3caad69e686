/*
 * Holds the settings of a Split action: a source file, a size, a type checked against the
 * CWConstants split modes, a target directory, an optional prefix and extension, and a createDir
 * flag. performTokenization substitutes action properties into the four string fields. checkObject
 * then fills in a missing prefix from the source file name, runs checkAndCreateDirectory, and
 * validates size and type. Because prefix is defaulted inside checkObject, the XML and status
 * output show the derived prefix only when checkObject ran first.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.IO;
import biz.calvovia.ufm.handlers.Tokens;
import biz.calvovia.ufm.objects.CWConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * Split action: type must be 'B' or 'L' in upper case; the default is 'B'.
 */
public class SplitObject extends FMFileObject
{
	public String srcFilename;
	public String toDir;
	public char type;
	/**
	 * Must be at least 1. It starts at 0, so a size has to be set explicitly or checkObject
	 * rejects the action.
	 */
	public long size;
	public String prefix;
	public String extension;
	public boolean createDir;

	public SplitObject()
	{
		super();
		
		this.srcFilename  = null;
		this.toDir        = null;
		this.type         = CWConstants.SPLIT_MODE_BINARY;
		this.size         = 0;
		this.prefix       = null;
		this.extension    = null;
		this.createDir    = false;
	}

	public void performTokenization()
	{
		if (this.srcFilename != null)
		{
			this.srcFilename = Tokens.replace(this.srcFilename, this.paClass.actionProperties);
		}
		if (this.toDir != null)
		{
			this.toDir = Tokens.replace(this.toDir, this.paClass.actionProperties);
		}
		if (this.prefix != null)
		{
			this.prefix = Tokens.replace(this.prefix, this.paClass.actionProperties);
		}
		if (this.extension != null)
		{
			this.extension = Tokens.replace(this.extension, this.paClass.actionProperties);
		}
	}

	public void checkObject()
	{
		// The default prefix is the file name that IO.getFileName returns, cut before its last
		// dot. For example, data.part.csv gives data.part, and a name with no dot is used whole.
		String localFileName = IO.getFileName(this.srcFilename);
		if (this.prefix == null)
		{		
			if (localFileName.indexOf(".") != -1)
			{
				int idx = localFileName.lastIndexOf(".");
				this.prefix = localFileName.substring(0, idx);
			}
			else
			{
				this.prefix = localFileName;
			}
		}
		// Runs after the prefix default but before the required-field checks, so both happen even
		// when size or type is invalid.
		checkAndCreateDirectory(this.createDir, this.toDir);

		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a filename for the Split action.");
		}
		if (this.size < 1)
		{
			throw new IllegalArgumentException("Error: You must specify a size attribute that is greater then zero for the Split action.");
		}
		if ((this.type != CWConstants.SPLIT_MODE_BINARY) && (this.type != CWConstants.SPLIT_MODE_LINE))
		{
			throw new IllegalArgumentException("Error: You must specify 'B' or 'L' for typer attribute for the Split action.");
		}
	}
	
	public void printValues()
	{
		UFM.logger.info("     Source File          = "+ this.srcFilename);
		UFM.logger.info("     Target Directory     = "+ this.toDir);
		UFM.logger.info("     Size                 = "+ this.size);
		UFM.logger.info("     Type                 = "+ this.type);
		// A null prefix or extension is logged as an empty value rather than the word null.
		UFM.logger.info("     Prefix               = "+ ((this.prefix == null)? "" : this.prefix));
		UFM.logger.info("     Extension            = "+ ((this.extension == null)? "" : this.extension));
		UFM.logger.info("     Create Directory     = "+ this.createDir);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> sb = new ArrayList<String>();
		String fileNode;
		// Uses the same last-separator split as the other file actions: with separator / the path
		// /in/big.log gives dir="/in" and file text big.log.
		if (this.srcFilename.indexOf(File.separator) != -1)
		{
			int idx = this.srcFilename.lastIndexOf(File.separator);
			String dirPart = this.srcFilename.substring(0, idx);
			String filePart = this.srcFilename.substring(idx+1);
			fileNode = "<File dir=\""+dirPart+"\">"+filePart+"</File>";
		}
		else
		{
			fileNode = "<File>"+this.srcFilename+"</File>";
		}

		// Every attribute is written, including todir, prefix and extension; a null one appears as
		// the text null through string concatenation.
		sb.add(
				"<Split type=\""+this.type+"\""+" "
				+"size=\""+this.size+"\""+" "
				+"todir=\""+this.toDir+"\""+" "
				+"prefix=\""+this.prefix+"\""+" "
				+"extension=\""+this.extension+"\""+">"
				+LINE_SEPARATOR
				);
		sb.add("  "+fileNode+LINE_SEPARATOR);
		sb.add("</Split>"+LINE_SEPARATOR);
		
		return sb;
	}
	
	public String toStringForStatusUpdate(String status)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Split");
		sb.append(",");
		sb.append(" ");
		sb.append(this.labelName);
		sb.append(",");
		sb.append(" ");
		sb.append("Split");
		sb.append(",");
		sb.append(" ");
		sb.append("createdir");
		sb.append("=");
		sb.append(this.createDir);
		sb.append(",");
		sb.append(" ");
		sb.append("type");
		sb.append("=");
		sb.append(this.type);
		sb.append(",");
		sb.append(" ");
		sb.append("size");
		sb.append("=");
		sb.append(this.size);
		sb.append(",");
		sb.append(" ");
		sb.append("srcFilename");
		sb.append("=");
		sb.append(this.srcFilename);
		sb.append(",");
		sb.append(" ");
		sb.append("todir");
		sb.append("=");
		sb.append(this.toDir);
		sb.append(",");
		sb.append(" ");
		sb.append("prefix");
		sb.append("=");
		sb.append(this.prefix);
		sb.append(",");
		sb.append(" ");
		sb.append("extension");
		sb.append("=");
		sb.append(this.extension);
		sb.append(LINE_SEPARATOR);
		return sb.toString();
	}
}
