/*
 * Describes an UnTar action: a tar file to read, a target directory and a createDir flag. Both
 * paths receive token substitution from the action properties. checkObject runs
 * checkAndCreateDirectory on the directory and then requires the tar file name. The object is
 * written as an UnTar element around a File node or as a status line.
 */
package biz.calvovia.ufm.action.objects;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.handlers.Tokens;

import java.io.File;
import java.util.ArrayList;

public class UnTarObject extends FMFileObject
{
	public String  toDir;
	public String  tarFilename;
	public boolean createDir;

	public UnTarObject()
	{
		super();
		
		this.toDir       = null;
		this.tarFilename = null;
		this.createDir   = false;
	}

	public void performTokenization()
	{
		if (this.tarFilename != null)
		{
			this.tarFilename = Tokens.replace(this.tarFilename, this.paClass.actionProperties);
		}
		if (this.toDir != null)
		{
			this.toDir = Tokens.replace(this.toDir, this.paClass.actionProperties);
		}
	}
	
	public void checkObject()
	{
		// Comes before the tar name check, so the directory step is taken even if that check then
		// throws.
		checkAndCreateDirectory(this.createDir, this.toDir);

		if (this.tarFilename == null)
		{
			throw new IllegalArgumentException("Error: You must specify a Tar FileName for the UnTar action.");
		}
	}
	
	public void printValues()
	{
		UFM.logger.info("     Source File          = "+ this.tarFilename);
		UFM.logger.info("     Target Directory     = "+ this.toDir);
		UFM.logger.info("     Create Directory     = "+ this.createDir);
	}

	public ArrayList<String> toStringArray()
	{
		ArrayList<String> sb = new ArrayList<String>();
		String fileNode;
		if (this.tarFilename.indexOf(File.separator) != -1)
		{
			int idx = this.tarFilename.lastIndexOf(File.separator);
			String dirPart = this.tarFilename.substring(0, idx);
			String filePart = this.tarFilename.substring(idx+1);
			fileNode = "<File dir=\""+dirPart+"\">"+filePart+"</File>";
		}
		else
		{
			fileNode = "<File>"+this.tarFilename+"</File>";
		}

		// todir is always written, so a null directory appears as todir="null".
		sb.add(
				"<UnTar todir=\""+this.toDir+"\""+">"
				+LINE_SEPARATOR
				);
		sb.add("  "+fileNode+LINE_SEPARATOR);
		sb.add("</UnTar>"+LINE_SEPARATOR);
		
		return sb;
	}

	public String toStringForStatusUpdate(String status)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("UnTar");
		sb.append(",");
		sb.append(" ");
		sb.append(this.labelName);
		sb.append(",");
		sb.append(" ");
		sb.append("UnTar");
		sb.append(",");
		sb.append(" ");
		sb.append("createdir");
		sb.append("=");
		sb.append(this.createDir);
		sb.append(",");
		sb.append(" ");
		// The tar file is reported under the key srcFilename, matching the key used by the other
		// file actions.
		sb.append("srcFilename");
		sb.append("=");
		sb.append(this.tarFilename);
		sb.append(",");
		sb.append(" ");
		sb.append("todir");
		sb.append("=");
		sb.append(this.toDir);
		sb.append(LINE_SEPARATOR);
		return sb.toString();
	}
}
