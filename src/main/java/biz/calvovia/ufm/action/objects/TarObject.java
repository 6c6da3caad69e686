/*
 * Represents a Tar action with one source file, a required target file, an optional target
 * directory and a createDir flag. Its three paths receive token substitution from the action
 * properties. checkObject passes the directory to checkAndCreateDirectory and then requires both
 * file names. The object is rendered as a Tar element around a File node or as a comma-separated
 * status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class TarObject extends FMFileObject
{
	public String srcFilename;
	public String toDir;
	public String toFile;
	public boolean createDir;

	public TarObject()
	{
		super();
		
		this.srcFilename  = null;
		this.toDir        = null;
		this.toFile       = null;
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
		if (this.toFile != null)
		{
			this.toFile = Tokens.replace(this.toFile, this.paClass.actionProperties);
		}
	}

	public void checkObject()
	{
		// The directory is handled before the name checks, so it is processed even when a file
		// name is missing.
		checkAndCreateDirectory(this.createDir, this.toDir);

		if (this.srcFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a FileName for the Tar action.");
		}
		if (this.toFile == null)
		{
			throw new IllegalArgumentException("Error: You must specify a ToFileName for the Tar action.");
		}
	}
	
	public void printValues()
	{
		UFM.logger.info("     Source File          = "+ this.srcFilename);
		UFM.logger.info("     Target Directory     = "+ this.toDir);
		UFM.logger.info("     Target File          = "+ this.toFile);
		UFM.logger.info("     Create Directory     = "+ this.createDir);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> sb = new ArrayList<String>();
		String fileNode;
		// With separator / the name /src/a.txt becomes <File dir="/src">a.txt</File>; a name
		// without a separator yields a File node with no dir attribute.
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

		// When toDir is null the opening tag carries only tofile; otherwise todir comes first.
		if (this.toDir == null)
		{
			sb.add(
					"<Tar tofile=\""+this.toFile+"\""+">"
					+LINE_SEPARATOR
					);
		}
		else
		{
			sb.add(
					"<Tar todir=\""+this.toDir+"\""+" "
					+"tofile=\""+this.toFile+"\""+">"
					+LINE_SEPARATOR
					);
		}
		sb.add("  "+fileNode+LINE_SEPARATOR);
		sb.add("</Tar>"+LINE_SEPARATOR);
		
		return sb;
	}
	
	public String toStringForStatusUpdate(String status)
	{
		// Fields follow the type, the label and the type again in a fixed order, and null values
		// print as null.
		StringBuilder sb = new StringBuilder();
		sb.append("Tar");
		sb.append(",");
		sb.append(" ");
		sb.append(this.labelName);
		sb.append(",");
		sb.append(" ");
		sb.append("Tar");
		sb.append(",");
		sb.append(" ");
		sb.append("createdir");
		sb.append("=");
		sb.append(this.createDir);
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
		sb.append("tofile");
		sb.append("=");
		sb.append(this.toFile);
		sb.append(LINE_SEPARATOR);
		return sb.toString();
	}
}
